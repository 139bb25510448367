package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Renders text for the engine with a chosen system typeface.
 */
public class FontRenderer
{
	private Typeface m_typeface = null;

	// An empty list when the system has no font folders.
	public String[] enumSysFontNames()
	{
		HashMap<String, String> fonts = FontUtils.enumSysFonts();
		return (fonts != null) ? fonts.keySet().toArray(new String[0]) : new String[0];
	}

	// A system font file of that name is preferred; otherwise the family of that name.
	public void initTypeface(String typeface_name)
	{
		HashMap<String, String> fonts = FontUtils.enumSysFonts();
		if (fonts != null && fonts.containsKey(typeface_name))
		{
			m_typeface = Typeface.createFromFile(fonts.get(typeface_name));
		}
		else
		{
			// A family name the system does not know gives the default typeface.
			m_typeface = Typeface.create(typeface_name, Typeface.NORMAL);
		}
	}

	// False until a typeface is set.
	public boolean hasSymbol(char symbol)
	{
		if (m_typeface == null) return false;

		Paint paint = new Paint();
		paint.setTypeface(m_typeface);
		return paint.hasGlyph(String.valueOf(symbol));
	}

	// Draws the text in the colour into an image just big enough for it; dilation thickens the
	// strokes.
	public ImageBuffer renderA8R8G8B8Text(String text, float font_size, int color, boolean dilation)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(m_typeface);
		paint.setTextSize(font_size);
		paint.setColor(color);

		if (dilation)
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The stroke grows with the size but is at least 1: size 48 gives 3, size 12 gives 1.
			paint.setStrokeWidth(Math.max(1.0f, font_size / 16.0f));
		}

		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The stroke adds half its width on each side, so one full width is added: text 100 wide
		// with stroke 3 gives 103.
		int width = (int) Math.ceil(paint.measureText(text) + paint.getStrokeWidth());
		int height = (int) Math.ceil(metrics.descent - metrics.ascent + paint.getStrokeWidth());

		// Empty text is 0 wide only without dilation; with dilation the stroke width keeps it at 1
		// or more, so a bitmap is still made.
		if (width <= 0 || height <= 0)
		{
			return ImageBuffer.empty();
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline sits at -ascent plus half the stroke, so the tallest glyph and its stroke
		// start at the top edge.
		new Canvas(bitmap).drawText(text, paint.getStrokeWidth() / 2, -metrics.ascent + paint.getStrokeWidth() / 2, paint);

		ImageBuffer buffer = ImageBuffer.convert(bitmap, 0, Math.max(width, height), false);
		// A failed conversion answers an empty buffer, never null.
		return (buffer != null) ? buffer : ImageBuffer.empty();
	}
}
