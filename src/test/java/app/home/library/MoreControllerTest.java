/*
 * Tests of MoreController, the tab reached from Main's navigation bar. openMore signs in or goes
 * as a guest, launches Main, waits for the start flow to close and selects the More item. It keeps
 * the launched activity in the static main that the tests read. The controller has a child router:
 * its root is the menu, and top() returns whatever sits last, which is the detail a row opened.
 * click() idles after each tap, so routing and view updates have finished before the assertions
 * run.
 */
package app.home.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.account.details.AccountDetailsFragment;
import app.authorization.AuthorizationFragment;
import app.payment.AboutController;
import app.payment.MoreMenuController;
import app.payment.SettingsController;
import app.services.ServiceChangedEvent;
import app.settings.AppSettings;
import app.sharing.SharingController;
import k.a.a.a.startup.StartTest;
import k.a.a.a.startup.StartView;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab as Main's navigation bar shows it. */
public class MoreControllerTest extends AppTest {
    /**
     * Replaced by every openMore call, so a test that opens More twice is left holding the second
     * activity.
     */
    public static Main main;

    /** Launches the app past the splash (signed in with the access code, or as a guest if null) and opens More. */
    public static MoreController openMore(long id, String accessCode) throws Exception {
        // Signing in before launch makes the app start with that account. Only a guest has to pass
        // the splash by tapping try-for-free.
        if (accessCode != null) {
            StartTest.signIn(id, accessCode);
        }
        main = launch();
        if (accessCode == null) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        // Waiting for the Closed start state, not a controller type, ensures the navigation bar is
        // live before More is selected.
        await(() -> main.viewModel.getState().getValue() == StartView.StartState.Closed);
        ((BottomNavigationView) main.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.nav_more);
        idle();
        return (MoreController) main.getCurrentController();
    }

    public static Controller top(MoreController more) {
        // The last backstack entry: the menu itself when only the root is there, otherwise the
        // detail pushed above it.
        return more.childRouter.getBackstack().get(more.childRouter.getBackstackSize() - 1).controller();
    }

    static void click(MoreController more, int id) {
        more.getView().findViewById(id).performClick();
        idle();
    }

    static int visibility(MoreController more, int id) {
        return more.getView().findViewById(id).getVisibility();
    }

    static TextView text(MoreController more, int id) {
        return more.getView().findViewById(id);
    }

    @Test
    public void menuRowsOpenWhatTheirIndexSays() throws Exception {
        MoreController more = openMore(104, "ac-104");
        assertTrue(top(more) instanceof MoreMenuController);
        click(more, R.id.button_account);
        // The account screen gets the signed-in service, id 104.
        assertEquals(104, ((AccountDetailsFragment) top(more)).service.id);
        main.onBackPressed();
        click(more, R.id.button_subscriptions);
        WebView page = top(more).getView().findViewById(R.id.web_view);
        // On a phone each row pushes its detail, so back is needed before the next row. The
        // subscriptions page loads from the local test server's port and sends the access code as
        // a Bearer token.
        assertEquals("http://127.0.0.1:" + server.port() + "/subscription/manage", shadowOf(page).getLastLoadedUrl());
        assertEquals("Bearer ac-104", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        main.onBackPressed();
        click(more, R.id.button_online_view);
        assertEquals("https://theheraldedition.example/online", shadowOf((WebView) top(more).getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        main.onBackPressed();
        click(more, R.id.button_settings);
        assertTrue(top(more) instanceof SettingsController);
        // On a phone, Settings shows its own toolbar; compare the tablet test, where it is hidden.
        assertEquals(View.VISIBLE, top(more).getView().findViewById(R.id.toolbar).getVisibility());
        main.onBackPressed();
        idle();
        click(more, R.id.button_about);
        assertTrue(top(more) instanceof AboutController);
        main.onBackPressed();
        idle();
        // Back on the menu would leave nothing under the root, so the stack stays at one.
        assertEquals("back on the menu leaves the root", 1, more.childRouter.getBackstackSize());
        click(more, R.id.button_feedback);
        // Feedback starts no controller but an external SENDTO intent; getNextStartedActivity
        // reads it from the shadow.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@theheraldedition.example", mail.getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheMenuBesideItsDetail() throws Exception {
        MoreController more = openMore(104, "ac-104");
        // At sw600dp the menu and a detail show together. Settings is preselected, so its own
        // toolbar is hidden.
        assertTrue(more.getMasterDetail());
        assertTrue(top(more) instanceof SettingsController);
        assertEquals(View.GONE, top(more).getView().findViewById(R.id.toolbar).getVisibility());
        int selected = main.getResources().getColor(R.color.item_selected_background);
        assertEquals(selected, ((ColorDrawable) more.getView().findViewById(R.id.button_settings).getBackground()).getColor());
        click(more, R.id.button_about);
        // In master-detail a row replaces the detail rather than pushing it, so the stack stays at
        // size 1 while About becomes the top.
        assertEquals(1, more.childRouter.getBackstackSize());
        assertTrue(top(more) instanceof AboutController);
        // The selected-row colour moves with the selection to the About row.
        assertEquals(selected, ((ColorDrawable) more.getView().findViewById(R.id.button_about).getBackground()).getColor());
        assertEquals(View.VISIBLE, visibility(more, R.id.divider1));
    }

    @Test
    public void rowsFollowTheSettings() throws Exception {
        // The settings are changed before openMore, so the controller reads them when it builds
        // its rows. The same AppSettings object also carries them into the second launch below.
        AppSettings settings = ServiceLocator.instance.getAppSettings();
        settings.appMode.setSdkMode(true);
        settings.sdkModeOptions.setShowAccountsButton(true);
        // With the online view placed under About, its menu row is hidden.
        settings.getOemBuildParams().getOnlineViewParams().setLocation(AppSettings.OnlineViewLocation.About);
        settings.getSettingsOptions().setDeviceAccountManagementEnabled(false);
        MoreController guest = openMore(0, null);
        assertEquals("restricted mode without its settings option", View.GONE, visibility(guest, R.id.button_settings));
        assertEquals("a guest, and accounts are not for guests", View.GONE, visibility(guest, R.id.button_account));
        assertEquals(View.GONE, visibility(guest, R.id.button_online_view));
        assertEquals(View.VISIBLE, visibility(guest, R.id.button_subscriptions));
        assertEquals(View.GONE, visibility(guest, R.id.divider1));
        // The settings from above stay in force. Hiding accounts also hides the sign-in button and
        // the photo for a signed-in account.
        settings.getOemBuildParams().setHideAccounts(true);
        MoreController hidden = openMore(101, "ac-101");
        assertEquals(View.GONE, visibility(hidden, R.id.button_account));
        assertEquals(View.GONE, visibility(hidden, R.id.button_subscriptions));
        assertEquals(View.GONE, visibility(hidden, R.id.sign_in_button));
        assertEquals(View.GONE, visibility(hidden, R.id.profile_photo));
    }

    @Test
    public void signedOutSignInRowOpensTheSignInScreen() throws Exception {
        MoreController more = openMore(0, null);
        // A guest sees "Sign in" and no profile name.
        assertEquals("Sign in", text(more, R.id.sign_in_button).getText().toString());
        assertEquals(View.GONE, visibility(more, R.id.profile_name));
        click(more, R.id.sign_in_button);
        // The sign-in screen opens on the dialog router above its root.
        assertTrue(main.getDialogRouter().getBackstack().get(1).controller() instanceof AuthorizationFragment);
    }

    @Test
    public void signedInShowsNameAndPicksAnUploadedAvatar() throws Exception {
        MoreController more = openMore(104, "ac-104");
        // The name comes from the server, so the test waits for it to arrive.
        await(() -> "Nora News".equals(text(more, R.id.profile_name).getText().toString()));
        assertEquals("Sign out", text(more, R.id.sign_in_button).getText().toString());
        // The photo tap asks for content through startActivityForResult. The shadow then returns a
        // registered content URI whose stream holds a few bytes.
        click(more, R.id.profile_photo);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://photos/1");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Service service = more.getServiceHolder().getService();
        await(() -> service.coverUrl != null);
        // The upload sets the service's coverUrl to the test server's avatar address for account
        // 104.
        assertTrue(service.coverUrl.startsWith("http://127.0.0.1:" + server.port() + "/profile/avatar/image?id=104"));

        // a photo whose upload ends after the tab is left is still taken, and the change told
        List<ServiceChangedEvent> changed = new ArrayList<>();
        // The listener is subscribed before the second pick, so it cannot miss the change event.
        RxBus.listen(ServiceChangedEvent.class).subscribe(changed::add);
        click(more, R.id.profile_photo);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri other = Uri.parse("content://photos/2");
        shadowOf(main.getContentResolver()).registerInputStream(other, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(other));
        ((BottomNavigationView) main.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.nav_library);
        await(() -> !changed.isEmpty());
        assertTrue(service.coverUrl.endsWith("v=4"));
    }

    @Test
    public void signOutRunsOffTheMainThreadThenPopsToRoot() throws Exception {
        MoreController more = openMore(101, "ac-101");
        click(more, R.id.button_settings);
        // performClick without idle, so the progress is checked while sign-out is still under way
        // off the main thread.
        more.getView().findViewById(R.id.sign_in_button).performClick();
        assertEquals(View.VISIBLE, visibility(more, R.id.sign_in_progress));
        await(() -> "Sign in".equals(text(more, R.id.sign_in_button).getText().toString()));
        assertEquals(View.VISIBLE, visibility(more, R.id.sign_in_button));
        assertEquals(View.GONE, visibility(more, R.id.sign_in_progress));
        // After sign-out the child router is popped back to its menu root and no current service
        // remains.
        assertEquals(1, more.childRouter.getBackstackSize());
        assertNull(ServiceLocator.instance.getServiceManager().getCurrentService());
    }

    @Test
    public void refusedSignOutShowsItsErrorAndRestoresTheButton() throws Exception {
        // The server does not accept this access code, so sign-out fails with an HTTP 401 that the
        // toast reports.
        MoreController more = openMore(105, "ac-unknown");
        click(more, R.id.sign_in_button);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        assertEquals(View.VISIBLE, visibility(more, R.id.sign_in_button));
        assertEquals(View.GONE, visibility(more, R.id.sign_in_progress));
        // After the failure the account stays current and the button returns in place of the
        // progress.
        assertEquals(105, ServiceLocator.instance.getServiceManager().getCurrentService().id);
    }

    @Test
    public void confirmedSignOutFromAccountDetails() throws Exception {
        MoreController more = openMore(101, "ac-101");
        click(more, R.id.button_account);
        // On the account screen, sign-out first asks for confirmation in an AlertDialog.
        top(more).getView().findViewById(R.id.sign_out_block).performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are awaited together: the service is cleared and the child router is
        // back at its root.
        await(() -> ServiceLocator.instance.getServiceManager().getCurrentService() == null && more.childRouter.getBackstackSize() == 1);
        assertFalse(dialog.isShowing());
        assertEquals("Sign in", text(more, R.id.sign_in_button).getText().toString());
    }
}
