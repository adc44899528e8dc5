package com.ds.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ds.android.util.IabHelper;
import com.ds.android.util.IabResult;
import com.ds.android.util.Inventory;
import com.ds.android.util.Purchase;

/**
 * Wraps IabHelper for a single consumable product: setup, inventory check, purchase and consume,
 * reporting each step to an InAppStateListener.
 */
public class InAppPurchase {

	InAppStateListener inappStateListener;
	Context context;
	/**
	 * Item to be purchased : Change this to the target Item.
	 */
	static String SKU_INAPPITEM_ID ;// ITEM to be
																					// purchased

	// Debug tag, for logging
	static final String TAG = "In App Purchase";

	/**
	 * Base64 public key given to IabHelper for its purchase checks.
	 */
	static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	IabHelper mHelper;

	public InAppPurchase(Context context, InAppStateListener inappStateListener, String inAppItemID) {
		this.context = context;
		this.inappStateListener = inappStateListener;
		// The id is static, so a new instance changes it for every existing instance too.
		SKU_INAPPITEM_ID = inAppItemID;
	}
	
	/**
	 * Builds a new helper on every call and starts asynchronous setup; the inventory query runs
	 * only if setup succeeds. The helper is returned at once, before setup has finished.
	 */
	public IabHelper QueryInventry() {

		/**
		 * Setup the In App Purchase here
		 */
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// debug logging stays disabled
		mHelper.enableDebugLogging(false);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG,
							"Some Problem Occured with the In App Billing, Please try again.");
					inappStateListener.onInAppInitialiseError();

					return;
				}

				// Hooray, IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");

				inappStateListener.onInAppInitialiseSuccess();

				/**
				 * Query the inventory for owned items
				 */
				mHelper.queryInventoryAsync(mGotInventoryListener);

			}
		});
		
		// Setup completes asynchronously, so this assignment comes before the query that reads
		// mGotInventoryListener.
		addInventoryListener();

		return mHelper;
	}

	
	void addInventoryListener(){
		/**
		 * Listener that's called when we finish querying the items and
		 * subscriptions we own
		 */
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");

				// Is it a failure?
				if (result.isFailure()) {
					Log.d(TAG, "Failed to query inventory: " + result);
					inappStateListener
							.onQueryInventryError("Application failed to get the purchased Items, Please try again");

					return;
					
					
				}

				Log.d(TAG, "Query inventory was successful.");

				inappStateListener.onQueryInventryCompleted();

				/*
				 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct! See
				 * verifyDeveloperPayload().
				 */

				// Do we have the items?

				Purchase currentItemToPurchase = inventory
						.getPurchase(SKU_INAPPITEM_ID);

				// An owned item counts only if its payload matches; an owned item with another
				// payload is reported as not purchased.
				if (currentItemToPurchase != null
						&& verifyDeveloperPayload(currentItemToPurchase)) {
					Log.d(TAG, SKU_INAPPITEM_ID
							+ " In App Item was ALREADY PURCHASED.");

					inappStateListener.onAlreadyPurchased(SKU_INAPPITEM_ID);

					// Consuming releases the item so it can be bought again.
					consumePurchasedItem(inventory);
				}

				else {

					Log.d(TAG, SKU_INAPPITEM_ID + " In App Item was NOT PURCHASED");
					inappStateListener.onItemNotPurchased(SKU_INAPPITEM_ID);

					Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				}

			}
		};
	}
	
	void consumePurchasedItem(Inventory inventory) {
		/** If the item was purchased then consume it. */
		Log.d(TAG, "consumePurchasedItem");

		mHelper.consumeAsync(inventory.getPurchase(SKU_INAPPITEM_ID),
				mConsumeFinishedListener);

		// Listener that's called when we finish consuming
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);

				// Only logs; the listener hears nothing about either result.
				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");
				}
				Log.d(TAG, "End consumption flow.");
			}
		};

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	/**
	 * Call this method after QueryInventry method.
	 */
	public void initiatePurchase() {
		Log.d(TAG, "initiatePurchase clicked.");
		Log.d(TAG, "Purchasing Item : " + SKU_INAPPITEM_ID);
		
		// Must equal the string verifyDeveloperPayload checks, or every completed purchase is
		// rejected.
		String payload = "EnglishGrammarBookPayLoad";
		// 10000 is the request code that comes back through onActivityResult to the helper.
		mHelper.launchPurchaseFlow((Activity) context, SKU_INAPPITEM_ID, 10000,
				mPurchaseFinishedListener, payload);

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			Log.d(TAG, "RESULT : " + result.getResponse());
			
			// Response 7 is treated as already owned: reported and returned before the failure
			// check, with no consume.
			if (result.getResponse() ==7) {
				inappStateListener.onAlreadyPurchased(SKU_INAPPITEM_ID);
                return;
			}

			/**
			 * Purchase State will be : PurchaseStats: 0 = purchased 1 =
			 * cancelled 2 = refunded
			 */
			
			if (purchase != null) {
				Log.d(TAG, "Purchase State : " + purchase.getPurchaseState());
			}

			// On failure purchase may be null, so this return must come before the payload check
			// that dereferences it.
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				inappStateListener
						.onPurchaseError(SKU_INAPPITEM_ID,
								"An Error occured while purchasing, Please try again.");

				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				inappStateListener
						.onPurchaseError(
								SKU_INAPPITEM_ID,
								"An Error occured while purchasing, Authenticity verification failed, Please try again.");

				return;
			}

			Log.d(TAG, "Purchase successful.");

			// A purchase for any other id gets no callback and is not consumed.
			if (purchase.getSku().equals(SKU_INAPPITEM_ID)) {
				Log.d(TAG, "Purchase is " + SKU_INAPPITEM_ID);
				// bought the item
				
				inappStateListener.onPurchaseSuccessfull(SKU_INAPPITEM_ID);

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				
			}

		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {

		// Case is ignored when matching the payload sent by initiatePurchase.
		return p.getDeveloperPayload().equalsIgnoreCase(
				"EnglishGrammarBookPayLoad");
	}

}
