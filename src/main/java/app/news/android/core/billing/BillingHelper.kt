/*
 * Wraps a billing client that reports back to this class. querySkuDetails connects, then maps the
 * store's items to IapProduct on the io scheduler. purchase connects and launches the store's flow
 * from the activity. Reported purchases come back through onPurchasesUpdated. The listener is set
 * from outside and may be null.
 */
package app.news.android.core.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.evsanor.pressreader.android.iap.IapProduct
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** The app's side of the app store's billing: the store's details of products, buying one, and the purchases it reports. */
class BillingHelper(private val activity: Activity) : BillingClient.PurchasesUpdatedListener {
    fun interface Listener {
        fun onPurchase(purchase: Purchase)
    }

    @JvmField
    var listener: Listener? = null

    private val client = BillingClient(this)

    fun connect() = client.startConnection()

    fun release() = client.endConnection()

    /** The store's details of the products that it sells, connecting first. */
    fun querySkuDetails(ids: List<String>): Single<List<IapProduct>> = Single.fromCallable {
        connect()
        client.querySkuDetails(ids).map { IapProduct(it.sku, it.description, it.price) }
    }.subscribeOn(Schedulers.io())

    /** Starts the store's purchase of the product; the store reports a purchase to the listener. */
    fun purchase(product: IapProduct) {
        connect()
        client.launchBillingFlow(activity, product.sku)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // Purchases reach the listener only when the response code is OK. A null list or a null
        // listener delivers nothing.
        if (responseCode == BillingClient.OK) purchases?.forEach { listener?.onPurchase(it) }
    }
}
