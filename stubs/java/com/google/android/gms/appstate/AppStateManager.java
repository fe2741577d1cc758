/*
 * Stand-in for Google Play services (sign-in, games screens, cloud save), which no registry serves:
 * called members only. Connecting succeeds; the cloud keeps each key's bytes in memory.
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/** Cloud save: each key's bytes, kept in memory. A key never written loads with status 2002. */
public final class AppStateManager
{
	public static final Api API = new Api();
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final Map<Integer, byte[]> sCloud = new HashMap<Integer, byte[]>();

	public interface StateConflictResult
	{
		int getStateKey();
		String getResolvedVersion();
		byte[] getLocalData();
		byte[] getServerData();
	}

	public static final class StateLoadedResult
	{
		private final Status mStatus;
		private final byte[] mData;

		StateLoadedResult(int statusCode, byte[] data)
		{
			mStatus = new Status(statusCode);
			mData = data;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public byte[] getLocalData()
		{
			return mData;
		}
	}

	/** What a load or a resolve gives: this stand-in keeps one copy, so there is never a conflict. */
	public static final class StateResult
	{
		private final StateLoadedResult mLoaded;

		StateResult(StateLoadedResult loaded)
		{
			mLoaded = loaded;
		}

		public StateConflictResult getConflictResult()
		{
			// Always null here; the real service reports a conflict when server and local data
			// differ.
			return null;
		}

		public StateLoadedResult getLoadedResult()
		{
			return mLoaded;
		}
	}

	public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey)
	{
		byte[] data = sCloud.get(stateKey);
		return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(data == null ? STATUS_STATE_KEY_NOT_FOUND : 0, data)));
	}

	public static void update(GoogleApiClient client, int stateKey, byte[] data)
	{
		sCloud.put(stateKey, data.clone());
	}

	public static PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData)
	{
		update(client, stateKey, resolvedData);
		return load(client, stateKey);
	}
}
