package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Reports the reward only when the video is closed, and only if completion was seen first. Closing
 * early gives no reward.
 */
public class FacebookRewardedVideoAdController extends FacebookAdController implements IRewardedAdSupport
{
    private RewardedVideoAd m_rewarded_video_ad;
    private boolean m_rewarded_video_ad_showing = false;
    private final String TAG = FacebookRewardedVideoAdController.class.getSimpleName();

    FacebookRewardedVideoAdController(FacebookAdSDKSupport sdk_support, String placement_id) {

        super(sdk_support, placement_id);

        m_rewarded_video_ad = new RewardedVideoAd(sdk_support.accessGameActivity(), placement_id);
        // Set a listener to get notified on ad events
        m_rewarded_video_ad.setAdListener(new RewardedVideoAdListener() {

            // Set by completion and consumed by close, so each finished view rewards exactly once.
            private boolean giveReward = false;

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");

                // The reward is only given here if the video was completed.
                if( giveReward )
                {
                    try {
                        // The reward is sent to native code one second after the close, on the GL
                        // thread, and the next video is requested after that.
                        m_facebook_sdk_support.accessGameActivity().runOnGlThreadDelayed(new Runnable() {

                            @Override
                            public void run() {
                                nativeDidCompleteRewardedVideo();

                                // Cache the next rewarded video.
                                requestAd();
                            }
                        }, 1000);
                    }
                    catch(Throwable t)
                    {
                        Log.e(TAG, t.getLocalizedMessage());
                    }

                    giveReward = false;
                }
                else
                {
                    // Closed early: no reward, but the next video is still cached.
                    requestAd();
                }

                m_rewarded_video_ad_showing = false;
            }

            @Override
            public void onRewardedVideoCompleted() {

                Log.d(TAG, "Rewarded video ad completed!");

                // The reward itself is given in onRewardedVideoClosed().
                giveReward = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());

                // No reward for the player.
                try {
                    // Load errors are also reported as a failed reward to native code, and the
                    // showing flag is cleared.
                    m_facebook_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeFailedRewardedVideo();
                        }
                    });
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }

                m_rewarded_video_ad_showing = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");

                try {
                    m_facebook_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {

                            // called from a facebook callback, which is on the main thread, so pass it to the GL thread
                            nativeDidCacheRewardedVideo();
                        }
                    });
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked callback
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded video ad impression
                Log.d(TAG, "Rewarded video ad impression!");

                // Also set by show(). The impression sets it again in case show() did not.
                m_rewarded_video_ad_showing = true;
            }
        });
    }

    @Override
    public boolean isAdReady()
    {
        return m_rewarded_video_ad != null && m_rewarded_video_ad.isAdLoaded();
    }

    @Override
    public boolean isRewardedAdShowing()
    {
        return m_rewarded_video_ad_showing;
    }

    @Override
    public void requestAd()
    {
        // Load the ad
        if(m_rewarded_video_ad != null)
            m_rewarded_video_ad.loadAd();
    }

    @Override
    public void show()
    {
        // Show the ad
        if( isAdReady() )
        {
            // Set before showing so isRewardedAdShowing is already true while the SDK opens the
            // ad.
            m_rewarded_video_ad_showing = true;
            m_rewarded_video_ad.show();
        }
    }

    @Override
    public void terminate()
    {

    }

    private native void nativeDidCacheRewardedVideo();
    private native void nativeFailedRewardedVideo();
    private native void nativeDidCompleteRewardedVideo();
}
