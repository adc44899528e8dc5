/*
 * Parses the purchase JSON once in the constructor and keeps the raw text for toString. The fields
 * use opt lookups, so a missing key gives an empty string or 0 rather than an error; only text
 * that is not a JSON object throws.
 */
package com.ds.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, as the billing service describes it in its purchase JSON.
 */
public class Purchase {
	String mOriginalJson;
	String mSku;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
