/*
 * A single shared RxJava Consumer that logs any Throwable to AppLog under the tag "ErrorLogger".
 * INSTANCE can be passed as the error callback of a subscribe.
 */
package com.evsanor.pressreader.android.tools.debug;

import com.evsanor.pressreader.android.core.diagnostics.log.AppLog;

import io.reactivex.functions.Consumer;

/** Logs the errors of streams whose failure the user need not see. */
public final class ErrorLogger implements Consumer<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    @Override
    public void accept(Throwable error) {
        AppLog.error("ErrorLogger", error);
    }
}
