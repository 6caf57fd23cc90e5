/*
 * Reads the current account's name from the injected service manager on each access. The result is
 * null when no account is current.
 */
package app.settings

import app.orders.ServiceManager

/** The client (the publication's name on the news server) that the current account belongs to. */
class ClientRepository(private val serviceManager: ServiceManager) {
    val activeClientName: String? get() = serviceManager.currentService?.name
}
