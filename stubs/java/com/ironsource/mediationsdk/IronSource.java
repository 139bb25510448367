// Stand-in for ironSource's IronSource (LevelPlay API): init records the app key and ad units; a
// load succeeds for an ad unit initialised with a non-empty app key and fails otherwise; a show of a
// loaded ad uses it up, reports opened, impression data (0.001 USD, "ironSource") and the reward,
// then closed in a later main-thread task; a show with nothing loaded reports show-failed. All
// callbacks are posted to the main thread. Global state; reset() clears it between tests.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    static final String NETWORK_NAME = "ironSource";
    static final String INSTANCE_NAME = "Default";
    static final double REVENUE_PER_SHOW = 0.001;
    static final int ERROR_NOT_INITIALIZED = 508;
    static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static String appKey;
    private static final Set<AD_UNIT> initializedAdUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();

    private IronSource() {
    }

    /**
     * Records the key and adds the units with no validation or network call, unlike the real SDK.
     * Units from earlier calls stay, so init(key, INTERSTITIAL) then init(key, REWARDED_VIDEO)
     * enables both. The last key wins, even an empty one, which makes every later load fail.
     */
    public static synchronized void init(Context context, String key, AD_UNIT... adUnits) {
        appKey = key;
        initializedAdUnits.addAll(Arrays.asList(adUnits));
    }

    public static synchronized void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            LevelPlayInterstitialListener listener = interstitialListener;
            if (isInitialized(AD_UNIT.INTERSTITIAL)) {
                interstitialReady = true;
                if (listener != null) {
                    listener.onAdReady(new AdInfo());
                }
            } else {
                interstitialReady = false;
                if (listener != null) {
                    listener.onAdLoadFailed(notInitializedError(AD_UNIT.INTERSTITIAL));
                }
            }
        });
    }

    /**
     * Unlike the real SDK, no activity is shown. The ready flag is used up at once, so a second
     * call before another load reports show-failed. onAdClosed comes in a separate posted task
     * after opened, show-succeeded and the impression.
     */
    public static void showInterstitial() {
        if (!interstitialReady) {
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onAdShowFailed(noAdsToShowError(AD_UNIT.INTERSTITIAL), new AdInfo());
                }
            });
            return;
        }
        interstitialReady = false;
        final AdInfo adInfo = new AdInfo();
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onAdOpened(adInfo);
                interstitialListener.onAdShowSucceeded(adInfo);
            }
            reportImpression(AD_UNIT.INTERSTITIAL);
        });
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onAdClosed(adInfo);
            }
        });
    }

    public static void loadRewardedVideo() {
        post(() -> {
            LevelPlayRewardedVideoListener listener = rewardedVideoListener;
            rewardedVideoAvailable = isInitialized(AD_UNIT.REWARDED_VIDEO);
            if (listener != null) {
                if (rewardedVideoAvailable) {
                    listener.onAdAvailable(new AdInfo());
                } else {
                    listener.onAdUnavailable();
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdShowFailed(noAdsToShowError(AD_UNIT.REWARDED_VIDEO), new AdInfo());
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        final AdInfo adInfo = new AdInfo();
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdOpened(adInfo);
                // The only loaded video is now used up, and nothing is fetched again until
                // loadRewardedVideo is called, unlike the real SDK, which loads the next rewarded
                // video itself.
                rewardedVideoListener.onAdUnavailable();
            }
            reportImpression(AD_UNIT.REWARDED_VIDEO);
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdRewarded(new Placement(), adInfo);
            }
        });
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdClosed(adInfo);
            }
        });
    }

    /**
     * Empty here, while the real SDK uses these calls to follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    // For tests: the consent last given (null if never), and a metadata value.
    public static Boolean getConsent() {
        return consent;
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }

    // For tests: forget all SDK state (init, listeners, loaded ads, consent, metadata).
    public static synchronized void reset() {
        appKey = null;
        initializedAdUnits.clear();
        impressionDataListeners.clear();
        interstitialListener = null;
        rewardedVideoListener = null;
        interstitialReady = false;
        rewardedVideoAvailable = false;
        consent = null;
        metaData.clear();
    }

    private static synchronized boolean isInitialized(AD_UNIT adUnit) {
        return appKey != null && !appKey.isEmpty() && initializedAdUnits.contains(adUnit);
    }

    private static IronSourceError notInitializedError(AD_UNIT adUnit) {
        return new IronSourceError(ERROR_NOT_INITIALIZED, adUnit + " load failed: not initialised with an app key");
    }

    private static IronSourceError noAdsToShowError(AD_UNIT adUnit) {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, adUnit + " show failed: no ads to show");
    }

    private static void reportImpression(AD_UNIT adUnit) {
        List<ImpressionDataListener> listeners;
        synchronized (IronSource.class) {
            listeners = new ArrayList<>(impressionDataListeners);
        }
        ImpressionData data = new ImpressionData(adUnit == AD_UNIT.INTERSTITIAL ? "interstitial" : "rewarded_video",
                NETWORK_NAME, INSTANCE_NAME, REVENUE_PER_SHOW);
        for (ImpressionDataListener listener : listeners) {
            listener.onImpressionSuccess(data);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
