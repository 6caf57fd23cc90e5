/*
 * Links the reader screen to the page slider and loads a title off the main thread. loadTitle
 * looks up the stored newspaper for the current service and cid in the local database. It then
 * asks the catalog repository for the title, passing the stored name if there is one. The result
 * is wrapped in a Holder before it is emitted.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.Holder;
import com.evsanor.pressreader.android.core.catalog.NewspaperTitle;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.pageslider.PageSliderView;

import app.orders.model.Newspaper;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** The reader's actions on the page picker, and the loading of the issue's title. */
public class NewspaperViewActions implements PageSliderView.PageListener {
    private final NewspaperView view;

    public NewspaperViewActions(NewspaperView view) {
        this.view = view;
    }

    /** The title of the cid, with whether it is a favourite. */
    public static Observable<Holder<NewspaperTitle>> loadTitle(String cid) {
        // Nothing runs until subscription; each subscription repeats both lookups on the io
        // scheduler.
        return Observable.fromCallable(() -> {
            ServiceLocator locator = ServiceLocator.instance;
            Newspaper newspaper = locator.getDatabaseHelper().getNewspaper(locator.getServiceManager().getCurrentService(), cid);
            // With no stored newspaper, the catalog gets a null name for the cid.
            return new Holder<>(locator.getCatalogRepository().getTitle(cid, newspaper != null ? newspaper.title : null));
        }).subscribeOn(Schedulers.io());
    }

    /** The page picked becomes the issue's page, and the reader shows it. */
    @Override
    public void onPageSelected(int page) {
        // The issue's current page is set before the screen is asked to show it.
        view.issue.setCurrentPage(page);
        view.showSelectedPage(page);
    }
}
