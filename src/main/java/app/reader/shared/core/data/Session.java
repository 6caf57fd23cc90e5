/*
 * Reads the offline flag of the account the service manager holds as current, each time it is
 * asked.
 */
package app.reader.shared.core.data;

import com.evsanor.pressreader.android.di.ServiceLocator;

/** The reading session: offline when the current account reads without the server. */
public class Session {
    public boolean isOffline() {
        com.evsanor.pressreader.android.core.Service service = ServiceLocator.instance.getServiceManager().getCurrentService();
        // No current account counts as online.
        return service != null && service.getOffline();
    }
}
