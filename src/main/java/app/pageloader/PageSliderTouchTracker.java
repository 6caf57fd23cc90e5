/*
 * Touch listener that stores the touched view as the slider's activeView. Returning false leaves
 * the event unconsumed, so normal touch handling continues.
 */
package app.pageloader;

import android.view.MotionEvent;
import android.view.View;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageSliderTouchTracker implements View.OnTouchListener {
    public final PageSliderView slider;

    public PageSliderTouchTracker(PageSliderView pageSliderView) {
        slider = pageSliderView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        slider.activeView = view;
        return false;
    }
}
