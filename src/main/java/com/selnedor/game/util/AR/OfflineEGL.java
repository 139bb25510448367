/*
 * Owns an offscreen EGL pbuffer surface and an OpenGL ES 2 context that can be made current for a
 * while. initialize creates the display, config, surface and context once. activate saves the
 * display, surfaces and context current on the calling thread and switches to its own, and
 * deactivate restores them. terminate deactivates and destroys everything, so initialize can run
 * again.
 */
package com.selnedor.game.util.AR;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public final class OfflineEGL
{
    private static final String TAG = OfflineEGL.class.getName();

    private EGLDisplay display;
    private EGLSurface surf;
    private EGLContext ctx;

    /**
     * Captured by activate so deactivate can restore them; only one level is kept, so nested
     * activate calls overwrite it.
     */
    private EGLDisplay prev_display;
    private EGLSurface prev_surf_draw;
    private EGLSurface prev_surf_read;
    private EGLContext prev_ctx;

    private boolean is_active = false;
    private boolean is_initialized = false;

    void initialize(int width, int height)
    {
        // Later calls, even with a different size, keep the first surface; call terminate first to
        // get another size.
        if (is_initialized) return;

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);

        int[] attribList = {
            EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
            EGL14.EGL_LEVEL, 0,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        };

        EGLConfig[] cfg = new EGLConfig[1];
        int[] numConfig = new int[1];

        // Only the first matching config is requested and used.
        EGL14.eglChooseConfig(display, attribList, 0, cfg, 0, cfg.length, numConfig, 0);

        EGLConfig eglConfig = cfg[0];

        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };

        surf = EGL14.eglCreatePbufferSurface(display, eglConfig, surfaceAttribs, 0);

        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };

        // No share context is given, so textures created while this context is current belong only
        // to it.
        ctx = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

        is_initialized = true;
    }

    boolean isInitialized()
    {
        return is_initialized;
    }

    boolean activate()
    {
        if ( !is_initialized) return false;

        prev_display = EGL14.eglGetCurrentDisplay();
        prev_ctx = EGL14.eglGetCurrentContext();
        prev_surf_draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        prev_surf_read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

        // is_active follows the eglMakeCurrent result, so deactivate restores only after a
        // successful switch.
        is_active = EGL14.eglMakeCurrent(display, surf, surf, ctx);

        return is_active;
    }

    void deactivate()
    {
        if (!is_initialized || !is_active) return;

        is_active = false;
        EGL14.eglMakeCurrent(prev_display, prev_surf_draw, prev_surf_read, prev_ctx);
    }

    void terminate()
    {
        if (!is_initialized) return;

        // Restores the previous context before this one's surface and context are destroyed.
        deactivate();
        EGL14.eglDestroySurface(display, surf);
        EGL14.eglDestroyContext(display, ctx);
        EGL14.eglTerminate(display);
        is_initialized = false;
    }
}
