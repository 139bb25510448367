/*
 * Facebook Audience Network support for the game. The constructor builds a map from fixed zone
 * keys to ad controllers, creating one only for a non-empty rewarded video ID and a non-empty
 * interstitial ID, and starts loading each. Requests and shows from the game look up a controller
 * by key and run on the UI thread. The controllers report SDK events back through the on* methods,
 * which move to the GL surface thread and call native code. terminate() shuts the controllers down
 * and empties the map, after which every lookup finds nothing.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

public class FacebookAdSDKSupport implements IRewardedAdSupport, IPrivacySupport
{
    public final static String RESOURCE_TYPE = "string";  // we're looking for only strings

    public final static String R_APP_ID                       = "app_facebook_id";  // this is the R string resource
    public final static String R_MENU_BANNER_ZONE_ID          = "FACEBOOK_NATIVE_BANNER_AD_MENU";
    public final static String R_GAMEPLAY_BANNER_ZONE_ID      = "FACEBOOK_NATIVE_BANNER_AD_GAMEPLAY";
    public final static String R_NATIVE_INTERSTITIAL_ZONE_ID  = "FACEBOOK_NATIVE_INTERSTITIAL_AD";
    public final static String R_REWARDED_VIDEO_AD_ZONE_ID    = "FACEBOOK_REWARDED_VIDEO_AD";
    public final static String R_CUSTOM_AD_ZONE_ID            = "FACEBOOK_NATIVE_CUSTOM_AD";
    public final static String R_INTERSTITIAL_ZONE_ID         = "FACEBOOK_INTERSTITIAL_AD";

    private static final String TAG = FacebookAdSDKSupport.class.getCanonicalName();

    private final GameActivityBase m_game_activity;
    private final String APP_ID;

    private final HashMap<String,IAdController> ZONE_IDs; // map the zone ID to the ad controller that manages it

    public FacebookAdSDKSupport(
            GameActivityBase game_activity,
            String app_id,
            String custom_ad_id,
            String gameplay_banner_id,
            String menu_banner_id,
            String native_interstitial_id,
            String rewarded_video_id,
            String nonrewarded_interstitial_id )

    {
        m_game_activity = game_activity;
        APP_ID = app_id;
        ZONE_IDs = new HashMap<>();

        // Only these two IDs create controllers, and the other IDs create none. A null or empty ID
        // leaves its key out of the map, so checks for that zone report it unavailable.
        if( rewarded_video_id != null && !rewarded_video_id.isEmpty() )
            ZONE_IDs.put( R_REWARDED_VIDEO_AD_ZONE_ID, new FacebookRewardedVideoAdController(this, rewarded_video_id) );

        if( nonrewarded_interstitial_id != null && !nonrewarded_interstitial_id.isEmpty() )
            ZONE_IDs.put( R_INTERSTITIAL_ZONE_ID, new FacebookInterstitialAdController(this, nonrewarded_interstitial_id));

        // register test devices
        AdSettings.addTestDevice("6e871eae-c9f1-4cf7-97e8-e0d9ec428208");
        AdSettings.addTestDevice("b94485fdccfd811e7d33a52d4c50ed51");
        AdSettings.addTestDevice("e4ce12987cd49e2047fde02922d0d60e");
        AdSettings.addTestDevice("48787de6e3f3ba1ed80ea96084927250");

        AdSettings.addTestDevice("71ad3930-9485-40fb-b27a-129668ec91fa");

        // prime the pump by caching some ads
        for( IAdController ad_controller : ZONE_IDs.values() )
        {
            try
            {
                ad_controller.requestAd();
            }
            catch(Throwable t)
            {
                Log.e(TAG, t.getLocalizedMessage());
            }
        }
    }

    /**
     * Unknown keys are logged by isValidZone and read as unavailable instead of throwing on a null
     * lookup.
     */
    private boolean isAdAvailable(String ad_type)
    {
        if( !isValidZone(ad_type) )
            return false;

        return ZONE_IDs.get(ad_type).isAdReady();
    }

    public boolean isInterstitialAdAvailable()
    {
        // Checks the key directly rather than through isValidZone, so a missing interstitial zone
        // returns false without an error log.
        IAdController ad_controller = ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID);
        return ad_controller != null && ad_controller.isAdReady();
    }

    @Override
    public boolean isRewardedAdShowing()
    {
        // False if no rewarded video ID was given. The cast holds because only
        // FacebookRewardedVideoAdController is stored under this key.
        FacebookRewardedVideoAdController controller = (FacebookRewardedVideoAdController)ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
        return controller != null && controller.isRewardedAdShowing();
    }

    public boolean isRewardedVideoAdAvailable() { return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID); }

    /**
     * Shared guard for keyed lookups: true only when the key has a controller, and after
     * terminate() no key has one.
     */
    private boolean isValidZone(String ad_type)
    {
        if( !ZONE_IDs.containsKey(ad_type) )
        {
            Log.e(TAG, "Error: invalid ad type: [" + ad_type + "] specified.");
            return false;
        }

        return true;
    }

    /**
     * Controllers call this from SDK callbacks. The click is passed to native code on the GL
     * surface thread, keyed by the ad's placement ID, not by a zone key.
     */
    public void onAdClicked(final Ad ad)
    {
        try
        {
            m_game_activity.runOnGlSurface( new Runnable()
            {
                @Override
                public void run()
                {
                    jniOnAdClicked(ad.getPlacementId());
                }
            } );
        }
        catch(Throwable t)
        {
            Log.e(TAG, t.getLocalizedMessage());
        }
    }

    public native void jniOnAdClicked(String ad_type);

    public void onAdDismissed(final Ad ad)
    {
        try
        {
            m_game_activity.runOnGlSurface( new Runnable()
            {
                @Override
                public void run()
                {
                    jniOnAdDismissed(ad.getPlacementId());
                }
            } );
        }
        catch(Throwable t)
        {
            Log.e(TAG, t.getLocalizedMessage());
        }
    }

    public native void jniOnAdDismissed(String ad_type);

    /**
     * Unlike the other callbacks it receives no Ad, so native code gets no placement telling it
     * which zone loaded.
     */
    public void onAdLoaded()
    {
        try
        {
            m_game_activity.runOnGlSurface( new Runnable()
            {
                @Override
                public void run()
                {
                    jniOnAdLoaded("");
                }
            } );
        }
        catch(Throwable t)
        {
            Log.e(TAG, t.getLocalizedMessage());
        }
    }

    public native void jniOnAdLoaded(String ad_type);

    public void onError(final Ad ad, AdError ad_error)
    {
        try
        {
            // Logged on the calling thread before the hand-off, so the error code and message
            // appear even if posting to the GL surface fails.
            Log.e( TAG, ad.getPlacementId() + " request error: (" + ad_error.getErrorCode() + "): " + ad_error.getErrorMessage() );
            m_game_activity.runOnGlSurface( new Runnable()
            {
                @Override
                public void run()
                {
                    jniOnAdError(ad.getPlacementId());
                }
            } );
        }
        catch(Throwable t)
        {
            Log.e(TAG, t.getLocalizedMessage());
        }
    }

    public native void jniOnAdError(String ad_type);

    /**
     * The setting has no effect on this class.
     */
    @Override
    public void onPersonalizedAdsAllowedStateChanged(boolean allowed)
    {
    }

    /**
     * Validation and its log happen on the caller's thread. The load itself is posted to the UI
     * thread, and failures inside it are only logged.
     */
    private void requestAd(String ad_type)
    {
        if( !isValidZone(ad_type) )
            return;

        m_game_activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                try
                {
                    ZONE_IDs.get(ad_type).requestAd();
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * isNativeAdZone returns false for every type, so no native request reaches requestAd.
     */
    public void requestNativeAd(String ad_type)
    {
        if( isNativeAdZone(ad_type) )
            requestAd(ad_type);
    }

    public void requestRewardedVideoAd()
    {
        requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    public void showInterstitialAd()
    {
        // The availability check runs inside the UI-thread task, so it reflects the controller
        // state when the task runs, not when the call was made.
        m_game_activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                try
                {
                    if( isInterstitialAdAvailable() )
                        ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID).show();
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }
            }
        });
    }

    public void showRewardedVideoAd()
    {
        m_game_activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                try
                {
                    // There is no readiness check here, because the controller's show() ignores
                    // the call when no video is loaded. Without a rewarded zone the lookup is
                    // null, and the resulting exception is only logged.
                    ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();
                }
                catch(Throwable t)
                {
                    Log.e(TAG, t.getLocalizedMessage());
                }
            }
        });
    }


    public void terminate()
    {
        // A controller that throws stops the loop, so later controllers are not terminated, but
        // the map is cleared either way.
        if( !ZONE_IDs.isEmpty() )
        {
            try
            {
                for( IAdController ad_controller : ZONE_IDs.values() )
                    ad_controller.terminate();
            }
            catch(Throwable t)
            {
                Log.e(TAG, t.getLocalizedMessage());
            }

            // Once the map is cleared, availability checks return false and requests log an
            // invalid zone.
            ZONE_IDs.clear();
        }
    }

    private boolean isNativeAdZone(String ad_type)
    {
        return false;
    }

    public NativeAdInfo getNativeAdInfo(String ad_type)
    {
        return null;  // doesn't deal with native ads
    }

    public boolean isNativeAdAvailable(String ad_type)
    {
        return false; // doesn't deal with native ads
    }

    /**
     * Controllers use this to create their SDK ad objects and to post work to the GL thread.
     */
    public GameActivityBase accessGameActivity() { return m_game_activity; }
}
