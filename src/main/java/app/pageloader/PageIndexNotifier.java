/*
 * Runnable that passes a page index to the slider's pageSelectionListener. The listener is read
 * when the task runs, not when it is created, and a null listener means no call.
 */
package app.pageloader;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageIndexNotifier implements Runnable {
    public final PageSliderView view;
    public final int index;

    public PageIndexNotifier(PageSliderView pageSliderView, int index) {
        view = pageSliderView;
        this.index = index;
    }

    @Override
    public final void run() {
        PageSliderView.PageListener listener = this.view.pageSelectionListener;
        if (listener != null) {
            listener.onPageSelected(this.index);
        }
    }
}
