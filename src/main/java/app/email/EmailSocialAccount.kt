/*
 * Offers e-mail as an account choice with its own colours and icon, but its authorize never signs
 * in: it hands the callback an UnsupportedOperationException at once, so this account's sign-in
 * must go through the form.
 */
package app.email

import android.app.Activity
import app.social.SocialAccount
import com.evsanor.pressreader.android.core.Service
import com.evsanor.theheraldeedition.android.R

/** Sign-in with user name and password: the sign-in screen's own e-mail form. */
class EmailSocialAccount : SocialAccount("email", "Email", R.color.pressreader_main_green, R.color.social_text_light, R.drawable.ic_social_email) {
    override fun authorize(activity: Activity?, service: Service?, link: Boolean, externalId: String?, callback: AuthCallback) =
        callback.onError(UnsupportedOperationException("e-mail sign-in goes through the sign-in form"))
}
