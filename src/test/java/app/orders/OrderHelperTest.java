/*
 * Drives OrderHelper, which takes an issue order for a Service from the server's access reply to a
 * downloaded Document, or to a dialog that ends it. Static helpers select an account, name an
 * issue by how many days ago it came out, find the alert now showing and wait for a download; the
 * other test classes reuse them. order() routes the helper's callback into the shared result
 * array, so a test that orders twice resets result[0] to null before the second order and waits
 * for it to be set again. The later tests call handleResponse and pickService directly, so each
 * reply result and each service choice is checked without a full order.
 */
package app.orders;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.net.exception.ResponseException;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ContextHelper;
import app.auth.Authorizer;
import app.orders.data.Newspaper;
import app.orders.data.db.DatabaseHelper;
import app.orders.document.Document;
import com.evsanor.theheraldeedition.android.R;
import start.AppTest;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderHelperTest extends AppTest {
    /** The server's account of the id signed in (access code ac-<id>), or a device account for id 0. */
    public static Service account(long id) throws Exception {
        // Id 0 maps to server id 9 and a DeviceAccount; the activation id and user name carry the
        // argument, so account(101) gets activation id act-101.
        JSONObject o = new JSONObject().put("id", id == 0 ? 9 : id).put("name", "herald").put("activationId", "act-" + id)
                .put("accountType", id == 0 ? "DeviceAccount" : "RegisteredUser").put("userName", "reader" + id + "@herald.example");
        if (id != 0) {
            o.put("accessCode", "ac-" + id);
        }
        Service service = ServiceManager.fromJson(o);
        // Selecting the service makes it the current account for anything that asks the service
        // manager, not only for this order.
        ServiceLocator.instance.getServiceManager().select(service);
        return service;
    }

    /** The id of The Herald's issue of days ago (it comes out every day). */
    public static String herald(int daysAgo) {
        // BASIC_ISO_DATE writes yyyyMMdd with no separators, so an id is always the four-letter
        // code plus eight digits; document() splits it back at index 4.
        return "hrld" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * A one-element array lets the callback lambda store the outcome: null while the order runs,
     * true on success, false when it fails or is refused.
     */
    final Boolean[] result = new Boolean[1];

    OrderHelper order(Main main, Service service, String issueId) {
        OrderHelper helper = ServiceLocator.instance.createOrderHelper(main).setIssue(issueId, service);
        // The callback is set before startOrder, so an outcome reported straight away is not lost.
        helper.callback = success -> result[0] = success;
        helper.startOrder();
        return helper;
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is an AlertDialog that is still showing, so a
        // progress dialog or a dismissed alert counts as no dialog.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Document document(String issueId) throws Exception {
        // The first four characters are the title code, and the rest is parsed as yyyyMMdd with
        // Locale.US, so the digits read the same on any device locale.
        return ServiceLocator.instance.getCatalogService().findDocument(issueId.substring(0, 4),
                new SimpleDateFormat("yyyyMMdd", Locale.US).parse(issueId.substring(4)));
    }

    public static void awaitDownloaded(String issueId) throws InterruptedException {
        await(() -> {
            try {
                Document document = document(issueId);
                return document != null && document.isDownloaded();
            } catch (Exception e) {
                // The await condition cannot throw a checked exception, so a lookup failure is
                // rethrown as an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void subscriberOrdersAnIssueAndItIsDownloaded() throws Exception {
        Main main = launch();
        Service service = account(101);
        OrderHelper helper = order(main, service, herald(1));
        // A second start while the first load runs must not subscribe again, so the helper still
        // holds one disposable.
        helper.startOrder();
        assertEquals("a second start while loading is ignored", 1, helper.disposables.size());
        await(() -> result[0] != null);
        assertTrue(result[0]);
        Document document = document(herald(1));
        assertTrue(document.isDownloaded());
        // The issue served to a subscriber has five pages, and both its archives must be non-empty
        // files.
        assertEquals(5, document.getPageCount());
        assertTrue(document.getHiResArchive().length() > 0 && document.getLowResArchive().length() > 0);
        // A successful order shows no alert.
        assertNull(dialog());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs the work the click posted before the caller checks the outcome.
        idle();
    }

    /** Waits for the order's dialog (an alert, not the progress dialog). */
    public static AlertDialog awaitDialog() throws InterruptedException {
        // The order's dialog comes after work off the test thread, so the helper waits for it and
        // does not read it at once.
        await(() -> dialog() != null);
        return dialog();
    }

    @Test
    public void signInPromptActsOnTheFirstChoiceOnly() throws Exception {
        Main main = launch();
        // A device account cannot read the issue, so the order stops at the sign-in prompt.
        OrderHelper helper = order(main, account(0), herald(1));
        AlertDialog prompt = awaitDialog();
        assertEquals("Sign in to your herald account to read this issue.", message(prompt));
        click(prompt, BUTTON_POSITIVE);
        // Accepting the prompt ends the order with false at once and leaves an AuthCallback as the
        // router's auth listener.
        assertFalse(result[0]);
        ContextHelper router = ServiceLocator.instance.getRouter();
        Authorizer.Listener signIn = router.getAuthListener();
        assertTrue(signIn instanceof AuthCallback);
        // Later clicks and a cancel on the same prompt must leave that listener in place: only the
        // first choice acts.
        click(prompt, BUTTON_NEGATIVE);
        prompt.cancel();
        idle();
        assertSame(signIn, router.getAuthListener());

        // With adding accounts turned off, the prompt offers to install the full version instead
        // of signing in.
        ServiceLocator.instance.getAppSettings().sdkModeOptions.allowAddAccount = false;
        result[0] = null;
        // helper.state.service is the device account from the first order.
        order(main, helper.state.service, herald(1));
        prompt = awaitDialog();
        assertEquals("Install full version", prompt.getButton(BUTTON_POSITIVE).getText().toString());
        click(prompt, BUTTON_NEGATIVE);
        assertFalse(result[0]);
        // Declining has already ended the order with false; the positive click then opens a
        // chooser, and the store intent sits in its EXTRA_INTENT.
        click(prompt, BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://theheraldedition.example/app", String.valueOf(store.getData()));
    }

    @Test
    public void signInFromThePromptResumesTheOrder() throws Exception {
        Main main = launch();
        OrderHelper helper = order(main, account(0), herald(2));
        click(awaitDialog(), BUTTON_POSITIVE);
        Authorizer.Listener signIn = ServiceLocator.instance.getRouter().getAuthListener();

        // A failed sign-in shows its own message, and a cancelled sign-in makes the order ask
        // again.
        signIn.onError("");
        idle();
        assertEquals("Signing in failed.", message(dialog()));
        dialog().dismiss();

        signIn.onCancelled(false);
        assertEquals("the order asks to sign in again", "Sign in to your herald account to read this issue.", message(awaitDialog()));
        dialog().dismiss();

        // The sign-in screen signs the device's account in as a subscriber.
        helper.state.service.setAccountType(Service.AccountType.RegisteredUser);
        helper.state.service.setAccessCode("ac-101");
        signIn.onAuthorized("reader@herald.example", false);
        awaitDownloaded(herald(2));
        // The downloaded document must belong to the very Service object the helper held, not to a
        // copy of it.
        assertSame(helper.state.service, document(herald(2)).service);
    }

    @Test
    public void lapsedAccountConfirmsThePriceAndBuysTheIssue() throws Exception {
        Main main = launch();
        Service service = account(102);
        // The balance is read first, so the charge is checked as a difference: 10.00 before must
        // become 8.01 after, within 0.001.
        double balance = app.account.api.AccountApi.getAccountInfo(service).balance;
        order(main, service, herald(3));
        AlertDialog confirm = awaitDialog();
        assertEquals("Buy this issue for $1.99?", message(confirm));
        click(confirm, BUTTON_POSITIVE);
        await(() -> result[0] != null);
        assertTrue(result[0]);
        assertTrue(document(herald(3)).isDownloaded());
        assertEquals(balance - 1.99, app.account.api.AccountApi.getAccountInfo(service).balance, 0.001);

        result[0] = null;
        // An issue 200 days old is an archive issue for this account, with its own price;
        // declining ends the order with false.
        order(main, service, herald(200));
        confirm = awaitDialog();
        assertEquals("This issue is in the archive. Buy it for $2.99?", message(confirm));
        click(confirm, BUTTON_NEGATIVE);
        assertFalse(result[0]);
    }

    @Test
    public void shortBalanceOpensTheIssueScreen() throws Exception {
        Main main = launch();
        // Account 103 cannot pay for the issue, so the order ends with false and hands the reply
        // to the issue screen through the router's arguments.
        order(main, account(103), herald(4));
        await(() -> result[0] != null);
        assertFalse(result[0]);
        Bundle args = ServiceLocator.instance.getRouter().getIssueArgs();
        GetIssuesResponse reply = args.getParcelable("get_issues_result");
        // Result "3" with a price of "1.99" is the reply that leads to the issue screen.
        assertEquals("3", reply.values.get("result"));
        assertEquals("1.99", reply.values.get("price"));
        assertEquals(herald(4), reply.getIssueId());
    }

    @Test
    public void accessResultsAndServerErrorsEndInTheirMessages() throws Exception {
        Main main = launch();
        Service service = account(102);
        // An id whose date falls before the issues the server has gets the not-available message;
        // accepting it ends the order with false.
        order(main, service, "hrld20230101");
        assertEquals("This issue is not available.", message(awaitDialog()));
        click(dialog(), BUTTON_POSITIVE);
        assertFalse(result[0]);

        // TemporalAdjusters.previous returns the Friday strictly before today, even when today is
        // a Friday, so the date is always in the past.
        LocalDate friday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.FRIDAY));
        order(main, service, "hrmg" + friday.format(DateTimeFormatter.BASIC_ISO_DATE));
        assertEquals("A subscription is needed to read Herald Magazine.", message(awaitDialog()));
        dialog().dismiss();

        // a guest's order (as the order screen starts it) of an issue that isn't there asks to sign in
        OrderHelper guest = ServiceLocator.instance.createOrderHelper(main).setIssue("hrld20230101", null);
        // loading is set by hand because reloadIssue is called without startOrder.
        guest.loading = true;
        guest.reloadIssue();
        assertEquals("Sign in to your herald account to read this issue.", message(awaitDialog()));
        dialog().dismiss();

        // The server URL points at a path under the test server that the order's request cannot
        // reach; commit() writes it at once, before the order reads it.
        ServiceLocator.instance.getUserSettings().getPrefs().edit().putString("server_url", "http://127.0.0.1:" + server.port() + "/gone/").commit();
        result[0] = null;
        order(main, service, herald(1));
        AlertDialog retry = awaitDialog();
        assertEquals("The server could not be reached.", message(retry));
        click(retry, BUTTON_NEGATIVE);
        assertFalse(result[0]);
    }

    @Test
    public void messagesOfTheServerComeBeforeSuccess() throws Exception {
        Main main = launch();
        order(main, account(104), herald(1));
        AlertDialog alert = awaitDialog();
        assertEquals("Your subscription now includes Herald Magazine.", message(alert));
        // The server's message shows before the outcome, so result stays null until the alert is
        // accepted.
        assertNull(result[0]);
        click(alert, BUTTON_POSITIVE);
        assertTrue(result[0]);
    }

    static GetIssuesResponse reply(String... values) {
        GetIssuesResponse reply = new GetIssuesResponse();
        // Arguments must come in key and value pairs, as values[i] and values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            reply.values.put(values[i], values[i + 1]);
        }
        return reply;
    }

    /** The message of the dialog that the reply leads to, on a helper that is loading. */
    String route(Main main, GetIssuesResponse reply, ResponseException error) throws Exception {
        // Each call builds a new loading helper on account 102, so the routes share no state.
        OrderHelper helper = ServiceLocator.instance.createOrderHelper(main).setIssue(herald(1), account(102));
        helper.loading = true;
        helper.handleResponse(reply, error);
        // idle() lets the dialog chosen by handleResponse show before its message is read.
        idle();
        return message(dialog());
    }

    @Test
    public void handleResponseRoutesEachResult() throws Exception {
        Main main = launch();
        // Result 10 with an external-service response shows that text. Accepting it opens the
        // issue screen with an id made of cid and issue-date, with the dashes removed.
        assertEquals("Linked to your library.", route(main, reply("result", "10", "external-service-response", "Linked to your library.",
                "cid", "hrld", "issue-date", "2026-01-02"), null));
        click(dialog(), BUTTON_POSITIVE);
        assertEquals("hrld20260102", ((GetIssuesResponse) ServiceLocator.instance.getRouter().getIssueArgs().getParcelable("get_issues_result")).getIssueId());
        ServiceLocator.instance.getAppSettings().appMode.paid = false;
        // Once appMode.paid is false, result 10 shows the subscription-behaviour text.
        assertEquals("Your plan renews on Monday.", route(main, reply("result", "10", "subscription-behaviour", "Your plan renews on Monday."), null));
        // Known request-access codes such as 102 and 451 use their string resources, even when a
        // full description is present.
        assertEquals(getString(R.string.error_request_access_result_102), route(main, reply("result", "6", "request-access-result", "102"), null));
        assertEquals(getString(R.string.error_request_access_result_451), route(main, reply("result", "7", "request-access-result", "451",
                "result-full-description", "Blocked."), null));
        // The unmapped code 499 falls back to result-full-description.
        assertEquals("Blocked.", route(main, reply("result", "7", "request-access-result", "499", "result-full-description", "Blocked."), null));
        // A result of 6 with only a description, and a bare result of 3, both end in the general
        // ordering error.
        assertEquals(getString(R.string.error_ordering_issue), route(main, reply("result", "6", "result-description", "SubscriptionNotValid"), null));
        assertEquals(getString(R.string.error_ordering_issue), route(main, reply("result", "3"), null));
        // With no reply, the exception's own message is shown.
        assertEquals("Server is down", route(main, null, new ResponseException("Server is down", null)));
    }

    static String getString(int id) {
        return ServiceLocator.instance.context.getString(id);
    }

    @Test
    public void pickServiceFollowsTappedPreferredBalanceAndEnabled() throws Exception {
        launch();
        // account() selects each service in turn; all three get the same newspaper below.
        Service enabled = account(101), rich = account(102), poor = account(103);
        DatabaseHelper db = ServiceLocator.instance.getDatabaseHelper();
        for (Service s : new Service[]{enabled, rich, poor}) {
            db.saveNewspaper(s, "hrld", "The Herald", false);
            // Only the first service is enabled, and each starts with a new IssueLoadedEvent as
            // its sync state.
            s.enabled = s == enabled;
            s.syncState = new IssueLoadedEvent();
        }
        rich.syncState.balance = 5;
        // A tapped service is chosen whatever the balances are.
        assertSame(poor, pick(poor));
        // A preference Order-PreferService-<cid> holding a service id picks that service when
        // nothing was tapped.
        ServiceLocator.instance.getPreferences().getPrefs().edit().putLong("Order-PreferService-hrld", poor.id).commit();
        assertSame(poor, pick(null));
        ServiceLocator.instance.getPreferences().getPrefs().edit().clear().commit();
        // Without a preference, a service with balance wins. With no balance anywhere the last one
        // wins, and an enabled service with balance beats them all.
        assertSame("a service with balance", rich, pick(null));
        rich.syncState.balance = 0;
        assertSame("the last one without balance", poor, pick(null));
        enabled.syncState.balance = 10;
        assertSame("the enabled one, with balance", enabled, pick(null));
    }

    static Service pick(Service tapped) {
        OrderHelper.OrderState state = new OrderHelper.OrderState();
        state.cid = "hrld";
        List<Service> valid = new ArrayList<>();
        OrderHelper.pickService(new Newspaper("hrld"), tapped, valid, state);
        // pickService sets state.service and sets issueInfo to that service's own syncState
        // object.
        assertSame(state.service.syncState, state.issueInfo);
        return state.service;
    }
}
