/*
 * Merges four loading states (user, products, bundles and issue) into one state holding all four
 * values. Any Error takes priority over loading, and the result is Success only when every input
 * is Success.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.core.catalog.bundles.Bundle;

import java.util.List;

import app.orders.IssueLoadedEvent;
import app.reader.shared.core.data.Resource;
import com.example.news.app.model.products.ProductItem;
import app.reader.shared.core.data.users.UserInfo;
import app.reader.shared.core.util.tuples.DataBundle;
import io.reactivex.functions.Function4;

/** One state of the four: failed if one failed, loaded when all are, else loading. */
public final class DataBundleCombiner implements Function4<Resource<UserInfo>, Resource<List<ProductItem>>, Resource<List<Bundle>>,
        Resource<IssueLoadedEvent>, Resource<DataBundle<UserInfo, List<ProductItem>, List<Bundle>, IssueLoadedEvent>>> {
    public static final DataBundleCombiner INSTANCE = new DataBundleCombiner();

    @Override
    public Resource<DataBundle<UserInfo, List<ProductItem>, List<Bundle>, IssueLoadedEvent>> apply(Resource<UserInfo> user,
            Resource<List<ProductItem>> products, Resource<List<Bundle>> bundles, Resource<IssueLoadedEvent> subscriptions) {
        Resource<?>[] all = {user, products, bundles, subscriptions};
        for (Resource<?> r : all) {
            if (r instanceof Resource.Error) {
                // The first Error in the order user, products, bundles, subscriptions is passed on
                // with no data. For example, products Loading and bundles Error gives Error with
                // the bundles' error.
                return new Resource.Error<>(null, ((Resource.Error<?>) r).error);
            }
        }
        for (Resource<?> r : all) {
            if (!(r instanceof Resource.Success)) {
                // Reached only when there is no Error, so any input that is not Success, such as
                // products still Loading, makes the whole state Loading with no data.
                return new Resource.Loading<>(null, false, 0);
            }
        }
        // All four inputs are Success here, so each getData returns its loaded value.
        return new Resource.Success<>(new DataBundle<>(user.getData(), products.getData(), bundles.getData(), subscriptions.getData()));
    }
}
