/*
 * Opens the view's gallery at the inline image block this listener was built with; each inline
 * image gets its own listener holding its block.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.content.ArticleBlock;

public class InlineImageClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;
    public final ArticleBlock block;

    public InlineImageClickListener(ArticleDetailsView view, ArticleBlock block) {
        this.view = view;
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        view.showGallery(block);
    }
}
