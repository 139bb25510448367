/*
 * Sends form fields and an optional file as a multipart/form-data POST and reports the reply text
 * to a listener with the caller's cookie. The whole body is first assembled in memory, text
 * through a UTF-8 PrintWriter and file bytes through a channel copy, so its exact length is known
 * before connecting. A null return, from unusable arguments or any exception, becomes
 * onRequestFailed.
 */
package com.selnedor.game.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AsyncHttpPostRequest extends AsyncTask<String, String> {
	
	private final int param_URL = 0;
	private final String CRLF			= "\r\n";

	public interface Listener {
		void onRequestFailed(int cookie);
		void onRequestSucceeded(int cookie, String result);
	}

	private Listener 			listener;
	private HttpPostRequestArgs requestArgs;
	private int 				cookie;
	
	public AsyncHttpPostRequest(int request_cookie, Listener req_listener, HttpPostRequestArgs args) {
		cookie 		= request_cookie;
		requestArgs = args;
		listener 	= req_listener;
	}
	
	/**
	 * True when there is at least one form field or any attachment parameters, even if the
	 * attachment's file turns out not to exist.
	 */
	private boolean hasDataToPost() {
		boolean b_has_data = false;
		
		if (null != requestArgs) {
			ArrayList<NameValuePair> params = this.requestArgs.getParams();
			HttpRequestAttachmentParams attach_params = this.requestArgs.getAttachmentParams();
			b_has_data = ((null != params) && (!params.isEmpty())) || (null != attach_params);
		}

		return b_has_data;
	}
		
	@Override
	protected String doInBackground(String... args) {
		if (args.length < 1) {
			return null;
		}
		if ((null == args[param_URL]) || (args[param_URL].isEmpty())) {
			return null;
		}

		if (!hasDataToPost()) {
			return null;
		}

		String boundary = StringUtils.DefValue(this.requestArgs.getBoundary(), "shs-boundary");
		String finalContentType = "multipart/form-data; boundary=" + boundary;
		HttpURLConnection urlConnection = null;
		
		try {
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    final OutputStreamWriter bos = new OutputStreamWriter(baos, "UTF-8");
		    // Autoflush on a PrintWriter only acts on println, printf and format, so the explicit
		    // flush calls after append are what push the text into baos.
		    PrintWriter outputWriter = new PrintWriter(bos, true);
		    
		    // form fields
	    	if (null != this.requestArgs.getParams()) {
	    		for (NameValuePair pair : this.requestArgs.getParams()) {
	    			// Each field is written as CRLF, --boundary, CRLF, the disposition line, a
	    			// blank line and the value; e.g. field a=1 with the default boundary gives
	    			// \r\n--shs-boundary\r\nContent-Disposition: form-data; name="a";\r\n\r\n1.
	    			outputWriter.append(CRLF).append("--" + boundary).append(CRLF);
	    			outputWriter.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\";").append(CRLF);
	    			outputWriter.append(CRLF).append(pair.getValue());
	    			outputWriter.flush();
	    		}
	    	}
	    	    		
	    	//file
	    	HttpRequestAttachmentParams attach_params = this.requestArgs.getAttachmentParams();
	    	if (null != attach_params) {
	    		File file = new File(attach_params.getFilePath());
	    		// A path that does not exist is skipped without error, leaving only the fields in
	    		// the body.
	    		if (file.exists()) {
			        String binFileName = StringUtils.DefValue(attach_params.getName(), "bin_file");

			        String fileName = StringUtils.DefValue(attach_params.getFileName(), "file.bin");
			        outputWriter.append(CRLF).append("--" + boundary).append(CRLF);
			        outputWriter.append("Content-Disposition: attachment; name=\"").append(binFileName).append("\"; filename=\"").append(fileName).append("\";").append(CRLF);
			        // This flush must come before the channel copy, or part headers still buffered
			        // in the writers would land in baos after the file bytes.
			        outputWriter.append(CRLF).flush();
			        
			        FileInputStream input = new FileInputStream(file);
			        FileChannel channelin = input.getChannel();
			        WritableByteChannel channelout = Channels.newChannel(baos);
			        channelin.transferTo(0, channelin.size(), channelout);
			        	
			        input.close();
			        
			        baos.flush();
	    		}
	    	}
	    	
	    	
	        outputWriter.append(CRLF).append("--").append(boundary).append("--").append(CRLF).flush();

	        baos.close();
	        byte[] bytes = baos.toByteArray();
	        
			URL url = new URL(args[param_URL]);
			urlConnection = (HttpURLConnection)url.openConnection();
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
	        urlConnection.setUseCaches(false);
	        urlConnection.setInstanceFollowRedirects(false);

	        // Fixed-length mode sends Content-Length equal to bytes.length instead of chunking,
	        // which is why the body is built in memory first.
	        urlConnection.setFixedLengthStreamingMode(bytes.length);
	        urlConnection.setRequestMethod("POST");
	        urlConnection.setRequestProperty("Content-Type", finalContentType);
	        OutputStream output = urlConnection.getOutputStream();

	        output.write(bytes);
	        output.close();

			int responseCode = urlConnection.getResponseCode();
			InputStream httpStream;

		    // For 4xx and 5xx replies the error body is read instead and returned like any other
		    // reply text, so it reaches onRequestSucceeded.
		    if (responseCode >= 400) {
		        httpStream = urlConnection.getErrorStream();
		    }
		    else {
		        httpStream = urlConnection.getInputStream();
		    }
			
		    return StringUtils.toString(httpStream);
		} catch (Exception e) {
			// Any exception, from reading the file to the HTTP exchange, is printed and leads to
			// the null return below; finally still disconnects.
			e.printStackTrace();
		} finally {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
				
		return null;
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
