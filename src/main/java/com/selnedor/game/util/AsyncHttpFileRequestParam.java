package com.selnedor.game.util;

/**
 * The URL to fetch ("in") and the file to write it to ("out").
 */
public class AsyncHttpFileRequestParam {
	/**
	 * Public and mutable; nothing here checks either value for null.
	 */
	public String in;
	public String out;

	public AsyncHttpFileRequestParam(String in, String out) {
		this.in = in;
		this.out = out;
	}
}
