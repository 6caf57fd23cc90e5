/*
 * On a tap, posts a Radio page-view event with the tapped view on the bus; the listener starts
 * nothing itself and leaves playback to that event's handler.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** Listen: the reading screen reads the issue aloud. */
public class ListenClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public ListenClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        RxBus.post(new PageViewEvent(PageViewEvent.Action.Radio, v));
    }
}
