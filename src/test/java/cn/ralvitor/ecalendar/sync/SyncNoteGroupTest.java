/*
 * Checks that a note group created on the device gets the server's id after a sync and keeps its
 * local row. setUp starts a TestServer whose answer takes every group it receives in the category
 * form field and returns it as a server group with catid c9. The test stores an account, inserts a
 * group, starts SynService and polls that group's row until its column 1 reads c9. tearDown stops
 * the server and clears the login, so later tests start logged out.
 */
package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * U2 rule: the server's full list of note groups names a group this device sent by its uuid (the
 * device key and the local id) and gives its server id (catid); the local group keeps its row and
 * takes that id, and is not dropped as one the server no longer has.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncNoteGroupTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // One answer serves every path the sync calls. It ignores the path and reads only the
        // category field, so a request without that field gets an empty full list.
        server = new TestServer(new TestServer.Answer() {
            @Override
            public String answer(String path, Map<String, String> form) {
                try {
                    JSONArray full = new JSONArray();
                    String sent = form.get("category");
                    // A missing field, or one that does not start with '[', is not parsed and
                    // leaves full empty. Malformed JSON after '[' throws and ends in the 2002
                    // reply below.
                    if (sent != null && sent.startsWith("[")) {
                        for (int i = 0; i < new JSONArray(sent).length(); i++) {
                            JSONObject c = new JSONArray(sent).getJSONObject(i);
                            // Each sent group comes back with the same fixed catid c9, its own
                            // catname and its own uuid. The uuid is the value the reply carries to
                            // tie it to the local row.
                            full.put(new JSONObject().put("catid", "c9").put("catname", c.getString("catname"))
                                    .put("catimage", "").put("uuid", c.getString("uuid")));
                        }
                    }
                    // The reply holds the full group list under data.cats.full, and a sync block
                    // with left 0 and an empty synced list.
                    return new JSONObject().put("status", "1000").put("data", new JSONObject()
                            .put("cats", new JSONObject().put("full", full))
                            .put("sync", new JSONObject().put("left", 0).put("synced", new JSONArray()))).toString();
                } catch (Exception e) {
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
    public void aSentGroupKeepsItsRowAndTakesTheServerId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyncPrefs.getInstance(context).setSyncAccount("u42");
        SyncPrefs.getInstance(context).setSyncPassword("tk42");
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        NoteBookGroupBean group = new NoteBookGroupBean();
        group.id = -1;
        group.name = "工作";
        group.flag = 5;
        // groupId is the row id that insertNoteBookGroup returns. It is used below to read back
        // that same row, so a group that was deleted and inserted again would not be found.
        int groupId = (int) db.insertNoteBookGroup(group);

        Robolectric.buildService(SynService.class, new Intent(context, SynService.class)).create().startCommand(0, 1);
        String sid = null;
        // Runs at most 100 rounds. Each round advances the main looper by 600 ms of scheduled time
        // and sleeps 50 ms of real time so work on other threads can go on. The loop stops early
        // once column 1 reads c9.
        for (int i = 0; i < 100 && !"c9".equals(sid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Cursor c = db.queryNoteBookGroupById(groupId);
            // When the row is gone, this text reaches the final assertion, which then fails
            // showing it instead of an old id.
            sid = c.moveToFirst() ? c.getString(1) : "(row gone)";
            c.close();
        }
        assertEquals("c9", sid);
    }
}
