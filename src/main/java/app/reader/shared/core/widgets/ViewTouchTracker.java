/*
 * Routes every touch of a view through handleTouch. Its default returns false, so the view still
 * handles the touch itself. Subclasses override handleTouch to watch touches or take them.
 */
package app.reader.shared.core.widgets;

import android.view.MotionEvent;
import android.view.View;

/** Sees the touches of a view before it handles them. */
public abstract class ViewTouchTracker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return handleTouch(view, event);
    }

    /**
     * Returning true takes the touch, so the view's own touch handling is skipped.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        return false;
    }
}
