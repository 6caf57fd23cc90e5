/*
 * Runnable that calls updateLayout on the given PageSliderView, so a layout update can be posted
 * and run later.
 */
package app.pageloader;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageSliderLayoutTask implements Runnable {
    public final PageSliderView view;

    public PageSliderLayoutTask(PageSliderView pageSliderView) {
        view = pageSliderView;
    }

    @Override
    public final void run() {
        this.view.updateLayout();
    }
}
