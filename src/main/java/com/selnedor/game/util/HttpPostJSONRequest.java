/*
 * Sends a JSON-RPC body as one HTTP POST and returns the response text. It returns null when the
 * URL or body is empty or when any exception occurs.
 */
package com.selnedor.game.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostJSONRequest {

public static final String execute(String url, String args) {
	
	if(url == null || url.isEmpty()) return null;
	if(args == null || args.isEmpty()) return null;			
	
	HttpURLConnection con = null;
	String result = null;
	
	try {
		byte [] postData = args.getBytes("UTF-8");
		
		URL urlObj = new URL(url);
		con = (HttpURLConnection)urlObj.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(false);
		// The UTF-8 byte count is sent as a fixed Content-Length. The 3000 ms timeout covers only
		// connecting, not reading.
		con.setFixedLengthStreamingMode(postData.length);
		con.setConnectTimeout(3000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json-rpc;");
		con.setRequestProperty("Connection", "close");
		
		OutputStream outputStream = con.getOutputStream();
		outputStream.write(postData);
		outputStream.close();	
		// For status 400 and above the error stream is read, so error bodies are returned like
		// normal responses.
		InputStream inputStream = 
			con.getResponseCode() < 400 ? 
					con.getInputStream() : con.getErrorStream();
		
		result = StringUtils.toString(inputStream);
	}
	catch(Exception e) {
		e.printStackTrace();
	} finally {
		if(con != null) {
			con.disconnect();
		}		
	}		
	return result;
}
}
