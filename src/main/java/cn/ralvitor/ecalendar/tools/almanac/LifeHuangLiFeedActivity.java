/*
 * Shows a paged list of almanac feed items with pull-to-refresh and load-more on scroll. loadPage
 * requests one page on a worker thread, and parseFeed turns the JSON reply into LifeItemBean rows
 * and posts them to FeedHandler, which updates the list on the main thread. The page field is
 * shared by the scroll listener, the refresh listener, the worker and the handler: it names the
 * page being shown or requested, and the handler steps it back when a later page fails. The
 * loading flag makes a new request return early while one is running.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.Base64Helper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeHuangLiFeedActivity extends EFragmentActivity implements View.OnClickListener{

    /**
     * Context reference used by views, toasts and SyncPrefs created from this class's listeners
     * and threads.
     */
    private Activity activity;

    private ETIconButtonTextView backButton;

    private PullToRefreshRelativeLayout refreshLayout;
    private RelativeLayout noDataLayout;
    private TextView noDataView;
    private LoadingView loadingView;
    private ListView listView;
    private FeedAdapter adapter;
    /**
     * Backing list shared with the adapter; only FeedHandler changes it, so every change happens
     * on the main thread.
     */
    private ArrayList<LifeItemBean> feedItems = new ArrayList<>();
    /**
     * 1 while the server reports more pages; set from each parsed reply and checked by the scroll
     * listener before it asks for the next page.
     */
    private int hasMore = 1;
    /**
     * True while a worker is fetching; written on worker threads and read by the scroll listener
     * on the main thread.
     */
    private boolean loading = false;
    /**
     * Index just past the last visible list row, counting the header row; updated on every scroll
     * callback.
     */
    private int firstVisible = 0;
    private LoadingViewBottom footerLoading;
    private SyncPrefs syncManager;
    /**
     * Current page number, starting at 1; incremented before a load-more request and decremented
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Message codes for FeedHandler; the handler also handles a literal 5, which only refreshes
     * the adapter.
     */
    private final int MSG_LOAD_FIRST = 1;
    private final int MSG_LOAD_MORE = 2;
    private final int MSG_ERROR = 3;
    private final int MSG_HIDE_FOOTER = 4;
    private final int MSG_NO_DATA = 6;
    /**
     * Created as a field while the activity is built on the main thread, so its handleMessage runs
     * there even when a worker posts to it.
     */
    private FeedHandler feedHandler = new FeedHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.layout_huangli_feed);
        syncManager = SyncPrefs.getInstance(activity);
        initViews();
    }

    private void initViews(){
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.almanac_zixun);
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        listView = (ListView) findViewById(R.id.lv_related);
        // A 1px header view; list positions are shifted by one relative to feedItems.
        TextView footerPadding = new TextView(activity);
        footerPadding.setHeight(1);
        listView.addHeaderView(footerPadding);
        refreshLayout.setListView(listView);
        // Pull-to-refresh restarts from page 1; the handler replaces the rows and hides the
        // refresh header when that page arrives.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage(page);
            }

            @Override
            public void onRefreshCancelled() {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work is done only when scrolling stops. Example: 20 items plus header and
                // footer, with row 14 first and 8 rows visible, gives 22, which is at least 20, so
                // page 2 is requested if hasMore is 1 and nothing is loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListHeight();

                    if (firstVisible >= feedItems.size()) {
                        if (hasMore == 1 && !loading) {
                            loadPage(++page);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem + visibleItemCount;
            }
        });
        footerLoading = new LoadingViewBottom(activity);
        // 8 is View.GONE; the footer spinner stays hidden until the first page shows whether more
        // data exists.
        footerLoading.setLoadingVisibility(8);
        listView.addFooterView(footerLoading);
        adapter = new FeedAdapter(activity);
        listView.setAdapter(adapter);
        // The list stays hidden behind the loading view until the first reply decides between the
        // list and the no-data layout.
        listView.setVisibility(View.GONE);
        loadPage(1);
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(titleView, this);
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            close();
        }
    }

    /**
     * Runs the request off the main thread; results reach the screen only through feedHandler
     * messages.
     */
    private void loadPage(final int page){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A request already in flight turns this call into a no-op; the running
                    // request checks the page number when it finishes.
                    if(loading){
                        return;
                    }
                    loading = true;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("acctk", syncManager.getSyncPassword());
                    jsonObject.put("up", "ANDROID");
                    jsonObject.put("device", syncManager.getChannel());
                    // The account token, platform and channel travel as one Base64-encoded JSON
                    // string in auth_token.
                    String base64Auth = Base64Helper.encode(jsonObject.toString().getBytes());
                    String svcVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
                    // 请求参数
                    Hashtable<String, String> requestProperty = new Hashtable<>();
                    requestProperty.put("app_key", "YOUR_APP_KEY");
                    requestProperty.put("app_ts", ""+System.currentTimeMillis());
                    requestProperty.put("local_svc_version", svcVersion);
                    requestProperty.put("auth_token", base64Auth);
                    requestProperty.put("uid", syncManager.getSyncAccount());
                    requestProperty.put("page", page+"");
                    requestProperty.put("platform", "ANDROID");
                    requestProperty.put("locale", "zh_CN");
                    // Shared parameters from NetworkManager are merged into the same table before
                    // the GET.
                    NetworkManager.addCommonParams(ApplicationManager.appContext, requestProperty);
                    String url = ApiUrls.HUANGLI_FEED;
                    String result = NetworkManager.getInstance().doGet(url, requestProperty);
                    // If a refresh or scroll changed the page while this request ran, its reply is
                    // dropped and the current page is fetched instead; loading is cleared first so
                    // the new call is not turned away.
                    if (page != LifeHuangLiFeedActivity.this.page) {
                        // The page changed while this request ran; load the current page instead.
                        loading = false;
                        loadPage(LifeHuangLiFeedActivity.this.page);
                        return;
                    }
                    // Whether the rows replace or extend the list is decided inside parseFeed from
                    // the page field.
                    parseFeed(result, true);
                    loading = false;
                }catch (Exception ex){
                    ex.printStackTrace();
                    feedHandler.obtainMessage(MSG_ERROR).sendToTarget();
                    loading = false;
                }
            }
        }).start();
    }

    /**
     * Synchronized on the activity, so two workers never parse at once. Only status 1000 with a
     * data object yields rows; status 1000 without data posts MSG_NO_DATA, and an empty reply,
     * another status or a JSON error posts MSG_ERROR.
     */
    private synchronized void parseFeed(String result, boolean append){
        try {
            if(!TextUtils.isEmpty(result)){
                JSONObject obj = new JSONObject(result);
                int status = obj.optInt("status");
                if(status == 1000){
                    JSONObject data = obj.optJSONObject("data");
                    if(data != null){
                        // hasMore is updated here before the rows are posted, and the handler
                        // reads it to show or hide the footer spinner.
                        hasMore = data.optInt("hasMore");
                        JSONArray list = data.optJSONArray("list");
                        ArrayList<LifeItemBean> feeds = new ArrayList<>();
                        if(list != null && list.length() > 0){
                            for (int i = 0;i<list.length();i++){
                                JSONObject listObj = list.optJSONObject(i);
                                LifeItemBean life = new LifeItemBean();
                                life.parse(listObj);
                                life.flag = 0;
                                // 按内容类型设置展示样式，未知类型跳过
                                switch (life.contentType){
                                    case 100:
                                    case 111:
                                    case 112:
                                        life.viewType = 11;
                                        break;
                                    case 101:
                                        life.viewType = 7;
                                        break;
                                    case 102:
                                        life.viewType = 8;
                                        break;
                                    case 114:
                                        life.viewType = 17;
                                        break;
                                    default:
                                        continue;
                                }
                                if(life.source.equals("gdt")){
                                    feeds.add(life);
                                }else{
                                    feeds.add(life);
                                }
                            }
                        }
                        // Page 1 replaces the list through MSG_LOAD_FIRST, and any later page is
                        // appended through MSG_LOAD_MORE; an empty rows list is still posted.
                        if(page == 1){
                            feedHandler.obtainMessage(MSG_LOAD_FIRST, feeds).sendToTarget();
                        }else{
                            feedHandler.obtainMessage(MSG_LOAD_MORE, feeds).sendToTarget();
                        }
                    }else{
                        feedHandler.obtainMessage(MSG_NO_DATA).sendToTarget();
                    }
                }else{
                    feedHandler.obtainMessage(MSG_ERROR).sendToTarget();
                }
            }else{
                feedHandler.obtainMessage(MSG_ERROR).sendToTarget();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            feedHandler.sendEmptyMessage(MSG_ERROR);
        }
    }

    public void updateListHeight() {
        try {
            // The visible area runs from below the status bar and the 48dp title bar to the bottom
            // of the screen; AdLayoutUtils checks which rows lie inside it.
            int top = CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 48f);
            int bottom = ThemeColors.screenHeight;
            AdLayoutUtils.checkVisibleItems(listView, top, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FeedHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_LOAD_FIRST:
                    // Replaces the rows, then shows either the list or the no-data message; an
                    // empty first page counts as no data.
                    ArrayList<LifeItemBean> items = (ArrayList<LifeItemBean>) msg.obj;
                    feedItems.clear();
                    feedItems.addAll(items);
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.hideHeader();
                    }
                    loadingView.setVisibility(View.GONE);
                    if (feedItems.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setData(feedItems);
                        adapter.notifyDataSetChanged();
                        if (hasMore == 1) {
                            footerLoading.setLoadingVisibility(View.VISIBLE);
                        } else {
                            footerLoading.setLoadingVisibility(View.GONE);
                        }
                    } else{
                        noDataView.setText(R.string.noData);
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Half a second later MSG_HIDE_FOOTER reruns updateListHeight over the new
                    // rows.
                    sendEmptyMessageDelayed(MSG_HIDE_FOOTER, 500);
                    break;
                case MSG_LOAD_MORE:
                    ArrayList<LifeItemBean> moreItems = (ArrayList<LifeItemBean>) msg.obj;
                    // Appends without clearing; the adapter gets the same list instance again
                    // before it is notified.
                    feedItems.addAll(moreItems);
                    adapter.setData(feedItems);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        footerLoading.setLoadingVisibility(View.VISIBLE);
                    } else {
                        footerLoading.setLoadingVisibility(View.GONE);
                    }
                    break;
                case MSG_ERROR:
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.hideHeader();
                    }
                    loadingView.setVisibility(View.GONE);
                    // A failed first page replaces the screen with an error message. A failed
                    // later page keeps the rows, shows a toast and steps page back, so the next
                    // scroll to the bottom asks for the same page again.
                    if (page == 1) {
                        noDataView.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        page--;
                        CalendarUtils.showToast(activity, getString(R.string.load_failed));
                    }
                    break;
                case MSG_HIDE_FOOTER:
                    updateListHeight();
                    break;
                case 5:
                    adapter.notifyDataSetChanged();
                    break;
                // The server replied without a data object: the list is hidden and the no-data
                // text is shown, whatever page was requested.
                case MSG_NO_DATA:
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.hideHeader();
                    }
                    loadingView.setVisibility(View.GONE);
                    noDataView.setText(R.string.noData);
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
