/*
 * Static helpers for the app context and the display: a tablet check, a shared main-thread
 * handler, a connectivity check, dp to pixel conversion and the status bar height.
 */
package com.evsanor.pressreader.android.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evsanor.pressreader.android.di.ServiceLocator;

/** Facts about the device and small helpers for views. */
public final class AndroidUtils {
    /**
     * Read once from the system resources when the class loads.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    private static Handler mainHandler;

    private AndroidUtils() {
    }

    /** A screen of 600 dp or more on its short side. */
    public static boolean isTablet() {
        return ServiceLocator.instance.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static synchronized Handler getMainHandler() {
        // The handler is created lazily under the class lock, and made again if the one held is
        // not on the current main looper.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ServiceLocator.instance.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, which gives 8.
        return Math.round(dp * density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
