package app.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Triggers a cache reset when the broadcast is received.
 */
public final class CacheResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        StorageHelper.resetCache();
    }
}
