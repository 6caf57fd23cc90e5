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

    public class ProductBundle {
        public List<Subscription> subscriptions;
        public List<Subscription> selectedSubscriptions = new ArrayList<>();
        public SparseArray<ProductIcon> icons;

        /**
         * Reads the outer issuesResponse, so the fragment's issuesResponse must be set before any
         * bundle is built. An empty list leaves selectedSubscriptions empty.
         */
        public ProductBundle(List<Subscription> subscriptions, SparseArray<ProductIcon> icons) {
            this.subscriptions = subscriptions;
            this.icons = icons;
            if (issuesResponse.service.isPressDisplay()) {
                // For press-display services the selection comes from the filtered stream and its
                // collector, not from the loop below.
                disposables.add(Observable.fromIterable(subscriptions).filter(SubscriptionFilter.INSTANCE).subscribe(new SelectedSubscriptionCollector(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
            } else if (subscriptions.size() >= 1) {
                // the first subscription that is not free, otherwise the first one
                for (Subscription subscription : subscriptions) {
                    if (!subscription.isFree()) {
                        selectedSubscriptions.add(subscription);
                        // Only the first paid subscription is selected; the return skips the
                        // all-free fallback.
                        return;
                    }
                }
                // Reached only when every subscription is free.
                selectedSubscriptions.add(subscriptions.get(0));
            }
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView priceView;
        public ImageView logoView;

        public ProductViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.product_title);
            descriptionView = (TextView) view.findViewById(R.id.product_description);
            priceView = (TextView) view.findViewById(R.id.product_price);
            logoView = (ImageView) view.findViewById(R.id.product_logo);
        }
    }

    /**
     * Locale.US keeps the month abbreviation in English whatever the device locale is. The pattern
     * gives a two-digit day, a three-letter month and a four-digit year.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public BundleProduct selectedBundleProduct;
    public Subscription selectedSubscription;
    public GetIssuesResponse issuesResponse;
    public BillingInfoUiData billingInfo;
    public ProductBundle productBundle;
    public int pendingPurchaseType;
    public PaymentDialogHolder loadingDialog;
    public Toolbar toolbar;
    public ViewGroup productsItemsView;
    public ViewGroup productsContainer;
    public TextView productTitleView;
    public OrderProcessor orderManager;
    public BillingHelper dialogHelper;

    public CompositeDisposable disposables = new CompositeDisposable();

    public PaymentOptionsFragment(Bundle bundle) {
        super(bundle);
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public final void initToolbar(View view, String str) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(str);
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.dialog_close);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    finish(Activity.RESULT_CANCELED, null);
                }
            });
        }
    }

    /**
     * Returns true when the user is already registered. Otherwise it opens sign-in with request
     * code 2002 and returns false, and the caller must wait for that result.
     */
    public boolean launchPurchaseFlow() {
        if (hasValidService()) {
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("return_to_payment", true);
        bundle.putParcelable("get_issues_result", issuesResponse);
        ServiceLocator.instance.getNavigator().showSignIn(getDialogRouter(), bundle, ContextHelper.REQUEST_SIGN_IN);
        // Each unregistered call adds one more subscription. All of them are disposed together in
        // onDestroyView.
        disposables.add(RxBus.instance.observe(ServiceSelectedEvent.class).filter(new ServiceEventFilter(this)).subscribe(new ServiceEventSubscriber(this)));
        return false;
    }

    public final void openIssuePurchase() {
        Router dialogRouter = getDialogRouter();
        if (dialogRouter != null) {
            ContextHelper navigator = ServiceLocator.instance.getNavigator();
            GetIssuesResponse getIssuesResponse = issuesResponse;
            Service service = getIssuesResponse.service;
            ProductBundle productBundle2 = productBundle;
            // The request code depends on registration. 2001 goes straight to the subscription
            // flow in onActivityResult, and 2003 goes through launchPurchaseFlow so the user signs
            // in first. The cast requires subscriptions to be an ArrayList.
            navigator.showSubscriptions(dialogRouter, service, (ArrayList<Subscription>) productBundle2.subscriptions, getIssuesResponse.subscriptionParams, hasValidService() ? 2001 : 2003);
        }
    }

    public final void populateProducts(ProductBundle productBundle2) {
        View view = getView();
        productTitleView.setText(issuesResponse.getTitle());
        ProductViewHolder productViewHolder = new ProductViewHolder(view.findViewById(R.id.product_pay_as_you_go));
        productViewHolder.titleView.setText((int) R.string.product_single_issue);
        productViewHolder.descriptionView.setText(formatDate(issuesResponse.getIssueDate()));
        productViewHolder.priceView.setText(issuesResponse.getPrice());
        productViewHolder.priceView.setVisibility(View.VISIBLE);
        productViewHolder.descriptionView.setVisibility(View.VISIBLE);
        productViewHolder.itemView.setOnClickListener(new PurchaseClickListener(this));
        // Cleared first so that a repeated call does not duplicate the bundle and Play rows.
        productsContainer.removeAllViews();
        List<BundleProduct> list = issuesResponse.bundleProducts;
        if (list != null && list.size() > 0) {
            for (BundleProduct bundleProduct : list) {
                ProductViewHolder productViewHolder2 = new ProductViewHolder(LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false));
                ((LinearLayout.LayoutParams) productViewHolder2.rootView.getLayoutParams()).setMargins(0, (int) (AccountApi.getPixelDensity() * 10.0f), 0, 0);
                productViewHolder2.titleView.setText(bundleProduct.title);
                productViewHolder2.priceView.setText(bundleProduct.price);
                productViewHolder2.priceView.setVisibility(View.VISIBLE);
                // Non-renewing bundles keep the description visibility set by the layout.
                if (bundleProduct.autoRenewable) {
                    productViewHolder2.descriptionView.setText(R.string.auto_renewed);
                    productViewHolder2.descriptionView.setVisibility(View.VISIBLE);
                }
                productViewHolder2.itemView.setOnClickListener(new BundleProductClickListener(this, bundleProduct));
                productsContainer.addView(productViewHolder2.rootView);
            }
        }
        List<IapProduct> list2 = issuesResponse.iapProducts;
        if (list2 != null && list2.size() > 0) {
            for (IapProduct iapProduct : list2) {
                ProductViewHolder productViewHolder3 = new ProductViewHolder(LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false));
                ((LinearLayout.LayoutParams) productViewHolder3.rootView.getLayoutParams()).setMargins(0, (int) (AccountApi.getPixelDensity() * 10.0f), 0, 0);
                productViewHolder3.titleView.setText(R.string.product_buy_with_play);
                productViewHolder3.descriptionView.setText(iapProduct.description);
                productViewHolder3.priceView.setText(iapProduct.price);
                productViewHolder3.descriptionView.setVisibility(View.VISIBLE);
                productViewHolder3.logoView.setVisibility(View.VISIBLE);
                productViewHolder3.priceView.setVisibility(View.VISIBLE);
                productViewHolder3.itemView.setOnClickListener(new IapProductClickListener(this, iapProduct));
                productsContainer.addView(productViewHolder3.rootView);
            }
        }
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.featured_products);
        List<Subscription> list3 = productBundle2.selectedSubscriptions;
        // When the selection is empty, the featured group stays visible but holds no rows.
        if (list3 == null) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.removeAllViews();
            for (Subscription subscription : list3) {
                View inflate = LayoutInflater.from(productsContainer.getContext()).inflate(R.layout.payment_product_info, productsContainer, false);
                View.OnClickListener onClickListener = new SubscriptionClickListener(this, subscription);
                ProductViewHolder productViewHolder4 = new ProductViewHolder(inflate);
                productViewHolder4.titleView.setText(subscription.title);
                productViewHolder4.descriptionView.setText(R.string.product_unlimited_issues);
                productViewHolder4.priceView.setText(subscription.price);
                productViewHolder4.descriptionView.setVisibility(View.VISIBLE);
                productViewHolder4.priceView.setVisibility(View.VISIBLE);
                // For trial subscriptions the price is hidden and promo texts are
                // shown instead. The subscribe button shares the row's listener.
                if (subscription.trialPeriod != null) {
                    String format = subscription.formatTrialText(inflate.getResources().getString(R.string.pressreader_7day_trial_2018_list_description));
                    TextView textView = (TextView) inflate.findViewById(R.id.promo_description);
                    textView.setText(format);
                    textView.setVisibility(View.VISIBLE);
                    String format2 = subscription.formatTrialText(inflate.getResources().getString(R.string.pressreader_7day_trial_2018_list_description_date_price));
                    TextView textView2 = (TextView) inflate.findViewById(R.id.promo_description_date_price);
                    textView2.setText(format2);
                    textView2.setVisibility(View.VISIBLE);
                    productViewHolder4.priceView.setVisibility(View.GONE);
                    View findViewById = inflate.findViewById(R.id.promo_subscribe);
                    findViewById.setVisibility(View.VISIBLE);
                    findViewById.setOnClickListener(onClickListener);
                }
                productViewHolder4.itemView.setOnClickListener(onClickListener);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = AccountApi.dpToPx(10);
                viewGroup.addView(inflate, layoutParams);
            }
        }
        ProductViewHolder productViewHolder5 = new ProductViewHolder(view.findViewById(R.id.product_compare_pans));
        productViewHolder5.titleView.setText(R.string.product_compare);
        productViewHolder5.itemView.setOnClickListener(new ComparePlansClickListener(this));
        ProductViewHolder productViewHolder6 = new ProductViewHolder(view.findViewById(R.id.product_find_access));
        productViewHolder6.logoView.setVisibility(View.VISIBLE);
        productViewHolder6.titleView.setText(R.string.product_find_access);
        productViewHolder6.logoView.setImageResource(R.drawable.i_hotspot);
        productViewHolder6.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
        productViewHolder6.itemView.setOnClickListener(new FindAccessClickListener(this));
        TextView textView3 = (TextView) view.findViewById(R.id.product_footer);
        Spannable spannable = (Spannable) Html.fromHtml(ServiceLocator.instance.context.getString(R.string.product_footer));
        URLSpanNoUnderline.stripUnderlines(spannable);
        textView3.setText(spannable);
        textView3.setMovementMethod(LinkMovementMethod.getInstance());
        textView3.setLinkTextColor(ServiceLocator.instance.context.getResources().getColorStateList(R.color.pressreader_main_green));
        View findViewById2 = view.findViewById(R.id.product_find_access_layout);
        int i = View.VISIBLE;
        // The find-access row is shown only when hotspots are enabled in the config.
        findViewById2.setVisibility(ServiceLocator.instance.getConfig().getFeatureFlags().isHotspotsEnable() ? View.VISIBLE : View.GONE);
        View findViewById3 = view.findViewById(R.id.product_sign_in_container);
        // The sign-in row is hidden when the service's auth state does not allow sign-in.
        if (!ServiceLocator.instance.getServiceManager().getAuthState(issuesResponse.service.getName()).canSignIn()) {
            i = View.GONE;
        }
        findViewById3.setVisibility(i);
        TextView textView4 = (TextView) view.findViewById(R.id.product_sign_in);
        Spannable spannable2 = (Spannable) Html.fromHtml(ServiceLocator.instance.context.getString(R.string.sign_in_now));
        URLSpanNoUnderline.stripUnderlines(spannable2);
        textView4.setText(spannable2);
        textView4.setMovementMethod(LinkTouchMovementMethod.create(new SignInLinkHandler(this)));
        textView4.setLinkTextColor(ServiceLocator.instance.context.getResources().getColorStateList(R.color.pressreader_main_green));
        ViewHelper.prepare(this);
    }

    public final boolean hasValidService() {
        // Prefers the service manager's copy, which may be newer than the one carried in the
        // response. Falls back to the response's own service when the manager has no service of
        // that name.
        Service service = ServiceLocator.instance.getServiceManager().getService(issuesResponse.service.getName());
        if (service == null) {
            service = issuesResponse.service;
        }
        return service.isRegisteredUser();
    }

    public final void onPurchaseSuccess() {
        // Posts the IssueTarget before the issue is opened. It is sent even when openAfterPurchase
        // is false.
        RxBus.instance.subject.onNext(new IssueTarget(issuesResponse.service, this.issuesResponse.getIssueId(), true));
        if (issuesResponse.openAfterPurchase) {
            IssueOpener.open((BaseActivity) getActivity(), issuesResponse.getIssueId(), issuesResponse.getIssueDate());
        }
    }

    public final void orderAndOpenNewspaper(Purchase purchase) {
        Logger.instance.log("Payment", "orderAndOpenNewspaper item=" + (purchase != null ? purchase.getOrderId() : null), new Object[0]);
        // Created lazily once and reused. Every field below is overwritten on each call, and
        // onDestroyView releases it.
        if (this.orderManager == null) {
            this.orderManager = ServiceLocator.instance.createOrderProcessor((BaseActivity) getActivity());
        }
        OrderProcessor orderProcessor = this.orderManager;
        orderProcessor.issueId = issuesResponse.getIssueId();
        orderProcessor.issueDate = issuesResponse.getIssueDate();
        GetIssuesResponse getIssuesResponse = issuesResponse;
        orderProcessor.service = getIssuesResponse.service;
        orderProcessor.purchase = purchase;
        orderProcessor.orderOption = getIssuesResponse.orderOption;
        orderProcessor.openAfterPurchase = getIssuesResponse.openAfterPurchase;
        orderProcessor.fromPayment = true;
        orderProcessor.openParams = getIssuesResponse.openParams;
        orderProcessor.listener = new OrderFinishedListener(this);
        orderProcessor.start();
    }

    public final void loadProducts(Service service) {
        // Shows the loading view until ServiceLoadedListener handles the refreshed service, whose
        // payment data is shown first. showProductsContent reverses this.
        getView().findViewById(R.id.products_loading_view).setVisibility(View.VISIBLE);
        this.productsItemsView.setVisibility(View.GONE);
        Disposable disposable = AccountApi.refreshService(service).andThen(loadPaymentData(service)).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new ProductBundleConsumer(this)).ignoreElement().subscribe(new ServiceLoadedListener(this, service));
        disposables.add(disposable);
    }

    public final void openBundlePurchase() {
        ContextHelper navigator = ServiceLocator.instance.getNavigator();
        Router dialogRouter = getDialogRouter();
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_bundle_product", this.selectedBundleProduct);
        bundle.putParcelable("get_issues_response", this.issuesResponse);
        bundle.putParcelable("billing_info", this.billingInfo);
        // Uses the same request code 2000 as openBillingDialog and the subscription purchase, so
        // every successful purchase is handled by one branch.
        navigator.showBilling(dialogRouter, bundle, 2000);
    }

    public final Single<ProductBundle> loadPaymentData(Service service) {
        // Builds one ProductBundle from three sources: the catalog, the account payment info, and
        // the SKU details for the issue's product ids.
        return Single.zip(DateFormats.toSingle(CatalogLoader.load(service, true)), AccountApi.loadPaymentInfo(service), dialogHelper.querySkuDetails(issuesResponse.getProductIds()), new ProductBundleCombiner(this));
    }

    public final void startSubscriptionFlow() {
        // Without a selection or a trial, the purchase screen opens directly with request code
        // 2000. A trial subscription instead shows the payment dialog.
        Subscription subscription = this.selectedSubscription;
        if (subscription == null || subscription.trialPeriod == null) {
            ServiceLocator.instance.getNavigator().showSubscriptionPurchase(getDialogRouter(), this.selectedSubscription, this.billingInfo, this.issuesResponse.service, false, 2000);
            return;
        }
        PaymentDialogHolder paymentDialogHolder = this.loadingDialog;
        // Any earlier dialog is dismissed first, so that at most one is held in loadingDialog and
        // onDestroyView can dismiss it.
        if (paymentDialogHolder != null) {
            paymentDialogHolder.dialog.dismiss();
            this.loadingDialog = null;
        }
        PaymentDialogHolder paymentDialogHolder2 = new PaymentDialogHolder(getActivity());
        paymentDialogHolder2.listener = new SubscriptionDialogListener(this);
        paymentDialogHolder2.show();
        this.loadingDialog = paymentDialogHolder2;
    }

    public final void openBillingDialog() {
        ContextHelper navigator = ServiceLocator.instance.getNavigator();
        Router dialogRouter = getDialogRouter();
        Bundle bundle = new Bundle();
        bundle.putParcelable("get_issues_response", this.issuesResponse);
        bundle.putParcelable("billing_info", this.billingInfo);
        navigator.showBilling(dialogRouter, bundle, 2000);
    }

    public final void setDialogVisibility(boolean z) {
        Controller parentController = getParentController();
        if (parentController instanceof DialogContainer) {
            View dialogContent = ((DialogContainer) parentController).dialogContent;
            // INVISIBLE rather than GONE, so the dialog keeps its size while hidden.
            dialogContent.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showProductsContent() {
        getView().findViewById(R.id.products_loading_view).setVisibility(View.GONE);
        this.productsItemsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeStarted(Controller controller, Controller controller2, boolean z, ViewGroup viewGroup, ControllerChangeHandler changeHandler) {
    }

    @Override
    public void onChangeCompleted(Controller controller, Controller controller2, boolean z, ViewGroup viewGroup, ControllerChangeHandler changeHandler) {
        // When this fragment is the current controller of the incoming BaseFragment (z true), the
        // dialog content is hidden. It is shown again when that fragment is the outgoing one (z
        // false).
        if (isAttached()) {
            if (z && (controller2 instanceof BaseFragment) && ((BaseFragment) controller2).getCurrentController() == this) {
                setDialogVisibility(false);
            } else if (!z && (controller instanceof BaseFragment) && ((BaseFragment) controller).getCurrentController() == this) {
                setDialogVisibility(true);
            }
        }
    }

    @Override
    public void measureDialog(int i, final Point point) {
        // Leaves point unchanged when the view is gone. Otherwise the height is the toolbar plus
        // the first child of productsItemsView, which must have at least one child.
        View view = getView();
        if (view != null) {
            final int height = this.productsItemsView.getChildAt(0).getHeight();
            point.y = this.toolbar.getHeight() + height;
            point.x = view.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Logs the extras, or "null" when no intent came back.
        String str = "onActivityResult requestCode=" + i + ", resultCode=" + i2 + ", data=" + (intent != null ? (Object) intent.getExtras() : "null");
        Object[] objArr = new Object[0];
        Logger.instance.log("Payment", str, objArr);
        // Any other result code, or an unknown request code, is only logged.
        if (i == 2001 && i2 == Activity.RESULT_OK) {
            this.selectedSubscription = (Subscription) intent.getParcelableExtra("selected_subscription");
            this.pendingPurchaseType = 2;
            startSubscriptionFlow();
        } else if (i == 2000 && i2 == Activity.RESULT_OK) {
            onPurchaseSuccess();
            finish(Activity.RESULT_OK, null);
        } else if (i == ContextHelper.REQUEST_SIGN_IN && i2 == Activity.RESULT_OK) {
            // Sign-in may finish without creating a service. In that case the service is taken
            // from the service manager.
            if (intent == null || intent.getParcelableExtra("extra_created_service") == null) {
                List<Service> services = ServiceLocator.instance.getServiceManager().getServices();
                ArrayList arrayList = (ArrayList) services;
                // With one service, its products load without asking. With several, the user picks
                // one. With none, the chooser opens with an empty list.
                if (arrayList.size() == 1) {
                    loadProducts((Service) arrayList.get(0));
                    return;
                }
                String[] strArr = new String[arrayList.size()];
                int index = 0;
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    strArr[index] = ((Service) it.next()).getDisplayName();
                    index++;
                }
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), (int) R.style.Theme_Pressreader_Info_Dialog_Alert);
                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                builder.setTitle(R.string.authorization_select_service).setItems(strArr, new ServiceSelectionListener(this, services));
                builder.create().show();
                return;
            }
            Service service = (Service) intent.getParcelableExtra("extra_created_service");
            // The response's service is replaced before loading, so hasValidService and later
            // purchase requests use the new service.
            this.issuesResponse.service = service;
            loadProducts(service);
        } else if (i == 2003 && i2 == Activity.RESULT_OK) {
            // Same handling as 2001, except the user may still be unregistered. launchPurchaseFlow
            // then routes through sign-in again, and the subscription flow follows the sign-in.
            this.selectedSubscription = (Subscription) intent.getParcelableExtra("selected_subscription");
            this.pendingPurchaseType = 2;
            if (launchPurchaseFlow()) {
                startSubscriptionFlow();
            }
        }
    }

    @Override
    public void onAttach(View view) {
        super.onAttach(view);
        if (AccountApi.isTablet()) {
            Router dialogRouter = getDialogRouter();
            // The contains check keeps repeated attaches from adding this fragment twice. onDetach
            // removes it again.
            dialogRouter.addChangeListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        // Created before the branch because onDestroyView releases it unconditionally, even for
        // the no-payment layout.
        BillingHelper billingHelper = new BillingHelper(getActivity());
        this.dialogHelper = billingHelper;
        billingHelper.listener = new BillingListener(this);
        if (getResources().getBoolean(R.bool.enable_purchase_options)) {
            Objects.requireNonNull(ServiceLocator.instance.analytics);
            view = layoutInflater.inflate(R.layout.payment_options, viewGroup, false);
            initToolbar(view, getString(R.string.select_product));
            this.productTitleView = (TextView) view.findViewById(R.id.product_title);
            ViewGroup viewGroup2 = (ViewGroup) view.findViewById(R.id.products_items_view);
            this.productsItemsView = viewGroup2;
            this.productsContainer = (ViewGroup) viewGroup2.findViewById(R.id.products_view);
            ViewGroup viewGroup3 = (ViewGroup) view.findViewById(R.id.products_parent_view);
            // Must be assigned before loadPaymentData, which reads its product ids, and before any
            // ProductBundle is built.
            GetIssuesResponse getIssuesResponse = (GetIssuesResponse) getArgs().getParcelable("get_issues_result");
            this.issuesResponse = getIssuesResponse;
            Disposable disposable = loadPaymentData(getIssuesResponse.service).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductBundleConsumer(this), Functions.ON_ERROR_MISSING);
            disposables.add(disposable);
            // When enabled, billing connects now instead of at the first purchase.
            if (ServiceLocator.instance.getConfig().payment.preloadBilling) {
                this.dialogHelper.connect();
            }
        } else {
            // No-payment layout: only the nearby-gifts and sign-in rows are set up, and no payment
            // data is loaded.
            view = layoutInflater.inflate(R.layout.payment_options_nopayment, viewGroup, false);
            initToolbar(view, getString(R.string.premium_content));
            ViewGroup viewGroup4 = (ViewGroup) view.findViewById(R.id.products_items_view);
            this.productsItemsView = viewGroup4;
            this.productsContainer = (ViewGroup) viewGroup4.findViewById(R.id.products_view);
            ViewGroup viewGroup5 = (ViewGroup) view.findViewById(R.id.products_view);
            this.issuesResponse = (GetIssuesResponse) getArgs().getParcelable("get_issues_result");
            ProductViewHolder productViewHolder = new ProductViewHolder(view.findViewById(R.id.product_find_access));
            productViewHolder.logoView.setVisibility(View.VISIBLE);
            productViewHolder.descriptionView.setVisibility(View.VISIBLE);
            productViewHolder.titleView.setText(R.string.nearby_gifts);
            productViewHolder.descriptionView.setText(R.string.nearby_gifts_description);
            productViewHolder.logoView.setImageResource(R.drawable.i_hotspot);
            productViewHolder.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
            productViewHolder.itemView.setOnClickListener(new NearbyGiftsClickListener(this));
            productViewHolder.rootView.setVisibility(ServiceLocator.instance.getConfig().getFeatureFlags().isHotspotsEnable() ? View.VISIBLE : View.GONE);
            ProductViewHolder productViewHolder2 = new ProductViewHolder(view.findViewById(R.id.product_sign_in));
            productViewHolder2.logoView.setVisibility(View.VISIBLE);
            productViewHolder2.descriptionView.setVisibility(View.VISIBLE);
            productViewHolder2.titleView.setText(R.string.sing_in);
            productViewHolder2.descriptionView.setText(R.string.sing_in_description);
            productViewHolder2.logoView.setImageResource(R.drawable.ic_user);
            productViewHolder2.logoView.setColorFilter(ServiceLocator.instance.context.getResources().getColor(R.color.pressreader_main_green));
            productViewHolder2.itemView.setOnClickListener(new SignInClickListener(this));
        }
        // Subscribed in both layouts. Disposed with the rest in onDestroyView.
        Disposable disposable2 = RxBus.instance.observe(PaymentEvent.class).subscribe(new PaymentEventConsumer(this));
        this.disposables.add(disposable2);
        ViewHelper.prepare(this);
        return view;
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);
        // The dialog is dismissed and the subscriptions are disposed here, so that no callback
        // touches the destroyed view.
        PaymentDialogHolder paymentDialogHolder = this.loadingDialog;
        if (paymentDialogHolder != null) {
            paymentDialogHolder.dialog.dismiss();
            this.loadingDialog = null;
        }
        this.dialogHelper.release();
        this.disposables.clear();
        OrderProcessor orderProcessor = this.orderManager;
        if (orderProcessor != null) {
            orderProcessor.release();
        }
    }

    @Override
    public void onDetach(View view) {
        super.onDetach(view);
        if (AccountApi.isTablet()) {
            getDialogRouter().removeChangeListener(this);
        }
    }
}
