/*
 * Collects the articles a list shows and reports them to the news server. start() stamps the time,
 * and callers then fill state. flush() takes the filled state, puts an empty one in its place, and
 * posts the items with the seconds since start() on an io thread. release() is one last flush.
 */
package reader.app.core.common.data.analytics.highlight;

import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONObject;

import app.orders.api.client.info.ClientInfo;
import app.orders.log.Logger;
import app.settings.AppSettings;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import reader.app.core.common.data.analytics.highlight.state.HighlightState;

/**
 * Reports what a list showed: from start() the state's articles are on screen; flush() sends them
 * with the seconds they were shown to the news server, for the signed-in account.
 */
public class HighlightController {
    private final ClientInfo client;
    private final AppSettings settings;
    /**
     * Replaced on every flush, so callers must read the field again rather than keep a reference
     * across a flush.
     */
    public HighlightState state = new HighlightState();
    private long started;

    public HighlightController(ClientInfo client, AppSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    public void start() {
        started = System.currentTimeMillis();
    }

    public void flush() {
        final HighlightState shown = state;
        // The state is swapped before any check, so items gathered before a flush that sends
        // nothing (no items, or no active account) are dropped, not carried over.
        state = new HighlightState();
        if (shown.items.length() == 0 || ServiceLocator.instance.getServiceManager().getActiveService() == null) {
            return;
        }
        // Counted from the last start(), which flush does not reset, so start() must run before
        // each showing; without any start() the count runs from time zero.
        final long seconds = (System.currentTimeMillis() - started) / 1000;
        // Failures in building the JSON or posting it only reach the logger; nothing is retried.
        Completable.fromAction(() -> ServiceLocator.instance.getNetworkClient().post("articles/reading",
                ServiceLocator.instance.getServiceManager().getActiveService(),
                new JSONObject().put("client", client.client).put("version", client.version).put("seconds", seconds)
                        .put("items", shown.items).toString(), "application/json"))
                .subscribeOn(Schedulers.io()).subscribe(() -> { }, e -> Logger.error("HighlightController", e));
    }

    public void release() {
        flush();
    }
}
