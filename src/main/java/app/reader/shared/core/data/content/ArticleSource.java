/*
 * Describes the issue an article comes from and builds its logo addresses, both for the remote
 * logos and for the copies kept in a local folder.
 */
package app.reader.shared.core.data.content;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The issue that an article comes from: its title, date and logos. */
public class ArticleSource {
    public String issue;
    public String title;
    public Date date;
    public String logoUrl;
    public String toolbarLogoUrl;
    public LocalInfo localInfo;

    public String getIssue() {
        return issue;
    }

    public String getTitle() {
        return title;
    }

    public String formatDate(String format, Locale locale) {
        // An empty string when no date is set.
        return date == null ? "" : new SimpleDateFormat(format, locale).format(date);
    }

    public boolean hasLogo() {
        return logoUrl != null;
    }

    public String getLogoUrl(int size) {
        // Appends a size query: size 120 gives logoUrl followed by ?size=120. Check hasLogo first,
        // since a null logoUrl yields the text null before the query.
        return logoUrl + "?size=" + size;
    }

    public boolean hasToolbarLogo() {
        return toolbarLogoUrl != null;
    }

    public String getToolbarLogoUrl(int size) {
        return toolbarLogoUrl + "?size=" + size;
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }

    /** The logos of a title kept on the device. */
    public static class LocalInfo {
        public final File folder;

        public LocalInfo(File folder) {
            this.folder = folder;
        }

        public File getLogoFile() {
            // Fixed names inside the folder; the file is not checked to exist.
            return new File(folder, "logo.png");
        }

        public File getToolbarLogoFile() {
            return new File(folder, "toolbar_logo.png");
        }
    }
}
