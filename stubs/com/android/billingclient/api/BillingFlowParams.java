// Stand-in for Google Play Billing's BillingFlowParams: says which product the purchase sheet sells.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        // Accepted; the stand-in store does not use it.
        public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        // Accepted; the stand-in store does not use it.
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public BillingFlowParams build() {
            // With neither product details nor SkuDetails this stub builds params whose product id
            // is null, where Play Billing's build throws; it also keeps only the first product's
            // id and drops the offer token.
            String productId = null;
            if (!productDetailsParamsList.isEmpty() && productDetailsParamsList.get(0).productDetails != null) {
                productId = productDetailsParamsList.get(0).productDetails.getProductId();
            } else if (skuDetails != null) {
                productId = skuDetails.getSku();
            }
            return new BillingFlowParams(productId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
