/*
 * Turns an Android Bitmap into raw ARGB_8888 pixel bytes plus their size, first shrinking it so
 * neither side exceeds a maximum. empty(int) makes a dataless buffer carrying an error code.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ImageBuffer
{
	public int		width;
	public int		height;
	public int		format;
	public int		error;
	
	public byte[] 	data;
	public static final int FORMAT_A8R8G8B8  = 1;
	    
	public ImageBuffer(int w, int h, int format, byte[] data) {
		this(w, h, format, 0, data);
	}
	
	/**
	 * Size, format and data are set only when data is non-empty and both sides are positive;
	 * otherwise they stay zero and null.
	 */
	private ImageBuffer(int w, int h, int format, int error, byte[] data) {
		this.error = error;
		if ((null != data) && (data.length > 0) && (w > 0) && (h > 0)) {
			this.width = w;
			this.height = h;
			this.format = format;
			
			this.data = new byte[data.length];
			this.data = data;
		}
	}

	public ImageBuffer(int w, int h, int format, ByteBuffer data) {
		this(w, h, format, data.array());
	}
	
	public static ImageBuffer convert(Bitmap aBitmap, int minSize, int maxSize, boolean checkMinSize)
	{
		Bitmap	b = aBitmap;
		if (null == b) {
			return null;
		}
		
		int		origWidth = b.getWidth();
		int		origHeight = b.getHeight();
		int width = origWidth;
		int height = origHeight;
		
		if (checkMinSize && ((width < minSize) || (height < minSize))) {
			return null;
		}
		
		// Scales by the larger ratio to keep the aspect ratio. For example, 4000x2000 with maxSize
		// 1000 gives ratW 4 and ratH 2, so width 1000 and height 1000 / 2 = 500.
		if ((width > maxSize) || (height > maxSize))
		{
			float ratW = ((float)width) / ((float)maxSize);
			float ratH = ((float)height) / ((float)maxSize);
			
			float ratMax = Math.max(ratW, ratH);
			if (ratMax > 1.f)
			{			
				float widthHeightRatio = ((float)width) / ((float)height);
				
				if (ratW > ratH)  // wider than high - adjust width based up on maxSize.
				{
					width = maxSize;
					height = (int) (((float)width) / widthHeightRatio);
				}
				else            // higher than wide - adjust height based upon maxSize.
				{
					height = maxSize;
					width = (int) (((float)height) * widthHeightRatio);
				}
			}
						 
			// Casting to int can give zero for very thin images. For example, 5000x2 with maxSize
			// 1000 gives height 0.4, which truncates to 0, so the method returns null.
			if ((width <= 0) || (height <= 0)) {
				return null;
			} else {
				b = Bitmap.createScaledBitmap(b, width, height, false);
			}
		}
		
		if (null == b) {
			return null;
		}

		if (b.getConfig() != Bitmap.Config.ARGB_8888)
		{
			b = b.copy(Bitmap.Config.ARGB_8888, false);
		}
			
		// Size is row bytes times height, so data covers every row the bitmap stores, including
		// any per-row padding.
		int bufSize = b.getRowBytes() * b.getHeight();
		ByteBuffer pixelBuffer = ByteBuffer.allocate(bufSize);
		b.copyPixelsToBuffer(pixelBuffer);
				
		ImageBuffer buf = new ImageBuffer(width, height, FORMAT_A8R8G8B8, pixelBuffer);
		
		// clear() only resets the buffer's position and limit. The backing array already handed to
		// the ImageBuffer keeps its pixels.
		pixelBuffer.clear();
		
		return buf;
	}
	
	public void clear()
	{
		this.width  = 0;
		this.height = 0;
		this.format = 0;
		this.data   = null;
	}
	
	public static ImageBuffer	empty(int err)
	{
		return new ImageBuffer(0, 0, 0, err, null);
	}
	
	public static ImageBuffer	empty()
	{
		return new ImageBuffer(0, 0, 0, (byte[]) null);
	}
}
