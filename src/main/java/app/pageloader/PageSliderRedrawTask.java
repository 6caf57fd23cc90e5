/*
 * Runnable that asks the given PageSliderView to refresh its pages when it runs.
 */
package app.pageloader;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageSliderRedrawTask implements Runnable {
    public final PageSliderView view;

    public PageSliderRedrawTask(PageSliderView pageSliderView) {
        view = pageSliderView;
    }

    @Override
    public final void run() {
        this.view.refreshPages();
    }
}
