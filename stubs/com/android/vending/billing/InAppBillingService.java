// Stands in for Google Play's billing service: two products, nothing owned, every purchase refused as unpaid.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

	private static final Map<String, String> CATALOG = Map.of(
			"gem_small", "{\"productId\":\"gem_small\",\"type\":\"inapp\",\"price\":\"¥120\",\"title\":\"ジェム10個\",\"description\":\"ジェム\"}",
			"gem_large", "{\"productId\":\"gem_large\",\"type\":\"inapp\",\"price\":\"¥980\",\"title\":\"ジェム100個\",\"description\":\"ジェム\"}");

	/**
	 * Always 0, for any version or type.
	 */
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (CATALOG.containsKey(sku)) details.add(CATALOG.get(sku));
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 3); // billing unavailable: unpaid
		return bundle;
	}

	/**
	 * Nothing is owned: both lists are empty and no continuation token is given.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8; // item not owned
	}
}
