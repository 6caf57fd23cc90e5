/*
 * Builds its row in code, not from a layout: a bare HorizontalScrollView that binds nothing
 * itself.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

/** A row that scrolls sideways. */
public class CarouselViewHolder extends BaseViewHolder<app.reader.android.core.ui.feed.models.FeedItem> {
    public CarouselViewHolder(HorizontalScrollView view) {
        super(view);
    }

    public static CarouselViewHolder create(ViewGroup parent) {
        HorizontalScrollView view = new HorizontalScrollView(parent.getContext());
        // Full width and as tall as its content; RecyclerView's params are used because the view
        // goes straight into the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CarouselViewHolder(view);
    }
}
