/*
 * When scrolling stops, stores in user preferences the adapter position of the last attached row,
 * keeping the largest value seen so far.
 */
package reader.app.core.common.ui.flow.list;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.di.ServiceLocator;

/** Counts how far down the top news the reader went (rows scrolled past, the most of each start). */
public class TopNewsScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a settled list is counted, and only one that has rows, so flings and empty lists
        // write nothing.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager != null && manager.getChildCount() > 0) {
            // For example, with rows 4 to 9 attached the depth is 9, and a stored 15 stays 15.
            int depth = manager.getPosition(manager.getChildAt(manager.getChildCount() - 1));
            android.content.SharedPreferences prefs = ServiceLocator.instance.getUserSettings().getPrefs();
            prefs.edit().putInt("top_news_depth", Math.max(depth, prefs.getInt("top_news_depth", 0))).apply();
        }
    }
}
