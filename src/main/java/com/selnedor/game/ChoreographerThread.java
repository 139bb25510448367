package com.selnedor.game;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

/**
 * Drives GLSurfaceView rendering from vsync. The view renders only when this thread requests it.
 */
public class ChoreographerThread extends Thread implements Choreographer.FrameCallback
{
	private static final String TAG = "ChoreographerThread";

	private volatile boolean m_do_frame = true;
	private GLSurfaceView m_gl_view;
	private volatile Handler m_handler = null;

	@Override
	public void doFrame(long frameTimeNanos)
	{
		// The callback is posted again before rendering, so frames keep coming until m_do_frame is
		// cleared.
		if (m_do_frame == true)
		{
			Choreographer.getInstance().postFrameCallback(this);
			onVSyncCallback(frameTimeNanos);
		}
	}

	public ChoreographerThread(GLSurfaceView glView)
	{
		m_gl_view = glView;
		glView.setWillNotDraw(true);
		m_gl_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public static boolean isAvailable()
	{
		return true;
	}

	private void onVSyncCallback(long frameTimeNanos)
	{
		if (m_gl_view != null)
		{
			m_gl_view.requestRender();
		}
	}

	/**
	 * The Choreographer instance is per-thread, so the callback is removed and posted on this
	 * thread, through m_handler, whichever thread calls. Before run() has set m_handler, run()
	 * posts the first callback itself.
	 */
	public void pauseRendering()
	{
		m_do_frame = false;
		Handler handler = m_handler;
		if (handler != null)
		{
			handler.post(() -> Choreographer.getInstance().removeFrameCallback(this));
		}
	}

	public void resumeRendering()
	{
		m_do_frame = true;
		Handler handler = m_handler;
		if (handler != null)
		{
			handler.post(() -> {
				// A callback still pending from before the pause is removed, so one chain runs.
				Choreographer.getInstance().removeFrameCallback(this);
				Choreographer.getInstance().postFrameCallback(this);
			});
		}
	}

	@Override
	public void run()
	{
		Looper.prepare();
		m_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				shutdown();
			}
		};

		Choreographer.getInstance().postFrameCallback(this);
		Looper.loop();
		Choreographer.getInstance().removeFrameCallback(this);
	}

	/**
	 * Quits this thread's looper, whichever thread calls.
	 */
	public void shutdown()
	{
		m_do_frame = false;
		m_handler.getLooper().quit();
	}
}
