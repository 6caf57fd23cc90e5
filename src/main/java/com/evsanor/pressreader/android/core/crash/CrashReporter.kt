/*
 * Logs a surviving Throwable at error level, with its toString as the message and its stack
 * attached.
 */
package com.evsanor.pressreader.android.core.crash

import android.util.Log

/** Reports errors that the app survives: they go to the log with their stack. */
class CrashReporter {
    fun report(error: Throwable) {
        Log.e("CrashReporter", error.toString(), error)
    }
}
