/*
 * Launches Main through Robolectric with the app's Application, resources and the local news
 * server, and checks the start as a user meets it. It covers the services set up before the first
 * screen, the splash's texts and buttons and where they lead, the subscription status of signed-in
 * accounts, and the response to a configuration change. signIn is shared with SplashViewModelTest.
 * It selects an account on ServiceLocator's ServiceManager, so it must run before launch for the
 * app to start signed in.
 */
package k.a.a.a.startup;

import android.app.Application;
import android.content.res.Configuration;
import android.view.View;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.account.api.AccountApi;
import app.analytics.AppTracker;
import app.analytics.FirebaseTracker;
import app.home.library.SplashController;
import app.orders.ServiceManager;
import app.orders.api.client.info.ClientInfo;
import app.settings.AppSettings;
import app.startup.AppStartup;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: App, Main and the splash as the manifest joins them. */
public class StartTest extends AppTest {
    /** Signs an account of the news server's data in, as a finished sign-in leaves it. */
    public static Service signIn(long id, String accessCode) throws Exception {
        // accountType RegisteredUser marks this as a signed-in user. The device account built in
        // deviceAccountWithoutSubscriptionIsAskedToSignUp has no accountType.
        Service s = ServiceManager.fromJson(new org.json.JSONObject()
                .put("id", id).put("name", "herald").put("activationId", "act-" + id)
                .put("accessCode", accessCode).put("accountType", "RegisteredUser"));
        // Selecting the account before launch or checkUserStatus is what makes those calls see a
        // signed-in user.
        ServiceLocator.instance.getServiceManager().select(s);
        return s;
    }

    @Test
    public void startShowsSplashAfterAppSetUp() throws Exception {
        Main main = launch();
        assertNotNull(AppStartup.Companion.getInstance());
        // Both the count and the order are fixed: Firebase's tracker comes first and the app's own
        // tracker second.
        var trackers = ServiceLocator.instance.getAccountManager().getTrackers();
        assertEquals(2, trackers.size());
        assertTrue(trackers.get(0) instanceof FirebaseTracker);
        assertTrue(trackers.get(1) instanceof AppTracker);
        // The topic matches the publisherPushTopicChannel that settingsComeFromResources reads, so
        // the start subscribed to the channel from resources.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("herald_news"));
        assertEquals(StartView.StartState.Authorization, main.viewModel.getState().getValue());
        assertTrue(main.getCurrentController() instanceof SplashController);
        assertTrue(texts(main).containsAll(java.util.List.of("Your daily newspaper, page by page", "Try for free", "Sign in")));
        // The navigation bar stays hidden while the splash is up.
        // tryForFreeClosesSplashIntoMainArea checks that it becomes visible once the splash
        // closes.
        assertEquals(View.GONE, main.navigationBarContainer.getVisibility());
    }

    @Test
    public void tryForFreeClosesSplashIntoMainArea() throws Exception {
        Main main = launch();
        main.findViewById(R.id.splash_try_for_free).performClick();
        // The click's effects are posted to the main looper, so idle runs them before the checks.
        idle();
        assertEquals(StartView.StartState.Closed, main.viewModel.getState().getValue());
        assertFalse(main.getCurrentController() instanceof SplashController);
        assertEquals(View.VISIBLE, main.navigationBarContainer.getVisibility());
        // This stored flag is what makes a later initialize go straight to Closed.
        assertTrue(ServiceLocator.instance.getUserSettings().getPrefs().getBoolean("is_splash_passed", false));
    }

    @Test
    public void signInAsksForTheLoginScreen() throws Exception {
        Main main = launch();
        // The click waits for the start's subscription event, so it is handled after the start's
        // own status check has posted.
        await(() -> main.getSubscriptionEvent() != null);
        main.findViewById(R.id.splash_sign_in).performClick();
        idle();
        assertTrue(main.viewModel.getEvents().getValue() instanceof StartView.StartEvent.LoginEvent);
    }

    @Test
    public void splashLoadingStateSurvivesViewRecreation() throws Exception {
        Main main = launch();
        SplashController splash = (SplashController) main.getCurrentController();
        splash.showLoadingState();
        // recreate destroys this activity and builds a new one. The controller object is kept, but
        // its view is inflated again.
        main.recreate();
        idle();
        // the recreated activity's router restores the splash controller with a new view
        Main recreated = (Main) splash.getActivity();
        View view = ((SplashController) recreated.getCurrentController()).getView();
        // A visible progress bar and a caption that is INVISIBLE rather than GONE show the loading
        // state was reapplied to the new view, not reset.
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void subscriptionStatusReachesMain() throws Exception {
        // Account 101 is subscribed on the news server, so the event is active with time remaining
        // and no overlay.
        signIn(101, "ac-101");
        Main main = launch();
        await(() -> main.getSubscriptionEvent() != null);
        assertTrue(main.getSubscriptionEvent().getActive());
        assertTrue(main.getSubscriptionEvent().getRemaining() > 0);
        assertFalse(main.getSubscriptionEvent().getShowOverlay());
    }

    @Test
    public void lapsedSubscriptionIsInactiveWithOverlay() throws Exception {
        // Account 102 has lapsed: the event is inactive, remaining is 0 and the overlay is shown.
        signIn(102, "ac-102");
        Main main = launch();
        await(() -> main.getSubscriptionEvent() != null);
        assertFalse(main.getSubscriptionEvent().getActive());
        assertEquals(0, main.getSubscriptionEvent().getRemaining());
        assertTrue(main.getSubscriptionEvent().getShowOverlay());
    }

    @Test
    public void deviceAccountWithoutSubscriptionIsAskedToSignUp() throws Exception {
        Service device = ServiceManager.fromJson(new org.json.JSONObject()
                .put("id", 9).put("name", "herald").put("activationId", "act-9").put("accessCode", "ac-device"));
        ServiceLocator.instance.getServiceManager().select(device);
        Main main = launch();
        await(() -> main.isDialogShown());
        // The entry at position 1 of the dialog backstack must be the authorization screen, opened
        // in sign-up mode by is_user_signing_up.
        var top = main.getDialogRouter().getBackstack().get(1).controller();
        assertTrue(top instanceof app.authorization.AuthorizationFragment);
        assertTrue(top.getArgs().getBoolean("is_user_signing_up"));
    }

    @Test
    public void configurationChangeReappliesLocaleClientInfoAndDisplay() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = ServiceLocator.instance.getAppSettings();
        settings.setAppLocale(Locale.FRANCE);
        // sw600dp is the smallest-width qualifier for tablet-sized screens, and isTablet must
        // report a tablet after the change.
        RuntimeEnvironment.setQualifiers("sw600dp");
        // The Application gets a configuration built from the new qualifiers. It reapplies the app
        // locale, so Locale.FRANCE becomes the default Locale and is written to acceptLanguage as
        // fr-fr.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals("fr-fr", ClientInfo.appInfo.get("acceptLanguage").getAsString());
        assertTrue(AccountApi.isTablet());
        // The default Locale is shared by the whole JVM and would carry into later tests, so it is
        // set back here.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void settingsComeFromResources() throws Exception {
        launch();
        AppSettings settings = ServiceLocator.instance.getAppSettings();
        // AppSettings reads these values from the build's resources during launch.
        assertEquals("herald_news", settings.getOemBuildParams().getPublisherPushTopicChannel());
        assertTrue(settings.getOemBuildParams().getShowSplashLogin());
        // no collection or channel id: the news feed source is derived as None
        assertEquals(AppSettings.NewsFeedApi.None, settings.getOemBuildParams().getNewsFeedApi());
        assertEquals(AppSettings.OnlineViewLocation.More, settings.getOemBuildParams().getOnlineViewParams().getLocation());
        assertEquals(3, settings.getIssueBalanceAlert());
        // Play services are not on this host
        assertFalse(settings.getFeatureFlags().isGooglePlayEnabled());
    }
}
