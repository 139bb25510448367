package com.selnedor.game;

/**
 * Draws one frame on the GL thread; answers whether the game is ready.
 */
public interface IFramePainter
{
	/**
	 * Called for every frame; the answer says whether the game is ready yet.
	 */
	boolean drawFrame();
}
