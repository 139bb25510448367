/*
 * Relays the screen-off broadcast to the one IScreenOffReaction given at construction.
 */
package com.selnedor.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its reaction when the screen goes off.
 */
public class ScreenReceiver extends BroadcastReceiver
{
	private final IScreenOffReaction m_reaction;

	public ScreenReceiver(IScreenOffReaction reaction)
	{
		m_reaction = reaction;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Other actions are ignored; with the constant first, a null action simply gives false.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			m_reaction.onScreenOff();
		}
	}
}
