// Stand-in for Google Play Billing's BillingClient: talks to an in-memory store, nothing is paid. The connection
// always succeeds; products and purchases are only those a test put in (or a purchase flow a test armed to buy);
// an unarmed flow ends USER_CANCELED. Every callback is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store, shared by every client: known products by id, held purchases and their product types by token.
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Map<String, String> purchaseTypes = new HashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static boolean buyOnNextFlow = false;
    private static int purchaseCount = 0;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean connecting = false;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; Play Billing's client binds to the Play Store service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in Play Billing it enables pending purchases, and build() throws when
         * it was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds even without a listener, where Play Billing's build() throws.
            BillingClient client = new BillingClient(listener);
            clients.add(client);
            return client;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        connecting = true;
        post(new Runnable() {
            @Override
            public void run() {
                // endConnection before the setup finished cancels it.
                if (!connecting)
                    return;
                connecting = false;
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /** Closes the connection; unlike a lost connection, the state listener is not told. */
    public void endConnection() {
        connecting = false;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type))
                found.add(details);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean wasReady = ready;
        final List<Purchase> found = new ArrayList<>();
        if (wasReady) {
            for (Purchase purchase : purchases) {
                if (purchaseTypes.get(purchase.getPurchaseToken()).equals(params.productType))
                    found.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(wasReady ? result(BillingResponseCode.OK, "") : disconnected(), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return disconnected();

        final SkuDetails details = params.skuDetails;
        final boolean buy = buyOnNextFlow;
        buyOnNextFlow = false;

        final BillingResult outcome;
        List<Purchase> bought = null;
        if (heldPurchaseOf(details.getSku()) != null) {
            // As on Play, an item still held (not consumed) cannot be bought again.
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (buy) {
            Purchase purchase = addPurchase(details.getSku(), details.getType(), Purchase.PurchaseState.PURCHASED, false);
            bought = Collections.singletonList(purchase);
            outcome = result(BillingResponseCode.OK, "");
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow.");
        }

        final List<Purchase> finalBought = bought;
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome, finalBought);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = disconnected();
        } else {
            int index = indexOfToken(params.purchaseToken);
            if (index < 0) {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
            } else {
                purchases.remove(index);
                purchaseTypes.remove(params.purchaseToken);
                answer = result(BillingResponseCode.OK, "");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!ready) {
            answer = disconnected();
        } else {
            int index = indexOfToken(params.purchaseToken);
            if (index < 0) {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
            } else {
                purchases.set(index, purchases.get(index).acknowledgedCopy());
                answer = result(BillingResponseCode.OK, "");
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    // ---- Test hooks ----

    /** Test hook: the store knows a one-time product (type SkuType.INAPP) or a subscription without trial. */
    public static SkuDetails addProduct(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode) {
        return addProduct(sku, type, price, priceAmountMicros, priceCurrencyCode, null, null, null);
    }

    /**
     * Test hook: the store knows a product. Periods are ISO 8601 ("P1M", "P3D"); the introductory price is
     * formatted text. Null periods or introductory price read as "".
     */
    public static SkuDetails addProduct(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode,
                                        String subscriptionPeriod, String freeTrialPeriod, String introductoryPrice) {
        SkuDetails details = new SkuDetails(sku, type, price, priceAmountMicros, priceCurrencyCode,
                subscriptionPeriod, freeTrialPeriod, introductoryPrice);
        products.put(sku, details);
        return details;
    }

    /** Test hook: the store holds a purchase of the product (as if bought earlier); returns it. */
    public static Purchase addPurchase(String sku, String type, int purchaseState, boolean acknowledged) {
        purchaseCount++;
        Purchase purchase = new Purchase(String.format("GPA.0000-0000-0000-%05d", purchaseCount),
                Collections.singletonList(sku), "stub-token-" + purchaseCount, purchaseState, acknowledged);
        purchases.add(purchase);
        purchaseTypes.put(purchase.getPurchaseToken(), type);
        return purchase;
    }

    /** Test hook: the user buys in the next purchase flow (one flow only). */
    public static void buyOnNextFlow() {
        buyOnNextFlow = true;
    }

    /** Test hook: the purchases the store holds now (consumed ones are gone, acknowledged ones flagged). */
    public static List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    /** Test hook: every connected client loses its connection; their state listeners are told on the main thread. */
    public static void simulateDisconnect() {
        for (final BillingClient client : clients) {
            if (!client.ready && !client.connecting)
                continue;
            client.ready = false;
            client.connecting = false;
            final BillingClientStateListener listener = client.stateListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingServiceDisconnected();
                }
            });
        }
    }

    /** Test hook: empties the store and forgets all clients and the armed flow. */
    public static void reset() {
        products.clear();
        purchases.clear();
        purchaseTypes.clear();
        clients.clear();
        buyOnNextFlow = false;
        purchaseCount = 0;
    }

    // ---- Helpers ----

    private static Purchase heldPurchaseOf(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sku))
                return purchase;
        }
        return null;
    }

    private static int indexOfToken(String token) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(token))
                return i;
        }
        return -1;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
