/*
 * Error consumer for an order stream. It passes the throwable to OrderHelper.handleResponse only
 * when it is a ResponseException, and null otherwise, so handleResponse receives either the server
 * error or no detail.
 */
package app.orders;

import com.evsanor.pressreader.android.core.net.exception.ResponseException;

import java.util.Objects;

/**
 * Called when an order operation failed.
 */
public final class PurchaseErrorHandler implements io.reactivex.functions.Consumer {
    public final OrderHelper orderHelper;

    public PurchaseErrorHandler(OrderHelper orderHelper) {
        this.orderHelper = orderHelper;
    }

    @Override
    public final void accept(Object obj) {
        OrderHelper orderHelper = this.orderHelper;
        Throwable th = (Throwable) obj;
        Objects.requireNonNull(orderHelper);
        if (th instanceof ResponseException) {
            orderHelper.handleResponse(null, (ResponseException) th);
        } else {
            orderHelper.handleResponse(null, null);
        }
    }
}
