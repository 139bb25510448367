/*
 * Robolectric tests of the AdMob side of the started game, plus the helpers that AdNetworksTest
 * imports. startWithAds drives a launched game through consent and initAds. awaitEngine polls the
 * engine calls GameHost records while pumping the main looper, and field reads private state by
 * reflection. State in UserMessagingPlatform, IronSource, AppsFlyerAdRevenue and AdGame is static
 * and outlives a test, so reset runs before each test in both classes. Tests check views,
 * availability flags and the exact engine call strings.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.NativeAdInfo;
import com.selnedor.game.util.view.NativeViewBridgeInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AdMob in the started game, from initAds: the banner, the interstitials, the rewarded video, native ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** The game with the engine's answers: Java banners on (unless a test turns them off), every native ad allowed. */
    public static class AdGame extends MainActivity {
        /**
         * The field is static so a test can switch Java banners off while the game runs; reset
         * sets it back to true.
         */
        static boolean javaBanners = true;

        @Override
        protected boolean nativeJavaBannerAdsEnabled() {
            return javaBanners;
        }

        @Override
        public String nativeCheckIfAdIsAllowed(String advertiser, int width, int height, float scale_x, boolean is_landscape, String ad_serving_tag) {
            return "";
        }
    }

    @Before
    public void clear() {
        reset();
    }

    /**
     * AdNetworksTest.clear shares this method. It clears stored consent, IronSource state and
     * logged revenue entries so each test starts afresh, and turns Java banners back on.
     */
    static void reset() {
        UserMessagingPlatform.getConsentInformation(null).reset();
        IronSource.reset();
        AppsFlyerAdRevenue.entries.clear();
        AdGame.javaBanners = true;
    }

    // Starts the game, answers the EEA consent form (or not), and lets the engine start the ads.
    static AdGame startWithAds(ActivityController<AdGame> controller, boolean consent) throws InterruptedException {
        AdGame game = GameHost.runUntilReady(controller);
        // Queued ahead of requestConsent, this answer makes the form grant consent. Left out, the
        // engine is told false, which withoutConsentOrJavaBannersNoAdIsCreated relies on.
        if (consent) UserMessagingPlatform.answerNextFormForTest();
        game.requestConsent();
        // initAds is called only after the engine has the consent result, so the ads start under
        // the chosen consent.
        awaitEngine("GameActivity.nativeNotifyConsentGiven(" + consent + ")");
        game.initAds(true);
        // This lets the ad loads posted to the main looper run; the interstitial tests count on
        // them having finished.
        idle();
        return game;
    }

    static AdGame startWithAds() throws InterruptedException {
        // The default is a freshly launched AdGame whose consent form is answered yes.
        return startWithAds(GameHost.launch(AdGame.class), true);
    }

    static void idle() {
        // Runs every task due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the call reached the engine (on the GL thread, maybe after a delay).
    static void awaitEngine(String call) throws InterruptedException {
        // Five seconds of wall-clock time, so a call that never comes fails the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 5000;
        while (!GameHost.engineCalls().contains(call)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the engine did not get " + call);
            // Advancing the looper clock by 100 ms runs delayed posts, and the sleep gives the GL
            // thread time to record its call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Builds the exact text the engine call is recorded as: revenue("X") gives
     * GameActivityBaseCore.nativeLogAnalyticsAdRevenueEvent(X).
     */
    static String revenue(String args) {
        return "GameActivityBaseCore.nativeLogAnalyticsAdRevenueEvent(" + args + ")";
    }

    // Right after a show: the shown ad is used up once it has closed, and the next one is loaded.
    static void assertUsedUpAndReloaded(BooleanSupplier available) {
        // The flag starts true, so if the posted check never ran, the assertFalse below fails.
        boolean[] afterClose = {true};
        // Posted now, the check runs after the tasks the show has already queued; by the last
        // assertion the reload has happened too.
        new Handler(Looper.getMainLooper()).post(() -> afterClose[0] = available.getAsBoolean());
        idle();
        assertFalse(afterClose[0]);
        assertTrue(available.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up from the runtime class, so private fields declared in base activities are
        // found; the first class that declares the name wins.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // The lookup gives up and rethrows only once a class with no superclass, such as
                // Object, has been searched.
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    @Test
    public void theBannerShowsWithConsentAndGoesWithDisableAdsAndDestroy() throws Exception {
        ActivityController<AdGame> controller = GameHost.launch(AdGame.class);
        AdGame game = startWithAds(controller, true);

        // In the launch orientation the banner is a BANNER placed at the bottom centre.
        game.setBannerVisible(true);
        idle();
        AdView banner = field(game, "m_adView");
        assertEquals("admob-banner-unit-placeholder", banner.getAdUnitId());
        assertSame(AdSize.BANNER, banner.getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(banner.isShown());
        assertEquals(1, banner.getChildCount()); // the loaded ad

        // disableAds drops the reference and hides and empties the old view at once, with no idle
        // needed.
        game.disableAds();
        assertNull(field(game, "m_adView"));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // In portrait a new banner is built, a SMART_BANNER placed at the top centre.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        game.setBannerVisible(true);
        banner = field(game, "m_adView");
        assertSame(AdSize.SMART_BANNER, banner.getAdSize());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // Running the lifecycle through to destroy removes the banner from the layout.
        controller.pause().resume().pause().stop().destroy();
        assertNull(banner.getParent());
    }

    @Test
    public void withoutConsentOrJavaBannersNoAdIsCreated() throws Exception {
        // With consent refused, no banner view is made and no full-screen ad is loaded.
        AdGame game = startWithAds(GameHost.launch(AdGame.class), false);
        AdMobSDKSupport admob = field(game, "m_AdMob");
        game.setBannerVisible(true);
        idle();
        assertNull(field(game, "m_adView"));
        assertFalse(admob.isInterstitialAdAvailable());
        assertFalse(admob.isInterstitialVideoAdAvailable());
        assertFalse(admob.isRewardedVideoAdAvailable());

        UserMessagingPlatform.answerNextFormForTest();
        game.requestConsent();
        awaitEngine("GameActivity.nativeNotifyConsentGiven(true)");
        // Even with consent, Java banners switched off by the engine leave the banner uncreated.
        AdGame.javaBanners = false;
        game.setBannerVisible(true);
        idle();
        assertNull(field(game, "m_adView"));
    }

    @Test
    public void admobInterstitialsShowTellTheEngineLogRevenueAndReload() throws Exception {
        // startWithAds has already idled, so both interstitials are loaded by now.
        AdMobSDKSupport admob = field(startWithAds(), "m_AdMob");
        assertTrue(admob.isInterstitialAdAvailable());
        assertTrue(admob.isInterstitialVideoAdAvailable());

        // Each show is checked before the next one, so the video interstitial is shown on its own.
        admob.showInterstitialAd();
        assertUsedUpAndReloaded(admob::isInterstitialAdAvailable);
        admob.showInterstitialVideoAd();
        assertUsedUpAndReloaded(admob::isInterstitialVideoAdAvailable);

        // The completion and revenue calls may arrive later on the GL thread, so they are awaited
        // after both shows.
        awaitEngine("AdMobSDKSupport.nativeAdMobDidCompleteInterstitialAd()");
        awaitEngine("AdMobSDKSupport.nativeAdMobDidCompleteInterstitialVideo()");
        awaitEngine(revenue("AdMob, stub, admob_interstitial_ad, stub admob-interstitial-unit-placeholder, USD, 0.001"));
        awaitEngine(revenue("AdMob, stub, admob_interstitial_video_ad, stub admob-interstitial-video-unit-placeholder, USD, 0.001"));
    }

    @Test
    public void anInterstitialThatFailsToShowIsReportedAsTheInterstitialFailing() throws Exception {
        AdMobSDKSupport admob = field(startWithAds(), "m_AdMob");
        admob.showInterstitialAd();
        admob.showInterstitialAd(); // the same ad again before it is dismissed: the SDK refuses it

        // The refusal is reported through the interstitial's failure call, and the video's failure
        // call must stay absent.
        awaitEngine("AdMobSDKSupport.nativeAdMobFailedInterstitialAd()");
        assertFalse(GameHost.engineCalls().contains("AdMobSDKSupport.nativeAdMobFailedInterstitialVideo()"));
    }

    @Test
    public void theAdmobRewardedVideoIsCachedShownAndRewardedOnceDismissed() throws Exception {
        AdMobSDKSupport admob = field(startWithAds(), "m_AdMob");
        // The video counts as available only after the engine was told it is cached.
        awaitEngine("AdMobSDKSupport.nativeAdMobDidCacheRewardedVideo()");
        assertTrue(admob.isRewardedVideoAdAvailable());
        assertFalse(admob.isRewardedAdShowing());

        admob.showRewardedVideoAd();
        assertTrue(admob.isRewardedAdShowing());
        idle(); // dismissed
        assertFalse(admob.isRewardedAdShowing());
        // The reward comes after dismissal, and no failure call is made.
        awaitEngine("AdMobSDKSupport.nativeAdMobDidCompleteRewardedVideo()");
        assertFalse(GameHost.engineCalls().contains("AdMobSDKSupport.nativeAdMobFailedRewardedVideo()"));
    }

    @Test
    public void eachNativePlacementLoadsAnAdWhoseViewsArePlacedShownAndDestroyed() throws Exception {
        AdGame game = startWithAds();
        AdMobSDKSupport admob = field(game, "m_AdMob");
        // One deadline covers all four placements, not five seconds each.
        long deadline = System.currentTimeMillis() + 5000;
        for (String placement : List.of("ADMOB_NATIVE_CUSTOM_AD", "ADMOB_NATIVE_INTERSTITIAL_AD", "ADMOB_NATIVE_BANNER_AD_MENU", "ADMOB_NATIVE_BANNER_AD_GAMEPLAY")) {
            // Native ads load asynchronously, so the loop pumps the looper and sleeps until each
            // placement reports an ad.
            while (!admob.isNativeAdAvailable(placement)) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("no native ad for " + placement);
                idle();
                Thread.sleep(10);
            }
        }

        NativeAdInfo info = admob.getNativeAdInfo("ADMOB_NATIVE_BANNER_AD_MENU");
        assertEquals("Ad admob-native-banner-menu-unit-placeholder", info.title);
        assertEquals("Body of ad admob-native-banner-menu-unit-placeholder", info.body);
        assertEquals("Open", info.call_to_action);
        assertEquals(64, info.icon.width);
        assertEquals(256, info.images.get(0).width);
        assertEquals(128, info.images.get(0).height);

        NativeViewBridgeInterface bridge = info.ad_view_bridge;
        View adView = field(bridge, "adView");
        // Once the ad has loaded, the bridge's view is already attached to the activity's content
        // frame.
        assertSame(game.findViewById(android.R.id.content), adView.getParent());
        // Called on the main thread, runOnUiThread runs these at once, so the layout can be read
        // without idling.
        bridge.setPosition(10, 20, 300, 150);
        bridge.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(20, rect.topMargin);
        assertEquals(300, rect.width);
        assertTrue(adView.isShown());
        awaitEngine(revenue("AdMob, stub, ADMOB_NATIVE_BANNER_AD_MENU, stub admob-native-banner-menu-unit-placeholder, USD, 0.001"));

        // destroy likewise runs at once and detaches the view from its parent.
        bridge.destroy();
        assertNull(adView.getParent());
    }
}
