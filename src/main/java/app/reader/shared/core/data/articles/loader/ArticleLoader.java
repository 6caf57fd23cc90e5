/*
 * Holds the client that fetches articles, who is asking, and the current request, which reset
 * clears.
 */
package app.reader.shared.core.data.articles.loader;

import app.net.NetworkClient;
import app.reader.shared.core.data.articles.loader.request.ArticleRequest;
import app.reader.shared.core.data.articles.loader.request.ClientInfo;

/** The request of the article that the view shows, and the client that makes it. */
public class ArticleLoader {
    public final ClientInfo clientInfo;
    public final NetworkClient client;
    /**
     * Null until a caller sets it, and again after reset.
     */
    public ArticleRequest request;

    public ArticleLoader(ClientInfo clientInfo, NetworkClient client) {
        this.clientInfo = clientInfo;
        this.client = client;
    }

    public void reset() {
        request = null;
    }
}
