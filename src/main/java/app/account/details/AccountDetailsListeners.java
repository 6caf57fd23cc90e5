/*
 * Listeners and RxJava consumers for AccountDetailsFragment. Each holds the fragment and works
 * through its package-visible fields, such as service, disposables, subscription and products.
 * Background.run is the shared path: the call runs on io, the result reaches its consumer on the
 * main thread, the subscription joins fragment.disposables, and failures go to ErrorToastConsumer.
 * Changes made on the server are followed by fragment.loadData, which reloads the details, or by a
 * direct onActivityResult with a fixed code. Load consumers copy their results into fragment
 * fields and then redraw.
 */
package app.account.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;

import com.evsanor.pressreader.android.accounts.payment.view.SettingsCheckBoxView;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.view.model.UserInfo;
import com.evsanor.theheraldeedition.android.R;
import com.example.news.app.model.products.ProductItem;
import com.evsanor.pressreader.android.registration.Subscription;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.account.api.AccountApi;
import app.news.android.core.catalog.ProductIcon;
import app.orders.IssueLoadedEvent;
import app.services.ServiceChangedEvent;
import app.social.SocialAccount;
import app.social.SocialAccountDetails;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/*
 * The listeners of AccountDetailsFragment's views and loads, named as the fragment names them.
 */

/** Runs the call off the main thread; its result reaches the consumer on the main thread, its error shows. */
final class Background {
    /**
     * The Disposable goes into fragment.disposables so the fragment can dispose of it along with
     * its others. The error consumer shows the same network-error toast for any failure.
     */
    static <T> void run(AccountDetailsFragment fragment, Callable<T> call, Consumer<T> done) {
        fragment.disposables.add(Single.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, new ErrorToastConsumer(fragment)));
    }
}

/** The toolbar's back: the screen closes. */
final class BackClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    BackClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Pops exactly this fragment from its own router, not whatever is on top.
        fragment.getRouter().popController(fragment);
    }
}

/** A tap on the photo: a new one is picked. */
final class AvatarClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    AvatarClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Same action as TakePhotoClickListener, so both the avatar and the button pick a photo
        // the same way.
        fragment.avatarPresenter.pickAvatar();
    }
}

/** The photo button: a new photo is picked. */
final class TakePhotoClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    TakePhotoClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.avatarPresenter.pickAvatar();
    }
}

/** Sign out (reset activation for a device account): the host asks to confirm it. */
final class SignOutClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    SignOutClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only a parent controller that implements AccountListener is asked; under any other
        // parent the tap does nothing.
        if (fragment.getParentController() instanceof AccountListFragment.AccountListener) {
            ((AccountListFragment.AccountListener) fragment.getParentController()).showSignOutDialog();
        }
    }
}

/** The error row of a device account that has no access: reset the activation, as sign out does. */
final class ResetActivationClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    ResetActivationClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Delegates to a fresh SignOutClickListener, so the error row and the sign-out button
        // behave identically.
        new SignOutClickListener(fragment).onClick(view);
    }
}

/** Auto-delivery is turned over on the account's profile; the result 20002 has the profile loaded again. */
final class AutoDeliveryClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    AutoDeliveryClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Service service = fragment.service;
        // A missing profile counts as off, so the tap then turns auto-delivery on.
        boolean on = service.getUserInfo() != null && service.getUserInfo().autoDelivery;
        // The inverse value is sent. On success, the fragment gets onActivityResult with code
        // 20002, RESULT_OK and no data; a failure shows the error toast instead.
        Background.run(fragment, () -> AccountApi.updateUserInfo(service, "autoDelivery", !on),
                ui -> fragment.onActivityResult(20002, Activity.RESULT_OK, null));
    }
}

/** The offline row: the switch turns over, and the service opts out of offline reading while it is off. */
final class OfflineClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final SwitchCompat checkBox;

    OfflineClickListener(AccountDetailsFragment fragment, SwitchCompat checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // The switch flips first, so the opt-out set next always matches what the switch now
        // shows: checked means not opted out.
        checkBox.toggle();
        fragment.service.setOptedOut(!checkBox.isChecked());
    }
}

/** The payment block: the plans that the account can buy; the one picked comes back as the result 2001. */
final class PaymentClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    PaymentClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Service service = fragment.service;
        // The plans are parsed on the io thread. Success opens showSubscriptions on the dialog
        // router with no extra params and request code 2001.
        fragment.disposables.add(AccountApi.loadPaymentInfo(service).map(info -> {
            ArrayList<Subscription> plans = new ArrayList<>();
            // A reply without a "plans" array throws JSONException inside map, which ends in the
            // error toast.
            JSONArray array = info.getJSONArray("plans");
            for (int i = 0; i < array.length(); i++) {
                plans.add(new Subscription(array.getJSONObject(i)));
            }
            return plans;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(plans -> fragment.getPageController().showSubscriptions(fragment.getDialogRouter(), service, plans, null, 2001), new ErrorToastConsumer(fragment)));
    }
}

/** The subscription block of a registered user: the account's subscriptions page. */
final class SubscriptionsPageClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    SubscriptionsPageClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Same page as RenewClickListener, opened on the fragment's router for the fragment's
        // service.
        fragment.getPageController().showSubscriptionsPage(fragment.getRouter(), fragment.service);
    }
}

/** The row of an inactive account: the subscriptions page, where it is renewed. */
final class RenewClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;

    RenewClickListener(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The renewal reuses the subscriptions page rather than a screen of its own.
        fragment.getPageController().showSubscriptionsPage(fragment.getRouter(), fragment.service);
    }
}

/** Edit: the account's name on this device is changed. */
final class EditNameClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final UserInfo userInfo;

    EditNameClickListener(AccountDetailsFragment fragment, UserInfo userInfo) {
        this.fragment = fragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View view) {
        EditText name = new EditText(view.getContext());
        // The field starts with the service's current display name.
        name.setText(fragment.service.getDisplayName());
        // OK passes the trimmed text to updateServiceName, even when it is empty. The negative
        // button has no listener and only closes the dialog.
        new AlertDialog.Builder(view.getContext(), R.style.Theme_Pressreader_Info_Dialog_Alert)
                .setTitle(R.string.settings_profile_edit)
                .setView(name)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> fragment.updateServiceName(name.getText().toString().trim()))
                .setNegativeButton(R.string.btn_no, null)
                .show();
    }
}

/** Password: the news server sends a reset to the user's e-mail address. */
final class PasswordResetClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final UserInfo userInfo;

    PasswordResetClickListener(AccountDetailsFragment fragment, UserInfo userInfo) {
        this.fragment = fragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View view) {
        // recoverPassword runs on io with the profile's user name, and whatever it returns is
        // formatted into the confirmation toast.
        Background.run(fragment, () -> ServiceLocator.instance.getAccountManager().recoverPassword(userInfo.userName),
                email -> Toast.makeText(view.getContext(), view.getContext().getString(R.string.password_reset_sent, email), Toast.LENGTH_LONG).show());
    }
}

/** An e-mail consent switch: it turns over and the profile's field follows on the news server. */
class ConsentClickListener implements View.OnClickListener {
    final AccountDetailsFragment fragment;
    private final SettingsCheckBoxView row;
    private final String field;

    ConsentClickListener(AccountDetailsFragment fragment, SettingsCheckBoxView row, String field) {
        this.fragment = fragment;
        this.row = row;
        this.field = field;
    }

    /**
     * Hook called with the new state before the server call; subclasses mirror the state into a
     * fragment flag.
     */
    void changed(boolean checked) {
    }

    @Override
    public void onClick(View view) {
        SwitchCompat box = row.getCheckBox();
        // The switch flips and the hook runs before the server answers; the server is then sent
        // the new value.
        box.toggle();
        boolean checked = box.isChecked();
        changed(checked);
        // The success consumer does nothing, because the switch already shows the new value.
        Background.run(fragment, () -> AccountApi.updateUserInfo(fragment.service, field, checked), ui -> {
        });
    }
}

/** The news digest consent. */
final class NewsDigestClickListener extends ConsentClickListener {
    NewsDigestClickListener(AccountDetailsFragment fragment, SettingsCheckBoxView row) {
        // The profile field sent to the server is "newsDigest".
        super(fragment, row, "newsDigest");
    }

    @Override
    void changed(boolean checked) {
        fragment.newsDigestEnabled = checked;
    }
}

/** The offers and promotions consent. */
final class OffersClickListener extends ConsentClickListener {
    OffersClickListener(AccountDetailsFragment fragment, SettingsCheckBoxView row) {
        // The profile field sent to the server is "offersAndPromotions".
        super(fragment, row, "offersAndPromotions");
    }

    @Override
    void changed(boolean checked) {
        fragment.offersEnabled = checked;
    }
}

/** A social account's row: a linked one offers to unlink, another is linked through its provider. */
final class SocialAccountClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final SocialAccountDetails details;
    private final SocialAccount account;

    SocialAccountClickListener(AccountDetailsFragment fragment, SocialAccountDetails details, SocialAccount account) {
        this.fragment = fragment;
        this.details = details;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        // Non-null details mean the account is already linked, so the unlink menu opens with its
        // display name.
        if (details != null) {
            fragment.showUnlinkMenu(view, account, details.displayName, details.displayName);
            return;
        }
        // Linking goes through the provider with the fragment's activity and service. Success
        // reloads the whole screen, and an error goes to the same toast as other failures.
        account.authorize(fragment.getActivity(), fragment.service, true, null, new SocialAccount.AuthCallback() {
            @Override
            public void onAuthorized(Service service) {
                fragment.loadData();
            }

            @Override
            public void onError(Throwable error) {
                new ErrorToastConsumer(fragment).accept(error);
            }
        });
    }
}

/** The social account's menu: unlink (1) unlinks it on the news server, then the details load again. */
final class UnlinkMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final AccountDetailsFragment fragment;
    private final SocialAccount account;
    private final String name;

    UnlinkMenuListener(AccountDetailsFragment fragment, SocialAccount account, String name) {
        this.fragment = fragment;
        this.account = account;
        this.name = name;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item id 1 is handled; returning false leaves other items to other handlers.
        if (item.getItemId() != 1) {
            return false;
        }
        // After the unlink succeeds the details reload; a failure shows the toast and the list is
        // not reloaded.
        Background.run(fragment, () -> AccountApi.unlinkSocialAccount(fragment.service, account.getId()), ok -> fragment.loadData());
        return true;
    }
}

/** A product's row: its cancellation is to be confirmed. */
final class CancelProductClickListener implements View.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final ProductItem item;

    CancelProductClickListener(AccountDetailsFragment fragment, ProductItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent yet; the fragment asks first, and CancelProductConfirmListener does the
        // cancelling.
        fragment.confirmCancelProduct(item);
    }
}

/** Yes: the product is cancelled on the news server, then the details load again. */
final class CancelProductConfirmListener implements DialogInterface.OnClickListener {
    private final AccountDetailsFragment fragment;
    private final ProductItem item;

    CancelProductConfirmListener(AccountDetailsFragment fragment, ProductItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The Callable returns true only so it has a result; the consumer ignores it and reloads.
        Background.run(fragment, () -> {
            AccountApi.cancelProduct(fragment.service, item);
            return true;
        }, ok -> fragment.loadData());
    }
}

/** No: the dialog closes. */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/** The subscription and the products are loaded: the blocks show them. */
final class SubscriptionLoadedConsumer implements Consumer<Pair<IssueLoadedEvent, List<ProductItem>>> {
    private final AccountDetailsFragment fragment;

    SubscriptionLoadedConsumer(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Pair<IssueLoadedEvent, List<ProductItem>> loaded) {
        // The subscription and products are stored before refreshViews, which draws from these
        // fields.
        fragment.subscription = loaded.first;
        fragment.products = loaded.second;
        fragment.refreshViews();
    }
}

/** The subscription products' icons are loaded. */
final class ProductIconsConsumer implements Consumer<Object> {
    private final AccountDetailsFragment fragment;

    ProductIconsConsumer(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object icons) {
        // Cast without checking the element type, so the loader must deliver a SparseArray of
        // ProductIcon.
        fragment.productIcons = (SparseArray<ProductIcon>) icons;
    }
}

/** The social accounts and the linked ones are loaded: their block shows them. */
final class SocialAccountsConsumer implements Consumer<Pair<List<SocialAccount>, Map<String, SocialAccountDetails>>> {
    private final AccountDetailsFragment fragment;

    SocialAccountsConsumer(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Pair<List<SocialAccount>, Map<String, SocialAccountDetails>> loaded) {
        // The fields are updated even when detached, but views are bound only while attached,
        // using the fragment's rootView.
        fragment.socialAccounts = loaded.first;
        fragment.socialAccountDetails = loaded.second;
        if (fragment.isAttached()) {
            fragment.bindSocialAccounts(fragment.rootView);
        }
    }
}

/** The social accounts could not be loaded: their block hides. */
final class SocialAccountsErrorConsumer implements Consumer<Throwable> {
    private final AccountDetailsFragment fragment;

    SocialAccountsErrorConsumer(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable error) {
        // Any failure hides the whole social block rather than showing an error.
        fragment.setSocialAccountsVisible(false);
    }
}

/** The subscription could not be loaded: its block keeps its spinner. */
final class SubscriptionErrorConsumer implements Consumer<Throwable> {
    /**
     * Does nothing on error, so no toast appears and the block stays as it was.
     */
    static final SubscriptionErrorConsumer INSTANCE = new SubscriptionErrorConsumer();

    @Override
    public void accept(Throwable error) {
    }
}

/** The product icons could not be loaded: the plans show without them. */
final class ProductIconsErrorConsumer implements Consumer<Throwable> {
    /**
     * Does nothing on error; productIcons keeps its earlier value.
     */
    static final ProductIconsErrorConsumer INSTANCE = new ProductIconsErrorConsumer();

    @Override
    public void accept(Throwable error) {
    }
}

/** The service was loaded again: it takes its new name, and the screens showing it hear of the change. */
final class ServiceRenamedConsumer implements Consumer<Service> {
    private final AccountDetailsFragment fragment;
    private final String name;

    ServiceRenamedConsumer(AccountDetailsFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void accept(Service service) {
        // The name is set and saved first, so the event posted next and the host see the renamed
        // service.
        service.setDisplayName(name);
        ServiceLocator.instance.getServiceManager().save();
        RxBus.post(new ServiceChangedEvent(service));
        // Only a parent that implements AccountDetailsHost is told; other parents rely on the bus
        // event.
        if (fragment.getParentController() instanceof AccountDetailsFragment.AccountDetailsHost) {
            ((AccountDetailsFragment.AccountDetailsHost) fragment.getParentController()).onServiceChanged(service);
        }
        // Reloads the details last, after every listener has the new name.
        fragment.loadData();
    }
}

/** A call failed: its error shows. */
final class ErrorToastConsumer implements Consumer<Throwable> {
    private final AccountDetailsFragment fragment;

    ErrorToastConsumer(AccountDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable error) {
        // A detached fragment has no activity, so no toast is shown; every error shows the same
        // network message.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.error_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
