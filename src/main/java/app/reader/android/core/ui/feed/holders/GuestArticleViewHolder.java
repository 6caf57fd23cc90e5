/*
 * A story row on the shared article layout whose title is made italic once, in prepare.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

/** A guest's story in one column: the title in italics. */
public class GuestArticleViewHolder extends BasicArticleViewHolder {
    public GuestArticleViewHolder(View view) {
        super(view);
    }

    public static GuestArticleViewHolder create(ViewGroup parent) {
        return new GuestArticleViewHolder(inflate(parent));
    }

    @Override
    public void prepare() {
        // Passing the current typeface keeps the font family and adds only the italic style.
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.ITALIC);
    }
}
