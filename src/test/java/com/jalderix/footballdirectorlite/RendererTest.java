/*
 * Checks the renderer that Main's activity builds by calling it as the GL thread and the engine
 * would: frame callbacks, effect and music playback, app paths, browser launches, locale and
 * stored orientation. Each test gets a fresh activity from start(). The players list collects
 * every MediaPlayer created, in creation order, so the music test can inspect the tracks the
 * renderer made.
 */
package com.jalderix.footballdirectorlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The renderer that Main creates; each test plays the GL thread or the device's media player. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	Main main;
	myRenderer renderer;
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void start()
	{
		// Gives every data source a 1000 ms length and no preparation delay, so any track the
		// renderer loads is known to the shadow player and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The listener is static, so it is set again before each test and appends to that test's
		// own list; index 0 is the first player created.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(player));
		// setup() runs the activity through create, start and resume, so m_Renderer exists
		// afterwards. It must follow the two listener calls so that players created during setup
		// are recorded.
		main = Robolectric.buildActivity(Main.class).setup().get();
		renderer = main.m_Renderer;
	}

	@Test
	public void frameLoopReachesTheEngineInOrder()
	{
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onDrawFrame(null);
		// The sublist starts at the first nativeInit() so that engine calls made while the
		// activity was set up are ignored. Everything after it must match exactly: resize with the
		// given size, then one render and the three pending-work calls for the single frame.
		List<String> calls = Engine.calls();
		assertEquals(Arrays.asList("nativeInit()", "nativeResize(640, 480)", "nativeRender()", "nativeProcessPendingSounds()",
				"nativeProcessPendingRateMe()", "nativeProcessPendingContactUs()"), calls.subList(calls.indexOf("nativeInit()"), calls.size()));
	}

	@Test
	public void soundEffectsLoadPlayAndFree()
	{
		// Type 0 is a sound effect, held in the SoundPool.
		int id = renderer.LoadSound("tone", 0);
		assertTrue(id > 0);
		assertTrue(renderer.PlaySound(id, 0, 0, 1.0f) > 0);
		SoundPool pool = ReflectionHelpers.getField(renderer, "m_SoundPool");
		// Shows that the name "tone" resolves to the raw resource R.raw.tone.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tone));
		renderer.StopSound(id, 0);
		renderer.StopAllFX();
		renderer.FreeSound(id, 0);
		assertEquals(-1, renderer.LoadSound("no_such_sound", 0));
		renderer.OnPause();
		// Once OnPause has run, a play is refused with -1.
		assertEquals(-1, renderer.PlaySound(id, 0, 0, 1.0f));
	}

	/** A sound pool that numbers its streams from 1 up and notes each stop, as the device's does. */
	@Implements(SoundPool.class)
	public static class StreamNumberingSoundPool extends ShadowSoundPool
	{
		int streams;
		List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate)
		{
			// Calling super keeps ShadowSoundPool's record of what was played; only the returned
			// stream number changes.
			super._play(soundID, left, right, priority, loop, rate);
			// The first play returns 1, the second 2, and so on.
			return ++streams;
		}

		@Implementation
		protected void stop(int streamID)
		{
			// Records the stream without passing it on to the base shadow.
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StreamNumberingSoundPool.class)
	public void stopAllFXStopsStreamsPlayedAfterTheTwentieth()
	{
		int id = renderer.LoadSound("tone", 0);
		// The 25 plays receive stream numbers 1 through 25.
		for (int i = 0; i < 25; i++)
			renderer.PlaySound(id, 0, 0, 1.0f);
		// Shadow.extract returns this test's shadow because @Config installs it.
		StreamNumberingSoundPool pool = Shadow.extract(ReflectionHelpers.getField(renderer, "m_SoundPool"));
		renderer.StopAllFX();
		// containsAll lets StopAllFX stop other streams too; the test only requires the five above
		// 20.
		assertTrue(pool.stopped.containsAll(Arrays.asList(21, 22, 23, 24, 25)));
	}

	@Test
	public void musicHoldsOneLoopingTrack()
	{
		// Type 1 is music: the first load takes slot 0, and a second load while that track is held
		// is refused with -1.
		assertEquals(0, renderer.LoadSound("tone", 1));
		assertEquals(-1, renderer.LoadSound("tone", 1));
		MediaPlayer track = players.get(0);
		assertTrue(track.isLooping());
		assertEquals(1, renderer.PlaySound(0, 1, 0, 1.0f));
		assertTrue(track.isPlaying());
		renderer.StopSound(0, 1);
		assertFalse(track.isPlaying());
		renderer.FreeSound(0, 1);
		// After FreeSound, loading again succeeds and makes a new player, players.get(1).
		assertEquals(0, renderer.LoadSound("tone", 1));
		renderer.PlaySound(0, 1, 0, 1.0f);
		renderer.OnPause();
		// END is the state a released player reaches, so OnPause has released the track.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertEquals(-1, renderer.PlaySound(0, 1, 0, 1.0f));
	}

	@Test
	public void pathsAreTheApps()
	{
		assertEquals(main.getApplicationInfo().sourceDir, renderer.GetAPKPath());
		assertEquals(main.getFilesDir().toString(), renderer.GetSDCardPath());
		assertEquals(main.getFilesDir().toString(), renderer.GetAppPath());
	}

	@Test
	public void browserOpensRateMeAndContactUs()
	{
		renderer.OpenRateMe();
		// getNextStartedActivity takes intents in the order they were started, so each is read
		// right after its call.
		Intent rate = shadowOf(main).getNextStartedActivity();
		renderer.OpenContactUs();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("https://market.android.com/details?id=com.jalderix.footballdirectorlite"), rate.getData());
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals(Uri.parse("http://www.gamestudio.example/support/"), contact.getData());
	}

	@Test
	public void localeIsOneOfFiveLanguagesOrEnglish()
	{
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.FRANCE);
			assertEquals("fr", renderer.GetLocale());
			Locale.setDefault(new Locale("pt", "BR"));
			// A language outside the supported set falls back to "en".
			assertEquals("en", renderer.GetLocale());
		}
		finally
		{
			// The default locale is global to the JVM, so it is restored even when an assertion
			// fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void orientationGivesBackWhatWasStored()
	{
		renderer.SetRPY(0.5f, -1.25f, 3.0f);
		float[] rpy = new float[3];
		renderer.GetRPY(rpy);
		// A delta of 0 demands the exact stored values.
		assertArrayEquals(new float[] { 0.5f, -1.25f, 3.0f }, rpy, 0f);
	}
}
