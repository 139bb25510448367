package com.selnedor.game.util;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs a callable on the UI thread (at once when already on it) and waits at most the timeout for
 * its result; a timeout or a failure answers the fallback.
 */
public class BlockingUIThreadTask<T> {
	private final Activity m_activity;
	private final T m_fallback;
	private final Callable<T> m_callable;
	private final long m_timeout_ms;

	public BlockingUIThreadTask(Activity activity, T fallback, Callable<T> callable, long timeout_ms) {
		m_activity = activity;
		m_fallback = fallback;
		m_callable = callable;
		m_timeout_ms = timeout_ms;
	}

	public T execute() {
		FutureTask<T> task = new FutureTask<T>(m_callable);

		// Run at once on the main thread: posting and then waiting here would block the very
		// thread meant to run it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			m_activity.runOnUiThread(task);
		}

		try {
			// A timed-out task stays queued and may still run later, its result unused.
			return task.get(m_timeout_ms, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return m_fallback;
		}
	}
}
