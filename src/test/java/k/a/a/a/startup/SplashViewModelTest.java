/*
 * Drives SplashViewModel directly, with no activity, and checks which StartState or StartEvent it
 * posts. Each case varies the OEM build params, the is_splash_passed preference or the signed-in
 * account. The params object comes from the shared ServiceLocator's AppSettings and is changed
 * before the call under test. The account cases sign in through StartTest.signIn against AppTest's
 * news server. They then wait on the main looper, because the user check finishes later.
 */
package k.a.a.a.startup;

import com.evsanor.pressreader.android.di.ServiceLocator;

import org.junit.Test;

import app.purchase.flow.SubscriptionFlow;
import app.settings.AppSettings;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SplashViewModel's routing on the settings, the preferences and the account. */
public class SplashViewModelTest extends AppTest {
    private final SplashViewModel vm = new SplashViewModel();

    private AppSettings.OemBuildParams params() {
        return ServiceLocator.instance.getAppSettings().getOemBuildParams();
    }

    @Test
    public void guestWithSplashLoginNeedsAuthorization() {
        // The default params show the splash login, and there is no account and no passed flag, so
        // initialize settles on Authorization.
        vm.initialize();
        assertEquals(StartView.StartState.Authorization, vm.getState().getValue());
    }

    @Test
    public void passedSplashCloses() {
        // apply() updates the in-memory preferences at once, so initialize sees the flag even
        // though the disk write is asynchronous.
        vm.getUserSettings().getPrefs().edit().putBoolean("is_splash_passed", true).apply();
        vm.initialize();
        assertEquals(StartView.StartState.Closed, vm.getState().getValue());
    }

    @Test
    public void noSplashLoginCloses() {
        params().setShowSplashLogin(false);
        vm.initialize();
        assertEquals(StartView.StartState.Closed, vm.getState().getValue());
    }

    @Test
    public void mandatoryAuthorizationSendsGuestsToSignUp() {
        params().setMandatoryAuthorization(true);
        // proceedToNext is called without initialize. With mandatory authorization and no account,
        // it posts a SignUpEvent rather than a state.
        vm.proceedToNext();
        StartView.StartEvent event = vm.getEvents().getValue();
        assertTrue(event instanceof StartView.StartEvent.SignUpEvent);
        assertEquals(false, ((StartView.StartEvent.SignUpEvent) event).getFromExit());
    }

    @Test
    public void signUpDestinationAsksForSignUpElseCloses() {
        // A successful result with the sign-up destination also marks the shared SubscriptionFlow
        // as skipped. Any other destination closes the splash, even when the result is
        // unsuccessful.
        vm.onAuthorizationResult(true, "DESTINATION_SCREEN_SIGN_UP");
        assertTrue(vm.getEvents().getValue() instanceof StartView.StartEvent.SignUpEvent);
        assertTrue(SubscriptionFlow.Companion.getInstance().isSkipped());
        vm.onAuthorizationResult(false, "DESTINATION_SCREEN_HOME");
        assertEquals(StartView.StartState.Closed, vm.getState().getValue());
    }

    @Test
    public void activeSubscriptionClosesAfterUserCheck() throws Exception {
        StartTest.signIn(101, "ac-101");
        vm.checkUserStatus();
        // checkUserStatus sets Loading at once, before the news server answers. await then runs
        // the main looper until the state becomes Closed.
        assertEquals(StartView.StartState.Loading, vm.getState().getValue());
        await(() -> vm.getState().getValue() == StartView.StartState.Closed);
    }

    @Test
    public void lapsedSubscriptionLeadsToOnboarding() throws Exception {
        // Account 102 is the one the news server treats as lapsed, which routes to OnboardingEvent
        // instead of Closed.
        StartTest.signIn(102, "ac-102");
        vm.checkUserStatus();
        await(() -> vm.getEvents().getValue() instanceof StartView.StartEvent.OnboardingEvent);
    }
}
