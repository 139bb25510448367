/*
 * Robolectric tests of the ad networks other than AdMob that initAds starts, built on AdsTest's
 * helpers and its shared reset. Each network test starts the game with consent and takes that
 * network's support object from a private activity field. It shows the interstitial, checks that
 * the ad is used up and reloaded, then runs the shared rewarded-video check and awaits the engine
 * calls and revenue lines. Further tests check that terminate leaves no rewarded ad showing, that
 * the personalized-ads choice reaches every SDK, and how network names map to AppsFlyer mediation
 * networks.
 */
package com.selnedor.game;

import static com.selnedor.game.AdsTest.assertUsedUpAndReloaded;
import static com.selnedor.game.AdsTest.awaitEngine;
import static com.selnedor.game.AdsTest.field;
import static com.selnedor.game.AdsTest.idle;
import static com.selnedor.game.AdsTest.revenue;
import static com.selnedor.game.AdsTest.startWithAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.selnedor.game.ads.AppLovinSDKSupport;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.IRewardedAdSupport;
import com.selnedor.game.ads.IronSourceSDKSupport;
import com.selnedor.game.ads.MintegralSDKSupport;
import com.selnedor.game.ads.YandexAdsSDKSupport;

import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other ad networks initAds starts in the game (AppLovin, Meta, IronSource, Mintegral, Yandex), privacy and revenue. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    @Before
    public void clear() {
        // This is the same reset as in AdsTest, because the consent, IronSource and AppsFlyer
        // state is static and outlives a test.
        AdsTest.reset();
    }

    // The loaded rewarded video (the engine told so) shows until it closes, then the engine gets the reward.
    private static void assertRewardedVideo(IRewardedAdSupport provider, BooleanSupplier available, Runnable show, String controller) throws InterruptedException {
        // Availability is checked only after the engine was told of the cached video, recorded as
        // ControllerName.nativeDidCacheRewardedVideo().
        awaitEngine(controller + ".nativeDidCacheRewardedVideo()");
        assertTrue(available.getAsBoolean());
        assertFalse(provider.isRewardedAdShowing());
        // Showing turns true straight after show and false once idling lets the ad close; the
        // reward call to the engine follows the close.
        show.run();
        assertTrue(provider.isRewardedAdShowing());
        idle();
        assertFalse(provider.isRewardedAdShowing());
        awaitEngine(controller + ".nativeDidCompleteRewardedVideo()");
    }

    @Test
    public void appLovinShowsItsAdsRewardsAndLogsRevenue() throws Exception {
        // The support object lives in a private field of the activity, read through AdsTest.field.
        AppLovinSDKSupport appLovin = field(startWithAds(), "m_AppLovinSDK");
        assertTrue(appLovin.isInterstitialAdAvailable());
        appLovin.showInterstitialAd();
        assertUsedUpAndReloaded(appLovin::isInterstitialAdAvailable);
        // The revenue arguments are compared as text, in the order the engine receives them.
        awaitEngine(revenue("AppLovin, AppLovin, INTERSTITIAL, applovin-interstitial-unit-placeholder, USD, 0.001"));

        assertRewardedVideo(appLovin, appLovin::isRewardedVideoAdAvailable, appLovin::showRewardedVideoAd, "AppLovinRewardedVideoAdController");
        awaitEngine(revenue("AppLovin, AppLovin, REWARDED, applovin-rewarded-video-unit-placeholder, USD, 0.001"));
    }

    @Test
    public void metaShowsItsAdsTellsTheDismissalAndRewards() throws Exception {
        FacebookAdSDKSupport meta = field(startWithAds(), "m_FacebookAd");
        assertTrue(meta.isInterstitialAdAvailable());
        meta.showInterstitialAd();
        assertUsedUpAndReloaded(meta::isInterstitialAdAvailable);
        // No revenue line is awaited for Meta; instead the engine is told the interstitial was
        // dismissed, with its placement id.
        awaitEngine("FacebookAdSDKSupport.jniOnAdDismissed(facebook-interstitial-placement-placeholder)");

        assertRewardedVideo(meta, meta::isRewardedVideoAdAvailable, meta::showRewardedVideoAd, "FacebookRewardedVideoAdController");
    }

    @Test
    public void ironSourceShowsItsAdsRewardsAndLogsRevenue() throws Exception {
        IronSourceSDKSupport ironSource = field(startWithAds(), "m_IronSourceSDK");
        assertTrue(ironSource.isInterstitialAdAvailable());
        ironSource.showInterstitialAd();
        assertUsedUpAndReloaded(ironSource::isInterstitialAdAvailable);
        // IronSource reports the placement name Default and lower-case ad formats.
        awaitEngine(revenue("IronSource, ironSource, interstitial, Default, USD, 0.001"));

        assertRewardedVideo(ironSource, ironSource::isRewardedVideoAdAvailable, ironSource::showRewardedVideoAd, "IronSourceRewardedVideoAdController");
        awaitEngine(revenue("IronSource, ironSource, rewarded_video, Default, USD, 0.001"));
    }

    @Test
    public void mintegralShowsItsAdsAndRewards() throws Exception {
        MintegralSDKSupport mintegral = field(startWithAds(), "m_MintegralSDK");
        assertTrue(mintegral.isInterstitialAdAvailable());
        mintegral.showInterstitialAd();
        // Mintegral has no revenue or dismissal call to await, so only availability and the reward
        // are checked.
        assertUsedUpAndReloaded(mintegral::isInterstitialAdAvailable);

        assertRewardedVideo(mintegral, mintegral::isRewardedVideoAdAvailable, mintegral::showRewardedVideoAd, "MintegralRewardedVideoAdController");
    }

    @Test
    public void yandexShowsItsAdsRewardsAndLogsRevenue() throws Exception {
        YandexAdsSDKSupport yandex = field(startWithAds(), "m_YandexAdsSDK");
        assertTrue(yandex.isInterstitialAdAvailable());
        yandex.showInterstitialAd();
        assertUsedUpAndReloaded(yandex::isInterstitialAdAvailable);
        // Yandex sends null in the second argument and a value of 0.01.
        awaitEngine(revenue("YANDEX, null, yandex_interstitial_ad, yandex-interstitial-unit-placeholder, USD, 0.01"));

        assertRewardedVideo(yandex, yandex::isRewardedVideoAdAvailable, yandex::showRewardedVideoAd, "YandexRewardedVideoAdController");
        awaitEngine(revenue("YANDEX, null, yandex_rewarded_video_ad, yandex-rewarded-video-unit-placeholder, USD, 0.01"));
    }

    @Test
    public void aTerminatedNetworkHasNoRewardedAdShowing() throws Exception {
        AdsTest.AdGame game = startWithAds();
        AppLovinSDKSupport appLovin = field(game, "m_AppLovinSDK");
        FacebookAdSDKSupport meta = field(game, "m_FacebookAd");
        IronSourceSDKSupport ironSource = field(game, "m_IronSourceSDK");
        MintegralSDKSupport mintegral = field(game, "m_MintegralSDK");
        YandexAdsSDKSupport yandex = field(game, "m_YandexAdsSDK");
        // terminate is called on every support object before any of them is checked.
        appLovin.terminate();
        meta.terminate();
        ironSource.terminate();
        mintegral.terminate();
        yandex.terminate();
        // None of the five may report a rewarded ad showing after terminate.
        for (IRewardedAdSupport provider : List.<IRewardedAdSupport>of(appLovin, meta, ironSource, mintegral, yandex))
            assertFalse(provider.isRewardedAdShowing());
    }

    @Test
    public void thePersonalizedAdsChoiceReachesEveryNetworkAndCrashlytics() throws Exception {
        AdsTest.AdGame game = startWithAds();
        // The loop sets false first, then true, so each setting is seen changing both ways from
        // the consent given at start.
        for (boolean allowed : new boolean[] {false, true}) {
            game.onPersonalizedAdsAllowedStateChanged(allowed);
            assertEquals(allowed, FirebaseCrashlytics.getInstance().collectionEnabled);
            assertEquals(allowed, AppLovinPrivacySettings.hasUserConsent(game));
            assertEquals(allowed, IronSource.getConsent());
            // IronSource stores do_not_sell as text holding the inverse of the choice: allowed
            // false gives "true".
            assertEquals(String.valueOf(!allowed), IronSource.getMetaData("do_not_sell"));
            // Mintegral's do-not-track flag is likewise the inverse of the choice.
            assertEquals(!allowed, MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus);
            assertEquals(allowed, com.yandex.mobile.ads.common.MobileAds.userConsent);
        }
    }

    @Test
    public void appsFlyerGetsTheMediationNetworkOfEachNetworkName() throws Exception {
        AdsTest.AdGame game = startWithAds();
        // The names come in mixed case, and each is logged once as an interstitial worth 0.25 USD.
        for (String network : List.of("AdMob", "unityads", "IRONSOURCE", "applovin", "YANDEX"))
            game.logAnalyticsAdRevenueEvent_AppsFlyer(network, "unit", "interstitial", "menu", "USD", 0.25);

        // There is one entry per call, in call order. AdMob, unityads, IRONSOURCE and applovin map
        // to their mediation networks, and YANDEX falls to customMediation.
        assertEquals(List.of(MediationNetwork.googleadmob, MediationNetwork.Unity, MediationNetwork.ironsource, MediationNetwork.applovinmax, MediationNetwork.customMediation),
                AppsFlyerAdRevenue.entries.stream().map(entry -> entry.mediationNetwork).collect(Collectors.toList()));
        AppsFlyerAdRevenue.Entry entry = AppsFlyerAdRevenue.entries.get(0);
        // The monetization network keeps the name as passed. The currency becomes a Currency, and
        // the unit, type and placement go into the additional parameters along with an
        // ecpm_payload entry.
        assertEquals("AdMob", entry.monetizationNetwork);
        assertEquals(Currency.getInstance("USD"), entry.currency);
        assertEquals(0.25, entry.revenue, 0);
        assertEquals(Map.of("ad_unit", "unit", "ad_type", "interstitial", "placement", "menu", "ecpm_payload", "encrypt"), entry.additionalParameters);
    }
}
