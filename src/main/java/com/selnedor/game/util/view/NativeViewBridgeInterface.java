package com.selnedor.game.util.view;

/**
 * A view placed over the game for the engine: shown or hidden, moved, destroyed.
 */
public interface NativeViewBridgeInterface
{
	void setVisibility(int visibility);

	void setPosition(int x, int y, int width, int height);

	/**
	 * After destroy, NativeViewBridge ignores further setVisibility and setPosition calls.
	 */
	void destroy();
}
