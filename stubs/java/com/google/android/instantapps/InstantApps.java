package com.google.android.instantapps;

import android.content.Context;
import android.os.Build;

/** Stand-in for the instant-apps library: asks the system whether this app runs as an instant app. */
public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }
}
