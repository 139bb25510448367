package com.selnedor.game.util.view;

import android.widget.VideoView;

import com.selnedor.game.GameActivity;

/**
 * Places a video view for the engine; destroying it stops the playback.
 */
public class VideoViewBridge extends NativeViewBridge
{
	public VideoViewBridge(GameActivity activity, VideoView view)
	{
		super(activity, view);
	}

	/**
	 * Runs on the UI thread inside destroy's lock, before the view leaves its parent.
	 */
	@Override
	public void beforeDestroy()
	{
		((VideoView) adView).stopPlayback();
	}
}
