// Stand-in for the Mobile Ads SDK's ResponseInfo: the source "stub" served the ad, with the ad
// unit id as the source instance name.
package com.google.android.gms.ads;

public class ResponseInfo {

    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String adUnitId) {
        loadedAdapterResponseInfo = new AdapterResponseInfo("stub", "stub " + adUnitId);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
