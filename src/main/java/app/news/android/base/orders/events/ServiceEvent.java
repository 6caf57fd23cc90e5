/*
 * Carries the account whose enabled state changed and its new state, with true meaning enabled, in
 * two final fields.
 */
package app.news.android.base.orders.events;

import com.evsanor.pressreader.android.core.Service;

/** An account was enabled or disabled. */
public final class ServiceEvent {
    public final Service service;
    public final boolean enabled;

    public ServiceEvent(Service service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }
}
