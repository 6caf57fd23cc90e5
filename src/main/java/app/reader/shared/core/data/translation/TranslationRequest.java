/*
 * Carries the request data for a translation, which is only the target language code, fixed at
 * construction.
 */
package app.reader.shared.core.data.translation;

public class TranslationRequest {
    /** The language to read an article in. */
    public static class Info {
        public final String languageIso;

        public Info(String languageIso) {
            this.languageIso = languageIso;
        }
    }
}
