package com.evsanor.pressreader.android.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tells its listeners when the storage of the issues comes and goes. */
public final class StorageMonitor {
    public static final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private StorageMonitor() {
    }

    public interface Listener {
        void onStorageStateChanged(boolean available, boolean removable);
    }
}
