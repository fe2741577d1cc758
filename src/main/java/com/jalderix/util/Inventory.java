package com.jalderix.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Product details and owned purchases, as a query of the billing service found them. */
public class Inventory
{
	final static String TAG = "Inventory";

	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addSkuDetails(SkuDetails d)
	{
		// Keyed by SKU, so a later entry for the same SKU replaces the earlier one.
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}

	public boolean hasDetails(String sku)
	{
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	/** Logs the details of each SKU. */
	public void printSkuMap()
	{
		for (SkuDetails d : mSkuMap.values())
			Log.d(TAG, d.toString());
	}

	/** Keeps in the SKU map only the SKUs this inventory holds a purchase for. */
	public void restoreSkuMap()
	{
		// Removing from the key set view removes the map entries. A purchased SKU whose details
		// were never queried is not added.
		mSkuMap.keySet().retainAll(mPurchaseMap.keySet());
		for (String sku : mSkuMap.keySet())
			Log.d(TAG, "Owned: " + sku);
	}
}
