/*
 * Tells whether the device is online in two ways: isOnline asks the ConnectivityManager at call
 * time, while statusListener keeps the last state passed to update and announces each change on
 * the RxBus.
 */
package app.reader.android.core.net.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;

/** Whether the device is online, as the system says now and as the last network change left it. */
public final class NetworkMonitor {
    public static final StatusListener statusListener = new StatusListener();

    private NetworkMonitor() {
    }

    public static boolean isOnline() {
        // Needs ServiceLocator.instance.context set first; a missing manager or no active network
        // reads as offline.
        ConnectivityManager manager = (ConnectivityManager) ServiceLocator.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static final class StatusListener {
        /**
         * Starts true, so the app counts as online until the first update; volatile lets any
         * thread see the latest write.
         */
        public volatile boolean online = true;

        public void update(boolean online) {
            this.online = online;
            // Posts the listener itself, so subscribers read online from the event they get.
            RxBus.post(this);
        }
    }
}
