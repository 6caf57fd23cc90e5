/*
 * Posts an issue's store purchase to the server's purchase-issue endpoint on an io thread and
 * reports the outcome to the listener on the main thread. The caller fills the public fields
 * before start. The issue id, the order id and the SKU go out as parameters. release clears the
 * pending request, so no result is delivered after it.
 */
package app.news.android.core.orders

import android.app.Activity
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

/** Orders an issue that the app store sold: the news server takes the store's purchase and the issue joins the account's library. */
class OrderProcessor(private val activity: Activity) {
    fun interface Listener {
        fun onOrderFinished(success: Boolean)
    }

    @JvmField var issueId: String? = null
    @JvmField var issueDate: Date? = null
    @JvmField var service: Service? = null
    @JvmField var purchase: Purchase? = null
    @JvmField var orderOption = 0
    @JvmField var openAfterPurchase = false
    @JvmField var fromPayment = false
    @JvmField var openParams: Bundle? = null
    @JvmField var listener: Listener? = null

    private val disposables = CompositeDisposable()

    fun start() {
        // The purchase is read into a local once, so the request uses the value set at start even
        // if the field changes before the io thread runs.
        val purchase = purchase
        disposables.add(Single.fromCallable {
            ServiceLocator.instance.networkClient.post("purchase-issue", service, "", "text/plain",
                "issue" to issueId, "order" to purchase?.orderId, "sku" to purchase?.sku)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener?.onOrderFinished(true) }, { listener?.onOrderFinished(false) }))
    }

    fun release() = disposables.clear()
}
