/*
 * Paints a solid bar across the left part of the view, sized to the share of the video already
 * played. b stores the video view and hands the progress and complete listeners to its event bus's
 * c; a hands them to e and drops the reference. Each progress event recomputes the share from
 * position and duration and requests a redraw. A complete event resets the share to zero.
 */
package playback.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.facebook.ads.internal.view.g$l;
import com.facebook.ads.internal.view.g$l$g;

import videoevents.CompleteEvent;
import videoevents.CompleteListener;
import videoevents.ProgressEvent;
import videoevents.ProgressListener;

import eventbus.Event;

public class ProgressFillView extends View implements g$l$g {
    private final Paint fillPaint;
    private final Rect clipRect;
    /**
     * The played fraction, 0 until the first progress event; the listeners write it and draw reads
     * it.
     */
    private float progress;
    private g$l videoView;

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onEvent(Event event) {
            onProgress((ProgressEvent) event);
        }

        public void onProgress(final ProgressEvent progressEvent) {
            if (videoView != null) {
                final int videoDuration = videoView.getDuration();
                // When the duration is zero or less the fraction is forced to 0 instead of
                // dividing by it; 15000 ms into 60000 gives 0.25.
                if (videoDuration > 0) {
                    final int currentPosition = videoView.getCurrentPositionInMillis();
                    progress = (float) currentPosition / (float) videoDuration;
                } else {
                    progress = 0.0F;
                }

                // Unlike invalidate, postInvalidate may be called off the UI thread, so events
                // need not arrive on it.
                postInvalidate();
            }
        }
    };

    private final CompleteListener completeListener = new CompleteListener() {
        @Override
        public void onEvent(Event event) {
            onComplete((CompleteEvent) event);
        }

        public void onComplete(final CompleteEvent completeEvent) {
            if (videoView != null) {
                progress = 0.0F;
                postInvalidate();
            }
        }
    };

    public ProgressFillView(Context context) {
        super(context);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(-9528840);
        clipRect = new Rect();
    }

    @Override
    public void a(final g$l videoView) {
        videoView.getEventBus().e(completeListener, progressListener);
        // With the field null, both listeners ignore any later event.
        this.videoView = null;
    }

    @Override
    public void b(final g$l videoView) {
        this.videoView = videoView;
        videoView.getEventBus().c(progressListener, completeListener);
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill width is truncated: a 300 px view at 0.25 fills 75 px. The rect is drawn before
        // super.draw, so anything super.draw paints lands on top of it.
        clipRect.set(0, 0, (int) ((float) this.getWidth() * this.progress), this.getHeight());
        canvas.drawRect(clipRect, fillPaint);
        super.draw(canvas);
    }
}
