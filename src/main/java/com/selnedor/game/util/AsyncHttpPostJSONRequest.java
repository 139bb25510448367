/*
 * Posts a JSON string through HttpPostJSONRequest.execute and reports the reply text to a listener
 * with the caller's cookie. A null from doInBackground, whether from bad arguments or from
 * execute, becomes onRequestFailed.
 */
package com.selnedor.game.util;

public class AsyncHttpPostJSONRequest extends AsyncTask<String, String> {
	
	private final int param_URL = 0;
	private final int param_JSON_data = 1;
	private final String CRLF = "\r\n";

	public interface Listener {
		void onRequestFailed(int cookie);
		void onRequestSucceeded(int cookie, String result);
	}

	private Listener 	listener;
	private int 		cookie;
	
	public AsyncHttpPostJSONRequest(int request_cookie, Listener req_listener) {
		cookie 		= request_cookie;
		listener 	= req_listener;
	}

	@Override
	protected String doInBackground(String... args) {
		// Expects the URL in args[0] and the JSON body in args[1]; a missing, null or empty value
		// for either fails without a request.
		if (args.length < 2) {
			return null;
		}
		if ((null == args[param_URL]) || (args[param_URL].isEmpty())) {
			return null;
		}
		if ((null == args[param_JSON_data]) || args[param_JSON_data].isEmpty()) {
			return null;
		}
		return HttpPostJSONRequest.execute(args[param_URL], args[param_JSON_data]);
	}
	
	@Override
	protected void onPostExecute(String result) {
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
