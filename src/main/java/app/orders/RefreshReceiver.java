/*
 * On every broadcast it receives, re-reads connectivity and pushes the current online flag to the
 * monitor's shared status listener.
 */
package app.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.reader.android.core.net.monitor.NetworkMonitor;

public final class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.statusListener.update(NetworkMonitor.isOnline());
    }
}
