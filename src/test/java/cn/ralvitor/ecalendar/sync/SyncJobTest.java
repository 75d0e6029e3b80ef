/*
 * Tests the sync started from backup and recovery: a local item is stored unsynced, the backup
 * button asks for SynService, and the test runs the service itself against a TestServer. For a
 * non-empty JSON array in the data field, the server records it and returns two synced entries: s1
 * carries the uuid of the first sent item, and s2 is a new note, with tx values 100 and 101. The
 * test polls the database until the local row has sid s1 and a row s2 has the server's title, then
 * checks the sent data, both rows and the stored last sync tx.
 */
package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.AccountAndDataActivity;
import cn.ralvitor.ecalendar.settings.BackupAndRecoveryActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;

import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * U2: a sync sends the local items not yet synced to SYNC_URL and saves what the server sends
 * back: the server's id for the sent item, and the server's own new item.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    private TestServer server;
    /**
     * Written on the server's thread and read by the test thread, hence volatile; it stays empty
     * if no non-empty array was sent.
     */
    private volatile String sentData = "";

    @Before
    public void setUp() throws Exception {
        server = new TestServer(new TestServer.Answer() {
            @Override
            public String answer(String path, Map<String, String> form) {
                try {
                    JSONArray synced = new JSONArray();
                    String data = form.get("data");
                    // A request without a non-empty array in data still gets a success answer,
                    // with an empty synced list.
                    if (data != null && data.startsWith("[") && new JSONArray(data).length() > 0) {
                        sentData = data;
                        JSONObject sent = new JSONArray(data).getJSONObject(0);
                        // The first entry copies the type and uuid of the first sent item; that
                        // uuid is what lets the local row be given sid s1.
                        synced.put(new JSONObject().put("id", "s1").put("tx", "100").put("act", "A")
                                .put("type", sent.getString("type")).put("catid", "").put("actTime", "0")
                                .put("uuid", sent.getString("uuid")));
                        // The second entry carries no uuid and is expected to be saved as a new
                        // row; its content is a JSON string holding title and date, not a nested
                        // object.
                        synced.put(new JSONObject().put("id", "s2").put("tx", "101").put("act", "A")
                                .put("type", "NOTE").put("catid", "").put("actTime", "0")
                                .put("content", new JSONObject().put("title", "云端记事").put("syear", 2026)
                                        .put("smonth", 12).put("sdate", 1).toString()));
                    }
                    return new JSONObject().put("status", "1000").put("data",
                            new JSONObject().put("sync", new JSONObject().put("left", 0).put("synced", synced))).toString();
                } catch (Exception e) {
                    // Any JSON error becomes a 2002 status answer instead of an exception on the
                    // server thread.
                    return "{\"status\":\"2002\"}";
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        AccountApi.clearLoginData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void syncSendsLocalItemsAndSavesTheServersItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyncPrefs.getInstance(context).setSyncAccount("u42");
        SyncPrefs.getInstance(context).setSyncPassword("tk42");
        EcalendarTableDataBean local = new EcalendarTableDataBean();
        local.title = "本地日程";
        local.lineType = 3;
        // isSync 0 keeps the item among the not-yet-synced ones, which the test expects to find in
        // sentData.
        local.isSync = 0;
        local.flag = 5;
        local.startYear = 2026;
        local.startMonth = 12;
        local.startDate = 15;
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        // The returned id is kept to look the row up again after the sync.
        int localId = (int) db.insertTableData(local);

        // Mine tab -> settings -> account and data -> backup and recovery -> "back up now".
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        AccountAndDataActivity data = MineTab.tap(hub, R.id.text_settings_account_data, AccountAndDataActivity.class);
        BackupAndRecoveryActivity backup = MineTab.tap(data, R.id.settings_backup_recovery_txt, BackupAndRecoveryActivity.class);
        // The first Button in depth-first order of the backup screen is taken as the back-up-now
        // button.
        MineTab.tap(findButton((ViewGroup) backup.getWindow().getDecorView()));
        // The tap only records the service start; the test checks its class and then drives the
        // service itself.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynService.class.getName(), sync.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the results are
        // polled for below rather than checked at once.
        Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        String localSid = "";
        boolean serverItemSaved = false;
        // Up to 100 rounds, each advancing the main looper by 600 ms and sleeping 50 ms of real
        // time, ending once both rows are right; the assertions after the loop show which part
        // failed.
        for (int i = 0; i < 100 && !(localSid.equals("s1") && serverItemSaved); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Cursor c = db.queryTableDataById(localId);
            if (c.moveToFirst()) {
                // sid is read again each round, since it changes only when the sync saves the
                // server's id.
                localSid = c.getString(c.getColumnIndex("sid"));
            }
            c.close();
            c = db.queryUserTableData();
            while (c.moveToNext()) {
                // All user rows are scanned; the row with sid s2 counts only if it also has the
                // title from the server's content.
                if ("s2".equals(c.getString(c.getColumnIndex("sid")))) {
                    serverItemSaved = "云端记事".equals(c.getString(c.getColumnIndex("title")));
                }
            }
            c.close();
        }
        assertTrue(sentData.contains("本地日程"));
        assertEquals("s1", localSid);
        assertTrue(serverItemSaved);
        // 101 is the tx of the second synced entry; the 100 of the first must not be the value
        // kept.
        assertEquals(101L, SyncPrefs.getInstance(context).getLastSyncTx());
    }

    /**
     * Children are visited in order and each group child is searched fully before the next
     * sibling, so the first Button in depth-first order is returned, or null if there is none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Button found = child instanceof Button ? (Button) child
                    : child instanceof ViewGroup ? findButton((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
