/*
 * Mutable holder for a product's price, trial price, currency code and symbol, and subscription
 * and free trial periods. Fields that a constructor is not given default to zero or the empty
 * string rather than null.
 */
package com.selnedor.common;

public class ProductInfo {
    public   float	price;
    public   float    trial_price;
    public   String   currencyCode;
    public   String   currencySymbol;
    public   String   subscriptionPeriod;
    public   String   freeTrialPeriod;

    public ProductInfo() {
        this.price = 0.0f;
        this.trial_price = 0.0f;
        this.currencyCode = "";
        this.currencySymbol = "";
        this.subscriptionPeriod = "";
        this.freeTrialPeriod = "";
    }

    public ProductInfo(float price) {
        this.price = price;
        this.trial_price = 0.0f;
        this.currencyCode = "";
        this.currencySymbol = "";
        this.subscriptionPeriod = "";
        this.freeTrialPeriod = "";
    }

    /**
     * Calls the price-only constructor first so the trial price and both periods get their
     * defaults before the two currency fields are set from the arguments.
     */
    public ProductInfo(float price, String currencyCode, String currencySymbol) {
        this(price);
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
    }
}
