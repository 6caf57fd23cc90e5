package app.social

import android.app.Activity
import com.evsanor.pressreader.android.core.Service

/**
 * Stand-in for the outside sign-in providers (Google, Facebook and the like), whose services and
 * SDKs can't be had here: no provider account can be signed in on this host, so each sign-in is
 * refused with an error.
 */
class OutsideProviderAccount(name: String, title: String, color: Int, textColor: Int, icon: Int) :
    SocialAccount(name, title, color, textColor, icon) {
    override fun authorize(activity: Activity?, service: Service?, link: Boolean, externalId: String?, callback: AuthCallback) =
        callback.onError(IllegalStateException("${title()} sign-in is not available on this device"))
}
