/*
 * Stand-in for Google Play services (sign-in, games screens, cloud save), which no registry serves:
 * called members only. Connecting succeeds; the cloud keeps each key's bytes in memory.
 */
package com.google.android.gms.common.api;

/** A result that is ready at once: the callback gets it when it is set. */
public class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		callback.onResult(mResult);
	}
}
