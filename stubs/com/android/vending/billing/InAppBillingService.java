// Stand-in for the Google Play billing service (a host that cannot be had here). It answers unpaid:
// it owns nothing and a buy answers 1 (user cancelled). Only a test's own call to own() gives it an item,
// whose signature is not valid, since it holds no key.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
	final Map<String, String> owned = new HashMap<>(); // purchase token -> purchase JSON

	public void own(String sku, String developerPayload) {
		owned.put("token-" + sku, "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseState\":0,\"developerPayload\":"
				+ JSONObject.quote(developerPayload) + ",\"purchaseToken\":" + JSONObject.quote("token-" + sku) + "}");
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", owned.containsKey("token-" + sku) ? 7 : 1);
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Puts no RESPONSE_CODE, so getInt reads 0 (success); the Play service puts one.
		Bundle answer = new Bundle();
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "")));
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
