/*
 * Draws a play or pause glyph on a transparent Button with vector paths rather than images. The
 * flag set by setChecked picks the shape: true gives a right-pointing triangle, false gives two
 * vertical bars, and setChecked asks for a redraw. onDraw rebuilds the reused paths on every pass
 * from a 100-unit grid scaled to the canvas.
 */
package playback.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

import util.ViewUtils;

public class PlayPauseIcon extends Button {

    /**
     * Starts false, so the icon draws the two bars until setChecked is called.
     */
    private boolean checked = false;
    private final Paint iconPaint;
    private final Path leftBarPath = new Path();
    private final Path rightBarPath = new Path();
    private final Path trianglePath = new Path();

    public PlayPauseIcon(Context context, final boolean useContainedIcon) {
        super(context);
        // One paint serves every path; FILL_AND_STROKE with a round-capped 3 px stroke fills each
        // shape and rounds its corners, and because the stroke is in pixels, not grid units, it
        // adds 1.5 px around the outline at any size.
        iconPaint = new Paint() {
            {
                setStyle(Style.FILL_AND_STROKE);
                setStrokeCap(Cap.ROUND);
                setStrokeWidth(3.0F);
                setAntiAlias(true);
                // Contained icons are white, the others an opaque grey.
                setColor(useContainedIcon ? Color.WHITE : -10066330);
            }
        };
        setClickable(true);
        ViewUtils.setBackgroundColor(this, Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One grid unit is a hundredth of the larger canvas side: a 48x40 canvas gives 0.48, which
        // puts the triangle tip at x 43.2.
        final float unit = (float) Math.max(canvas.getWidth(), canvas.getHeight()) * 1.0F / 100.0F;
        Path pathToDraw;

        if (checked) {
            // rewind empties the path but keeps its storage, so the same Path objects are refilled
            // on each frame.
            trianglePath.rewind();
            trianglePath.moveTo(26.5F * unit, 15.5F * unit);
            trianglePath.lineTo(26.5F * unit, 84.5F * unit);
            trianglePath.lineTo(90.0F * unit, 50.0F * unit);
            trianglePath.lineTo(26.5F * unit, 15.5F * unit);
            trianglePath.close();
            pathToDraw = trianglePath;
        } else {
            // The bars span x 29–45 and 55–71 with a 10-unit gap, from y 21 to 79; the left one is
            // drawn here and the right one by the shared drawPath below.
            leftBarPath.rewind();
            leftBarPath.moveTo(29.0F * unit, 21.0F * unit);
            leftBarPath.lineTo(29.0F * unit, 79.0F * unit);
            leftBarPath.lineTo(45.0F * unit, 79.0F * unit);
            leftBarPath.lineTo(45.0F * unit, 21.0F * unit);
            leftBarPath.lineTo(29.0F * unit, 21.0F * unit);
            leftBarPath.close();
            rightBarPath.rewind();
            rightBarPath.moveTo(55.0F * unit, 21.0F * unit);
            rightBarPath.lineTo(55.0F * unit, 79.0F * unit);
            rightBarPath.lineTo(71.0F * unit, 79.0F * unit);
            rightBarPath.lineTo(71.0F * unit, 21.0F * unit);
            rightBarPath.lineTo(55.0F * unit, 21.0F * unit);
            rightBarPath.close();
            canvas.drawPath(leftBarPath, iconPaint);
            pathToDraw = rightBarPath;
        }

        canvas.drawPath(pathToDraw, iconPaint);
        // Runs after the icon, so any Button text is drawn on top of it.
        super.onDraw(canvas);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        invalidate();
    }
}
