/*
 * On a pull-down, reloads the home feed and hands it a callback that stops the spinner.
 */
package reader.app.core.common.ui.flow.actions;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;

/** Pulling the feed down loads it again; the spinner stops when it is in. */
public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final HomeFeedView view;
    private final SwipeRefreshLayout layout;

    public SwipeRefreshListener(HomeFeedView view, SwipeRefreshLayout layout) {
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until the view runs the callback.
        view.reloadWithCallback(() -> layout.setRefreshing(false));
    }
}
