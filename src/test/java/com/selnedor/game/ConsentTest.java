/*
 * Tests the consent flow through the User Messaging Platform's test hooks. Stored consent is reset
 * before each game start, and answerNextFormForTest makes the next form grant consent. The engine
 * is told the outcome, and adsAllowed and isPrivacyOptionsRequired follow it, including after a
 * reset.
 */
package com.selnedor.game;

import static com.selnedor.game.PurchasesTest.awaitCalls;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        // Clearing stored consent before the game starts keeps one test's answer from carrying
        // into the next.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
        game = GameHost.start(MainActivity.class);
    }

    @Test
    public void aConsentGivenOnTheFormLetsAdsBeShown() throws Exception {
        // A fresh install allows no ads until consent is given.
        assertFalse(game.adsAllowed());
        UserMessagingPlatform.answerNextFormForTest();
        game.requestConsent();
        // With the form answered in advance, the request ends with the engine told true.
        awaitCalls(game, "GameActivity.nativeNotifyConsentGiven(true)", 1);
        assertTrue(game.adsAllowed());
        // Once consent came from the form, privacy options count as required.
        assertTrue(game.isPrivacyOptionsRequired());
    }

    @Test
    public void withoutConsentNoAdsUntilGivenInThePrivacyOptionsAndResetClearsIt() throws Exception {
        assertFalse(game.isPrivacyOptionsRequired());
        game.requestConsent();
        // With no form answer, the engine is told false and ads stay off.
        awaitCalls(game, "GameActivity.nativeNotifyConsentGiven(false)", 1);
        assertFalse(game.adsAllowed());

        UserMessagingPlatform.answerNextFormForTest();
        game.showPrivacyOptions();
        // Idling the main looper delivers the privacy-options form's result before ads are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.adsAllowed());

        // A reset turns off both ads and the privacy-options requirement.
        game.resetConsent();
        assertFalse(game.adsAllowed());
        assertFalse(game.isPrivacyOptionsRequired());
    }
}
