/*
 * Only the nested RetryAction holds code: it keeps a no-argument function to invoke when retrying.
 */
package app.orders;

import kotlin.jvm.functions.Function0;

/** Handles a document that failed to load; RetryAction holds what tries again. */
public class DocumentErrorHandler {
    public static class RetryAction {
        public final Function0<?> retry;

        public RetryAction(Function0<?> retry) {
            this.retry = retry;
        }
    }
}
