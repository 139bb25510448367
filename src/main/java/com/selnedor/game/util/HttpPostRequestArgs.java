/*
 * Holds a POST request's boundary string, its name-value parameters and its attachment parameters,
 * set in the constructor and returned as-is by the getters.
 */
package com.selnedor.game.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpPostRequestArgs {
private ArrayList<NameValuePair> params;
private String boundary;
private HttpRequestAttachmentParams attachment;

public HttpPostRequestArgs(String boundary, ArrayList<NameValuePair> params, 
		HttpRequestAttachmentParams attachment) {
	this.params = params;
	this.boundary = boundary;
	this.attachment = attachment;
}

public HttpRequestAttachmentParams getAttachmentParams() {
	return this.attachment;
}
public String getBoundary() {
	return this.boundary;
}
public ArrayList<NameValuePair> getParams() {
	return this.params;
}
}
