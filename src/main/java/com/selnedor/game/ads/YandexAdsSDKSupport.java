/*
 * Wraps the Yandex mobile ads SDK for the game activity, providing interstitial and rewarded video
 * controllers and reporting ad revenue from impression data to the activity's analytics. The
 * constructor posts SDK initialisation to the UI thread. In the completion callback, a controller
 * is created for each ad unit id string resource that exists, stored in ZONE_IDs under the
 * resource name, and told to preload. Checks, requests and shows look controllers up in that map.
 * The interstitial controller sends impressions back through logAnalyticsAdRevenueEvent, which
 * flattens the raw JSON with readJSON.
 */
package com.selnedor.game.ads;

import android.util.JsonReader;
import android.util.JsonToken;

import com.selnedor.game.shared.GameActivityBase;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class YandexAdsSDKSupport implements IRewardedAdSupport, IPrivacySupport {

  //============================================================
  // Constants
  //============================================================

  private static final String  TAG = YandexAdsSDKSupport.class.getName();

  public static final String   RESOURCE_TYPE = "string";

  /**
   * Resource names for the app credentials. The app id arrives through the constructor and is only
   * returned by getAppID; the SDK init shown here takes neither value.
   */
  public static final String   R_APP_KEY     = "yandex_app_key";
  public static final String   R_APP_ID      = "yandex_app_id";

  /**
   * Each resource name also keys its controller in ZONE_IDs. The interstitial controller removes
   * _unit_id from its name to label revenue events, so yandex_interstitial_ad_unit_id becomes
   * yandex_interstitial_ad.
   */
  public static final String   R_INTERSTITIAL_AD_ZONE_ID   = "yandex_interstitial_ad_unit_id";
  public static final String   R_REWARDED_VIDEO_AD_ZONE_ID = "yandex_rewarded_video_ad_unit_id";

  //============================================================
  // Variables
  //============================================================

  private final GameActivityBase        m_game_activity;
  private final String                  APP_ID;
  /**
   * Empty until initialization completes, filled only in that callback, and cleared by terminate.
   */
  private final HashMap<String, IAdController>     ZONE_IDs;

  //============================================================
  // Construction
  //============================================================

  public YandexAdsSDKSupport(GameActivityBase game_activity, String app_id) {

    m_game_activity = game_activity;
    APP_ID = app_id;
    ZONE_IDs = new HashMap<>();

    // Init is posted to the UI thread, so ZONE_IDs is still empty when the constructor returns.
    game_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
          initSDK();
     }
  });
  }

  //============================================================
  // Methods
  //============================================================

  private void initSDK() {

    // Both flags are set before initialize, so the SDK starts with consent given and age
    // restriction on. Consent later follows onPersonalizedAdsAllowedStateChanged.
    MobileAds.setUserConsent(true);
    MobileAds.setAgeRestrictedUser(true);

    // Call when initializing the mobile ads SDK.
    MobileAds.initialize(m_game_activity, new InitializationListener() {
      @Override
      public void onInitializationCompleted() {
      // getIdentifier returns 0 for a missing resource; only the unit id is needed here, with no
      // placement resource.
      int interstitial_ad_unit_id_id = m_game_activity.getResources().getIdentifier(R_INTERSTITIAL_AD_ZONE_ID, RESOURCE_TYPE, m_game_activity.getPackageName());
      int rewarded_video_ad_unit_id_id = m_game_activity.getResources().getIdentifier(R_REWARDED_VIDEO_AD_ZONE_ID,   RESOURCE_TYPE, m_game_activity.getPackageName());

      if (rewarded_video_ad_unit_id_id != 0)
        ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID,  new YandexRewardedVideoAdController(YandexAdsSDKSupport.this
                                                         , m_game_activity.getResources().getString(rewarded_video_ad_unit_id_id)));

      if (interstitial_ad_unit_id_id != 0)
        ZONE_IDs.put(R_INTERSTITIAL_AD_ZONE_ID, new YandexInterstitialAdController(YandexAdsSDKSupport.this
                                                        , m_game_activity.getResources().getString(interstitial_ad_unit_id_id)));

      // Every created controller starts loading at once. The try is per iteration, so one failing
      // request does not stop the rest.
      for (IAdController controller : ZONE_IDs.values())
        try {
          controller.requestAd();
        } catch (Throwable ex) {
          ex.getLocalizedMessage();
        }
      }
    });
  }

  /**
   * An unknown key, or any key before init completes, gives false instead of a null dereference.
   */
  private boolean isAdAvailable(String ad_type) {
    if (!isValidZone(ad_type))
      return false;

    IAdController controller = ZONE_IDs.get(ad_type);
    return controller.isAdReady();
  }

  private boolean isValidZone(String ad_type) {
    boolean is_valid_zone = ZONE_IDs.containsKey(ad_type);
    if (!is_valid_zone)
      new StringBuilder().append("Error: invalid ad type: [").append(ad_type).append("] specified.");
    return is_valid_zone;
  }

  //============================================================
  // YandexAdsSDKSupport
  //============================================================

  private static Map<String, String> parseImpressionData(final ImpressionData impressionData)
  {
    // Returns null when the SDK gives no raw data or reading throws an IOException; otherwise it
    // returns the flat map from readJSON, started with an empty prefix so top-level keys stay
    // bare.
    final String rawData = impressionData.getRawData();
    if (rawData == null) {
      return null;
    }

    final Map<String, String> adRevenueMap;
    final JsonReader jsonReader = new JsonReader(new StringReader(rawData));
    try {
      adRevenueMap = readJSON(jsonReader, "");
    } catch (final IOException e) {
      e.printStackTrace();
      return null;
    }
    return adRevenueMap;
  }

  /**
   * Reads one JSON object into a flat string map. Scalar values keep their key, and nested objects
   * are read recursively with their key as the prefix and merged in, so {"network":{"name":"v"}}
   * yields network.name = v. The prefix is only the immediate parent key, so {"a":{"b":{"c":"1"}}}
   * yields b.c. nextString also returns JSON numbers as text, so a number such as 0.01 comes back
   * as "0.01".
   */
  private static final Map<String, String> readJSON(final JsonReader reader, final String key_prefix) throws IOException {
    final Map<String, String> valueMap = new HashMap<>();
    reader.beginObject();

    while (reader.hasNext()) {
      final String key = reader.nextName();
      final JsonToken type = reader.peek();
      if (type == JsonToken.BEGIN_OBJECT) {
        valueMap.putAll(readJSON(reader, key));
      } else if (type == JsonToken.END_OBJECT) {
        // do nothing
      } else {
        final String value = reader.nextString();
        if (key_prefix.isEmpty()) {
          valueMap.put(key, value);
        } else {
          valueMap.put(key_prefix + "." + key, value);
        }
      }
    }
    // Consumes the closing brace so that a caller reading an outer object continues with its next
    // key.
    reader.endObject();
    return valueMap;
  }

  /**
   * The key is validated on the calling thread, while the controller's request runs on the UI
   * thread.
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

  public GameActivityBase   accessGameActivity() { return m_game_activity; }

  public final String       getAppID() { return APP_ID; }

  public boolean            isInterstitialAdAvailable() {
    IAdController controller = ZONE_IDs.get(R_INTERSTITIAL_AD_ZONE_ID);
    return (controller != null && controller.isAdReady());
  }

  /**
   * Called by controllers with the zone name they report. A null impression logs nothing.
   */
  void logAnalyticsAdRevenueEvent(ImpressionData impressionData, String zone_id) {
    if (impressionData == null) {
      return;
    }
    // Null when the raw data is absent or unparsable.
    final Map<String, String> adRevenueMap = parseImpressionData(impressionData);

    double amount;
    try {
      // A null map makes get throw NullPointerException, and a missing key passes null to
      // parseDouble, which also throws NullPointerException. Both cases, and non-numeric text,
      // give amount 0. For example, "revenueUSD":"0.0125" sends 0.0125.
      amount = Double.parseDouble(adRevenueMap.get("revenueUSD"));
    } catch (NumberFormatException|NullPointerException ex) {
      amount = 0;
    }

    // The impression data may be missing or unparsable
    String network_name = (adRevenueMap != null) ? adRevenueMap.get("network.name") : null;
    String ad_unit_id = (adRevenueMap != null) ? adRevenueMap.get("ad_unit_id") : null;
    // Sent with the provider label YANDEX and currency USD, which matches reading the revenueUSD
    // field.
    m_game_activity.logAnalyticsAdRevenueEvent("YANDEX", network_name, zone_id, ad_unit_id, "USD", amount);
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
   * isNativeAdZone is false for every key, so requestAd is never reached. Together with
   * getNativeAdInfo returning null and isNativeAdAvailable returning false, this class has no
   * native ads.
   */
  public void               requestNativeAd(String ad_type) {
    if (isNativeAdZone(ad_type))
      requestAd(ad_type);
  }

  /**
   * Readiness is checked again on the UI thread at run time, so an interstitial that is not yet
   * loaded is simply not shown.
   */
  public void               showInterstitialAd() {
    m_game_activity.runOnUiThread(new Runnable() { @Override public void run() {
      try {
        if (isInterstitialAdAvailable())
          ZONE_IDs.get(R_INTERSTITIAL_AD_ZONE_ID).show();
      }
      catch(Throwable ex) {
        ex.getLocalizedMessage();
      }
    } });
  }

  /**
   * Each controller is released, and the map is cleared even if a controller's terminate throws.
   * Nothing refills it afterwards.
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
   * Only the placement reaches native code; the error text is dropped.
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
    // False if the rewarded controller was never created.
    YandexRewardedVideoAdController controller = (YandexRewardedVideoAdController)ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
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
    // Passes the permission straight through as consent, replacing the true value set before
    // initialize.
    MobileAds.setUserConsent(allowed);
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
