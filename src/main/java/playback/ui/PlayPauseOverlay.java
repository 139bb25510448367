/*
 * Shows a round play/pause control: a circle painted behind a centered PlayPauseIcon. Three
 * listeners keep the icon in step with the video view's events: a play event shows the bars, and a
 * pause or complete event shows the triangle. The override c hands those listeners to the event
 * bus's c and installs a click handler that picks an action from the video view's state. d clears
 * the handler and hands the same listeners to the bus's e.
 */
package playback.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.g$l$f;
import com.facebook.ads.internal.view.g$l$h;

import videoevents.CompleteEvent;
import videoevents.CompleteListener;
import videoevents.PauseEvent;
import videoevents.PauseListener;
import videoevents.PlayEvent;
import videoevents.PlayListener;

import util.ViewUtils;

import eventbus.Event;

public class PlayPauseOverlay extends g$l$h {

    private final PlayPauseIcon icon;
    private final Paint circlePaint;

    /**
     * The listeners are kept in fields so that c and d give the bus the same objects.
     */
    private final PlayListener playListener = new PlayListener() {
        @Override
        public void onEvent(final Event event) {
            onPlay((PlayEvent) event);
        }

        public void onPlay(final PlayEvent playEvent) {
            // Unchecked shows the pause bars, the action a tap takes while the video plays.
            icon.setChecked(false);
        }
    };

    private final PauseListener pauseListener = new PauseListener() {
        @Override
        public void onEvent(final Event event) {
            onPause((PauseEvent) event);
        }

        public void onPause(final PauseEvent pauseEvent) {
            // Checked draws the triangle while the video is paused.
            icon.setChecked(true);
        }
    };

    private final CompleteListener completeListener = new CompleteListener() {
        @Override
        public void onEvent(final Event event) {
            onComplete((CompleteEvent) event);
        }

        public void onComplete(final CompleteEvent completeEvent) {
            // After completion the triangle shows again, as it does on pause.
            icon.setChecked(true);
        }
    };

    public PlayPauseOverlay(final Context context) {
        // Defaults to the non-contained look: a translucent white circle behind the grey icon.
        this(context, false);
    }

    @Override
    protected void c() {
        // super.c runs first. If getVideoView returns null, the listeners are skipped, but the
        // click handler is still set, and it checks for null again on every tap.
        super.c();
        if (getVideoView() != null) {
            getVideoView().getEventBus().c(playListener, pauseListener, completeListener);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVideoView() == null) {
                    return;
                }
                // The four states listed first call d with USER_STARTED, STARTED calls f(true),
                // and any other state does nothing.
                switch (getVideoView().getState()) {
                    case IDLE:
                    case PREPARED:
                    case PAUSED:
                    case PLAYBACK_COMPLETED:
                        getVideoView().d(g$l$f.USER_STARTED);
                        break;
                    case STARTED:
                        getVideoView().f(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void d() {
        // Runs in the reverse order of c: the handler is cleared first, then the listeners go to
        // the bus's e, and super.d runs last.
        setOnClickListener(null);
        if (getVideoView() != null) {
            getVideoView().getEventBus().e(completeListener, pauseListener, playListener);
        }
        super.d();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius: half the smaller padded side. A 72x72 view with no
        // padding gives 36, a circle filling the view.
        final int radius = Math.min(
                getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()
        ) / 2;
        // The circle sits in the top-left square of the padded area, so on a non-square view it
        // hugs the top or left edge: a 100x72 view with no padding gets radius 36 at centre (36,
        // 36).
        canvas.drawCircle(
                getPaddingLeft() + radius,
                getPaddingTop() + radius,
                radius,
                circlePaint
        );
        // Children such as the icon are drawn after onDraw, so they appear above the circle.
        super.onDraw(canvas);
    }

    public PlayPauseOverlay(final Context context, boolean useContainedIcon) {
        super(context);

        // The icon is 23.76 dp square and centered by the rule; at density 2 that is (int) 47.52,
        // or 47 px.
        icon = new PlayPauseIcon(context, useContainedIcon);
        icon.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (23.76 * getResources().getDisplayMetrics().density), (int) (23.76 * getResources().getDisplayMetrics().density)
        )
        {
            {
                addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        });
        // Starts showing the triangle until a play event arrives.
        icon.setChecked(true);
        // Because the icon is not clickable, taps on it reach this overlay's click handler.
        icon.setClickable(false);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        // In the contained look a translucent black circle backs the white icon; otherwise the
        // circle is white at alpha 204 of 255.
        if (useContainedIcon) {
            circlePaint.setColor(0x99000000);
        } else {
            circlePaint.setColor(Color.WHITE);
            circlePaint.setAlpha(204);
        }
        // A transparent background means only the painted circle shows.
        ViewUtils.setBackgroundColor(this, Color.TRANSPARENT);

        addView(icon);
        setGravity(Gravity.CENTER);
        // The overlay is 72 dp square and centered when its parent is a RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (72.0 * getResources().getDisplayMetrics().density), (int) (72.0 * getResources().getDisplayMetrics().density)
        )
        {{addRule(RelativeLayout.CENTER_IN_PARENT);}});
    }
}
