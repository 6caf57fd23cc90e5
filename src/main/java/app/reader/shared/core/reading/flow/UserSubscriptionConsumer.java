/*
 * Stores the combined access state from DataBundleCombiner in the view, then redraws the body and
 * buttons. Every state is passed through, including Loading and Error, so the body and buttons are
 * redrawn for each of them, not only for Success.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.core.catalog.bundles.Bundle;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import java.util.List;

import app.orders.IssueLoadedEvent;
import app.reader.shared.core.data.Resource;
import com.example.news.app.model.products.ProductItem;
import app.reader.shared.core.data.users.UserInfo;
import app.reader.shared.core.util.tuples.DataBundle;
import io.reactivex.functions.Consumer;

/** The account's access came: the body and the buttons follow it. */
public class UserSubscriptionConsumer implements Consumer<Resource<DataBundle<UserInfo, List<ProductItem>, List<Bundle>, IssueLoadedEvent>>> {
    public final ArticleDetailsView view;

    public UserSubscriptionConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(Resource<DataBundle<UserInfo, List<ProductItem>, List<Bundle>, IssueLoadedEvent>> state) {
        view.userSubscriptionState = state;
        view.bindArticleBody();
        view.updateButtons();
    }
}
