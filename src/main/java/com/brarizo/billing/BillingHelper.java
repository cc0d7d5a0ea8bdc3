/*
 * Connects a Unity game to in-app billing through IabHelper, with every field static and shared
 * across calls. Init reads the public key from the app's manifest meta-data, builds the helper,
 * creates the four listeners and starts setup. A successful setup sets mInitialize and starts an
 * inventory query whose listener consumes one owned purchase. GetDetail and Buy run only after
 * that flag is set. Every outcome goes to the Unity object INSTANCE through UnitySendMessage, and
 * purchases finish only when the host activity forwards its results to onActivityResult.
 */
package com.brarizo.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brarizo.billing.util.Base64;
import com.brarizo.billing.util.IabException;
import com.brarizo.billing.util.IabHelper;
import com.brarizo.billing.util.IabResult;
import com.brarizo.billing.util.Inventory;
import com.brarizo.billing.util.Purchase;
import com.brarizo.billing.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class BillingHelper {

    private static final String TAG = "billing";
    /**
     * Request code given to launchPurchaseFlow, so handleActivityResult can tell its own result
     * apart from other activity results.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Set true only after setup succeeds and the first inventory query starts without throwing.
     */
    private static boolean mInitialize = false;
    private static boolean mDebugEnable = false;
    /**
     * Name of the Unity game object that receives every callback message.
     */
    private static final String INSTANCE = "BillingGameObject_Instance";
    /**
     * Key of the manifest meta-data entry that holds the public key passed to IabHelper.
     */
    private static final String KEY = "com.brarizo.billing.PublicKey";

    /**
     * SKU from the latest GetDetail or Buy call; the buy listener reports only purchases whose SKU
     * equals it.
     */
    private static String mItem;

    private static IabHelper mHelper = null;
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = null;
    private static IabHelper.OnIabSetupFinishedListener mOnSetupFinishedListener = null;
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;
    private static IabHelper.OnIabPurchaseFinishedListener mOnBuyFinishedListener = null;

    /**
     * Clears the static helper and listeners, but only when an instance of this class is created
     * and then collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            mOnSetupFinishedListener = null;
            mConsumeFinishedListener = null;
            mOnBuyFinishedListener = null;
            mHelper = null;
        }
    }

    public static void Init(boolean debugEnable) {

        Activity activity = UnityPlayer.currentActivity;
        Bundle bundle = null;
        try {
            // If this lookup fails, the exception is only logged and bundle stays null.
            bundle = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;

        } catch (Exception e) {
            DebugLog(e.toString());
        }
        // A missing key is only logged, and the method still goes on to build the helper.
        if (bundle == null || TextUtils.isEmpty(bundle.getString(KEY))) {
            DebugLog("please set public key");

        }

        mHelper = new IabHelper(activity.getApplicationContext(), bundle.getString(KEY));

        // Stored before setup starts, so DebugLog calls made from the listeners follow this
        // setting.
        mDebugEnable = debugEnable;
        mHelper.enableDebugLogging(mDebugEnable);

        // These must run before startSetup, because the setup callback passes
        // mGotInventoryListener to the query and later callbacks pass mConsumeFinishedListener.
        InitSetupFinishedListener();
        InitConsumeFinishedListener();
        InitBuyFinishedListener();
        InitGotInventoryListener();
        mHelper.startSetup(mOnSetupFinishedListener);
    }

    private static void InitSetupFinishedListener(){
        mOnSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        // If this throws IllegalStateException, the flag stays false, but
                        // OnInitSuccess is still sent below.
                        mHelper.queryInventoryAsync(UnityPlayer.currentActivity, true, null, mGotInventoryListener);
                        mInitialize = true;
                    } catch (IllegalStateException e) {
                        DebugLog("not initlialize");
                    }

                    UnityPlayer.UnitySendMessage(INSTANCE, "OnInitSuccess", "init success");
                } else {
                    UnityPlayer.UnitySendMessage(INSTANCE, "OnInitFailure", "init failure");
                }


            }
        };
    }

    private static void InitGotInventoryListener() {
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                DebugLog("Query inventory finished.");
                // A failed query is only logged; Unity gets no message.
                if (result.isFailure()) {
                    DebugLog("Failed to query inventory: " + result);
                    return;
                } else {
                    ConsumeAsync(inventory);
                }
            }
        };
    }

    /**
     * Only the first owned "inapp" SKU with a purchase is consumed, because of the break. For
     * example, with owned SKUs [a, b], only a is consumed now, and b waits for the next inventory
     * query.
     */
    private static void ConsumeAsync(Inventory inventory) {
        List<String> ownList = inventory.getAllOwnedSkus("inapp");

        for (int i = 0; i < ownList.size(); i++){
            String productId = ownList.get(i);
            Purchase gasPurchase = inventory.getPurchase(productId);

            DebugLog(productId);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                DebugLog("cosnsumeAsync");
                mHelper.consumeAsync(inventory.getPurchase(productId), mConsumeFinishedListener);
                break;
            }
        }

    }

    private static void InitConsumeFinishedListener() {
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                // The consume result is only logged; Unity gets no message about it.
                if (mHelper != null){
                    if (result.isSuccess()) {
                        DebugLog("consume success!");
                    } else {
                        DebugLog("consume error!");
                    }
                }
            }
        };

    }

    private static void InitBuyFinishedListener() {
        mOnBuyFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchaseData, String signature) {
                if (result.isFailure()) {
                    DebugError("Error purchasing : " + result);
                    UnityPlayer.UnitySendMessage(INSTANCE, "OnBuyFailure", "buy failure");
                    return;
                } else if (purchaseData.getSku().equals(mItem)) {
                    // The signature is inserted as is, while the purchase JSON is Base64-encoded
                    // so its quotes cannot break the outer string.
                    String ret = "{\"signature\" : \""+signature+"\", \"purchaseInfo\" : \""+ Base64.encode(purchaseData.getOriginalJson().getBytes())+"\"}";
                    UnityPlayer.UnitySendMessage(INSTANCE, "OnBuySuccess", ret);
                    // The purchase is consumed only after OnBuySuccess has been sent.
                    mHelper.consumeAsync(purchaseData, mConsumeFinishedListener);
                }

            }
        };
    }

    public static void GetDetail(String item) {

        if (!mInitialize) {
            DebugLog("not initialize by detail");
            UnityPlayer.UnitySendMessage(INSTANCE, "OnGetDetailFailure", "get detail failure");
            return;
        }

        // This overwrites mItem, so a GetDetail call made between Buy and its result changes which
        // SKU the buy listener accepts.
        mItem = item;
        String ret = null;
        try {

            // This synchronous query runs on the calling thread and asks for details of this one
            // SKU only.
            Inventory inventory = mHelper.queryInventory(true, Arrays.asList(item));

            SkuDetails detail = inventory.getSkuDetails(mItem);

            // Every quote is preceded by a backslash, so Unity receives text such as {\"price\" :
            // \"...\", ...} instead of bare JSON.
            ret = "{\\\"price\\\" : \\\"" + detail.getPrice() + "\\\", \\\"description\\\" : \\\"" + detail.getDescription() + "\\\", \\\"title\\\" : \\\"" + detail.getTitle() + "\\\", \\\"sku\\\" : \\\"" + detail.getSku() + "\\\", \\\"type\\\" : \\\"" + detail.getType() + "\\\"}";
            // The fresh inventory is also used to consume one owned purchase, in the same way as
            // after setup.
            ConsumeAsync(inventory);
            UnityPlayer.UnitySendMessage(INSTANCE, "OnGetDetailSuccess", ret);

        } catch (IabException e) {
            UnityPlayer.UnitySendMessage(INSTANCE, "OnGetDetailFailure", e.toString());
        }
    }

    public static void Buy(String item) {

        if (!mInitialize) {
            DebugLog("not initialize by buy");
            UnityPlayer.UnitySendMessage(INSTANCE, "OnBuyFailure", "buy failure");
            return;
        }

        mItem = item;
        // The purchase is launched with an empty developer payload.
        mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, item, RC_REQUEST, mOnBuyFinishedListener, "");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until Init has created the helper.
        if (mHelper == null) return;
        DebugLog("" + requestCode);
        DebugLog("" + resultCode);

        // Any result the helper does not claim, including results for other request codes, is
        // reported to Unity as OnBuyFailure.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            UnityPlayer.UnitySendMessage(INSTANCE, "OnBuyFailure", "buy failure");
        }

    }

    private static boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Nothing is logged until Init turns on debug, because mDebugEnable starts false.
     */
    private static void DebugLog(String log) {
        if (mDebugEnable) Log.i(TAG, log);
    }

    private static void DebugError(String log) {
        if (mDebugEnable) Log.e(TAG, log);
    }
}
