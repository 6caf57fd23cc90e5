/*
 * Drives ordering a single issue: it picks the service to ask, fetches the get-issues reply, and
 * turns that reply into the issue screen, a sign-in prompt, a purchase confirmation or an error
 * dialog. startOrder runs the load on an io thread and delivers it on the main thread, and
 * handleResponse branches on the reply's result code to choose the next step. processPurchase and
 * reloadIssue run the follow-up purchase and refetch in the same Rx style. State shared between
 * these steps lives in OrderState and the loading flag, and the caller's ResultCallback is
 * one-shot, cleared after its first call.
 */
package app.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.IssueDateInfo;
import com.evsanor.pressreader.android.core.net.exception.ResponseException;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.theheraldeedition.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ContextHelper;
import app.auth.AccountTypeFilter;
import app.social.SocialAccountsRepository;
import app.account.api.AccountApi;
import com.evsanor.pressreader.android.di.ServiceLocator;
import app.dialogs.MessageDialog;
import app.dialogs.service.ServiceMessageDialog;
import com.evsanor.pressreader.android.events.RxBus;
import app.issue.IssueRef;
import app.orders.catalog.CatalogService;
import app.orders.data.Newspaper;
import app.orders.data.db.DatabaseHelper;
import app.orders.data.db.DbUtils;
import app.orders.issues.IssueStore;
import app.orders.issues.tasks.IssueTaskRepository;
import app.orders.issues.tasks.TaskHandler;
import app.orders.log.Logger;
import app.orders.net.ExternalAccount;
import app.orders.net.IssueElementListener;
import app.orders.net.LibraryProfile;
import app.orders.net.ServiceRequest;
import app.orders.repository.IssueRepository;
import app.orders.schedule.IssueTask;
import app.settings.AppSettings;
import app.ui.progress.ProgressTransformer;
import dagger.Lazy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Order helper class with issue order logic.
 */
public class OrderHelper {
    /**
     * Every Rx subscription made here is added to this set so that dispose can cancel them
     * together; clear leaves the set usable for later orders.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public final DatabaseHelper databaseHelper;
    public final IssueRepository issueRepository;
    /**
     * Supplies appMode.paid, sdkModeOptions and featureFlags, which choose between purchase,
     * sign-in and install dialogs and their buttons.
     */
    public final AppSettings purchaseSettings;
    public final CatalogService catalogService;
    public final ContextHelper navigator;
    public final AlertDialogFactory alertFactory;
    public final IssueStore issueStore;
    /**
     * Dagger Lazy, so the task repository is only obtained on first get, which happens in
     * saveIssueDate.
     */
    public final Lazy<IssueTaskRepository> issueProvider;
    public final Lazy<SocialAccountsRepository> authProvider;
    /**
     * Used for strings, dialogs and progress UI; several flows check isFinishing first so no
     * dialog is built on a closing activity.
     */
    public Activity activity;
    /**
     * Inputs of the current get-issues request: filled by setIssue or by pickService, and read by
     * requestIssues and the reply handling.
     */
    public final OrderState state;
    public ProgressDialog progressDialog;
    /**
     * Caller's result hook; notifyCallback, invokeCallback and dispose null it, so each order
     * reports at most once unless a new callback is set.
     */
    public ResultCallback callback;
    public ResponseListener listener;
    public PendingDialog pendingListener;
    public NewspaperInfo newspaperInfo;
    public IssueRef issueRef;
    /**
     * Set by startOrder and cleared by the branch that ends an order; it blocks a second
     * startOrder, and false at the end of handleResponse means the error dialog is shown.
     */
    public boolean loading;
    public boolean processing;
    /**
     * Passed to the issue screen and, with a paid, billed, non-device service, makes
     * handleResponse open that screen for result codes other than 10, 3, 6 and 7.
     */
    public boolean showSingleIssueAsLatest;
    public boolean longFormat;
    public boolean paused;

    public Throwable error;
    /** Replies of get-issues that AccountApi.getIssues may reuse. */
    public ExpiringCache<GetIssuesResponse> dataStore;
    /** The issue on the issue screen, and the view that shows its service (if any). */
    public IssueTarget currentIssue;
    public Object serviceListener;

    /**
     * Receives one boolean per order: true when an order completes or its alert is acknowledged,
     * false when a prompt ends it or the issue screen takes over.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * onSuccess gets the get-issues reply when the user picks sign-in from the authorization
     * prompt, through ConfirmClickListener.
     */
    public interface ResponseListener {
        void onSuccess(GetIssuesResponse response);
        void onError(GetIssuesResponse response);
    }

    /**
     * Has no methods; it only serves as the type of pendingListener.
     */
    public interface PendingDialog {

    }

    public OrderHelper(Activity activity,
                       DatabaseHelper databaseHelper,
                       IssueRepository issueRepository,
                       AppSettings purchaseSettings,
                       CatalogService catalogService,
                       ContextHelper navigator,
                       AlertDialogFactory alertFactory,
                       IssueStore issueStore,
                       Lazy<IssueTaskRepository> issueProvider,
                       Lazy<SocialAccountsRepository> authProvider) {
        this.activity = activity;
        this.databaseHelper = databaseHelper;
        this.issueRepository = issueRepository;
        this.purchaseSettings = purchaseSettings;
        this.catalogService = catalogService;
        this.navigator = navigator;
        this.alertFactory = alertFactory;
        this.issueStore = issueStore;
        this.issueProvider = issueProvider;
        this.authProvider = authProvider;
        this.state = new OrderState();
    }

    /**
     * includeSupplements and skipQueue add optional tags to the request body; an externalAccount
     * with an externalId sends result 10 through the library account lookup.
     */
    public static class OrderState {
        public String cid;
        public AccountInfo issueInfo;
        public IssueDateInfo issueDate;
        public ExternalAccount externalAccount;
        public Service service;
        public boolean pending;
        public boolean includeSupplements;
        public boolean skipQueue;
    }

    /**
     * Identifies the issue on the issue screen by service and issue id; openIssueScreen stores one
     * in currentIssue and listens for ones posted on RxBus.
     */
    public static class IssueTarget {
        public String issueId;
        public Service service;

        public IssueTarget(Service service, String issueId, boolean supp) {
            this.issueId = issueId;
            this.service = service;
        }
    }

    /**
     * Cancels pending loads, purchases and lookups and drops the callback so no result is reported
     * afterwards; the helper stays usable because clear keeps the set open.
     */
    public void dispose() {
        disposables.clear();

        if (callback != null) {
            callback = null;
        }
    }

    /**
      * Initiates order in background.
      */
    public void startOrder() {
        // A second start while a load is running is ignored, and so is a start on a finishing
        // activity.
        if (loading || activity.isFinishing()) {
            return;
        }

        loading = true;

        // The callable runs on an io thread, LibraryProfileMapper turns its result into a further
        // Single, the opening progress dialog wraps the stream, and the consumer runs on the main
        // thread.
        LoadIssuesCallable loader = new LoadIssuesCallable(this);
        Single issueObservable = Single.fromCallable(loader)
                .subscribeOn(Schedulers.io())
                .flatMap(new LibraryProfileMapper(this));

        disposables.add(issueObservable
                .compose(new ProgressTransformer<>(activity, R.string.dlg_opening))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderStateConsumer(this), Functions.ON_ERROR_MISSING));
    }

    /**
     * Helper method for showing dialogs with service messages
     */
    public final void showDialog(String message) {
        Activity activity = this.activity;
        ServiceLocator.instance.getAccountManager().getAccount();

        // Uses whatever service state holds at call time; no callback is attached, so this
        // helper's ResultCallback is not touched.
        MessageDialog provider = new ServiceMessageDialog(activity, null, state.service);
        provider.setCallback(null);
        provider.show(message);
    }

    /**
     * @return true if in app billing is enabled
     */
    public final boolean isBillingEnabled() {
        return ServiceLocator.instance.getAppSettings().oemBuildParams.billingEnabled;
    }

    /**
     * Routes a get-issues reply by its result code. Paths that return early hand control to
     * another screen or dialog. Paths that reach the end show errorMessage only when loading is
     * false. Either argument may be null: a null reply with an exception shows that exception's
     * message.
     */
    public void handleResponse(GetIssuesResponse response, ResponseException err) {
        Map<String, String> map = (response == null) ? null : response.values;

        Service service = state.service;
        // Default error text, later replaced by the exception's message or by a code-specific
        // string.
        String errorMessage = this.activity.getString(R.string.error_ordering_issue);

        // No reply map but an exception: its message becomes the error shown by the closing
        // dialog.
        if (map == null && err != null) {
            errorMessage = err.getMessage();
            loading = false;
        } else if (map == null || map.get("result") == null) {
            Object[] args = new Object[0];
            String message = ("Unable to retrieve issue " + state.cid + " " + state.issueDate);
            Logger.instance.log("OrderHelper", message, args);
            loading = false;
        } else if (map.get("result").equals("10")) {
            // External service text is shown as an account-status message whose OK passes the
            // reply to IssueSelectionListener; loading is left unchanged.
            if (!TextUtils.isEmpty((CharSequence) map.get("external-service-response"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.account_status));
                builder.setMessage((CharSequence) map.get("external-service-response"));
                builder.setPositiveButton(R.string.btn_ok, new IssueSelectionListener(this, response));

                builder.show();
            } else if (service == null || service.isDeviceAccount()) {
                showAuthorizationDialog(response);
            } else {
                // In paid mode without in-app billing the user confirms a purchase at
                // price-formatted; with billing enabled the issue screen opens directly.
                if (purchaseSettings.appMode.paid) {
                    if (!isBillingEnabled()) {
                        String priceStr = map.get("price-formatted");
                        String message = this.activity.getString(R.string.dlg_confirm_issue_purchase, priceStr);
                        showPurchaseConfirmation(message, response);
                    } else {
                        openIssueScreen(response, false);
                    }
                } else if (!TextUtils.isEmpty((CharSequence) map.get("subscription-behaviour"))) {
                    showDialog(map.get("subscription-behaviour"));
                } else if (state.externalAccount != null && !TextUtils.isEmpty(state.externalAccount.externalId)) {
                    final ExternalAccount externalAccount = state.externalAccount;

                    disposables.add(authProvider.get().getAccounts()
                            .map(new AccountTypeFilter("library"))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ServiceResultConsumer(this, (LibraryProfile) externalAccount),
                                    new ExternalAccountErrorConsumer(this)));
                } else {
                    AccountInfo info = state.issueInfo;
                    // accountLabel falls back to an empty string when no account info was chosen.
                    response.accountLabel = info != null ? info.label : "";
                    notifyCallback(false);
                    loading = false;
                    openIssueScreen(response, false);
                }
            }

            return;
        } else if (map.get("result").equals("3")) {
            if (!isBillingEnabled()) {
                if (map.get("price") != null) {
                    loading = false;
                    notifyCallback(false);
                    if (purchaseSettings.sdkModeOptions.allowAddAccount) {
                        openIssueScreen(response, false);
                    } else {
                        showAuthorizationDialog(response);
                    }
                    return;
                } else {
                    loading = false;
                }
            } else {
                openIssueScreen(response, false);
                return;
            }
        }
        else if (map.get("result").equals("7")
                || map.get("result").equals("6")) {
            // Device accounts, and a guest with no account, go to sign-in whatever the access result is.
            if (service == null || service.isDeviceAccount()) {
                showAuthorizationDialog(response);
                return;
            }

            // The access result refines codes 6 and 7: 102 and several 4xx codes get their own
            // messages, 103 with a price asks to buy an archived issue, and 202 with billing opens
            // the issue screen.
            String accessResult = map.get("request-access-result");
            if (accessResult == null) {
                Object[] args = new Object[0];
                String message = "Unable to get request-access-result for " + state.cid + " " + state.issueDate;
                Logger.instance.log("OrderHelper", message, args);
                loading = false;
                String description = map.get("result-description");
                // Without an access result, a billed app still opens the issue screen when the
                // description is SubscriptionNotValid; otherwise the generic error follows.
                if (isBillingEnabled() && "SubscriptionNotValid".equals(description)) {
                    openIssueScreen(response, false);
                    return;
                }
            } else if (accessResult.equals("102")) {
                errorMessage = activity.getString(R.string.error_request_access_result_102);
                loading = false;
            } else {
                // 202 only returns early when billing is on; otherwise it falls to the logged
                // generic handling below.
                if (accessResult.equals("202") && isBillingEnabled()) {
                    openIssueScreen(response, false);
                    return;
                }
                if (accessResult.equals("103")) {
                    if (map.get("price") != null) {
                        String formattedPrice = map.get("price-formatted");
                        // When price-formatted is missing, price is reformatted to two decimals:
                        // "2.5" becomes "2.50" in an English locale, while a non-numeric price
                        // throws NumberFormatException.
                        String price = formattedPrice == null
                                ? String.format(Locale.getDefault(), "%.2f",
                                Float.valueOf(Float.parseFloat(map.get("price")))) : formattedPrice;
                        showPurchaseConfirmation(
                                activity.getString(R.string.dlg_confirm_archived_issue_purchase, price), response);
                        return;
                    }
                    // 103 without a price falls through to the generic error.
                    loading = false;
                } else {
                    // Any other access result is logged. The server's result-full-description
                    // replaces the default text, and the listed codes override both, e.g. "410"
                    // always shows the local 410 string.
                    Object[] args = new Object[0];
                    String message = "Request-access-result " + accessResult + " when retrieving "
                            + state.cid + " " + state.issueDate;
                    Logger.instance.log("OrderHelper", message, args);
                    loading = false;
                    if (map.containsKey("result-full-description")) {
                        errorMessage = map.get("result-full-description");
                    }
                    if (accessResult.equals("401")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_401);
                    } else if (accessResult.equals("410")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_410);
                    } else if (accessResult.equals("411")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_411);
                    } else if (accessResult.equals("420")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_420);
                    } else if (accessResult.equals("450")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_450);
                    } else if (accessResult.equals("451")) {
                        errorMessage = activity.getString(R.string.error_request_access_result_451);
                    }
                }
            }
        } else {
            // Any other result code, such as 0: in the latest-issue setup the issue screen opens,
            // and buying a single issue is disallowed only when the code is 0.
            if (showSingleIssueAsLatest && service != null && !service.isDeviceAccount()
                    && purchaseSettings.appMode.paid && isBillingEnabled()) {
                openIssueScreen(response, map.get("result").equals("0"));
                return;
            } else {
                // Otherwise the issue task is recorded and the first queued Alert message, if any,
                // is shown. loading is not changed here, so the closing error dialog appears only
                // if it was already false.
                saveIssueDate();

                boolean handled = false;

                List<ServiceRequest.Message> tmp;
                // ServiceRequest.messages is shared and guarded by its own monitor; the loop
                // iterates a copy so the dialog is built outside the lock, and removal takes the
                // lock again.
                List<ServiceRequest.Message> dialogs = tmp = ServiceRequest.messages;
                synchronized (tmp) {
                    dialogs = new ArrayList<>(dialogs);
                }

                // show the first pending alert message
                for (ServiceRequest.Message alert : dialogs) {
                    if (!ServiceRequest.Message.Type.Alert.equals(alert.type)) {
                        continue;
                    }
                    if (!activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(alert.text);
                        builder.setCancelable(true);
                        // Both cancel and OK report true through the one-shot callback.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                invokeCallback(OrderHelper.this, true);
                            }
                        });
                        builder.setPositiveButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                invokeCallback(OrderHelper.this, true);
                            }
                        });
                        builder.show();
                    }
                    synchronized (tmp) {
                        tmp.remove(alert);
                        handled = true;
                    }
                    break;
                }

                // With no alert to show, success is reported at once.
                if (!handled) {
                    notifyCallback(true);
                }
            }
        }

        // Reached only by paths that did not return; loading being false marks a failure to
        // report.
        if (!loading) {
            if (!activity.isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.error_dialog_title));
                builder.setMessage(errorMessage);
                builder.setPositiveButton(activity.getString(R.string.btn_ok), new SimpleDismissListener(this));
                builder.show();
            }
        }
    }

    /**
     * One-shot: the callback is nulled after it runs, so a later call, such as from a second
     * dialog button, does nothing.
     */
    public final void notifyCallback(boolean status) {
        if (callback != null) {
            callback.onResult(status);
            callback = null;
        }
    }

    /**
     * Ends the order: loading is cleared and the callback gets the result.
     */
    public void finishLoading(boolean success) {
        loading = false;
        notifyCallback(success);
    }

    /**
     * Same one-shot behaviour as notifyCallback in static form, taking the helper explicitly; the
     * alert listeners in handleResponse call it.
     */
    public static void invokeCallback(OrderHelper helper, boolean success) {
        if (helper.callback != null) {
            helper.callback.onResult(success);
            helper.callback = null;
        }
    }

    /**
     * Runs PurchaseCallable on the computation scheduler and delivers on the main thread. The flag
     * starts out holding the cannot-process-purchase message and is shared by the callable and the
     * consumer. PurchaseFinishAction and the consumer share one PurchaseResultCallback, and the
     * finish action runs after success, error or dispose.
     */
    public void processPurchase() {
        BooleanFlag flag = new BooleanFlag<>(activity.getString(R.string.error_cannot_process_purchase));
        PurchaseResultCallback next = new PurchaseResultCallback(this);
        CompositeDisposable disposables = this.disposables;
        PurchaseCallable purchase = new PurchaseCallable(this, flag);

        disposables.add(Single.fromCallable(purchase)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new PurchaseFinishAction(this, next))
                .subscribe(new PurchaseResultConsumer(this, next, flag), Functions.ON_ERROR_MISSING));
    }

    /**
     * Refetches the issue through IssueFetchTask on an io thread under the opening progress
     * dialog; success goes to ReloadIssueConsumer and errors to PurchaseErrorHandler. AuthCallback
     * calls this after sign-in or cancel.
     */
    public void reloadIssue() {
        CompositeDisposable disposables = this.disposables;
        IssueFetchTask request = new IssueFetchTask(this);

        disposables.add(Single.fromCallable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ProgressTransformer<>(activity, R.string.dlg_opening))
                .subscribe(new ReloadIssueConsumer(this), new PurchaseErrorHandler(this)));
    }

    /**
     * Runs get-issues synchronously on the calling thread with a 30000 timeout argument, and
     * returns false at once when no issue date is set.
     */
    public boolean requestIssues(BooleanFlag<String> result) {
        if (state.issueDate == null) {
            return false;
        }

        String cid = state.cid;
        Date date = state.issueDate.date;
        boolean includeSupplements = state.includeSupplements;
        Service service = state.service;
        boolean skipQueue = state.skipQueue;

        // For cid "abcd" the body begins
        // <CID>abcd</CID><issueDate>…</issueDate><enable-purchase-confirmed>1</enable-purchase-confirmed>,
        // followed by the supplements and queue tags when their flags are set.
        StringBuilder sb = new StringBuilder();

        sb.append(("<" + "CID>"));
        sb.append(cid);
        sb.append("</CID>");
        sb.append(("<" + "issueDate>"));
        sb.append(AccountApi.getIssueDateFormat().format(date));
        sb.append("</issueDate>");

        sb.append(("<enable-purchase-confirmed>1</enable-purchase-confirmed>"));
        if (includeSupplements) {
            sb.append("<include-supplements>1</include-supplements>");
        }

        if (skipQueue) {
            sb.append("<skip-message-queue>1</skip-message-queue>");
        }

        String requestBuilder = sb.toString();
        BooleanFlag<Boolean> success = new BooleanFlag<>(true);
        ServiceRequest task = new ServiceRequest("get-issues", false, false);

        task.body = requestBuilder;
        // result is only handed to the listener here; this method never writes it.
        task.root.getChild("issue").setStartElementListener(new IssueElementListener(success, result));

        // Exceptions from execute, AssertionError included, are printed and not rethrown, so the
        // return value is whatever success holds afterwards; it starts as true.
        try {
            task.execute(service, null, 30000);
        } catch (AssertionError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success.value;
    }

    /**
     * data must be non-null because its issue id is read. Each call adds another RxBus
     * subscription for IssueTarget events, handled by IssueStateHandler on the main thread, which
     * lasts until dispose.
     */
    public final void openIssueScreen(final GetIssuesResponse data, Boolean noBuying) {

        disposables.add(RxBus.instance.observe(OrderHelper.IssueTarget.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IssueStateHandler(this)));

        currentIssue = new IssueTarget(state.service, data.getIssueId(), false);
        Bundle arguments = new Bundle();

        arguments.putParcelable("get_issues_result", data);
        arguments.putBoolean("is_long", longFormat);
        arguments.putParcelable("newspaper_info", newspaperInfo);
        arguments.putBoolean("show_single_issue_as_latest", showSingleIssueAsLatest);
        // handleResponse passes true here only for result 0 in the latest-issue path.
        arguments.putBoolean("not_allow_buying_single_issue", noBuying);

        boolean newNavigation = ServiceLocator.instance.getAppSettings().featureFlags.newNavigation;
        navigator.showIssue(ContextHelper.wrap(activity), arguments);
    }

    /**
     * The task id is cid followed by the date as yyyyMMdd in the US locale, e.g. "abcd" plus eight
     * digits. Nothing happens without an issue date, and load errors are only printed.
     */
    public final void saveIssueDate() {
        if (state.issueDate != null) {
            String cid = state.cid + new SimpleDateFormat("yyyyMMdd", Locale.US).format(state.issueDate.date);
            IssueTask request = new IssueTask(cid, "");
            issueProvider.get().load(request)
                    .subscribe(new TaskHandler(request), Throwable::printStackTrace, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
    }

    /**
     * Chooses the ordering service for one newspaper and fills state.service and state.issueInfo,
     * while validList collects the usable services in scan order. A service is usable when it is
     * available, active and has account info from its syncState or from AccountApi.
     */
    public static void pickService(Newspaper newspaper, Service tappedService, List<Service> validList, OrderState state) {
        DatabaseHelper dbHelper = ServiceLocator.instance.getDatabaseHelper();

        String cid = newspaper.cid;

        List<Service> validServices = new LinkedList<>();

        // Services come from the newspapers rows for this cid; ids with no Service are skipped,
        // and the cursor is closed even if reading throws.
        Cursor cursor = DbUtils.query(ServiceLocator.instance.database.getReadableDatabase(), "newspapers", null,
                "cid=?", new String[]{String.valueOf(cid)}, null);
        if (cursor != null) {
            try {
                int serviceIdIndex = cursor.getColumnIndex("service_id");
                while (cursor.moveToNext()) {
                    Service service = dbHelper.services.getById(cursor.getLong(serviceIdIndex));
                    if (service != null) {
                        validServices.add(service);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        if (!validServices.isEmpty()) {
            for (Service s : validServices) {
                // The tapped service wins when it is usable. The match is by reference, so an
                // equal but distinct Service object does not count.
                if (s == tappedService && ServiceLocator.instance.getServiceManager().isAvailable(s) && s.active) {
                    AccountInfo info = s.syncState;
                    if (info == null) {
                        info = AccountApi.getAccountInfo(s);
                    }
                    if (info != null) {
                        validList.add(s);
                        state.service = s;
                        state.issueInfo = info;
                        break;
                    }
                }
            }

            // The second pass runs only when nothing has been chosen yet. Priority is the stored
            // preferred id, then the first non-enabled service with enough balance, then after the
            // loop the last enabled service if a subscription is active or its balance is enough,
            // then the last other usable service, then the first entry in validList.
            if (state.service == null) {
                Service serviceDefault;
                // try to find preferred
                String key = "Order-PreferService-" + state.cid;
                // The preference is stored under a key built from state.cid and defaults to -1, so
                // only positive ids can match.
                long id = ServiceLocator.instance.getPreferences().getPrefs().getLong(key, -1);

                serviceDefault = null;
                Service serviceSelected = null;
                for (Service s : validServices) {
                    if (!ServiceLocator.instance.getServiceManager().isAvailable(s) || !s.active) {
                        continue;
                    }

                    AccountInfo info = s.syncState;
                    if (info == null) {
                        info = AccountApi.getAccountInfo(s);
                    }
                    if (info == null) {
                        continue;
                    }

                    validList.add(s);

                    if (id > 0 && id == s.id) {
                        state.service = s;
                        state.issueInfo = info;
                        continue;
                    }
                    if (s.enabled) {
                        serviceDefault = s;
                        continue;
                    }
                    // Example: usable A is enabled and B is not enabled with balance at or above
                    // minBalance, with no preference stored. A becomes serviceDefault, B is chosen
                    // here, and the method returns with B.
                    if (info.balance >= ServiceLocator.instance.getAppSettings().minBalance && state.service == null) {
                        state.service = s;
                        state.issueInfo = info;
                        continue;
                    }
                    serviceSelected = s;
                }
                if (state.service != null) {
                    return;
                }
                if (serviceDefault != null && (ServiceLocator.instance.getUserSettings().subscription.isActive()
                        || serviceDefault.syncState.balance >= ServiceLocator.instance.getAppSettings().minBalance)) {
                    state.service = serviceDefault;
                    state.issueInfo = serviceDefault.syncState;
                } else if (serviceSelected != null) {
                    state.service = serviceSelected;
                    state.issueInfo = serviceSelected.syncState;
                } else {
                    // Last fallback is the first usable service listed, though validList may also
                    // hold entries the caller added earlier.
                    if (validList.size() > 0) {
                        state.service = validList.get(0);
                        state.issueInfo = validList.get(0).syncState;
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a live activity. In free mode, or with billing but no products, the
     * order is first ended with false; if accounts can be added the issue screen opens instead of
     * the prompt, otherwise the prompt still follows.
     */
    public final void showAuthorizationDialog(GetIssuesResponse response) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!purchaseSettings.appMode.paid
                || isBillingEnabled() && purchaseSettings.oemBuildParams.products.isEmpty()) {

            loading = false;
            notifyCallback(false);

            if (purchaseSettings.sdkModeOptions.allowAddAccount) {
                openIssueScreen(response, false);
                return;
            }
        }

        // A single flag is shared by every button and the cancel listener, so only the first
        // action takes effect.
        final BooleanFlag result = new BooleanFlag<>(false);

        // The prompt uses the app's edition name, or the chosen service's display name when that
        // string is empty.
        String name = this.activity.getString(R.string.smart_edition_name);

        if (name.isEmpty()) {
            Service service = state.service;
            if(service != null) {
                name = service.getDisplayName();
            }
        }

        String message = this.activity.getString(R.string.authorization_text, name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.account_status));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new CancelDialogListener(this, result));

        AppSettings.SdkModeOptions sdkModeOptions = this.purchaseSettings.sdkModeOptions;

        // Buttons follow the SDK options: sign-in plus an optional sign-up when accounts can be
        // added, install plus cancel when suggesting the full version is allowed, and cancel alone
        // otherwise.
        if (sdkModeOptions.allowAddAccount) {
            builder.setPositiveButton(R.string.sing_in,
                    new ConfirmClickListener(this, result, response));

            if (!this.purchaseSettings.featureFlags.isHideRegister()) {
                builder.setNegativeButton(R.string.sign_up,
                        new SignUpClickListener(this, result, response));
            }
        } else if (!sdkModeOptions.disableSuggestInstallPressReader) {
            builder.setPositiveButton(R.string.install_fullversion, new InstallFullVersionListener(this));
            builder.setNegativeButton(R.string.btn_cancel, new CancelClickListener(this, result));
        } else {
            builder.setNegativeButton(R.string.btn_cancel, new CancelClickListener(this, result));
        }

        if (!this.activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Without a signed-in, non-device service the user is sent to sign in instead. The dialog
     * cannot be cancelled, so one of its two buttons ends it, and the confirmed flag makes only
     * the first tap count.
     */
    public void showPurchaseConfirmation(String message, GetIssuesResponse response) {
        Service service = state.service;
        if (service == null || service.isDeviceAccount()) {
            showAuthorizationDialog(response);
        } else {
            BooleanFlag<Boolean> confirmed = new BooleanFlag<>(false);
            if (!this.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.confirmation));
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(this.activity.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        if (!confirmed.value && !OrderHelper.this.activity.isFinishing()) {
                            confirmed.value = Boolean.TRUE;
                            dialog.dismiss();
                            // Confirm starts the purchase; the callback is not notified here.
                            processPurchase();
                        }
                    }
                });
                builder.setNegativeButton(this.activity.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                if (!confirmed.value && !OrderHelper.this.activity.isFinishing()) {
                                    confirmed.value = Boolean.TRUE;
                                    dialog.dismiss();
                                    // Decline ends the order and reports false.
                                    loading = false;
                                    notifyCallback(false);
                                }
                            }
                        });
                builder.show();
            }
        }
    }

    /**
     * issueId must be a four-character cid followed by an eight-digit yyyyMMdd date. Shorter ids
     * throw StringIndexOutOfBoundsException, and an unparsable date becomes
     * IllegalArgumentException. The method returns this for chaining.
     */
    public OrderHelper setIssue(final String issueId, Service service) {
        String cid = issueId.substring(0, 4);

        Date date;

        try {
            date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(issueId.substring(4, 12));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid issue format");
        }

        state.cid        = cid;
        state.issueDate  = new IssueDateInfo(date);
        state.service    = service;

        return this;
    }
}
