package app.account.api

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import app.core.SubscriptionStatus
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import org.json.JSONObject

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

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * pixelDensity + 0.5f).toInt()

    @JvmStatic
    fun getScreenSize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    @JvmStatic
    fun getSubscriptionStatus(service: Service?): SubscriptionStatus =
        SubscriptionStatus(JSONObject(ServiceLocator.instance.networkClient.get("subscription/status", service)))
}
