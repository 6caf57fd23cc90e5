/*
 * Exercises the sign-in screen, opened either from the splash's sign-in button or through the page
 * controller's showSignIn on the dialog router with request code 2002 and an optional Bundle.
 * screen takes the top of the dialog router's backstack, page reports which ViewFlipper child is
 * showing by its id, and signIn fills and submits the form. Every click is followed by idle, so
 * the looper runs whatever the screen posted before anything is asserted. The tests cover prefill
 * and focus, server-URL mode, good, bad and blank credentials, recovery, links, skip, back, the
 * provider buttons, and the result handed to the controller underneath.
 */
package app.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.home.library.SplashController;
import app.payment.BaseFragment;
import app.purchase.flow.SubscriptionFlow;
import k.a.a.a.startup.StartTest;
import k.a.a.a.startup.StartView;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen as the splash and the navigator open it. */
public class AuthorizationFragmentTest extends AppTest {
    private Main main;

    /**
     * Launches the activity fresh and taps the splash's sign-in button. This is one of the two
     * places that set main, which open and the other helpers rely on.
     */
    private AuthorizationFragment openFromSplash() {
        main = launch();
        main.findViewById(R.id.splash_sign_in).performClick();
        idle();
        return screen();
    }

    /**
     * Needs main from an earlier launch. args may be null, which opens the screen in its default
     * mode.
     */
    private AuthorizationFragment open(Bundle args) {
        main.getPageController().showSignIn(main.getDialogRouter(), args, 2002);
        idle();
        return screen();
    }

    /**
     * Returns null once the sign-in screen is no longer on top, and the tests use that to assert
     * it closed. An empty backstack would make get(-1) throw instead.
     */
    private AuthorizationFragment screen() {
        List<RouterTransaction> backstack = main.getDialogRouter().getBackstack();
        Object top = backstack.get(backstack.size() - 1).controller();
        return top instanceof AuthorizationFragment ? (AuthorizationFragment) top : null;
    }

    /**
     * The generic return type lets callers assign the result to an EditText or TextInputLayout
     * without a cast; a wrong type surfaces as a ClassCastException at the call site.
     */
    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * The id tells the pages apart: main_frame is the form, recovery_view_frame is recovery, and
     * authorization_onboarding_root_view holds the provider buttons.
     */
    private int page() {
        ViewFlipper flipper = view(R.id.view_flipper);
        return flipper.getCurrentView().getId();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Both fields are set even when blank, and the text is passed exactly as given, so leading
     * spaces and empty strings reach the screen's own checks.
     */
    private void signIn(String userName, String password) {
        ((EditText) view(R.id.authorization_user_name_edit)).setText(userName);
        ((EditText) view(R.id.authorization_password_edit)).setText(password);
        click(R.id.authorization_btn_authorize);
    }

    /**
     * Returns whatever error the TextInputLayout holds; it is null when none is set.
     */
    private static CharSequence error(View layout) {
        return ((TextInputLayout) layout).getError();
    }

    @Test
    public void splashSignInOpensEmailFormWithFocusOnFirstBlankField() {
        openFromSplash();
        assertTrue(main.getCurrentController() instanceof SplashController);
        // no account yet: no social sign-in, so the onboarding page is gone
        assertEquals(R.id.main_frame, page());
        assertEquals(-1, ((ViewFlipper) view(R.id.view_flipper)).indexOfChild(view(R.id.authorization_onboarding_root_view)));
        // Focus lands on the first blank field, which here is the user name. When the user name is
        // prefilled, focus moves to the password instead, as the next test shows.
        assertTrue(view(R.id.authorization_user_name_edit).isFocused());
        assertTrue(texts(main).containsAll(List.of("Sign in", "Forgot password?", "Create an account")));
    }

    @Test
    public void argumentsPrefillTheFormAndPickItsMode() throws Exception {
        main = launch();
        Bundle args = new Bundle();
        args.putString("username", "reader@herald.example");
        // SERVER_URL points the screen at the local test server's port. A successful sign-in there
        // closes the start flow and selects a service with the access code that server issued.
        args.putString("SERVER_URL", "http://127.0.0.1:" + server.port() + "/");
        open(args);
        assertEquals("reader@herald.example", ((EditText) view(R.id.authorization_user_name_edit)).getText().toString());
        assertTrue(view(R.id.authorization_password_edit).isFocused());
        // server-URL mode: a login id, no recovery and no sign-up
        assertEquals("Login ID", ((TextInputLayout) view(R.id.authorization_user_name)).getHint().toString());
        assertEquals(View.GONE, view(R.id.authorization_btn_recovery).getVisibility());
        assertEquals(View.GONE, view(R.id.authorization_btn_signup).getVisibility());
        // the sign-in goes to the given server
        ((EditText) view(R.id.authorization_password_edit)).setText("morning-edition");
        click(R.id.authorization_btn_authorize);
        await(() -> main.viewModel.getState().getValue() == StartView.StartState.Closed);
        assertEquals("ac-101", ServiceLocator.instance.getServiceManager().getCurrentService().getAccessCode());

        // With both fields prefilled, focus goes back to the user name. Back closes this instance
        // before the next open.
        args = new Bundle();
        args.putString("username", "reader@herald.example");
        args.putString("password", "secret");
        open(args);
        assertEquals("secret", ((EditText) view(R.id.authorization_password_edit)).getText().toString());
        assertTrue(view(R.id.authorization_user_name_edit).isFocused());
        main.onBackPressed();
        idle();

        args = new Bundle();
        // The recovery_password flag opens the screen directly on the recovery page.
        args.putBoolean("recovery_password", true);
        open(args);
        assertEquals(R.id.recovery_view_frame, page());
    }

    @Test
    public void knownPairSignsInAndTheSplashCloses() throws Exception {
        openFromSplash();
        // The user name starts with a space, yet the stored user name has none, so the input is
        // trimmed before use. One entry is left on the dialog router once sign-in closes, and the
        // subscription flow is not marked skipped.
        signIn(" reader@herald.example", "morning-edition");
        await(() -> main.viewModel.getState().getValue() == StartView.StartState.Closed);
        assertEquals(1, main.getDialogRouter().getBackstackSize());
        Service service = ServiceLocator.instance.getServiceManager().getCurrentService();
        assertEquals("reader@herald.example", service.getUserName());
        assertTrue(service.isRegisteredUser());
        assertEquals("Rita", service.getUserInfo().firstName);
        assertFalse(SubscriptionFlow.Companion.getInstance().isSkipped());
    }

    @Test
    public void unknownPairShowsTheErrorAndStays() throws Exception {
        openFromSplash();
        // The sign-in button comes back enabled when the request ends, so waiting on it marks the
        // end of the request. The error appears under the password field, no service is selected,
        // and the start state stays Authorization.
        signIn("reader@herald.example", "wrong");
        await(() -> view(R.id.authorization_btn_authorize).isEnabled());
        assertEquals("Wrong user name or password", error(view(R.id.authorization_password)));
        assertNull(ServiceLocator.instance.getServiceManager().getCurrentService());
        assertEquals(StartView.StartState.Authorization, main.viewModel.getState().getValue());
    }

    @Test
    public void blankFieldsAreRefusedBeforeAnyRequest() {
        openFromSplash();
        // A user name of spaces counts as blank. The progress bar never shows, which means no
        // request was sent. On the second submit the user name error is cleared and only the
        // password error remains.
        signIn("  ", "morning-edition");
        assertEquals("Please fill in this field", error(view(R.id.authorization_user_name)));
        assertEquals(View.GONE, view(R.id.authorization_progressbar).getVisibility());
        signIn("reader@herald.example", "");
        assertFalse(((TextInputLayout) view(R.id.authorization_user_name)).isErrorEnabled());
        assertEquals("Please fill in this field", error(view(R.id.authorization_password)));
        assertEquals(View.GONE, view(R.id.authorization_progressbar).getVisibility());
    }

    @Test
    public void passwordRecoverySendsItsRequestAndShowsTheResult() throws Exception {
        openFromSplash();
        ((EditText) view(R.id.authorization_user_name_edit)).setText("nobody@herald.example");
        click(R.id.authorization_btn_recovery);
        assertEquals(R.id.recovery_view_frame, page());
        TextInputLayout layout = view(R.id.recovery_user_name);
        assertEquals("nobody@herald.example", layout.getEditText().getText().toString());
        view(R.id.recovery_btn_recovery).performClick();
        assertEquals(View.VISIBLE, view(R.id.recovery_progressbar).getVisibility());
        assertFalse(view(R.id.recovery_btn_recovery).isEnabled());
        await(() -> view(R.id.recovery_btn_recovery).isEnabled());
        assertEquals("No account with this user name", layout.getError());

        layout.getEditText().setText("lapsed@herald.example");
        click(R.id.recovery_btn_recovery);
        await(() -> view(R.id.recovery_btn_recovery).isEnabled());
        assertEquals(View.GONE, view(R.id.recovery_progressbar).getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Password reset instructions were sent to lapsed@herald.example", message.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpAndAgreementLinksOpenTheirPages() {
        openFromSplash();
        click(R.id.authorization_btn_signup);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://theheraldedition.example/register", intent.getDataString());

        // The sign-up button starts an ACTION_VIEW intent for the register page. For the agreement
        // text, the touch point is the start of "Privacy Policy" plus the total left padding plus
        // 2 px, at the vertical middle of its line plus the top padding. A down and up at that
        // point act as a tap on the link.
        TextView agree = view(R.id.user_agree_text);
        Spannable text = (Spannable) agree.getText();
        int start = text.toString().indexOf("Privacy Policy");
        Layout layout = agree.getLayout();
        int line = layout.getLineForOffset(start);
        float x = layout.getPrimaryHorizontal(start) + agree.getTotalPaddingLeft() + 2;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + agree.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        agree.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        agree.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("https://theheraldedition.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void skipFromTheSignUpStepGoesOnToTheMainSections() {
        main = launch();
        // An authorization result naming the sign-up destination opens the screen in signing-up
        // mode, with skip shown and back hidden. Skip closes the screen and the start flow, and
        // marks the subscription flow skipped.
        main.viewModel.onAuthorizationResult(false, "DESTINATION_SCREEN_SIGN_UP");
        idle();
        assertTrue(screen().getArgs().getBoolean("is_user_signing_up"));
        assertEquals(View.VISIBLE, view(R.id.skip_button).getVisibility());
        assertEquals(View.GONE, view(R.id.dialog_back).getVisibility());
        click(R.id.skip_button);
        assertNull(screen());
        assertEquals(StartView.StartState.Closed, main.viewModel.getState().getValue());
        assertTrue(SubscriptionFlow.Companion.getInstance().isSkipped());
    }

    @Test
    public void backGoesToTheFormThenClosesTheScreen() {
        openFromSplash();
        // The first back returns from recovery to the form; the second closes the screen, back to
        // the splash, and the state stays Authorization.
        click(R.id.authorization_btn_recovery);
        assertEquals(R.id.recovery_view_frame, page());
        main.onBackPressed();
        idle();
        assertEquals(R.id.main_frame, page());
        main.onBackPressed();
        idle();
        assertNull(screen());
        assertTrue(main.getCurrentController() instanceof SplashController);
        assertEquals(StartView.StartState.Authorization, main.viewModel.getState().getValue());
    }

    @Test
    public void providerButtonsReachAccountSelection() throws Exception {
        // With an account already signed in, open(null) starts on the onboarding page. Sign-up is
        // hidden, and the Google button only shows a toast because it is unavailable here. Email
        // leads to the form, and back from the form returns to onboarding.
        StartTest.signIn(101, "ac-101");
        main = launch();
        await(() -> main.viewModel.getState().getValue() == StartView.StartState.Closed);
        open(null);
        assertEquals(R.id.authorization_onboarding_root_view, page());
        assertTrue(texts(main).containsAll(List.of("Continue with Email", "Continue with Google", "Continue with Facebook")));
        // a registered account that is online is offered no sign-up
        assertEquals(View.GONE, view(R.id.authorization_btn_signup).getVisibility());
        ViewGroup buttons = view(R.id.authorization_onboarding_container);
        buttons.getChildAt(1).performClick();
        idle();
        assertEquals("Google sign-in is not available on this device", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.authorization_onboarding_root_view, page());
        buttons.getChildAt(0).performClick();
        idle();
        assertEquals(R.id.main_frame, page());
        main.onBackPressed();
        idle();
        assertEquals(R.id.authorization_onboarding_root_view, page());
    }

    /** A screen under the sign-in screen on the dialog router, as the payment options are. */
    public static class Receiver extends BaseFragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
            // An empty view is enough, because the test reads only the recorded result.
            return new View(container.getContext());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Test
    public void theScreenBelowGetsTheResultButBackGivesNone() {
        main = launch();
        Receiver receiver = new Receiver();
        // The receiver sits under the sign-in screen. With show_skip_button set, skip delivers
        // request code 2002 and result code 2, and echoes back_command as an extra.
        main.getDialogRouter().pushController(RouterTransaction.with(receiver));
        Bundle args = new Bundle();
        args.putBoolean("show_skip_button", true);
        args.putInt("back_command", 7);
        open(args);
        click(R.id.skip_button);
        assertEquals(2002, receiver.requestCode);
        assertEquals(2, receiver.resultCode);
        assertEquals(7, receiver.data.getIntExtra("back_command", -1));

        // resultCode is reset so the test can show that the back button delivers no result.
        // Afterwards the receiver is still at index 1, with the sign-in screen gone.
        receiver.resultCode = 0;
        open(null);
        click(R.id.dialog_back);
        assertTrue(main.getDialogRouter().getBackstack().get(1).controller() == receiver);
        assertEquals(2, main.getDialogRouter().getBackstackSize());
        assertEquals(0, receiver.resultCode);

        // settings that permit no new account: a toast, and the screen closes at once
        ServiceLocator.instance.getAppSettings().sdkModeOptions.allowAddAccount = false;
        // requestCode is reset so that seeing 2002 again proves a result was delivered even though
        // the screen closed at once.
        receiver.requestCode = 0;
        open(null);
        assertEquals("SDK does not permit to add account", ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.getDialogRouter().getBackstackSize());
        assertEquals(2002, receiver.requestCode);
    }
}
