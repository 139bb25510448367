/*
 * Checks that GameDataManager unpacks the zip asset into a base folder only once per version. A
 * finished unpack writes a ".ready" file holding the version, and a later call with the same
 * version skips unpacking and returns false. A different version unpacks again, overwriting edits.
 * A failed unpack returns false and leaves no marker, so the next call retries.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksTheZipAssetOncePerVersion() throws Exception {
        String base = tmp.getRoot().getPath();
        // A one-element array lets the lambda count callback runs; one unpack of this asset counts
        // 2.
        int[] extracted = {0};
        GameDataManager manager = new GameDataManager(() -> extracted[0]++, "7", RuntimeEnvironment.getApplication().getAssets());

        assertFalse(manager.assetsAlreadyCopied(base));
        assertTrue(manager.copyAssetsToInternalStorage(base, "gamedata.zip"));
        File cfg = new File(base, "config/game.cfg");
        assertEquals("difficulty=normal\n", Files.readString(cfg.toPath()));
        assertTrue(new File(base, "levels/level1.txt").exists());
        assertEquals(2, extracted[0]);
        // The marker's content is the version string given to the manager.
        assertEquals("7", Files.readString(new File(base, ".ready").toPath()));

        // The same version is not copied again: a changed file stays as it is.
        Files.writeString(cfg.toPath(), "edited");
        assertTrue(manager.assetsAlreadyCopied(base));
        // A skipped unpack returns false and leaves the edited file untouched.
        assertFalse(manager.copyAssetsToInternalStorage(base, "gamedata.zip"));
        assertEquals("edited", Files.readString(cfg.toPath()));

        // Another version copies anew.
        GameDataManager next = new GameDataManager(() -> {}, "8", RuntimeEnvironment.getApplication().getAssets());
        // Version "8" differs from the marker's "7", so the whole asset is unpacked again and the
        // edit is overwritten.
        assertTrue(next.copyAssetsToInternalStorage(base, "gamedata.zip"));
        assertEquals("difficulty=normal\n", Files.readString(cfg.toPath()));
    }

    @Test
    public void aFailedUnpackIsNotMarkedDoneAndIsRedone() throws Exception {
        String base = tmp.getRoot().getPath();
        File blocked = tmp.newFile("config"); // a file where the folder goes: its file can't be written
        GameDataManager manager = new GameDataManager(() -> {}, "7", RuntimeEnvironment.getApplication().getAssets());

        // Writing config/game.cfg fails because "config" is a file, so the call returns false.
        assertFalse(manager.copyAssetsToInternalStorage(base, "gamedata.zip"));
        // No marker is left after a failure, so the data still counts as not copied.
        assertFalse(manager.assetsAlreadyCopied(base));
        blocked.delete();
        // With the blocking file gone, the same version unpacks fully.
        assertTrue(manager.copyAssetsToInternalStorage(base, "gamedata.zip"));
        assertTrue(new File(base, "config/game.cfg").exists());
    }
}
