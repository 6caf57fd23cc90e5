/*
 * Handles a hotzone status callback through the host loader. When the loader's controller reports
 * an active hotzone, the loader's active handler runs; otherwise the static hideHotzone helper
 * runs for that loader.
 */
package app.orders;

import app.reader.android.core.content.hotzone.callback.StatusCallback;
import app.reader.android.core.content.hotzone.status.HotzoneStatus;

public final class HotzoneStatusListener implements StatusCallback {
    public final IssueLoader hotzoneHost;

    public HotzoneStatusListener(IssueLoader issueLoader) {
        this.hotzoneHost = issueLoader;
    }

    @Override
    public final void accept(Object obj) {
        HotzoneStatus status = (HotzoneStatus) obj;
        // The branch is chosen from the controller's stored last status, not from the value passed
        // to accept.
        HotzoneStatus lastStatus = this.hotzoneHost.hotzoneController.lastStatus;
        if (lastStatus.isActive()) {
            this.hotzoneHost.onHotzoneActive();
        } else {
            IssueLoader.hideHotzone(this.hotzoneHost);
        }
    }
}
