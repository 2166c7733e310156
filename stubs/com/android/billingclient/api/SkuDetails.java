// Stand-in for Google Play Billing's SkuDetails: the (legacy) details of one offered SKU.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
