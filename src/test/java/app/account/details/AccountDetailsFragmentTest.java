/*
 * Drives the account details screen, opened from the More tab's account row, and checks what it
 * shows. It also checks how its switches, unlink menu, product cancel dialogs, activity results
 * and subscription block change both the view and the server's account 104. The @Before step
 * restores that account's bundles, linked external system, digest, auto-delivery and nickname, so
 * every test starts from the same data. open pushes the screen, awaitLoaded waits until its loads
 * and the rendered nickname row exist, and texts flattens a container into the strings a user
 * sees, in layout order. Any change to server data is made while holding the server's lock.
 */
package app.account.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.evsanor.pressreader.android.accounts.payment.view.SettingsCheckBoxView;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.theheraldeedition.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.home.library.MoreController;
import app.orders.IssueLoadedEvent;
import app.orders.ServiceManager;
import app.payment.BillingController;
import app.payment.SubscriptionsController;
import app.sharing.SharingController;
import start.AppTest;

import static app.home.library.MoreControllerTest.main;
import static app.home.library.MoreControllerTest.openMore;
import static app.home.library.MoreControllerTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account details as the More tab's account row opens them. */
public class AccountDetailsFragmentTest extends AppTest {
    private MoreController more;
    private AccountDetailsFragment details;

    /**
     * Finds an account in the server's "accounts" array by numeric id and returns that live
     * object, so a change made to it is what the server serves afterwards. An unknown id fails the
     * test with an AssertionError carrying the id.
     */
    static JsonObject account(long id) {
        for (JsonElement e : server.data("accounts").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** Account 104 as accounts.json has it: a bundle, Google linked, the news digest on. */
    @Before
    public void resetAccount() {
        // The same lock guards every write to the server's data in this class, so these writes
        // cannot interleave with one another.
        synchronized (server) {
            JsonObject a = account(104);
            a.add("bundles", JsonParser.parseString("[42]"));
            a.add("externalSystems", JsonParser.parseString("{\"google\": {\"displayName\": \"Nora News\"}}"));
            a.addProperty("newsDigest", true);
            a.addProperty("autoDelivery", false);
            a.addProperty("nickname", "nora");
        }
    }

    /**
     * Opens the More tab signed in as the given account, clicks its account row, and lets the
     * looper finish the push. It then takes the More router's top controller as the screen. Both
     * the More controller and the screen go into fields that the helpers and later steps use.
     */
    private AccountDetailsFragment open(long id, String accessCode) throws Exception {
        more = openMore(id, accessCode);
        more.getView().findViewById(R.id.button_account).performClick();
        idle();
        details = (AccountDetailsFragment) top(more);
        return details;
    }

    private View view(int id) {
        return details.getView().findViewById(id);
    }

    /**
     * Collects, depth first and in child order, the non-empty text of every visible TextView under
     * the view. A ViewGroup that is not VISIBLE hides its whole subtree, so rows set to GONE or
     * INVISIBLE drop out entirely. A row's strings come out in the order its layout places its
     * views, which is why some expected lists put a value before its label, as in "Herald
     * Digital", "Name".
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Holds the assertions until the subscription is set, the social accounts are set (this part
     * is skipped when the service is offline), and the info block already renders its Nickname
     * row. Without this wait, the checks would race the screen's loads.
     */
    private void awaitLoaded() throws InterruptedException {
        await(() -> details.subscription != null && (details.socialAccountDetails != null || details.service.getOffline())
                && texts(view(R.id.info_container)).contains("Nickname"));
    }

    /**
     * Formats the fixed expiry instant with the default locale's "dd MMM yyyy" pattern, so the
     * expected text matches whatever month name the locale renders.
     */
    private static String expiry() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(2082758400000L));
    }

    @Test
    public void detailsShowProfileSubscriptionAndSocialAccounts() throws Exception {
        // After the reset, account 104 has only Google linked, so the Facebook row shows its label
        // and no linked name. The info container ends with its Edit action.
        open(104, "ac-104");
        awaitLoaded();
        assertEquals("herald", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals("the avatar stands for the header on a phone", List.of("Service", "herald", "Name", "Nora News", "Nickname", "nora", "E-mail", "news@herald.example", "Edit"),
                texts(view(R.id.info_container)));
        assertEquals(List.of("Subscriptions", "Herald Digital", "Name", expiry(), "Expires"), texts(view(R.id.subcription_container)));
        assertEquals(List.of("Products", "Weekend reading", "The Herald, The Herald Weekend"), texts(view(R.id.products_container)));
        assertEquals(List.of("Google", "Nora News", "Facebook"), texts(view(R.id.social_accounts_container)));
        assertTrue(((SettingsCheckBoxView) view(R.id.news_digest_switch)).getCheckBox().isChecked());
        assertEquals(View.VISIBLE, view(R.id.btn_take_photo).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.password_block).getVisibility());
    }

    @Test
    public void deviceAccountIsUnregisteredWithoutPhotoOrPassword() throws Exception {
        // Builds a device account straight from JSON, marks it inactive and selects it, so the
        // screen opens with no access code. In that state the title reads Unregistered, the photo,
        // password and payment blocks are GONE, and the sign-out row offers Reset activation.
        Service device = ServiceManager.fromJson(new org.json.JSONObject()
                .put("id", 9).put("name", "herald").put("activationId", "act-9").put("accountType", "DeviceAccount"));
        device.active = false;
        ServiceLocator.instance.getServiceManager().select(device);
        open(9, null);
        assertEquals("Unregistered", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals(View.GONE, view(R.id.btn_take_photo).getVisibility());
        assertEquals(View.GONE, view(R.id.password_block).getVisibility());
        assertEquals(View.GONE, view(R.id.payment_container_holder).getVisibility());
        assertEquals("Reset activation", ((TextView) ((ViewGroup) view(R.id.sign_out_action_view)).getChildAt(0)).getText().toString());
    }

    @Test
    public void switchesChangeTheServiceAndTheProfile() throws Exception {
        open(104, "ac-104");
        // The flags are set on the service and then the screen is closed, so that the reopened
        // screen binds them from scratch.
        details.service.setOffline(true);
        details.service.setOptedOut(true);
        // Popping the screen must dispose every load it started; the empty disposables set shows
        // that nothing outlives the view.
        more.childRouter.popCurrentController();
        assertEquals("the loads end with the view", 0, details.disposables.size());
        more.getView().findViewById(R.id.button_account).performClick();
        idle();
        details = (AccountDetailsFragment) top(more);
        awaitLoaded();
        SettingsCheckBoxView offline = (SettingsCheckBoxView) view(R.id.offline_row);
        assertEquals(View.VISIBLE, view(R.id.offline_block).getVisibility());
        assertFalse(offline.getCheckBox().isChecked());
        // Clicking the offline row clears opted-out on the service at once. The digest switch
        // flips the screen's flag at once, but its server write arrives later, hence the await on
        // account 104.
        offline.performClick();
        assertFalse(details.service.getOptedOut());
        view(R.id.news_digest_switch).performClick();
        assertFalse(details.newsDigestEnabled);
        await(() -> !account(104).get("newsDigest").getAsBoolean());
        view(R.id.autodelivery_action_view).performClick();
        // Auto-delivery counts as saved only when both the server's account and the service's
        // cached user info read true.
        await(() -> account(104).get("autoDelivery").getAsBoolean() && details.service.getUserInfo().autoDelivery);
    }

    @Test
    public void unlinkAndCancelChangeTheAccountAndReload() throws Exception {
        open(104, "ac-104");
        awaitLoaded();
        // The first child of the social accounts container is the Google row that the reset
        // linked.
        View google = ((ViewGroup) view(R.id.social_accounts_container)).getChildAt(0);
        google.performClick();
        // A PopupMenu is built here, and its Unlink item is passed straight to a new
        // UnlinkMenuListener for the first social account and its linked name. Afterwards the
        // Google row loses its linked name and the server's externalSystems object is empty.
        PopupMenu menu = new PopupMenu(details.getActivity(), google);
        new UnlinkMenuListener(details, details.socialAccounts.iterator().next(), "Nora News").onMenuItemClick(menu.getMenu().add(0, 1, 0, "Unlink"));
        await(() -> texts(view(R.id.social_accounts_container)).equals(List.of("Google", "Facebook")));
        assertEquals(0, account(104).getAsJsonObject("externalSystems").size());

        // Child 1 of the products container is the product row. Its dialog's negative button keeps
        // the bundle, while the positive one removes it, after which the whole products block
        // hides.
        View product = ((ViewGroup) view(R.id.products_container)).getChildAt(1);
        product.performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, account(104).getAsJsonArray("bundles").size());
        product.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> view(R.id.products_container_holder).getVisibility() == View.GONE);
        assertEquals(new JsonArray(), account(104).getAsJsonArray("bundles"));
    }

    @Test
    public void resultsReloadWhatTheCodeSays() throws Exception {
        open(104, "ac-104");
        awaitLoaded();
        // The server data is changed under its lock before the results are fed in, so each reload
        // can be told apart from the first load.
        synchronized (server) {
            account(104).addProperty("nickname", "nora-n");
            account(104).add("bundles", new JsonArray());
        }
        // With RESULT_OK, request code 20002 reloads the profile, which shows up as the new
        // nickname.
        details.onActivityResult(20002, Activity.RESULT_OK, null);
        await(() -> texts(view(R.id.info_container)).contains("nora-n"));
        // Request code 2000 with RESULT_CANCELED reloads nothing: the products block stays visible
        // although the server's bundles are already empty. The same code with RESULT_OK reloads
        // the products, and the empty bundle list hides the block.
        details.onActivityResult(2000, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.VISIBLE, view(R.id.products_container_holder).getVisibility());
        details.onActivityResult(2000, Activity.RESULT_OK, null);
        await(() -> view(R.id.products_container_holder).getVisibility() == View.GONE);

        // The payment row pushes the plans list as the second controller on the dialog router. Its
        // first plan has no payment option, so tapping it replaces the list with
        // BillingController, which is then popped.
        view(R.id.payment_container).performClick();
        await(() -> main.getDialogRouter().getBackstackSize() == 2);
        SubscriptionsController plans = (SubscriptionsController) main.getDialogRouter().getBackstack().get(1).controller();
        ((ViewGroup) plans.getView().findViewById(R.id.products_view)).getChildAt(0).performClick();
        idle();
        assertTrue("a plan without a payment option is paid through billing",
                main.getDialogRouter().getBackstack().get(1).controller() instanceof BillingController);
        main.getDialogRouter().popCurrentController();
        idle();
        // Request code 2001 delivers a plan whose payment option is "card", and the screen answers
        // with a Free trial dialog. The bundle is restored on the server before the dialog is
        // declined, so the reload after the negative button shows the products block again.
        Subscription plan = new Subscription(1, "Herald Digital", "$9.99", 9.99, null);
        plan.paymentOption = "card";
        details.onActivityResult(2001, Activity.RESULT_OK, new Intent().putExtra("selected_subscription", plan));
        idle();
        synchronized (server) {
            account(104).add("bundles", JsonParser.parseString("[42]"));
        }
        AlertDialog payment = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Free trial", ((TextView) payment.findViewById(R.id.alertTitle)).getText().toString());
        payment.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> view(R.id.products_container_holder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void subscriptionBlockStates() throws Exception {
        open(104, "ac-104");
        awaitLoaded();
        // Clearing the disposables before setting the subscription by hand means no load tracked
        // there can overwrite it.
        details.disposables.clear();
        // A credit-based, unlimited subscription shows no expiry row. Two credits are below the
        // threshold of 3, so a Remaining credits row appears; at exactly 3 that row goes away.
        IssueLoadedEvent credits = new IssueLoadedEvent();
        credits.name = "Trial";
        credits.creditBased = true;
        credits.unlimited = true;
        credits.expirationDate = new Date();
        credits.credits = 2;
        details.subscription = credits;
        details.bindSubscription();
        assertEquals("unlimited: no expiry; credits below the threshold (3)", List.of("Subscriptions", "Trial", "Name", "2", "Remaining credits"),
                texts(view(R.id.subcription_container)));
        credits.credits = 3;
        details.bindSubscription();
        assertEquals(List.of("Subscriptions", "Trial", "Name"), texts(view(R.id.subcription_container)));
        // With no subscription and an active service, child 1 of the block is a spinner. With an
        // inactive service, the block shows the service title labelled Account, and tapping that
        // row pushes SharingController onto the More router.
        details.subscription = null;
        details.bindSubscription();
        assertTrue("an active service waits with a spinner", ((ViewGroup) view(R.id.subcription_container)).getChildAt(1) instanceof android.widget.ProgressBar);
        details.service.active = false;
        details.service.title = "The Herald account";
        details.bindSubscription();
        assertEquals(List.of("Subscriptions", "The Herald account", "Account"), texts(view(R.id.subcription_container)));
        ((ViewGroup) view(R.id.subcription_container)).getChildAt(1).performClick();
        idle();
        assertTrue(top(more) instanceof SharingController);
    }
}
