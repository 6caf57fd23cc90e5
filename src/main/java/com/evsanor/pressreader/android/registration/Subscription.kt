package com.evsanor.pressreader.android.registration

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A subscription plan that the news server offers: its price a month, with a free trial of trialPeriod days or none. */
class Subscription(
    @JvmField val id: Int,
    @JvmField val title: String?,
    /** The price as shown, e.g. "$9.99". */
    @JvmField val price: String?,
    @JvmField val amount: Double,
    @JvmField val trialPeriod: Int?
) : Parcelable {
    constructor(o: JSONObject) : this(o.getInt("id"), o.getString("title"), o.getString("price"), o.getDouble("amount"),
        if (o.has("trialDays")) o.getInt("trialDays") else null)

    fun isFree() = amount == 0.0

    /** The template with the trial's days (%1$s), the price (%2$s) and the first day paid (%3$s). */
    fun formatTrialText(template: String): String {
        val firstPaid = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, trialPeriod ?: 0) }.time
        return String.format(Locale.US, template, trialPeriod, price, SimpleDateFormat("dd MMM yyyy", Locale.US).format(firstPaid))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(price)
        dest.writeDouble(amount)
        dest.writeInt(trialPeriod ?: -1)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Subscription> {
            override fun createFromParcel(p: Parcel) =
                Subscription(p.readInt(), p.readString(), p.readString(), p.readDouble(), p.readInt().takeIf { it >= 0 })

            override fun newArray(size: Int) = arrayOfNulls<Subscription>(size)
        }
    }
}
