/*
 * A story row on the shared article layout whose prepare enlarges the title.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.view.ViewGroup;

/** The lead story: a large title. */
public class HeroArticleViewHolder extends BasicArticleViewHolder {
    public HeroArticleViewHolder(View view) {
        super(view);
    }

    public static HeroArticleViewHolder create(ViewGroup parent) {
        return new HeroArticleViewHolder(inflate(parent));
    }

    @Override
    public void prepare() {
        // The size is in scaled pixels, TextView's default unit, so it follows the user's font
        // scale.
        title.setTextSize(26);
    }
}
