/*
 * Null-object wrapper: each call goes to the wrapped callbacks, or is dropped when the wrapper was
 * built with null, so lists can call it without checking for an owner.
 */
package reader.app.core.common.ui.flow.actions;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import reader.app.core.common.data.article.ArticleItem;

/** Hands each call on to the callbacks that it wraps, when there are any. */
public class FlowCallbacksWrapper implements FlowCallbacks {
    private final FlowCallbacks callbacks;

    public FlowCallbacksWrapper(FlowCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void setLastArticleDisplayed(FlowBlockListView view, ArticleItem article) {
        if (callbacks != null) {
            callbacks.setLastArticleDisplayed(view, article);
        }
    }

    @Override
    public void onBack() {
        if (callbacks != null) {
            callbacks.onBack();
        }
    }
}
