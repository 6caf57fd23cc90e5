/*
 * Holds the list kinds as a nested enum; since ordinals matter, new kinds go at the end.
 */
package reader.app.core.common.ui.mode;

public final class FlowKind {
    private FlowKind() {
    }

    /** The kinds of article lists. The order counts: the lists' reports are named by it. */
    public enum Mode {
        SmartFlow, Search, TopNews, Bookmarks, Opinion
    }
}
