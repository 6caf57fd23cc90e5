package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app store's billing client (no store is on this host). The store lists only
 * the products that a test offers, and every purchase flow ends unpaid. Only a test's own call
 * (completePurchase) reports a purchase, to each connected client.
 */
public final class BillingClient {
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final Map<String, SkuDetails> offered = new ConcurrentHashMap<>();
    private static final List<BillingClient> connected = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no BillingClientStateListener and connects at once, whereas the library's
     * startConnection reports setup to such a listener.
     */
    public void startConnection() {
        connected.remove(this);
        connected.add(this);
    }

    public void endConnection() {
        connected.remove(this);
    }

    /** The details of the asked products that the store offers. */
    public List<SkuDetails> querySkuDetails(List<String> skus) {
        List<SkuDetails> out = new ArrayList<>();
        for (String sku : skus) {
            if (offered.containsKey(sku)) {
                out.add(offered.get(sku));
            }
        }
        return out;
    }

    /** No store takes the payment: the flow ends unpaid, without a purchase. */
    public void launchBillingFlow(Activity activity, String sku) {
        // Reports USER_CANCELED with null purchases at once, while the library opens the store's
        // purchase screen.
        listener.onPurchasesUpdated(USER_CANCELED, null);
    }

    /** For tests: the store offers the product; null details withdraw every offer. */
    public static void offer(SkuDetails details) {
        if (details == null) {
            offered.clear();
        } else {
            offered.put(details.getSku(), details);
        }
    }

    /** For tests: the store reports a purchase to each connected client. */
    public static void completePurchase(Purchase purchase) {
        for (BillingClient client : connected) {
            client.listener.onPurchasesUpdated(OK, java.util.Collections.singletonList(purchase));
        }
    }
}
