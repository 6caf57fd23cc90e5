/*
 * Makes a placeholder row for any view type it is given: a bare View with zero height.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** The feed rows of the view types that no factory below knows: an empty row. */
public class ViewHolderFactory {
    public BaseViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        // Zero height keeps such a row from taking space; full width matches the other rows.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        return new BaseViewHolder<>(view);
    }
}
