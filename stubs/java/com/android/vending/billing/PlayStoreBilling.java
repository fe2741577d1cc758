/*
 * Stand-in for the Play Store's in-app billing service on a device: a catalogue that a test fills,
 * the purchases owned, and their consumption. It answers unpaid: the answer to a purchase is
 * "user cancelled" unless a test's own call to pay() makes it pay.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a test-filled catalogue and the owned purchases in memory. getBuyIntent records the
 * pending item, and answer() turns it into an owned purchase only after pay(). Unlike the Play
 * Store's service, no answer here carries a data signature, and getPurchases ignores its type and
 * continuation token.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub
{
	private final Context mContext;
	private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private String mPendingSku;
	private String mPendingPayload;
	private boolean mPay = false;
	private int mOrders = 0;

	public PlayStoreBilling(Context context)
	{
		mContext = context;
	}

	public void addProduct(String sku, String title, String price, String description) throws JSONException
	{
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price).put("description", description));
	}

	/** The user pays for the next purchase. */
	public void pay()
	{
		mPay = true;
	}

	public boolean owns(String sku)
	{
		return mOwned.containsKey(sku);
	}

	/** The purchase screen's answer to the pending purchase: the data of its activity result. */
	public Intent answer() throws JSONException
	{
		Intent data = new Intent();
		if (!mPay || mPendingSku == null)
			return data.putExtra("RESPONSE_CODE", 1);
		mPay = false;
		mOrders++;
		JSONObject purchase = new JSONObject().put("orderId", "order." + mOrders).put("packageName", mContext.getPackageName())
				.put("productId", mPendingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", mPendingPayload).put("purchaseToken", "token." + mOrders);
		mOwned.put(mPendingSku, purchase);
		mPendingSku = null;
		return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mCatalogue.containsKey(sku))
				details.add(mCatalogue.get(sku).toString());
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		int response = !mCatalogue.containsKey(sku) ? 4 : mOwned.containsKey(sku) ? 7 : 0;
		answer.putInt("RESPONSE_CODE", response);
		if (response == 0)
		{
			mPendingSku = sku;
			mPendingPayload = developerPayload;
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, 0));
		}
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values())
			data.add(purchase.toString());
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet())
			if (purchaseToken.equals(owned.getValue().optString("purchaseToken")))
			{
				mOwned.remove(owned.getKey());
				return 0;
			}
		return 8;
	}
}
