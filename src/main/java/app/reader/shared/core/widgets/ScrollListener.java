/*
 * A scroll callback that does nothing until a subclass overrides onScroll.
 */
package app.reader.shared.core.widgets;

/** Told of a view's scroll. */
public class ScrollListener {
    public void onScroll(int scrollY) {
    }
}
