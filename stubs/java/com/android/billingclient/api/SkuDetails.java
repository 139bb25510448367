// Stand-in for Google Play Billing's SkuDetails: a product the stand-in store knows, as a test described it
// through BillingClient.addProduct (id, type, price text and micros, currency, subscription/trial periods).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;
    private final String introductoryPrice;

    /**
     * Package-private and built from separate fields here; the real SkuDetails is built from the
     * store's JSON string.
     */
    SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode,
               String subscriptionPeriod, String freeTrialPeriod, String introductoryPrice) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        // Like the real store, absent periods and prices read as empty strings, never null.
        this.subscriptionPeriod = subscriptionPeriod == null ? "" : subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod == null ? "" : freeTrialPeriod;
        this.introductoryPrice = introductoryPrice == null ? "" : introductoryPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + type + ", " + price + ")";
    }
}
