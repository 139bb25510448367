package com.selnedor.game;

/**
 * Told when the device screen goes off.
 */
public interface IScreenOffReaction
{
	/**
	 * Called by ScreenReceiver for ACTION_SCREEN_OFF broadcasts only.
	 */
	void onScreenOff();
}
