/*
 * Tests Google Play Games features on a game with one leaderboard and one achievement mapped.
 * Silent sign-in on each resume tells the engine the outcome and sets isGoogleSignInRequired. The
 * leaderboard and achievement screens open only when signed in on a validated network. Scores and
 * unlocks are sent only while signed in. The recorded submissions are static, so every test first
 * signs out and empties them.
 */
package com.selnedor.game;

import static com.selnedor.game.PurchasesTest.awaitCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /** The game's configuration: its leaderboard and achievement ids, and sign-in allowed. */
    public static class Ranked extends MainActivity {
        /**
         * Maps the engine's name "classic" to the id LB_CLASSIC. An unmapped name such as "arcade"
         * falls back to the all-leaderboards screen.
         */
        @Override protected void initLeaderboards() { m_leaderboard_ids.put("classic", "LB_CLASSIC"); }
        @Override protected void initAchivements() { m_achievement_ids.put("first_win", "ACH_FIRST_WIN"); }
        @Override protected boolean isGoogleSignInAllowed() { return true; }
    }

    private static final String SIGNED_IN = "GameActivity.nativeOnSignInSucceeded()";
    private static final String SIGN_IN_FAILED = "GameActivity.nativeOnSignInFailed()";

    @Before
    public void signedOut() {
        // Signs out and clears the static records so that no state carries over from an earlier
        // test.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        LeaderboardsClient.submittedScores.clear();
        AchievementsClient.unlocked.clear();
    }

    @Test
    public void onResumeSilentSignInRecordsItsResultAndTellsTheEngine() throws Exception {
        ActivityController<Ranked> controller = GameHost.launch(Ranked.class);
        Ranked game = GameHost.runUntilReady(controller);
        // The first resume has no account, so the launch reports one failure.
        awaitCalls(game, SIGN_IN_FAILED, 1);
        GoogleSignIn.signInForTest("player@example.com");
        // Pausing and resuming runs silent sign-in again, now with an account.
        controller.pause().resume();
        awaitCalls(game, SIGNED_IN, 1);
        assertTrue(game.isGoogleSignInRequired());
        // initScore stores the leaderboard name and score, and submitScore then sends them.
        game.initScore("classic", 10, 0f);
        game.submitScore();
        game.submitAchievement("first_win", 100);
        assertEquals(1, LeaderboardsClient.submittedScores.size());
        assertEquals(1, AchievementsClient.unlocked.size());

        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        controller.pause().resume();
        // The count is 2 because the failure at launch is counted too.
        awaitCalls(game, SIGN_IN_FAILED, 2);
        // After a failed sign-in the flag is cleared again.
        assertFalse(game.isGoogleSignInRequired());
    }

    @Test
    public void signedInAndOnlineTheScreensOpenAndResultsAreSent() throws Exception {
        GoogleSignIn.signInForTest("player@example.com");
        Ranked game = GameHost.start(Ranked.class);
        awaitCalls(game, SIGNED_IN, 1);
        online(game, true);

        game.showLeaderboards();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, opened(game).getAction());
        game.showLeaderboard("classic");
        Intent leaderboard = opened(game);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, leaderboard.getAction());
        assertEquals("LB_CLASSIC", leaderboard.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // "arcade" has no mapped id, so the general leaderboards screen opens instead.
        game.showLeaderboard("arcade");
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, opened(game).getAction());
        game.showAchievements();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, opened(game).getAction());

        game.initScore("classic", 1200, 0f);
        game.submitScore();
        game.submitAchievement("first_win", 100);
        // The score is sent as a long, so 1200 arrives as 1200L under the mapped id.
        assertEquals(Arrays.asList(new Pair<>("LB_CLASSIC", 1200L)), LeaderboardsClient.submittedScores);
        assertEquals(Collections.singleton("ACH_FIRST_WIN"), AchievementsClient.unlocked);
    }

    @Test
    public void offlineNoScreenOpensAndSignedOutNothingIsSent() throws Exception {
        GoogleSignIn.signInForTest("player@example.com");
        Ranked game = GameHost.start(Ranked.class);
        awaitCalls(game, SIGNED_IN, 1);
        // The network is still present but not validated, which is enough to block every screen.
        online(game, false);
        game.showLeaderboards();
        game.showLeaderboard("classic");
        game.showAchievements();
        // No activity was started, so opened returns null.
        assertNull(opened(game));

        online(game, true);
        // The network is validated now, but signing out alone blocks both the screens and the
        // submissions.
        GoogleSignIn.getClient(game, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        game.showLeaderboards();
        game.initScore("classic", 1200, 0f);
        game.submitScore();
        game.submitAchievement("first_win", 100);
        assertNull(opened(game));
        assertTrue(LeaderboardsClient.submittedScores.isEmpty());
        assertTrue(AchievementsClient.unlocked.isEmpty());
    }

    private static Intent opened(MainActivity game) {
        // Opening a screen can be posted to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    // The host's network: the active one, validated or not.
    private static void online(Context context, boolean validated) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities start empty. Only the VALIDATED capability marks the network as usable.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (validated)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are set on the currently active network, the one the game checks.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
