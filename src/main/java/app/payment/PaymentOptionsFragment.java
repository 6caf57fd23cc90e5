/*
 * Shows the purchase options for one issue in a dialog and routes the user's choice to the
 * matching purchase, sign-in or subscription screen. onCreateView reads the issue response from
 * the arguments and creates the billing helper. It then starts loadPaymentData, which zips the
 * catalog, the payment info and the SKU details into a ProductBundle and hands it to
 * ProductBundleConsumer. Click listeners store the chosen product or subscription in fields and
 * open further screens with request codes 2000, 2001, 2003 or the sign-in code, and
 * onActivityResult continues the flow from their results. Every Rx subscription goes into one
 * CompositeDisposable, which onDestroyView clears along with the dialog, billing and order
 * resources.
 */
package app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;

import com.android.billingclient.api.Purchase;
import com.evsanor.pressreader.android.core.GetIssuesResponse;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.purchase.BundleProduct;
import com.evsanor.pressreader.android.iap.IapProduct;
import com.evsanor.pressreader.android.registration.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.pressreader.android.view.URLSpanNoUnderline;
import com.evsanor.theheraldeedition.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.evsanor.pressreader.android.BaseActivity;
import app.ContextHelper;
import app.account.api.AccountApi;
import app.news.android.core.billing.BillingHelper;
import app.news.android.core.catalog.CatalogLoader;
import app.news.android.core.catalog.ProductIcon;
import app.news.android.core.dialogs.PaymentDialogHolder;
import com.evsanor.pressreader.android.events.RxBus;
import app.news.android.core.features.events.PaymentEvent;
import app.core.events.ServiceSelectedEvent;
import app.orders.log.Logger;
import app.orders.OrderHelper.IssueTarget;
import app.news.android.core.features.reading.IssueOpener;
import com.evsanor.pressreader.android.di.ServiceLocator;
import app.news.android.core.orders.OrderProcessor;
import app.news.android.core.ui.ViewHelper;
import app.util.date.DateFormats;
import app.text.links.LinkTouchMovementMethod;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

public class PaymentOptionsFragment extends BaseFragment implements DialogResultHost, ControllerChangeHandler.ControllerChangeListener {

    /**
     * Inner rather than static because the constructor reads the outer issuesResponse and
     * disposables, so an instance can only be built once issuesResponse is set.
     * selectedSubscriptions holds the featured subscriptions that populateProducts shows as rows.
     */
    public class ProductBundle {
        public List<Subscription> subscriptions;
        public List<Subscription> selectedSubscriptions = new ArrayList<>();
        public SparseArray<ProductIcon> icons;

        public ProductBundle(List<Subscription> subscriptions, SparseArray<ProductIcon> icons) {
            this.subscriptions = subscriptions;
            this.icons = icons;
            if (issuesResponse.service.isPressDisplay()) {
                // When the service's isPressDisplay check is true, the featured subscriptions come
                // from SubscriptionFilter and are added by SelectedSubscriptionCollector.
                // fromIterable with no scheduler emits synchronously, so the list is filled before
                // the constructor returns.
                disposables.add(Observable.fromIterable(subscriptions).filter(SubscriptionFilter.INSTANCE).subscribe(new SelectedSubscriptionCollector(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
            } else if (subscriptions.size() >= 1) {
                // the first subscription that is not free, otherwise the first one
                for (Subscription subscription : subscriptions) {
                    if (!subscription.isFree()) {
                        selectedSubscriptions.add(subscription);
                        return;
                    }
                }
                // Reached only when every subscription is free. For example, [free1, free2]
                // selects [free1], while [free1, paidA, paidB] already returned with [paidA]. An
                // empty list skips this branch and leaves selectedSubscriptions empty, so no
                // featured rows appear.
                selectedSubscriptions.add(subscriptions.get(0));
            }
        }
    }

    /**
     * Used outside any RecyclerView as a plain holder for one product row, either found in the
     * layout or inflated from payment_product_info. Any id missing from the given view leaves its
     * field null.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView priceView;
        public ImageView logoView;

        public ProductViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.product_title);
            descriptionView = view.findViewById(R.id.product_description);
            priceView = view.findViewById(R.id.product_price);
            logoView = view.findViewById(R.id.product_logo);
        }
    }

    /**
     * Locale.US keeps the month abbreviation in English whatever the device locale. The pattern
     * gives a two-digit day, a short month and a four-digit year.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public BundleProduct selectedBundleProduct;
    public Subscription selectedSubscription;
    public GetIssuesResponse issuesResponse;
    public BillingInfoUiData billingInfo;
    public ProductBundle productBundle;
    /**
     * Set to 2 when a subscription comes back from the subscriptions screen under request code
     * 2001 or 2003.
     */
    public int pendingPurchaseType;
    public PaymentDialogHolder loadingDialog;
    public Toolbar toolbar;
    public ViewGroup productsItemsView;
    public ViewGroup productsContainer;
    public TextView productTitleView;
    /**
     * Created lazily on the first order and reused for later orders. onDestroyView releases it.
     */
    public OrderProcessor orderManager;
    public BillingHelper billingHelper;

    /**
     * Holds every Rx subscription made by this fragment. onDestroyView calls clear rather than
     * dispose, so the container stays usable if the view is created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public PaymentOptionsFragment(Bundle bundle) {
        super(bundle);
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * The close icon is optional in the layouts, hence the null check. When it is present, tapping
     * it finishes the dialog with RESULT_CANCELED and no data.
     */
    public final void initToolbar(View view, String title) {
        toolbar = view.findViewById(R.id.toolbar);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ImageView imageView = toolbar.findViewById(R.id.dialog_close);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(Activity.RESULT_CANCELED, null);
                }
            });
        }
    }

    /**
     * Returns true when the current service has a registered user, so the caller can go straight
     * on. Otherwise it opens sign-in, passing return_to_payment and the issue response, and
     * listens for ServiceSelectedEvent through ServiceEventFilter and ServiceEventSubscriber. It
     * then returns false so the caller does not continue. Each unregistered call adds one more
     * listener to disposables.
     */
    public boolean launchPurchaseFlow() {
        if (hasValidService()) {
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("return_to_payment", true);
        bundle.putParcelable("get_issues_result", issuesResponse);
        ServiceLocator.instance.getNavigator().showSignIn(getDialogRouter(), bundle, ContextHelper.REQUEST_SIGN_IN);
        disposables.add(RxBus.instance.observe(ServiceSelectedEvent.class).filter(new ServiceEventFilter(this)).subscribe(new ServiceEventSubscriber(this)));
        return false;
    }

    public final void openIssuePurchase() {
        Router dialogRouter = getDialogRouter();
        if (dialogRouter != null) {
            ContextHelper navigator = ServiceLocator.instance.getNavigator();
            // The request code tells onActivityResult whether sign-in is still needed: 2001 for a
            // registered user, 2003 otherwise. The cast requires productBundle.subscriptions to
            // really be an ArrayList, and productBundle must already be loaded. Without a dialog
            // router nothing opens.
            navigator.showSubscriptions(dialogRouter, issuesResponse.service, (ArrayList<Subscription>) productBundle.subscriptions, issuesResponse.subscriptionParams, hasValidService() ? 2001 : 2003);
        }
    }

    public final void populateProducts(ProductBundle productBundle) {
        View view = getView();
        productTitleView.setText(issuesResponse.getTitle());
        // The single-issue row already exists in the layout. Its description is the issue date
        // formatted by formatDate.
        ProductViewHolder singleIssueRow = new ProductViewHolder(view.findViewById(R.id.product_pay_as_you_go));
        singleIssueRow.titleView.setText(R.string.product_single_issue);
        singleIssueRow.descriptionView.setText(formatDate(issuesResponse.getIssueDate()));
        singleIssueRow.priceView.setText(issuesResponse.getPrice());
        singleIssueRow.priceView.setVisibility(View.VISIBLE);
        singleIssueRow.descriptionView.setVisibility(View.VISIBLE);
        singleIssueRow.itemView.setOnClickListener(new PurchaseClickListener(this));
        // Clearing first lets populateProducts run again after loadProducts without duplicating
        // the bundle and in-app rows. Rows are then added in order: bundle products first, then
        // in-app products.
        productsContainer.removeAllViews();
        List<BundleProduct> bundleProducts = issuesResponse.bundleProducts;
        if (bundleProducts != null && bundleProducts.size() > 0) {
            for (BundleProduct bundleProduct : bundleProducts) {
                ProductViewHolder bundleRow = new ProductViewHolder(LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false));
                ((LinearLayout.LayoutParams) bundleRow.rootView.getLayoutParams()).setMargins(0, (int) (AccountApi.getPixelDensity() * 10.0f), 0, 0);
                bundleRow.titleView.setText(bundleProduct.title);
                bundleRow.priceView.setText(bundleProduct.price);
                bundleRow.priceView.setVisibility(View.VISIBLE);
                // Rows that do not renew automatically keep the layout's default description
                // visibility.
                if (bundleProduct.autoRenewable) {
                    bundleRow.descriptionView.setText(R.string.auto_renewed);
                    bundleRow.descriptionView.setVisibility(View.VISIBLE);
                }
                bundleRow.itemView.setOnClickListener(new BundleProductClickListener(this, bundleProduct));
                productsContainer.addView(bundleRow.rootView);
            }
        }
        List<IapProduct> iapProducts = issuesResponse.iapProducts;
        if (iapProducts != null && iapProducts.size() > 0) {
            for (IapProduct iapProduct : iapProducts) {
                ProductViewHolder iapRow = new ProductViewHolder(LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false));
                ((LinearLayout.LayoutParams) iapRow.rootView.getLayoutParams()).setMargins(0, (int) (AccountApi.getPixelDensity() * 10.0f), 0, 0);
                iapRow.titleView.setText(R.string.product_buy_with_play);
                iapRow.descriptionView.setText(iapProduct.description);
                iapRow.priceView.setText(iapProduct.price);
                iapRow.descriptionView.setVisibility(View.VISIBLE);
                iapRow.logoView.setVisibility(View.VISIBLE);
                iapRow.priceView.setVisibility(View.VISIBLE);
                iapRow.itemView.setOnClickListener(new IapProductClickListener(this, iapProduct));
                productsContainer.addView(iapRow.rootView);
            }
        }
        ViewGroup featuredProducts = view.findViewById(R.id.featured_products);
        List<Subscription> selectedSubscriptions = productBundle.selectedSubscriptions;
        // Only a null list hides the featured area. An empty list leaves the area visible with no
        // rows.
        if (selectedSubscriptions == null) {
            featuredProducts.setVisibility(View.GONE);
        } else {
            featuredProducts.removeAllViews();
            for (Subscription subscription : selectedSubscriptions) {
                // productsContainer is passed only to resolve layout params and is not attached
                // to. The row is added to featuredProducts below with its own
                // MATCH_PARENT/WRAP_CONTENT params and a 10 dp bottom margin.
                View subscriptionView = LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false);
                View.OnClickListener onClickListener = new SubscriptionClickListener(this, subscription);
                ProductViewHolder subscriptionRow = new ProductViewHolder(subscriptionView);
                subscriptionRow.titleView.setText(subscription.title);
                subscriptionRow.descriptionView.setText(R.string.product_unlimited_issues);
                subscriptionRow.priceView.setText(subscription.price);
                subscriptionRow.descriptionView.setVisibility(View.VISIBLE);
                subscriptionRow.priceView.setVisibility(View.VISIBLE);
                // For trial subscriptions the price is hidden and promo texts are
                // shown instead. The subscribe button shares the row's listener.
                if (subscription.trialPeriod != null) {
                    String trialText = subscription.formatTrialText(subscriptionView.getResources().getString(R.string.pressreader_7day_trial_2018_list_description));
                    TextView promoDescription = subscriptionView.findViewById(R.id.promo_description);
                    promoDescription.setText(trialText);
                    promoDescription.setVisibility(View.VISIBLE);
                    String trialDatePriceText = subscription.formatTrialText(subscriptionView.getResources().getString(R.string.pressreader_7day_trial_2018_list_description_date_price));
                    TextView promoDatePrice = subscriptionView.findViewById(R.id.promo_description_date_price);
                    promoDatePrice.setText(trialDatePriceText);
                    promoDatePrice.setVisibility(View.VISIBLE);
                    subscriptionRow.priceView.setVisibility(View.GONE);
                    View subscribeButton = subscriptionView.findViewById(R.id.promo_subscribe);
                    subscribeButton.setVisibility(View.VISIBLE);
                    subscribeButton.setOnClickListener(onClickListener);
                }
                subscriptionRow.itemView.setOnClickListener(onClickListener);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = AccountApi.dpToPx(10);
                featuredProducts.addView(subscriptionView, layoutParams);
            }
        }
        ProductViewHolder compareRow = new ProductViewHolder(view.findViewById(R.id.product_compare_pans));
        compareRow.titleView.setText(R.string.product_compare);
        compareRow.itemView.setOnClickListener(new ComparePlansClickListener(this));
        ProductViewHolder findAccessRow = new ProductViewHolder(view.findViewById(R.id.product_find_access));
        findAccessRow.logoView.setVisibility(View.VISIBLE);
        findAccessRow.titleView.setText(R.string.product_find_access);
        findAccessRow.logoView.setImageResource(R.drawable.i_hotspot);
        findAccessRow.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
        findAccessRow.itemView.setOnClickListener(new FindAccessClickListener(this));
        TextView footerView = view.findViewById(R.id.product_footer);
        // The cast relies on fromHtml returning mutable text. stripUnderlines works on that text
        // in place, because its return value is not used.
        Spannable footerText = (Spannable) Html.fromHtml(ServiceLocator.instance.context.getString(R.string.product_footer));
        URLSpanNoUnderline.stripUnderlines(footerText);
        footerView.setText(footerText);
        footerView.setMovementMethod(LinkMovementMethod.getInstance());
        footerView.setLinkTextColor(ServiceLocator.instance.context.getResources().getColorStateList(R.color.pressreader_main_green));
        View findAccessLayout = view.findViewById(R.id.product_find_access_layout);
        int signInVisibility = View.VISIBLE;
        // The find-access row shows only when the hotspots feature flag is on.
        findAccessLayout.setVisibility(ServiceLocator.instance.getConfig().getFeatureFlags().isHotspotsEnable() ? View.VISIBLE : View.GONE);
        View signInContainer = view.findViewById(R.id.product_sign_in_container);
        // The sign-in prompt is visible by default and is hidden only when the auth state for this
        // service's name reports that sign-in is not possible.
        if (!ServiceLocator.instance.getServiceManager().getAuthState(issuesResponse.service.getName()).canSignIn()) {
            signInVisibility = View.GONE;
        }
        signInContainer.setVisibility(signInVisibility);
        TextView signInView = view.findViewById(R.id.product_sign_in);
        Spannable signInText = (Spannable) Html.fromHtml(ServiceLocator.instance.context.getString(R.string.sign_in_now));
        URLSpanNoUnderline.stripUnderlines(signInText);
        signInView.setText(signInText);
        // Taps on the sign-in link go to SignInLinkHandler through LinkTouchMovementMethod, unlike
        // the footer, whose links use the platform LinkMovementMethod.
        signInView.setMovementMethod(LinkTouchMovementMethod.create(new SignInLinkHandler(this)));
        signInView.setLinkTextColor(ServiceLocator.instance.context.getResources().getColorStateList(R.color.pressreader_main_green));
        // Runs after every row and listener is in place.
        ViewHelper.prepare(this);
    }

    /**
     * Prefers the service the service manager currently holds under the same name, because the
     * copy in issuesResponse was read from the arguments and can miss a sign-in that happened
     * later. It falls back to that copy when the manager has no match.
     */
    public final boolean hasValidService() {
        Service service = ServiceLocator.instance.getServiceManager().getService(issuesResponse.service.getName());
        if (service == null) {
            service = issuesResponse.service;
        }
        return service.isRegisteredUser();
    }

    public final void onPurchaseSuccess() {
        // Posts an IssueTarget for the issue, with its flag set to true, on the bus before the
        // issue is opened, so other subscribers learn of the purchase even when openAfterPurchase
        // is false.
        RxBus.instance.subject.onNext(new IssueTarget(issuesResponse.service, this.issuesResponse.getIssueId(), true));
        if (issuesResponse.openAfterPurchase) {
            IssueOpener.open((BaseActivity) getActivity(), issuesResponse.getIssueId(), issuesResponse.getIssueDate());
        }
    }

    public final void orderAndOpenNewspaper(Purchase purchase) {
        // The purchase can be null, in which case the log shows item=null.
        Logger.instance.log("Payment", "orderAndOpenNewspaper item=" + (purchase != null ? purchase.getOrderId() : null), new Object[0]);
        if (this.orderManager == null) {
            this.orderManager = ServiceLocator.instance.createOrderProcessor((BaseActivity) getActivity());
        }
        OrderProcessor orderProcessor = this.orderManager;
        // Every order field is overwritten before start, so the reused processor carries nothing
        // over from an earlier order. The listener is replaced each time with a fresh
        // OrderFinishedListener.
        orderProcessor.issueId = issuesResponse.getIssueId();
        orderProcessor.issueDate = issuesResponse.getIssueDate();
        orderProcessor.service = issuesResponse.service;
        orderProcessor.purchase = purchase;
        orderProcessor.orderOption = issuesResponse.orderOption;
        orderProcessor.openAfterPurchase = issuesResponse.openAfterPurchase;
        orderProcessor.fromPayment = true;
        orderProcessor.openParams = issuesResponse.openParams;
        orderProcessor.listener = new OrderFinishedListener(this);
        orderProcessor.start();
    }

    public final void loadProducts(Service service) {
        // Shows the loading view until ServiceLoadedListener handles the refreshed service, whose
        // payment data is shown first. showProductsContent reverses this.
        getView().findViewById(R.id.products_loading_view).setVisibility(View.VISIBLE);
        this.productsItemsView.setVisibility(View.GONE);
        // The service refresh completes before the payment data loads. observeOn comes before
        // doOnSuccess, so ProductBundleConsumer and ServiceLoadedListener run on the main thread.
        // ignoreElement reduces the result to completion or error for ServiceLoadedListener.
        disposables.add(AccountApi.refreshService(service).andThen(loadPaymentData(service)).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new ProductBundleConsumer(this)).ignoreElement().subscribe(new ServiceLoadedListener(this, service)));
    }

    /**
     * Opens billing for the bundle chosen in selectedBundleProduct. It shares request code 2000
     * with the other purchase screens, so an OK result reaches onPurchaseSuccess and then closes
     * this dialog.
     */
    public final void openBundlePurchase() {
        ContextHelper navigator = ServiceLocator.instance.getNavigator();
        Router dialogRouter = getDialogRouter();
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_bundle_product", this.selectedBundleProduct);
        bundle.putParcelable("get_issues_response", this.issuesResponse);
        bundle.putParcelable("billing_info", this.billingInfo);
        navigator.showBilling(dialogRouter, bundle, 2000);
    }

    public final Single<ProductBundle> loadPaymentData(Service service) {
        // zip emits only after all three sources succeed, and an error from any one of them fails
        // the whole Single. billingHelper and issuesResponse must already be set, because the SKU
        // query reads the product ids from the response when this method is called.
        return Single.zip(DateFormats.toSingle(CatalogLoader.load(service, true)), AccountApi.loadPaymentInfo(service), billingHelper.querySkuDetails(issuesResponse.getProductIds()), new ProductBundleCombiner(this));
    }

    public final void startSubscriptionFlow() {
        Subscription subscription = this.selectedSubscription;
        // A null or non-trial subscription goes straight to the subscription purchase screen under
        // request code 2000. A trial first shows the payment dialog, whose
        // SubscriptionDialogListener decides what follows.
        if (subscription == null || subscription.trialPeriod == null) {
            ServiceLocator.instance.getNavigator().showSubscriptionPurchase(getDialogRouter(), this.selectedSubscription, this.billingInfo, this.issuesResponse.service, false, 2000);
            return;
        }
        // Dismisses any dialog still open so only one is shown. The new one is kept in
        // loadingDialog so onDestroyView can dismiss it.
        if (this.loadingDialog != null) {
            this.loadingDialog.dialog.dismiss();
            this.loadingDialog = null;
        }
        PaymentDialogHolder paymentDialog = new PaymentDialogHolder(getActivity());
        paymentDialog.listener = new SubscriptionDialogListener(this);
        paymentDialog.show();
        this.loadingDialog = paymentDialog;
    }

    /**
     * Same as openBundlePurchase but without a selected bundle product, also under request code
     * 2000.
     */
    public final void openBillingDialog() {
        ContextHelper navigator = ServiceLocator.instance.getNavigator();
        Router dialogRouter = getDialogRouter();
        Bundle bundle = new Bundle();
        bundle.putParcelable("get_issues_response", this.issuesResponse);
        bundle.putParcelable("billing_info", this.billingInfo);
        navigator.showBilling(dialogRouter, bundle, 2000);
    }

    public final void setDialogVisibility(boolean visible) {
        Controller parentController = getParentController();
        // Does nothing unless the parent controller is a DialogContainer.
        if (parentController instanceof DialogContainer) {
            View dialogContent = ((DialogContainer) parentController).dialogContent;
            // INVISIBLE rather than GONE, so the dialog keeps its size while hidden.
            dialogContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showProductsContent() {
        getView().findViewById(R.id.products_loading_view).setVisibility(View.GONE);
        this.productsItemsView.setVisibility(View.VISIBLE);
    }

    /**
     * Only completed changes matter, so nothing happens here.
     */
    @Override
    public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
    }

    @Override
    public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
        // When a push covers the BaseFragment whose current controller is this fragment, the
        // dialog content is hidden. It is shown again when a pop brings that BaseFragment back
        // to the top.
        if (isAttached()) {
            // Both checks require the BaseFragment involved to have this fragment as its current
            // controller, so changes elsewhere in the router leave the dialog alone.
            if (isPush && (from instanceof BaseFragment) && ((BaseFragment) from).getCurrentController() == this) {
                setDialogVisibility(false);
            } else if (!isPush && (to instanceof BaseFragment) && ((BaseFragment) to).getCurrentController() == this) {
                setDialogVisibility(true);
            }
        }
    }

    @Override
    public void measureDialog(int maxHeight, final Point point) {
        View view = getView();
        if (view != null) {
            // The height is the toolbar plus the first child of productsItemsView, so that view
            // needs at least one child. For example, a 56 px toolbar and a 400 px child give
            // point.y = 456. With no view, point is left unchanged.
            final int height = this.productsItemsView.getChildAt(0).getHeight();
            point.y = this.toolbar.getHeight() + height;
            point.x = view.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + (data != null ? data.getExtras() : "null");
        Logger.instance.log("Payment", message, new Object[0]);
        // Any other result code, or an unknown request code, is only logged.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // An OK result for 2001 must carry data, because data is read here without a null
            // check. The user is already registered, so the subscription flow starts at once.
            this.selectedSubscription = data.getParcelableExtra("selected_subscription");
            this.pendingPurchaseType = 2;
            startSubscriptionFlow();
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            // An OK result under 2000 covers bundle, billing and subscription purchases alike.
            onPurchaseSuccess();
            finish(Activity.RESULT_OK, null);
        } else if (requestCode == ContextHelper.REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // With no created service returned, the user picks among the known services. A single
            // service is loaded directly. For several services, for example [A, B], the names
            // become [A's display name, B's display name] in the same order, so
            // ServiceSelectionListener can map the tapped index back into services.
            if (data == null || data.getParcelableExtra("extra_created_service") == null) {
                List<Service> services = ServiceLocator.instance.getServiceManager().getServices();
                if (services.size() == 1) {
                    loadProducts(services.get(0));
                    return;
                }
                String[] names = new String[services.size()];
                int index = 0;
                Iterator<Service> it = services.iterator();
                while (it.hasNext()) {
                    names[index] = it.next().getDisplayName();
                    index++;
                }
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Pressreader_Info_Dialog_Alert);
                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                builder.setTitle(R.string.authorization_select_service).setItems(names, new ServiceSelectionListener(this, services));
                builder.create().show();
                return;
            }
            Service service = data.getParcelableExtra("extra_created_service");
            // Replacing the response's service makes hasValidService, order placement and later
            // reloads use the newly created service.
            this.issuesResponse.service = service;
            loadProducts(service);
        } else if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            // Same handling as 2001, except the user may still be unregistered. launchPurchaseFlow
            // then routes through sign-in again, and the subscription flow follows the sign-in.
            this.selectedSubscription = data.getParcelableExtra("selected_subscription");
            this.pendingPurchaseType = 2;
            // When launchPurchaseFlow returns false, sign-in is under way and
            // startSubscriptionFlow is not called here.
            if (launchPurchaseFlow()) {
                startSubscriptionFlow();
            }
        }
    }

    @Override
    public void onAttach(View view) {
        super.onAttach(view);
        // Only tablets listen to dialog router changes, which drive setDialogVisibility. onDetach
        // removes the listener under the same check, so the two stay paired.
        if (AccountApi.isTablet()) {
            Router dialogRouter = getDialogRouter();
            dialogRouter.addChangeListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        // Must come before loadPaymentData, which queries SKU details through billingHelper.
        this.billingHelper = new BillingHelper(getActivity());
        billingHelper.listener = new BillingListener(this);
        // A boolean resource chooses between the full purchase layout and a layout that offers
        // only nearby gifts and sign-in.
        if (getResources().getBoolean(R.bool.enable_purchase_options)) {
            // Throws at once if analytics has not been set up.
            Objects.requireNonNull(ServiceLocator.instance.analytics);
            view = layoutInflater.inflate(R.layout.payment_options, viewGroup, false);
            initToolbar(view, getString(R.string.select_product));
            this.productTitleView = view.findViewById(R.id.product_title);
            this.productsItemsView = view.findViewById(R.id.products_items_view);
            this.productsContainer = productsItemsView.findViewById(R.id.products_view);
            // Has to be set before loadPaymentData reads its service and product ids.
            this.issuesResponse = getArgs().getParcelable("get_issues_result");
            // ProductBundleConsumer receives the loaded bundle. With ON_ERROR_MISSING, a failed
            // load reaches RxJava's global error handler instead of being handled here.
            disposables.add(loadPaymentData(issuesResponse.service).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductBundleConsumer(this), Functions.ON_ERROR_MISSING));
            // Connects to billing early only when the payment config asks for it.
            if (ServiceLocator.instance.getConfig().payment.preloadBilling) {
                this.billingHelper.connect();
            }
        } else {
            // No payment data is loaded in this layout and productTitleView stays unset, so
            // populateProducts can only run with the purchase layout.
            view = layoutInflater.inflate(R.layout.payment_options_nopayment, viewGroup, false);
            initToolbar(view, getString(R.string.premium_content));
            this.productsItemsView = view.findViewById(R.id.products_items_view);
            this.productsContainer = productsItemsView.findViewById(R.id.products_view);
            this.issuesResponse = getArgs().getParcelable("get_issues_result");
            ProductViewHolder nearbyGiftsRow = new ProductViewHolder(view.findViewById(R.id.product_find_access));
            nearbyGiftsRow.logoView.setVisibility(View.VISIBLE);
            nearbyGiftsRow.descriptionView.setVisibility(View.VISIBLE);
            nearbyGiftsRow.titleView.setText(R.string.nearby_gifts);
            nearbyGiftsRow.descriptionView.setText(R.string.nearby_gifts_description);
            nearbyGiftsRow.logoView.setImageResource(R.drawable.i_hotspot);
            nearbyGiftsRow.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
            nearbyGiftsRow.itemView.setOnClickListener(new NearbyGiftsClickListener(this));
            // Like the find-access row, the nearby-gifts row depends on the hotspots feature flag.
            nearbyGiftsRow.rootView.setVisibility(ServiceLocator.instance.getConfig().getFeatureFlags().isHotspotsEnable() ? View.VISIBLE : View.GONE);
            ProductViewHolder signInRow = new ProductViewHolder(view.findViewById(R.id.product_sign_in));
            signInRow.logoView.setVisibility(View.VISIBLE);
            signInRow.descriptionView.setVisibility(View.VISIBLE);
            signInRow.titleView.setText(R.string.sing_in);
            signInRow.descriptionView.setText(R.string.sing_in_description);
            signInRow.logoView.setImageResource(R.drawable.ic_user);
            signInRow.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
            signInRow.itemView.setOnClickListener(new SignInClickListener(this));
        }
        // Registered in both layouts, so payment events reach PaymentEventConsumer whichever
        // layout is shown.
        this.disposables.add(RxBus.instance.observe(PaymentEvent.class).subscribe(new PaymentEventConsumer(this)));
        ViewHelper.prepare(this);
        return view;
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);
        // The dialog is dismissed before billing is released and subscriptions are cleared, so no
        // dialog outlives the view.
        if (this.loadingDialog != null) {
            this.loadingDialog.dialog.dismiss();
            this.loadingDialog = null;
        }
        this.billingHelper.release();
        this.disposables.clear();
        // orderManager exists only after an order has been placed, hence the null check.
        if (this.orderManager != null) {
            this.orderManager.release();
        }
    }

    @Override
    public void onDetach(View view) {
        super.onDetach(view);
        // Mirrors onAttach: only tablets registered the listener.
        if (AccountApi.isTablet()) {
            getDialogRouter().removeChangeListener(this);
        }
    }
}
