package com.evsanor.pressreader.android.registration

import android.os.Parcel
import android.os.Parcelable

/** A subscription plan that an account can buy; paymentOption names a way to pay for it chosen with the plan. */
class Subscription() : Parcelable {
    @JvmField var paymentOption: String? = null

    constructor(parcel: Parcel) : this() {
        paymentOption = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(paymentOption)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Subscription> {
            override fun createFromParcel(parcel: Parcel) = Subscription(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Subscription>(size)
        }
    }
}
