/*
 * Forwards a tapped hashtag to the view's listener, which is not checked for null here.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.reading.flow.tags.HashtagInfo;

public class TagClickListener {
    public final ArticleDetailsView view;

    public TagClickListener(ArticleDetailsView view) {
        this.view = view;
    }

    public void onTagClick(HashtagInfo tag) {
        view.listener.onHashtagSelected(tag);
    }
}
