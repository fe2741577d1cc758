/*
 * Stand-in for Google Play services (sign-in, games screens, cloud save), which no registry serves:
 * called members only. Connecting succeeds; the cloud keeps each key's bytes in memory.
 */
package com.google.android.gms.common.api;

/** An API that a client asks for. */
public final class Api
{
}
