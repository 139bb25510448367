package com.selnedor.game.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

/**
 * Routes game ad requests to IronSource through one controller per zone key, and forwards SDK
 * callbacks and impression revenue back to native code on the GL surface.
 */
public class IronSourceSDKSupport implements IRewardedAdSupport, IPrivacySupport {
    private static final String TAG = IronSourceSDKSupport.class.getName();

    public static final String RESOURCE_TYPE = "string";
    public static final String R_APP_ID = "app_ironsource_id";
    public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "IRONSOURCE_REWARDED_VIDEO_AD";
    public static final String R_INTERSTITIAL_ZONE_ID = "IRONSOURCE_INTERSTITIAL_AD";

    private final String APP_ID;
    private final HashMap<String, IAdController> ZONE_IDs;
    private final GameActivityBase m_game_activity;

    public IronSourceSDKSupport(GameActivityBase game_activity, String app_id) {
        // Save the context->activity.
        m_game_activity = game_activity;

        // Save the application ID for this instance.
        APP_ID = app_id;

        // Map of the zone IDs.
        ZONE_IDs = new HashMap<>();
        // Only these two zone keys exist, so any other type string fails isValidZone and is
        // ignored.
        ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID, new IronSourceRewardedVideoAdController(
                this,
                "is_rewarded_video_ad_zone_id"));
        ZONE_IDs.put(R_INTERSTITIAL_ZONE_ID, new IronSourceInterstitialAdController(
                this,
                "is_interstitial_zone_id"));

        // Initialize the ad controllers.
        for (final IAdController controller : ZONE_IDs.values()) {
            // Each controller is guarded on its own so a failing first request does not stop the
            // others from being requested.
            try {
                controller.requestAd();
            } catch (Throwable th) {
                th.getLocalizedMessage();
            }
        }

        // Forward impression data to the ad revenue analytics.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // Every successful impression is passed on as an ad revenue event.
                logAnalyticsAdRevenueEvent(impressionData);
            }
        });
    }

    /**
     * Returns false for an unknown type rather than failing on a missing map entry.
     */
    private boolean isAdAvailable(String type) {
        // Check to see if a supported ad type was specified.
        if (isValidZone(type) == false) {
            return false;
        }

        // Return the value that indicates if an ad is available.
        return ZONE_IDs.get(type).isAdReady();
    }

    /**
     * The message built here is never logged or thrown; an unknown type only yields false.
     */
    private boolean isValidZone(String type) {
        if (ZONE_IDs.containsKey(type) == false) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error: invalid ad type: [");
            sb.append(type);
            sb.append("] specified.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The controller request is posted to the UI thread, and any throwable from it is swallowed
     * there.
     */
    private void requestAd(final String type) {
        // Check to see if a supported ad type was specified.
        if (isValidZone(type) == false) {
            return;
        }

        // Run on the UI thread.
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialize the ad controller.
                    ZONE_IDs.get(type).requestAd();
                } catch (Throwable th) {
                    th.getLocalizedMessage();
                }
            }
        });
    }

    public GameActivityBase accessGameActivity() {
        return m_game_activity;
    }

    public final String getAppID() {
        return APP_ID;
    }

    /**
     * Returns false once terminate has cleared the map, because the lookup then gives null.
     */
    public boolean isInterstitialAdAvailable() {
        boolean ad_ready = false;

        // Get the controller.
        IAdController controller = ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID);
        if (controller != null) {
            // Get the ad ready state.
            ad_ready = controller.isAdReady();
        }
        return ad_ready;
    }

    /**
     * The cast relies on the rewarded key always mapping to an
     * IronSourceRewardedVideoAdController; after terminate the lookup is null and this answers
     * false.
     */
    @Override
    public boolean isRewardedAdShowing() {
        IronSourceRewardedVideoAdController controller = (IronSourceRewardedVideoAdController)ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
        return controller != null && controller.isRewardedAdShowing();
    }

    public boolean isRewardedVideoAdAvailable() {
        return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    /**
     * Revenue is always reported in USD, whatever currency the impression came from.
     */
    void logAnalyticsAdRevenueEvent(final ImpressionData data) {
        // Log the ad revenue (if it is enabled).
        m_game_activity.logAnalyticsAdRevenueEvent("IronSource",
            data.getAdNetwork(),
            data.getAdUnit(),
            data.getInstanceName(),
            "USD",
            data.getRevenue());
    }

    /**
     * The load notice reaches native code on the GL surface with an empty placement string.
     */
    public void onAdLoaded() {
        try {
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    jniOnAdLoaded("");
                }
            });
        } catch (Throwable th) {
            th.getLocalizedMessage();
        }
    }

    /**
     * The error text is built but not used; native code receives only the placement.
     */
    public void onError(final String placement, final IronSourceError error) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(placement);
            sb.append(" request error: (");
            sb.append(error.getErrorCode());
            sb.append("): ");
            sb.append(error.getErrorMessage());
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    jniOnAdError(placement);
                }
            });
        } catch (Throwable th) {
            th.getLocalizedMessage();
        }
    }

    public void onPause() {
        IronSource.onPause(m_game_activity);
    }

    @Override
    public void onPersonalizedAdsAllowedStateChanged(boolean personalized_ads_allowed) {
        IronSource.setConsent(personalized_ads_allowed);
        IronSource.setMetaData("do_not_sell", personalized_ads_allowed ? "false" : "true");
    }

    public void onResume() {
        IronSource.onResume(m_game_activity);
    }

    /**
     * isNativeAdZone always returns false, so this never requests anything.
     */
    public void requestNativeAd(final String placement) {
        // Determine if the zone is originated from a native ad.
        if (isNativeAdZone(placement)) {
            requestAd(placement);
        }
    }

    public void requestRewardedVideoAd() {
        requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    /**
     * The readiness check runs on the UI thread just before show, not at the time of the call.
     */
    public void showInterstitialAd() {
        // Run on the UI thread.
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Check to see if the ad is ready and display it if it is.
                    if (isInterstitialAdAvailable()) {
                        ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID).show();
                    }
                } catch (Throwable th) {
                    th.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * No readiness check is made here; the controller's show decides. After terminate the lookup
     * is null, and the throw is swallowed.
     */
    public void showRewardedVideoAd() {
        // Run on the UI thread.
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Display the ad.
                    ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();
                } catch (Throwable th) {
                    th.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Calling this twice is harmless, because the map is empty after the first call. One
     * controller that throws stops the remaining ones from terminating, but the map is still
     * cleared.
     */
    public void terminate() {
        // Shutdown the ad support if it has been initialized.
        if (ZONE_IDs.isEmpty() == false) {
            // Check for ad controllers.
            try {
                // Loop through the known ad controllers.
                for (final IAdController controller : ZONE_IDs.values()) {
                    // Shutdown the controller.
                    controller.terminate();
                }
            } catch (Throwable th) {
                th.getLocalizedMessage();
            }
            // Clear the list of ad controllers.
            ZONE_IDs.clear();
        }
    }

    // Native ads are not supported.
    private boolean isNativeAdZone(String id) {
        return false;
    }

    public NativeAdInfo getNativeAdInfo(String id) {
        return null;
    }

    public boolean isNativeAdAvailable(String id) {
        return false;
    }

    // JNI entry points for receiving callbacks.
    public native void jniOnAdClicked(String placement);
    public native void jniOnAdDismissed(String placement);
    public native void jniOnAdError(String placement);
    public native void jniOnAdLoaded(String placement);
}
