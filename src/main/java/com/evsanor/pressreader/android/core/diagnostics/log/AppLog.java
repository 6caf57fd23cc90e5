/*
 * Static wrappers over Android's Log: one writes info lines and the other writes Throwables with
 * their stacks.
 */
package com.evsanor.pressreader.android.core.diagnostics.log;

import android.util.Log;

/** The app's diagnostic log. */
public final class AppLog {
    private AppLog() {
    }

    public static void info(String tag, String message, Object... args) {
        // Without arguments the message is not formatted, so a bare % in it is logged as it
        // stands.
        Log.i(tag, args.length > 0 ? String.format(message, args) : message);
    }

    public static void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }
}
