package com.evsanor.pressreader.android.core

import android.os.Parcel
import android.os.Parcelable

/** The server's get-issues reply: the attributes of its issue element, by name, for the service asked. */
class GetIssuesResponse() : Parcelable {
    @JvmField var values: MutableMap<String, String?> = HashMap()
    @JvmField var accountLabel: String? = null
    @JvmField var processing = false
    @JvmField var service: Service? = null

    /** The cid followed by the yyyyMMdd date, as OrderHelper.setIssue takes it. */
    val issueId: String get() = values["cid"] + values["issue-date"]?.replace("-", "")

    private constructor(parcel: Parcel) : this() {
        parcel.readMap(values, javaClass.classLoader)
        accountLabel = parcel.readString()
        processing = parcel.readInt() == 1
        service = parcel.readParcelable(Service::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeMap(values)
        dest.writeString(accountLabel)
        dest.writeInt(if (processing) 1 else 0)
        dest.writeParcelable(service, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetIssuesResponse> {
            override fun createFromParcel(parcel: Parcel) = GetIssuesResponse(parcel)
            override fun newArray(size: Int) = arrayOfNulls<GetIssuesResponse>(size)
        }
    }
}
