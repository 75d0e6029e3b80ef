/*
 * Checks that the sync VIP gate in AppInfoManager follows the account stored in the preferences. A
 * freshly stored account is shut out, and VIP status 1 with an expiry in the past is still shut
 * out. An expiry one day ahead opens the gate, and clearing the login shuts it again.
 */
package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** U3 rule: the VIP gate reads the stored account; a new account is unpaid and a logout ends VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    @Test
    public void vipGateFollowsTheStoredAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing first keeps login data left behind by other tests out of the first check.
        AccountApi.clearLoginData(context);
        SyncPrefs.getInstance(context).setSyncAccount("u42");
        SyncPrefs.getInstance(context).setSyncPassword("tk42");
        AppInfoManager.getInstance().refreshSyncInfo();
        assertFalse(AppInfoManager.getInstance().isSyncValid());

        AccountPrefs.getInstance(context).setVipStatus(1);
        AccountPrefs.getInstance(context).setVipExpireDate(System.currentTimeMillis() - 1000);
        AppInfoManager.getInstance().refreshSyncInfo();
        assertFalse(AppInfoManager.getInstance().isSyncValid());

        // 86400000 ms is 24 hours, so the expiry lies one day ahead of now.
        AccountPrefs.getInstance(context).setVipExpireDate(System.currentTimeMillis() + 86400000L);
        AppInfoManager.getInstance().refreshSyncInfo();
        assertTrue(AppInfoManager.getInstance().isSyncValid());

        AccountApi.clearLoginData(context);
        // No refreshSyncInfo call comes before this check, so clearLoginData on its own must shut
        // the gate.
        assertFalse(AppInfoManager.getInstance().isSyncValid());
    }
}
