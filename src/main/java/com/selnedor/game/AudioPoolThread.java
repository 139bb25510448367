/*
 * Runs audio work on its own looper thread. Each public command packs its arguments into a pooled
 * AudioArgs and sends a command code to a Handler built in run(), which executes it against the
 * AudioPool while holding this object's monitor. Commands issued before run() has created the
 * handler wait in m_delayedCommands. They are sent, in order, ahead of the next command issued
 * once the handler exists. The thread must be started for any command to run, and reset() ends it.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AudioPoolThread extends Thread
{
	private static final String TAG = "AudioPoolThread";

	/**
	 * Written by run() under the monitor and read by getLooper(), which waits on the same monitor
	 * for it.
	 */
	private Looper m_looper = null;
	/**
	 * Stays null until run() assigns it, and again after reset(). The send methods choose between
	 * sending and queueing on this value.
	 */
	private volatile Handler m_handler = null;
	private AudioPool m_audioPool = null;
	/**
	 * Holds the command code with its arguments, or null arguments for commands that take none.
	 */
	private ConcurrentLinkedQueue<Pair<Integer, AudioArgs>> m_delayedCommands = null;

	/**
	 * These values are the message codes that handleMessage switches on.
	 */
	private static final int CMD_MUSIC_LOAD = 1;
	private static final int CMD_MUSIC_PLAY = 2;
	private static final int CMD_MUSIC_PAUSE = 3;
	private static final int CMD_MUSIC_RESUME = 4;
	private static final int CMD_MUSIC_STOP = 5;
	private static final int CMD_MUSIC_VOLUME = 6;

	private static final int CMD_SOUND_LOAD = 7;
	private static final int CMD_SOUND_PLAY = 8;
	private static final int CMD_SOUND_STOP = 9;


	public AudioPoolThread()
	{
		m_audioPool = new AudioPool();
		m_delayedCommands = new ConcurrentLinkedQueue<Pair<Integer, AudioArgs>>();
	}

	/**
	 * Returns null if the thread is not running. Otherwise it blocks until run() publishes the
	 * looper and calls notifyAll(), retrying the wait after an interrupt.
	 */
	private Looper getLooper()
	{
		if(!isAlive())
		{
			return null;
		}
		synchronized (this)
		{
			while(isAlive() && (m_looper == null))
			{
				try
				{
					// wait until run() has prepared the looper
					wait();
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		return m_looper;
	}

	/**
	 * Drains the queue, so each command is sent once, including one offered while it drains.
	 */
	private void sendDelayedCommands()
	{
		ConcurrentLinkedQueue<Pair<Integer, AudioArgs>> commands = m_delayedCommands;

		while(!commands.isEmpty())
		{
			Pair<Integer, AudioArgs> args = commands.poll();
			if(args != null)
			{
				Message msg;
				// Commands queued without arguments get a message with no obj, which handleMessage
				// reads as null args.
				if(args.second != null)
				{
					msg = m_handler.obtainMessage(args.first, args.second);
				}
				else
				{
					msg = m_handler.obtainMessage(args.first);
				}
				m_handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Pending commands are flushed before the new one, so handler order matches call order.
	 */
	private void sendMessage(int what)
	{
		if(m_handler != null)
		{
			sendDelayedCommands();
			Message msg = m_handler.obtainMessage(what);
			m_handler.sendMessage(msg);
		}
		else
		{
			// With no handler yet, the command waits here until a later send finds the handler
			// set.
			m_delayedCommands.offer(new Pair<Integer, AudioArgs>(what, null));
		}
	}

	private void sendMessage(int what, AudioArgs args)
	{
		if(m_handler != null)
		{
			sendDelayedCommands();
			Message msg = m_handler.obtainMessage(what, args);
			m_handler.sendMessage(msg);
		}
		else
		{
			m_delayedCommands.offer(new Pair<Integer, AudioArgs>(what, args));
		}
	}

	public boolean isMusicPlaying()
	{
		// Reads the pool from the caller's thread without taking the monitor. It returns false
		// once reset() has dropped the pool.
		return m_audioPool == null ? false : m_audioPool.isMusicPlaying();
	}

	public void musicLoad(Context context, String musicFolder)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Context = context;
		// A non-null FolderPath makes the handler take the folder branch of CMD_MUSIC_LOAD.
		args.FolderPath = musicFolder;
		sendMessage(CMD_MUSIC_LOAD, args);
	}

	public void musicLoadFromZip(Context context, String audioFile, AssetFileDescriptor assetFileDesc)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Context = context;
		args.FilePath = audioFile;
		// Set to null explicitly, because the handler takes the zip branch only when FolderPath is
		// null.
		args.FolderPath = null;
		args.AssetFileDesc = assetFileDesc;
		sendMessage(CMD_MUSIC_LOAD, args);
	}

	public void musicPause()
	{
		sendMessage(CMD_MUSIC_PAUSE);
	}

	public void musicPlay(String trackName, float volume, boolean looped)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Volume = volume;
		args.Looped = looped;
		args.FilePath = trackName;
		sendMessage(CMD_MUSIC_PLAY, args);
	}

	public void musicResume()
	{
		sendMessage(CMD_MUSIC_RESUME);
	}

	public void musicStop()
	{
		sendMessage(CMD_MUSIC_STOP);
	}

	/**
	 * Tears the thread down for good. The pool is reset and dropped under the lock that the handler
	 * holds for each command, so one in progress ends first and any messages still queued are
	 * ignored by the handler's null check. Queued AudioArgs are released through removeAll.
	 */
	public void reset()
	{
		synchronized (this)
		{
			if(m_audioPool != null)
			{
				m_audioPool.reset();
				m_audioPool = null;
			}
		}

		// May block until run() publishes the looper. If the thread is not running, there is
		// nothing to quit.
		Looper looper = getLooper();
		if(looper != null)
		{
			looper.quit();
		}
		// With the handler null, any later command is only added to m_delayedCommands.
		m_handler = null;
		m_looper = null;
		m_delayedCommands.clear();
		AudioArgs.removeAll();
	}

	@Override
	public void run()
	{
		// The looper must be prepared before it is published and before the Handler below binds to
		// it.
		Looper.prepare();
		synchronized (this)
		{
			m_looper = Looper.myLooper();
			// Wakes any getLooper() caller waiting for m_looper.
			notifyAll();
		}
		// The no-argument Handler binds to this thread's looper, so every command runs on this
		// thread.
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				synchronized (AudioPoolThread.this)
				{
					// The lock keeps reset() from tearing the pool down during a command. After reset()
					// the pool is null and the message is discarded. Its args are not recycled.
					if(m_audioPool == null)
					{
						return;
					}
					// This is null for pause, resume and stop, which carry no arguments.
					AudioArgs args = (AudioArgs)msg.obj;
					switch (msg.what)
					{
					case CMD_MUSIC_LOAD:
						if(args.FolderPath != null)
						{
							m_audioPool.musicLoad(args.Context, args.FolderPath);
						}
						else
						{
							m_audioPool.musicLoadFromZip(args.Context, args.FilePath, args.AssetFileDesc);
						}
					
						break;
					case CMD_MUSIC_PAUSE:
						m_audioPool.musicPause();
						break;
					case CMD_MUSIC_PLAY:
						m_audioPool.musicPlay(args.FilePath, args.Volume, args.Looped);
						break;
					case CMD_MUSIC_RESUME:
						m_audioPool.musicResume();
						break;
					case CMD_MUSIC_STOP:
						m_audioPool.musicStop();
						break;
					case CMD_MUSIC_VOLUME:
						m_audioPool.setMusicVolume(args.Volume);
						break;
					case CMD_SOUND_LOAD:
						if(args.FolderPath != null)
						{
							m_audioPool.soundLoad(args.Context, args.FolderPath);
						}
						else
						{
							m_audioPool.soundLoadFromZip(args.Context, args.FilePath, args.AssetFileDesc);
						}
					
						break;
					case CMD_SOUND_PLAY:
						m_audioPool.soundPlay(args.FilePath, args.Looped, args.Gain, args.Pitch);
						break;
					case CMD_SOUND_STOP:
						m_audioPool.soundStop(args.FilePath);
						break;
					}
					// Recycling returns the args to the AudioArgs pool after the command has used
					// them.
					if(args != null)
					{
						args.recycle();
					}
				}
			}
		};
		// Blocks here handling messages until reset() quits the looper.
		Looper.loop();
	}
	
	public void setMusicVolume(float volume)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Volume = volume;
		sendMessage(CMD_MUSIC_VOLUME, args);
	}

	public void soundLoad(Context context, String soundFolder)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Context = context;
		args.FolderPath = soundFolder;
		sendMessage(CMD_SOUND_LOAD, args);
	}

	public void soundLoadFromZip(Context context, String audioFile, AssetFileDescriptor assetFileDesc)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Context = context;
		args.FilePath = audioFile;
		args.FolderPath = null;
		args.AssetFileDesc = assetFileDesc;
		sendMessage(CMD_SOUND_LOAD, args);
	}

	/**
	 * Gain and pitch are passed through to soundPlay unchanged.
	 */
	public void soundPlay(String soundFile, boolean looped, float gain, float pitch)
	{
		AudioArgs args = AudioArgs.obtain();
		args.Gain = gain;
		args.Pitch = pitch;
		args.Looped = looped;
		args.FilePath = soundFile;
		sendMessage(CMD_SOUND_PLAY, args);
	}

	/**
	 * Only the file path is carried, which names the sound to stop.
	 */
	public void soundStop(String soundFile)
	{
		AudioArgs args = AudioArgs.obtain();
		args.FilePath = soundFile;
		sendMessage(CMD_SOUND_STOP, args);
	}
}
