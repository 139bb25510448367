/*
 * Provides an off-screen EGL pbuffer surface with a GLES 2 context that callers can bind and later
 * unbind. The constructor initializes the default display, takes the first matching config and
 * creates a 1080x1080 pbuffer and a context for it. activate saves the currently bound display,
 * context and surfaces, then binds its own. deactivate restores that saved binding only after a
 * successful activate. terminate deactivates, then destroys the surface and context and terminates
 * the display.
 */
package com.selnedor.paperbin;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

class OfflineEGL
{
private static final String TAG = "com.selnedor.paperbin.OfflineEGL";

	private boolean is_active;
	private EGLDisplay prev_display;
	private EGLContext prev_ctx;
	private EGLSurface prev_surf_draw;
	private EGLSurface prev_surf_read;

	private EGLDisplay display;
	private EGLSurface surf;
	private EGLContext ctx;

	public OfflineEGL()
	{
		is_active = false;
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

		int versions[] = new int[2];
		EGL14.eglInitialize(display, versions, 0, versions, 1);

		// RGB, GLES 2 capable config usable for an off-screen pbuffer.
		int attrs[] =
		{
			EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
			EGL14.EGL_LEVEL, 0,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
			EGL14.EGL_NONE,
		};
		EGLConfig configs[] = new EGLConfig[1];
		int numConfigs[] = new int[1];
		EGL14.eglChooseConfig(display, attrs, 0, configs, 0, configs.length, numConfigs, 0);

		EGLConfig config = configs[0];
		int surface_attrs[] =
		{
			EGL14.EGL_WIDTH, 1080,
			EGL14.EGL_HEIGHT, 1080,
			EGL14.EGL_NONE,
		};

		surf = EGL14.eglCreatePbufferSurface(display, config, surface_attrs, 0);

		int ctx_attribs[] = {
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			EGL14.EGL_NONE
		};
		// EGL_NO_CONTEXT means this context shares objects with no other context.
		ctx = EGL14.eglCreateContext( display, config, EGL14.EGL_NO_CONTEXT, ctx_attribs, 0);

	}

	boolean activate()
	{
		// Get the current context so it can be restored at deactivation.
		prev_display = EGL14.eglGetCurrentDisplay();
		prev_ctx = EGL14.eglGetCurrentContext();
		prev_surf_draw = EGL14.eglGetCurrentSurface( EGL14.EGL_DRAW );
		prev_surf_read = EGL14.eglGetCurrentSurface( EGL14.EGL_READ );


		// If this call fails, is_active stays false, so deactivate later restores nothing.
		is_active = EGL14.eglMakeCurrent(display, surf, surf, ctx);
		return is_active;
	}

	void deactivate()
	{
		if (is_active)
		{
			is_active = false;
			EGL14.eglMakeCurrent( prev_display, prev_surf_draw, prev_surf_read, prev_ctx);
		}
	}

	void terminate()
	{
		deactivate();
		EGL14.eglDestroySurface(display, surf);
		EGL14.eglDestroyContext(display, ctx);
		EGL14.eglTerminate(display);
	}
}
