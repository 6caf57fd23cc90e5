/*
 * Holds the events the lists receive on the bus. A Refresh without a selection is a plain redraw,
 * posted by ArticleConsumer and TranslationState; with a selection it is a language change, posted
 * by TranslationDialog.
 */
package reader.app.core.common.ui.flow.list;

import reader.app.core.common.data.translation.model.TranslationSelection;

public final class FlowEvents {
    private FlowEvents() {
    }

    /** The lists draw their rows again; with a selection, they are translated into its language. */
    public static class Refresh {
        public final TranslationSelection selection;

        public Refresh(TranslationSelection selection) {
            this.selection = selection;
        }
    }
}
