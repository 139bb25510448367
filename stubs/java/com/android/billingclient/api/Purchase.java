// Stand-in for Google Play Billing's Purchase: an immutable snapshot of a purchase held by the stand-in store
// (state, order id, token, product ids, acknowledged flag), with its original JSON and an empty signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String orderId;
    private final List<String> skus;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String orderId, List<String> skus, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.skus = Collections.unmodifiableList(new ArrayList<>(skus));
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    /** The same purchase with its acknowledged flag set, as a later query would report it. */
    Purchase acknowledgedCopy() {
        return new Purchase(orderId, skus, purchaseToken, purchaseState, true);
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Built from these five fields only; Play's JSON also carries fields such as packageName and
     * purchaseTime.
     */
    public String getOriginalJson() {
        return "{\"orderId\":" + JSONObject.quote(orderId)
                + ",\"productIds\":" + new JSONArray(skus)
                + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken)
                + ",\"purchaseState\":" + purchaseState
                + ",\"acknowledged\":" + acknowledged + "}";
    }

    /** Always empty: the stand-in store cannot sign purchases. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
