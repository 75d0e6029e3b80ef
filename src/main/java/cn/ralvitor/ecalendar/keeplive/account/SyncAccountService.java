/*
 * Bound service that gives the sync framework the binder of a single SyncAdapter. The adapter's
 * sync only sends a change notification on EcalendarAccountProvider.CONTENT_URI. The adapter is
 * static and created once under syncLock in onCreate. onBind relies on that, and the Service
 * lifecycle runs onCreate before onBind.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 同步账户
 */
public class SyncAccountService extends Service {

    /**
     * Guards the lazy creation of the shared adapter, so concurrent creations cannot build two
     * adapters.
     */
    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras,
                                  String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            // No data moves. Observers of the provider URI are notified with a null observer, and
            // syncToNetwork is false, so this change does not request another sync.
            getContext().getContentResolver().notifyChange(EcalendarAccountProvider.CONTENT_URI, null, false);
        }
    }
}
