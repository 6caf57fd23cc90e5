/*
 * Keeps the toolbar, whether there is a cover, the start offset and the views to move, for the
 * scroll handling inherited from ScrollListener. All are fixed at construction, and the list is
 * stored as given, not copied.
 */
package app.reader.shared.core.reading.flow.views.parallax.listeners;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import app.reader.shared.core.widgets.ScrollListener;

/** Moves the toolbar and the views with the scroll. */
public class ParallaxListener extends ScrollListener {
    public final Toolbar toolbar;
    public final boolean hasCover;
    public final int startY;
    public final List<View> views;

    public ParallaxListener(Toolbar toolbar, boolean hasCover, int startY, List<View> views) {
        this.toolbar = toolbar;
        this.hasCover = hasCover;
        this.startY = startY;
        this.views = views;
    }
}
