/*
 * A story row on the shared article layout whose prepare cuts the description to three lines.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

/** A sport story in one column: its text in brief. */
public class SportArticleViewHolder extends BasicArticleViewHolder {
    public SportArticleViewHolder(View view) {
        super(view);
    }

    public static SportArticleViewHolder create(ViewGroup parent) {
        return new SportArticleViewHolder(inflate(parent));
    }

    @Override
    public void prepare() {
        // Text past the third line is hidden, one line shorter than the regular row.
        description.setMaxLines(3);
    }
}
