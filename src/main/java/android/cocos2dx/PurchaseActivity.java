package android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ds.android.util.IabHelper;
import com.ds.inapp.InAppPurchase;
import com.ds.inapp.InAppStateListener;

/**
 * Test screen with one Buy button; every billing outcome arrives through InAppStateListener and is
 * only logged or shown as a toast.
 */
public class PurchaseActivity extends Activity implements View.OnClickListener, InAppStateListener {

	
	// Debug tag, for logging
    static final String TAG = "INAPPTESTING";
 	/**
 	 * Product id given to InAppPurchase; setup, inventory check and purchase all use exactly this
 	 * id.
 	 */
 	static String SKU_INAPPITEM_ID = "com.belvaren.candyfarm2"; // ITEM to be
													// purchased from GooglePlay
	
	InAppPurchase inapp;
	
	/**
	 * Kept so onActivityResult can pass the purchase result back to the helper; replaced on every
	 * click.
	 */
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText("Buy");
		button.setOnClickListener(this);
		setContentView(button);
		// Constructing InAppPurchase does not contact billing; setup starts on the first click.
		inapp = new InAppPurchase(this, this, SKU_INAPPITEM_ID);
	}

	@Override
	public void onClick(View arg0) {
		
		
		showToast("Querying Items");
		
		// Each click creates a new helper and restarts setup and the inventory query.
		mHelper = inapp.QueryInventry();
		
		if(inapp != null){
			inapp.initiatePurchase();
		}else{
			showToast("Please click query items before purchasing");
		}

	}
	
	/**
	 * This method is used to show the Toast Messages.
	 * @param inputString : The string to be displayed
	 */
	public void showToast(String inputString){
		Toast.makeText(this, inputString, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * After you initiatePurchase() This method will set the result of Purchase.
	 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The purchase screen reports back here; the helper must see the result, or the purchase
	// listener never runs.
	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	// Pass on the activity result to the helper for handling
	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	    // Not handled by the helper... hence go to the base class.
	    super.onActivityResult(requestCode, resultCode, data);
	} else {
	    Log.d(TAG, "onActivityResult handled by IABUtil.");
	}
}


/**
 *  If the in App initialisation of mHelper failed in {@link InAppPurchase} class then this method will be executed.
 */
@Override
public void onInAppInitialiseError() {
	System.out.println("onInAppInitialiseError");
showToast("In App initialise Error.");
	
}

/**
 *  If the in App initialisation of mHelper happened Successfully in {@link InAppPurchase} class then this method will be executed.
 */
@Override
public void onInAppInitialiseSuccess() {
	System.out.println("onInAppInitialiseSuccess");
	showToast("In App initialise Success.");
	
}

/**
 * If Successfully Queried the inventory in {@link InAppPurchase} then this method will be executed.
 */
@Override
public void onQueryInventryCompleted() {
	// Shows nothing, since onAlreadyPurchased or onItemNotPurchased follows with the actual
	// outcome.
	System.out.println("onQueryInventryCompleted");
	
	
}

/**
 * If you face Error Executing Query Inventory in {@link InAppPurchase} then this method will be executed.
 */
@Override
public void onQueryInventryError(String errorMessage) {
	System.out.println("onQueryInventryError : " );
	
	showToast("Querying Items Error.");
	
}

/**
 * If the Item you are querying or purchasing is already Purchased then  {@link InAppPurchase} this method will executed.
 */
@Override
public void onAlreadyPurchased(String inAppItemID) {
	// Called from both the inventory check and a purchase with response 7; only the inventory path
	// then consumes the item.
	System.out.println("onAlreadyPurchased");
	showToast("Item already Purchased.");
	
}

/**
 * If the item you are querying or purchasing is not purchased then this method will be executed.
 */
@Override
public void onItemNotPurchased(String inAppItemID) {
	System.out.println("onItemNotPurchased : " + inAppItemID);
	showToast("Item not purchased");
}

/**
 * If the PurchaseFlow is successfull then this method will be executed.
 */
@Override
public void onPurchaseSuccessfull(String inAppItemID) {
	// Called before the item is consumed, so consumption can still fail afterwards.
	System.out.println("onPurchaseSuccessfull : " + inAppItemID);
	showToast("Purchase Successful");
	
}

/**
 * If the Purchaseflow is not Successful, then it will call this method.
 */
@Override
public void onPurchaseError(String inAppItemID, String errorString) {
	System.out.println("onPurchaseError : " + inAppItemID);
	
	showToast("Purchase Error");
}


}
