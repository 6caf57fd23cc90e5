/*
 * Wraps the ISO code picked in TranslationDialog, which reaches the lists inside a
 * FlowEvents.Refresh.
 */
package reader.app.core.common.data.translation.model;

/** The language that a list is to be translated into. */
public class TranslationSelection {
    public final String languageIso;

    public TranslationSelection(String languageIso) {
        this.languageIso = languageIso;
    }
}
