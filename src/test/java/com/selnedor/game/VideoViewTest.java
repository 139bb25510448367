/*
 * Drives a native video view the way the engine does: created from the GL thread, then shown,
 * placed and destroyed through the bridge handle. create blocks until the UI thread has built the
 * view, and lastVideoView picks it up as the newest child of the content frame. The test checks
 * muted looping playback, the scaling from render coordinates to screen pixels, teardown, and how
 * a relative path becomes a raw resource URI.
 */
package com.selnedor.game;

import static com.selnedor.game.ge.WebViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.selnedor.game.util.view.NativeViewBridgeInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    // Creates the view as the engine does, from its GL thread, while the UI thread runs.
    private static NativeViewBridgeInterface create(MainActivity game, String path) throws InterruptedException {
        // The bridge is set on the GL thread and read here, so it passes through an
        // AtomicReference, and null means not created yet.
        AtomicReference<NativeViewBridgeInterface> bridge = new AtomicReference<>();
        game.runOnGlSurface(() -> bridge.set(game.createVideoPlayerView(path)));
        long deadline = System.currentTimeMillis() + 5000;
        while (bridge.get() == null) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no video view");
            // The main looper runs posted work only when idled, so the UI thread's part of the
            // creation needs this loop, which gives up after five seconds.
            idle();
            Thread.sleep(5);
        }
        return bridge.get();
    }

    private static VideoView lastVideoView(MainActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Assumes the view just created is the last child of the content frame, so the cast fails
        // if another view was added after it.
        View last = content.getChildAt(content.getChildCount() - 1);
        return (VideoView) last;
    }

    @Test
    public void aVideoViewPlaysMutedInALoopAndFollowsTheEngine() throws Exception {
        // A 1440 x 2560 screen renders at half size.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1440);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(2560);
        MainActivity game = GameHost.start(MainActivity.class);
        File file = new File(game.getFilesDir(), "intro.mp4");
        // The file only has to exist, because the test checks the path handed to the view and not
        // its content.
        Files.write(file.toPath(), new byte[] { 0 });

        NativeViewBridgeInterface bridge = create(game, file.getPath());
        VideoView video = lastVideoView(game);
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        MediaPlayer player = new MediaPlayer();
        // Firing the prepared listener by hand with a fresh player shows what the game does on
        // prepare: looping on and both channels at volume zero.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);

        game.setViewVisibility(bridge, View.VISIBLE);
        game.updateViewFrameRect(bridge, 100, 50, 300, 200);
        idle();
        assertEquals(View.VISIBLE, video.getVisibility());
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) video.getLayoutParams();
        // At half-size rendering each engine value is doubled: x 100 becomes margin 200, y 50
        // becomes 100, width 300 becomes 600 and height 200 becomes 400.
        assertEquals(200, rect.leftMargin);
        assertEquals(100, rect.topMargin);
        assertEquals(600, rect.width);
        assertEquals(400, rect.height);

        game.destroyView(bridge);
        idle();
        assertNull(video.getParent());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        // A relative path names a raw resource.
        create(game, "video/intro.mp4");
        // The slash becomes an underscore and the extension is dropped, so video/intro.mp4 names
        // raw resource video_intro.
        assertEquals("android.resource://com.selnedor.game/raw/video_intro", shadowOf(lastVideoView(game)).getVideoURIString());
    }
}
