/*
 * On a tap, posts two page-view events with the tapped view, first SetCurrentPage and then
 * PageView, so the page is chosen before its view is asked for.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** Page preview: the reading screen shows the page of the article that the list is at. */
public class PagePreviewClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public PagePreviewClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        RxBus.post(new PageViewEvent(PageViewEvent.Action.SetCurrentPage, v));
        // Kept second: swapping the two posts would ask for the page view before the current page
        // is set.
        RxBus.post(new PageViewEvent(PageViewEvent.Action.PageView, v));
    }
}
