/*
 * The base of a sign-in provider. Five constructor values describe its button, and subclasses
 * implement the callback form of authorize. The Listener overload wraps a listener in that
 * callback, so callers of either style drive the same sign-in. Activity and permission results
 * reach the provider through two open hooks, which do nothing unless overridden.
 */
package app.social

import android.app.Activity
import android.content.Intent
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.auth.Authorizer
import com.evsanor.pressreader.android.core.Service

/**
 * A way to sign in that the sign-in screen offers as a button: the app's own e-mail form or an
 * outside provider (Google, Facebook and the like).
 */
abstract class SocialAccount(
    private val providerName: String,
    private val title: String,
    @ColorRes private val color: Int,
    @ColorRes private val textColor: Int,
    @DrawableRes private val icon: Int
) {
    /**
     * Several accessors return the same field under other names: providerName, getName and getId
     * all give the provider name, and getBorderColorRes returns the text colour.
     */
    fun providerName() = providerName
    fun getName() = providerName
    fun title() = title
    fun colorRes() = color
    fun textColorRes() = textColor
    fun iconRes() = icon
    fun getId() = providerName
    fun getTitle() = title
    fun getIconRes() = icon
    fun getColorRes() = color
    fun getBorderColorRes() = textColor

    /**
     * Signs in with the provider for the service, linking the provider's account to it when link
     * is set; the callback hears the signed-in service or the error.
     */
    abstract fun authorize(activity: Activity?, service: Service?, link: Boolean, externalId: String?, callback: AuthCallback)

    /** The same sign-in, heard by an Authorizer listener: the signed-in service's name, or the error's text. */
    fun authorize(activity: Activity?, service: Service?, link: Boolean, externalId: String?, listener: Authorizer.Listener) =
        authorize(activity, service, link, externalId, object : AuthCallback {
            // Only the service's name and the link flag reach the listener; the Service object
            // itself is not passed on.
            override fun onAuthorized(service: Service) = listener.onAuthorized(service.name, link)
            // An error without a message passes null to the listener.
            override fun onError(error: Throwable) = listener.onError(error.message)
        })

    /** Results of the screens and permission requests that the provider's sign-in started. */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * PermissionsResultConsumer delivers results here; the default ignores them.
     */
    open fun onRequestPermissionsResult(permissions: Array<String?>, grantResults: IntArray) {}

    /**
     * The callback that subclasses report to; the Listener overload of authorize builds one.
     */
    interface AuthCallback {
        fun onAuthorized(service: Service)
        fun onError(error: Throwable)
    }
}
