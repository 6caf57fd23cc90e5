/*
 * Checks PurchasePresenter and PurchaseBundleTask: a bundle is bought once, a second try is
 * refused, and failure texts become dialog messages. Screen is a minimal BaseFragment pushed onto
 * Main's router, so the presenter has a live screen on which to show its dialogs. Purchases are
 * also counted through BundlePurchasedEvent on RxBus, and the dialog helpers come from
 * OrderHelperTest.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.orders.events.BundlePurchasedEvent;
import app.orders.model.purchase.MultiTitlePurchaseStatus;
import app.orders.model.purchase.PurchaseStatus;
import app.orders.model.purchase.SingleTitlePurchaseStatus;
import app.payment.BaseFragment;
import io.reactivex.disposables.CompositeDisposable;
import start.AppTest;

import static app.orders.OrderHelperTest.dialog;
import static app.orders.OrderHelperTest.getString;
import static app.orders.OrderHelperTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PurchaseBundleTest extends AppTest {
    public static class Screen extends BaseFragment {
        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedViewState) {
            // An empty FrameLayout is enough, since only an attached screen is needed.
            return new FrameLayout(container.getContext());
        }
    }

    static PurchasePresenter presenter(Main main, Service service) {
        Screen screen = new Screen();
        main.getRouter().pushController(RouterTransaction.with(screen));
        // idle() lets the push finish, so the screen is attached before the presenter uses it.
        idle();
        return new PurchasePresenter(service, screen, new CompositeDisposable());
    }

    @Test
    public void bundleIsBoughtOnceAndTheSecondTryIsRefused() throws Exception {
        Main main = launch();
        PurchasePresenter presenter = presenter(main, OrderHelperTest.account(101));
        List<BundlePurchasedEvent> events = new ArrayList<>();
        RxBus.listen(BundlePurchasedEvent.class).subscribe(events::add);

        // call() runs the task on the test thread. The full price of 4.48 less the 0.49 discount
        // gives 3.99, which is both the adjusted price and the price charged.
        PurchaseStatus status = (PurchaseStatus) new PurchaseBundleTask<>(presenter, 42, "hrld", null).call();
        assertTrue(status instanceof MultiTitlePurchaseStatus);
        assertEquals("OK: Weekend reading", status.getStatus());
        assertEquals(4.48, status.fullPrice, 0.001);
        assertEquals(0.49, status.discount, 0.001);
        assertEquals(3.99, status.adjustedPrice, 0.001);
        assertEquals(3.99, status.price, 0.001);
        // The purchase posts exactly one BundlePurchasedEvent.
        assertEquals(1, events.size());

        // Buying bundle 42 again is refused with a single-title status and posts no further event.
        status = (PurchaseStatus) new PurchaseBundleTask<>(presenter, 42, null, null).call();
        assertTrue(status instanceof SingleTitlePurchaseStatus);
        assertEquals("Cannot create subscription", status.getStatus());
        assertEquals(1, events.size());
        PurchasePresenter.showPurchaseError(presenter, status);
        idle();
        // The refusal's text is shown as the error_request_access_result_102 message.
        assertEquals(getString(R.string.error_request_access_result_102), message(dialog()));
    }

    static String shown(PurchasePresenter presenter, String text) {
        PurchaseStatus status = null;
        // A null text leaves status null, which checks showPurchaseError with no status at all.
        if (text != null) {
            status = new SingleTitlePurchaseStatus();
            status.status = text;
        }
        PurchasePresenter.showPurchaseError(presenter, status);
        idle();
        // The message is read and the dialog dismissed, so the next call's dialog() sees only its
        // own dialog.
        String shown = dialog() == null ? null : message(dialog());
        if (dialog() != null) {
            dialog().dismiss();
        }
        return shown;
    }

    @Test
    public void failureTextsMapToTheirMessages() throws Exception {
        Main main = launch();
        PurchasePresenter guest = presenter(main, OrderHelperTest.account(0));
        // A guest, account 0, is used for every failure text.
        assertEquals(getString(R.string.bundle_purchase_error_registration_required), shown(guest, "Credit card required"));
        assertEquals(getString(R.string.buncle_purchase_error_already_applied), shown(guest, "Promocode not applied: SPRING"));
        assertEquals(getString(R.string.bundle_purchase_error_unknown), shown(guest, null));
        // A text with no mapping shows no dialog, so shown returns null.
        assertNull(shown(guest, "Unknown product"));
    }
}
