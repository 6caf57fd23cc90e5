/*
 * The constructor subscribes to issue-loaded events and asks the service manager to load the
 * account states. update refreshes the catalog of every service. onHotzoneActive marks the hotzone
 * as shown and then refreshes, while hideHotzone only clears the mark.
 */
package app.orders;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;

import java.util.ArrayList;

import app.orders.repository.IssueRepository;
import app.reader.android.core.content.hotzone.HotzoneController;
import app.settings.AppSettings;

/**
 * Keeps the libraries of the accounts current: once the accounts' states are loaded, whenever one
 * changes, and when the device enters a hotzone, each account's library is read again.
 */
public class IssueLoader {
    public final ServiceManager serviceManager;
    public final IssueRepository issueRepository;
    public final AppSettings settings;
    public final HotzoneController hotzoneController;
    public boolean hotzoneShown;

    public IssueLoader(ServiceManager serviceManager, IssueRepository issueRepository, AppSettings settings) {
        this.serviceManager = serviceManager;
        this.issueRepository = issueRepository;
        this.settings = settings;
        // The issue repository also serves as the hotzone controller, so both fields hold the same
        // object.
        this.hotzoneController = issueRepository;
        RxBus.listen(IssueLoadedEvent.class).subscribe(new ReadyListener<>(this));
        serviceManager.refresh(new IssueLoadListener(this));
    }

    public static void onServicesLoaded(IssueLoader loader) {
        loader.update();
    }

    public void update() {
        for (Service service : serviceManager.getServices()) {
            // Each service gets its own task on the single background thread, so the refreshes run
            // one after another. A failing refresh is printed, and the later tasks still run.
            ThreadUtils.backgroundQueue.execute(() -> {
                try {
                    ServiceLocator.instance.getCatalogService().refresh(service, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void onHotzoneActive() {
        hotzoneShown = true;
        update();
    }

    public static void hideHotzone(IssueLoader loader) {
        loader.hotzoneShown = false;
    }
}
