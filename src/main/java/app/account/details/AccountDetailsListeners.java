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
    static <T> void run(AccountDetailsFragment a, Callable<T> call, Consumer<T> done) {
        a.disposables.add(Single.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, new r(a)));
    }
}

/** The toolbar's back: the screen closes. */
final class w implements View.OnClickListener {
    private final AccountDetailsFragment a;

    w(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.getRouter().popController(a);
    }
}

/** A tap on the photo: a new one is picked. */
final class f0 implements View.OnClickListener {
    private final AccountDetailsFragment a;

    f0(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.loginHelper.pickAvatar();
    }
}

/** The photo button: a new photo is picked. */
final class d0 implements View.OnClickListener {
    private final AccountDetailsFragment a;

    d0(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.loginHelper.pickAvatar();
    }
}

/** Sign out (reset activation for a device account): the host asks to confirm it. */
final class l implements View.OnClickListener {
    private final AccountDetailsFragment a;

    l(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        if (a.getParentController() instanceof AccountListFragment.AccountListener) {
            ((AccountListFragment.AccountListener) a.getParentController()).showSignOutDialog();
        }
    }
}

/** The error row of a device account that has no access: reset the activation, as sign out does. */
final class h0 implements View.OnClickListener {
    private final AccountDetailsFragment a;

    h0(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        new l(a).onClick(view);
    }
}

/** Auto-delivery is turned over on the account's profile; the result 20002 has the profile loaded again. */
final class c0 implements View.OnClickListener {
    private final AccountDetailsFragment a;

    c0(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        Service service = a.service;
        boolean on = service.getUserInfo() != null && service.getUserInfo().autoDelivery;
        Background.run(a, () -> AccountApi.updateUserInfo(service, "autoDelivery", !on),
                ui -> a.onActivityResult(20002, Activity.RESULT_OK, null));
    }
}

/** The offline row: the switch turns over, and the service opts out of offline reading while it is off. */
final class z implements View.OnClickListener {
    private final AccountDetailsFragment a;
    private final SwitchCompat checkBox;

    z(AccountDetailsFragment a, SwitchCompat checkBox) {
        this.a = a;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        checkBox.toggle();
        a.service.setOptedOut(!checkBox.isChecked());
    }
}

/** The payment block: the plans that the account can buy; the one picked comes back as the result 2001. */
final class m implements View.OnClickListener {
    private final AccountDetailsFragment a;

    m(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        Service service = a.service;
        a.disposables.add(AccountApi.loadPaymentInfo(service).map(info -> {
            ArrayList<Subscription> plans = new ArrayList<>();
            JSONArray array = info.getJSONArray("plans");
            for (int i = 0; i < array.length(); i++) {
                plans.add(new Subscription(array.getJSONObject(i)));
            }
            return plans;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(plans -> a.getPageController().showSubscriptions(a.getDialogRouter(), service, plans, null, 2001), new r(a)));
    }
}

/** The subscription block of a registered user: the account's subscriptions page. */
final class j implements View.OnClickListener {
    private final AccountDetailsFragment a;

    j(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.getPageController().showSubscriptionsPage(a.getRouter(), a.service);
    }
}

/** The row of an inactive account: the subscriptions page, where it is renewed. */
final class k_2 implements View.OnClickListener {
    private final AccountDetailsFragment a;

    k_2(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.getPageController().showSubscriptionsPage(a.getRouter(), a.service);
    }
}

/** Edit: the account's name on this device is changed. */
final class q implements View.OnClickListener {
    private final AccountDetailsFragment a;
    private final UserInfo userInfo;

    q(AccountDetailsFragment a, UserInfo userInfo) {
        this.a = a;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View view) {
        EditText name = new EditText(view.getContext());
        name.setText(a.service.getDisplayName());
        new AlertDialog.Builder(view.getContext(), R.style.Theme_Pressreader_Info_Dialog_Alert)
                .setTitle(R.string.settings_profile_edit)
                .setView(name)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> a.updateServiceName(name.getText().toString().trim()))
                .setNegativeButton(R.string.btn_no, null)
                .show();
    }
}

/** Password: the news server sends a reset to the user's e-mail address. */
final class a0 implements View.OnClickListener {
    private final AccountDetailsFragment a;
    private final UserInfo userInfo;

    a0(AccountDetailsFragment a, UserInfo userInfo) {
        this.a = a;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View view) {
        Background.run(a, () -> ServiceLocator.instance.getAccountManager().recoverPassword(userInfo.userName),
                email -> Toast.makeText(view.getContext(), view.getContext().getString(R.string.password_reset_sent, email), Toast.LENGTH_LONG).show());
    }
}

/** An e-mail consent switch: it turns over and the profile's field follows on the news server. */
class ConsentClickListener implements View.OnClickListener {
    final AccountDetailsFragment a;
    private final SettingsCheckBoxView row;
    private final String field;

    ConsentClickListener(AccountDetailsFragment a, SettingsCheckBoxView row, String field) {
        this.a = a;
        this.row = row;
        this.field = field;
    }

    void changed(boolean checked) {
    }

    @Override
    public void onClick(View view) {
        SwitchCompat box = row.getCheckBox();
        box.toggle();
        boolean checked = box.isChecked();
        changed(checked);
        Background.run(a, () -> AccountApi.updateUserInfo(a.service, field, checked), ui -> {
        });
    }
}

/** The news digest consent. */
final class m0 extends ConsentClickListener {
    m0(AccountDetailsFragment a, SettingsCheckBoxView row) {
        super(a, row, "newsDigest");
    }

    @Override
    void changed(boolean checked) {
        a.newsDigestEnabled = checked;
    }
}

/** The offers and promotions consent. */
final class t extends ConsentClickListener {
    t(AccountDetailsFragment a, SettingsCheckBoxView row) {
        super(a, row, "offersAndPromotions");
    }

    @Override
    void changed(boolean checked) {
        a.offersEnabled = checked;
    }
}

/** A social account's row: a linked one offers to unlink, another is linked through its provider. */
final class b implements View.OnClickListener {
    private final AccountDetailsFragment a;
    private final SocialAccountDetails details;
    private final SocialAccount account;

    b(AccountDetailsFragment a, SocialAccountDetails details, SocialAccount account) {
        this.a = a;
        this.details = details;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        if (details != null) {
            a.showUnlinkMenu(view, account, details.displayName, details.displayName);
            return;
        }
        account.authorize(a.getActivity(), a.service, true, null, new SocialAccount.AuthCallback() {
            @Override
            public void onAuthorized(Service service) {
                a.loadData();
            }

            @Override
            public void onError(Throwable error) {
                new r(a).accept(error);
            }
        });
    }
}

/** The social account's menu: unlink (1) unlinks it on the news server, then the details load again. */
final class a implements PopupMenu.OnMenuItemClickListener {
    private final AccountDetailsFragment fragment;
    private final SocialAccount account;
    private final String name;

    a(AccountDetailsFragment fragment, SocialAccount account, String name) {
        this.fragment = fragment;
        this.account = account;
        this.name = name;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != 1) {
            return false;
        }
        Background.run(fragment, () -> AccountApi.unlinkSocialAccount(fragment.service, account.getId()), ok -> fragment.loadData());
        return true;
    }
}

/** A product's row: its cancellation is to be confirmed. */
final class v implements View.OnClickListener {
    private final AccountDetailsFragment a;
    private final ProductItem item;

    v(AccountDetailsFragment a, ProductItem item) {
        this.a = a;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        a.confirmCancelProduct(item);
    }
}

/** Yes: the product is cancelled on the news server, then the details load again. */
final class b0 implements DialogInterface.OnClickListener {
    private final AccountDetailsFragment a;
    private final ProductItem item;

    b0(AccountDetailsFragment a, ProductItem item) {
        this.a = a;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Background.run(a, () -> {
            AccountApi.cancelProduct(a.service, item);
            return true;
        }, ok -> a.loadData());
    }
}

/** No: the dialog closes. */
final class p implements DialogInterface.OnClickListener {
    static final p f = new p();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/** The subscription and the products are loaded: the blocks show them. */
final class i0 implements Consumer<Pair<IssueLoadedEvent, List<ProductItem>>> {
    private final AccountDetailsFragment a;

    i0(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void accept(Pair<IssueLoadedEvent, List<ProductItem>> loaded) {
        a.subscription = loaded.first;
        a.products = loaded.second;
        a.refreshViews();
    }
}

/** The subscription products' icons are loaded. */
final class h implements Consumer<Object> {
    private final AccountDetailsFragment a;

    h(AccountDetailsFragment a) {
        this.a = a;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object icons) {
        a.productIcons = (SparseArray<ProductIcon>) icons;
    }
}

/** The social accounts and the linked ones are loaded: their block shows them. */
final class i implements Consumer<Pair<List<SocialAccount>, Map<String, SocialAccountDetails>>> {
    private final AccountDetailsFragment a;

    i(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void accept(Pair<List<SocialAccount>, Map<String, SocialAccountDetails>> loaded) {
        a.socialAccounts = loaded.first;
        a.socialAccountDetails = loaded.second;
        if (a.isAttached()) {
            a.bindSocialAccounts(a.rootView);
        }
    }
}

/** The social accounts could not be loaded: their block hides. */
final class c implements Consumer<Throwable> {
    private final AccountDetailsFragment a;

    c(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void accept(Throwable error) {
        a.setSocialAccountsVisible(false);
    }
}

/** The subscription could not be loaded: its block keeps its spinner. */
final class d implements Consumer<Throwable> {
    static final d f = new d();

    @Override
    public void accept(Throwable error) {
    }
}

/** The product icons could not be loaded: the plans show without them. */
final class u implements Consumer<Throwable> {
    static final u f = new u();

    @Override
    public void accept(Throwable error) {
    }
}

/** The service was loaded again: it takes its new name, and the screens showing it hear of the change. */
final class x implements Consumer<Service> {
    private final AccountDetailsFragment a;
    private final String name;

    x(AccountDetailsFragment a, String name) {
        this.a = a;
        this.name = name;
    }

    @Override
    public void accept(Service service) {
        service.setDisplayName(name);
        ServiceLocator.instance.getServiceManager().save();
        RxBus.post(new ServiceChangedEvent(service));
        if (a.getParentController() instanceof AccountDetailsFragment.AccountDetailsHost) {
            ((AccountDetailsFragment.AccountDetailsHost) a.getParentController()).onServiceChanged(service);
        }
        a.loadData();
    }
}

/** A call failed: its error shows. */
final class r implements Consumer<Throwable> {
    private final AccountDetailsFragment a;

    r(AccountDetailsFragment a) {
        this.a = a;
    }

    @Override
    public void accept(Throwable error) {
        if (a.getActivity() != null) {
            Toast.makeText(a.getActivity(), R.string.error_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
