/*
 * Starts an order for the issue on whichever service the service manager reports as current,
 * through a new order helper bound to the activity.
 */
package app.news.android.core.features.reading

import com.evsanor.pressreader.android.BaseActivity
import com.evsanor.pressreader.android.di.ServiceLocator
import java.util.Date

/** Opens an issue that the account reads: it is ordered on the current account, and so downloaded and shown. */
object IssueOpener {
    @JvmStatic
    fun open(activity: BaseActivity, issueId: String, date: Date?) {
        ServiceLocator.instance.createOrderHelper(activity).setIssue(issueId, ServiceLocator.instance.serviceManager.currentService).startOrder()
    }
}
