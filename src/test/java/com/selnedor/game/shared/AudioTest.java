/*
 * Checks sound effects and background music through the game's audio pool, whose work runs on its
 * own audio thread. Every command takes effect later on that thread, so the tests poll with await,
 * and pool reads the pool's private tables to see what was loaded and which streams are playing.
 * applyVolume acts as a barrier before the checks that music is not playing, which cannot be
 * awaited. The music test covers pause, resume, audio focus, a refused focus request, a paused
 * activity and screen-off.
 */
package com.selnedor.game.shared;

import static com.selnedor.game.shared.Engine.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Pair;

import com.selnedor.game.AudioPool;
import com.selnedor.game.AudioPoolThread;
import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private static final String THEME = "music/theme.wav";

    @Test
    public void aSoundEffectFromTheSoundsFolderPlaysAndStops() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        Map<String, Pair<Integer, List<Integer>>> sounds = pool(game, "m_soundName2SoundId");
        // Sound keys carry a leading slash, while the play and stop calls below pass the path
        // without one.
        await(() -> sounds.containsKey("/sounds/click.wav"));
        // The second item of the pair lists the playing stream ids: one after play, none after
        // stopping all by name.
        List<Integer> streams = sounds.get("/sounds/click.wav").second;

        game.startAudioProcessing(); // the engine's init at a later start keeps the pool and its sounds
        game.playSoundEffect("sounds/click.wav", false, 1f, 1f);
        await(() -> streams.size() == 1);
        game.stopAllSoundEffectsWithName("sounds/click.wav");
        await(streams::isEmpty);
    }

    @Test
    public void musicPlaysWithFocusInFrontWithTheScreenOnAndFollowsAudioFocus() throws Exception {
        ActivityController<MainActivity> controller = GameHost.launch(MainActivity.class);
        MainActivity game = GameHost.runUntilReady(controller);
        ShadowAudioManager audio = shadowOf(game.getSystemService(AudioManager.class));
        Map<String, MediaPlayer> players = pool(game, "m_mediaPlayerPool");
        await(() -> players.containsKey(THEME)); // loaded on the audio thread
        game.playBackgroundMusic(THEME, 1f, true);
        await(game::isMusicActuallyPlaying);
        applyVolume(game);
        game.pauseMusicPlayback();
        await(() -> !game.isMusicActuallyPlaying());
        game.resumeMusicPlaybackIfPaused();
        await(game::isMusicActuallyPlaying);
        for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT}) {
            // Both a lasting and a transient loss pause the music, and a gain resumes it.
            audio.getLastAudioFocusRequest().listener.onAudioFocusChange(loss);
            await(() -> !game.isMusicActuallyPlaying());
            audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            await(game::isMusicActuallyPlaying);
        }
        game.stopBackgroundMusic();
        await(() -> !game.isMusicActuallyPlaying());

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        game.playBackgroundMusic(THEME, 1f, true);
        // The refused response applies to the play call just before; granting again here isolates
        // the paused-activity case that follows.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        controller.pause();
        game.playBackgroundMusic(THEME, 1f, true);
        applyVolume(game);
        // Neither the refused focus nor the paused activity started the music, and applyVolume
        // made sure both commands had been processed first.
        assertFalse(game.isMusicActuallyPlaying());
        controller.resume();
        game.playBackgroundMusic(THEME, 1f, true);
        await(game::isMusicActuallyPlaying);
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast stops the music, and a play request while the screen is off
        // does not restart it.
        await(() -> !game.isMusicActuallyPlaying());
        game.playBackgroundMusic(THEME, 1f, true);
        applyVolume(game);
        assertFalse(game.isMusicActuallyPlaying());
    }

    // Sets a music volume and waits until the player has it; the audio thread takes its commands in
    // order, so those sent before are done by then.
    private static void applyVolume(MainActivity game) throws Exception {
        // A fresh random volume keeps the wait from passing on a value left by an earlier call.
        float volume = (float) Math.random();
        game.setMusicVolume(volume);
        MediaPlayer theme = AudioTest.<Map<String, MediaPlayer>>pool(game, "m_mediaPlayerPool").get(THEME);
        await(() -> shadowOf(theme).getLeftVolume() == volume);
    }

    // A table of the audio pool that the game's audio thread works on.
    @SuppressWarnings("unchecked")
    private static <T> T pool(MainActivity game, String table) throws ReflectiveOperationException {
        Field pool = AudioPoolThread.class.getDeclaredField("m_audioPool");
        pool.setAccessible(true);
        Field field = AudioPool.class.getDeclaredField(table);
        field.setAccessible(true);
        // game.m_audioPool holds the thread object, and its m_audioPool field is the pool whose
        // table is read; field.get returns the live table, so the test sees the audio thread's
        // changes.
        return (T) field.get(pool.get(game.m_audioPool));
    }
}
