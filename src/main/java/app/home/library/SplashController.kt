/*
 * Shows a splash screen whose try-for-free and sign-in buttons forward to an optional
 * SplashListener. It switches between an idle state, with caption and buttons, and a loading
 * state, with a spinner. Whether the spinner is visible is saved with the view state, and on
 * restore that flag picks the state again. Activity results given to handleResult go to the
 * listener, and the account manager is attached to the hosting activity whenever the view
 * attaches.
 */
package app.home.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.account.api.AccountApi
import com.evsanor.pressreader.android.di.ServiceLocator
import app.payment.BaseFragment
import app.payment.ResultHandler
import com.evsanor.theheraldeedition.android.R

class SplashController : BaseFragment(), ResultHandler {

    /**
     * When no listener is set, button taps do nothing and handleResult returns false.
     */
    var listener: SplashListener? = null
    private val saveStateKey = "splash_save_state"

    override fun onAttach(view: View) {
        super.onAttach(view)
        val activity: Activity? = activity
        if (activity != null) {
            ServiceLocator.getInstance().accountManager.attach(activity);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.viewcontroller_splash, container, false)

        // On tablets the powered-by image is drawn at 90% of its size.
        if (AccountApi.isTablet()) {
            val image = view.findViewById<ImageView>(R.id.powered_by_pressreader)
            image.scaleX = 0.9f
            image.scaleY = 0.9f
        }

        view.findViewById<View>(R.id.splash_try_for_free).setOnClickListener(SplashClickListener(0, this))
        // The index passed here decides which listener callback SplashClickListener calls: 0 for
        // try-for-free, 1 for sign-in.
        view.findViewById<View>(R.id.splash_sign_in).setOnClickListener(SplashClickListener(1, this))

        //replace caption message
        val res = resources
        if (res != null) {
            val message = res.getString(R.string.onboarding_splash_text)
            // The layout's own caption stays when the string resource is empty.
            if (message != null && message.isNotEmpty()) {
                val messageView = view.findViewById<TextView>(R.id.caption)
                messageView?.text = message
            }
        }

        return view
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val loading = savedViewState.getBoolean(saveStateKey, false)
        // A missing key reads as false, so a first restore shows the idle state. The state is
        // applied before the base class restores the rest of the view state.
        if (loading) {
            showLoadingState()
        } else {
            showIdleState()
        }

        super.onRestoreViewState(view, savedViewState)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        val spinner = view.findViewById<View>(R.id.progressBar)
        // The spinner's visibility is the only loading flag kept, so showLoadingState and
        // showIdleState must keep setting it.
        outState.putBoolean(saveStateKey, spinner.visibility == View.VISIBLE)
        super.onSaveViewState(view, outState)
    }

    override fun handleResult(controller: BaseFragment, resultCode: Int, data: Intent?): Boolean {
        return listener?.handleActivityResult(controller, resultCode, data) ?: false
    }

    fun showLoadingState() {
        val view = view
        // Does nothing when the view does not exist yet or has been destroyed.
        if (view != null) {
            val newLabels = view.findViewById<RelativeLayout>(R.id.center_logo)
            val newTransitionsEnabled = newLabels.layoutTransition == null

            view.findViewById<View>(R.id.caption).visibility = View.INVISIBLE
            // With no layout transition on center_logo, the buttons become INVISIBLE and keep
            // their space and the powered-by image is GONE. With a transition, the buttons become
            // GONE and the powered-by image is shown.
            view.findViewById<View>(R.id.splash_sign_in).visibility = if (newTransitionsEnabled) View.INVISIBLE else View.GONE
            view.findViewById<View>(R.id.splash_try_for_free).visibility = if (newTransitionsEnabled) View.INVISIBLE else View.GONE
            view.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            view.findViewById<View>(R.id.powered_by_pressreader).visibility = if (newTransitionsEnabled) View.GONE else View.VISIBLE
        }
    }

    fun showIdleState() {
        val view = view
        if (view != null) {
            // Shows the caption and both buttons and hides the spinner and the powered-by image,
            // the reverse of the loading state.
            view.findViewById<View>(R.id.caption).visibility = View.VISIBLE
            view.findViewById<View>(R.id.splash_sign_in).visibility = View.VISIBLE
            view.findViewById<View>(R.id.splash_try_for_free).visibility = View.VISIBLE
            view.findViewById<View>(R.id.progressBar).visibility = View.GONE
            view.findViewById<View>(R.id.powered_by_pressreader).visibility = View.GONE

            // A container without a layout transition (see showLoadingState) gets no listener.
            view.findViewById<ViewGroup>(R.id.buttons_view).layoutTransition?.addTransitionListener(TransitionEndListener(view.findViewById(R.id.buttons_view)))
            view.findViewById<ViewGroup>(R.id.center_logo).layoutTransition?.addTransitionListener(TransitionEndListener(view.findViewById(R.id.center_logo)))
        }
    }

    interface SplashListener {
        /**
         * handleResult passes its resultCode as the second argument.
         */
        fun handleActivityResult(receiver: BaseFragment, requestCode: Int, data: Intent?): Boolean

        fun onTryForFree()

        fun onSignIn()
    }

    private class SplashClickListener(private val index: Int, private val controller: SplashController) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Only indices 0 and 1 are created in onCreateView; any other index throws.
            when (index) {
                0 -> controller.listener?.onTryForFree()
                1 -> controller.listener?.onSignIn()
                else -> throw NullPointerException()
            }
        }
    }
}
