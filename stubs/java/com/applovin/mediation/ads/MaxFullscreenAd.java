// Shared part of the AppLovin MAX full-screen ad stand-ins: a load succeeds for a non-empty ad unit
// id and fails for an empty one; a show of a loaded ad uses it up, reports display and revenue,
// then hides in a later main-thread task. All callbacks are posted to the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    static final String NETWORK_NAME = "AppLovin";
    /**
     * Every show pays this fixed amount; the SDK reports each impression's own estimated revenue.
     */
    static final double REVENUE_PER_SHOW = 0.001;
    static final int ERROR_UNSPECIFIED = -1;
    static final int ERROR_AD_NOT_READY = -24;

    final String adUnitId;
    final Activity activity;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    boolean destroyed;

    MaxFullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        post(() -> {
            // Any non-empty id loads here without a request; the SDK fetches and can fail.
            if (adUnitId == null || adUnitId.isEmpty()) {
                ready = false;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_UNSPECIFIED, "Ad unit id is empty"));
                }
            } else {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(newAd());
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd() {
        final MaxAd ad = newAd();
        if (!isReady()) {
            post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, new MaxError(ERROR_AD_NOT_READY, "Ad is not ready to be shown"));
                }
            });
            return;
        }
        ready = false;
        post(() -> deliverShow(ad));
        post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    // Display, then revenue; the rewarded ad adds its video and reward events.
    void deliverShow(MaxAd ad) {
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        payRevenue(ad);
    }

    void payRevenue(MaxAd ad) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    private MaxAd newAd() {
        return new MaxAd(adUnitId, format, NETWORK_NAME, REVENUE_PER_SHOW);
    }

    // A destroyed ad neither starts nor delivers anything.
    private void post(final Runnable callback) {
        if (destroyed) {
            return;
        }
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
