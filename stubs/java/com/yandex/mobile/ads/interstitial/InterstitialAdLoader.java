// Stand-in for Yandex Mobile Ads' InterstitialAdLoader: a load for a non-empty ad unit id delivers a
// new InterstitialAd for it, an empty one an AdRequestError; either way on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {

    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final String adUnitId = configuration.getAdUnitId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                // Only an empty id fails here; Yandex can also fail a load with no fill.
                if (adUnitId == null || adUnitId.isEmpty())
                    listener.onAdFailedToLoad(new AdRequestError(2, "Ad unit id is empty"));
                else
                    listener.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }
}
