/*
 * Runnable that refreshes the pages of the slider reached through the given PageObserver. The
 * slider is read when the task runs.
 */
package app.pageloader;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageSliderUpdater implements Runnable {
    public final PageSliderView.PageObserver holder;

    public PageSliderUpdater(PageSliderView.PageObserver observer) {
        holder = observer;
    }

    @Override
    public final void run() {
        this.holder.slider.refreshPages();
    }
}
