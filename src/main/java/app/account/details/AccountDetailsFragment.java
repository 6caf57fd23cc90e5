/*
 * Builds and fills an account settings screen for one service, looked up from the "service_id"
 * argument when the view is created. onCreateView inflates the layout, shows or hides blocks
 * depending on the account type, account API availability and paid app mode, and wires click
 * listeners. It then calls refreshViews and loadData. loadData starts RxJava loads whose results
 * come back on the main thread through consumer objects, while bindSubscription,
 * bindSocialAccounts and bindUserInfo draw rows from fields such as subscription, products,
 * socialAccounts and socialAccountDetails. Every load goes into one CompositeDisposable that is
 * cleared when the view is destroyed, and activity results either go to the avatar presenter or
 * lead back into loadData or an auto-delivery refresh.
 */
package app.account.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.bluelinelabs.conductor.Controller;
import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.accounts.authorization.view.OvalButton;
import com.evsanor.pressreader.android.accounts.payment.view.SettingsActionView;
import com.evsanor.pressreader.android.accounts.payment.view.SettingsCheckBoxView;
import com.evsanor.pressreader.android.accounts.payment.view.SettingsPropertyView;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.pressreader.android.view.model.UserInfo;
import com.evsanor.theheraldeedition.android.R;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.authorization.SocialSignInAction.AccountPresenterCallbacks;
import com.example.news.app.accounts.settings.shared.profile.AutoDeliveryController;
import com.example.news.app.accounts.settings.shared.profile.listeners.ServiceListener;
import app.account.api.AccountApi;
import com.evsanor.pressreader.android.di.ServiceLocator;
import app.orders.IssueLoadedEvent;
import com.example.news.app.model.products.ProductItem;
import app.orders.net.ExternalSystemsQuery;
import com.example.news.app.model.requests.SubscriptionsQuery;
import app.settings.AppSettings;
import app.news.android.core.dialogs.PaymentDialogHolder;
import app.avatar.AvatarUploadPresenter;
import app.avatar.ui.AvatarHost;
import app.social.SocialAccount;
import app.social.SocialAccountDetails;
import app.social.SocialAccountsRepository;
import app.news.android.core.catalog.ProductIcon;
import com.example.news.app.subscriptions.SubscriptionRouter;
import app.payment.BaseFragment;

/**
 * The fragment passes itself to every listener and consumer object it creates, so those objects
 * act on its public fields and methods. Through AvatarHost it exposes the avatar view and the
 * context, and through AccountPresenterCallbacks it receives user info in bindUserInfo and
 * progress in showProgress.
 */
public class AccountDetailsFragment extends BaseFragment implements AvatarHost, ServiceListener, AccountPresenterCallbacks {

    /**
     * Not set in this class, so it stays null until assigned from outside. It is turned into a
     * router argument by SubscriptionRouter.fromIcons when the subscription payment screen is
     * opened.
     */
    public SparseArray<ProductIcon> productIcons;
    public View rootView;
    /**
     * Resolved in onCreateView from the "service_id" argument. If it stays null, getTitle returns
     * null and refreshViews does nothing.
     */
    public Service service;
    public ImageView avatarView;

    public Toolbar toolbar;

    /**
     * Keyed by social account id. bindSocialAccounts shows a progress row while this map or
     * socialAccounts is null.
     */
    public Map<String, SocialAccountDetails> socialAccountDetails;
    public Collection<SocialAccount> socialAccounts;
    /**
     * Holds the loads started by loadData and updateServiceName. clear() in onDestroyView ends
     * them but leaves the container usable.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * When this is null, bindSubscription shows a renew row, a reset-activation row or a progress
     * placeholder instead of subscription details.
     */
    public IssueLoadedEvent subscription;
    /**
     * A null or empty list hides the whole products block in bindSubscription.
     */
    public List<ProductItem> products;
    /**
     * This flag and newsDigestEnabled are overwritten from UserInfo on every bindUserInfo call.
     */
    public boolean offersEnabled = false;
    public boolean newsDigestEnabled = false;
    public AutoDeliveryController autoDeliveryController;
    public AvatarUploadPresenter avatarPresenter;
    /**
     * At most one payment dialog is tracked here. Its disposables are disposed before a new dialog
     * replaces it and again in onDestroyView.
     */
    public PaymentDialogHolder pendingDialog;
    public SettingsActionView signOutView;

    public AccountDetailsFragment(Bundle args) {
        super(args);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Uses displayTitle unless it is empty, and falls back to the display name. A device account
     * always gets the unregistered label, whichever title was picked first.
     */
    @Override
    public String getTitle() {
        String title = null;

        if (service != null) {
            title = TextUtils.isEmpty(service.displayTitle) ? service.getDisplayName() : service.displayTitle;

            if (service.isDeviceAccount()) {
                title = getString(R.string.unregistered);
            }
        }

        return title;
    }

    /**
     * The loading callbacks here and below are empty, so loading progress is shown only through
     * showProgress and the progress placeholders.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Handles results from avatar picking, subscription selection (request 2001), subscription
     * payment (request 2000) and request 20002.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Any cancelled or failed result is dropped before the request code is checked, so none of
        // the branches below runs for it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The avatar presenter gets the result first and stops handling here when it claims it.
        if (avatarPresenter.handleActivityResult(requestCode, data)) {
            return;
        }

        // The chosen Subscription arrives in the "selected_subscription" extra. With a payment
        // option it opens a dialog in place, otherwise the payment screen is opened.
        if (requestCode == 2001) {
            final Subscription s = data.getParcelableExtra("selected_subscription");
            if (s != null && s.paymentOption != null) {

                // Disposes the earlier dialog so two payment dialogs never run at once. The new
                // dialog reloads data when it completes.
                if (pendingDialog != null) {
                    pendingDialog.disposables.dispose();
                    pendingDialog = null;
                }

                PaymentDialogHolder dialogHolder = new PaymentDialogHolder(getActivity());
                dialogHolder.onComplete = this::loadData;

                dialogHolder.show();
                pendingDialog = dialogHolder;

            } else {
                // Passes request code 2000, so an OK result from the payment screen comes back to
                // the branch below and triggers loadData.
                getPageController().showSubscriptionPayment(getDialogRouter(), s, SubscriptionRouter.fromIcons(productIcons), service, false, 2000);
            }
        } else if (requestCode == 2000) {
            loadData();
        } else if (requestCode == 20002 && isSocialLinkAvailable()) {
            // Passes true here, while loadData passes false to the same refresh.
            autoDeliveryController.refresh(true);
        }
    }

    @Override
    public void onAttach(View view) {
        super.onAttach(view);
    }

    /**
     * Releases the auto-delivery controller on every detach. The null check covers views built
     * without a service, where the controller is never created.
     */
    @Override
    public void onDetach(View view) {
        super.onDetach(view);

        if (autoDeliveryController != null) {
            autoDeliveryController.release();
        }
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);

        // Drops any open payment dialog together with the view, so its completion cannot call
        // loadData on a destroyed view.
        if (pendingDialog != null) {
            pendingDialog.disposables.dispose();
            pendingDialog = null;
        }

        if (autoDeliveryController != null) {
            autoDeliveryController.release();
        }
        // The view's loads end with it; clear() keeps the container for the next view.
        disposables.clear();
    }

    /**
     * The order matters: fields are resolved, blocks shown or hidden and listeners wired first,
     * then refreshViews draws from the current fields and loadData starts the network loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_details, container, false);

        service = ServiceLocator.instance.getServiceManager().getService(getArgs().getLong("service_id"));

        // With no service for "service_id", a blank view is returned. toolbar, avatarPresenter,
        // autoDeliveryController and avatarView then stay null, which is why later code checks
        // service or those fields for null.
        if (service == null) {
            return new View(getActivity(), null);
        }

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.setTitle(getTitle());
        updateToolbarVisibility();

        avatarPresenter = new AvatarUploadPresenter(this, service, getActivity());
        autoDeliveryController = new AutoDeliveryController(service, this);

        Controller controller = getParentController();
        // Asks the parent controller, when it is an AccountDetailsHost, whether info is hidden.
        // The avatar container is shown only in that case and the info header only otherwise, so
        // exactly one of them is visible.
        boolean infoHidden = (controller instanceof AccountDetailsHost) && ((AccountDetailsHost) controller).isInfoHidden();
        rootView.findViewById(R.id.avatar_container).setVisibility(infoHidden ? View.VISIBLE : View.GONE);

        final View infoHeader = rootView.findViewById(R.id.info_header);
        if (infoHeader != null) {
            infoHeader.setVisibility(infoHidden ? View.GONE : View.VISIBLE);
        }

        avatarView = rootView.findViewById(R.id.avatar);

        signOutView = rootView.findViewById(R.id.sign_out_action_view);
        // A device account gets the reset-activation label and other accounts get sign out, both
        // in the red action color.
        signOutView.getName().setText(getString(service != null && service.isDeviceAccount() ? R.string.reset_activation : R.string.sign_out));
        signOutView.getName().setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.settings_action_red));

        // Avatar tapping and taking a photo are wired only for registered accounts while the
        // account API is available. Otherwise the photo button and the password block are hidden.
        if (service != null && !service.isDeviceAccount() && AccountApi.isAccountApiAvailable()) {
            avatarView.setOnClickListener(new AvatarClickListener(this));
            rootView.findViewById(R.id.btn_take_photo).setOnClickListener(new TakePhotoClickListener(this));
        } else {
            rootView.findViewById(R.id.btn_take_photo).setVisibility(View.GONE);
            View passwordBlock = rootView.findViewById(R.id.password_block);
            passwordBlock.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.sign_out_block).setOnClickListener(new SignOutClickListener(this));
        // The auto-delivery block is shown only when background updates are enabled in the
        // settings options.
        rootView.findViewById(R.id.autodelivery_block).setVisibility(!ServiceLocator.instance.getSettings().getSettingsOptions().isBackgroundUpdatesEnabled() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.autodelivery_action_view).setOnClickListener(new AutoDeliveryClickListener(this));

        // Shown for offline services that have opted out or for which offline content is
        // available. The switch is checked exactly when the service has not opted out.
        if (service.getOffline() && (service.getOptedOut() || ServiceLocator.instance.getOfflineManager().isOfflineAvailable(service))) {
            rootView.findViewById(R.id.offline_block).setVisibility(View.VISIBLE);
            SettingsCheckBoxView cbv = rootView.findViewById(R.id.offline_row);
            SwitchCompat cb = cbv.getCheckBox();
            cb.setChecked(!service.getOptedOut());
            cbv.setOnClickListener(new OfflineClickListener(this, cb));
        }

        // The subscription, products and payment holders all follow paid app mode here. Later
        // binding can still hide single holders.
        boolean paymentAvailable = isPaymentAvailable();

        rootView.findViewById(R.id.subcription_container_holder).setVisibility(paymentAvailable ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.products_container_holder).setVisibility(paymentAvailable ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.payment_container_holder).setVisibility(paymentAvailable ? View.VISIBLE : View.GONE);

        // Device accounts lose the payment holder even in paid mode, and only other accounts get a
        // payment click listener.
        if (isPaymentAvailable()) {
            if (service.isDeviceAccount()) {
                rootView.findViewById(R.id.payment_container_holder).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.payment_container).setOnClickListener(new PaymentClickListener(this));
            }
        }

        refreshViews();
        loadData();
        return rootView;
    }

    /**
     * Returns early once the fragment is detached, since the rows would be added to a view that is
     * gone.
     */
    @Override
    public void bindUserInfo(UserInfo ui) {
        if (!isAttached()) {
            return;
        }

        final ViewGroup rowContainer = rootView.findViewById(R.id.info_container);

        // Keeps child 0 as the section header and removes the rest one at a time. For example, 5
        // children leave only index 0, which also removes a progress row added by showProgress.
        while (rowContainer.getChildCount() > 1) {
            rowContainer.removeViewAt(1);
        }

        // In paid mode the service name row comes first, right after the header.
        if (isPaymentAvailable()) {
            addServiceNameRow(rowContainer);
        }

        if (!TextUtils.isEmpty(ui.getFullName())) {
            final SettingsPropertyView nameView = new SettingsPropertyView(rowContainer.getContext());
            nameView.getName().setText(getString(R.string.name));
            nameView.getValue().setText(ui.getFullName());
            // The name row sits directly under the header only when no service name row was added
            // (child count 1). In that case its divider is shown only when the host hides info,
            // otherwise it is always shown.
            nameView.getDivider().setVisibility(rowContainer.getChildCount() == 1
                    ? ((getParentController() instanceof AccountDetailsHost && ((AccountDetailsHost) getParentController()).isInfoHidden()) ? View.VISIBLE : View.GONE)
                    : View.VISIBLE);
            rowContainer.addView(nameView);
        }

        // The nickname, email and edit rows are always added, even when their values are empty.
        final SettingsPropertyView nicknameView = new SettingsPropertyView(rowContainer.getContext());
        nicknameView.getName().setText(getString(R.string.nickname));
        nicknameView.getValue().setText(ui.nickname);
        rowContainer.addView(nicknameView);

        final SettingsPropertyView emailView = new SettingsPropertyView(rowContainer.getContext());
        emailView.getName().setText(getString(R.string.email_address));
        emailView.getValue().setText(ui.email);
        rowContainer.addView(emailView);

        final SettingsActionView editView = new SettingsActionView(rowContainer.getContext());
        editView.getName().setText(getString(R.string.settings_profile_edit));
        editView.setOnClickListener(new EditNameClickListener(this, ui));

        rowContainer.addView(editView);

        rootView.findViewById(R.id.password_action_view).setOnClickListener(new PasswordResetClickListener(this, ui));

        final View emailConsentHeader = rootView.findViewById(R.id.email_consent_header);

        final SettingsCheckBoxView newsDigestSwitch = rootView.findViewById(R.id.news_digest_switch);
        final SettingsCheckBoxView offersSwitch = rootView.findViewById(R.id.offers_and_promotions_switch);

        // The consent header and both switches are revealed only once user info has been bound.
        emailConsentHeader.setVisibility(View.VISIBLE);
        newsDigestSwitch.setVisibility(View.VISIBLE);
        offersSwitch.setVisibility(View.VISIBLE);

        final String newsDigestDescriptionText = getResources().getString(R.string.news_digest_description);
        newsDigestSwitch.getDescription().setText(newsDigestDescriptionText);
        newsDigestSwitch.getDescription().setVisibility(View.VISIBLE);

        // The app name is passed as the format argument of the offers description string.
        final String offersAndPromotionsDescription = String.format(getResources().getString(R.string.offers_and_promotions_description), getResources().getString(R.string.app_name));
        offersSwitch.getDescription().setText(offersAndPromotionsDescription);
        offersSwitch.getDescription().setVisibility(View.VISIBLE);

        // The stored flags and the switch states start from the same UserInfo values, and the
        // listeners receive their switch views to update later.
        newsDigestEnabled = ui.newsDigest;
        newsDigestSwitch.getCheckBox().setChecked(ui.newsDigest);
        newsDigestSwitch.setOnClickListener(new NewsDigestClickListener(this, newsDigestSwitch));

        offersEnabled = ui.offersAndPromotions;
        offersSwitch.getCheckBox().setChecked(ui.offersAndPromotions);
        offersSwitch.setOnClickListener(new OffersClickListener(this, offersSwitch));
    }

    /**
     * Inflates the progress layout as the last child of the info container, at index 1 or later,
     * so the trimming in bindUserInfo and loadData removes it again.
     */
    @Override
    public void showProgress() {
        LayoutInflater.from(getActivity()).inflate(R.layout.simple_progress, rootView.findViewById(R.id.info_container), true);
    }

    /**
     * Inflates without attaching, sets the texts and then adds the line itself. A null or empty
     * description hides the description view, and the line is returned so callers can attach click
     * listeners.
     */
    public final View addAccountLine(final ViewGroup container, final String value, final String description) {
        final View line = LayoutInflater.from(getActivity()).inflate(R.layout.account_line, container, false);
        ((TextView) line.findViewById(R.id.label)).setText(value);
        final View descriptionText = line.findViewById(R.id.description_text);
        ((TextView) descriptionText).setText(description);
        descriptionText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        container.addView(line);
        return line;
    }

    /**
     * Returns the new row so that callers such as loadData can hide its divider.
     */
    public final SettingsPropertyView addServiceNameRow(ViewGroup rowContainer) {
        final SettingsPropertyView serviceNameView = new SettingsPropertyView(rowContainer.getContext());
        serviceNameView.getName().setText(getString(R.string.account_service_name));
        serviceNameView.getValue().setText(service.getDisplayName());
        rowContainer.addView(serviceNameView);
        return serviceNameView;
    }

    /**
     * Rebuilds the social accounts list from scratch each time it is called.
     */
    public final void bindSocialAccounts(final View rootView) {
        final ViewGroup container = rootView.findViewById(R.id.social_accounts_container);
        container.removeAllViews();

        // Both socialAccounts and socialAccountDetails must be set before rows are drawn. Until
        // then a single progress row is shown.
        if (socialAccounts == null || socialAccountDetails == null) {
            LayoutInflater.from(getActivity()).inflate(R.layout.simple_progress, container, true);
            return;
        }

        // An empty list hides both the header and the container instead of showing an empty
        // section.
        if (socialAccounts.isEmpty()) {
            setSocialAccountsVisible(false);
            return;
        }

        for (SocialAccount sa : socialAccounts) {
            // An account with no entry in the details map gets a line without a description.
            final SocialAccountDetails saDetails = socialAccountDetails != null ? socialAccountDetails.get(sa.getId()) : null;

            final View item = addAccountLine(container, sa.getTitle(), saDetails != null ? saDetails.displayName : null);

            final int padding = container.getContext().getResources().getDimensionPixelOffset(R.dimen.settings_block_horizontal_padding);
            item.setPadding(padding, item.getPaddingTop(), padding, item.getPaddingBottom());

            final OvalButton oval = item.findViewById(R.id.icon);
            oval.setVisibility(View.VISIBLE);
            // The icon is shown disabled with the account's icon, color and border color. The row
            // itself carries the click listener, which gets the details (possibly null) and the
            // account.
            oval.setEnabled(false);
            oval.setImageResource(sa.getIconRes());
            oval.setColor(getResources().getColor(sa.getColorRes()));
            oval.setBorderColor(getResources().getColor(sa.getBorderColorRes()));
            item.setOnClickListener(new SocialAccountClickListener(this, saDetails, sa));
        }
    }

    /**
     * True only for a non-null, non-device, active service while the account API is available.
     * This decides between an auto-delivery refresh and the service-name-only info rows.
     */
    public final boolean isSocialLinkAvailable() {
        boolean b = AccountApi.isAccountApiAvailable();
        Service service = this.service;
        return service != null && !service.isDeviceAccount() && b && service.active;
    }

    public final void setSocialAccountsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.social_accounts_header).setVisibility(visibility);
        rootView.findViewById(R.id.social_accounts_container).setVisibility(visibility);
    }

    /**
     * Yes hands the item to the cancel confirm listener, and No only dismisses the dialog.
     */
    public final void confirmCancelProduct(final ProductItem item) {
        new AlertDialog.Builder(getActivity(), R.style.Theme_Pressreader_Info_Dialog_Alert)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.bundle_product_cancel)
            .setPositiveButton(R.string.btn_yes, new CancelProductConfirmListener(this, item))
            .setNegativeButton(R.string.btn_no, DismissDialogListener.INSTANCE)
            .show();
    }

    /**
     * Requires the social sign-in feature flag and an enabled, non-offline service. It reads
     * service without a null check.
     */
    public final boolean canShowSubscriptionActions() {
        return ServiceLocator.instance.getSettings().getFeatureFlags().isSocialSigninEnabled() && service.enabled && !service.getOffline();
    }

    /**
     * Depends only on the paid flag of the app mode, not on the service.
     */
    public final boolean isPaymentAvailable() {
        return ServiceLocator.instance.getSettings().appMode.paid;
    }

    /**
     * Returns early when the fragment is finishing, the view is not built or no service was found.
     */
    public final synchronized void refreshViews() {
        if (isFinishing() || rootView == null || service == null) {
            return;
        }

        loadAvatar(service);

        if (isPaymentAvailable()){
            bindSubscription();
        }
        // Social accounts are drawn only for enabled, non-device, non-offline services when
        // subscription actions are allowed. Otherwise the section is hidden.
        if (canShowSubscriptionActions() && service.enabled && !service.isDeviceAccount() && !service.getOffline()) {
            bindSocialAccounts(rootView);
        } else {
            setSocialAccountsVisible(false);
        }
    }

    /**
     * Starts up to three independent loads, all added to disposables, and then updates the info
     * rows or refreshes auto delivery.
     */
    public final void loadData() {

        if (AccountApi.isAccountApiAvailable()) {

            if (isPaymentAvailable()) {
                final Service service = this.service;
                // The subscription is loaded on the io scheduler and zipped with the products load
                // into one Pair. The single consumer therefore sees both results only when both
                // succeed, and any failure goes to the error consumer.
                disposables.add(Single
                        .zip(Single.fromCallable(() -> AccountApi.loadSubscription(service)).subscribeOn(Schedulers.io()),
                                AccountApi.loadProducts(this.service), Pair::new)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SubscriptionLoadedConsumer(this), SubscriptionErrorConsumer.INSTANCE));

                // Runs the subscriptions query on the io scheduler and hands its result to the
                // product icons consumer.
                disposables.add(Single
                        .fromCallable(new SubscriptionsQuery<>(this.service))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ProductIconsConsumer(this), ProductIconsErrorConsumer.INSTANCE));
            }

            if (canShowSubscriptionActions()) {
                SocialAccountsRepository repository = ServiceLocator.instance.getSocialAccountsRepository();

                // In paid mode the repository loads with payments, otherwise without. The external
                // systems query maps its result, and on error a fallback value is returned
                // instead, so only a repository failure reaches the error consumer.
                disposables.add(Single
                        .zip(!ServiceLocator.instance.getSettings().appMode.paid ? repository.loadWithoutPayments() : repository.loadWithPayments(),
                                new ExternalSystemsQuery(ServiceLocator.instance.getServiceManager().getCurrentService(), "profile/ExternalSystems").execute()
                                        .map(com.example.news.app.model.requests.ExternalSystemsMapper.INSTANCE)
                                        .onErrorReturn(com.example.news.app.model.requests.ExternalSystemsFallback.INSTANCE), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SocialAccountsConsumer(this), new SocialAccountsErrorConsumer(this)));
            }
        } else {
            // Without the account API the social section and the subscription holder are hidden
            // and the payment container is disabled.
            setSocialAccountsVisible(false);
            rootView.findViewById(R.id.subcription_container_holder).setVisibility(View.GONE);
            rootView.findViewById(R.id.payment_container).setEnabled(false);
        }

        // When the social link is not available, the info container keeps only its header plus a
        // service name row without a divider.
        if (isSocialLinkAvailable()) {
            autoDeliveryController.refresh(false);
        } else {
            ViewGroup rowContainer = rootView.findViewById(R.id.info_container);

            while (rowContainer.getChildCount() > 1) {
                rowContainer.removeViewAt(1);
            }

            SettingsPropertyView settingsPropertyView = addServiceNameRow(rowContainer);
            settingsPropertyView.getDivider().setVisibility(View.GONE);
        }
    }

    /**
     * Adds item id 2, titled with the service name, only when a social account name is given. The
     * unlink item, id 1, is always added.
     */
    public final void showUnlinkMenu(final View view, final SocialAccount sa, final String serviceName, final String socialAccountName) {

        PopupMenu menu = new PopupMenu(getActivity(), view);

        if (socialAccountName != null) {
            menu.getMenu().add(0, 2, 0, serviceName);
        }

        menu.getMenu().add(0, 1, 0, R.string.unlink);

        menu.show();

        menu.setOnMenuItemClickListener(new UnlinkMenuListener(this, sa, socialAccountName));
    }

    /**
     * Does nothing when coverUrl is empty, so the avatar keeps whatever image it already had.
     */
    public void loadAvatar(Service service) {
        if (!TextUtils.isEmpty(service.coverUrl)) {
            String imageUrl = service.coverUrl;
            final String avatarSuffix = "width=%2$s&height=%2$s";

            // The URL is passed as an argument so that it is not parsed as part of the format pattern
            imageUrl = String.format("%1$s" + (imageUrl.contains("?") ? "&" : "?")
                    + avatarSuffix, imageUrl, AccountApi.dpToPx(160));

            Glide.with(avatarView)
                    .load(imageUrl)
                    .placeholder(R.drawable.user_photo)
                    .into(avatarView);
        }
    }

    /**
     * Stores the flag in the arguments, so a view built later also reads it. Before the toolbar
     * exists, only the argument changes.
     */
    public void setToolbarHidden(boolean hidden) {
        getArgs().putBoolean("hideToolbar", hidden);
        updateToolbarVisibility();
    }

    /** In a master-detail host, the host's header stands for the toolbar. */
    public void setMasterDetail(boolean masterDetail) {
        setToolbarHidden(masterDetail);
    }

    /**
     * A missing "hideToolbar" argument means the toolbar is visible.
     */
    public final void updateToolbarVisibility() {
        if (toolbar != null) {
            toolbar.setVisibility(getArgs().getBoolean("hideToolbar", false) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reloads the service on the io scheduler. The consumer gets the new name, and any error goes
     * to the toast consumer.
     */
    public final void updateServiceName(String newName) {
        final Service service = this.service;
        disposables.add(Single
                .fromCallable(() -> AccountApi.reloadService(service))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServiceRenamedConsumer(this, newName), new ErrorToastConsumer(this)));
    }

    /**
     * Keeps child 0 of the subscription container and rebuilds the rows after it on every call.
     */
    public final void bindSubscription() {
        ViewGroup rowContainer = rootView.findViewById(R.id.subcription_container);

        while (rowContainer.getChildCount() > 1)
            rowContainer.removeViewAt(1);

        if (subscription != null) {
            if (service.isRegisteredUser()) {
                // For registered users, the payment holder is hidden when the subscription has an
                // external payment, and the whole container opens the subscriptions page.
                rootView.findViewById(R.id.payment_container_holder).setVisibility(subscription.externalPayment != null ? View.GONE : View.VISIBLE);

                rowContainer.setOnClickListener(
                        new SubscriptionsPageClickListener(this));
            }
            addAccountLine(rowContainer, subscription.name, getString(R.string.name));

            // Unlimited subscriptions and subscriptions without an expiration date get no
            // expiration line.
            if (subscription.expirationDate != null && !subscription.unlimited) {
                SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_2), Locale.getDefault());
                String value = format.format(subscription.expirationDate);
                addAccountLine(rowContainer, value, getString(R.string.expiration_date));
            }

            AppSettings opts = ServiceLocator.instance.getSettings();
            // The credits line appears only for credit-based subscriptions below the issue balance
            // alert. For example, with an alert of 3, a balance of 2 shows "2" and a balance of 3
            // shows nothing.
            if (subscription.creditBased && subscription.credits < opts.getIssueBalanceAlert()) {
                addAccountLine(rowContainer, String.valueOf(subscription.credits), getString(R.string.remaining_credits));
            }

            ViewGroup productsHolder = rootView.findViewById(R.id.products_container_holder);
            // With no products the method returns here, after the subscription lines are already
            // drawn.
            if (products == null || products.isEmpty()) {
                productsHolder.setVisibility(View.GONE);
                return;
            } else {
                productsHolder.setVisibility(View.VISIBLE);
            }

            ViewGroup productsContainer = rootView.findViewById(R.id.products_container);

            while (productsContainer.getChildCount() > 1)
                productsContainer.removeViewAt(1);

            for (final ProductItem item : products) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.account_product_line, productsContainer, false);

                ((TextView) view.findViewById(R.id.product_name)).setText(item.product.name);
                if (item.autoRenewDate == null) {
                    ((TextView) view.findViewById(R.id.product_description)).setText(item.product.description);
                } else {
                    // With an auto-renew date, the description becomes the product description,
                    // the auto-renewed label and the date in "dd MMMM yyyy" form, separated by " |
                    // ".
                    String description = String.format("%s | %s %s ",
                            item.product.description,
                            getString(R.string.auto_renewed),
                            new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(item.autoRenewDate));

                    ((TextView) view.findViewById(R.id.product_description)).setText(description);
                }
                view.setOnClickListener(new CancelProductClickListener(this, item));
                productsContainer.addView(view);
            }
        } else {
            // An inactive device account gets a reset-activation row, and other inactive accounts
            // get a renew row with the service title.
            if (!service.active) {
                if (service.isDeviceAccount()) {
                    View view = addAccountLine(rowContainer, getString(R.string.error_access_account), getString(R.string.error_please_reset_activation));
                    view.setOnClickListener(new ResetActivationClickListener(this));
                } else {
                    View view = addAccountLine(rowContainer, service.title, getString(R.string.account_name));
                    view.setOnClickListener(new RenewClickListener(this));
                }
            } else {
                // An active service with no subscription loaded yet shows a progress placeholder.
                LayoutInflater.from(getActivity()).inflate(R.layout.simple_progress, rowContainer, true);
            }
        }
    }

    /**
     * Implemented by a parent controller. Only isInfoHidden must be provided, and the other two
     * callbacks default to doing nothing.
     */
    public interface AccountDetailsHost {
        boolean isInfoHidden();

        default void onServiceChanged(Service newService) {
        }

        default void onFinish() {
        }
    }
}
