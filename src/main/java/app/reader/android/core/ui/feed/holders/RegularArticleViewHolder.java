/*
 * A story row on the shared article layout whose prepare cuts the description to four lines.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

/** A story in one column: its text in brief. */
public class RegularArticleViewHolder extends BasicArticleViewHolder {
    public RegularArticleViewHolder(View view) {
        super(view);
    }

    public static RegularArticleViewHolder create(ViewGroup parent) {
        return new RegularArticleViewHolder(inflate(parent));
    }

    @Override
    public void prepare() {
        // Text past the fourth line is hidden, so the row's height stays bounded however long the
        // story.
        description.setMaxLines(4);
    }
}
