/*
 * Builds the app's shared objects lazily and hands them to Kotlin code and, through the @JvmField
 * and @JvmStatic members, to Java. Most objects are delegated properties made by member: each is
 * built on first read from the context that start stored, and start forgets them all so the next
 * read builds them anew. The database is handled apart: start closes any open one and opens the
 * next at once. Many properties are second names for one object, so settings, config,
 * appConfiguration and highlightSettings all return appSettings, and router, navigator and
 * contextHolder all return pageController.
 */
package com.evsanor.pressreader.android.di

import android.app.Activity
import android.content.Context
import app.ContextHelper
import app.analytics.FacebookApi
import app.orders.AuthCallback
import app.orders.ExpiringCache
import app.orders.OrderHelper
import app.news.android.core.orders.OrderProcessor
import app.orders.catalog.CatalogService
import app.orders.data.db.DatabaseHelper
import app.orders.repository.IssueRepository
import app.radio.di.RadioComponentImpl
import com.evsanor.pressreader.android.core.GetIssuesResponse
import dagger.Lazy
import app.net.NetworkClient
import app.orders.AlertDialogFactory
import app.orders.AlertDialogFactoryProvider
import app.orders.ServiceManager
import app.orders.accounts.AccountManager
import app.orders.accounts.OfflineManager
import app.settings.AppSettings
import app.settings.ClientRepository
import app.settings.PreferenceStore
import app.social.SocialAccountsRepository
import com.evsanor.pressreader.android.core.crash.CrashReporter
import app.sharing.RichMediaLinkExtender
import app.sharing.RichMediaLinkResolver
import com.evsanor.pressreader.android.NavigationController
import com.evsanor.pressreader.android.core.AuthManager
import com.evsanor.pressreader.android.core.analytics.Analytics
import com.evsanor.pressreader.android.core.analytics.pages.PageStatsStore
import com.evsanor.pressreader.android.core.analytics.readingmap.ReadingMapService
import com.evsanor.pressreader.android.core.catalog.repository.CatalogRepository
import reader.app.core.common.data.article.ArticleRepository
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The app's one registry of shared objects. AppStartup starts it with the application context;
 * every other member is made on first use and belongs to that context.
 */
class ServiceLocator private constructor() {
    /**
     * Set only by start; reading it, or any member whose maker uses it, before start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /** The app's database, opened on first use. */
    lateinit var database: DatabaseHelper

    /**
     * Every delegate made by member, in the order the properties are declared, so start can clear
     * them all.
     */
    private val members = ArrayList<Member<*>>()

    /**
     * Must run before any member is read. Calling it again moves the locator to a new context:
     * cached members are dropped and rebuilt on their next read, and the database is closed and
     * reopened.
     */
    fun start(context: Context) {
        this.context = context
        // Only the cached references are cleared; the old objects aren't closed here.
        members.forEach { it.value = null }
        if (::database.isInitialized) database.close()
        // context is set above first because reading serviceManager here builds it anew, and its
        // maker reads context, so the database and the service manager are made for the same
        // context.
        database = DatabaseHelper(context, serviceManager)
    }

    /**
     * Each "by member" property runs its lambda on the first read and returns the cached object
     * until the next start.
     */
    val appSettings by member { AppSettings(context) }
    val appConfiguration: AppSettings get() = appSettings
    val userSettings by member { PreferenceStore(context) }
    val preferenceStore: PreferenceStore get() = userSettings
    val pageController by member { ContextHelper(context) }
    val contextHolder: ContextHelper get() = pageController
    val networkClient by member { NetworkClient(context) }
    val serviceManager by member { ServiceManager(context) }
    /**
     * Members may read other members: building accountManager first builds serviceManager if it
     * isn't cached yet.
     */
    val accountManager by member { AccountManager(serviceManager) }
    val accountService: AccountManager get() = accountManager
    val settings: AppSettings get() = appSettings
    val offlineManager by member { OfflineManager(appSettings) }
    val hotzoneController by member { IssueRepository() }
    val socialSigninManager by member { SocialAccountsRepository(accountManager) }
    val clientRepository by member { ClientRepository(serviceManager) }

    fun getContextHelper(): ContextHelper = pageController
    fun serviceManager() = serviceManager
    fun navigation() = pageController
    fun configuration() = appSettings
    val preferences: PreferenceStore get() = userSettings
    val databaseHelper: DatabaseHelper get() = database
    /**
     * Built from database, so it can only be read after start; after a restart it is rebuilt over
     * the newly opened database.
     */
    val catalogService by member { CatalogService(database) }
    val newspaperProvider: CatalogService get() = catalogService
    val issueRepository: IssueRepository get() = hotzoneController
    val navigationController by member { NavigationController() }
    val pageStatsStore by member { PageStatsStore() }
    val catalogRepository by member { CatalogRepository(context) }
    val authManager by member { AuthManager() }
    val readingMapService by member { ReadingMapService() }
    val articleRepository by member { ArticleRepository() }
    val highlightSettings: AppSettings get() = appSettings

    /**
     * Plain fields, not members: made once with the locator and kept across start, so they don't
     * follow a new context.
     */
    @JvmField
    val analytics = Analytics()

    @JvmField
    val richMediaLinks: RichMediaLinkExtender = RichMediaLinkResolver()
    val socialAccountsRepository: SocialAccountsRepository get() = socialSigninManager
    val documentRepository: CatalogService get() = catalogService
    val radioComponent by member { RadioComponentImpl(context) }
    val userNotification: AlertDialogFactory get() = alertDialogFactory
    val session by member { app.reader.shared.core.data.Session() }
    val userRepository by member { app.reader.shared.core.data.accounts.UserRepository() }
    val bundleRepository by member { app.reader.shared.core.data.catalog.repository.BundleRepository() }
    val subscriptionRepository by member { app.reader.shared.core.data.accounts.SubscriptionRepository() }
    /**
     * The flag is read from appSettings only when appConfig is built; a later change to the
     * feature flags reaches it only after the next start.
     */
    val appConfig by member { app.reader.android.core.content.config.AppConfig(!appSettings.featureFlags.isHideSharing) }
    val privacySettings by member { app.reader.android.core.content.config.AppConfig.PrivacySettings() }
    val analyticsRepository by member { app.reader.android.core.content.analytics.profiles.AnalyticsRepository() }
    val articleHistory by member { app.reader.shared.core.data.articles.history.ArticleHistory(context) }

    /** Replies of get-issues for issues that the account may read, kept for a while. */
    val issueCache by member { ExpiringCache<GetIssuesResponse>(32) }

    @JvmField
    val facebookApi = FacebookApi()


    /**
     * A new processor on each call; the locator keeps no reference to it.
     */
    fun createOrderProcessor(activity: Activity) = OrderProcessor(activity)

    /**
     * The helper that orders an issue over the activity. The sign-in prompt's "sign in" hands the
     * order to the sign-in screen, and AuthCallback resumes it when the sign-in ends.
     */
    fun createOrderHelper(activity: Activity): OrderHelper {
        // catalogService is passed for two parameters and also wrapped in a Lazy; each Lazy reads
        // its property only when the helper calls get(), so socialAccountsRepository isn't built
        // until then.
        val helper = OrderHelper(activity, databaseHelper, hotzoneController, appSettings, catalogService, router,
            alertDialogFactory, catalogService, Lazy { catalogService }, Lazy { socialAccountsRepository })
        // Every helper made here gets the same issueCache object, until the next start replaces
        // it.
        helper.dataStore = issueCache
        helper.listener = object : OrderHelper.ResponseListener {
            override fun onSuccess(response: GetIssuesResponse) = router.showSignIn(activity, AuthCallback(helper, response.issueId))
            override fun onError(response: GetIssuesResponse) {}
        }
        return helper
    }

    /** The navigator, also the maker of the main screen's intents. */
    val router: ContextHelper get() = pageController
    /**
     * navigator, router, contextHolder, navigation() and getContextHelper() all return the one
     * pageController.
     */
    val navigator: ContextHelper get() = pageController
    val config: AppSettings get() = appSettings

    @JvmField
    val crashReporter = CrashReporter()

    /**
     * The same object as crashReporter, under a second name.
     */
    @JvmField
    val errorReporter = crashReporter

    /** A new dialog factory for each caller. */
    val alertDialogFactory: AlertDialogFactory
        get() = AlertDialogFactoryProvider.Holder.INSTANCE.get() as AlertDialogFactory

    /**
     * A property delegate that caches what make returns. The check and the fill run under this
     * delegate's own lock, so two threads reading at once get the same object. A null result isn't
     * kept, since null in value means "not made yet", so make runs again on the next read.
     */
    private class Member<T>(val make: () -> T) : ReadOnlyProperty<ServiceLocator, T> {
        var value: T? = null

        @Synchronized
        override fun getValue(thisRef: ServiceLocator, property: KProperty<*>): T = value ?: make().also { value = it }
    }

    /**
     * Registers each delegate as it is created; the property initializers call it while the
     * locator is constructed, which is how start reaches every member.
     */
    private fun <T> member(make: () -> T) = Member(make).also { members.add(it) }

    /**
     * Three names for the one locator: instance and INSTANCE as static fields for Java,
     * getInstance() as a static method.
     */
    companion object {
        @JvmField
        val instance = ServiceLocator()

        @JvmField
        val INSTANCE = instance

        @JvmStatic
        fun getInstance() = instance
    }
}
