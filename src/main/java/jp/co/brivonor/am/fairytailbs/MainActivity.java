/*
 * Unity's host activity, extended only to pass every activity result on to BillingHelper after
 * Unity's own handling.
 */
package jp.co.brivonor.am.fairytailbs;

import android.content.Intent;

import com.brarizo.billing.BillingHelper;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingHelper.onActivityResult(requestCode, resultCode, data);
    }
}
