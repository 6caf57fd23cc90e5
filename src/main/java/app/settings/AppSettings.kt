package app.settings

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.account.api.AccountApi
import app.orders.api.client.info.ClientInfo
import app.orders.locale.LocaleCodes
import app.util.date.DateFormats
import com.evsanor.pressreader.android.core.settings.AppConfiguration
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.instantapps.InstantApps
import com.google.gson.JsonObject
import com.evsanor.theheraldeedition.android.R
import java.util.Locale

/**
 * Reads every build-time resource once, in the constructor, and keeps the results as mutable
 * fields. Strings are parsed with toBoolean, which is true only for "true" in any letter case, so
 * anything else, even an empty string, reads as false. Strings are also parsed with toInt, which
 * throws NumberFormatException on a non-numeric resource and so fails construction.
 */
class AppSettings(val context: Context) : AppConfiguration(context) {
    val appName: String = context.getString(R.string.app_name)
    val appendUserIdToPackage = context.getString(R.string.user_id_package_append).toBoolean()
    var issueBalanceAlert = context.getString(R.string.issue_balance_alert).toInt()
    var adDisplaySupported = context.getString(R.string.advertisement_display_support).toBoolean()
    @JvmField var showTrialAlert = context.resources.getBoolean(R.bool.show_trial_alert)
    /** The balance an account needs to order with it when it is not the enabled one. */
    @JvmField var minBalance = context.getString(R.string.min_balance).toDouble()
    @JvmField val payment = PaymentSettings(context.resources.getBoolean(R.bool.payment_preload_billing))
    var privSortCids: String = context.getString(R.string.priv_sort_cids)
    /** The library tab's options. */
    val library = LibrarySettings(context.resources.getBoolean(R.bool.library_web_header_enabled))
    val appBuild: AppBuild
    @JvmField val appMode: AppMode
    @JvmField val sdkModeOptions: SdkModeOptions
    @JvmField val featureFlags: FeatureFlags
    val navigationOptions: NavigationOptions
    val catalogSettings: CatalogSettings
    val settingsOptions: SettingsOption
    val analyticsSettings: AnalyticsSettings
    val aboutInfoSettings: AboutInfoSettings
    val readingSettings: ReadingSettings
    val publicationsHubBannersSettings: PublicationsHubBannersSettings
    @JvmField val oemBuildParams: OemBuildParams
    val onboardingSettings: OnboardingSettings
    val experimentSettings: ExperimentSettings
    val orderConfig = OrderConfig(context.resources.getBoolean(R.bool.order_calendar_hidden))

    var appLocale: Locale? = null

    fun getFeatureFlags() = featureFlags

    fun getOemBuildParams() = oemBuildParams

    init {
        // Runs before any other setup and before applyLocale at the end, so acceptLanguage
        // reflects the default locale as it is at this moment.
        populateClientInfo()

        var isGmsAvailable = false
        // The result gates the Google Play flag, opinion trends and the hotspot map below. Any
        // status other than SUCCESS, including one that only asks for an update, counts as
        // unavailable.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS) {
            isGmsAvailable = true
        }

        appBuild = AppBuild(context.getString(R.string.app_id).contains("com.evsanor.kioskoymas.android.hc"))

        // Built before featureFlags, navigationOptions and readingSettings, which read its offline
        // and simplified SDK values. The arguments are positional and must follow the order of
        // AppMode's parameters.
        appMode = AppMode(
            context.resources.getBoolean(R.bool.smart_edition),
            InstantApps.isInstantApp(context),
            context.resources.getBoolean(R.bool.offline_mode),
            context.resources.getBoolean(R.bool.sdk_mode),
            context.resources.getBoolean(R.bool.sdk_simplified)
        )

        // The arguments are positional in SdkModeOptions' declaration order. forceWakeLock is not
        // passed, so it keeps false.
        sdkModeOptions = SdkModeOptions(
            context.resources.getBoolean(R.bool.sdk_allow_add_account),
            context.resources.getBoolean(R.bool.sdk_disable_suggest_install_pressreader),
            context.resources.getBoolean(R.bool.sdk_exit_button),
            context.resources.getBoolean(R.bool.sdk_homefeed_button),
            context.resources.getBoolean(R.bool.sdk_catalog_button),
            context.resources.getBoolean(R.bool.sdk_mylibrary_button),
            context.resources.getBoolean(R.bool.sdk_accounts_button),
            context.resources.getBoolean(R.bool.sdk_settings_button),
            context.resources.getBoolean(R.bool.sdk_bookmarks_button),
            context.getString(R.string.sdk_exit_button_text))

        // The arguments up to isFavouriteEnabled are positional and must stay in declaration
        // order. isRadioSupported and isNewPaymentFlowEnabled are not passed, so they keep true
        // and false. On a phone-sized screen the newsfeed also needs newsfeed_enabled_phone; a
        // screenSizeClass of 3 or more skips that check. For the cid list, an empty resource
        // yields a list holding one empty string, not an empty list.
        featureFlags = FeatureFlags(
            context.resources.getBoolean(R.bool.smart_flow_module_included) && context.getString(R.string.smart_flow_enabled).toBoolean(),
            context.getString(R.string.smart_search_enabled).toBoolean() && !appMode.isOfflineMode,
            context.getString(R.string.newsfeed_enabled).toBoolean() && (context.resources.getBoolean(R.bool.newsfeed_enabled_phone) || AccountApi.screenSizeClass >= 3) && !appMode.isOfflineMode,
            context.getString(R.string.bookmarks_enabled).toBoolean() && !appMode.isOfflineMode && !appMode.isSdkSimplifiedMode,
            context.getString(R.string.bookmarks_dialog_enabled).toBoolean(),
            context.getString(R.string.bookmarks_pagesets_enabled).toBoolean(),
            context.getString(R.string.smart_flow_enabled).toBoolean() && context.resources.getBoolean(R.bool.opinion_enabled) && !appMode.isOfflineMode,
            context.getString(R.string.enable_google_play).toBoolean() && isGmsAvailable,
            context.getString(R.string.user_channel_enabled).toBoolean() && !appMode.isOfflineMode,
            context.getString(R.string.hide_sharing).toBoolean() || appMode.isSdkSimplifiedMode,
            context.getString(R.string.vote_enabled).toBoolean(),
            context.getString(R.string.comments_enabled).toBoolean() && !appMode.isSdkSimplifiedMode,
            context.getString(R.string.hotspots_enable).toBoolean(),
            context.getString(R.string.beacons_enabled).toBoolean(),
            context.getString(R.string.enable_social_signin).toBoolean(),
            context.getString(R.string.enable_piano_signin).toBoolean(),
            context.getString(R.string.favourites_enabled).toBoolean() && !appMode.isSdkSimplifiedMode,
            screenshotDisabledCids = context.getString(R.string.screenshot_disabled_cid).split(",").map { it.trim().lowercase(Locale.US) },
            isHideRegister = context.getString(R.string.hide_register).toBoolean(),
            rateUsPromptDisabled = context.getString(R.string.rate_us_disable).toBoolean()
        )

        // Reads featureFlags.isSmartFlowEnabled, so featureFlags must be assigned first. The
        // hotspot map stays off in SDK mode, in offline mode and without Play services, whatever
        // the resource says.
        navigationOptions = NavigationOptions(
            !appMode.isOfflineMode && context.getString(R.string.help_enabled).toBoolean(),
            featureFlags.isSmartFlowEnabled && context.resources.getBoolean(R.bool.opinion_enabled) && context.resources.getBoolean(R.bool.opinion_trends_enabled) && !appMode.isOfflineMode && isGmsAvailable,
            context.getString(R.string.hotspot_map_enable).toBoolean() && !appMode.isSdkMode && !appMode.isOfflineMode && isGmsAvailable,
            context.resources.getBoolean(R.bool.settings_toolbar_enabled),
            context.resources.getString(R.string.settings_catalog_enable).toBoolean()
        )

        // Reads appBuild for the update interval, so appBuild must be assigned first.
        catalogSettings = CatalogSettings(
            context.getString(R.string.default_app_panel).toInt(),
            context.resources.getBoolean(R.bool.catalog_books_section),
            context.resources.getBoolean(R.bool.use_publication_details_as_order_screen),
            context.getString(R.string.present_issue_as_exemplar).toBoolean(),
            context.getString(R.string.non_contextual_search_enabled).toBoolean(),
            context.resources.getString(R.string.issue_open_order_if_not_downloaded).toBoolean(),
            context.resources.getString(R.string.issue_open_order_allow_direct_open).toBoolean(),
            // update interval in milliseconds: 15 minutes for partner builds, one day otherwise
            if (appBuild.isPartnerEdition) 900000 else 86400000
        )

        settingsOptions = SettingsOption(
            context.getString(R.string.settings_info_enable).toBoolean(),
            context.getString(R.string.settings_tips_enable).toBoolean(),
            context.getString(R.string.settings_data_storage_path_enable).toBoolean(),
            context.getString(R.string.settings_background_updates_enable).toBoolean(),
            context.getString(R.string.settings_smart_zoom_enable).toBoolean(),
            context.getString(R.string.settings_fullscreen_enable).toBoolean(),
            context.getString(R.string.settings_fullscreen_highlights_enable).toBoolean(),
            context.getString(R.string.settings_postpone_sleep_enable).toBoolean(),
            context.getString(R.string.pref_feedback_email),
            context.getString(R.string.settings_autocleanup_default).toInt(),
            context.getString(R.string.settings_account_management_enable).toBoolean(),
            context.getString(R.string.settings_device_account_management_enable).toBoolean(),
            context.getString(R.string.settings_subscription_management_enable).toBoolean(),
            context.getString(R.string.settings_local_tts_available).toBoolean(),
            context.getString(R.string.settings_subscription_change_enable).toBoolean(),
            context.getString(R.string.settings_creditcard_management_enable).toBoolean()
        )

        analyticsSettings = AnalyticsSettings(
            context.getString(R.string.enable_google_analytics).toBoolean(),
            context.getString(R.string.enable_google_analytics_web_id)
        )

        aboutInfoSettings = AboutInfoSettings(
            context.getString(R.string.facebook_url),
            context.getString(R.string.twitter_url),
            context.getString(R.string.instagram_url),
            context.getString(R.string.youtube_url),
            context.getString(R.string.privacy_policy_url),
            context.getString(R.string.terms_of_use_url)
        )

        // The first eight arguments are positional, so min_article_length fills the first slot.
        // isOfflineActionsSupported and addCornerPageMenu are not passed and keep their defaults.
        readingSettings = ReadingSettings(
            context.getString(R.string.min_article_length).toInt(),
            context.getString(R.string.enable_watermarks).toBoolean(),
            context.getString(R.string.watermark_format),
            context.getString(R.string.article_toolbar_pageview_button_enable).toBoolean(),
            context.getString(R.string.article_toolbar_listen_button_enable).toBoolean(),
            context.getString(R.string.article_toolbar_copy_enable).toBoolean(),
            context.getString(R.string.article_hashsymbol_in_hashtag_enable).toBoolean(),
            context.getString(R.string.article_online_show_byline).toBoolean(),
            showSimilarArticle = context.resources.getString(R.string.show_related_articles).toBoolean(),
            isNavigationPanelEnabled = context.getString(R.string.newspaper_navigation_panel_enabled).toBoolean() && !appMode.isSdkSimplifiedMode,
            showBookmarkSection = context.resources.getString(R.string.article_show_bookmark_section).toBoolean(),
            showLongTapMenuForEmptyArticle = context.resources.getString(R.string.article_show_long_tap_menu_for_empty_article).toBoolean(),
            openArticleInSeparateViewController = context.resources.getBoolean(R.bool.article_open_in_separate_viewcontroller),
            singleTapZoomDefault = context.getString(R.string.settings_single_tap_zoom_default).toBoolean(),
            showSection = context.resources.getBoolean(R.bool.article_show_section),
            channelFeedArticleAccessMode = ChannelFeedArticleAccessMode.fromValue(
                context.getString(R.string.channel_feed_article_access_mode).toInt()),
            channelFeedArticleAccessModeTrial = context.getString(R.string.newsfeed_api_enable_trial).toBoolean(),
            localTTSDefault = context.getString(R.string.reading_localtts_default).toBoolean(),
            isZoomInOnPageViewSwitchEnabled = context.resources.getString(R.string.settings_zoom_in_on_page_view_switch_enable).toBoolean()
        )

        publicationsHubBannersSettings = PublicationsHubBannersSettings(context.getString(R.string.pubhub_banners_order))

        // An integer matching no NewsFeedApi value becomes Unknown, which the block after
        // oemBuildParams then replaces.
        val newsFeedApi = NewsFeedApi.fromValue(DateFormats.parseInt(context.getString(R.string.newsfeed_api), 0))

        // All arguments are positional and must match OemBuildParams' declaration order.
        // skipLibraryHubPage is forced to true whenever bookmarks are disabled, so featureFlags
        // must be assigned first.
        oemBuildParams = OemBuildParams(
            context.getString(R.string.publisher_channel_id),
            context.getString(R.string.publisher_push_topic_id),
            context.getString(R.string.home_collection_id),
            context.getString(R.string.home_collection_name),
            context.getString(R.string.mandatory_authentication).toBoolean(),
            context.getString(R.string.single_title_mode).toBoolean(),
            context.getString(R.string.show_free_icon).toBoolean(),
            context.getString(R.string.show_login_in_splash).toBoolean(),
            context.getString(R.string.bundles_support).toBoolean(),
            context.getString(R.string.sample_issues_cids).split(",").map { it.trim().lowercase(Locale.US) },
            context.getString(R.string.web_registration).toBoolean(),
            context.getString(R.string.registration_url),
            context.getString(R.string.web_update_subscription_url),
            newsFeedApi,
            context.getString(R.string.autodownload_prompt_count).toInt(),
            context.getString(R.string.autodownload_prompt_days_delay).toInt(),
            context.getString(R.string.is_free_app).toBoolean(),
            context.getString(R.string.skip_library_hub_page).toBoolean() || !featureFlags.isBookmarksEnabled,
            OnlineViewParams(context.getString(R.string.onlineview_url),
                context.getString(R.string.onlineview_button_title),
                try {
                    // valueOf needs the exact, case-sensitive constant name. An empty or unmatched
                    // resource throws IllegalArgumentException, which the catch turns into
                    // Unknown.
                    OnlineViewLocation.valueOf(context.getString(R.string.onlineview_location))
                } catch(ex: Exception) {
                    OnlineViewLocation.Unknown
                }),
            context.getString(R.string.manage_devices_url),
            context.getString(R.string.show_free_icon_onboarding).toBoolean(),
            context.getString(R.string.check_download_license).toBoolean()
        )

        // derive the news feed source from the configured ids when it is not set explicitly
        if (oemBuildParams.newsFeedApi == NewsFeedApi.Unknown) {
            // The home collection is checked first, so Bookmarks wins when both ids are set. With
            // neither set the result is None, so Unknown never survives construction.
            oemBuildParams.newsFeedApi = if (oemBuildParams.homeCollectionId.isNotEmpty()) NewsFeedApi.Bookmarks
                else if (oemBuildParams.publisherChannel.isNotEmpty()) NewsFeedApi.Channel
                else NewsFeedApi.None
        }

        // Must follow oemBuildParams, because single-title mode turns onboarding off. These lists
        // are split without trim or lowercase, unlike the cid lists, so entries keep any spaces
        // around the commas.
        onboardingSettings = OnboardingSettings(
            context.getString(R.string.enroll_in_onboarding).toBoolean() && !oemBuildParams.singleTitleMode,
            context.getString(R.string.onboarding_interest_placeholders_order).split(","),
            context.getString(R.string.onboarding_publication_placeholders_order).split(",")
        )

        experimentSettings = ExperimentSettings()
        appMode.paid = !oemBuildParams.isFreeApp

        // appLocale is still null at this point, so this call changes nothing during construction.
        // It only takes effect when called again after appLocale is set.
        applyLocale()
    }

    /**
     * Does nothing while appLocale is null. Otherwise it sets both the JVM default locale and the
     * resources configuration, so formatting and resource lookups agree.
     */
    fun applyLocale() {
        appLocale?.let { appLocale ->
            Locale.setDefault(appLocale)
            val config = Configuration()
            config.locale = this.appLocale
            context.resources.updateConfiguration(config, null)
        }
    }

    /**
     * Overwrites the shared ClientInfo device, os and app objects on every construction, so the
     * last AppSettings built wins.
     */
    fun populateClientInfo() {
        var screenSizeJson = JsonObject().apply {
            val point = AccountApi.getScreenSize(context)
            val density = AccountApi.pixelDensity
            // Each dimension is divided by the pixel density and truncated. For example, 1080x2160
            // at density 3.0 gives "360x720", and 1080 at density 2.625 gives 411.4, written as
            // 411.
            addProperty("screenSize", "${(point.x / density).toInt()}x${(point.y / density).toInt()}")
            addProperty("type", if (AccountApi.isTablet()) "tablet" else "mobile")
            addProperty("model", Build.MODEL)
            addProperty("vendor", Build.MANUFACTURER)
            addProperty("devicePixelRatio", AccountApi.pixelDensity)
        }

        ClientInfo.deviceInfo = screenSizeJson

        var osInfoJson = JsonObject().apply {
            addProperty("name", "Android")
            addProperty("version", Build.VERSION.RELEASE.toString())
        }

        ClientInfo.osInfo = osInfoJson

        var appInfoJson = JsonObject().apply {
            addProperty("name", "native")

            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28. Older releases fall back to the int
            // versionCode, and both are sent as plain decimal strings.
            val appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode
                                    else pInfo.versionCode
            addProperty("version", appVersionCode.toString())
            // This value is fixed here, not read from the package info, so it does not follow
            // versionCode.
            addProperty("majorVersion", "6.3")
            // The result is lowercased, so language "en" with country "US" gives "en-us". An empty
            // country leaves a trailing hyphen, such as "en-".
            addProperty("acceptLanguage",
                "${LocaleCodes.toLanguageCode(Locale.getDefault().language)}-${Locale.getDefault().country}".lowercase(Locale.getDefault()))
            addProperty("touchSupported", true)
        }

        ClientInfo.appInfo = appInfoJson
    }

    /**
     * All settings holders below use var fields, so any holder of AppSettings can change a value
     * after construction.
     */
    data class AppBuild(val isPartnerEdition: Boolean)

    /** The order screen: calendarHidden leaves out its calendar of issue dates. */
    data class OrderConfig(var calendarHidden: Boolean)

    /** preloadBilling: the payment screen connects to the store's billing at once, not at the first purchase. */
    data class PaymentSettings(@JvmField var preloadBilling: Boolean)

    data class AppMode(val isSmartEdition: Boolean,
                       val isInstantApp: Boolean,
                       val isOfflineMode: Boolean,
                       var isSdkMode: Boolean,
                       var isSdkSimplifiedMode: Boolean) {
        /** Issues are sold (the app is not a free one). */
        @JvmField var paid = false
    }

    /**
     * exitButtonText has no default, so every construction must supply it, even though it is
     * nullable.
     */
    data class SdkModeOptions(@JvmField var allowAddAccount: Boolean = true,
                              @JvmField var disableSuggestInstallPressReader: Boolean = false,
                              var showExitButton: Boolean = false,
                              var showHomeFeedButton: Boolean = false,
                              var showCatalogButton: Boolean = false,
                              var showMyLibraryButton: Boolean = false,
                              var showAccountsButton: Boolean = false,
                              var showSettingsButton: Boolean = false,
                              var showBookmarksButton: Boolean = false,
                              var exitButtonText : String?,
                              var forceWakeLock: Boolean = false)

    data class FeatureFlags(var isSmartFlowEnabled: Boolean = false,
                            var isSmartSearchEnabled: Boolean = false,
                            var isNewsfeedEnabled: Boolean = false,
                            var isBookmarksEnabled: Boolean = false,
                            var isBookmarksDialogEnabled: Boolean = false,
                            var isBookmarksPageSetsEnabled: Boolean = false,
                            var isOpinionEnabled: Boolean = false,
                            var isGooglePlayEnabled: Boolean = false,
                            var isUserChannelEnabled: Boolean = false,
                            var isHideSharing: Boolean = false,
                            var isVoteEnabled: Boolean = false,
                            var isCommentsEnabled: Boolean = false,
                            var isHotspotsEnable: Boolean = false,
                            var isBeaconsEnabled: Boolean = false,
                            var isSocialSigninEnabled: Boolean = false,
                            var isPianoSigninEnabled: Boolean = false,
                            var isFavouriteEnabled: Boolean = false,
                            var isRadioSupported: Boolean = true,
                            var screenshotDisabledCids: List<String> = listOf(),
                            var isHideRegister: Boolean = false,
                            var isNewPaymentFlowEnabled: Boolean = false,
                            var rateUsPromptDisabled: Boolean = true) {
        @JvmField var newNavigation = false
    }

    data class NavigationOptions(
        var isHelpEnabled: Boolean = false,
        var isOpinionTrends: Boolean = false,
        var isHotSpotMapEnabled: Boolean = false,
        var isSettingsToolbarEnabled: Boolean = false,
        var isCatalogEnabled: Boolean = false
    )

    data class SettingsOption(var isInfoEnabled: Boolean = false,
                              var isTipsEnabled: Boolean = false,
                              var isDataStoragePathEnabled: Boolean = false,
                              var isBackgroundUpdatesEnabled: Boolean = false,
                              var isSmartZoomEnabled: Boolean = false,
                              var isFullscreenEnabled: Boolean = false,
                              var isFullscreenHighlightsEnabled: Boolean = false,
                              var isPostponeSleepEnabled: Boolean = false,
                              var prefFeedbackEmail: String? = null,
                              var autoCleanupDefault: Int = -1,
                              var isAccountManagementEnabled: Boolean = false,
                              var isDeviceAccountManagementEnabled: Boolean = false,
                              var isSubscriptionManagementEnabled: Boolean = false,
                              var isLocalTTSAvailable: Boolean = false,
                              var isSubscriptionChangeAllowed: Boolean = false,
                              var isCreditCardManagementEnabled: Boolean = false)

    data class CatalogSettings(var defaultAppPanel: Int,
                               var booksSection: Boolean,
                               var usePublicationDetailsAsOrderView: Boolean,
                               var presentIssueAsExemplar: Boolean,
                               var nonContextualSearchEnabled: Boolean,
                               var issueOpenOrderIfNotDownloaded: Boolean,
                               var issueOpenOrderAllowDirectOpen: Boolean,
                               var updateInterval: Int)

    data class AnalyticsSettings(var isEnableGoogleAnalytics: Boolean = false,
                                 var googleAnalyticsWebId: String? = null)

    data class AboutInfoSettings(var facebookUrl: String? = null,
                                 var twitterUrl: String? = null,
                                 var instagramUrl: String? = null,
                                 var youtubeUrl: String? = null,
                                 var privacyPolicyUrl: String? = null,
                                 var legalUrl: String? = null)

    data class PublicationsHubBannersSettings(var publicationsHubBannersOrder: String)
    data class ReadingSettings(

        var minArticleWidth: Int = 0,
        var isAddWatermark: Boolean = true,
        var watermarkFormat: String = "",
        var isArticleToolbarPageViewButtonEnabled: Boolean = false,
        var isArticleToolbarListenButtonEnabled: Boolean = false,
        var isArticleToolbarCopyEnabled: Boolean = false,
        var isArticleHashsymbolInHashtagEnabled: Boolean = false,
        var isArticleOnlineShowByLine: Boolean = false,
        var isOfflineActionsSupported: Boolean = false,
        var showSimilarArticle: Boolean = false,
        var isNavigationPanelEnabled: Boolean = true,
        var showBookmarkSection: Boolean = true,
        var addCornerPageMenu: Boolean = false,
        var showLongTapMenuForEmptyArticle: Boolean = false,
        var openArticleInSeparateViewController: Boolean = true,
        var singleTapZoomDefault: Boolean = false,
        var showSection: Boolean = false,
        var channelFeedArticleAccessMode: ChannelFeedArticleAccessMode = ChannelFeedArticleAccessMode.Free,
        var channelFeedArticleAccessModeTrial: Boolean = false,
        var localTTSDefault: Boolean = false,
        var isZoomInOnPageViewSwitchEnabled:Boolean = true
    )

    /**
     * Each constant's value is the integer stored in the channel_feed_article_access_mode
     * resource.
     */
    enum class ChannelFeedArticleAccessMode(val value: Int) {
        Free(0),
        RequiresLogin(1),
        RequiresSubscription(2);

        companion object {
            fun fromValue(value: Int): ChannelFeedArticleAccessMode {
                // Any integer other than 0, 1 or 2 falls back to Free, the least restrictive mode.
                return values().firstOrNull { it.value == value } ?: Free
            }
        }
    }

    data class OemBuildParams(
        var publisherChannel: String = "",
        var publisherPushTopicChannel: String = "",
        var homeCollectionId: String = "",
        var homeCollectionName: String = "",
        var mandatoryAuthorization: Boolean = false,
        var singleTitleMode: Boolean = false,
        var showFreeIcon: Boolean = false,
        var showSplashLogin: Boolean = false,
        var bundlesSupported: Boolean = false,
        var sampleIssuesCids: List<String> = listOf(),
        var useWebRegistration: Boolean = false,
        var registrationUrl: String = "",
        var webUpdateSubscriptionUrl: String = "",
        var newsFeedApi: NewsFeedApi = NewsFeedApi.None,
        var autodownloadPromptCount: Int = 0,
        var autodownloadPromptDaysDelay: Int = 0,
        var isFreeApp: Boolean = false,
        var skipLibraryHubPage: Boolean = false,
        var onlineViewParams: OnlineViewParams = OnlineViewParams("","",OnlineViewLocation.Unknown),
        var manageDevicesUrl: String = "",
        var showFreeIconOnboarding: Boolean = false,
        var checkDownloadLicense: Boolean = false,
        /** In-app billing sells the issues (products are its product ids). */
        @JvmField var billingEnabled: Boolean = false,
        @JvmField var products: List<String> = listOf())

    /**
     * Unknown (-1) marks a value that still needs to be derived. The values must stay unique,
     * because fromValue returns the first match.
     */
    enum class NewsFeedApi(val value: Int) {
        Unknown(-1),
        None(0),
        HomeFeed(1),
        PublicationsRSSFeed(2),
        Channel(3),
        Bookmarks(4);

        companion object {
            fun fromValue(value: Int): NewsFeedApi {
                // An unmatched value maps to Unknown rather than None, so the derivation in init
                // still runs for it.
                return values().firstOrNull { it.value == value } ?: Unknown
            }
        }
    }

    data class OnlineViewParams(var onlineViewUrl: String,
                                var onlineViewTitle: String,
                                var location: OnlineViewLocation)

    enum class OnlineViewLocation {
        More,
        About,
        Unknown
    }

    data class OnboardingSettings(
            var isOnboardingSupported: Boolean = false,
            var interestPlaceholdersOrder: List<String> = listOf(),
            var publicationPlaceholdersOrder: List<String> = listOf()
    )

    data class ExperimentSettings(
            var signInTextsVariant: Int = 0,
            var onboardingBannerTextsVariant: Int = 0,
            var publicationDetailsSubscribeButtonText: Int = 0
    )

    /** webHeaderEnabled: the library shows the build's web page (library_web_header_url) above its rows. */
    data class LibrarySettings(val webHeaderEnabled: Boolean)

    companion object {
        var defaultTitle: String? = null
    }
}
