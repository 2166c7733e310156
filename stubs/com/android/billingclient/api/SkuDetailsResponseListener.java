// Stand-in for Google Play Billing's SkuDetailsResponseListener: receives the (legacy) details of offered SKUs.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
