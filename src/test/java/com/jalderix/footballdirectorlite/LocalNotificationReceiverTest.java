/*
 * Checks that LocalNotificationReceiver, given a broadcast with or without its notification_id and
 * message extras, stores have_reward as 1 in the reward_manager preferences. It must also post the
 * same bonus notification, one that opens Main. Each pass of the loop first cancels notifications
 * and clears the preferences, so the second pass cannot succeed on what the first left behind.
 */
package com.jalderix.footballdirectorlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest
{
	@Test
	public void rewardBroadcastSetsTheFlagAndPostsTheBonusNotification()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent withExtras = new Intent(app, LocalNotificationReceiver.class).putExtra("notification_id", 7).putExtra("message", "hello");
		for (Intent broadcast : new Intent[] { withExtras, new Intent(app, LocalNotificationReceiver.class) })
		{
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
			app.getSharedPreferences("reward_manager", Context.MODE_PRIVATE).edit().clear().commit();

			app.sendBroadcast(broadcast);
			// Idling the main looper delivers the broadcast to the receiver before the checks.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1L, app.getSharedPreferences("reward_manager", Context.MODE_PRIVATE).getLong("have_reward", 0));
			// The same notification id, title and text are expected whatever extras the broadcast
			// carried.
			Notification notification = shadowOf(manager).getNotification(26935);
			assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("Claim your free Bonus Game!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
