/*
 * Tests how push messages and registration tokens reach the game under Robolectric. A message that
 * arrives while the game is in front goes straight to the engine with a true flag. Otherwise it is
 * posted as a notification, and the notification's intent starts the game through the splash
 * screen, which then hands the data to the engine with a false flag. New tokens are kept in
 * default preferences and passed to a running game. Engine calls land in the shared GameHost log
 * from another thread, so the checks poll that log with five-second deadlines.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.shared.firebase.messaging.SHSFCMParser;
import com.selnedor.shared.firebase.messaging.SHSFirebaseMessagingService;
import com.selnedor.splashscreen.SplashScreenActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * The message payload holds one "data" key whose value is a JSON object string. The parser
     * turns it into reward → gems, which the tests read back through getFCMData.
     */
    private static final Map<String, String> DATA = Map.of("data", "{\"reward\":\"gems\"}");

    @Before
    public void clearLog() {
        // Each test starts with an empty captured log.
        ShadowLog.clear();
    }

    @Test
    public void aMessageWhileTheGameIsInFrontReachesTheEngine() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);

        // service() builds a new service for each call. This message carries only the sender and
        // the data, with no title or body.
        service().onMessageReceived(new RemoteMessage("sender", DATA));
        // Runs the work posted to the main looper before the engine log is polled.
        shadowOf(Looper.getMainLooper()).idle();

        // The trailing true marks the case where the game is in front. The next test expects false
        // when the game is started from the notification.
        awaitEngineCall("GameEngineActivity.nativeTryToProcessFCM([reward], true)");
        assertEquals("gems", game.getFCMData("reward"));
    }

    @Test
    public void aMessageWhileTheGameIsNotInFrontIsPostedAndStartsTheGame() throws Exception {
        // No game is running here, and this constructor also gives the message a title and a body.
        service().onMessageReceived(new RemoteMessage("sender", DATA, "Title", "Come back"));

        // Looks the notification up by the id it is posted under.
        Notification notification = notificationManager().getNotification(101);
        // The posted title is "Game", not the message's "Title". The message body is used as the
        // text.
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification must use the first channel registered with the manager.
        assertEquals(notificationManager().getNotificationChannels().get(0).getId(), notification.getChannelId());
        // Reads the intent that the notification's PendingIntent wraps.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("shs_action_handle_fcm", launch.getAction());

        // The launch intent goes through the splash screen, just as tapping the notification
        // would.
        MainActivity game = startFrom(launch);

        assertTrue(GameHost.engineCalls().contains("GameEngineActivity.nativeTryToProcessFCM([reward], false)"));
        assertEquals("gems", game.getFCMData("reward"));
    }

    @Test
    public void aNewTokenIsStoredAndReachesTheEngine() throws Exception {
        service().onNewToken("first");
        // The token is written under fcm_registration_token even though no game is running yet.
        assertEquals("first", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("fcm_registration_token", null));

        TokenGame game = GameHost.start(TokenGame.class);
        // A game started later is given the stored token at start, with success set to true.
        awaitToken(game, "true first");

        service().onNewToken("second");
        // The second token is broadcast to the running game, and idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        awaitToken(game, "true second");
    }

    // Keeps the tokens this game gave the engine (earlier tests' games still hear the broadcast).
    public static class TokenGame extends MainActivity {
        /**
         * A copy-on-write list lets awaitToken call contains while the callback adds to it.
         */
        final List<String> tokens = new CopyOnWriteArrayList<>();

        @Override
        public void nativeOnTokenRefresh(boolean success, String token) {
            // Each entry takes the form "success token", for example (true, "first") gives "true
            // first", the form awaitToken matches.
            tokens.add(success + " " + token);
        }
    }

    private static void awaitToken(TokenGame game, String token) throws InterruptedException {
        // Polls every 10 ms for up to 5000 ms. On failure it shows the tokens that did arrive.
        long deadline = System.currentTimeMillis() + 5000;
        while (!game.tokens.contains(token)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError(token + " did not reach the engine: " + game.tokens);
            Thread.sleep(10);
        }
    }

    @Test
    public void theParserReadsAnObjectsEntriesAndNothingElse() {
        // Values are read as strings, so the number 1 becomes "1".
        assertEquals(Map.of("a", "1", "b", "x"), SHSFCMParser.parse("{\"a\":1,\"b\":\"x\"}"));
        // An empty object gives an empty map, not null.
        assertEquals(Map.of(), SHSFCMParser.parse("{}"));
        assertNull(SHSFCMParser.parse(null));
        // Null input, a truncated object and a top-level array each give null.
        assertNull(SHSFCMParser.parse("{\"a\":"));
        assertNull(SHSFCMParser.parse("[1]"));
    }

    private static SHSFirebaseMessagingService service() {
        // The service is only created, never started, and each call returns a new instance.
        return Robolectric.buildService(SHSFirebaseMessagingService.class).create().get();
    }

    static ShadowNotificationManager notificationManager() {
        // The shadow of the application's notification manager. NotificationTest uses it as well.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // Starts the game from the launcher with the given intent, as GameHost.start does with a plain one.
    static MainActivity startFrom(Intent launch) throws InterruptedException {
        // Gives the data directory storage stats: 1 << 20 = 1,048,576 blocks, with 1 << 19 =
        // 524,288 free and 524,288 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every media source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).create().get();
        // The splash activity forwards the launch to the next activity it starts, and that intent
        // is what MainActivity is built with.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).create().start();
        // Audio processing is started between start and resume, before the controller runs the
        // game until it is ready.
        game.get().startAudioProcessing();
        return GameHost.runUntilReady(game.resume().postResume().visible());
    }

    static void awaitEngineCall(String call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls the shared engine-call log every 10 ms until the call is present or 5000 ms have
        // passed.
        while (!GameHost.engineCalls().contains(call)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError(call + " did not reach the engine: " + GameHost.engineCalls());
            Thread.sleep(10);
        }
    }
}
