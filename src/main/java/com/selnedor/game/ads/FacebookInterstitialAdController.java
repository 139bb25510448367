package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Tracks loading itself through isAdLoaded, which only a non-null onAdLoaded sets to true. After a
 * dismiss it requests the next ad on its own.
 */
class FacebookInterstitialAdController extends FacebookAdController
{
    private InterstitialAd interstitialAd;
    private boolean isAdLoaded = false;

    private final String TAG = FacebookInterstitialAdController.class.getSimpleName();

    FacebookInterstitialAdController(FacebookAdSDKSupport sdk_support, String placement_id) {

        super(sdk_support, placement_id);

        interstitialAd = new InterstitialAd(sdk_support.accessGameActivity(), placement_id);
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.d(TAG, "Interstitial ad dismissed.");
                // Interstitial dismissed callback

                // JNI callback
                if( m_facebook_sdk_support != null )
                {
                    m_facebook_sdk_support.onAdDismissed(ad);
                }

                // The ad just shown cannot be shown again, so it must be marked not ready before
                // the reload starts.
                isAdLoaded = false;
                // Cache the next interstitial
                requestAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());

                // Interstitial ad couldn't be loaded
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Cleared first so that a null ad leaves the controller reporting not ready.
                isAdLoaded = false;
                // Interstitial ad is loaded and ready to be displayed
                if (ad == null) {
                    Log.e(TAG, "Ad is null for onAdLoaded()");
                    return;
                }
                isAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Showing impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
    }

    @Override
    public boolean isAdReady() { return interstitialAd != null && isAdLoaded; }

    @Override
    public void requestAd()
    {
        // Load the ad
        if(interstitialAd != null)
            interstitialAd.loadAd();
    }

    @Override
    public void show()
    {
        // Show the ad
        if( isAdReady() )
            interstitialAd.show();
    }

    @Override
    public void terminate()
    {

    }
}
