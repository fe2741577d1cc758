/*
 * Parses the product details once and keeps the raw JSON for toString. productId is required and
 * throws JSONException when absent. Title, price and description become empty strings when
 * missing, and Inventory keys the details by the SKU read here.
 */
package com.jalderix.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the billing service's DETAILS_LIST JSON. */
public class SkuDetails
{
	String mSku;
	String mTitle;
	String mPrice;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
