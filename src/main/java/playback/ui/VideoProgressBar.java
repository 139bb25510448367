/*
 * Shows video progress in a horizontal ProgressBar with a range of 0–10000, moving the bar with
 * short linear animations instead of jumps. b stores the video view and hands four listeners to
 * its bus's c; a hands them to e and clears the field. Progress and pause events animate from the
 * current position toward 250 ms later, a play event only cancels, and a complete event snaps the
 * bar to 0. The listeners share progressAnimator and lastProgress: each listener cancels the old
 * animator before starting a new one, and lastProgress keeps the bar from animating backward or
 * twice from the same position.
 */
package playback.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.g$l;
import com.facebook.ads.internal.view.g$l$g;

import java.util.concurrent.atomic.AtomicInteger;

import videoevents.CompleteEvent;
import videoevents.CompleteListener;
import videoevents.PauseEvent;
import videoevents.PauseListener;
import videoevents.PlayEvent;
import videoevents.PlayListener;
import videoevents.ProgressEvent;
import videoevents.ProgressListener;

import util.ViewUtils;

import eventbus.Event;
import eventbus.EventListener;

public class VideoProgressBar extends RelativeLayout implements g$l$g {

    /**
     * Not final, because release sets it to null.
     */
    private ProgressBar progressBar;

    @Override
    public void a(final g$l videoView) {
        videoView.getEventBus().e(progressListener, pauseListener, playListener, completeListener);
        this.videoView = null;
    }

    @Override
    public void b(final g$l videoView) {
        this.videoView = videoView;
        videoView.getEventBus().c(playListener, pauseListener, progressListener, completeListener);
    }

    private EventListener progressListener = new ProgressListener() {
        @Override
        public void onEvent(Event event) {
            onProgress((ProgressEvent) event);
        }

        public void onProgress(final ProgressEvent progressEvent) {
            if (videoView != null) {
                final int videoDuration = videoView.getDuration();
                final int currentPosition = videoView.getCurrentPositionInMillis();
                // The running animation is cancelled even when the check below returns, so a stale
                // or end-of-video event leaves the bar where it stopped.
                cancelAnimation();
                // lastProgress is never below -1, so any position that passes is at least 0, and
                // the duration is then greater than it and therefore positive, which keeps the
                // divisions below safe.
                if (lastProgress.get() >= currentPosition || videoDuration <= currentPosition) {
                    return;
                }
                // Milliseconds scale to the 10000 maximum through a long product that cannot
                // overflow int; at 30000 of 60000 ms this animates from 5000 to 5041
                // (30250*10000/60000 = 5041.67, truncated).
                progressAnimator = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        new int[]{
                                (int) (currentPosition * 10000L / videoDuration),
                                (int) (Math.min((currentPosition + 250), videoDuration) * 10000L / videoDuration)
                        }
                );
                // The animation lasts at most 250 ms and is shorter near the end: with 100 ms left
                // it runs 100 ms and reaches the full bar.
                progressAnimator.setDuration(Math.min(250, videoDuration - currentPosition));
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
                lastProgress.set(currentPosition);
            }
        }
    };

    private EventListener playListener = new PlayListener() {
        @Override
        public void onEvent(Event event) {
            onPlay((PlayEvent) event);
        }

        public void onPlay(final PlayEvent playEvent) {
            // Only cancels; the next progress event starts a new animation.
            cancelAnimation();
        }
    };

    private EventListener pauseListener = new PauseListener() {
        @Override
        public void onEvent(Event event) {
            onPause((PauseEvent) event);
        }

        public void onPause(final PauseEvent pauseEvent) {
            // Pause runs the same checks and animation as a progress event.
            if (videoView != null) {
                final int videoDuration = videoView.getDuration();
                final int currentPosition = videoView.getCurrentPositionInMillis();
                cancelAnimation();
                if (lastProgress.get() >= currentPosition || videoDuration <= currentPosition) {
                    return;
                }
                progressAnimator = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        new int[]{
                                (int) (currentPosition * 10000L / videoDuration),
                                (int) (Math.min((currentPosition + 250), videoDuration) * 10000L / videoDuration)
                        }
                );
                progressAnimator.setDuration(Math.min(250, videoDuration - currentPosition));
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
                lastProgress.set(currentPosition);
            }
        }
    };

    private EventListener completeListener = new CompleteListener() {
        @Override
        public void onEvent(Event event) {
            onComplete((CompleteEvent) event);
        }

        public void onComplete(final CompleteEvent completeEvent) {
            if (videoView != null) {
                cancelAnimation();
                // A zero-length animation from 0 to 0 empties the bar. Because lastProgress
                // becomes 0, a following event at position 0 is skipped but any later position
                // animates.
                progressAnimator = ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        new int[]{
                                0,
                                0
                        }
                );
                progressAnimator.setDuration(0);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
                lastProgress.set(0);
            }
        }
    };

    private g$l videoView;
    private ObjectAnimator progressAnimator;
    /**
     * Starts at -1 so that a first event at position 0 still animates.
     */
    private AtomicInteger lastProgress = new AtomicInteger(-1);

    /**
     * Six times ViewUtils.density, computed once when the class loads.
     */
    private static final int BAR_HEIGHT = (int) (ViewUtils.density * 6.0F);

    public VideoProgressBar(Context context) {
        this(context, BAR_HEIGHT, 0xff4080ff);
    }

    public VideoProgressBar(Context context, int progressHeight, int progressColor) {
        super(context);
        // The horizontal style draws progress as a bar, and a maximum of 10000 matches the scale
        // the listeners compute.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, progressHeight);
        progressBar.setLayoutParams(layoutParams);
        setProgressBarColor(progressColor);
        progressBar.setMax(10000);
        this.addView(progressBar);
    }

    public void setProgressBarColor(int progressBarColor) {
        Drawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        // secondaryProgress is always transparent.
        Drawable secondaryProgressDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Scale width 1 with gravity START makes the colour's width follow the progress level from
        // the start edge; height -1 leaves the height unscaled.
        Drawable foregroundDrawable = new ScaleDrawable(
                new ColorDrawable(progressBarColor),
                Gravity.START,
                1.f,
                -1.f
        );
        Drawable[] drawables = new Drawable[3];
        drawables[0] = backgroundDrawable;
        drawables[1] = secondaryProgressDrawable;
        drawables[2] = foregroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // ProgressBar looks up its layers by these ids and sets the level only on the
        // android.R.id.progress layer, so only the foreground tracks progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
    }

    public void release() {
        // Cancels while progressBar is still set, because cancelAnimation calls clearAnimation on
        // it.
        cancelAnimation();
        progressBar = null;
        videoView = null;
    }

    private void cancelAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            // Detaching the target drops the animator's reference to the bar before the field is
            // cleared.
            progressAnimator.setTarget(null);
            progressAnimator = null;
            progressBar.clearAnimation();
        }
    }
}
