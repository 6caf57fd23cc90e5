/*
 * Result callback that runs the retry function of a RetryAction only when the result is true; a
 * false result does nothing.
 */
package app.orders;

import app.orders.document.Document;

public final class InvokeCallbackListener implements OrderHelper.ResultCallback {
    public final DocumentErrorHandler.RetryAction action;

    public InvokeCallbackListener(DocumentErrorHandler handler, DocumentErrorHandler.RetryAction action, Document document, Throwable error) {
        this.action = action;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            this.action.retry.invoke();
        }
    }
}
