/*
 * Contract for views that load a translation into a language and report which language they show.
 */
package app.reader.shared.core.reading.flow;

import app.reader.shared.core.data.translation.TranslationRequest;

/** A view whose text can be read in another language. */
public interface TranslatableView {
    void loadTranslation(TranslationRequest.Info info);

    String getTranslatedLanguageIso();
}
