package com.selnedor.game.ads;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Readiness is asked of the SDK directly; m_rewarded_video_ad_available is kept up to date but
 * nothing reads it.
 */
public class IronSourceRewardedVideoAdController extends IronSourceAdController implements IRewardedAdSupport
{
    private boolean m_rewarded_video_ad_showing = false;
    private boolean m_rewarded_video_ad_available = false;
    private boolean m_give_reward = false;
    private final String TAG = IronSourceRewardedVideoAdController.class.getSimpleName();

    IronSourceRewardedVideoAdController(IronSourceSDKSupport sdk_support, String placement) {

        super(sdk_support, IronSource.AD_UNIT.REWARDED_VIDEO, placement);
    }

    @Override
    public boolean isAdReady() { return IronSource.isRewardedVideoAvailable(); }

    @Override
    public boolean isRewardedAdShowing() { return m_rewarded_video_ad_showing; }

    @Override
    public void terminate()
    {

    }

    @Override
    protected void onBeforeInit() {

        LevelPlayRewardedVideoListener listener = new LevelPlayRewardedVideoListener()
        {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onAdOpened(AdInfo adInfo)
            {
                m_rewarded_video_ad_showing = true;
                // Clears any reward left from an earlier view so that only an onAdRewarded during
                // this view pays out.
                m_give_reward = false;
            }

            /**
             * Invoked when the RewardedVideo ad view is closed.
             */
            @Override
            public void onAdClosed(AdInfo adInfo)
            {
                // The reward is only given here if onAdRewarded() was called before.
                m_rewarded_video_ad_showing = false;

                if( m_give_reward )
                {
                    // Cleared before the post so a second close cannot reward twice.
                    m_give_reward = false;

                    try
                    {
                        // The reward reaches native code one second after the close, on the GL
                        // thread, and the next video is loaded after that. A close without a
                        // reward does not load another here.
                        m_ironsource_sdk_support.accessGameActivity().runOnGlThreadDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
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
                }
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param placement - the Placement the user completed a video from.
             * @param adInfo    - information about the shown ad.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo)
            {
                // The reward itself is given in onAdClosed().
                m_give_reward = true;
            }

            /**
             * Invoked when the rewarded video failed to show.
             *
             * @param error - An object which represents the reason of showRewardedVideo() failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo)
            {
                Log.e(TAG, "Rewarded video ad failed to show: " + error.getErrorMessage());
                // No reward for the player.

                try
                {
                    // A failed show is reported as a failed reward, and both the showing and
                    // reward flags are reset.
                    m_ironsource_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable()
                    {
                        @Override
                        public void run() { nativeFailedRewardedVideo(); }
                    });
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }

                m_rewarded_video_ad_showing = false;
                m_give_reward = false;
            }

            /**
             * Invoked when the end user clicked on the RewardedVideo ad.
             *
             * @param placement - the Placement the user clicked a video from.
             * @param adInfo    - information about the clicked ad.
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo)
            {
                // Rewarded video ad clicked callback
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            /**
             * Invoked when a rewarded video ad becomes available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo)
            {
                m_rewarded_video_ad_available = true;

                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");

                try
                {
                    // Availability callbacks arrive off the GL thread, so the cache notice is
                    // posted to it.
                    m_ironsource_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable()
                    {
                        @Override
                        public void run() { nativeDidCacheRewardedVideo(); }
                    });
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }
            }

            /**
             * Invoked when no rewarded video ad is available anymore.
             */
            @Override
            public void onAdUnavailable()
            {
                m_rewarded_video_ad_available = false;
            }
        };

        IronSource.setLevelPlayRewardedVideoListener(listener);
    }

    @Override
    public void requestAd()
    {
        IronSource.loadRewardedVideo();
    }

    @Override
    public void show()
    {
        if( isAdReady() )
        {
            // Set before the SDK call so the ad counts as showing even before onAdOpened arrives.
            m_rewarded_video_ad_showing = true;
            IronSource.showRewardedVideo();
        }
    }

    private native void nativeDidCacheRewardedVideo();
    private native void nativeFailedRewardedVideo();
    private native void nativeDidCompleteRewardedVideo();
}
