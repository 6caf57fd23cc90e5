/*
 * Holds a service's identity, display titles, access, trial and sync data, and moves between
 * components as a Parcelable. The url, optedOut and offline setters, and saveInternalRefNumber,
 * also write to the private "services" shared preferences under keys prefixed with name. Of these,
 * only the internalRefNumber getter reads a stored value back. Equality and hashing depend on id
 * alone. writeToParcel and createFromParcel must keep the same field order.
 */
package com.evsanor.pressreader.android.core

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import app.orders.IssueLoadedEvent
import com.evsanor.pressreader.android.banners.model.TrialEligibilityResponse
import com.evsanor.pressreader.android.view.model.UserInfo
import com.evsanor.pressreader.android.di.ServiceLocator

class Service : Parcelable {
    /**
     * The sole input to equals and hashCode.
     */
    @JvmField
    var id: Long = 0
    lateinit var name: String
    var displayName: String? = null
        get() = field ?: name
    var subtitle: String? = null
    var region: String? = null
    var domain: String? = null

    var accountType: AccountType? = null

    @JvmField
    var title: String? = null

    // Prefers the display title, then the title, then the image url
    val resolvedTitle: String?
        get() {
            // TextUtils.isEmpty treats null and "" alike, so an empty display title falls through
            // to the title. The result can be null only when imageUrl is null.
            if (!TextUtils.isEmpty(displayTitle)) {
                return displayTitle
            }
            if (!TextUtils.isEmpty(title)) {
                return title
            }
            return imageUrl
        }

    var userName: String? = null

    /**
     * Null whenever userInfo is null.
     */
    val userInfoName: String?
        get() = userInfo?.userName

    lateinit var activationId: String
    var accessCode: String? = null
    var url: String? = null
        set(value) {
            field = value
            try {
                with(ServiceLocator.getInstance().contextHolder.context.getSharedPreferences("services", 0).edit()) {
                    putString("${name}_url", value).apply()
                }
            } catch (ignored: Exception) {
            }
        }

    var trialEligibility: TrialEligibilityResponse? = null
    var trialEnd: Long = 0

    var imageUrl: String? = null
    @JvmField
    var displayTitle: String? = null
    @JvmField
    var coverUrl: String? = null
    @JvmField
    var active: Boolean = true

    var userInfo: UserInfo? = null

    var lastUpdated: Long = 0

    var optedOut: Boolean = false
        set(value) {
            field = value
            try {
                with(ServiceLocator.getInstance().contextHolder.context.getSharedPreferences("services", 0).edit()) {
                    putBoolean("${name}_optout", value).apply()
                }
            } catch (ignored: Throwable) {
            }
        }


    @JvmField
    var syncState: IssueLoadedEvent? = null

    var internalRefNumber: String? = null
        get() = try {
            ServiceLocator.getInstance().context.getSharedPreferences("services", 0)
                .getString("${name}_internalRefNumber", field)
        } catch (ignored: Throwable) {
            field
        }


    var offline = false
        set(value) {
            field = value
            try {
                with(ServiceLocator.getInstance().contextHolder.context.getSharedPreferences("services", 0).edit()) {
                    putBoolean("${name}_offline", value).apply()
                }
            } catch (ignored: Throwable) {
            }
        }

    @JvmField
    var enabled = false

    /**
     * False when accountType is null, as is isRegisteredUser.
     */
    val isDeviceAccount: Boolean
        get() = this.accountType == AccountType.DeviceAccount


    /**
     * An exact, case-sensitive match against one fixed name.
     */
    val isPressDisplay: Boolean
        get() = this.name == "PressDisplay.com"


    val isRegisteredUser: Boolean
        get() = this.accountType == AccountType.RegisteredUser

    enum class AccountType {
        RegisteredUser,
        DeviceAccount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same runtime class, so a subclass instance never equals a Service,
        // even with the same id.
        if (other == null || other::class.java != Service::class.java) return false
        return this.id == (other as Service).id
    }

    override fun hashCode(): Int {
        // Keeps the low 32 bits of id, so 4294967297 hashes to 1. Equal ids still hash equally,
        // which matches equals.
        return this.id.toInt()
    }

    override fun toString(): String {
        return displayName ?: super.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(displayName)
        dest.writeString(subtitle)
        dest.writeString(region)
        dest.writeString(domain)
        // The enum travels as its ordinal, and createFromParcel maps it back through
        // AccountType.values(). Reordering the enum therefore changes how values decode.
        dest.writeInt(accountType!!.ordinal)
        dest.writeString(title)
        dest.writeString(userName)
        dest.writeString(activationId)
        dest.writeString(accessCode)
        dest.writeString(url)
        dest.writeInt(if (optedOut) 1 else 0)
        dest.writeLong(trialEnd)
        dest.writeString(imageUrl)
        dest.writeString(displayTitle)
        dest.writeString(coverUrl)
        dest.writeLong(lastUpdated)
        // A missing userInfo is written as an empty string, and the reader always builds a
        // UserInfo from whatever string it reads.
        dest.writeString(userInfo?.toJson()?.toString() ?: "")
        // Written through the getter, so any stored preference value is what travels.
        dest.writeString(internalRefNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Service> = object : Parcelable.Creator<Service> {
            override fun createFromParcel(inParcel: Parcel): Service {
                // Reads fields in exactly the order writeToParcel writes them. name is set before
                // url and optedOut because their setters build preference keys from it. Fields
                // outside the parcel, such as active, enabled, offline, syncState and
                // trialEligibility, keep their defaults.
                return Service().also {
                    it.id = inParcel.readLong()
                    it.name = inParcel.readString()!!
                    it.displayName = inParcel.readString()
                    it.subtitle = inParcel.readString()
                    it.region = inParcel.readString()
                    it.domain = inParcel.readString()
                    it.accountType = AccountType.values()[inParcel.readInt()]
                    it.title = inParcel.readString()
                    it.userName = inParcel.readString()
                    it.activationId = inParcel.readString()!!
                    it.accessCode = inParcel.readString()
                    // These setters write preferences again, so each unparcel rewrites the stored
                    // url and opt-out values for this name.
                    it.url = inParcel.readString()
                    it.optedOut = inParcel.readInt() == 1
                    it.trialEnd = inParcel.readLong()
                    it.imageUrl = inParcel.readString()
                    it.displayTitle = inParcel.readString()
                    it.coverUrl = inParcel.readString()
                    it.lastUpdated = inParcel.readLong()
                    it.userInfo = UserInfo(inParcel.readString())
                    // Goes through saveInternalRefNumber so the value also lands in preferences,
                    // where the getter reads it.
                    saveInternalRefNumber(it, inParcel.readString())
                }
            }

            override fun newArray(size: Int): Array<Service?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun saveInternalRefNumber(service: Service, internalRefNumber: String?) {
            service.internalRefNumber = internalRefNumber
            try {
                val sp = ServiceLocator.getInstance().context
                    .getSharedPreferences("services", 0)
                with(sp.edit()) {
                    putString("${service.name}_internalRefNumber", internalRefNumber).apply()
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
