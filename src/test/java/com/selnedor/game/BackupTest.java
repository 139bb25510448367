/*
 * Tests the game's backup path under Robolectric. The first test checks that a commit request
 * reaches the BackupManager and that a finished restore reaches the engine. The second checks the
 * backup agent's "spooky_cfg_backup" helper. It backs up the saved config and its md5 file
 * gzipped, keyed by file name, and does so only when they changed against the previous state file.
 * A restored entity is written to a temp config file. The backUp helper runs one helper backup
 * between two state files and returns each entity unzipped.
 */
package com.selnedor.game;

import static com.selnedor.game.ge.WebViewTest.awaitEngineCall;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.os.ParcelFileDescriptor;

import com.selnedor.game.util.GameBackupAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void backupCommitAndRestoreReachTheBackupManagerAndTheEngine() throws Exception {
        // Starting through GameHost runs frames until the game is ready, so the backup calls below
        // reach a running game.
        MainActivity game = GameHost.start(MainActivity.class);

        game.requestBackupCommit();
        ShadowBackupManager manager = Shadow.extract(new BackupManager(game));
        // Exactly one dataChanged call must be recorded by this point, the one made by the commit
        // request.
        assertEquals(1, manager.getDataChangedCount());

        game.requestBackupRestore();
        // Since Android P the platform never ends an app's restore; the backup service's part is
        // played here, calling the observer that was handed to it.
        RestoreObserver observer = ReflectionHelpers.getField(game, "m_backupRestoreObserver");
        // Error code 0 means the restore succeeded, so the engine call awaited below carries true.
        observer.restoreFinished(0);
        awaitEngineCall("GameActivity.nativeOnBackupRestoreFinished(true)");
    }

    private static ParcelFileDescriptor open(File file) throws Exception {
        // MODE_CREATE lets a state file that does not exist yet, such as "none" or "state1", open
        // empty instead of failing; read-write is needed because one descriptor is read as old
        // state and the other written as new state.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    // The backed-up entities, unzipped, by key.
    private static Map<String, String> backUp(BackupHelper helper, File oldState, File newState) throws Exception {
        // Robolectric's factory gives an output whose shadow records each written entity, so the
        // result can be read back below.
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        try (ParcelFileDescriptor before = open(oldState); ParcelFileDescriptor after = open(newState)) {
            helper.performBackup(before, output, after);
        }
        Map<String, String> entities = new HashMap<>();
        for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities()) {
            // Each entity's data is gunzipped and decoded with the default charset; data that is
            // not gzip throws here, and a repeated key keeps the last entity.
            entities.put(entity.key(), new String(new GZIPInputStream(new ByteArrayInputStream(entity.data())).readAllBytes()));
        }
        return entities;
    }

    @Test
    public void theAgentBacksUpTheSavedConfigWhenChangedAndRestoresIt() throws Exception {
        // The agent is set up with its lifecycle run, so its helpers are registered before the
        // dispatcher's map is read.
        GameBackupAgent agent = Robolectric.setupBackupAgent(GameBackupAgent.class);
        // The helpers are read from the dispatcher's private "mHelpers" map, keyed by the prefix
        // the agent gave each helper.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        BackupHelper helper = helpers.get("spooky_cfg_backup");
        File dir = agent.getFilesDir();
        Files.writeString(new File(dir, "game_config_saved.xml").toPath(), "<cfg/>");
        Files.writeString(new File(dir, "game_config_saved.md5").toPath(), "abc");
        File state = new File(dir, "state1");
        File next = new File(dir, "state2");

        // Against an empty old state, both files are backed up, each under its bare file name.
        assertEquals(Map.of("game_config_saved.xml", "<cfg/>", "game_config_saved.md5", "abc"), backUp(helper, new File(dir, "none"), state));
        // With state1 as old state and nothing touched since, the helper writes no entity.
        assertEquals("unchanged", Map.of(), backUp(helper, state, next));
        // Moving the config's modification time 5000 ms past the state file's makes the helper see
        // a change.
        new File(dir, "game_config_saved.xml").setLastModified(state.lastModified() + 5000);
        // Both files come back even though only the xml was touched.
        assertEquals(2, backUp(helper, state, next).size());

        // Builds the restore payload in the same gzip form that backup writes.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("<cfg restored/>".getBytes());
        }
        try (ParcelFileDescriptor after = open(new File(dir, "state3"))) {
            // Restore entities are keyed "helperPrefix:fileName", and the app version passed is 1.
            agent.onRestore(BackupDataInputBuilder.newBuilder()
                    .addEntity(BackupDataEntity.create("spooky_cfg_backup:game_config_saved.xml", zipped.toByteArray()))
                    .build(), 1, after);
        }
        // The restored config is written to game_config_saved_temp.xml, not over
        // game_config_saved.xml.
        assertEquals("<cfg restored/>", Files.readString(new File(dir, "game_config_saved_temp.xml").toPath()));
    }
}
