package com.selnedor.game.util.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnedor.game.shared.GameActivityBase;

/**
 * Places a view in the activity's content on the UI thread at the rect the engine gives.
 */
public class NativeViewBridge implements NativeViewBridgeInterface
{
	protected final GameActivityBase m_activity;
	protected View adView;
	/**
	 * Guards adView across the UI-thread runnables; destroy sets it to null, so later calls do
	 * nothing.
	 */
	protected final Object syncLock = new Object();

	public NativeViewBridge(GameActivityBase activity, View view)
	{
		m_activity = activity;
		adView = view;
	}

	// Adds the view where a subclass needs it; the view is already in place by default.
	public void registerView()
	{
	}

	// Runs on the UI thread just before the view is removed.
	public void beforeDestroy()
	{
	}

	@Override
	public void setVisibility(final int visibility)
	{
		// Views are touched only on the UI thread; calls may come from the engine's thread, and on
		// the UI thread they run at once.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				synchronized (syncLock)
				{
					if (adView != null) adView.setVisibility(visibility);
				}
			}
		});
	}

	@Override
	public void setPosition(final int x, final int y, final int width, final int height)
	{
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				synchronized (syncLock)
				{
					if (adView == null) return;

					// Top-left gravity makes the margins offsets from the parent's top-left
					// corner, so the engine's x and y become the view's left and top.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
					params.leftMargin = x;
					params.topMargin = y;
					adView.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public void destroy()
	{
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				synchronized (syncLock)
				{
					// A second destroy finds null and returns, so beforeDestroy runs at most once.
					if (adView == null) return;

					beforeDestroy();
					ViewGroup parent = (ViewGroup) adView.getParent();
					if (parent != null) parent.removeView(adView);
					adView = null;
				}
			}
		});
	}
}
