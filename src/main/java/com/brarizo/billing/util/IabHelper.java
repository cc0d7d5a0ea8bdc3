/*
 * Client for Google Play in-app billing, API version 3, limited to inapp items. startSetup binds
 * the store's service and keeps it in mService, which every later call uses, so setup must have
 * connected first. Purchases returned by the service are kept only if their signature verifies
 * against the public key. The async methods make their binder calls on a new thread and post the
 * results back to the main thread. launchPurchaseFlow stores the request code and listener until
 * handleActivityResult matches and clears them.
 */
package com.brarizo.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/** Google Play in-app billing, API version 3, items of type "inapp". */
public class IabHelper {

	private static final String INAPP = "inapp";
	/**
	 * These codes are made by this helper, not by the service; like every nonzero code, IabResult
	 * reads them as failure.
	 */
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;

	private final Context mContext;
	private final String mPublicKey;
	private boolean mDebugLog;
	private IInAppBillingService mService;
	/**
	 * Pending purchase: a non-null listener means a result with this request code is still
	 * awaited.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase, String signature); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		if (mDebugLog) Log.d("IabHelper", result.toString());
		return result;
	}

	/**
	 * The listener receives the isBillingSupported code from the connection callback; 0 means
	 * inapp billing is available.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
				} catch (RemoteException e) {
					response = REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(result(response, "Billing setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The package is explicit because Android rejects implicit intents for bindService from
		// Lollipop on.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// A refused bind never produces a connection callback, so the listener gets code 3 here,
		// synchronously.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(result(3, "Billing service unavailable"));
		}
	}

	/**
	 * Makes blocking binder calls. Details are fetched only when querySkuDetails is true and
	 * moreSkus is non-null. A nonzero RESPONSE_CODE throws with that code; remote or JSON errors
	 * throw BAD_RESPONSE.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		try {
			Bundle owned = check(mService.getPurchases(3, mContext.getPackageName(), INAPP, null));
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: signature i signs data i. Unverified purchases are
			// dropped without error, and a repeated product id keeps the last one.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(data.get(i));
					inventory.mPurchaseMap.put(purchase.mSku, purchase);
				}
			}
			if (querySkuDetails && moreSkus != null) {
				Bundle skus = new Bundle();
				skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				for (String json : check(mService.getSkuDetails(3, mContext.getPackageName(), INAPP, skus)).getStringArrayList("DETAILS_LIST")) {
					SkuDetails details = new SkuDetails(json);
					inventory.mSkuMap.put(details.getSku(), details);
				}
			}
			return inventory;
		} catch (RemoteException | JSONException e) {
			throw new IabException(result(BAD_RESPONSE, "Error querying inventory: " + e));
		}
	}

	/**
	 * Bundle.getInt gives 0 for an absent key, so a reply without RESPONSE_CODE passes; a reply
	 * with 3 throws an IabException carrying 3.
	 */
	private Bundle check(Bundle response) throws IabException {
		int code = response.getInt("RESPONSE_CODE");
		if (code != 0) throw new IabException(result(code, "Billing service refused"));
		return response;
	}

	/**
	 * Results arrive on the activity's UI thread: code 0 with the inventory, or the exception's
	 * result with null. Only IabException is turned into a callback.
	 */
	public void queryInventoryAsync(Activity activity, boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			try {
				Inventory inventory = queryInventory(querySkuDetails, moreSkus);
				activity.runOnUiThread(() -> listener.onQueryInventoryFinished(result(0, "Inventory refreshed"), inventory));
			} catch (IabException e) {
				activity.runOnUiThread(() -> listener.onQueryInventoryFinished(e.getResult(), null));
			}
		}).start();
	}

	/**
	 * The request code and listener are stored only after the buy screen starts. On failure the
	 * listener is called at once and nothing is awaited: a refused request keeps the service's
	 * code, and any other exception gives REMOTE_EXCEPTION.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			PendingIntent buyIntent = check(mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData)).getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
		} catch (IabException e) {
			listener.onIabPurchaseFinished(e.getResult(), null, null);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(result(REMOTE_EXCEPTION, "Unable to start purchase: " + e), null, null);
		}
	}

	/**
	 * With nothing pending or another request code, it returns false and changes nothing.
	 * Otherwise the listener is cleared before notifying, so a repeated delivery returns false.
	 * Checks run in order: not RESULT_OK or null data gives 1, a nonzero RESPONSE_CODE gives that
	 * code, a bad signature gives -1003, and unparsable JSON gives BAD_RESPONSE. Only the last
	 * branch yields a Purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null || requestCode != mRequestCode) return false;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra reads as 0, which is success.
		int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || data == null) {
			result = result(1, "Purchase canceled");
		} else if (response != 0) {
			result = result(response, "Purchase failed");
		} else if (!verify(purchaseData, signature)) {
			result = result(-1003, "Signature verification failed");
		} else {
			try {
				purchase = new Purchase(purchaseData);
				result = result(0, "Purchase successful");
			} catch (JSONException e) {
				result = result(BAD_RESPONSE, "Bad purchase data: " + e);
			}
		}
		listener.onIabPurchaseFinished(result, purchase, signature);
		return true;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so call this from a thread that has one.
	 * The result is posted back there, with any service code passed through unchanged.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Handler handler = new Handler();
		new Thread(() -> {
			int response;
			try {
				response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
			} catch (RemoteException e) {
				response = REMOTE_EXCEPTION;
			}
			IabResult result = result(response, "Consume " + purchase.mSku);
			handler.post(() -> listener.onConsumeFinished(purchase, result));
		}).start();
	}

	/**
	 * Rebuilds the RSA key on every call and checks a SHA1withRSA signature over the data's
	 * default-charset bytes. Any exception, such as null data or an undecodable key, gives false.
	 */
	private boolean verify(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey))));
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
