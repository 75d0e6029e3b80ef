/*
 * Runs the my-collections page and CollectHelper against the stub server with a logged-in account.
 * collect21 publishes and collects posts through the same APIs the app uses, so the page has more
 * than one page of 20 to fetch. The tests stop and restart the server to make one request fail and
 * then check what the list and the local database keep.
 */
package cn.ralvitor.ecalendar.tools.read;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.notebook.LifeCommunityApi;
import cn.ralvitor.ecalendar.tools.read.collect.CollectHelper;
import cn.ralvitor.ecalendar.tools.read.ui.MineCollectActivity;
import cn.ralvitor.stubserver.StubServer;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L4: my collected posts come 20 a page; a page that failed to load is asked for again. */
@RunWith(RobolectricTestRunner.class)
public class CollectListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Login must follow the server start so that the account's requests reach a running server.
     */
    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
        AccountApi.oauthLogin(1, "token", "collector", context);
    }

    @After
    public void stopServer() {
        // Login data is cleared before the server stops so no account carries into the next test.
        AccountApi.clearLoginData(context);
        StubScreens.stopServer();
    }

    /** Publishes and collects 21 posts (the server starts empty). */
    private void collect21() throws Exception {
        for (int i = 0; i < 21; i++) {
            // Each post's id is read from data.post_id in the publish response and then collected
            // under the logged-in sync account.
            String id = new org.json.JSONObject(LifeCommunityApi.getInstance().submitPhotoThread(context, "{\"img\":[]}", "", "0", "0",
                    "收藏" + i, "", "", "", "", "", "", "", "", "")).getJSONObject("data").getString("post_id");
            Hashtable<String, String> collect = new Hashtable<>();
            collect.put("type", "post");
            collect.put("value", id);
            collect.put("uid", SyncPrefs.getInstance(context).getSyncAccount());
            NetworkManager.getInstance().doPost(ApiUrls.ADD_COLLECT_URL, collect);
        }
    }

    @Test
    public void aPageThatFailedToLoadComesOnTheNextScroll() throws Exception {
        collect21();
        MineCollectActivity collections = Robolectric.buildActivity(MineCollectActivity.class,
                new Intent(context, MineCollectActivity.class)).setup().get();
        // The list sits inside the collections pager and appears later, so it is waited for before
        // use.
        ListView list = (ListView) StubScreens.waitFor(() -> StubScreens.findView(collections.findViewById(R.id.collect_view_pager), ListView.class));
        waitUntil(() -> list.getCount() > 20);
        // Row count after the first page, the baseline for the retried second page.
        int firstPage = list.getCount();

        StubServer.stop(); // page 2 fails
        StubScreens.scrollToTheEnd(list);
        // The footer's "loading more" shows while page 2 is asked for and goes when it failed.
        LoadingViewBottom footer = (LoadingViewBottom) list.getAdapter().getView(list.getCount() - 1, null, list);
        waitUntil(() -> footer.getChildAt(0).getVisibility() == View.GONE);
        // The restarted server starts empty, so the login and the 21 collections are made again
        // before the retry.
        StubScreens.startServer(); // back, with the same collections
        AccountApi.oauthLogin(1, "token", "collector", context);
        collect21();
        // A second scroll to the end asks for page 2 again.
        StubScreens.scrollToTheEnd(list);
        waitUntil(() -> list.getCount() > firstPage);

        // Exactly one more row arrives: the 21st collection, with nothing shown twice.
        assertEquals(firstPage + 1, list.getCount());
    }

    @Test
    public void aRefreshThatCannotReachTheServerKeepsTheStoredCollects() throws Exception {
        // A collect stored locally before the refresh, which a failed fetch must not remove.
        CalendarDatabase.getInstance(context).saveCollect("post", "7", "kept");
        StubServer.stop(); // the fetch fails
        CollectHelper.refreshCollects(context);
        // The refresh runs on background threads; the sleep and the wait let it finish before the
        // database is checked.
        Thread.sleep(500);
        StubScreens.awaitThreadsOf(CollectHelper.class);

        assertTrue(CalendarDatabase.getInstance(context).isCollected("post", "7"));
    }
}
