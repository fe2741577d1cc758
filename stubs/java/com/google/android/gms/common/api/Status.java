/*
 * Stand-in for Google Play services (sign-in, games screens, cloud save), which no registry serves:
 * called members only. Connecting succeeds; the cloud keeps each key's bytes in memory.
 */
package com.google.android.gms.common.api;

public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
