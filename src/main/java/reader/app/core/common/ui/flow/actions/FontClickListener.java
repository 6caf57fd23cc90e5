/*
 * On a tap, posts a FontIncrease page-view event with the tapped view on the bus, leaving the size
 * change to whoever handles that action.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** Font: the text view's letters grow a step. */
public class FontClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public FontClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The tapped view goes with the event, so a handler can tell where the request came from.
        RxBus.post(new PageViewEvent(PageViewEvent.Action.FontIncrease, v));
    }
}
