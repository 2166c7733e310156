// Stand-in for Google Play Billing's BillingClient: connects at once and buys from a per-application stand-in store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BillingClient {
    // One store per Application, so a Robolectric test never sees an earlier test's store.
    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private final Store store;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.store = storeOf(context);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the store now offers this product at this price. */
    public static void offerProduct(Context context, String productId, String formattedPrice) {
        Store store = storeOf(context);
        synchronized (store) {
            store.offers.put(productId, formattedPrice);
        }
    }

    /** Test hook: the next purchase sheet is paid instead of cancelled (once). */
    public static void payNextPurchase(Context context) {
        Store store = storeOf(context);
        synchronized (store) {
            store.payNext = true;
        }
    }

    /**
     * Reports success synchronously inside the call and never calls onBillingServiceDisconnected;
     * the real client binds to the Play Store service and reports later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(ok());
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only PRODUCT_DETAILS is reported as supported; every other feature gets
     * FEATURE_NOT_SUPPORTED here.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (store) {
            for (QueryProductDetailsParams.Product product : params.products) {
                String price = store.offers.get(product.productId);
                if (price != null && ProductType.INAPP.equals(product.productType)) {
                    found.add(new ProductDetails(product.productId, price));
                }
            }
        }
        listener.onProductDetailsResponse(ok(), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (store) {
            if (SkuType.INAPP.equals(params.type)) {
                for (String sku : params.skus) {
                    if (store.offers.containsKey(sku)) {
                        found.add(new SkuDetails(sku));
                    }
                }
            }
        }
        listener.onSkuDetailsResponse(ok(), found);
    }

    /** The purchase sheet: cancelled by the user unless a test called payNextPurchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productId == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        Purchase purchase = null;
        synchronized (store) {
            if (store.payNext) {
                store.payNext = false;
                store.purchaseCount++;
                purchase = new Purchase("GPA." + store.purchaseCount, activity.getPackageName(), params.productId,
                        "token." + params.productId + "." + store.purchaseCount,
                        Purchase.PurchaseState.PURCHASED, false);
                store.owned.add(purchase);
            }
        }
        if (purchasesUpdatedListener != null) {
            if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(ok(), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean found = false;
        synchronized (store) {
            for (int i = 0; i < store.owned.size(); i++) {
                if (store.owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    store.owned.set(i, store.owned.get(i).acknowledge());
                    found = true;
                    break;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(found ? ok() : notOwned());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found = false;
        synchronized (store) {
            Iterator<Purchase> it = store.owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    found = true;
                    break;
                }
            }
        }
        listener.onConsumeResponse(found ? ok() : notOwned(), params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (store) {
            if (ProductType.INAPP.equals(params.productType)) {
                purchases.addAll(store.owned);
            }
        }
        listener.onQueryPurchasesResponse(ok(), purchases);
    }

    private static Store storeOf(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (STORES) {
            return STORES.computeIfAbsent(app, key -> new Store());
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    // The device's Play Store account: products on offer (id -> formatted price) and purchases owned.
    private static final class Store {
        final Map<String, String> offers = new LinkedHashMap<>();
        final List<Purchase> owned = new ArrayList<>();
        boolean payNext;
        int purchaseCount;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Neither a missing listener nor a skipped enablePendingPurchases is checked; the real
         * builder throws IllegalArgumentException for both.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
