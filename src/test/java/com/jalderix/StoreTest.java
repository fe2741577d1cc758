/*
 * Robolectric tests of the in-app store that Main exposes through LSGoogleIABHelper. Each test
 * runs with either a PlayStoreBilling service registered for the billing bind intent, or nothing
 * registered, so the bind fails. Queries and consumes are posted to the main looper, so the tests
 * idle it before checking. A purchase is answered by passing store.answer() back through the
 * activity result.
 */
package com.jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.jalderix.footballdirectorlite.Engine;
import com.jalderix.footballdirectorlite.Main;
import com.jalderix.util.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The in-app store, from Main as Robolectric launches it, with the Play Store's billing bound or not. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	static final String NON_CONSUMABLE = "com.mynonconsumableskuname";

	/**
	 * Set only when start binds billing; buy uses it, so buy needs start(true).
	 */
	PlayStoreBilling store;

	LSGoogleIABHelper start(boolean bindBilling) throws Exception
	{
		if (bindBilling)
		{
			store = new PlayStoreBilling(RuntimeEnvironment.getApplication());
			store.addProduct("coins", "Coins", "$0.99", "A bag of coins");
			store.addProduct(NON_CONSUMABLE, "Full game", "$4.99", "Every league unlocked");
			// Matches the action and package that IabHelper.startSetup binds with, so the bind
			// reaches store.
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName("com.android.vending", "BillingService"), store);
		}
		// Products are added after the activity is set up and before any catalogue query.
		LSGoogleIABHelper main = Robolectric.buildActivity(Main.class).setup().get();
		main.addProductID("coins");
		main.addProductID(NON_CONSUMABLE);
		return main;
	}

	static void idle()
	{
		// Runs the work posted to the main looper, such as IabHelper's inventory queries and
		// consumes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a purchase and answers it as the Play Store's purchase screen does. */
	void buy(LSGoogleIABHelper main, String sku, boolean pay) throws Exception
	{
		main.initiatePurchaseRequest(sku, "payload");
		// The purchase stays unfinished until its activity result arrives.
		assertFalse(main.isPurchaseFinished());
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		// The purchase screen must use the helper's own request code, or handleActivityResult
		// would ignore the answer.
		assertEquals(LSGoogleIABHelper.RC_REQUEST, request.requestCode);
		if (pay)
			store.pay();
		// RESULT_OK is sent even when not paying; the data from store.answer() is expected to
		// decide whether the purchase is cancelled.
		shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, store.answer());
		// Idling lets posted follow-up work, such as a consume, finish before the checks.
		idle();
		assertTrue(main.isPurchaseFinished());
		assertEquals(!pay, main.isPurchaseCancelled());
	}

	@Test
	public void catalogueGivesTheStoresDetails() throws Exception
	{
		LSGoogleIABHelper main = start(true);
		main.cacheProductDetails();
		idle();
		assertTrue(main.isStoreReady());
		assertFalse(main.isStoreFailure());
		assertEquals("$0.99", main.getProductCost("coins"));
		assertEquals("Coins", main.getProductTitle("coins"));
		assertEquals("A bag of coins", main.getProductDesc("coins"));
		assertEquals("$4.99", main.getProductCost(NON_CONSUMABLE));
		// An unknown SKU gives 0.00 as its price and an empty title and description.
		assertEquals("0.00", main.getProductCost("unknown"));
		assertEquals("", main.getProductTitle("unknown"));
		assertEquals("", main.getProductDesc("unknown"));

		// The search text is replaced, so (y) becomes (x) in the first kit; an empty or null
		// search string leaves the input unchanged.
		assertEquals("Kit (x) and Kit (x)", LSGoogleIABHelper.replaceString("Kit (y) and Kit (x)", "(y)", "(x)"));
		assertEquals("Kit", LSGoogleIABHelper.replaceString("Kit", "", "x"));
		assertEquals("Kit", LSGoogleIABHelper.replaceString("Kit", null, "x"));
	}

	@Test
	public void withoutBillingTheStoreFailsAndPurchasesAreCancelled() throws Exception
	{
		// With no service registered the bind fails, so the store reports failure and a purchase
		// ends cancelled at once, with no activity result.
		LSGoogleIABHelper main = start(false);
		main.cacheProductDetails();
		idle();
		assertTrue(main.isStoreFailure());
		assertFalse(main.isStoreReady());
		main.initiatePurchaseRequest("coins", "payload");
		assertTrue(main.isPurchaseFinished());
		assertTrue(main.isPurchaseCancelled());
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception
	{
		LSGoogleIABHelper main = start(true);
		buy(main, "coins", false);
		assertFalse(store.owns("coins"));
		// The engine's purchase callback must not run for an unpaid purchase.
		assertFalse(Engine.calls().toString().contains("GooglePlayItemPurchaseCallback"));
	}

	@Test
	public void paidPurchaseReachesTheEngineAndConsumablesAreConsumed() throws Exception
	{
		LSGoogleIABHelper main = start(true);
		buy(main, "coins", true);
		assertTrue(Engine.calls().contains("GooglePlayItemPurchaseCallback(coins, 1)"));
		// The consumable is consumed right after purchase, so the store no longer owns coins.
		assertTrue(Engine.calls().contains("GooglePlayItemConsumedCallback(coins, 1)"));
		assertFalse(store.owns("coins"));

		buy(main, NON_CONSUMABLE, true);
		assertTrue(Engine.calls().contains("GooglePlayItemPurchaseCallback(" + NON_CONSUMABLE + ", 1)"));
		// The non-consumable stays owned and gets no consume callback.
		assertFalse(Engine.calls().toString().contains("GooglePlayItemConsumedCallback(" + NON_CONSUMABLE));
		assertTrue(store.owns(NON_CONSUMABLE));
	}

	@Test
	public void ownedItemsAreThoseBought() throws Exception
	{
		LSGoogleIABHelper main = start(true);
		buy(main, NON_CONSUMABLE, true);
		main.getOwnedProductDetails();
		idle();
		// The owned inventory is read by reflection, and it should hold details only for the SKU
		// that was bought.
		Inventory owned = ReflectionHelpers.getField(main, "mPurchasedInventory");
		assertTrue(owned.hasDetails(NON_CONSUMABLE));
		assertFalse(owned.hasDetails("coins"));
	}
}
