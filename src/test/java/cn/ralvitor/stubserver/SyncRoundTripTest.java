/*
 * Each test starts the local server, points the API URLs at it and signs in by phone code. It then
 * drives sync through SyncDataFetcher.fetchSync with hand-built parameters. Notes are inserted
 * into the local CalendarDatabase and turned into sync JSON by SyncDataHelper. One sync call both
 * uploads the records in "data" and returns the items newer than stop_tx, so the tests chain
 * calls, feeding the max or min tx of one result into the next request. Recycle-bin reads and
 * recovery go straight to the ugc endpoints.
 */
package cn.ralvitor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.SyncItemBean;
import cn.ralvitor.ecalendar.bean.SyncResultBean;
import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncDataHelper;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.weather.SyncDataFetcher;

import com.google.gson.Gson;

/**
 * Cloud sync against the server on this machine, through the app's own sign-in, sync record and
 * sync request code: what one device sends comes back to the next sync, a deleted item lands in the
 * recycle bin and comes back when recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {

    private static final String PHONE = "13800138000";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = StubServer.start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        signIn();
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
    }

    /** The phone code sign-in of sync/PhoneLoginView and RegistAndLoginActivity. */
    private void signIn() {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("usr", Base64.encodeToString(PHONE.getBytes(), Base64.NO_WRAP));
        params.put("type", "sms");
        // Only this sign-in adds the shared request parameters before asking for the code.
        NetworkManager.addCommonParams(context, params);
        NetworkManager.getInstance().doPost(ApiUrls.SEND_IDENTIFY_CODE_URL, params);
        assertEquals("1000", AccountApi.phoneLogin(PHONE, Account.codeSentTo(PHONE), context).status);
    }

    /** One round of sync/SynService.postSyncRequest: sends records, asks for what is newer than stopTx. */
    private SyncResultBean sync(JSONArray records, long stopTx) throws Exception {
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("uid", prefs.getSyncAccount());
        params.put("acctk", prefs.getSyncPassword());
        params.put("up", "ANDROID");
        params.put("device", prefs.getDevice());
        params.put("full", "0");
        params.put("category", "");
        params.put("start_tx", "");
        params.put("stop_tx", stopTx + "");
        params.put("requires", "NOTE,EVENT,FESTIVAL,TODO,ALERT,REC,ARTICLE");
        params.put("client", prefs.getAppInfo());
        params.put("data", records == null ? "" : records.toString());
        return new SyncDataFetcher(context).fetchSync(params);
    }

    /**
     * Returns the row id from the insert, narrowed to int; that id becomes the uuid in the note's
     * sync JSON.
     */
    private int addNote(String title) {
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.lineType = 1;
        note.title = title;
        note.flag = 5;
        note.isSync = 0;
        return (int) CalendarDatabase.getInstance(context).insertTableData(note);
    }

    @Test
    public void whatOneDeviceSendsComesBackToTheNextSync() throws Exception {
        int localId = addNote("买菜");
        JSONArray sent = new JSONArray().put(SyncDataHelper.getInstance(context).getSyncJson(localId));

        SyncResultBean first = sync(sent, 0);
        // The result's name carries the status, where "1000" is success.
        assertEquals("1000", first.name);
        assertEquals(1, first.items.size());
        SyncItemBean echo = first.items.get(0);
        // The echo pairs the sent local id (uuid) with the id the server assigned, which must not
        // be empty.
        assertEquals(String.valueOf(localId), echo.uuid);
        assertTrue(echo.id.length() > 0);

        // Another device, which has nothing yet, gets the note with its content and no local id.
        SyncResultBean second = sync(null, 0);
        assertEquals(1, second.items.size());
        SyncItemBean pulled = second.items.get(0);
        assertEquals(echo.id, pulled.id);
        // The pulled copy has the same server id as the echo but an empty uuid, and its content is
        // the note's JSON.
        assertEquals("", pulled.uuid);
        assertEquals("NOTE", pulled.type);
        assertEquals("买菜", new JSONObject(pulled.content).getString("title"));

        // A device that has synced up to the echo's tx gets nothing again.
        assertEquals(0, sync(null, first.getMaxTxTime()).items.size());
    }

    @Test
    public void aDeletedItemGoesToTheRecycleBinAndComesBackWhenRecovered() throws Exception {
        int localId = addNote("开会");
        SyncItemBean echo = sync(new JSONArray().put(SyncDataHelper.getInstance(context).getSyncJson(localId)), 0)
                .items.get(0);
        // A delete names the item by both its server id and its local uuid, with act "D" and empty
        // content.
        JSONObject delete = new JSONObject()
                .put("id", echo.id).put("uuid", String.valueOf(localId)).put("type", "NOTE")
                .put("act", "D").put("catid", "").put("actTime", "1").put("content", "");
        // The max tx after the delete becomes the stop_tx for the later pull, so only changes made
        // after the delete come back.
        long afterDelete = sync(new JSONArray().put(delete), 0).getMaxTxTime();

        RecoveryUgcDataBean bin = recycleBin();
        assertEquals(1000, bin.status);
        assertEquals(1, bin.data.list.size());
        // The bin keeps the deleted note's content, title included.
        assertEquals("开会", new JSONObject(bin.data.list.get(0).getContent()).getString("title"));

        // Recovery posts a JSON array of bin item ids as the body, for example "[7]".
        NetworkManager.getInstance().doPostBody(ApiUrls.BASE_URL + "/ugc/recycle_bin/recover", null,
                "[" + bin.data.list.get(0).getId() + "]");
        SyncResultBean next = sync(null, afterDelete);
        assertEquals(1, next.items.size());
        // The recovered note comes back as an add with its original content, and the bin is empty
        // afterwards.
        assertEquals("A", next.items.get(0).act);
        assertEquals("开会", new JSONObject(next.items.get(0).content).getString("title"));
        assertEquals(0, recycleBin().data.list.size());
    }

    /** The first page of the recycle bin, as module/ugc/service/RecycleBinRequest reads it. */
    private RecoveryUgcDataBean recycleBin() {
        // Only page_num is sent, and the reply is mapped onto RecoveryUgcDataBean with Gson.
        HashMap<String, String> params = new HashMap<>();
        params.put("page_num", "1");
        return new Gson().fromJson(NetworkManager.getInstance().doGet(ApiUrls.BASE_URL + "/ugc/recycle_bin", params),
                RecoveryUgcDataBean.class);
    }

    @Test
    public void aLongHistoryComesInPagesNewestFirst() throws Exception {
        // Sends PAGE + 3 new notes, each with an empty server id, uuid i and title "n" + i.
        JSONArray many = new JSONArray();
        for (int i = 0; i < Sync.PAGE + 3; i++) {
            many.put(new JSONObject().put("id", "").put("uuid", String.valueOf(i)).put("type", "NOTE")
                    .put("act", "A").put("catid", "").put("actTime", "1").put("content", "{\"title\":\"n" + i + "\"}"));
        }
        sync(many, 0);

        SyncResultBean page1 = sync(null, 0);
        assertEquals(Sync.PAGE, page1.items.size());
        // count is 3, the PAGE + 3 notes sent minus the PAGE returned.
        assertEquals(3, page1.count);
        // Items are ordered by falling txTime.
        assertTrue(page1.items.get(0).txTime > page1.items.get(1).txTime);

        // The next request resumes below the page's oldest tx (SynService's start_tx).
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        // Only the account, start_tx taken from the page's smallest tx, stop_tx 0 and empty data
        // are sent.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("uid", prefs.getSyncAccount());
        params.put("acctk", prefs.getSyncPassword());
        params.put("start_tx", String.valueOf(page1.getMinTxTime()));
        params.put("stop_tx", "0");
        params.put("data", "");
        SyncResultBean page2 = new SyncDataFetcher(context).fetchSync(params);
        assertEquals(3, page2.items.size());
        assertNotNull(page2.items.get(2).content);
        // Page two holds n2, n1 and n0 in that order, so the last item is the very first note
        // sent.
        assertEquals("n0", new JSONObject(page2.items.get(2).content).getString("title"));
    }
}
