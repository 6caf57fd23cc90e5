/*
 * Runnable that resets the slider's activeView to its RecyclerView and then applies it. This
 * replaces whatever view the touch listeners last recorded as active.
 */
package app.pageloader;

import com.evsanor.pressreader.android.pageslider.PageSliderView;

public final class PageSliderSettleTask implements Runnable {
    public final PageSliderView view;

    public PageSliderSettleTask(PageSliderView pageSliderView) {
        view = pageSliderView;
    }

    @Override
    public final void run() {
        this.view.activeView = this.view.recyclerView;
        this.view.applyActiveView();
    }
}
