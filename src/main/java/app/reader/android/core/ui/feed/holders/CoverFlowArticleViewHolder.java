/*
 * A story row on the shared article layout whose prepare drops the description.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

/** A story shown across the row: the title only. */
public class CoverFlowArticleViewHolder extends BasicArticleViewHolder {
    public CoverFlowArticleViewHolder(View view) {
        super(view);
    }

    public static CoverFlowArticleViewHolder create(ViewGroup parent) {
        return new CoverFlowArticleViewHolder(inflate(parent));
    }

    @Override
    public void prepare() {
        // GONE also removes the text from layout; bind still sets it, unseen.
        description.setVisibility(View.GONE);
    }
}
