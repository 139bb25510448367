// Stand-in for Yandex Mobile Ads' ImpressionData: the raw JSON describing one impression.
package com.yandex.mobile.ads.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {

    private final String rawData;

    public ImpressionData(String rawData) {
        this.rawData = rawData;
    }

    /** Builds the raw JSON for an impression of the given ad unit with the given revenue in USD. */
    public static ImpressionData forAdUnit(String adUnitId, double revenueUsd) {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_unit_id", adUnitId);
            json.put("revenueUSD", revenueUsd);
            return new ImpressionData(json.toString());
        } catch (JSONException e) {
            return new ImpressionData(null);
        }
    }

    public String getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        return "ImpressionData{" + rawData + "}";
    }
}
