/*
 * Drives the payment options screen end to end on a launched Main. reader() adds an account with a
 * chosen balance to the test server's data. open() orders an issue for that account and waits
 * until the options screen is on top of the dialog router with its products loaded. top() and
 * click() then steer whatever screen is on top. Issue targets posted on RxBus are collected in
 * targets: an empty list proves no issue was opened, and the first entry names the issue that was.
 * Store offers and the build's product list must be set before open(), and they are reset after
 * every test.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.theheraldeedition.android.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account.api.AccountApi;
import app.authorization.AuthorizationFragment;
import app.orders.OrderHelper;
import start.AppTest;

import static app.orders.OrderHelperTest.account;
import static app.orders.OrderHelperTest.awaitDownloaded;
import static app.orders.OrderHelperTest.dialog;
import static app.orders.OrderHelperTest.herald;
import static app.orders.OrderHelperTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payment options as ordering an issue that must be bought opens them. */
public class PaymentOptionsFragmentTest extends AppTest {
    /**
     * Static, so ids keep rising across the tests of one run and each reader() account gets an id
     * not used before, starting at 300; ids 0 and 1, which other tests here pass to account(),
     * stay clear of this range.
     */
    private static int nextId = 300;
    private Main main;
    /**
     * Filled by the RxBus subscription made in open() and never cleared here, so each test counts
     * on JUnit's fresh instance per test method.
     */
    private final List<OrderHelper.IssueTarget> targets = new ArrayList<>();

    /** A new reader of the news server with the balance and a lapsed subscription, signed in. */
    static Service reader(double balance) throws Exception {
        // Post-increment: the first call uses 300 and leaves 301 for the next call.
        int id = nextId++;
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("name", "herald");
        account.addProperty("accountType", "RegisteredUser");
        // User name, password, access code and activation id all embed the id, so a test can
        // rebuild the credentials, as the sign-in test does with "pw-" plus the id.
        account.addProperty("userName", "reader" + id + "@herald.example");
        account.addProperty("password", "pw-" + id);
        account.addProperty("accessCode", "ac-" + id);
        account.addProperty("activationId", "act-" + id);
        account.addProperty("firstName", "Pat");
        account.addProperty("lastName", "Payer");
        account.addProperty("balance", balance);
        // With autoRenew off and a single closed period, the account has no active plan until a
        // purchase adds one; trialPlanIsTakenAndTheIssueOpens checks isActive() only after paying.
        account.add("subscription", JsonParser.parseString("{\"name\": \"Herald Digital\", \"autoRenew\": false, \"periods\": [{\"start\": \"2024-06-01\", \"end\": \"2024-12-01\"}]}"));
        // Added to the test server's accounts before account(id) is called, so the returned
        // Service refers to an account the server knows.
        server.data("accounts").getAsJsonArray().add(account);
        return account(id);
    }

    /** Orders The Herald of days ago on the account and waits for the payment options' products. */
    PaymentOptionsFragment open(Service service, int daysAgo) throws Exception {
        // Kept in a field because top() and the tests read the dialog router and the on-screen
        // texts from it after open() returns.
        main = launch();
        View tryForFree = main.findViewById(R.id.splash_try_for_free);
        // The splash button exists only when the start screen shows; clicking it and waiting for
        // the Closed start state makes the order start over the main screen.
        if (tryForFree != null) {
            tryForFree.performClick();
            await(() -> main.viewModel.getState().getValue() == k.a.a.a.startup.StartView.StartState.Closed);
        }
        // Subscribed before startOrder(), so any issue target posted while the options are open,
        // or once they are closed, ends up in targets.
        RxBus.listen(OrderHelper.IssueTarget.class).subscribe(targets::add);
        ServiceLocator.instance.createOrderHelper(main).setIssue(herald(daysAgo), service).startOrder();
        // Waits for three things in order: the options screen on top of the dialog router, its
        // view created, and its product loading view either absent or GONE. Only then are the
        // store products in place for the asserts that read texts.
        await(() -> top() instanceof PaymentOptionsFragment && top().getView() != null
                && (top().getView().findViewById(R.id.products_loading_view) == null
                || top().getView().findViewById(R.id.products_loading_view).getVisibility() == View.GONE));
        return (PaymentOptionsFragment) top();
    }

    /**
     * The last backstack entry is the visible dialog screen. An empty backstack would throw, so
     * call this only after open().
     */
    Controller top() {
        List<RouterTransaction> backstack = main.getDialogRouter().getBackstack();
        return backstack.get(backstack.size() - 1).controller();
    }

    /**
     * idle() lets the work posted by the click run before the caller inspects the next screen. If
     * the id is not in the screen's view, findViewById returns null and the click throws.
     */
    void click(Controller screen, int id) {
        screen.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Runs after every test: it clears the store offer and the build's product list, so a product
     * set up by one test does not appear in the next.
     */
    @After
    public void withdrawOffers() {
        BillingClient.offer(null);
        ServiceLocator.instance.getAppSettings().oemBuildParams.products = new ArrayList<>();
    }

    @Test
    public void anIssueToBuyShowsItsProducts() throws Exception {
        // The build lists the product id and the store offers details for the same id; the store
        // row asserted below shows that product's title and its $2.49 price.
        ServiceLocator.instance.getAppSettings().oemBuildParams.products = List.of("hrld_issue");
        BillingClient.offer(new SkuDetails("hrld_issue", "One issue of The Herald", "$2.49"));
        open(reader(0.5), 4);
        // The date is formatted the way the screen shows it: four days before today, as dd MMM
        // yyyy with US month names.
        String date = LocalDate.now().minusDays(4).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Choose how to read", "The Herald", "This issue", date, "$1.99",
                "Weekend reading", "$3.99", "Buy in the app store", "One issue of The Herald", "$2.49",
                "Herald Digital", "Unlimited issues", "7 days free, then $9.99 a month", "Compare plans")));
        // The trial line folds $9.99 into a sentence, so the bare price must not appear as a text
        // of its own.
        assertFalse("the trial's price is not shown", texts.contains("$9.99"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Plans are charged to your account")));
        assertFalse("a registered reader is not asked to sign in", texts.contains("Already a subscriber? Sign in now"));
        assertFalse("hotspots are off in this build", texts.contains("Find free access"));

        // Closing without a choice leaves one entry on the dialog router and posts no issue
        // target.
        click(top(), R.id.dialog_close);
        assertEquals(1, main.getDialogRouter().getBackstackSize());
        assertTrue(targets.isEmpty());
    }

    /**
     * Builds a ProductBundle straight from a bare fragment, without opening the screen. The
     * fragment's issuesResponse must carry a service, because the chosen plans depend on that
     * service's name.
     */
    static PaymentOptionsFragment.ProductBundle bundle(String serviceName, Subscription... plans) throws Exception {
        PaymentOptionsFragment fragment = new PaymentOptionsFragment(new Bundle());
        fragment.issuesResponse = new GetIssuesResponse();
        fragment.issuesResponse.service = account(1);
        fragment.issuesResponse.service.setName(serviceName);
        // ProductBundle is an inner class, so it is created through fragment.new and sees that
        // fragment's issuesResponse; the SparseArray is left empty.
        return fragment.new ProductBundle(new ArrayList<>(List.of(plans)), new SparseArray<>());
    }

    @Test
    public void defaultPlanIsTheFirstPaidElseTheFirstAndTrialsForPressDisplay() throws Exception {
        launch();
        Subscription free = new Subscription(1, "Free", "$0.00", 0, null);
        Subscription monthly = new Subscription(2, "Monthly", "$9.99", 9.99, null);
        Subscription trial = new Subscription(3, "Trial", "$9.99", 9.99, 7);
        // Monthly is the first paid plan, so it wins over the free plan before it and the trial
        // after it.
        assertEquals(List.of(monthly), bundle("herald", free, monthly, trial).selectedSubscriptions);
        // With no paid plan the first plan is chosen; with no plans at all the selection is empty.
        assertEquals(List.of(free), bundle("herald", free).selectedSubscriptions);
        assertTrue(bundle("herald").selectedSubscriptions.isEmpty());
        // Under this other service name, the trial is chosen from the same three plans.
        assertEquals(List.of(trial), bundle("PressDisplay.com", free, monthly, trial).selectedSubscriptions);
    }

    @Test
    public void trialPlanIsTakenAndTheIssueOpens() throws Exception {
        PaymentOptionsFragment options = open(reader(0.5), 5);
        // The featured product's subscribe button starts the trial. The confirmation dialog's
        // positive button then leads to the billing screen.
        options.getView().findViewById(R.id.featured_products).findViewById(R.id.promo_subscribe).performClick();
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top() instanceof BillingController);
        // The 0.5 balance from reader() appears formatted as $0.50.
        assertTrue(texts(main).contains("Charged to your balance of $0.50"));
        click(top(), R.id.billing_pay);
        // Paying posts the issue's target and drops the dialog router back to one entry; once the
        // issue has downloaded, the subscription status is active.
        await(() -> !targets.isEmpty());
        assertEquals(herald(5), targets.get(0).issueId);
        assertEquals(1, main.getDialogRouter().getBackstackSize());
        awaitDownloaded(herald(5));
        assertTrue(AccountApi.getSubscriptionStatus(options.issuesResponse.service).isActive());
    }

    @Test
    public void payingNeedsTheBalanceAndTheStoreAnswersUnpaid() throws Exception {
        // The same store offer as in the first test, so the store row can be clicked later in this
        // test.
        ServiceLocator.instance.getAppSettings().oemBuildParams.products = List.of("hrld_issue");
        BillingClient.offer(new SkuDetails("hrld_issue", "One issue of The Herald", "$2.49"));
        PaymentOptionsFragment options = open(reader(0.5), 6);
        // The 0.5 balance is below the issue's price, so paying ends in the balance error dialog.
        click(options, R.id.product_pay_as_you_go);
        click(top(), R.id.billing_pay);
        await(() -> dialog() != null);
        assertEquals("The balance does not cover the price of this issue.", message(dialog()));
        dialog().dismiss();
        // Back from the billing screen returns to the options, which the next assert checks.
        main.onBackPressed();
        idle();
        assertTrue(top() instanceof PaymentOptionsFragment);

        await(() -> texts(main).contains("Buy in the app store"));
        new ViewGroupText(top().getView(), "Buy in the app store").view.performClick();
        idle();
        // The store's purchase flow returns without a purchase, so the options stay on top and
        // nothing opens.
        assertTrue("the store's flow ends unpaid", top() instanceof PaymentOptionsFragment);
        assertTrue(targets.isEmpty());

        // A purchase the store completes afterwards for the same product id still opens the
        // ordered issue.
        BillingClient.completePurchase(new Purchase("GPA.3300", "hrld_issue"));
        await(() -> !targets.isEmpty());
        assertEquals(herald(6), targets.get(0).issueId);
        awaitDownloaded(herald(6));
    }

    /** The row (a clickable parent) of the text on screen. */
    static final class ViewGroupText {
        /**
         * The grandparent of the first view that matches the text, assumed to be the clickable
         * row.
         */
        View view;

        ViewGroupText(View root, String text) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. An
            // empty result makes get(0) throw.
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Two getParent() calls reach the row. A layout with a different depth would hand back
            // the wrong view.
            view = (View) found.get(0).getParent().getParent();
        }
    }

    @Test
    public void guestSignsInFirstAndComesBackToThePlan() throws Exception {
        // Removing both accounts from the service manager leaves the device with no signed-in
        // reader. The registered account stays on the server for the sign-in below.
        ServiceLocator.instance.getAppSettings().appMode.paid = false;
        Service guest = account(0);
        Service registered = reader(20);
        ServiceLocator.instance.getServiceManager().remove(guest);
        ServiceLocator.instance.getServiceManager().remove(registered);
        PaymentOptionsFragment options = open(guest, 7);
        // Only the guest sees the sign-in prompt; the registered reader in the first test does
        // not.
        assertTrue(texts(main).contains("Already a subscriber? Sign in now"));

        click(options, R.id.product_compare_pans);
        assertTrue(top() instanceof SubscriptionsController);
        // Choosing the yearly plan as a guest sends the guest to sign in first. After signing in,
        // the same plan reaches billing.
        new ViewGroupText(top().getView(), "Herald Digital, a year").view.performClick();
        idle();
        assertTrue("2003: a guest signs in first", top() instanceof AuthorizationFragment);
        ((EditText) top().getView().findViewById(R.id.authorization_user_name_edit)).setText(registered.getUserName());
        ((EditText) top().getView().findViewById(R.id.authorization_password_edit)).setText("pw-" + registered.id);
        click(top(), R.id.authorization_btn_authorize);
        // The wait covers the sign-in round trip. Billing must show the yearly plan, its $89.99
        // price and the signed-in reader's $20.00 balance.
        await(() -> top() instanceof BillingController
                && texts(main).containsAll(List.of("Herald Digital, a year", "$89.99", "Charged to your balance of $20.00")));
        click(top(), R.id.billing_pay);
        // $89.99 exceeds the balance of 20, so paying shows the cannot-process error and posts no
        // issue target.
        await(() -> dialog() != null);
        assertEquals("a year costs more than the balance", ServiceLocator.instance.context.getString(R.string.error_cannot_process_purchase),
                message(dialog()));
        assertTrue(targets.isEmpty());
    }

    @Test
    public void resultsOfTheScreensOverTheOptions() throws Exception {
        PaymentOptionsFragment options = open(reader(0.5), 8);
        // The second loaded plan is handed back as the selected subscription with each result
        // below.
        Subscription yearly = options.productBundle.subscriptions.get(1);
        // onActivityResult is called directly with each request code, and each outcome is read
        // from the screen that is then on top.
        options.onActivityResult(2001, Activity.RESULT_OK, new Intent().putExtra("selected_subscription", yearly));
        idle();
        assertTrue("2001: the plan's payment", top() instanceof BillingController);
        // Back after each billing screen returns to the options before the next result is
        // delivered.
        main.onBackPressed();
        idle();
        options.onActivityResult(2003, Activity.RESULT_OK, new Intent().putExtra("selected_subscription", yearly));
        idle();
        assertTrue("2003 for a reader signed in meanwhile: the plan's payment too", top() instanceof BillingController);
        main.onBackPressed();
        idle();
        options.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue("other results only log", top() instanceof PaymentOptionsFragment);

        // A second signed-in reader now exists, so the 2002 result shows a chooser with two
        // entries instead of going straight on.
        Service other = reader(0.5);
        options.onActivityResult(2002, Activity.RESULT_OK, null);
        idle();
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2002 with two accounts: the chooser", 2, chooser.getListView().getCount());
        // Choosing the second item switches issuesResponse.service to the new reader and carries
        // on with the plan chosen earlier.
        chooser.getListView().performItemClick(null, 1, 1);
        await(() -> top() instanceof BillingController);
        assertEquals("the plan waiting for the sign-in goes on", other, options.issuesResponse.service);
        main.onBackPressed();
        idle();

        // The 2000 result closes the options and opens the ordered issue, which is the first
        // target posted.
        options.onActivityResult(2000, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, main.getDialogRouter().getBackstackSize());
        assertEquals(herald(8), targets.get(0).issueId);
    }
}
