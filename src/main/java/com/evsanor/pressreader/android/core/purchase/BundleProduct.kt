/*
 * A purchasable bundle that travels between screens as a Parcelable. The JSON constructor needs
 * id, title and price, and getInt or getString throws JSONException when one is missing;
 * autoRenewable defaults to false.
 */
package com.evsanor.pressreader.android.core.purchase

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** A bundle of titles that the news server sells (purchase-bundle with its id). */
class BundleProduct(@JvmField val id: Int, @JvmField val title: String?, @JvmField val price: String?, @JvmField val autoRenewable: Boolean) :
    Parcelable {
    constructor(o: JSONObject) : this(o.getInt("id"), o.getString("title"), o.getString("price"), o.optBoolean("autoRenewable"))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(price)
        dest.writeInt(if (autoRenewable) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BundleProduct> {
            // Reads in the order writeToParcel writes: id, title, price, then the flag as 1 or 0;
            // changing one side alone mixes up the fields.
            override fun createFromParcel(p: Parcel) = BundleProduct(p.readInt(), p.readString(), p.readString(), p.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<BundleProduct>(size)
        }
    }
}
