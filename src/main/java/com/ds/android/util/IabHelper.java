/*
 * Drives the billing service through its lifecycle: startSetup binds to it and checks support, and
 * then inventory queries, purchases and consumes call it directly on the caller's thread and hand
 * their outcome to a listener as an IabResult. A purchase takes two steps. launchPurchaseFlow
 * opens the service's buy screen and records the request code and listener, and
 * handleActivityResult, which the activity must forward its results to, matches that code, checks
 * the signature and reports. mService is shared by every call and is null until the connection
 * arrives or after it drops, so setup must come first.
 */
package com.ds.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Google Play in-app billing service, API version 3, for items of type "inapp".
 * Every purchase must carry a signature that the public key verifies. Local failures answer 6 (error).
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	/**
	 * Set by the connection callback and cleared on disconnect; only launchPurchaseFlow checks it
	 * for null, and in the other calls a failure here lands in their catch as 6.
	 */
	IInAppBillingService mService;
	// a purchase asked for before setup finished; it starts once setup succeeds
	Runnable mPendingPurchase;
	/**
	 * Request code and listener of the purchase in flight, read back by handleActivityResult; a
	 * later launch overwrites both.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Every IabResult handed to a listener is built here, so debug logging covers each callback.
	 */
	IabResult result(int response, String message) {
		if (mDebugLog) Log.d("IabHelper", message + ": " + response);
		return new IabResult(response, message);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// API version 3 and type "inapp" are passed on every service call in this
					// class; any exception, including a remote one, counts as 6.
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
					response = 6;
				}
				listener.onIabSetupFinished(result(response, "Setup"));
				// The held purchase runs only after the listener has heard the result, and only on
				// response 0; on failure it stays held.
				if (response == 0 && mPendingPurchase != null) mPendingPurchase.run();
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// bindService returns false when nothing answers the intent; the listener then gets 3 at
		// once and onServiceConnected never runs.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(result(3, "Billing service unavailable"));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		IabResult result;
		try {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			result = result(owned.getInt("RESPONSE_CODE"), "Inventory");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The loop runs only while the result is success, so a non-zero RESPONSE_CODE skips
			// it, and the first failed signature sets 6 and stops it while keeping purchases
			// already verified. Example: with three items where the second fails, one purchase
			// stays in the inventory.
			for (int i = 0; result.isSuccess() && i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(data.get(i));
					inventory.mPurchaseMap.put(purchase.getSku(), purchase);
				} else {
					result = result(6, "Signature verification failed");
				}
			}
		} catch (Exception e) {
			// Also catches a missing list, or a signature list shorter than the data list.
			result = result(6, e.toString());
		}
		listener.onQueryInventoryFinished(result, inventory);
	}

	public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
			final OnIabPurchaseFinishedListener listener, final String developerPayload) {
		if (mService == null) {
			// Replays the whole call once setup succeeds; a second call before then replaces the
			// first.
			mPendingPurchase = () -> launchPurchaseFlow(activity, sku, requestCode, listener, developerPayload);
			return;
		}
		try {
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(result(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent intent = buy.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The buy screen's answer comes back through the activity's onActivityResult, which
			// must pass it to handleActivityResult.
			activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(result(6, e.toString()), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// false tells the caller the result does not belong to a purchase, so it must handle it
		// itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		// A missing extra counts as 0, so only a null intent gives 6 here.
		int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		// Example: code 0 with RESULT_CANCELED becomes 1, and a non-zero code is kept whatever the
		// result code.
		if (response == 0 && resultCode != Activity.RESULT_OK) response = 1; // user cancelled
		Purchase purchase = null;
		if (response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				// A null data string or signature makes verify return false, so the response
				// becomes 6; JSON that Purchase cannot parse throws and is caught below.
				if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) purchase = new Purchase(json);
				else response = 6;
			} catch (Exception e) {
				response = 6;
			}
		}
		// purchase is null for every non-zero response.
		mPurchaseListener.onIabPurchaseFinished(result(response, "Purchase"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		int response;
		try {
			// Consumes by the token taken from the purchase JSON; any exception, including one
			// from a null purchase, answers 6.
			response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
		} catch (Exception e) {
			response = 6;
		}
		if (listener != null) listener.onConsumeFinished(purchase, result(response, "Consume"));
	}

	// SHA1withRSA over the purchase data, checked with the base64 X.509 RSA public key
	boolean verify(String data, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The JSON text is verified exactly as received, so any change to it makes the check
			// fail.
			verifier.update(data.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
