/*
 * Wraps the MBridge ad SDK for the game activity, serving interstitial and rewarded video ads and
 * passing load and error events to native code. The constructor posts SDK initialisation to the UI
 * thread. Only after the SDK reports success are the ad resource strings looked up. A controller
 * is then created for each configured ad kind, stored in ZONE_IDs under its resource name, and
 * asked to preload. Availability checks, requests, shows and terminate all go through that map, so
 * before init succeeds, or when the resources are absent, they find no controller.
 */
package com.selnedor.game.ads;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;
import java.util.Map;

public class MintegralSDKSupport implements IRewardedAdSupport, IPrivacySupport {

  //============================================================
  // Constants
  //============================================================

  private static final String  TAG = MintegralSDKSupport.class.getName();

  /**
   * Resource type passed to getIdentifier, so each ad id below is looked up as a string resource
   * of the app package.
   */
  public static final String   RESOURCE_TYPE = "string";

  /**
   * Resource names for the app credentials; this class takes the key and id values through its
   * constructor instead of looking them up.
   */
  public static final String   R_APP_KEY     = "mintegral_app_key";
  public static final String   R_APP_ID      = "mintegral_app_id";

  /**
   * Both interstitial resources must exist for an interstitial controller to be created, and the
   * unit name also serves as that controller's key in ZONE_IDs.
   */
  public static final String   R_INTERSTITIAL_ZONE_ID   = "mintegral_interstitial_ad_unit_id";
  public static final String   R_INTERSTITIAL_PLACEMENT_ID = "mintegral_interstitial_ad_placement_id";

  /**
   * Both rewarded resources must exist for a rewarded controller to be created; the unit name is
   * its key in ZONE_IDs and the key every rewarded method looks up.
   */
  public static final String   R_REWARDED_VIDEO_AD_ZONE_ID = "mintegral_rewarded_video_ad_unit_id";
  public static final String   R_REWARDED_VIDEO_AD_PLACEMENT_ID = "mintegral_rewarded_video_ad_placement_id";

  //============================================================
  // Variables
  //============================================================

  private final GameActivityBase        m_game_activity;
  private final String                  APP_KEY;
  private final String                  APP_ID;
  /**
   * Filled only inside the init success callback and emptied by terminate, so it stays empty until
   * the SDK reports success and stays empty if init fails.
   */
  private final HashMap<String, IAdController>     ZONE_IDs;

  /**
   * Stays null until initSDK runs on the UI thread, which is why
   * onPersonalizedAdsAllowedStateChanged checks it before forwarding anything.
   */
  MBridgeSDK              m_sdk = null;

  //============================================================
  // Methods
  //============================================================

  public MintegralSDKSupport(GameActivityBase game_activity, String app_key, String app_id) {
    m_game_activity = game_activity;
    APP_ID          = app_id;
    APP_KEY         = app_key;
    ZONE_IDs        = new HashMap<>();

    // Init is posted rather than run here, so the constructor returns while m_sdk is still null
    // and ZONE_IDs is still empty.
    game_activity.runOnUiThread(new Runnable() { @Override public void run() {
      initSDK();
    } });
  }

  /**
   * Builds the SDK configuration from the app id and key and applies consent from the activity
   * before starting init, so the SDK starts with that consent. Controller creation waits for
   * onInitSuccess.
   */
  private void initSDK() {
    MBridgeSDK        sdk = MBridgeSDKFactory.getMBridgeSDK();
    m_sdk = sdk;
    Map<String,String> map = sdk.getMBConfigurationMap(APP_ID, APP_KEY);
    sdk.setConsentStatus(m_game_activity);

    sdk.init(map, m_game_activity, new SDKInitStatusListener() {
      //----------------------------------------
      @Override
      public void onInitSuccess() {
        // getIdentifier returns 0 when no resource of that name exists, and the checks below use
        // that to skip an ad kind.
        int interstitial_ad_unit_id_id = m_game_activity.getResources().getIdentifier(R_INTERSTITIAL_ZONE_ID, RESOURCE_TYPE, m_game_activity.getPackageName());
        int interstitial_ad_placement_id_id = m_game_activity.getResources().getIdentifier(R_INTERSTITIAL_PLACEMENT_ID, RESOURCE_TYPE, m_game_activity.getPackageName());
        int rewarded_video_ad_unit_id_id = m_game_activity.getResources().getIdentifier(R_REWARDED_VIDEO_AD_ZONE_ID,   RESOURCE_TYPE, m_game_activity.getPackageName());
        int rewarded_video_ad_placement_id_id =  m_game_activity.getResources().getIdentifier(R_REWARDED_VIDEO_AD_PLACEMENT_ID, RESOURCE_TYPE, m_game_activity.getPackageName());

        // A controller is built only when both the unit and placement strings exist; for example,
        // a unit id with no placement id leaves rewarded ads off.
        if (rewarded_video_ad_unit_id_id != 0 && rewarded_video_ad_placement_id_id != 0)
          ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID,  new MintegralRewardedVideoAdController(MintegralSDKSupport.this
                  , m_game_activity.getResources().getString(rewarded_video_ad_unit_id_id)
                  , m_game_activity.getResources().getString(rewarded_video_ad_placement_id_id)));

        if (interstitial_ad_unit_id_id != 0 && interstitial_ad_placement_id_id != 0)
          ZONE_IDs.put(R_INTERSTITIAL_ZONE_ID, new MintegralInterstitialAdController(MintegralSDKSupport.this
                  , m_game_activity.getResources().getString(interstitial_ad_unit_id_id)
                  , m_game_activity.getResources().getString(interstitial_ad_placement_id_id)));

        // Every controller created above preloads its first ad right away; the try sits inside the
        // loop, so a throw from one controller still lets the others request.
        for (IAdController controller : ZONE_IDs.values()) {
          try {
            controller.requestAd();
          } catch (Throwable ex) {
            ex.getLocalizedMessage();
          }
        }
      }

      //----------------------------------------
      @Override
      public void onInitFail(String s) {
      }
    });
  }

  /**
   * Returns false for an unknown key instead of dereferencing a null controller; otherwise the
   * controller's own readiness decides.
   */
  private boolean isAdAvailable(String ad_type) {
    if (!isValidZone(ad_type))
      return false;
    IAdController controller = ZONE_IDs.get(ad_type);
    return controller.isAdReady();
  }

  /**
   * True only when a controller exists for the key, so every key gives false before init
   * completes.
   */
  private boolean isValidZone(String ad_type) {
    boolean is_valid_zone = ZONE_IDs.containsKey(ad_type);
    if (!is_valid_zone)
      new StringBuilder().append("Error: invalid ad type: [").append(ad_type).append("] specified.");
    return is_valid_zone;
  }

  /**
   * Validity is checked on the calling thread, while the controller's requestAd runs later on the
   * UI thread.
   */
  private void requestAd(final String ad_type) {
    if (!isValidZone(ad_type))
      return;

    m_game_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ZONE_IDs.get(ad_type).requestAd();
        } catch (Throwable ex) {
          ex.getLocalizedMessage();
        }
      }
    });
  }

  //============================================================
  // Ad Support
  //============================================================

  public GameActivityBase   accessGameActivity() {
    return m_game_activity;
  }

  public final String       getAppID() { return APP_ID; }

  /**
   * Looks the controller up directly and null-checks it, so the result is false before init or
   * when the interstitial resources are missing.
   */
  public boolean            isInterstitialAdAvailable() {
    IAdController controller = ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID);
    return (controller != null && controller.isAdReady());
  }

  public NativeAdInfo       getNativeAdInfo(final String ad_type) {
    return null;
  }

  public boolean            isNativeAdAvailable(final String ad_type) {
    return false;
  }

  private boolean           isNativeAdZone(final String ad_type) {
    return false;
  }

  /**
   * isNativeAdZone is false for every key, so this never reaches requestAd; together with
   * getNativeAdInfo returning null and isNativeAdAvailable returning false, this class offers no
   * native ads.
   */
  public void               requestNativeAd(String ad_type) {
    if (isNativeAdZone(ad_type))
      requestAd(ad_type);
  }

  /**
   * Readiness is checked again on the UI thread when the runnable runs, so a call made before an
   * ad has loaded shows nothing.
   */
  public void               showInterstitialAd() {
    m_game_activity.runOnUiThread(new Runnable() { @Override public void run() {
      try {
        if (isInterstitialAdAvailable())
          ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID).show();
      }
      catch(Throwable ex) {
        ex.getLocalizedMessage();
      }
    } });
  }

  /**
   * Each controller is released, and the map is cleared even if a controller's terminate throws.
   * Nothing refills the map afterwards, so later checks report no ads.
   */
  public void               terminate() {
    if (ZONE_IDs.isEmpty())
      return;

    try {
      for (IAdController controller : ZONE_IDs.values())
        controller.terminate();
    }
    catch(Throwable ex) {
      ex.getLocalizedMessage();
    }
    ZONE_IDs.clear();
  }

  /**
   * Passes the load to native code on the GL surface thread, with an empty string as the ad type.
   */
  public void onAdLoaded() {
    try {
      m_game_activity.runOnGlSurface(new Runnable() {
        @Override
        public void run() {
          jniOnAdLoaded("");
        }
      });
    } catch (Throwable ex) {
      ex.getLocalizedMessage();
    }
  }

  /**
   * Only the placement reaches native code; the error text is not forwarded.
   */
  public void onError(final String placement, String error) {
    try {
      m_game_activity.runOnGlSurface(new Runnable() {
        @Override
        public void run() {
          jniOnAdError(placement);
        }
      });
    } catch (Throwable ex) {
      ex.getLocalizedMessage();
    }
  }

  //============================================================
  // Rewarded Video Ads
  //============================================================

  @Override
  public boolean      isRewardedAdShowing() {
    // False if no rewarded controller exists, such as before init or without resources.
    MintegralRewardedVideoAdController controller = (MintegralRewardedVideoAdController)ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
    return (controller != null && controller.isRewardedAdShowing());
  }

  public boolean      isRewardedVideoAdAvailable() {
    return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
  }

  /**
   * Does nothing until the rewarded controller exists, because requestAd first checks isValidZone.
   */
  public void         requestRewardedVideoAd() {
    requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
  }

  /**
   * Unlike showInterstitialAd, this makes no readiness check before calling the controller's show
   * on the UI thread.
   */
  public void         showRewardedVideoAd() {
    m_game_activity.runOnUiThread(new Runnable() { @Override public void run() {
      try {
        ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();
      }
      catch(Throwable ex) {
        ex.getLocalizedMessage();
      }
    } });
  }

  //============================================================
  // Activity Lifecycle
  //============================================================

  public void onPause() {

  }

  public void onResume() {

  }

  //============================================================
  // IPrivacySupport
  //============================================================

  @Override
  public void onPersonalizedAdsAllowedStateChanged(boolean allowed) {
    // The do-not-track flag is the inverse of the permission, so allowed=true sends false. A
    // change made before initSDK has run is not forwarded.
    if (m_sdk != null)
      m_sdk.setDoNotTrackStatus(!allowed);
  }

  //============================================================
  // JNI Utilities
  //============================================================

  public native void    jniOnAdLoaded(final String ad_type);
  /**
   * Implemented in native code; of these four, this class calls only jniOnAdLoaded and
   * jniOnAdError.
   */
  public native void    jniOnAdError(final String ad_type);
  public native void    jniOnAdClicked(final String ad_type);
  public native void    jniOnAdDismissed(final String ad_type);
}
