/*
 * Holds a context and a screen size and chooses an article's cover block from its images.
 */
package app.reader.shared.core.reading.flow.views;

import android.content.Context;

import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.data.content.ArticleBlock;

/** Picks an article's cover for a screen of the given size. */
public class BlockFactory {
    public final Context context;
    public final int width;
    public final int height;

    public BlockFactory(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** The article's first picture that is wider than tall, else its first, else none. */
    public ArticleBlock createCoverBlock(Article article) {
        for (ArticleBlock block : article.getImages()) {
            // Blocks with no size are skipped in this pass. A square counts as wide, so 800x600
            // and 600x600 qualify but 600x800 does not.
            if (block.size != null && block.size.width >= block.size.height) {
                return block;
            }
        }
        // With no wide block, the first image is used even if it has no size; an empty list gives
        // null.
        return article.getImages().isEmpty() ? null : article.getImages().get(0);
    }
}
