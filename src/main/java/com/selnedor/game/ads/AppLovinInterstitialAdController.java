/*
 * Wraps one MAX interstitial ad unit. The constructor builds the ad for the given placement,
 * attaches revenue and lifecycle listeners, and starts the first load immediately. After that the
 * SDK drives the listener: it reloads after each hide or display failure, and it retries failed
 * loads with a growing delay, so a new ad is normally queued once the previous one is used.
 * Callers poll isAdReady and call show, and terminate releases the ad.
 */
package com.selnedor.game.ads;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

class AppLovinInterstitialAdController extends AppLovinAdController {
    private final String TAG = AppLovinInterstitialAdController.class.getSimpleName();
    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive load failures since the last successful load; it is the backoff exponent and is
     * reset to zero in onAdLoaded.
     */
    private int retryAttempt;

    AppLovinInterstitialAdController(AppLovinSDKSupport applovin_sdk_support, final String placement) {
        super(applovin_sdk_support, placement);
        interstitialAd = new MaxInterstitialAd( placement, applovin_sdk_support.accessGameActivity() );
        final AppLovinSDKSupport applovin_sdk_support_final = applovin_sdk_support;
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Log.d(TAG, "onAdRevenuePaid()");
                // Revenue from each paid impression goes to the support object's analytics
                // reporting, skipped only when the captured support reference is null.
                if (applovin_sdk_support_final != null) {
                    applovin_sdk_support_final.logAnalyticsAdRevenueEvent(ad);
                }
            }});
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad)
            {
                retryAttempt = 0;
                Log.d(TAG, "onAdLoaded()");
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) { 
                Log.d(TAG, "onAdDisplayed()");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Interstitial Ad is hidden. Pre-load the next ad
                requestAd();
                Log.d(TAG, "onAdHidden()");
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                Log.d(TAG, "onAdClicked()");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // Interstitial ad failed to load 
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttempt++;
                // The delay is 2^min(6, attempts) seconds: the first failure waits 2000 ms, the
                // third 8000 ms, and the sixth and every later failure 64000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
            
                // The no-argument Handler binds to the Looper of the thread delivering this
                // callback, so the retry load is posted back to that same thread.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        requestAd();
                    }
                }, delayMillis );
                
                Log.d(TAG, "onAdLoadFailed()");
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Interstitial ad failed to display. Load the next ad.
                requestAd();
                Log.d(TAG, "onAdDisplayFailed()");
            }
        });

        // Load the first ad
        interstitialAd.loadAd();
    }

    public boolean isAdReady() {
        return interstitialAd.isReady();
    }

    public void requestAd() {
        interstitialAd.loadAd();
    }

    /**
     * Does nothing when no ad is loaded, and the caller is not told whether an ad was shown.
     */
    public void show() {
        if ( isAdReady() ) {
            interstitialAd.showAd();
        }
    }

    public void terminate() {
        // Destroy the ad.
        interstitialAd.destroy();
    }
}
