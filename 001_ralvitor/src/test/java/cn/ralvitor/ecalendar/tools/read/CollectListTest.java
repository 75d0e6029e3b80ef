package cn.ralvitor.ecalendar.tools.read;

import static cn.ralvitor.ecalendar.StubScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi2;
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
import org.robolectric.util.ReflectionHelpers;

/** L4: my collected posts come 20 a page; a page that failed to load is asked for again. */
@RunWith(RobolectricTestRunner.class)
public class CollectListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
        AccountApi.oauthLogin(1, "token", "collector", context);
    }

    @After
    public void stopServer() {
        AccountApi.clearLoginData(context);
        StubServer.stop();
    }

    /** Publishes and collects 21 posts (the server starts empty). */
    private void collect21() throws Exception {
        for (int i = 0; i < 21; i++) {
            String id = new org.json.JSONObject(CommunityApi2.getInstance().submitPhotoThread(context, "{\"img\":[]}", "", "0", "0",
                    "收藏" + i, "", "", "", "", "", "", "", "", "")).getJSONObject("data").getString("post_id");
            Hashtable<String, String> collect = new Hashtable<>();
            collect.put("type", "post");
            collect.put("value", id);
            collect.put("uid", SyncPrefs.getInstance(context).getSyncAccount());
            NetworkManager.getInstance().doPost(ApiUrls.ADD_COLLECT_URL, collect);
        }
    }

    /** The list scrolled to its end and settled, as its scroll listener hears it. */
    private static void scrollToTheEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScroll(list, list.getCount() - 3, 3, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aPageThatFailedToLoadComesOnTheNextScroll() throws Exception {
        collect21();
        MineCollectActivity collections = Robolectric.buildActivity(MineCollectActivity.class,
                new Intent(context, MineCollectActivity.class)).setup().get();
        ListView list = (ListView) StubScreens.waitFor(() -> StubScreens.findView(collections.findViewById(R.id.collect_view_pager), ListView.class));
        waitUntil(() -> list.getCount() > 20);
        int firstPage = list.getCount();

        StubServer.stop(); // page 2 fails
        scrollToTheEnd(list);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        StubScreens.startServer(); // back, with the same collections
        AccountApi.oauthLogin(1, "token", "collector", context);
        collect21();
        scrollToTheEnd(list);
        waitUntil(() -> list.getCount() > firstPage);

        assertEquals(firstPage + 1, list.getCount());
    }
}
