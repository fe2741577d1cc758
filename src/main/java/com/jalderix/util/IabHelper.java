/*
 * Holds one bound billing service and at most one pending purchase. startSetup must run first: it
 * binds the service and keeps mService only when isBillingSupported answers 0. The query, purchase
 * and consume calls report billing unavailable while mService is null. Queries and consumes are
 * posted to mHandler. launchPurchaseFlow stores its listener and request code, and
 * handleActivityResult uses them once when the activity forwards the result. dispose unbinds the
 * service and drops any pending purchase listener.
 */
package com.jalderix.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): binds it, queries product details and
 * owned purchases, runs the purchase flow and consumes purchases. Queries and consumption run
 * later on the main thread and answer through their listeners.
 */
public class IabHelper
{
	final static String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Reported when a call into the bound service throws RemoteException.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	Handler mHandler = new Handler(Looper.getMainLooper());
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The request code of the last started purchase flow; handleActivityResult matches incoming
	 * results against it.
	 */
	int mRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its result; cleared when the result is
	 * handled, when sending the intent fails, and in dispose.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key would verify the signature of purchase data; purchases are checked by the caller. */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays 3 (billing unavailable) when the binder could not be turned into a
				// service.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any answer but 0 drops the service, so later calls report billing unavailable
				// instead of calling a service that does not support in-app billing.
				if (response != BILLING_RESPONSE_RESULT_OK)
					mService = null;
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind to the Play Store app's billing service.
		intent.setPackage("com.android.vending");
		// When bindService returns false, the listener is told at once, instead of from
		// onServiceConnected.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose()
	{
		// Unbinds only when startSetup's bind succeeded, since a failed bind leaves mServiceConn
		// null.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				Inventory inv = new Inventory();
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					// Without a service, the response stays billing unavailable, and that also
					// skips the details query below.
					if (mService != null)
						response = queryPurchases(inv);
					// Product details are queried only after the owned purchases were read
					// successfully; with querySkuDetails false, the inventory holds just the
					// purchases.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inv, moreSkus);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				catch (JSONException e)
				{
					response = IABHELPER_BAD_RESPONSE;
				}
				// The inventory is passed even on failure, holding whatever had been added before
				// the error.
				listener.onQueryInventoryFinished(new IabResult(response, "Inventory query"), inv);
			}
		});
	}

	/**
	 * Asks the service for owned in-app purchases, adds each parsed entry to inv by its SKU, and
	 * returns the service's RESPONSE_CODE. Malformed JSON throws JSONException, and entries added
	 * before it stay in inv.
	 */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK)
			for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
				inv.addPurchase(new Purchase(data));
		return response;
	}

	/**
	 * Copies the SKUs into the ITEM_ID_LIST bundle, asks for their details, and adds each returned
	 * entry to inv keyed by productId.
	 */
	int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException
	{
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK)
			for (String data : details.getStringArrayList("DETAILS_LIST"))
				inv.addSkuDetails(new SkuDetails(data));
		return response;
	}

	/**
	 * Either starts the purchase screen and returns, leaving the answer to handleActivityResult,
	 * or tells the listener at once with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result;
		try
		{
			if (mService == null)
			{
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
			}
			else
			{
				Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				int response = buy.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
					// Stored before the screen starts, so handleActivityResult can match the
					// result that comes back.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item " + sku);
			}
		}
		catch (RemoteException e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		catch (IntentSender.SendIntentException e)
		{
			// The screen did not start, so the stored listener is dropped, and a later result with
			// this request code is not taken for this purchase.
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
		}
		listener.onIabPurchaseFinished(result, null);
	}

	/** Reads the purchase screen's answer; returns false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with another request code, or any result while no purchase waits, is left to
		// the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before calling back, so each purchase flow is answered once.
		mPurchaseListener = null;

		// Missing data counts as a cancel, and data without RESPONSE_CODE counts as success. A
		// RESULT_CANCELED activity result overrides either: for example, code 0 in the data with
		// RESULT_CANCELED reports 1.
		int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED)
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
			return true;
		}
		try
		{
			// Malformed purchase JSON is reported as IABHELPER_BAD_RESPONSE in the catch below.
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful"), purchase);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Failed to parse purchase data", e);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
		}
		return true;
	}

	/**
	 * Posts the consume call for the purchase's token. The listener gets the same purchase back
	 * together with the service's response, or billing unavailable when no service is bound.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.getSku()));
			}
		});
	}
}
