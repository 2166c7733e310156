// Stand-in for Google Play Billing's ProductDetails: an offered one-time product with its price and offer token.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice, "offer." + productId);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null in this stub; the real class gives null for products with no one-time offer, such
     * as subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        // The offer token; the caller uses this internal-looking name.
        public String zza() {
            return offerToken;
        }
    }
}
