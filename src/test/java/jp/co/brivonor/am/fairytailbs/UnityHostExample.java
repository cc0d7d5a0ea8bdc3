/*
 * A runnable walkthrough rather than an assertion test. It makes a Unity game's calls in order:
 * saving and loading a preference, starting billing, reading details, attempting a purchase the
 * store stub refuses, and posting a Facebook feed through an opened session. Results appear as
 * printed UnityPlayer messages.
 */
package jp.co.brivonor.am.fairytailbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.brarizo.billing.BillingHelper;
import com.brarizo.facebook.facebooksdkhelper.FacebookSDKHelper;
import com.brarizo.shared.SharedPreferencesCommon;
import com.facebook.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Does what Unity's scripts and the device do; the Unity stand-in prints each message. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());

		SharedPreferencesCommon.Init("SaveDataObject");
		SharedPreferencesCommon.Save("playerName", "勇者");
		SharedPreferencesCommon.Load("OnLoad", "playerName");

		BillingHelper.Init(true);
		// Gives the bind callback and the background billing threads time to post back.
		idle(500);
		BillingHelper.GetDetail("gem_large");
		BillingHelper.Buy("gem_large");

		FacebookSDKHelper.Init("FacebookObject");
		FacebookSDKHelper.SetMethodNameSuccess("OnFeedSuccess");
		FacebookSDKHelper.SetMethodNameFailure("OnFeedFailure");
		Settings.setApplicationId("1234567890");
		// Opens the active session from an access token, so Feed proceeds past the open-session
		// check.
		Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("token", null, null, null, null), null);
		FacebookSDKHelper.Feed("ステージ 3 をクリアしました", activity);
		idle(3000);
	}

	private static void idle(long millis) throws InterruptedException {
		// Pumps the main looper every 20 ms of real time. idle(500) runs 25 rounds, so worker
		// threads' posts land between them.
		for (long i = 0; i < millis; i += 20, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
	}
}
