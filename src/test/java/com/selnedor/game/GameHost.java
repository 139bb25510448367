package com.selnedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.selnedor.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The Android host's part in a run under Robolectric: the device's storage and media, the launch
 * from the launcher activity into the game, and the GL thread's frames; and the engine's audio
 * start, which its stand-in does not make.
 */
public final class GameHost {
    public static ActivityController<SplashScreenActivity> splash;

    public static ActivityController<MainActivity> launch() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));

        splash = Robolectric.buildActivity(SplashScreenActivity.class).create();
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, started).create().start();
        // The engine starts the audio at its init, before the data is loaded; its stand-in does not.
        game.get().startAudioProcessing();
        return game.resume().postResume().visible();
    }

    // Plays the GL thread's frames until the game is ready and its splash hidden.
    public static MainActivity runUntilReady(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity game = controller.get();
        long deadline = System.currentTimeMillis() + 20000;
        while (!game.isReady() || game.isSplashScreenVisible()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the game did not get ready");
            game.drawFrame();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return game;
    }
}
