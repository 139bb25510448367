/*
 * Loads rewarded video ads through the Yandex Mobile Ads SDK, shows them on request and reports
 * each outcome to native code on the GL thread. The constructor builds the loader, installs a load
 * listener and requests the first ad right away. A successful load stores the ad and raises the
 * availability flag, and isAdReady needs both of these. show attaches a fresh event listener to
 * that ad, and both dismissal and a failure to show clear all state and request the next ad, so
 * after each display a replacement is loading. Every native callback is posted through
 * runOnGlThreadUICritical inside a try block that swallows any Throwable.
 */
package com.selnedor.game.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

public class YandexRewardedVideoAdController extends YandexAdController implements IRewardedAdSupport {

    /**
     * Nothing needs preparing before base initialisation, because the loader is set up in the
     * constructor.
     */
    @Override
    protected void onBeforeInit() {

    }

    /**
     * Releases nothing, so the loader and any loaded ad stay referenced.
     */
    @Override
    public void terminate() {

    }

    YandexRewardedVideoAdController(YandexAdsSDKSupport yandexSDKSupport, String adUnit) {

        super(yandexSDKSupport, adUnit, "yandex_rewarded_video_ad_unit_id");

        // The loader is bound to the game activity and gets its listener before the requestAd call
        // below, so the first request already has a listener to report to.
        m_RewardedAdLoader = new RewardedAdLoader(yandexSDKSupport.accessGameActivity());

        m_RewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                m_RewardedAd = rewardedAd;
                // Both the stored ad and this flag must be set for isAdReady to report true.
                m_rewarded_video_ad_available = true;

                try {

                    m_yandex_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeDidCacheRewardedVideo();
                        }
                    });

                } catch (Throwable t) {
                }

            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {

                // A failed load only lowers the flag and schedules no retry here, so the next load
                // starts only when requestAd is called again.
                m_rewarded_video_ad_available = false;

                try {

                    m_yandex_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeFailedRewardedVideo();
                        }
                    });

                } catch (Throwable t) {
                }
            }
        });

        requestAd();
    }

    /**
     * Returns the controller to its nothing-loaded state, and is used after an ad ends or fails to
     * show, before the next request.
     */
    private void clearAd() {

        if (m_RewardedAd != null) {
            // Detaching the listener first keeps events from the released ad away from this
            // controller's flags.
            m_RewardedAd.setAdEventListener(null);
            m_RewardedAd = null;
        }

        m_rewarded_video_ad_available = false;
        m_rewarded_video_ad_showing = false;
        m_give_reward = false;
    }

    @Override
    public boolean isAdReady() {
        return (m_RewardedAd != null && m_rewarded_video_ad_available);
    }

    @Override
    public boolean isRewardedAdShowing() {
        return m_rewarded_video_ad_showing;
    }

    @Override
    public void requestAd() {

        if (m_RewardedAdLoader == null) {
            return;
        }

        // Each call starts a new load for the ad unit held by the base class, and the result
        // arrives in the load listener set in the constructor.
        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(m_ad_unit).build();

        m_RewardedAdLoader.loadAd(adRequestConfiguration);
    }

    @Override
    public void show() {

        // Does nothing when no loaded ad is available, so callers should check isAdReady or wait
        // for the cache callback.
        if (!isAdReady()) {
            return;
        }

        // Showing is flagged before show() is called, so isRewardedAdShowing turns true at once
        // rather than only at onAdShown.
        m_give_reward = false;
        m_rewarded_video_ad_showing = true;

        m_RewardedAd.setAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdShown() {
                // Called when ad is shown.
                m_rewarded_video_ad_showing = true;

            }

            @Override
            public void onAdFailedToShow(@NonNull AdError adError) {
                // Called when ad failed to show.
                try {

                    m_yandex_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeFailedRewardedVideo();
                        }
                    });

                } catch (Throwable t) {
                }

                // Clearing first drops isAdReady to false until the requested replacement loads.
                clearAd();
                requestAd();
            }

            @Override
            public void onAdDismissed() {
                // Called when ad is dismissed.
                clearAd();
                requestAd();
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            // The analytics name is the unit-id key with "_unit_id" removed, giving
            // "yandex_rewarded_video_ad".
            @Override
            public void onAdImpression(@Nullable ImpressionData impressionData) {
                // Called when an impression is recorded for an ad.

                // Log the ad revenue
                m_yandex_sdk_support.logAnalyticsAdRevenueEvent(impressionData, "yandex_rewarded_video_ad_unit_id".replace("_unit_id",""));
            }

            @Override
            public void onRewarded(@NonNull Reward reward) {

                // The reward flag is up only while the completion callback is being posted and is
                // lowered right after, so it is not set once onRewarded returns.
                m_give_reward = true;

                try {

                    m_yandex_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeDidCompleteRewardedVideo();
                        }
                    });

                } catch (Throwable t) {
                }

                m_give_reward = false;
            }
        });

        m_RewardedAd.show(m_yandex_sdk_support.accessGameActivity());
    }

    //
    // Private
    //
    private final String TAG = YandexRewardedVideoAdController.class.getSimpleName();

    /**
     * Shared by show and the listeners: showing is set in show and cleared by clearAd, and
     * available follows the latest load result.
     */
    private boolean m_rewarded_video_ad_showing = false;
    private boolean m_rewarded_video_ad_available = false;
    private boolean m_give_reward = false;

    @Nullable
    private RewardedAd m_RewardedAd = null;
    @Nullable
    private RewardedAdLoader m_RewardedAdLoader = null;

    /**
     * Invoked only from posted runnables on the GL thread: cache on a load, failure on a failed
     * load or show, and complete on a reward.
     */
    private native void nativeDidCacheRewardedVideo();
    private native void nativeFailedRewardedVideo();
    private native void nativeDidCompleteRewardedVideo();
}
