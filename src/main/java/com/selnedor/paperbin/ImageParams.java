/*
 * Holds a frame's size plus separate Y and Cb/Cr buffers with their pitches; numbers start at
 * zero.
 */
package com.selnedor.paperbin;

import java.nio.ByteBuffer;

public class ImageParams
{
	int width;
	int height;
	ByteBuffer y_buffer;
	ByteBuffer cb_cr_buffer;
	int y_pitch;
	int cb_cr_pitch;
	public ImageParams()
	{
		width = 0;
		height = 0;
		y_pitch = 0;
		cb_cr_pitch = 0;
	}
}
