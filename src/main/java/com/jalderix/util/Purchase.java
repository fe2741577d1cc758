/*
 * Parses the purchase JSON once, in the constructor. productId and purchaseToken are required and
 * throw JSONException when absent. developerPayload becomes an empty string when it is missing.
 */
package com.jalderix.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the billing service's INAPP_PURCHASE_DATA JSON. */
public class Purchase
{
	String mSku;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getToken()
	{
		return mToken;
	}
}
