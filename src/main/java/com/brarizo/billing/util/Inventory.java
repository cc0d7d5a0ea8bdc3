/*
 * Holds product details and verified owned purchases, each keyed by product id, which IabHelper
 * fills through the package-private maps. Getters give null for unknown ids, and getAllOwnedSkus
 * copies all owned ids whatever itemType is.
 */
package com.brarizo.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** IabHelper queries items of type "inapp" alone. */
public class Inventory {

	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	public List<String> getAllOwnedSkus(String itemType) {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
}
