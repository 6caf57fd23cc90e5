/*
 * Writes warnings, info and errors to Android's log, and formats a message only when it has
 * arguments.
 */
package app.orders.log

import android.util.Log

/** The app's log; messages are format strings for their arguments. */
class Logger {
    fun log(tag: String, message: String, args: Array<Any?>) {
        // With no arguments the message goes out as it is, so a lone "%" can't make format throw.
        Log.w(tag, if (args.isEmpty()) message else message.format(*args))
    }

    fun info(tag: String, message: String, args: Array<Any?>) {
        Log.i(tag, if (args.isEmpty()) message else message.format(*args))
    }

    companion object {
        @JvmField
        val instance = Logger()

        /** Logs an error with its cause. */
        @JvmStatic
        fun e(tag: String, error: Throwable) {
            Log.e(tag, error.message, error)
        }

        @JvmStatic
        fun error(tag: String, e: Throwable) {
            Log.e(tag, e.message, e)
        }
    }
}
