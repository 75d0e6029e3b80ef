/*
 * Registers an app account with no password and binds it to the app's sync provider authority, so
 * the system sync framework runs the sync adapter on its own. Sync is configured only when
 * addAccountExplicitly returns true, which happens when the account is newly added. In that case
 * one immediate sync is also requested through requestImmediateSync. On later calls the account
 * already exists, so neither the settings nor the immediate sync are repeated.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * 同步账户
 */
public class AccountSyncHelper {

    public static void addSyncAccount(Context context) {
        boolean newAct = false;
        // 创建一个没有密码的新建账户
        Account account = GenericAccountService.getAccount("cn.ralvitor.ecalendar.account");

        // 获取账户管理器
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // 如果成功的创建了账户, 设置同步
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Syncable value 1 marks the account as syncable for the authority; automatic sync and
            // a 300-second periodic sync are then switched on.
            ContentResolver.setIsSyncable(account, "cn.ralvitor.ecalendar.account.provider", 1);
            ContentResolver.setSyncAutomatically(account, "cn.ralvitor.ecalendar.account.provider", true);
            ContentResolver.addPeriodicSync(account, "cn.ralvitor.ecalendar.account.provider", new Bundle(), 300);// 5分钟同步一次
            newAct = true;
        }
        // 针对新建账户立即进行一次同步操作.
        if (newAct) {
            requestImmediateSync();
        }
    }

    public static void requestImmediateSync() {
        // SYNC_EXTRAS_MANUAL makes the framework run this sync even if automatic sync is off,
        // ignoring backoff. SYNC_EXTRAS_EXPEDITED puts the sync at the front of the queue.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // The account is built from the same name string used in addSyncAccount, so both methods
        // target the same account.
        Account account = GenericAccountService.getAccount("cn.ralvitor.ecalendar.account");
        ContentResolver.requestSync(account,
                "cn.ralvitor.ecalendar.account.provider", settingsBundle);
    }
}
