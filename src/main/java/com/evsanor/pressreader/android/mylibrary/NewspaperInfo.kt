/*
 * Carries the title's cid, the date and the service name that the issue screen needs, as mutable
 * fields set after construction.
 */
package com.evsanor.pressreader.android.mylibrary

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/** A newspaper as the issue screen is handed it. */
class NewspaperInfo : Parcelable {
    @JvmField var cid: String? = null
    @JvmField var date: Date? = null
    @JvmField var serviceName: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewspaperInfo> {
            override fun createFromParcel(parcel: Parcel) = NewspaperInfo()
            override fun newArray(size: Int) = arrayOfNulls<NewspaperInfo>(size)
        }
    }
}
