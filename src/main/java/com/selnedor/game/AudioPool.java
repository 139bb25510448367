/*
 * Plays short effects through one SoundPool and music through a map of prepared MediaPlayers, both
 * keyed by asset path. The four load methods fill these maps and set the prepared flags that every
 * play, stop and volume method checks first, so loading must come before playback. Sound keys
 * carry a leading separator, which soundPlay and soundStop add to names lacking "/". Each sound
 * entry also keeps the stream ids it started, so soundStop can stop all of them. At most one
 * MediaPlayer is current at a time, and reset stops and releases every player and the SoundPool.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Pair;

import com.selnedor.game.util.MathUtils;
import com.selnedor.game.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioPool {

    private static final String TAG = "AudioPool";
    /**
     * Turns true once the player map holds an entry. The music methods do nothing while it is
     * false.
     */
    private boolean m_musicPrepared = false;
    /**
     * Turns true once the sound map holds an entry. soundPlay and soundStop do nothing while it is
     * false.
     */
    private boolean m_soundPrepared = false;
    private SoundPool m_soundPool = null;

    // Track the current player.
    private MediaPlayer m_currentPlayer = null;

    // Pool of mediaplayers.
    private ConcurrentHashMap<String, MediaPlayer> m_mediaPlayerPool = new ConcurrentHashMap<>();

    // Mapping a sound's name and folder relative to assets, to an Pair of sound id and ArrayList of streamIds played.
    private ConcurrentHashMap<String, Pair<Integer, ArrayList<Integer>>> m_soundName2SoundId = new ConcurrentHashMap<>();



    public AudioPool()
    {
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Allows at most 7 simultaneous streams. Beyond that, SoundPool drops a stream to start a
        // new one.
        m_soundPool = soundPoolBuilder.setMaxStreams(7).setAudioAttributes(attributes).build();
    }

    /**
     * Returns false before any music has loaded or before musicPlay has chosen a current player.
     */
    public boolean isMusicPlaying() {
        if (m_musicPrepared && m_currentPlayer != null)
            return m_currentPlayer.isPlaying();
        return false;
    }

    /**
     * Lists the asset folder at path one level deep, without recursing. It prepares one
     * MediaPlayer per entry not already pooled, keyed as the trimmed path, a separator, then the
     * entry name. An IOException ends the whole listing early. Players added before it stay
     * pooled, but the flag update below is skipped.
     */
    public void musicLoad(Context context, String path)
    {
        if (context != null && !path.isEmpty()) {
            AssetManager asm = context.getAssets();

            path = StringUtils.trimPathSeparators(path);
            try {
                String[] music_paths = asm.list(path);

                for (String curr_path : music_paths) {
                    curr_path = path + File.separator + curr_path;

                    // Only add paths that are not loaded yet.
                    if (!m_mediaPlayerPool.containsKey(curr_path)) {
                        AssetFileDescriptor afd = asm.openFd(curr_path);

                        // Use the AudioStreamType for music.
                        if (afd != null) {
                            MediaPlayer player = new MediaPlayer();
                            try {
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                // prepare is synchronous, so this call blocks until each file is
                                // ready to start.
                                player.prepare();
                            } catch (IOException e) {
                                // Releases the native player so a failed file does not hold it,
                                // then rethrows to the outer catch, which stops the loop.
                                player.release();
                                throw e;
                            } finally {
                                // Closes the descriptor whether or not prepare succeeded.
                                // MediaPlayer allows closing it once setDataSource has returned.
                                afd.close();
                            }

                            m_mediaPlayerPool.put(curr_path, player);
                        }
                    }
                }

                // Update the prepared music flag if applicable.
                m_musicPrepared = !m_mediaPlayerPool.isEmpty() | m_musicPrepared;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares one player from a descriptor the caller supplies, keyed by the trimmed path. Unlike
     * musicLoad it never closes afd, so closing it is left to the caller.
     */
    public void musicLoadFromZip(Context context, String audio_file_path, AssetFileDescriptor afd)
    {
        if (context != null && !audio_file_path.isEmpty() && afd != null)
        {
            audio_file_path = StringUtils.trimPathSeparators(audio_file_path);
            try
            {
                // Clear the prepared music flag while loading.
                m_musicPrepared = false;

                if (!m_mediaPlayerPool.containsKey(audio_file_path))
                {
                    MediaPlayer player = new MediaPlayer();
                    try
                    {
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        player.prepare();
                    }
                    catch (Exception e)
                    {
                        player.release();
                        throw e;
                    }

                    m_mediaPlayerPool.put(audio_file_path, player);
                }

                // Update the prepared music flag if applicable.
                m_musicPrepared = !m_mediaPlayerPool.isEmpty();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The music loaded before stays playable.
                m_musicPrepared = !m_mediaPlayerPool.isEmpty();
            }
        }
    }

    public void musicPause()
    {
        // Nothing to pause if no music prepared.
        if (m_musicPrepared && m_currentPlayer != null)
        {
            // Do nothing if not playing.
            if (m_currentPlayer.isPlaying() )
                m_currentPlayer.pause();
        }
    }

    /**
     * Stops the current track first, then starts the pooled player whose key equals name exactly,
     * which is the trimmed path used when loading. An unknown or empty name leaves nothing
     * playing.
     */
    public void musicPlay(String name, float volume, boolean looping)
    {
        // Stop and rewind whatever is currently playing.
        musicStop();

        if (m_musicPrepared && !name.isEmpty())
        {
            // Verify name correctness.

            if (m_mediaPlayerPool.containsKey(name))
            {
                MediaPlayer  player = m_mediaPlayerPool.get(name);

                // If this is already the current player, just start it again.
                if (player == m_currentPlayer)
                {
                    // If this player was playing, musicStop above rewound it, so the track
                    // restarts from zero. If it was paused, it continues from the paused position.
                    // The volume and looping arguments are not applied on this path.
                    musicResume();
                }
                else
                {
                    musicStop();
                    m_currentPlayer = player;
                    // Applies the same volume to the left and right channels.
                    m_currentPlayer.setVolume(volume, volume);
                    m_currentPlayer.setLooping(looping);
                    m_currentPlayer.start();
                }
            }
        }
    }

    public void musicResume()
    {
        // Nothing to resume if no music prepared.
        if (m_musicPrepared && m_currentPlayer != null)
        {
            // Do nothing if playing.
            if (!m_currentPlayer.isPlaying() )
                m_currentPlayer.start();
        }
    }

    /**
     * Pauses and seeks to 0 rather than calling MediaPlayer.stop, so the player stays prepared and
     * can start again without another prepare. A paused track is left at its position, because
     * this acts only while playing.
     */
    public void musicStop()
    {
        // Nothing to do if no music prepared.
        if (m_musicPrepared && m_currentPlayer != null)
        {
            // Do nothing if not playing.
            if (m_currentPlayer.isPlaying())
            {
                m_currentPlayer.pause();
                m_currentPlayer.seekTo(0);
            }
        }
    }

    public void reset() {

        m_soundPrepared = false;
        if (m_soundPool != null)
        {
            m_soundPool.release();
            m_soundPool = null;
        }
        m_soundName2SoundId.clear();

        m_musicPrepared = false;
        // The current player is cleared before the loop releases the players, so the music methods
        // stop touching a released player.
        m_currentPlayer = null;
        for(ConcurrentHashMap.Entry<String, MediaPlayer> entry : m_mediaPlayerPool.entrySet())
        {
            MediaPlayer player = entry.getValue();
            if (player != null)
            {
                // Each player is stopped and then released, and the map is emptied afterwards.
                player.stop();
                player.release();
            }
        }
        m_mediaPlayerPool.clear();
    }

    /**
     * Applies to every loaded player, not only the current one. musicPlay later sets its own
     * volume on the player it starts.
     */
    public void setMusicVolume(float volume) {
        if (m_musicPrepared) {
            for(ConcurrentHashMap.Entry<String, MediaPlayer> entry : m_mediaPlayerPool.entrySet())
            {
                MediaPlayer mp = entry.getValue();
                mp.setVolume(volume, volume);
            }
        }

    }

    /**
     * Walks the asset tree under path depth-first, using folder_list as a stack. An entry whose
     * own listing is non-empty is treated as a folder and pushed. Any other entry whose path does
     * not contain ".txt" is loaded as a sound. For example, click.wav in subfolder ui of trimmed
     * path sfx is keyed "/sfx/ui/click.wav".
     */
    public void soundLoad(Context context, String path) {

        // Verify the arguments.
        if (context != null && path != null && !path.isEmpty())  {

            AssetManager asm = context.getAssets();
            path = StringUtils.trimPathSeparators(path);

            // Use a linked list to push then pop items - we'll only be adding/removing one at
            // a time, but this gives us the option to append a list of items if necessary.
            LinkedList<String> folder_list = new LinkedList<>();


            try {
                // Loop through all subfolders/subfiles and make sure we've loaded all of the sounds in them.
                folder_list.push(path);

                while(!folder_list.isEmpty()) {

                    String sub_path = folder_list.pop();
                    String[] ar_paths = asm.list(sub_path);

                    if (ar_paths != null && ar_paths.length > 0) {
                        for (String curr_file_name : ar_paths) {

                            String curr_path = sub_path + File.separator + curr_file_name;
                            // AssetManager.list gives an empty array for a plain file, so a
                            // non-empty result marks a folder.
                            String[] ar_sub_paths = asm.list(curr_path);
                            if (ar_sub_paths != null && ar_sub_paths.length > 0) {
                                folder_list.push(sub_path + File.separator + curr_file_name);
                            } else if (!curr_path.contains(".txt")){
                                AssetFileDescriptor afd = asm.openFd(curr_path);
                                if (afd != null) {
                                    // Only add if this is a valid file, not a folder/directory.
                                    long length = afd.getLength();
                                    // Entries whose descriptor reports UNKNOWN_LENGTH are skipped.
                                    if (length != AssetFileDescriptor.UNKNOWN_LENGTH) {
                                        try {
                                            // Priority 1. SoundPool loads asynchronously, so the
                                            // id comes back at once, and a play issued before
                                            // decoding ends returns stream 0.
                                            int sound_id = m_soundPool.load(afd.getFileDescriptor(),afd.getStartOffset(), length, 1);

                                            try {
                                                afd.close();
                                            }
                                            catch (IOException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            // The key gets a leading separator and starts with an
                                            // empty list of stream ids.
                                            m_soundName2SoundId.put(File.separator + curr_path, Pair.create(sound_id, new ArrayList<Integer>()));


                                        }
                                        catch(NullPointerException e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

                // Update the prepared sound flag if applicable.
                m_soundPrepared = !m_soundName2SoundId.isEmpty() | m_soundPrepared;

            } catch (IOException e) {
                // An IOException from list or openFd abandons the rest of the walk and skips the
                // flag update.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one sound from a descriptor the caller supplies, and never closes it. The key is the
     * trimmed path with a leading separator. An existing key is overwritten with a new sound id
     * and an empty stream list.
     */
    public void soundLoadFromZip(Context context, String audio_file_path, AssetFileDescriptor afd)
    {
        // Verify the arguments.
        if (context != null && !audio_file_path.isEmpty() && afd != null)
        {
            audio_file_path = StringUtils.trimPathSeparators(audio_file_path);

            m_soundPrepared = false;

            int sound_id = m_soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
            m_soundName2SoundId.put(File.separatorChar + audio_file_path, Pair.create(sound_id, new ArrayList<Integer>()));

            // Update the prepared sound flag if applicable.
            m_soundPrepared = !m_soundName2SoundId.isEmpty();
        }
    }

    /**
     * Adds a leading "/" when it is missing, so "sfx/click.wav" matches the stored key
     * "/sfx/click.wav". An unknown name plays nothing.
     */
    public void soundPlay(String name, boolean bLooping, float volume, float pitch) {

        if (!name.startsWith("/"))
            name = "/".concat(name);

        if (m_soundPrepared && m_soundName2SoundId.containsKey(name)) {

            // Clamps the pitch to SoundPool's 0.5 to 2.0 rate range, so a pitch of 3.0 plays at
            // 2.0. A loop value of -1 repeats forever, and 0 plays once.
            pitch = MathUtils.clamp(pitch, 0.5f, 2.0f);
            Pair<Integer, ArrayList<Integer>> sound_info = m_soundName2SoundId.get(name);
            int sound_id = sound_info.first;
            int streamId = m_soundPool.play(sound_id, volume, volume, 0, bLooping ? -1 : 0, pitch);


            // Add the stream id to the list of playing streams.
            if (streamId > 0)
            {
                // play returns 0 when no stream started, so only real streams are recorded. The
                // list grows with each play and is emptied only by soundStop.
                sound_info.second.add(streamId);
            }
        }

    }

    /**
     * Stops every stream this name has started since its last stop, then clears the list. Stopping
     * a stream that has already ended has no effect in SoundPool.
     */
    public void soundStop(String name) {

        if (!name.startsWith("/"))
            name = "/".concat(name);

        if (m_soundPrepared && m_soundName2SoundId.containsKey(name))
        {
            Pair<Integer, ArrayList<Integer>> sound_info = m_soundName2SoundId.get(name);
            ArrayList<Integer> stream_id_list = sound_info.second;
            for (int streamId : stream_id_list) {
                m_soundPool.stop(streamId);
            }
            stream_id_list.clear();
        }
    }
}
