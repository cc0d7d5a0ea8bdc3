/*
 * Parses one purchase's JSON and keeps the raw text, product id and purchase token; a missing
 * productId or purchaseToken throws JSONException.
 */
package com.brarizo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	final String mOriginalJson;
	final String mSku;
	final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSku = json.getString("productId");
		mToken = json.getString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getOriginalJson() { return mOriginalJson; }
}
