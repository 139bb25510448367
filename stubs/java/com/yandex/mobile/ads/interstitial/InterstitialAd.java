// Stand-in for Yandex Mobile Ads' InterstitialAd: show() works once, posting shown and impression
// (raw JSON with the ad unit id and revenue), then dismissed; a second show reports onAdFailedToShow.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean shown;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdFailedToShow(new AdError("Ad has already been shown"));
                }
            });
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown();
                    // Revenue is fixed at 0.01 USD here, unlike the real SDK, whose impression
                    // data describes the actual impression.
                    listener.onAdImpression(ImpressionData.forAdUnit(adUnitId, 0.01));
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdDismissed();
            }
        });
    }
}
