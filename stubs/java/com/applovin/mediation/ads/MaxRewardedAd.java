// Stand-in for AppLovin MAX's MaxRewardedAd: one shared instance per ad unit id (a new one for
// another activity or after destroy); a show reports display, video start, revenue, video end and
// a reward of 1, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.destroyed || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId, this);
        }
    }

    @Override
    void deliverShow(MaxAd ad) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        if (rewardedListener != null) {
            rewardedListener.onAdDisplayed(ad);
            rewardedListener.onRewardedVideoStarted(ad);
        }
        payRevenue(ad);
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoCompleted(ad);
            // The reward is always an amount of 1 here; in the SDK it comes from the served ad.
            rewardedListener.onUserRewarded(ad, new MaxReward(1));
        }
    }
}
