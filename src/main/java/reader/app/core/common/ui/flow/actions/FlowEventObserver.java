/*
 * Handles FlowEvents.Refresh from the bus for one list. A refresh carrying a selection switches
 * the list's language, and a plain one redraws the current rows.
 */
package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import io.reactivex.functions.Consumer;
import reader.app.core.common.ui.flow.list.FlowEvents;

/** A chosen language translates the list; any other refresh draws its rows again. */
public class FlowEventObserver implements Consumer<FlowEvents.Refresh> {
    private final FlowBlockListView view;

    public FlowEventObserver(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void accept(FlowEvents.Refresh refresh) {
        if (refresh.selection != null) {
            view.onTranslationSelected(refresh.selection);
        } else if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }
}
