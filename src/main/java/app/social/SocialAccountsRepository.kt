/*
 * Holds a fixed list of sign-in providers, the e-mail form first and then two outside providers,
 * and hands it out as Singles. signIn picks a provider by name and records it as activeProvider.
 * It then starts that provider's sign-in for the last active service. handleActivityResult sends
 * later activity results to the recorded provider. activeProvider stays set after the sign-in
 * ends, until something replaces it.
 */
package app.social

import android.content.Intent
import app.email.EmailSocialAccount
import app.orders.accounts.AccountManager
import com.evsanor.pressreader.android.core.Service
import com.evsanor.theheraldeedition.android.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/** The ways to sign in that the app offers, and the provider whose sign-in is under way. */
class SocialAccountsRepository(private val accountManager: AccountManager) {
    /**
     * Built once per repository; getProviders emits the items in this order.
     */
    val providers: List<SocialAccount> = listOf(
        EmailSocialAccount(),
        OutsideProviderAccount("google", "Google", R.color.social_google, R.color.social_text_dark, R.drawable.ic_social_google),
        OutsideProviderAccount("facebook", "Facebook", R.color.social_facebook, R.color.social_text_light, R.drawable.ic_social_facebook)
    )

    var activeProvider: SocialAccount? = null

    /**
     * Emits the same list instance on every call.
     */
    fun getProviders(): Single<List<SocialAccount>> = Single.just(providers)

    fun getAccounts() = getProviders()

    /** The outside providers that an account can be linked to; none of them is a payment system. */
    fun loadWithoutPayments(): Single<List<SocialAccount>> = Single.just(providers.filter { it !is EmailSocialAccount })

    /** The same providers with the payment systems among them: there are none here. */
    fun loadWithPayments() = loadWithoutPayments()

    /** The provider whose sign-in is under way; an error when there is none. */
    fun getActiveProvider(): Single<SocialAccount> = Maybe.fromCallable<SocialAccount> { activeProvider }.toSingle()

    /**
     * With no active provider the Single fails and the empty error handler drops the failure, so
     * the result is silently lost. The returned Disposable is left to the caller.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Disposable =
        getActiveProvider().subscribe({ it.onActivityResult(requestCode, resultCode, data) }, {})

    /** Signs in with the named provider for the last active service. */
    fun signIn(name: String?): Single<Service> = Single.create { emitter ->
        val provider = providers.first { it.providerName() == name }
        // A name that matches no provider makes first throw inside create; the Single reports that
        // as an error before any provider is recorded. The service found here may be null.
        val service = accountManager.serviceManager.getLastActiveService()
        // Recorded before authorize, so results that arrive during the sign-in reach this
        // provider.
        activeProvider = provider
        // Linking is asked for only with a known account that is not a device account. A null
        // service gives null == false, which is false, and a device account gives true == false,
        // also false.
        provider.authorize(accountManager.activity, service, service?.isDeviceAccount == false, null, object : SocialAccount.AuthCallback {
            // The first report settles the Single. Later reports cannot settle it again.
            override fun onAuthorized(service: Service) = emitter.onSuccess(service)
            override fun onError(error: Throwable) = emitter.onError(error)
        })
    }
}
