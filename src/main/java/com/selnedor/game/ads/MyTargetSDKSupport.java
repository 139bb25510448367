/*
 * Owns every ad controller, keyed by zone-name constants. The constructor builds one controller
 * for each nonzero placement: native ones never allow vertical banners, and the rewarded one has
 * its own class. It then applies options and requests all zones. Queries look up a controller by
 * key, requests are posted to the UI thread only while ads are allowed, and the controllers call
 * back onAdLoaded, onAdClicked and onError. These relay the placement id to native code on the GL
 * surface. terminate stops each controller and empties the map, after which every lookup fails.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.my.target.common.c_2;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

public class MyTargetSDKSupport implements IRewardedAdSupport, IPrivacySupport {
  private static final String TAG = MyTargetSDKSupport.class.getName();

  public static final String R_APP_ID = "app_mytarget_id";
  public static final String RESOURCE_TYPE = "string";

  public static final String R_NATIVE_INTERSTITIAL_ZONE_ID = "MYTARGET_NATIVE_INTERSTITIAL_AD";
  public static final String R_NATIVE_GAMEPLAY_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_GAMEPLAY";
  public static final String R_NATIVE_MENU_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_MENU";
  public static final String R_NATIVE_CUSTOM_AD_ZONE_ID = "MYTARGET_NATIVE_CUSTOM_AD";
  public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "MYTARGET_REWARDED_VIDEO_AD";

  private final GameActivityBase m_game_activity;
  /**
   * Only placements passed in as nonzero get an entry, so a missing key means that zone was not
   * configured.
   */
  private final HashMap<String, IAdController> ZONE_IDs;


  public MyTargetSDKSupport(
          GameActivityBase game_activity,
          int native_interstitial_placement,
          int native_gameplay_banner_placement,
          int native_menu_banner_placement,
          int native_custom_ad_placement,
          int rewarded_video_placement) {
    m_game_activity = game_activity;

    // Runs before any controller is built or requested.
    reconfigureOptions();
    ZONE_IDs = new HashMap<String, IAdController>();

    // A placement of 0 means the zone is not configured, and it gets no controller.
    if (native_interstitial_placement != 0)
      ZONE_IDs.put(R_NATIVE_INTERSTITIAL_ZONE_ID, new MyTargetNativeAdController(this, native_interstitial_placement, false));

    if (native_gameplay_banner_placement != 0)
      ZONE_IDs.put(R_NATIVE_GAMEPLAY_BANNER_ZONE_ID, new MyTargetNativeAdController(this, native_gameplay_banner_placement, false));

    if (native_menu_banner_placement != 0)
      ZONE_IDs.put(R_NATIVE_MENU_BANNER_ZONE_ID, new MyTargetNativeAdController(this, native_menu_banner_placement, false));

    if (native_custom_ad_placement != 0)
      ZONE_IDs.put(R_NATIVE_CUSTOM_AD_ZONE_ID, new MyTargetNativeAdController(this, native_custom_ad_placement, false));

    if (rewarded_video_placement != 0)
      ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID, new MyTargetRewardedVideoAdController(this, rewarded_video_placement));

    // requestAll calls each controller on the constructor's thread, whereas requestAd(type) posts
    // to the UI thread.
    requestAll();
  }


  private boolean isAdAvailable(final String type) {
    if (!isValidZone(type))
      return false;

    try {
      return ZONE_IDs.get(type).isAdReady();
    } catch (Throwable t) {
      Log.e(TAG, "Error in isAdAvailable(): " + t.getLocalizedMessage());
      return false;
    }
  }


  private boolean isNativeAdZone(final String type) {
    // instanceof is false for a missing key, so an absent zone returns false without the error log
    // from isValidZone.
    return (ZONE_IDs.get(type) instanceof MyTargetNativeAdController);
  }


  private boolean isValidZone(final String type) {
    if (!ZONE_IDs.containsKey(type)) {
      Log.e(TAG, "Error: invalid ad type: [" + type + "] specified.");
      return false;
    }

    return true;
  }


  private void requestAd(final String type) {
    // Does nothing, without logging, while ads are not allowed.
    if (isValidZone(type) && m_game_activity.adsAllowed()) {
      m_game_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            ZONE_IDs.get(type).requestAd();
          } catch (Throwable t) {
            Log.e(TAG, "Error in requestAd(): " + t.getLocalizedMessage());
          }
        }
      });
    }
  }


  private void requestAll() {
    if (!m_game_activity.adsAllowed())
      return;

    // Each controller has its own try, so one failure does not stop the others from being
    // requested.
    for (IAdController controller : ZONE_IDs.values()) {
      try {
        controller.requestAd();
      } catch (Throwable t) {
        Log.e(TAG, "Error in requestAll(): " + t.getLocalizedMessage());
      }
    }
  }


  public GameActivityBase accessGameActivity() {
    return m_game_activity;
  }


  public NativeAdInfo getNativeAdInfo(final String type) {
    // getInfo can block this thread for up to 500 ms while the hidden ad view is built.
    if (isValidZone(type) && isNativeAdZone(type)) {
      try {
        return ((MyTargetNativeAdController) ZONE_IDs.get(type)).getInfo();
      } catch (Throwable t) {
        Log.e(TAG, "Error in getNativeAdInfo(): " + t.getLocalizedMessage());
        return null;
      }
    }

    return null;
  }


  public boolean isNativeAdAvailable(final String type) {
    // The native check comes first, so an unconfigured zone returns false before isValidZone can
    // log an error.
    return (isNativeAdZone(type) && isAdAvailable(type));
  }


  @Override
  public boolean isRewardedAdShowing() {
    // False when no rewarded video placement was configured.
    MyTargetRewardedVideoAdController controller = (MyTargetRewardedVideoAdController) ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
    return (controller != null && controller.isRewardedAdShowing());
  }


  public boolean isRewardedVideoAdAvailable() {
    // Logs an invalid-zone error when no rewarded placement was configured.
    return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
  }


  public native void jniOnAdClicked(int placement);


  public native void jniOnAdError(int placement);


  public native void jniOnAdLoaded(int placement);


  public void muteAd(final boolean inMute) {
  }


  public void onAdClicked(final int placement) {
    try {
      m_game_activity.runOnGlSurface(new Runnable() {
        @Override
        public void run() {
          jniOnAdClicked(placement);
        }
      });
    } catch (Throwable t) {
      Log.e(TAG, "Error in onAdClicked(): " + t.getLocalizedMessage());
    }
  }


  public void onAdLoaded(final int placement) {
    try {
      m_game_activity.runOnGlSurface(new Runnable() {
        @Override
        public void run() {
          jniOnAdLoaded(placement);
        }
      });
    } catch (Throwable t) {
      Log.e(TAG, "Error in onAdLoaded(): " + t.getLocalizedMessage());
    }
  }


  public void onError(final String error_message, final int placement) {
    try {
      // The message is only logged here; native code receives the placement id alone.
      Log.e(TAG, "[" + placement + "] request error: " + error_message);

      m_game_activity.runOnGlSurface(new Runnable() {
        @Override
        public void run() {
          jniOnAdError(placement);
        }
      });
    } catch (Throwable t) {
      Log.e(TAG, "Error in onError(): " + t.getLocalizedMessage());
    }
  }


  @Override
  public void onPersonalizedAdsAllowedStateChanged(boolean is_personalized_allowed) {
    // After a consent change the options are applied again and every zone is requested anew.
    reconfigureOptions();
    requestAll();
  }


  public void reconfigureOptions() {
    // While ads are not allowed, the personalization setting is not passed on.
    if (m_game_activity.adsAllowed()) {
      c_2.d(m_game_activity.isAdPersonalizationEnabled());
    }
  }


  public void requestNativeAd(final String type) {
    if (isNativeAdZone(type))
      requestAd(type);
  }


  public void requestRewardedVideoAd() {
    requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
  }


  public void showRewardedVideoAd() {
    m_game_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Without a configured zone, get returns null and the resulting exception is caught and
          // logged.
          ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();
        } catch (Throwable t) {
          Log.e(TAG, "Error in showRewardedVideoAd(): " + t.getLocalizedMessage());
        }
      }
    });
  }


  public void terminate() {
    if (!ZONE_IDs.isEmpty()) {
      try {
        // The whole loop shares one try, so an exception stops the remaining controllers, yet the
        // map is still cleared below.
        for (IAdController controller : ZONE_IDs.values())
          controller.terminate();
      } catch (Throwable t) {
        Log.e(TAG, "Error in terminate(): " + t.getLocalizedMessage());
      }

      // After clearing, every zone lookup fails, so queries return false or null and requests do
      // nothing.
      ZONE_IDs.clear();
    }
  }
}
