/*
 * Checks how the game finds bundled assets, reports its storage paths, records crashes from ad
 * code and keeps the instant cookie, each on a freshly started MainActivity. A default crash
 * handler installed before the start collects every crash the game passes on. It is put back after
 * each test, so later tests keep the handler they had.
 */
package com.selnedor.game.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Captured when the test instance is built, before start replaces it.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Copy-on-write, because crashes are added from the crashing thread while the test reads the
     * list.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private MainActivity game;

    @Before
    public void start() throws Exception {
        // The game passes a crash on to the handler it found at its start, which Android always has.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> passedOn.add(crash));
        // Must come after the handler is installed, since the game keeps the handler it finds at
        // its start.
        game = GameHost.start(MainActivity.class);
    }

    @After
    public void restoreTheCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void soundAndMusicAssetsAndRawVideosAreFoundByTheirPaths() throws Exception {
        assertTrue(game.assetFileExists("sounds/click.wav"));
        // A leading slash is accepted.
        assertTrue(game.assetFileExists("/music/theme.wav"));
        assertFalse(game.assetFileExists("sounds/thunder.wav"));
        assertFalse(game.assetFileExists("gamedata.zip")); // only the sounds and music folders are looked up
        try (AssetFileDescriptor click = game.getAssetFileDescriptor("sounds/click.wav")) {
            // The descriptor spans the whole file: its length equals the size of the source asset
            // on disk.
            assertEquals(new File("src/main/assets/sounds/click.wav").length(), click.getLength());
        }
        // A missing asset gives null, not an exception.
        assertNull(game.getAssetFileDescriptor("sounds/thunder.wav"));
        // The leading slash and extension go, and folder and name are joined by an underscore:
        // /video/intro.mp4 gives video_intro.
        assertEquals("video_intro", game.rawFileNameFromRelativeFilePath("/video/intro.mp4"));
        assertFalse(game.rawFileExists("video/intro.mp4")); // the game has no raw videos
        assertFalse(game.rawFileExists("sounds/click.wav"));
    }

    @Test
    public void theEngineGetsItsPaths() {
        String files = game.getFilesDir().getPath();
        // Game data and writable paths are both the files directory; the temporary directory is
        // the cache directory.
        assertEquals(List.of(files, files, game.getCacheDir().getPath()), List.of(game.getGameDataPath(), game.getWritablePath(), game.getTmpDir()));
        assertTrue(new File(game.getAPKPath()).isFile());
        assertNull(game.getGameExternalStorageDataPath()); // without the storage permission
        // The external path appears only with both the write permission and a mounted state, and
        // it is the external cache directory.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(game.getExternalCacheDir().getPath(), game.getGameExternalStorageDataPath());
    }

    @Test
    public void aCrashInUnity3dCodeLeavesAMarkerThatErasingSavedDataRemoves() throws Exception {
        File marker = new File(game.getFilesDir(), "unity_ads_crash_1");
        // A crash whose stack shows only the game's own renderer leaves no marker; one from
        // com.unity3d.ads.UnityAds does.
        crash("com.selnedor.game.GameRenderer");
        assertFalse(marker.exists());
        crash("com.unity3d.ads.UnityAds");
        assertTrue(marker.exists());
        // Both crashes still reach the earlier handler, whether or not a marker was written.
        assertEquals(2, passedOn.size());
        game.eraseSavedData();
        assertFalse(marker.exists());
    }

    @Test
    public void theInstantCookieKeepsItsBytesUpToItsSizeLimit() {
        // 16384 bytes is kept in full; the last byte is set so that a truncated copy would differ.
        byte[] largest = new byte[16384];
        largest[16383] = 7;
        game.updateInstantCookie(largest);
        assertArrayEquals(largest, game.readInstantCookie());
        game.updateInstantCookie(new byte[] {1, 2, 3});
        // One byte over the limit is refused, and the earlier 3-byte cookie stays.
        game.updateInstantCookie(new byte[16385]);
        assertArrayEquals(new byte[] {1, 2, 3}, game.readInstantCookie());
        game.clearInstantCookie();
        // After clearing, reading gives an empty array, not null.
        assertArrayEquals(new byte[0], game.readInstantCookie());
    }

    // An uncaught exception on its own thread, thrown from code of the given class.
    private static void crash(String thrower) throws InterruptedException {
        RuntimeException crash = new IllegalStateException("crashed");
        // A single frame makes the crash look thrown from the given class's run method.
        crash.setStackTrace(new StackTraceElement[] {new StackTraceElement(thrower, "run", null, 1)});
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The handler runs on the dying thread before it ends, so after join the marker and the
        // handler list can be checked.
        thread.join();
    }
}
