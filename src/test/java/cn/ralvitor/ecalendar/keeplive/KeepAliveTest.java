/*
 * Starting MainActivity must register exactly one account of the app's type with automatic sync on
 * for the provider authority. The package manager is then asked whether the app declares an
 * authenticator service, a sync adapter service and that content provider, which the system needs
 * to run the account's sync.
 */
package cn.ralvitor.ecalendar.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.keeplive.account.EcalendarAccountProvider;
import cn.ralvitor.ecalendar.keeplive.account.GenericAccountService;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

/** The calendar page arms the keep-alive sync account; the system finds what runs its sync. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void theSyncAccountTheCalendarAddsHasItsAuthenticatorSyncAdapterAndProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // Setup takes the activity through create, start and resume, so all its start-up work is
        // done before the accounts are read.
        Robolectric.buildActivity(MainActivity.class).setup();
        Account[] accounts = AccountManager.get(app).getAccountsByType(GenericAccountService.ACCOUNT_TYPE);
        // Exactly one account is expected, so a second registration of the same type would fail
        // here.
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], EcalendarAccountProvider.AUTHORITY));

        PackageManager pm = app.getPackageManager();
        // setPackage limits the query to this app's own services, so another package's
        // authenticator cannot satisfy it.
        assertFalse(pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), 0).isEmpty());
        // "android.content.SyncAdapter" is the action that sync adapter services declare.
        assertFalse(pm.queryIntentServices(new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0).isEmpty());
        assertNotNull(pm.resolveContentProvider(EcalendarAccountProvider.AUTHORITY, 0));
    }
}
