/*
 * Robolectric tests that launch Main and drive LSGooglePlayBase through its public calls and its
 * helper's callbacks. They check the activity requests Robolectric records and the native engine
 * calls. Engine.calls reads those calls from ShadowLog, so ShadowLog.clear empties the list.
 */
package com.jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.jalderix.footballdirectorlite.Engine;
import com.jalderix.footballdirectorlite.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Google Play sign-in, games screens and cloud save, from Main as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
	static LSGooglePlayBase start()
	{
		// setup() runs create, start and resume, and the tests expect the player to be signed in
		// already after it.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static String lastEngineCall()
	{
		List<String> calls = Engine.calls();
		// Throws when no engine call has been logged yet, since the index would then be -1.
		return calls.get(calls.size() - 1);
	}

	@Test
	public void signsInOnStartAndOut()
	{
		LSGooglePlayBase main = start();
		assertTrue(main.isSignedIn());
		assertTrue(Engine.calls().contains("OnGooglePlaySignedIn()"));
		main.signOut();
		assertFalse(main.isSignedIn());

		// Calls the failure callback directly with error 4 and no resolution, so the failure is
		// reported at once with no activity result code.
		main.mHelper.onConnectionFailed(new ConnectionResult(4, null));
		assertTrue(main.hasSignInError());
		assertEquals(4, main.getSignInError().getServiceErrorCode());
		// The listener is expected to log onSignInFailed as its latest message under the tag bah.
		assertEquals("onSignInFailed", ShadowLog.getLogsForTag("bah").get(ShadowLog.getLogsForTag("bah").size() - 1).msg);
	}

	@Test
	public void userSignInResolvesAFailureThroughItsScreen()
	{
		LSGooglePlayBase main = start();
		// Marks the sign-in as user-started, so the failure below opens its resolution screen
		// instead of failing.
		main.beginUserInitiatedSignIn();
		PendingIntent screen = PendingIntent.getActivity(main, 0, new Intent("sign-in"), 0);
		main.mHelper.onConnectionFailed(new ConnectionResult(4, screen));
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		assertEquals(screen.getIntentSender(), request.intentSender);
		// No failure is recorded while the resolution screen is pending.
		assertFalse(main.hasSignInError());

		// Signing out first means the RESULT_OK that follows must connect again for the check to
		// pass.
		main.signOut();
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		assertTrue(main.isSignedIn());

		main.signOut();
		// A cancelled screen records its activity result code in the failure reason.
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		assertFalse(main.isSignedIn());
		assertEquals(Activity.RESULT_CANCELED, main.getSignInError().getActivityResultCode());
	}

	@Test
	public void amazonDevicesSkipGooglePlay()
	{
		// With this manufacturer, the base class is expected to create no helper, and the Google
		// Play calls below must then do nothing rather than throw.
		ShadowBuild.setManufacturer("Amazon");
		LSGooglePlayBase main = start();
		assertNull(main.mHelper);
		assertFalse(main.isSignedIn());
		main.showAchievements();
		main.loadFromCloud();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(Engine.calls().contains("OnGooglePlaySignedIn()"));
	}

	@Test
	public void gamesScreensOpenOnlyWhenSignedIn()
	{
		LSGooglePlayBase main = start();
		main.showAchievements();
		ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LSGooglePlayBase.REQUEST_ACHIEVEMENTS, achievements.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
		main.showLeaderboards();
		ShadowActivity.IntentForResult boards = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LSGooglePlayBase.REQUEST_LEADERBOARDS, boards.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", boards.intent.getAction());
		main.showLeaderboardByName("premier");
		ShadowActivity.IntentForResult board = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LSGooglePlayBase.REQUEST_LEADERBOARDS, board.requestCode);
		// A leaderboard opened by name passes that name as the leaderboardId extra.
		assertEquals("premier", board.intent.getStringExtra("leaderboardId"));

		// After sign-out, none of the three calls may start an activity.
		main.signOut();
		main.showAchievements();
		main.showLeaderboards();
		main.showLeaderboardByName("premier");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void cloudSaveGivesTheEngineTheSavedAndResolvedBytes()
	{
		LSGooglePlayBase main = start();
		// The bytes 1, 2 and 0xff reach the engine hex-encoded as 0102ff.
		main.saveToCloud(new byte[] { 1, 2, (byte) 0xff });
		main.loadFromCloud();
		assertEquals("GooglePlayOnCloudLoadedData(0102ff)", lastEngineCall());
		// Resolving a conflict with new data hands those bytes to the engine, and later loads are
		// expected to return them.
		main.resolveCloudConflict(0, "v2", new byte[] { 9 });
		assertEquals("GooglePlayOnCloudLoadedData(09)", lastEngineCall());
		// Clearing the log empties Engine.calls, so afterwards the list holds only this load's
		// call.
		ShadowLog.clear();
		main.loadFromCloud();
		assertEquals(Arrays.asList("GooglePlayOnCloudLoadedData(09)"), Engine.calls());
	}
}
