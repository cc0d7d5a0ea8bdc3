/*
 * Wraps one product-details JSON object. Malformed JSON fails in the constructor, while the
 * optString getters return an empty string for a missing field.
 */
package com.brarizo.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final JSONObject mJson;

	public SkuDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getSku() { return mJson.optString("productId"); }
	public String getType() { return mJson.optString("type"); }
	public String getPrice() { return mJson.optString("price"); }
	public String getTitle() { return mJson.optString("title"); }
	public String getDescription() { return mJson.optString("description"); }
}
