/*
 * Wraps one MAX rewarded ad unit and reports its lifecycle to native game code through three JNI
 * callbacks: one when an ad is cached, one when a rewarded ad closes, and one when display fails.
 * The constructor obtains the rewarded ad for the placement, attaches revenue and lifecycle
 * listeners, and starts the first load. Listener callbacks keep a showing flag, read by
 * isRewardedAdShowing, and a reward flag that decides, when the ad is hidden, whether the game is
 * told the video completed. Every hide or display failure triggers a reload, and load failures
 * retry with an exponential delay capped at 64 seconds.
 */
package com.selnedor.game.ads;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class AppLovinRewardedVideoAdController extends AppLovinAdController implements IRewardedAdSupport {
    private final String TAG = AppLovinRewardedVideoAdController.class.getSimpleName();

    // Indicators
    private boolean m_rewarded_video_ad_showing = false;
    private boolean m_rewarded_video_ad_available = false;
    /**
     * Set only by onUserRewarded and cleared when an ad is displayed or starts playing, so it
     * records whether the ad now closing earned its reward.
     */
    private boolean m_give_reward = false;

    private MaxRewardedAd rewardedAd;
    /**
     * Consecutive load failures, reset on a successful load; it sets the retry delay.
     */
    private int retryAttempt;

    /**
     * These are implemented in native code, and each is invoked from a Runnable posted through the
     * game activity rather than directly inside the SDK callback.
     */
    private native void nativeDidCacheRewardedVideo();
    private native void nativeDidCompleteRewardedVideo();
    private native void nativeFailedRewardedVideo();

    AppLovinRewardedVideoAdController(AppLovinSDKSupport applovin_sdk_support, final String placement) {
        super(applovin_sdk_support, placement);

        rewardedAd = MaxRewardedAd.getInstance(placement, applovin_sdk_support.accessGameActivity());
        final AppLovinSDKSupport applovin_sdk_support_final = applovin_sdk_support;
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Log.d(TAG, "onAdRevenuePaid()");
                if (applovin_sdk_support_final != null) {
                    applovin_sdk_support_final.logAnalyticsAdRevenueEvent(ad);
                }
            }});
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                retryAttempt = 0;

                // Notify native code that a video is ready
                try {
                    // Any exception from posting the notification is logged and swallowed, so it
                    // cannot escape into the SDK's listener.
                    m_applovin_sdk_support.accessGameActivity().runOnGlThreadUICritical( new Runnable() {
                            @Override
                            public void run() {
                                nativeDidCacheRewardedVideo();
                            }
                        } );
                } catch (Throwable t) {
                    Log.w( TAG, t.getLocalizedMessage() );
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // Rewarded ad failed to load 
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttempt++;
                // The backoff is 2^min(6, attempts) seconds: 2 s after the first failure, 16 s
                // after the fourth, and 64 s from the sixth on.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
            
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        requestAd();
                    }
                }, delayMillis );
                
                // A failed load also clears the showing flag, so isRewardedAdShowing reports false
                // while the retry is pending.
                m_rewarded_video_ad_showing = false;
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                // Clears any reward left over from an earlier ad, so only an onUserRewarded during
                // this display can grant one.
                m_give_reward = false;

            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error)
            {
                // Rewarded ad failed to display. Load the next ad
                Log.w( TAG, "Rewarded video ad failed to show: " + error.getMediatedNetworkErrorMessage() );

                // Notify native code that a video failed to display
                try {
                    m_applovin_sdk_support.accessGameActivity().runOnGlThreadUICritical( new Runnable() {
                            @Override
                            public void run() {
                                nativeFailedRewardedVideo();
                            }
                        } );
                } catch (Throwable t) {
                    Log.w( TAG, t.getLocalizedMessage() );
                }
                
                // Clearing the flag makes isRewardedAdShowing report false right after a failed
                // display, and the reload follows at once.
                m_rewarded_video_ad_showing = false;
                requestAd();
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                m_rewarded_video_ad_showing = false;
                // Rewarded ad is hidden. Pre-load the next ad
                if ( m_give_reward ) {
                    try {
                        // Completion is reported 1000 ms later through the activity's delayed
                        // GL-thread runner, followed there by another load request; the requestAd
                        // at the end of this method runs immediately in either case.
                        m_applovin_sdk_support.accessGameActivity().runOnGlThreadDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    nativeDidCompleteRewardedVideo();
                                    requestAd();
                                }
                            }, 1000 );
                    } catch (Throwable t) {
                        Log.w( TAG, t.getLocalizedMessage() );
                    }
                }
                requestAd();
            }

            @Override
            public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                // Rewarded ad was displayed and user should receive the reward
                
                Log.d( TAG, "reward recieved: " + maxReward.getAmount() );
                // Only sets the flag; the native completion call is deferred to onAdHidden.
                m_give_reward = true;
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) { 
                // The start of playback marks the ad as showing and resets the reward flag, the
                // same reset that onAdDisplayed does.
                m_rewarded_video_ad_showing = true;
                m_give_reward = false;
            }
            
            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {
                m_rewarded_video_ad_showing = false;
            }
        } );

        // Load the first rewarded ad
        rewardedAd.loadAd();
    }

    public boolean isAdReady() {
        return rewardedAd.isReady();
    }

    public boolean isRewardedAdShowing() {
        return m_rewarded_video_ad_showing;
    }

    public void requestAd()
    {
        rewardedAd.loadAd();
    }

    /**
     * The showing flag is raised before showAd, so isRewardedAdShowing is already true while the
     * SDK opens the ad; nothing happens if no ad is loaded.
     */
    public void show() {
        if ( isAdReady() ) {
            // Show the ad
            m_rewarded_video_ad_showing = true;
            rewardedAd.showAd();
        }
    }

    public void terminate() {
        // Destroy the ad.
        rewardedAd.destroy();
    }
}
