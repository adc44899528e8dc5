/*
 * Callbacks through which InAppPurchase reports billing setup, inventory query and purchase
 * outcomes to its caller, such as PurchaseActivity.
 */
package com.ds.inapp;

public interface InAppStateListener {
	public void onInAppInitialiseError();
	public void onInAppInitialiseSuccess();
	public void onQueryInventryCompleted();
	public void onQueryInventryError(String errorMessage);
	/**
	 * Fired when inventory holds the item with a matching payload, or when the purchase flow
	 * returns response code 7.
	 */
	public void onAlreadyPurchased(String inAppItemID);
	public void onItemNotPurchased(String inAppItemID);
	public void onPurchaseSuccessfull(String inAppItemID);
	public void onPurchaseError(String inAppItemID, String errorString);
}
