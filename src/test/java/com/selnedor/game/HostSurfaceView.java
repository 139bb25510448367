package com.selnedor.game;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The host's surface for the GL view: Robolectric's holder has no surface frame, a device's has
 * the fixed size the game sets on it.
 */
@Implements(GLSurfaceView.class)
public class HostSurfaceView extends ShadowGLSurfaceView {
    /**
     * The frame is empty (0×0) until the game sets a fixed size.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Rect frame = new Rect();

        @Override
        public void setFixedSize(int width, int height) {
            frame.set(0, 0, width, height);
        }

        @Override
        public Rect getSurfaceFrame() {
            // The same Rect is returned each time, so a later setFixedSize also changes a frame
            // that was read earlier.
            return frame;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
