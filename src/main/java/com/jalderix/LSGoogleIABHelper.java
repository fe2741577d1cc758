/*
 * Runs in-app billing for the activity: it builds an IabHelper in onCreate with a public key
 * fetched from native code, then SKUs are registered with addProductID, their details are
 * requested with cacheProductDetails, and prices, titles and descriptions can be read once
 * isStoreReady turns true. A purchase starts with initiatePurchaseRequest; its result comes back
 * through onActivityResult to the helper, which calls the purchase listener, which may consume the
 * item and then reports to native code through static native callbacks. Progress is shared through
 * boolean flags that callers poll instead of through return values.
 */
package com.jalderix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.splunk.mint.Mint;
import com.jalderix.footballdirectorlite.R;
import com.jalderix.util.IabHelper;
import com.jalderix.util.IabResult;
import com.jalderix.util.Inventory;
import com.jalderix.util.Purchase;
import com.jalderix.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class LSGoogleIABHelper extends Activity 
{
	/**
	 * Created in onCreate and set to null in onDestroy; each listener returns early when it is
	 * null, so callbacks arriving after destruction are ignored.
	 */
	public IabHelper mGoogleIABHelper;

	/**
	 * Set only by a successful shop query; the getProduct methods read it without a null check, so
	 * they need that query to have finished first.
	 */
	private Inventory mShopInventory;	
	private Inventory mPurchasedInventory;
	
	final static String TAG = "LSGoogleIABHelper";
    /**
     * SKUs collected by addProductID and passed to both inventory queries as the list stands when
     * the query runs; duplicates are kept as added.
     */
    List<String> mSkuIDs = new ArrayList<String>();
    
    /**
     * A purchase sets bPurchaseFinished on any outcome and bPurchaseCancelled only on a failed
     * result; initiatePurchaseRequest clears both.
     */
    boolean bPurchaseCancelled = false;
    boolean bPurchaseFinished = false;
    /**
     * bStoreReady turns true after the first successful shop query and is never set back to false;
     * bStoreFailure is cleared when either query starts and set when a shop query fails.
     */
    boolean bStoreReady = false;
    boolean bStoreFailure = false;
 // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
	
    // Called when the query for owned items completes
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if(mGoogleIABHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // A failed owned-items query leaves the earlier inventory and every flag
                // untouched, so it shows up only in the log.
                return;
            }

            Log.d(TAG, "Query inventory of purchased items was successful.");
            
            mPurchasedInventory = inventory;
            mPurchasedInventory.restoreSkuMap();
        }
    };
    
    // Called when the query for shop item details completes
    IabHelper.QueryInventoryFinishedListener mGotShopInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query shop inventory finished.");
            if(mGoogleIABHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query shop inventory: " + result);
            	// bStoreReady is left as it was, so a failed retry after an earlier success
            	// reports both ready and failure.
            	bStoreFailure = true;
                return;
            }

            Log.d(TAG, "Query shop inventory items was successful.");
            
            mShopInventory = inventory;
            mShopInventory.printSkuMap();
        	bStoreFailure = false;
        	bStoreReady = true;
        }
    };

         // Callback for when a purchase is finished
         IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
         {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                if(mGoogleIABHelper == null) return;
                
                if(result.isFailure())
                {
                    Log.d(TAG, "Error purchasing: " + result);
                    // A failed result, a user cancel included, marks the purchase both finished
                    // and cancelled, and no native callback is made.
                    bPurchaseCancelled = true;
                    bPurchaseFinished = true;
                
                    return;
                }
                   
                // Set before verification, so a purchase that fails the payload check reads as
                // finished but not cancelled and never reaches the native callback.
                bPurchaseFinished = true;
                
                if(verifyDeveloperPayload(purchase) == false)
                {
                    Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                    return;
                }
                
                // Every SKU other than this one hard-coded name is treated as consumable and
                // consumed at once; the consume outcome arrives later through
                // mConsumeFinishedListener.
                if("com.mynonconsumableskuname".equals(purchase.getSku()) == false)
                {
                    Log.d(TAG, "Consuming " + purchase.getSku());
                    mGoogleIABHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                else
                {
                    Log.d(TAG, "NOT Consuming " + purchase.getSku());
                }
                
                // Success is reported as soon as the purchase succeeds, independent of
                // consumption, whose outcome is reported separately.
                GooglePlayItemPurchaseCallback(purchase.getSku(), true);
            }
         };
         
         // Called when consumption is complete
         IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
         {
             public void onConsumeFinished(Purchase purchase, IabResult result) 
             {
            	 if(mGoogleIABHelper == null) return;
            	 
            	 GooglePlayItemConsumedCallback(purchase.getSku(), result.isSuccess());
             }
         };
         
         
         
         
         
         
         
         
       
     	/**
     	 * Implemented in native code: the first supplies the billing public key, the other two
     	 * receive purchase and consumption results keyed by SKU.
     	 */
     	public static native String GooglePlayGetApplicationPublicKey();
    	public static native void   GooglePlayItemPurchaseCallback(String itemName, boolean status);
    	public static native void   GooglePlayItemConsumedCallback(String itemName, boolean status);
      
     	
    	/**
    	 * An analytics session is started from a string resource before the activity is created;
    	 * the billing helper is then built and set up asynchronously, and a setup failure is only
    	 * logged.
    	 */
    	@Override
        protected void onCreate(Bundle savedInstanceState)
        {
    		Log.d("Splunk","SplunkAnalytics.setup");
    		String splunkal = getResources().getString(R.string.splunkanalyticsid);
    		Mint.initAndStartSession(this,splunkal);
        	super.onCreate(savedInstanceState);
        	mGoogleIABHelper = new IabHelper(this, GooglePlayGetApplicationPublicKey());
        	mGoogleIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        	{
        		public void onIabSetupFinished(IabResult result)
        		{
        			if (result.isFailure())
        				Log.d(TAG, "Problem setting up in-app billing: " + result);
        		}
        	});
        }
        
        public void addProductID(String skuID)
        {
        	Log.d(TAG, "addProductID " + skuID);
        	// Must run before cacheProductDetails or getOwnedProductDetails for the SKU to be
        	// included in their queries.
        	mSkuIDs.add(skuID);        	
        }
        
        public void cacheProductDetails()
        {
        	// Cleared before posting so a poller does not see a failure left over from an earlier
        	// attempt.
        	bStoreFailure = false;
            Log.d(TAG, "cacheProductDetails");
        	// The query is posted to the UI thread, so this can be called from any thread; the
        	// result lands in mGotShopInventoryListener, which sets the ready or failure flag.
        	runOnUiThread(new Runnable()
        	{
                public void run() 
                {
                    if(mGoogleIABHelper == null)
                    {
                        Log.d(TAG, "cacheProductDetails " + "mGoogleIABHelper is null");
                    } 
                    else
                    {
                        Log.d(TAG, "cacheProductDetails " + "mGoogleIABHelper is good calling mGoogleIABHelper.queryInventoryAsync");
                        mGoogleIABHelper.queryInventoryAsync(true, mSkuIDs, mGotShopInventoryListener);
                    }
                }
        	});        	
        }
        
        public void getOwnedProductDetails()
        {
        	bStoreFailure = false;
            Log.d(TAG, "getOwnedProductDetails");
        	runOnUiThread(new Runnable()
        	{
                public void run() 
                {
                    if(mGoogleIABHelper == null)
                    {
                    	Log.d(TAG, "getOwnedProductDetails " + "mGoogleIABHelper is null");
                    } 
                    else
                    {
                    	Log.d(TAG, "Querying owned items");
                    	// Same pattern as cacheProductDetails, but results go to
                    	// mGotInventoryListener, which never touches bStoreReady.
                    	mGoogleIABHelper.queryInventoryAsync(true, mSkuIDs, mGotInventoryListener);
                    }
                }
        	});        	
        }
        
        protected void onActivityResult(int requestCode, int resultCode, Intent data) 
     	{
            // Pass on the activity result to the helper for handling
    		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    		if(mGoogleIABHelper != null)
    		{
    			// The helper takes the result of the purchase flow it launched with RC_REQUEST;
    			// anything it does not handle goes to the default Activity handling.
    			if (!mGoogleIABHelper.handleActivityResult(requestCode, resultCode, data)) 
    			{
    				// not handled, so handle it ourselves (here's where you'd
    				// perform any handling of activity results not related to in-app
    				// billing...
    				super.onActivityResult(requestCode, resultCode, data);
    	        }
    	        else 
    	        {
    	        	Log.d(TAG, "onActivityResult handled by LSGoogleIABHelper.");
    	        }
        	}
        }    
        
        /** Reads the developer payload of a purchase; every purchase is accepted. */
        boolean verifyDeveloperPayload(Purchase p) 
        {
            p.getDeveloperPayload();
                    
            return true;
        }
        
        
       
       
        protected void onDestroy() 
        {
            super.onDestroy();
            
            if (mGoogleIABHelper != null) 
            {
            	// The field is nulled after dispose so pending listener callbacks see null and
            	// return.
            	mGoogleIABHelper.dispose();
            	mGoogleIABHelper = null;
            }
        }
        
       
        
        
        
        
        
        
        
       
        /**
         * Returns the store's formatted price, or the literal "0.00" when the shop inventory holds
         * no details for sku.
         */
        public String getProductCost(String sku)
        {
            String cost = "0.00";
            
            if(mShopInventory.hasDetails(sku))
            {
            	SkuDetails skud = mShopInventory.getSkuDetails(sku);
            	
            	cost = skud.getPrice();

                Log.v(TAG, "getProductCost for " + sku + " = " +cost);
            }
            else
            {
                Log.v(TAG, "getProductCost for " + sku + " = has no details");
            }            
            
            return cost;
        }
        
        /**
         * Replaces only the first match. Example: str "Gold (X)", pattern " (X)", replace "" finds
         * index 4 and returns "Gold" + "" + substring(8), giving "Gold". Null or empty str or
         * pattern, null replace, or no match return str unchanged.
         */
        public static String replaceString(String str, String pattern, String replace) 
        {
            // Return the passed in string if the strings to search are null/empty etc
            if(str == null || str.length() <= 0)
                return str;

            if(pattern == null || pattern.length() <= 0)
                return str;

            if(replace == null)
                return str;

            // Replace the string
            int find = str.indexOf(pattern);

            if(find < 0)
                return str;

            String output = str.substring(0, find) + replace + str.substring(find+pattern.length());

            return output;
        }
        
        public String getProductTitle(String sku)
        {
            String title = "";
            
            // Returns an empty string when no details exist; like getProductCost, this needs a
            // successful shop query first.
            if(mShopInventory.hasDetails(sku))
            {
            	SkuDetails skud = mShopInventory.getSkuDetails(sku);
            	
            	title = skud.getTitle();
            	// Strips a fixed suffix from the store title, once; titles without it pass through
            	// unchanged.
            	title = replaceString(title, " (Scorched - Combat Racing)", "");

                Log.v(TAG, "getProductTitle for " + sku + " = " +title + " " + skud.toString());
            }
            else
            {
                Log.v(TAG, "getProductTitle for " + sku + " = has no details");
            }            
            
            return title;
        }
        
        public String getProductDesc(String sku)
        {
            String desc = "";
            
            // Description counterpart of getProductTitle, with no text stripped; its log lines
            // reuse the getProductTitle label.
            if(mShopInventory.hasDetails(sku))
            {
            	SkuDetails skud = mShopInventory.getSkuDetails(sku);
            	
            	desc = skud.getDescription();

                Log.v(TAG, "getProductTitle for " + sku + " = " +desc);
            }
            else
            {
                Log.v(TAG, "getProductTitle for " + sku + " = has no details");
            }            
            
            return desc;
        }
        
        
        
        
        
        void initiatePurchaseRequest(String sku, String devPayload)
        {
        	
        	// Both flags are cleared before launch so pollers do not see the previous purchase's
        	// outcome; devPayload travels with the purchase and is read back by
        	// verifyDeveloperPayload.
        	bPurchaseCancelled = false;
        	bPurchaseFinished  = false;
        	
         // We will be notified of completion via mPurchaseFinishedListener
            mGoogleIABHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, devPayload);
        }
        
        boolean isPurchaseFinished()
        {
        	// These four accessors only read the flags for polling and never reset them.
        	return bPurchaseFinished;
        }
        
        boolean isPurchaseCancelled()
        {
        	return bPurchaseCancelled;
        }
        
        boolean isStoreReady()
        {
        	return bStoreReady;
        }
        
        boolean isStoreFailure()
        {
        	return bStoreFailure;
        }
        
        boolean isPurchased(String skuname, String devPayload)
        {
        	return false;
        }
}
