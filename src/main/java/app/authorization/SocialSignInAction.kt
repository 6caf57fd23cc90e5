/*
 * A base for sign-in steps built as fragments from the given arguments. dialogResultHost starts
 * null until the owner sets it.
 */
package app.authorization

import android.os.Bundle
import app.payment.BaseFragment
import app.payment.DialogResultHost

/** A step shown over the sign-in screen once it has signed in; it reports back to dialogResultHost. */
abstract class SocialSignInAction(args: Bundle?) : BaseFragment(args) {
    var dialogResultHost: DialogResultHost? = null

    /** The screen that a social sign-in step works for; it may hear of the loads that the step makes. */
    interface AccountPresenterCallbacks {
        /**
         * Each callback has an empty default, so a screen overrides only the loads it cares about.
         */
        fun onLoadingStarted() {}
        fun onLoadingFinished() {}
        fun onLoadFailed() {}
    }
}
