// Stand-in for Google Play Billing's Purchase: one bought product, immutable; toString() gives its JSON.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String orderId, String packageName, String productId, String purchaseToken,
             int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledge() {
        return new Purchase(orderId, packageName, productId, purchaseToken, purchaseState, true);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseToken", purchaseToken);
            json.put("purchaseState", purchaseState);
            json.put("acknowledged", acknowledged);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
