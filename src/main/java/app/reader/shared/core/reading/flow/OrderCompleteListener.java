/*
 * Fetches the full article again after an order finishes successfully; a false result leaves the
 * view unchanged.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.orders.OrderHelper;

/** The issue was bought: the article is fetched again, now open. */
public class OrderCompleteListener implements OrderHelper.ResultCallback {
    public final ArticleDetailsView view;

    public OrderCompleteListener(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            view.getFullArticle();
        }
    }
}
