/*
 * Starts a translation state in a given language, with fields for the first and last visible
 * article ids, which this class only stores.
 */
package reader.app.core.common.ui.flow.translation;

/** A translation state that also keeps the articles that were in view when the language changed. */
public class LanguageTranslationState extends TranslationState {
    public String firstVisibleArticleId;
    public String lastVisibleArticleId;

    public LanguageTranslationState(String languageIso) {
        translatedLanguageIso = languageIso;
    }
}
