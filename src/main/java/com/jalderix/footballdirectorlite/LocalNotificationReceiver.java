package com.jalderix.footballdirectorlite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{   

		/****

		manage the have_reward key in preferences

		****/
		SharedPreferences prefs = context.getSharedPreferences("reward_manager", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();

		// clear() wipes every key in "reward_manager", not just have_reward, before writing it.
		editor.clear();

		// Stored as a long, so readers must use getLong; getInt on this key would throw
		// ClassCastException.
		editor.putLong("have_reward", 1);
		// commit() writes synchronously, so the flag is on disk before the notification is shown.
		editor.commit();
		Log.v("sharedprefs", "*** setSharedPreference reward_manager  have_reward = 1");



		/***
		// Retrieve data in the intent
		****/
		int notification_id = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");
		Log.v("nagulike", "*** onReceive message " + message);
		Log.v("nagulike", "*** onReceive notificationId " + notification_id);

		// getExtras() returns null when the intent has no extras; an empty Bundle stands in then.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		// Message id
		notification_id = extras.getInt("notification_id");
		// Message content
		message = extras.getString("message");

		// The received values are replaced by a fixed reward notification
		message = "Claim your free Bonus Game!";
		// Fixed id means each new reward notification replaces the previous one instead of
		// stacking.
		notification_id = 26935;




		// Get the Main Intent
		Intent mainIntent = new Intent(context, Main.class);
		// REORDER_TO_FRONT brings an existing Main to the front rather than starting a second
		// copy.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Send data to Main
		mainIntent.putExtra("notification_id", notification_id);
		mainIntent.putExtra("message", message);

		// Create a PendingIntent to be triggered when the notification is selected
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);

		// Build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.icon);
		builder.setLargeIcon(icon);

		builder.setTicker(message);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(pIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Build the notification and issues it with notification manager.
		manager.notify(notification_id, builder.build());
	}


}
