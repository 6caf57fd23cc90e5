/*
 * Holds the reading modes passed to the feed rows' bind; Feed is the only one.
 */
package app.reader.android.core.ui.reading;

/** Where an article is read. */
public class ReadingView {
    public enum Mode {
        Feed
    }
}
