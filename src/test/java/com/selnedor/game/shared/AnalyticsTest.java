/*
 * Checks how one analytics call fans out to Firebase, Facebook's AppEventsLogger, AppsFlyer and
 * the engine. AttributingGame uses the engine hooks to decide which events count as attribution
 * events and whether attribution is on. Setup starts the game, runs initAnalytics and then empties
 * every recorder, so each test sees only the events it logs itself. The helpers turn recorded
 * events into strings of the name plus sorted parameters, so the lists compare exactly.
 */
package com.selnedor.game.shared;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;

import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    // The engine names the "af_" events for attribution and turns attribution on or off.
    public static class AttributingGame extends MainActivity {
        /**
         * Static so it outlives the activity; setup resets it to false before each test.
         */
        static volatile boolean attribution;

        @Override
        public boolean nativeIsAttributionEventName(String event_name) {
            return event_name.startsWith("af_");
        }

        @Override
        public boolean nativeIsAttributionEnabled() {
            return attribution;
        }
    }

    private AttributingGame game;
    private FirebaseAnalytics firebase;
    private final List<AppsFlyerLib.Event> appsFlyer = AppsFlyerLib.getInstance().events;

    @Before
    public void startWithAnalytics() throws Exception {
        AttributingGame.attribution = false;
        game = GameHost.start(AttributingGame.class);
        game.initAnalytics();
        firebase = FirebaseAnalytics.getInstance(game);
        firebase.events.clear();
        AppEventsLogger.events.clear();
        appsFlyer.clear();
    }

    @Test
    public void anEventReachesFirebaseAndFacebookWithItsParameters() {
        game.logAnalitycsEvent("level_selected_in_the_haunted_mansion_world", "world:2;level:7;:orphan;empty:;alone");

        // The 43-character name is cut to its first 40 characters. The parameters are split at ';'
        // and then at ':', and only world:2 and level:7 survive; the pair with no key, the one
        // with no value and the one with no colon are dropped.
        assertEquals(List.of("level_selected_in_the_haunted_mansion_wo {level=7, world=2}"), firebase());
        assertEquals(firebase(), facebook());
        assertTrue(appsFlyer.isEmpty());
    }

    @Test
    public void anAttributionEventGoesToAppsFlyerAloneWhenTheEngineEnablesAttribution() {
        game.logAnalitycsEvent("af_purchase", "af_revenue:0.99");
        // With attribution off, an af_ event goes nowhere, and the final checks show that Firebase
        // and Facebook never receive it either.
        assertTrue(appsFlyer.isEmpty());
        AttributingGame.attribution = true;
        game.logAnalitycsEvent("af_purchase", "af_revenue:0.99");

        assertEquals("af_purchase", appsFlyer.get(0).name);
        // The values go through a TreeMap so that their string form is in a fixed order.
        assertEquals("{af_revenue=0.99}", new TreeMap<>(appsFlyer.get(0).values).toString());
        assertEquals(List.of(), firebase());
        assertEquals(List.of(), facebook());
    }

    @Test
    public void gameEventsReachTheirServicesAndAdRevenueTheEngine() throws Exception {
        game.logAnalitycsLevelStart("crypt");
        game.logAnalitycsLevelEnd("crypt", 120, true);
        game.logAnalitycsTutorialCompletedOrFailed("story", true);
        game.logAnalitycsTutorialCompletedOrFailed("story", false);
        game.logAnalyticsUnlockedAchievement("ghost");
        game.logAnalyticsVirtualCurrencySpent("lamp", "coins", 30f);
        game.logAnalyticsMoneySpent("no_ads", "EUR", 2.5f);
        game.logAnalitycsMenuPageSelected("shop");
        game.setCrashlyticsCollectionEnabled(false);
        game.logAnalyticsAdRevenueEvent("admob", "AdMob", "banner", "menu", "USD", 0.0125);

        // Level start and virtual currency reach Firebase only; a failed tutorial and the purchase
        // reach Facebook only; level end, tutorial completion and achievements reach both. The
        // level time of 120 shows up in neither.
        assertEquals(List.of("level_start {level_name=crypt}", "level_end {level_name=crypt, success=1}",
                "tutorial_complete {game_mode=story}", "unlock_achievement {achievement_id=ghost}",
                "spend_virtual_currency {item_name=lamp, value=30.0, virtual_currency_name=coins}"), firebase());
        assertEquals(List.of("fb_mobile_level_achieved {fb_level=crypt}",
                "fb_mobile_tutorial_completion {fb_content_id=story, fb_success=1}",
                "fb_mobile_tutorial_completion {fb_content_id=story, fb_success=0}",
                "fb_mobile_achievement_unlocked {fb_content=ghost}", "fb_mobile_purchase {fb_content=no_ads}"), facebook());
        // The purchase is the fifth Facebook event, at index 4, and carries its amount and
        // currency outside its parameters.
        assertEquals("2.5 EUR", AppEventsLogger.events.get(4).purchaseAmount + " " + AppEventsLogger.events.get(4).currency);
        assertEquals("shop", firebase.currentScreen);
        assertFalse(FirebaseCrashlytics.getInstance().collectionEnabled);
        game.setCrashlyticsCollectionEnabled(true);
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
        // Ad revenue reaches none of the recorders checked above; it is handed to the engine, so
        // the test waits for that call.
        Engine.awaitCall("nativeLogAnalyticsAdRevenueEvent(admob, AdMob, banner, menu, USD, 0.0125)");
    }

    private List<String> firebase() {
        return firebase.events.stream().map(event -> line(event.name, event.params)).toList();
    }

    private static List<String> facebook() {
        return AppEventsLogger.events.stream().map(event -> line(event.name, event.parameters)).toList();
    }

    private static String line(String name, Bundle params) {
        // TreeMap orders the keys, so the order of keys in a Bundle never changes the string.
        return name + " " + new TreeMap<>(params.keySet().stream().collect(Collectors.toMap(key -> key, params::get)));
    }
}
