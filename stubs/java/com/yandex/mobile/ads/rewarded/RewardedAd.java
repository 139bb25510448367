// Stand-in for Yandex Mobile Ads' RewardedAd: show() works once, posting shown, impression (raw JSON
// with the ad unit id and revenue) and reward, then dismissed; a second show reports onAdFailedToShow.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAdEventListener listener;
    private boolean shown;

    RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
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
                    // The reward is always granted and carries no amount or type, unlike the real
                    // Reward.
                    listener.onRewarded(new Reward());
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
