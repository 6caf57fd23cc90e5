package app.account.api

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import app.core.SubscriptionStatus
import app.orders.AccountInfo
import app.orders.ExpiringCache
import app.orders.IssueLoadedEvent
import app.orders.net.ServiceRequest
import com.evsanor.pressreader.android.core.GetIssuesResponse
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import com.evsanor.theheraldeedition.android.R
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's static helpers: the display values of the current configuration and the account
 * calls to the news server.
 */
object AccountApi {
    /** Configuration.SCREENLAYOUT_SIZE_* of the screen: 1 small to 4 extra large. */
    @JvmStatic
    var screenSizeClass: Int = Configuration.SCREENLAYOUT_SIZE_NORMAL
        private set

    @JvmStatic
    var pixelDensity: Float = 1f
        private set

    private var smallestWidthDp = 0

    /** The main thread's handler, one for all callers so that posted tasks can be removed. */
    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    /** Re-reads the display values from the context's current configuration. */
    @JvmStatic
    fun applyConfiguration(context: Context) {
        val res = context.resources
        screenSizeClass = res.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        pixelDensity = res.displayMetrics.density
        smallestWidthDp = res.configuration.smallestScreenWidthDp
    }

    @JvmStatic
    fun isTablet() = smallestWidthDp >= 600

    /** The page slider names the sections over their first pages (a build setting). */
    @JvmStatic
    fun isSectionTitlesEnabled() = ServiceLocator.instance.context.resources.getBoolean(R.bool.page_slider_section_titles)

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * pixelDensity + 0.5f).toInt()

    @JvmStatic
    fun getScreenSize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** The account's subscription; the active account's is also kept as the user's. */
    @JvmStatic
    fun getSubscriptionStatus(service: Service?): SubscriptionStatus =
        SubscriptionStatus(JSONObject(ServiceLocator.instance.networkClient.get("subscription/status", service))).also {
            if (service != null && service == ServiceLocator.instance.serviceManager.activeService) {
                ServiceLocator.instance.userSettings.subscription = it
            }
        }

    /** The account's payment options (payment/options): the plans, the bundles and its billing info. */
    @JvmStatic
    fun loadPaymentInfo(service: Service?): Single<JSONObject> =
        Single.fromCallable { JSONObject(ServiceLocator.instance.networkClient.get("payment/options", service)) }.subscribeOn(Schedulers.io())

    /** Reads the account's status anew (getAccountInfo), in the background. */
    @JvmStatic
    fun refreshService(service: Service?): Completable = Completable.fromAction { getAccountInfo(service) }.subscribeOn(Schedulers.io())

    /** The server's form of an issue date. */
    @JvmStatic
    fun getIssueDateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * The account's status (account/info), also kept as the service's syncState and posted on the
     * bus; null when the server can't be reached.
     */
    @JvmStatic
    fun getAccountInfo(service: Service?): AccountInfo? = try {
        IssueLoadedEvent(JSONObject(ServiceLocator.instance.networkClient.get("account/info", service))).also {
            service?.syncState = it
            RxBus.post(it)
        }
    } catch (e: IOException) {
        null
    }

    /**
     * The account's status without waiting on the server: the one last loaded (its syncState), else
     * null while it is loaded in the background.
     */
    @JvmStatic
    fun getAccount(service: Service?): AccountInfo? {
        service?.syncState?.let { return it }
        if (service != null) Schedulers.io().scheduleDirect { getAccountInfo(service) }
        return null
    }

    /**
     * What the server says of ordering the issue on the account (get-issues). A reply that lets
     * the account read the issue ("0") is kept in the cache for ten minutes.
     */
    @JvmStatic
    fun getIssues(cid: String?, date: Date, supplements: Boolean, service: Service?,
                  cache: ExpiringCache<GetIssuesResponse>?, skipQueue: Boolean): GetIssuesResponse {
        val day = getIssueDateFormat().format(date)
        val key = "${service?.accessCode}/$cid/$day/$supplements"
        cache?.get(key)?.let { return it }
        val response = GetIssuesResponse()
        response.service = service
        val request = ServiceRequest("get-issues", false, false)
        request.body = "<CID>$cid</CID><issueDate>$day</issueDate>" +
            (if (supplements) "<include-supplements>1</include-supplements>" else "") +
            (if (skipQueue) "<skip-message-queue>1</skip-message-queue>" else "")
        request.root.getChild("issue").setStartElementListener { attributes ->
            for (i in 0 until attributes.length) response.values[attributes.getLocalName(i)] = attributes.getValue(i)
        }
        request.execute(service, null, 30000)
        if (response.values["result"] == "0") cache?.put(key, System.currentTimeMillis() + 600_000, response)
        return response
    }
}
