package com.selnedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.selnedor.splashscreen.SplashScreenActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The Android host's part in a run under Robolectric: the device's storage and media, the launch
 * from the launcher activity into the game, and the GL thread's frames; and the engine's audio
 * start, which its stand-in does not make. A test may launch a subclass of the game activity that
 * gives the engine's answers.
 */
public final class GameHost {
    /**
     * The splash controller of the last launch, kept so callers can inspect the launcher activity.
     */
    public static ActivityController<SplashScreenActivity> splash;

    public static <T extends MainActivity> ActivityController<T> launch(Class<T> type) {
        // The data directory reports 1 << 20 blocks, half of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every media source reports a 500 ms duration and no delay to prepare.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        forgetFileProviderRoots();

        splash = Robolectric.buildActivity(SplashScreenActivity.class).create();
        // The game is built with the intent the splash started, so its action and extras arrive
        // unchanged.
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<T> game = Robolectric.buildActivity(type, started).create().start();
        // The engine starts the audio at its init, before the data is loaded.
        game.get().startAudioProcessing();
        // Audio starts after create and start but before resume, as the engine does at its init.
        return game.resume().postResume().visible();
    }

    // FileProvider keeps its roots per authority for the process, and each test has its own files dir.
    private static void forgetFileProviderRoots() {
        try {
            // The cache is static and keyed by authority, so roots left by an earlier test would
            // point to its files dir.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> launch() {
        return launch(MainActivity.class);
    }

    // Plays the GL thread's frames until the game is ready and its splash hidden.
    public static <T extends MainActivity> T runUntilReady(ActivityController<T> controller) throws InterruptedException {
        T game = controller.get();
        // A 20 s limit; each pass draws one frame, runs the main looper's tasks and sleeps 10 ms
        // so background threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (!game.isReady() || game.isSplashScreenVisible()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the game did not get ready");
            game.drawFrame();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return game;
    }

    public static <T extends MainActivity> T start(Class<T> type) throws InterruptedException {
        return runUntilReady(launch(type));
    }

    // What reached the engine stand-in, one "Class.method(args)" a call, oldest first.
    public static List<String> engineCalls() {
        return ShadowLog.getLogsForTag("spookygame").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
