/*
 * Lets a list tell its owner which article it displayed last and that the reader asked to go back.
 */
package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import reader.app.core.common.data.article.ArticleItem;

/** What a list tells its owner. */
public interface FlowCallbacks {
    void setLastArticleDisplayed(FlowBlockListView view, ArticleItem article);

    void onBack();
}
