/*
 * Lists that accept a chosen translation language and report the language they show now.
 */
package reader.app.core.common.ui.flow;

import reader.app.core.common.data.translation.model.TranslationSelection;

/** A list that can be shown translated. */
public interface FlowView {
    void onTranslationSelected(TranslationSelection selection);

    String getTranslatedLanguageIso();
}
