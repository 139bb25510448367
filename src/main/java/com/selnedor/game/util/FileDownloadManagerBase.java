package com.selnedor.game.util;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files for the engine and tells it each result, on the thread it asked for.
 */
public abstract class FileDownloadManagerBase {

	// The engine's thread type index picks one of these through values().
	public enum ExecThreadType {
		/**
		 * Reordering or inserting constants changes which thread the engine's index selects.
		 */
		ETT_DEFAULT,
		ETT_UI_THREAD,
		ETT_GL_THREAD
	}

	// The ordinal goes to the engine.
	public enum Status {
		/**
		 * Reordering these changes the numbers the engine receives; FAILED, for example, is 3.
		 */
		NOT_STARTED,
		DOWNLOADING,
		DOWNLOADED,
		FAILED,
		NOT_FOUND
	}

	protected final GameActivityBaseCore m_activity;
	// The thread type asked for, under the download's cookie.
	protected final Map<Integer, ExecThreadType> m_request_args_map = new ConcurrentHashMap<Integer, ExecThreadType>();

	public FileDownloadManagerBase(GameActivityBaseCore activity) {
		m_activity = activity;
	}

	public abstract void onPause();

	public abstract void onResume();

	// Answers the download's cookie, or 0 when nothing was started.
	public abstract long enqueueDownload(String url, String local_file_name, ExecThreadType exec_thread_type);

	/**
	 * status carries a Status ordinal, by the rule on that enum.
	 */
	protected native void nativeOnOneDownloadSucceeded(int cookie, String url, String local_file_name, int status);

	protected native void nativeOnOneDownloadFailed(int cookie, String url, String local_file_name, int status);
}
