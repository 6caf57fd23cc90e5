/*
 * Holds display values read from the current Configuration and makes the account calls through
 * ServiceLocator's networkClient. applyConfiguration must run before screenSizeClass,
 * pixelDensity, isTablet and dpToPx are meaningful; until then they hold their defaults of normal
 * size, density 1 and width 0. Methods returning Single or Completable subscribe on the io
 * scheduler. The rest block the calling thread, so they belong off the main thread. Several calls
 * store what they load on the Service (syncState, userInfo) or in user settings, which lets
 * getAccount answer without the server. getIssues builds a tag-style request body and fills a
 * GetIssuesResponse from the issue element's attributes, caching successful replies.
 */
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
import app.orders.net.ExternalSystemsQuery
import app.opinion.Opinion
import app.reader.shared.core.data.Resource
import app.reader.shared.core.data.content.Article
import app.reader.shared.core.data.content.ArticleBlock
import app.reader.shared.core.data.network.ArticleResponseMapper
import com.evsanor.pressreader.android.core.catalog.bundles.Bundle
import com.google.gson.JsonParser
import com.evsanor.pressreader.android.core.GetIssuesResponse
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import app.reader.android.core.net.monitor.NetworkMonitor
import com.evsanor.pressreader.android.view.model.UserInfo
import com.example.news.app.model.products.ProductItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import io.reactivex.Completable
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

    /**
     * Display density, the dp-to-pixel scale; 1 until applyConfiguration runs. Only
     * applyConfiguration writes it.
     */
    @JvmStatic
    var pixelDensity: Float = 1f
        private set

    /**
     * Zero until applyConfiguration runs, so isTablet is false before then.
     */
    private var smallestWidthDp = 0

    /** The main thread's handler, one for all callers so that posted tasks can be removed. */
    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    /** Re-reads the display values from the context's current configuration. */
    @JvmStatic
    fun applyConfiguration(context: Context) {
        val res = context.resources
        // The mask keeps only the size bits of screenLayout and drops the other layout flags,
        // giving one of the SCREENLAYOUT_SIZE_* values.
        screenSizeClass = res.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        pixelDensity = res.displayMetrics.density
        // All three values are replaced together, so a rotation or other configuration change
        // needs another call to be reflected here.
        smallestWidthDp = res.configuration.smallestScreenWidthDp
    }

    /**
     * A smallest width of 600 dp or more counts as a tablet, whatever the orientation.
     */
    @JvmStatic
    fun isTablet() = smallestWidthDp >= 600

    /** The page slider names the sections over their first pages (a build setting). */
    @JvmStatic
    fun isSectionTitlesEnabled() = ServiceLocator.instance.context.resources.getBoolean(R.bool.page_slider_section_titles)

    /**
     * Rounds half up for positive values: 10 dp at density 1.75 gives 17.5 + 0.5 = 18; at density
     * 1.3 it gives 13.5, which truncates to 13.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * pixelDensity + 0.5f).toInt()

    /**
     * Whole display size in pixels for the current orientation, read fresh from the context each
     * time.
     */
    @JvmStatic
    fun getScreenSize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** The account's subscription; the active account's is also kept as the user's. */
    @JvmStatic
    fun getSubscriptionStatus(service: Service?): SubscriptionStatus =
        SubscriptionStatus(JSONObject(ServiceLocator.instance.networkClient.get("subscription/status", service))).also {
            // Stored in user settings only when the service equals the active one. A null service
            // still makes the request but stores nothing.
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
        // The reply is parsed as JSON, kept on the service and posted on RxBus for listeners. A
        // malformed reply raises JSONException, which the catch below does not take.
        IssueLoadedEvent(JSONObject(ServiceLocator.instance.networkClient.get("account/info", service))).also {
            service?.syncState = it
            RxBus.post(it)
        }
    } catch (e: IOException) {
        // Only IOException is turned into null; the service's earlier syncState stays as it was.
        null
    }

    /**
     * The account's status without waiting on the server: the one last loaded (its syncState), else
     * null while it is loaded in the background.
     */
    @JvmStatic
    fun getAccount(service: Service?): AccountInfo? {
        // A stored syncState is returned at once with no request.
        service?.syncState?.let { return it }
        // The load runs on io and the result is dropped here; getAccountInfo stores it as
        // syncState, so a later call returns it. A null service starts no load.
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
        // The server wants yyyy-MM-dd, unlike the yyyyMMdd used in screen arguments.
        val day = getIssueDateFormat().format(date)
        // The key separates accounts, titles, days and the supplements flag, for example
        // "A/X1/<day>/true" and "A/X1/<day>/false" are cached apart.
        val key = "${service?.accessCode}/$cid/$day/$supplements"
        // A cache hit returns before any request. A null cache means a request every time.
        cache?.get(key)?.let { return it }
        val response = GetIssuesResponse()
        response.service = service
        val request = ServiceRequest("get-issues", false, false)
        // Each optional element is added only when its flag is true; cid and day are inserted as
        // they are.
        request.body = "<CID>$cid</CID><issueDate>$day</issueDate>" +
            (if (supplements) "<include-supplements>1</include-supplements>" else "") +
            (if (skipQueue) "<skip-message-queue>1</skip-message-queue>" else "")
        // Every attribute of the issue element is copied into values under its local name, so
        // "result" and "price" are read from there; later attributes with the same name overwrite
        // earlier ones.
        request.root.getChild("issue").setStartElementListener { attributes ->
            for (i in 0 until attributes.length) response.values[attributes.getLocalName(i)] = attributes.getValue(i)
        }
        request.execute(service, null, 30000)
        // Only a reply whose result is "0" is cached, expiring 600000 ms (ten minutes) from now;
        // any other reply is requested again on the next call.
        if (response.values["result"] == "0") cache?.put(key, System.currentTimeMillis() + 600_000, response)
        return response
    }

    /** The account calls of the news server can be made: the device is online. */
    @JvmStatic
    fun isAccountApiAvailable() = NetworkMonitor.isOnline()

    /** A user can sign in now: the device is online and the build lets accounts be added. */
    @JvmStatic
    fun isSignInEnabled() = isAccountApiAvailable() && ServiceLocator.instance.appSettings.sdkModeOptions.allowAddAccount

    /** Hands on each change of the network state as whether sign-in can be had, on the main thread. */
    @JvmStatic
    fun observeSignInAvailability(consumer: Consumer<Boolean>): Disposable =
        RxBus.listen(NetworkMonitor.StatusListener::class.java).map { isSignInEnabled() }
            .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)

    /** The account's profile from the news server, kept as the service's user info. */
    @JvmStatic
    fun loadUserInfo(service: Service): UserInfo =
        UserInfo(ServiceLocator.instance.networkClient.get("profile/userinfo", service)).also {
            // The new profile is stored on the service and then saved by the service manager, so
            // it outlasts the process.
            service.userInfo = it
            ServiceLocator.instance.serviceManager.save()
        }

    /** Changes one field of the account's profile on the news server; returns the new profile. */
    @JvmStatic
    fun updateUserInfo(service: Service, field: String, value: Any): UserInfo =
        UserInfo(ServiceLocator.instance.networkClient.post("profile/userinfo", service, JSONObject().put(field, value).toString(), "application/json")).also {
            // The body is a one-field JSON object, for example {"autoDelivery":true}. The reply
            // replaces the service's userInfo, but the service manager is not saved here.
            service.userInfo = it
        }

    /** The service as the news server has it now: its profile is loaded again (refreshService does so in the background). */
    @JvmStatic
    fun reloadService(service: Service): Service = service.also { loadUserInfo(it) }

    /** The account's subscription (account/subscription). */
    @JvmStatic
    fun loadSubscription(service: Service): IssueLoadedEvent =
        IssueLoadedEvent(JSONObject(ServiceLocator.instance.networkClient.get("account/subscription", service)))

    /** The products (bundles) that the account holds, loaded off the main thread. */
    @JvmStatic
    fun loadProducts(service: Service): Single<List<ProductItem>> = Single.fromCallable {
        // Each element of the JSON array becomes one ProductItem, and an empty array gives an
        // empty list.
        val list = JSONArray(ServiceLocator.instance.networkClient.get("account/products", service))
        (0 until list.length()).map { ProductItem(list.getJSONObject(it)) }
    }.subscribeOn(Schedulers.io())

    /** Cancels the product on the account. */
    @JvmStatic
    fun cancelProduct(service: Service, item: ProductItem) {
        // The product's id is sent as a named parameter with an empty text body; the reply is not
        // read.
        ServiceLocator.instance.networkClient.post("account/products/cancel", service, "", "text/plain", "id" to item.id)
    }

    /** Unlinks the social account of the provider from the account. */
    @JvmStatic
    fun unlinkSocialAccount(service: Service, providerId: String): Boolean {
        ServiceLocator.instance.networkClient.post("profile/ExternalSystems/unlink", service, "", "text/plain", "provider" to providerId)
        // Returns true whenever the post returns; a failed request surfaces only as an exception
        // from post.
        return true
    }

    /** The state of a loading: loaded, loading, failed, or to be loaded (none yet, or failed). */
    @JvmStatic fun isSuccess(r: Resource<*>?) = r is Resource.Success
    @JvmStatic fun isLoading(r: Resource<*>?) = r is Resource.Loading
    @JvmStatic fun isError(r: Resource<*>?) = r is Resource.Error
    /**
     * True for no load yet, an empty result or an error; false while loading or after success.
     */
    @JvmStatic fun needsRefresh(r: Resource<*>?) = r == null || r is Resource.Empty || r is Resource.Error

    /** A bought bundle holds one of the titles. */
    @JvmStatic
    fun hasBundleAccess(bundles: List<Bundle>?, cids: Collection<String>?, trial: Boolean) =
        bundles.orEmpty().any { b -> cids.orEmpty().any { it in b.titles } }

    /** A bought product (a bundle) opens one of the titles. */
    @JvmStatic
    fun hasProductAccess(products: List<ProductItem>?, cids: Collection<String>?, trial: Boolean, bundles: List<Bundle>?) =
        products.orEmpty().any { p -> bundles.orEmpty().any { b -> b.id.toString() == p.id && cids.orEmpty().any { it in b.titles } } }

    /**
     * Read from the app's feature flags on each call, so a change to the flags is seen at once.
     */
    @JvmStatic
    fun isCommentsAvailable() = ServiceLocator.instance.appSettings.featureFlags.isCommentsEnabled

    /** The article with all its text, as the account may read it. */
    @JvmStatic
    fun loadFullArticle(service: Service?, id: String): Single<Article> =
        ExternalSystemsQuery(service, "articles/GetArticle").apply { uriBuilder.appendQueryParameter("key", id).appendQueryParameter("options", "2") }
            .get().map(ArticleResponseMapper.INSTANCE)

    /** The picture's URL whole, or at a width. */
    @JvmStatic
    fun getFullImageUrl(imageLoader: Any?, block: ArticleBlock): String = block.url

    /**
     * Appends the width as a query parameter, for example url "u" with width 300 gives
     * "u?width=300".
     */
    @JvmStatic
    fun getImageUrl(imageLoader: Any?, block: ArticleBlock, width: Int): String = "${block.url}?width=$width"

    /** Follows the opinion or stops; the server gives it back with its counts. */
    @JvmStatic
    fun setFollowing(opinion: Opinion, follow: Boolean): Single<Opinion> = Single.fromCallable {
        // The current service is read when the Single runs, on the io thread, not when
        // setFollowing is called.
        val service = ServiceLocator.instance.serviceManager.currentService
        // The path carries the opinion's id, the follow flag goes as a parameter, and Gson parses
        // the reply into a new Opinion.
        Opinion(JsonParser.parseString(ServiceLocator.instance.networkClient.post("social/opinions/${opinion.opinionId}/follow", service, "", "text/plain", "follow" to follow)).asJsonObject)
    }.subscribeOn(Schedulers.io())
}
