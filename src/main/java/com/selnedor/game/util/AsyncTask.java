package com.selnedor.game.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a new thread and hands its result to onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Result> {

	/**
	 * Bound to the main looper, so onPostExecute runs on the main thread whichever thread calls
	 * execute.
	 */
	private static final Handler s_main_handler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An exception thrown here ends the thread, and onPostExecute is never called.
				final Result result = doInBackground(params);

				s_main_handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
	}
}
