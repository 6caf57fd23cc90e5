/*
 * The status arrives as a plain Object, so an implementation must cast it before using it.
 */
package app.reader.android.core.content.hotzone.callback;

/** Hears a new hotzone status. */
public interface StatusCallback {
    void accept(Object status);
}
