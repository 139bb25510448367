/*
 * Downloads one image over HTTP, decodes it to a Bitmap and reports to a listener with the
 * caller's cookie. doInBackground returns null for any failure, and onPostExecute maps null to
 * onRequestFailed and a bitmap to onRequestSucceeded.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpBitmapRequest extends AsyncTask<String, Bitmap> {

	public interface Listener {
		void onRequestFailed(int cookie);
		void onRequestSucceeded(int cookie, Bitmap result);
	}

	private Listener 	listener;
	private int 		cookie;
	
	public AsyncHttpBitmapRequest(int request_cookie, Listener req_listener) {
		cookie 		= request_cookie;
		listener 	= req_listener;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL is used; with none, the request counts as failed.
		if (params.length == 0) {
			return null;
		}
		
		Bitmap result = null;
		
		// I/O errors and running out of memory both leave result null, as does data that
		// BitmapFactory cannot decode.
		try {
			URL url = new URL(params[0]);
	    	
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			try (InputStream inputStream = connection.getInputStream()) {
				result = BitmapFactory.decodeStream(inputStream);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e1) {
		} catch (OutOfMemoryError e2) {			
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		if (null == this.listener) {
			return;
		}
		
		if (null != result) {
			this.listener.onRequestSucceeded(this.cookie, result);
		} else {
			this.listener.onRequestFailed(this.cookie);
		}
	}

}
