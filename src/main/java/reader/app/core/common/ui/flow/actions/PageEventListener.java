/*
 * Scrolls the home feed back to HomeFeedView.INITIAL_POSITION each time a PageEvent arrives;
 * scrollToPosition jumps there without animating.
 */
package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;

import io.reactivex.functions.Consumer;
import reader.app.core.common.data.events.PageEvent;

/** The feed goes back to its top. */
public class PageEventListener implements Consumer<PageEvent> {
    private final HomeFeedView view;

    public PageEventListener(HomeFeedView view) {
        this.view = view;
    }

    @Override
    public void accept(PageEvent event) {
        view.recyclerView.scrollToPosition(HomeFeedView.INITIAL_POSITION);
    }
}
