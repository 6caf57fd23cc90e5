/*
 * Passes storage changes to a static set of listeners, through a receiver that the system calls.
 */
package com.evsanor.pressreader.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tells its listeners when the storage of the issues comes and goes. */
public final class StorageMonitor {
    /**
     * Copy-on-write, so listeners may add or remove themselves while a broadcast is being
     * delivered; each listener is held once.
     */
    public static final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private StorageMonitor() {
    }

    /** The system's word that a storage came or went (the manifest registers it): each listener hears it. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the mounted action counts as available; any other action received is reported
            // as unavailable.
            boolean available = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
            for (Listener listener : listeners) {
                // The removable flag describes the primary external storage, which need not be the
                // volume named in the intent.
                listener.onStorageStateChanged(available, Environment.isExternalStorageRemovable());
            }
        }
    }

    public interface Listener {
        void onStorageStateChanged(boolean available, boolean removable);
    }
}
