/*
 * Holds per-build settings as public fields. Only sharingEnabled comes from the constructor; the
 * rest keep their defaults until set.
 */
package app.reader.android.core.content.config;

/** What the app's build lets articles do: their copyright line, image URLs and sharing. */
public class AppConfig {
    public final ArticleSettings articleSettings;
    public final SocialSettings socialSettings = new SocialSettings();

    public AppConfig(boolean sharingEnabled) {
        articleSettings = new ArticleSettings(sharingEnabled);
    }

    public static class ArticleSettings {
        public boolean showCopyright = true;
        public boolean hideImageUrls;
        public boolean sharingEnabled;

        /**
         * Package-private, so only code in this package, such as AppConfig's constructor, builds
         * it.
         */
        ArticleSettings(boolean sharingEnabled) {
            this.sharingEnabled = sharingEnabled;
        }
    }

    public static class SocialSettings {
        public boolean allowSharing;
    }

    /** Tracking of the reader by analytics, off until the reader allows it. */
    public static class PrivacySettings {
        /**
         * PrivacySettings isn't held by AppConfig; each one is made on its own, and
         * trackingAllowed starts false.
         */
        public boolean trackingAllowed;

        public boolean isTrackingAllowed() {
            return trackingAllowed;
        }
    }
}
