/*
 * Streams one HTTP resource into a local file and reports the outcome with the caller's cookie.
 * Status moves from NOT_STARTED to DOWNLOADING after connecting and to DOWNLOADED once the copy
 * ends. onPostExecute sends DOWNLOADED to onRequestSucceeded and any other status, or null, to
 * onRequestFailed.
 */
package com.selnedor.game.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AsyncHttpFileRequest extends AsyncTask<AsyncHttpFileRequestParam, AsyncHttpFileRequestResult> {

	public interface Listener {
		void onRequestFailed(int cookie, AsyncHttpFileRequestResult result);
		void onRequestSucceeded(int cookie, AsyncHttpFileRequestResult result);
	}

	private Listener 	listener;
	private int 		cookie;
	
	public AsyncHttpFileRequest(int request_cookie, Listener req_listener) {
		cookie 		= request_cookie;
		listener 	= req_listener;
	}
	
	@Override
	protected AsyncHttpFileRequestResult doInBackground(AsyncHttpFileRequestParam... params) {
		// Without parameters, a FAILED result with empty in and out paths is returned, so the
		// listener still gets a result object.
		if (params.length < 1) {
			return new AsyncHttpFileRequestResult(FileDownloadManagerBase.Status.FAILED, new AsyncHttpFileRequestParam("", ""));
		}
		
		AsyncHttpFileRequestResult result = new AsyncHttpFileRequestResult(FileDownloadManagerBase.Status.NOT_STARTED, params[0]);
		
		try {
			URL url = new URL(params[0].in);
	    	
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			result.status = FileDownloadManagerBase.Status.DOWNLOADING;
			try (InputStream input_stream = connection.getInputStream();
			     FileOutputStream out_stream = new FileOutputStream(params[0].out)) {
			
			    byte[] buffer = new byte[1024];
			    int length = 0;

			    while ((length = input_stream.read(buffer)) > 0) {
			    	out_stream.write(buffer, 0, length);
			    }

			} finally {
				connection.disconnect();
			}
		    result.status = FileDownloadManagerBase.Status.DOWNLOADED;
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it is caught first. A timeout yields
			// FAILED, while any other I/O error, such as a malformed URL, an HTTP error that makes
			// getInputStream throw, or an unwritable output path, yields NOT_FOUND.
			result.status = FileDownloadManagerBase.Status.FAILED;
		} catch (IOException e) {
			result.status = FileDownloadManagerBase.Status.NOT_FOUND;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(AsyncHttpFileRequestResult result) {
		super.onPostExecute(result);
		
		if (null == this.listener) {
			return;
		}
		
		// Mirrors the empty-parameter case so the listener is never handed null.
		if (null == result) {
			this.listener.onRequestFailed(this.cookie, new AsyncHttpFileRequestResult(FileDownloadManagerBase.Status.FAILED, new AsyncHttpFileRequestParam("", "")));
			return;
		}
		
		if (result.succeeded()) {
			this.listener.onRequestSucceeded(this.cookie, result);
		} else {
			this.listener.onRequestFailed(this.cookie, result);
		}
	}

}
