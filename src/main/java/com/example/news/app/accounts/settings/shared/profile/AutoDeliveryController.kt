/*
 * Loads the account profile and hands it to a ServiceListener on the main thread. When the
 * listener is also an AccountPresenterCallbacks, it gets extra start, finish and failure calls.
 * Each refresh adds its subscription to one CompositeDisposable, which release clears.
 */
package com.example.news.app.accounts.settings.shared.profile

import app.account.api.AccountApi
import app.authorization.SocialSignInAction.AccountPresenterCallbacks
import com.evsanor.pressreader.android.core.Service
import com.example.news.app.accounts.settings.shared.profile.listeners.ServiceListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Loads the account's profile (with its auto-delivery and e-mail choices) for the listener: the profile kept with the
 * service, or, when forced or when none is kept, the news server's.
 */
class AutoDeliveryController(private val service: Service, private val listener: ServiceListener) {
    private val disposables = CompositeDisposable()

    fun refresh(force: Boolean) {
        val callbacks = listener as? AccountPresenterCallbacks
        // A kept profile counts only if it has an e-mail. Without one, the server is asked even
        // when force is false.
        val cached = service.userInfo?.takeIf { it.email != null }
        listener.showProgress()
        callbacks?.onLoadingStarted()
        // The server call runs on the io scheduler. A kept profile also passes through observeOn,
        // so bindUserInfo runs on a later main-thread pass, after refresh returns.
        disposables.add((if (!force && cached != null) Single.just(cached) else Single.fromCallable { AccountApi.loadUserInfo(service) }.subscribeOn(Schedulers.io()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener.bindUserInfo(it)
                callbacks?.onLoadingFinished()
            }, { callbacks?.onLoadFailed() }))
    }

    /**
     * clear, unlike dispose, leaves the container usable, so refresh still works after release.
     */
    fun release() = disposables.clear()
}
