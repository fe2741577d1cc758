/*
 * Both the constructor and signIn have empty bodies and do nothing.
 */
package com.jalderix;

public class LSGooglePlayHelper
{
	public LSGooglePlayHelper()
	{
	}

	public void signIn()
	{
	}
}
