/*
 * Builds the game's activity on top of LSGooglePlayBase. The native library loads once, when the
 * class loads. onCreate then builds myRenderer with the screen size in pixels and shows it in a
 * GLSurfaceView. Pause and resume reach the base class first, then the view and the renderer.
 * Destroy reaches the renderer before the base class. Window focus changes go to the base class's
 * Google Play focus calls.
 */
package com.jalderix.footballdirectorlite;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalderix.LSGooglePlayBase;

/**
 * The game's activity: the native engine draws into a GLSurfaceView through myRenderer.
 */
public class Main extends LSGooglePlayBase
{
	static
	{
		System.loadLibrary("game");
	}

	GLSurfaceView m_GLView;
	myRenderer m_Renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		m_Renderer = new myRenderer(this, metrics.widthPixels, metrics.heightPixels);
		m_GLView = new GLSurfaceView(this);
		m_GLView.setRenderer(m_Renderer);
		setContentView(m_GLView);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_GLView.onPause();
		m_Renderer.OnPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_GLView.onResume();
		m_Renderer.OnResume();
	}

	@Override
	protected void onDestroy()
	{
		m_Renderer.Destroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			OnGooglePlayGainedFocus();
		else
			OnGooglePlayLostFocus();
	}
}
