package com.jalderix.util;

/**
 * The outcome of a billing operation: the billing service's response code (0 is success, negative
 * codes are this helper's own errors) and a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		// The code is appended to the message, for example "Billing setup (response: 3)".
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		// Only 0 succeeds. Every other code fails, including this helper's negative codes.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
