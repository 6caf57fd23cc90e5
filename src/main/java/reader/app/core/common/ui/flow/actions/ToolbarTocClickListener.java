/*
 * On a tap, posts a PageSlider page-view event with the tapped view on the bus; the page picker is
 * opened by whoever handles that action.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** Contents: the reading screen's page picker. */
public class ToolbarTocClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public ToolbarTocClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        RxBus.post(new PageViewEvent(PageViewEvent.Action.PageSlider, v));
    }
}
