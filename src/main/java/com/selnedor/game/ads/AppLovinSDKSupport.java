/*
 * Sets up the MAX SDK for a game activity and owns one ad controller for each ad unit id found in
 * the app's string resources, keyed by the resource name. The constructor creates the rewarded and
 * interstitial controllers when their resources exist, selects MAX as the mediation provider,
 * initializes the SDK, and asks every controller to load once initialization completes.
 * Game-facing calls look up a controller by key, refresh the mute setting from the activity, and
 * run the show or load on the UI thread, logging failures instead of propagating them. Controllers
 * call back into this object for the activity and for revenue reporting, and terminate destroys
 * them and empties the map.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.HashMap;

public class AppLovinSDKSupport implements IRewardedAdSupport, IPrivacySupport {
    // Application ID
    private final String APP_ID;
    
    // Main activity
    private final GameActivityBase m_game_activity;

    // Zones
    private final HashMap<String, IAdController> ZONE_IDs;

    // Resources
    public static final String RESOURCE_TYPE = "string";
    
    /**
     * Resource names looked up at construction; the two unit id names also serve as the keys of
     * ZONE_IDs.
     */
    public static final String R_APP_ID = "applovin_sdk_key";
    public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "applovin_rewarded_video_ad_unit_id";
    public static final String R_INTERSTITIAL_ZONE_ID = "applovin_interstitial_ad_unit_id";
    
    // Logging
    private static final String TAG = AppLovinSDKSupport.class.getName();
    
    // Creation constructor
    public AppLovinSDKSupport(final GameActivityBase game_activity, final String app_id) {
        // Supplied arguments
        m_game_activity = game_activity;
        APP_ID = app_id;

        // Discover ZONE_ID's and create ad controllers
        ZONE_IDs = new HashMap<String, IAdController>();
        // getIdentifier returns 0 when no resource of that name and type exists, so a missing
        // resource leaves that ad type out of the map and every query for it returns false.
        int resource_id = 0;
        // Rewarded Zone:
        resource_id = game_activity.getResources().
            getIdentifier( R_REWARDED_VIDEO_AD_ZONE_ID, RESOURCE_TYPE, 
                           game_activity.getPackageName() );
        if ( resource_id != 0 ) {
            // Each controller starts loading in its own constructor, before the SDK initialization
            // below is requested.
            ZONE_IDs.put( R_REWARDED_VIDEO_AD_ZONE_ID, new AppLovinRewardedVideoAdController( this, game_activity.getResources().getString( resource_id ) ) );
        }
        // Interstitial Zone:
        resource_id = game_activity.getResources().
            getIdentifier( R_INTERSTITIAL_ZONE_ID, RESOURCE_TYPE, 
                           game_activity.getPackageName() );
        if ( resource_id != 0 ) {
            ZONE_IDs.put( R_INTERSTITIAL_ZONE_ID, new AppLovinInterstitialAdController( this, game_activity.getResources().getString( resource_id ) ) );
        }

        AppLovinSdk.getInstance( game_activity ).setMediationProvider( AppLovinMediationProvider.MAX );
        AppLovinSdk.initializeSdk( game_activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized( final AppLovinSdkConfiguration configuration ) {
                    // When the SDK reports initialization, every registered controller is asked to
                    // load again; a controller that throws is logged and the rest still get their
                    // request.
                    for ( IAdController adController : ZONE_IDs.values() ) {
                        try {
                            adController.requestAd();
                        } catch (Throwable t) {
                            Log.w( TAG, t.getLocalizedMessage() );
                        }
                    }
                }
            } );
    }

    // Ad availability state
    public boolean isInterstitialAdAvailable()
    {
        IAdController interstitialAdController = ZONE_IDs.get( R_INTERSTITIAL_ZONE_ID );
        // False when no interstitial unit was configured, after terminate, or when nothing is
        // loaded.
        return ( null != interstitialAdController && interstitialAdController.isAdReady() );
    }

    @Override
    public boolean isRewardedAdShowing() {
        // False when no rewarded unit id resource exists, or after terminate().
        AppLovinRewardedVideoAdController rewardedVideoAdController =
            ( AppLovinRewardedVideoAdController )ZONE_IDs.get( R_REWARDED_VIDEO_AD_ZONE_ID );
        return ( null != rewardedVideoAdController && rewardedVideoAdController.isRewardedAdShowing() );
    }

    public boolean isRewardedVideoAdAvailable() {
        // Unlike the interstitial check, this path goes through isValidZone, which logs a warning
        // when the rewarded unit is absent.
        return isAdAvailable( R_REWARDED_VIDEO_AD_ZONE_ID );
    }
    
    // Ad requests
    public void requestRewardedVideoAd() {
        requestAd( R_REWARDED_VIDEO_AD_ZONE_ID );
    }

    // Show ad calls
    public void showInterstitialAd() {
        // Availability is checked on the UI thread just before showing, and the mute setting is
        // applied only when an ad is about to be shown.
        m_game_activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        if ( isInterstitialAdAvailable() ) {
                            updateAdMuteState();
                            IAdController interstitialAdController =
                                ZONE_IDs.get( R_INTERSTITIAL_ZONE_ID );
                            interstitialAdController.show();
                        }
                    } catch( Throwable t ) {
                        Log.w( TAG, t.getLocalizedMessage() );
                    }
                }
            } );
    }

    public void showRewardedVideoAd() {
        m_game_activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // There is no availability check here: the controller's own show ignores
                        // an unloaded ad, and if no rewarded controller is registered, the
                        // resulting exception is logged by the catch below.
                        updateAdMuteState();
                        IAdController rewardedVideoAdController = 
                            ZONE_IDs.get( R_REWARDED_VIDEO_AD_ZONE_ID );
                        rewardedVideoAdController.show();
                    } catch (Throwable t) {
                        Log.w( TAG, t.getLocalizedMessage() );
                    }
                }
            } );
    }

    // Lifecycle
    public void onPause() {
    }
    
    public void onResume() {
    }
    
    public void terminate() {
        if ( !ZONE_IDs.isEmpty() ) {
            try {
                // Controllers are destroyed in map order, and the map is cleared even when one
                // throws, so every later lookup finds no controller.
                for ( IAdController adController : ZONE_IDs.values() ) {
                    adController.terminate();
                }
            } catch (Throwable t) {
                Log.w( TAG, t.getLocalizedMessage() );
            }
            ZONE_IDs.clear();
        }
    }
    
    // Accessors
    public GameActivityBase accessGameActivity() { return m_game_activity; }
    public final String getAppID() { return APP_ID; }
    public NativeAdInfo getNativeAdInfo( final String native_zone ) {
        return null;
    }

    // Revenue reporting
    void logAnalyticsAdRevenueEvent( final MaxAd ad ) {
        // Reports under the fixed mediation name "AppLovin" with the serving network, ad format,
        // unit id and revenue, using the currency code "USD"; nothing is sent when the activity or
        // the ad is null.
        GameActivityBaseCore game_activity = m_game_activity;
        if ( game_activity != null && ad != null ) {
            game_activity.logAnalyticsAdRevenueEvent( "AppLovin", ad.getNetworkName(), ad.getFormat().toString(),
                    ad.getAdUnitId(), "USD", ad.getRevenue() );
        }
    }

    // Helper Functions
    private boolean isNativeAdZone( final String zone ) {
        return false;
    }
    private boolean isAdAvailable( final String zone ) {
        if ( isValidZone( zone ) ) {
            IAdController adController = ZONE_IDs.get( zone );
            return adController.isAdReady();
        }
        return false;
    }
    private boolean isValidZone( final String zone ) {
        if ( !ZONE_IDs.containsKey( zone ) ) {
            Log.w( TAG, "Error: invalid ad type: [" + zone + "] specified." );
            return false;
        }
        return true;
    }
    /**
     * type is a ZONE_IDs key; isValidZone logs an unknown key and the request is dropped.
     */
    private void requestAd( final String type ) {
        if ( !isValidZone( type ) ) {
            return;
        }
        
        // The mute state is applied on the calling thread before the load is posted to the UI
        // thread.
        updateAdMuteState();
        m_game_activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        IAdController ac = ZONE_IDs.get( type );
                        ac.requestAd();
                    } catch ( Throwable t ) {
                        Log.w( TAG, t.getLocalizedMessage() );
                    }
                }
            } );        
    }

    public void requestNativeAd( final String native_zone ) {
        if ( isNativeAdZone( native_zone ) ) {
            requestAd( native_zone);
        }
    }

    private void updateAdMuteState() {
        // Mute follows the activity's shouldMuteAds at the time of each show or request, not the
        // value it had at construction.
        AppLovinSdk.getInstance( m_game_activity ).getSettings().setMuted( m_game_activity.shouldMuteAds() );   
    }

    public boolean isNativeAdAvailable( final String native_zone ) {
        return false;
    }

    // Listener callbacks
    //Called when an ad is loaded to be displayed.
    public native void jniOnAdLoaded( final String location );
    public void onAdLoaded()
    {
        try {
            // jniOnAdLoaded is invoked through the activity's runOnGlSurface rather than on the
            // calling thread, and any failure to post is logged.
            m_game_activity.runOnGlSurface(new Runnable() {
                    @Override
                    public void run()
                    {
                        jniOnAdLoaded( "" );
                    }
                });
        }
        catch ( Throwable t ) {
            Log.w( TAG, t.getLocalizedMessage() );
        }
    }
    
    //Called when an ad was dismissed.
    public native void jniOnAdDismissed( final String location );
    
    //Called on error.
    public native void jniOnAdError( final String location );
    public void onError( final String placement, AppLovinErrorCodes code )
    {
        try {
            // Logs the placement and the error code, then forwards only the placement to native
            // code through runOnGlSurface.
            Log.w( TAG, placement + " request error: " + code.toString() );
            m_game_activity.runOnGlSurface(new Runnable() {
                    @Override
                    public void run()
                    {
                        jniOnAdError( placement );
                    }
                });
        }
        catch ( Throwable t ) {
            Log.w( TAG, t.getLocalizedMessage() );
        }
    }
    
    //Called on click of ad content
    public native void jniOnAdClicked( final String location );

    @Override
    public void onPersonalizedAdsAllowedStateChanged( boolean allowed ) {
        // Passes the game's personalized-ads choice to the SDK as the user's consent flag.
        AppLovinPrivacySettings.setHasUserConsent( allowed, m_game_activity );
    }

}
