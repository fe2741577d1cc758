/*
 * Stand-in for Splunk Mint, the crash-reporting service (not served by any registry).
 * It only logs that a session started, and with which key.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint
{
	public static void initAndStartSession(Context context, String apiKey)
	{
		Log.i("Mint", "session started with key " + apiKey);
	}
}
