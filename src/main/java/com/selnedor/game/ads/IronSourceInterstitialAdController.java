package com.selnedor.game.ads;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

/**
 * Readiness comes only from the listener's isAdLoaded flag; nothing here asks the SDK directly.
 */
class IronSourceInterstitialAdController extends IronSourceAdController
{
    private boolean isAdLoaded = false;
    private final String TAG = IronSourceInterstitialAdController.class.getSimpleName();

    IronSourceInterstitialAdController(IronSourceSDKSupport sdk_support, String placement) {

        super(sdk_support, IronSource.AD_UNIT.INTERSTITIAL, placement);
    }

    @Override
    public boolean isAdReady() { return isAdLoaded; }

    @Override
    public void terminate()
    {

    }

    @Override
    protected void onBeforeInit()
    {
        LevelPlayInterstitialListener listener = new LevelPlayInterstitialListener() {

            /**
             * Invoked when the interstitial ad was loaded and can be shown.
             */
            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Ready is set only by this callback. A load failure, a failed show or a close
                // clears it.
                isAdLoaded = true;
            }

            /**
             * Invoked when loading the interstitial ad failed.
             *
             * @param ironSourceError - an object which represents the reason of the load failure.
             */
            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "Interstitial ad failed to load: " + ironSourceError.getErrorMessage());
                // A failed load is not retried here, so no interstitial is shown until requestAd
                // is called again.
                isAdLoaded = false;
            }

            /**
             * Invoked when the interstitial ad is opened.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {

                Log.d(TAG,"Interstitial ad opened.");
            }

            /*
             * Invoked when the ad is closed, so another ad is requested.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {

                Log.d(TAG, "Interstitial ad dismissed.");

                // Cache the next interstitial
                isAdLoaded = false;
                // The next interstitial is loaded once this one closes or fails to show.
                requestAd();
            }

            /**
             * Invoked if showInterstitial fails.
             *
             * @param ironSourceError - an object which represents the reason of showInterstitial failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.e(TAG, "Interstitial ad failed to show: " + ironSourceError.getErrorMessage());

                // A failed show drops the ready state and loads the next interstitial.
                isAdLoaded = false;
                requestAd();
            }

            /**
             * Invoked when the interstitial ad was shown.
             */
            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.d(TAG, "Interstitial ad shown!");
            }

            /*
             * Invoked when the end user clicked on the interstitial ad.
             */
            @Override
            public void onAdClicked(AdInfo adInfo) {
            }
        };

        // Registering sets a global IronSource listener, so creating a second interstitial
        // controller replaces this one.
        IronSource.setLevelPlayInterstitialListener(listener);
    }

    @Override
    public void requestAd()
    {
        // Load the ad
        IronSource.loadInterstitial();
    }

    @Override
    public void show()
    {
        // Show the ad
        if( isAdReady() )
            IronSource.showInterstitial();
    }
}
