/*
 * Loads and shows one Yandex interstitial ad at a time. The loader built in the constructor
 * reports to a listener that stores the loaded ad and sets isAdLoaded. requestAd starts a load,
 * and show attaches event callbacks and then displays the ad. After a dismissal or a failed show,
 * the ad is dropped and the next one is requested, so the controller keeps reloading. terminate
 * detaches both listeners and drops the loader, after which requestAd does nothing.
 */
package com.selnedor.game.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

class YandexInterstitialAdController extends YandexAdController {

  //============================================================
  // Variables
  //============================================================

  private final String  TAG = YandexInterstitialAdController.class.getSimpleName();
  /**
   * Set only by the load listener and cleared on dismissal, failed show or terminate. isAdReady
   * also needs m_InterstitalAd to be non-null.
   */
  private boolean       isAdLoaded = false;
  private InterstitialAd         m_InterstitalAd = null;
  private InterstitialAdLoader   m_InterstitalAdLoader = null;

  //============================================================
  // Methods
  //============================================================

   YandexInterstitialAdController(final YandexAdsSDKSupport yandex_sdk_support, final String ad_unit) {
    // The placement is fixed to the interstitial resource name, which is the same key the support
    // class uses in ZONE_IDs.
    super(yandex_sdk_support, ad_unit, YandexAdsSDKSupport.R_INTERSTITIAL_AD_ZONE_ID);

    // The loader is built after super returns, so onBeforeInit runs before it exists.
    m_InterstitalAdLoader = new InterstitialAdLoader(yandex_sdk_support.accessGameActivity());
    m_InterstitalAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
      @Override
      public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
        // A failed load makes isAdReady false even if an earlier ad object is still held.
        isAdLoaded = false;
      }

      @Override
      public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        m_InterstitalAd = interstitialAd;
        isAdLoaded = true;
      }
    });
  }

  //============================================================
  // IAdController
  //============================================================

  @Override
  protected void onBeforeInit() {
  }

  @Override
  public boolean isAdReady() {
    return (m_InterstitalAd != null && isAdLoaded);
  }

  @Override
  public void requestAd() {
    if (m_InterstitalAdLoader != null) {
      final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(m_ad_unit).build();
      m_InterstitalAdLoader.loadAd(adRequestConfiguration);
    }
  }

  @Override
  public void show() {
    if (isAdReady()) {
      // A fresh listener is attached to each ad right before it is shown.
      m_InterstitalAd.setAdEventListener(new InterstitialAdEventListener() {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
          // The ad that failed to show is released and the next one loaded, as after a dismissal.
          onAdDismissed();
        }

        @Override
        public void onAdDismissed() {
          if (m_InterstitalAd != null) {
            // Detaching the listener drops further callbacks from the finished ad before requestAd
            // loads the next one.
            m_InterstitalAd.setAdEventListener(null);
            m_InterstitalAd = null;
          }
          isAdLoaded = false;
          requestAd();
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdImpression(@Nullable ImpressionData impressionData) {
          // The zone name is the resource name with _unit_id removed:
          // yandex_interstitial_ad_unit_id becomes yandex_interstitial_ad.
          m_yandex_sdk_support.logAnalyticsAdRevenueEvent(impressionData, YandexAdsSDKSupport.R_INTERSTITIAL_AD_ZONE_ID.replace("_unit_id", ""));
        }
      });

      m_InterstitalAd.show(m_yandex_sdk_support.accessGameActivity());
    }
  }

  @Override
  public void terminate() {
    // With the loader set to null, later requestAd calls are skipped, and a load still in flight
    // no longer reaches this controller.
    if (m_InterstitalAdLoader != null) {
      m_InterstitalAdLoader.setAdLoadListener(null);
      m_InterstitalAdLoader = null;
    }

    if (m_InterstitalAd != null) {
      m_InterstitalAd.setAdEventListener(null);
      m_InterstitalAd = null;
    }

    isAdLoaded = false;
  }
}
