/*
 * Passes each GL frame to the IFramePainter and records the surface size reported by
 * onSurfaceChanged, which getWidth and getHeight then return. Both sizes read 0 until the first
 * surface change. When the surface is created, the rendering thread's priority is raised to the
 * maximum. step() does nothing.
 */
package com.selnedor.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer 
{
	protected final IFramePainter m_painter;
	protected Activity m_activity;
	private int m_width;
	private int m_height;

	
	public GameRenderer(Activity activity, IFramePainter painter)
	{
		m_width = 0;
		m_height = 0;
		m_activity = activity;
		m_painter = painter;
	}

	public int getHeight()
	{
		return m_height;
	}

	public int getWidth()
	{
		return m_width;
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		m_painter.drawFrame();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		m_width = width;
		m_height = height;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}

	public void step()
	{
	}
}
