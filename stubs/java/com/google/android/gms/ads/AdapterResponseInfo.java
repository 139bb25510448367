// Stand-in for the Mobile Ads SDK's AdapterResponseInfo: names the ad source that served an ad.
package com.google.android.gms.ads;

public class AdapterResponseInfo {

    private final String adSourceName;
    private final String adSourceInstanceName;

    public AdapterResponseInfo(String adSourceName, String adSourceInstanceName) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }
}
