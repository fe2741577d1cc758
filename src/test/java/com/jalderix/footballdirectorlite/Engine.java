package com.jalderix.footballdirectorlite;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached the native engine stand-in, in order: it logs each call under the tag "engine". */
public class Engine
{
	public static List<String> calls()
	{
		// Rebuilt from the log on every call. ShadowLog.clear() therefore empties it too.
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			calls.add(item.msg);
		return calls;
	}
}
