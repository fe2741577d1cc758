/*
 * Launches Main under Robolectric and follows it through pause, resume, focus changes, stop and
 * destroy. It checks the view Main shows, the screen size given to the renderer, the first startup
 * log line, the store helper and the engine calls. A media info provider is set first so that
 * loading a sound can work without real media.
 */
package com.jalderix.footballdirectorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void startsTheGameAndPassesItsLifeCycleOn()
	{
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();

		ViewGroup content = main.findViewById(android.R.id.content);
		// The GL view must be the content view's first child, which shows it reached
		// setContentView.
		assertSame(main.m_GLView, content.getChildAt(0));
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, main.m_Renderer.GetScreenWidth());
		assertEquals(metrics.heightPixels, main.m_Renderer.GetScreenHeight());
		// The first line under this log tag must name the key read from the string resource.
		assertEquals("session started with key " + main.getString(R.string.splunkanalyticsid), ShadowLog.getLogsForTag("Mint").get(0).msg);
		assertNotNull(main.mGoogleIABHelper);
		assertTrue(Engine.calls().contains("OnGooglePlaySignedIn()"));

		// A held music track is released on pause and on destroy, so a new one loads again.
		assertEquals(0, main.m_Renderer.LoadSound("tone", 1));
		controller.pause().resume();
		assertEquals(0, main.m_Renderer.LoadSound("tone", 1));

		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertTrue(Engine.calls().containsAll(Arrays.asList("OnGooglePlayLostFocus()", "OnGooglePlayGainedFocus()")));
		// The lost-focus call must come before the last gained-focus call, matching the order of
		// the two focus events.
		assertTrue(Engine.calls().indexOf("OnGooglePlayLostFocus()") < Engine.calls().lastIndexOf("OnGooglePlayGainedFocus()"));

		controller.pause().stop();
		// Loading still returns 0 after stop and after destroy.
		assertEquals(0, main.m_Renderer.LoadSound("tone", 1));
		controller.destroy();
		assertEquals(0, main.m_Renderer.LoadSound("tone", 1));
	}
}
