/*
 * A host screen implements AccountListener to learn when an account is picked, the list changes or
 * the current account changes, to supply the current account, and to show the sign-out dialog.
 */
package app.account.details

import app.payment.BaseFragment
import com.evsanor.pressreader.android.core.Service

/** A list of the accounts on the device; its host hears what the user does with them. */
abstract class AccountListFragment : BaseFragment() {
    interface AccountListener {
        fun onServiceSelected(service: Service)
        fun onServicesUpdated()
        fun onCurrentServiceChanged(current: Service?)
        val currentService: Service?
        fun showSignOutDialog()
    }
}
