/*
 * Holds no behavior of its own. Result is a plain mutable holder whose fields start null, or false
 * for subscribed, until the code preparing the order screen sets them.
 */
package app.core

import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.core.catalog.IssueDateInfo
import app.orders.AccountInfo

/** Ordering an issue from the order screen. */
class OrderHandler {
    /** The issue that the order screen offers and for whom: its title, date, account and its state. */
    class Result {
        var cid: String? = null
        var issueDateInfo: IssueDateInfo? = null
        var service: Service? = null
        var account: AccountInfo? = null
        /** A local subscription record exists for the title on the account. */
        var subscribed = false
    }
}
