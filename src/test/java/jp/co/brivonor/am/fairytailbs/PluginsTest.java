/*
 * Robolectric tests drive the plug-ins through a real MainActivity, with the Play Store and Unity
 * replaced by stubs, and assert on the messages the UnityPlayer stub records. Each test starts
 * with a fresh activity, the refusing store stub bound, and an emptied message list. That list is
 * static and would otherwise carry over between tests.
 */
package jp.co.brivonor.am.fairytailbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.brarizo.billing.BillingHelper;
import com.brarizo.billing.util.IabHelper;
import com.brarizo.billing.util.IabResult;
import com.brarizo.facebook.facebooksdkhelper.FacebookSDKHelper;
import com.brarizo.shared.SharedPreferencesCommon;
import com.facebook.*;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private MainActivity mActivity;
	private IabResult mResult;

	@Before
	public void setUp() {
		// setup() runs onCreate, so the stub activity sets UnityPlayer.currentActivity for the
		// plug-ins.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		bindStore(new InAppBillingService());
		UnityPlayer.mMessages.clear();
	}

	private void bindStore(InAppBillingService store) {
		// This binder is handed to the connection when the helper binds. The callback is posted to
		// the main looper, so the tests idle it.
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Store"), store);
	}

	@Test
	public void savedValueIsStoredEncryptedAndLoadedBack() {
		SharedPreferencesCommon.Init("Prefs");
		SharedPreferencesCommon.Save("name", "勇者 Lv.99");
		SharedPreferencesCommon.Load("OnLoaded", "name");
		SharedPreferencesCommon.Load("OnLoaded", "never saved");

		String stored = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("name", "");
		// The raw preference must exist and differ from the plain text.
		assertFalse(stored.isEmpty() || stored.equals("勇者 Lv.99"));
		// A key that was never saved still answers, with an empty argument.
		assertEquals(List.of("Prefs.OnLoaded: 勇者 Lv.99", "Prefs.OnLoaded: "), UnityPlayer.mMessages);
	}

	@Test
	public void feedWithoutOpenSessionFails() {
		Settings.setApplicationId("1234567890");
		FacebookSDKHelper.Init("FacebookObject");
		// A missing active session and a constructed but unopened one must give the same failure.
		for (Session session : new Session[] {null, new Session(mActivity)}) {
			Session.setActiveSession(session);
			FacebookSDKHelper.Feed("hello", mActivity);
		}
		assertEquals(Collections.nCopies(2, "FacebookObject.onFailedFeed: セッションが開いていません"), UnityPlayer.mMessages);
	}

	@Test
	public void billingInitGetDetailAndUnpaidBuy() {
		BillingHelper.Init(true);
		// Runs the posted bind callback so setup finishes before details are requested.
		shadowOf(Looper.getMainLooper()).idle();
		BillingHelper.GetDetail("gem_small");
		// The default store refuses every buy intent with code 3. The expected list holds two
		// OnBuyFailure entries, the second after this result.
		BillingHelper.Buy("gem_small");
		mActivity.onActivityResult(1, Activity.RESULT_OK, null);

		String billing = "BillingGameObject_Instance.";
		assertEquals(List.of(billing + "OnInitSuccess: init success", billing + "OnGetDetailSuccess: {\\\"price\\\" : \\\"¥120\\\", "
				+ "\\\"description\\\" : \\\"ジェム\\\", \\\"title\\\" : \\\"ジェム10個\\\", \\\"sku\\\" : \\\"gem_small\\\", "
				+ "\\\"type\\\" : \\\"inapp\\\"}", billing + "OnBuyFailure: buy failure", billing + "OnBuyFailure: buy failure"), UnityPlayer.mMessages);
	}

	// with a store of the test's own that takes payment; the manifest's empty key verifies nothing
	@Test
	public void purchaseResultNeedsItsRequestCodeResultOkAndAVerifiedSignature() {
		// This store's buy intent has no RESPONSE_CODE key, which check reads as 0, so the flow
		// starts and a result is awaited.
		bindStore(new InAppBillingService() {
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mActivity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return bundle;
			}
		});
		IabHelper helper = new IabHelper(mActivity, "");
		helper.startSetup(result -> { });
		shadowOf(Looper.getMainLooper()).idle();
		// Well-formed purchase JSON with a signature that will not verify.
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_small\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2ln");

		for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			helper.launchPurchaseFlow(mActivity, "gem_small", 7, (result, purchase, signature) -> mResult = result, "");
			// A mismatched request code is ignored and leaves the listener pending, so the next
			// call with 7 is still handled.
			assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, data));
			// A canceled result gives code 1; RESULT_OK reaches verification and gives -1003.
			assertTrue(helper.handleActivityResult(7, resultCode, data) && mResult.isFailure());
		}
	}
}
