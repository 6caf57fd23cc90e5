/*
 * Holds the server's issue attributes in a string map along with settings for the purchase flow.
 * It derives the title, date, price and ids from that map, and passes between screens as a
 * Parcelable whose fields are written and read in one fixed order.
 */
package com.evsanor.pressreader.android.core

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.evsanor.pressreader.android.core.purchase.BundleProduct
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.iap.IapProduct
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The server's get-issues reply: the attributes of its issue element, by name, for the service asked. */
class GetIssuesResponse() : Parcelable {
    /**
     * The keys are attribute names; a key may be missing or may hold null.
     */
    @JvmField var values: MutableMap<String, String?> = HashMap()
    @JvmField var accountLabel: String? = null
    @JvmField var processing = false
    @JvmField var service: Service? = null

    /** For buying the issue: the arguments of the plans screen, what is for sale, and what follows a purchase. */
    @JvmField var subscriptionParams: Bundle? = null
    @JvmField var bundleProducts: List<BundleProduct>? = null
    @JvmField var iapProducts: List<IapProduct>? = null
    @JvmField var openAfterPurchase = true
    @JvmField var orderOption = 0
    @JvmField var openParams: Bundle? = null

    val title: String? get() = values["title"]

    /**
     * Parsed on each read in the US locale; a missing issue-date fails with a
     * NullPointerException, and a badly formed one with a ParseException.
     */
    val issueDate: Date get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(values["issue-date"]!!)!!

    /** The price as the server formats it. */
    val price: String? get() = values["price-formatted"] ?: values["price"]

    /** The app store's products that sell issues (the build's). */
    val productIds: List<String> get() = ServiceLocator.instance.appSettings.oemBuildParams.products

    /** The cid followed by the yyyyMMdd date, as OrderHelper.setIssue takes it. */
    val issueId: String get() = values["cid"] + values["issue-date"]?.replace("-", "")

    /**
     * Reads in exactly the order that writeToParcel writes. The product lists are not in the
     * parcel, so a rebuilt copy has them null.
     */
    private constructor(parcel: Parcel) : this() {
        parcel.readMap(values, javaClass.classLoader)
        accountLabel = parcel.readString()
        // processing travels as 1 or 0.
        processing = parcel.readInt() == 1
        // The service is rebuilt with its own class's loader.
        service = parcel.readParcelable(Service::class.java.classLoader)
        subscriptionParams = parcel.readBundle(javaClass.classLoader)
        openAfterPurchase = parcel.readInt() == 1
        orderOption = parcel.readInt()
        openParams = parcel.readBundle(javaClass.classLoader)
    }

    /**
     * A field added here must be read at the same point in the private constructor, or every later
     * value shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeMap(values)
        dest.writeString(accountLabel)
        dest.writeInt(if (processing) 1 else 0)
        dest.writeParcelable(service, flags)
        dest.writeBundle(subscriptionParams)
        dest.writeInt(if (openAfterPurchase) 1 else 0)
        dest.writeInt(orderOption)
        dest.writeBundle(openParams)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android looks up when it rebuilds the
         * object from a parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetIssuesResponse> {
            override fun createFromParcel(parcel: Parcel) = GetIssuesResponse(parcel)
            // Returns an array of nulls of the requested size, as the creator contract expects.
            override fun newArray(size: Int) = arrayOfNulls<GetIssuesResponse>(size)
        }
    }
}
