package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** After a new layout the list shows its first visible row again. */
public class ScrollRestoreRunnable implements Runnable {
    private final FlowBlockListView view;

    public ScrollRestoreRunnable(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.firstVisiblePosition > 0) {
            view.gridLayoutManager.scrollToPosition(view.firstVisiblePosition);
        }
    }
}
