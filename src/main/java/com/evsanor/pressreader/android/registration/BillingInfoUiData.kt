/*
 * Carries the balance and its optional description between screens as a Parcelable.
 */
package com.evsanor.pressreader.android.registration

import android.os.Parcel
import android.os.Parcelable

/** How the account pays, as the payment screens show it: the balance that purchases are charged to. */
class BillingInfoUiData(@JvmField val balance: Double, @JvmField val description: String?) : Parcelable {
    /**
     * Writes the balance, then the description. createFromParcel reads them back in the same
     * order, and any other order would put the values in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(balance)
        dest.writeString(description)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BillingInfoUiData> {
            override fun createFromParcel(p: Parcel) = BillingInfoUiData(p.readDouble(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<BillingInfoUiData>(size)
        }
    }
}
