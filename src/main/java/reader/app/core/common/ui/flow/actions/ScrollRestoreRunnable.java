/*
 * Posted to run after a new layout, this brings the list's remembered first visible row back into
 * view; position 0 and rows still on screen are left alone.
 */
package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** After a new layout the list shows its first visible row again, when it went out of view. */
public class ScrollRestoreRunnable implements Runnable {
    private final FlowBlockListView view;

    public ScrollRestoreRunnable(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Read when the runnable runs, not when it was posted. For example, a remembered 12 while
        // rows 20 to 30 show scrolls to 12, while a remembered 25 does nothing.
        int position = view.firstVisiblePosition;
        // Only a row that went out of view is brought back; scrolling asks for a new layout.
        if (position > 0 && (position < view.gridLayoutManager.findFirstVisibleItemPosition()
                || position > view.gridLayoutManager.findLastVisibleItemPosition())) {
            view.gridLayoutManager.scrollToPosition(position);
        }
    }
}
