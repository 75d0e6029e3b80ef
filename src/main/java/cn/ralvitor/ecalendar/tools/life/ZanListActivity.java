/*
 * Shows a paged, pull-to-refresh list of people for the post id passed as the "postId" intent
 * extra. loadData fetches one page from the server on a background thread and parseZanList turns
 * it into PeopleItemBean objects in pendingList. It then posts a message code to a main-thread
 * Handler: 4001 for new items, 4005 for an empty first page, 4004 for failure. The handler merges
 * pendingList into zanList, which the adapter displays. lastTimestamp is the paging cursor: 0 asks
 * for the first page, and after each merge it holds the time of the last item. Refresh resets it
 * to 0, and scrolling to the end requests the next page while hasNext is set.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ZanListActivity extends EFragmentActivity {
    private Activity mActivity;

    private LinearLayout rootLayout;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETIconButtonTextView backButton;
    private ETListView listView;
    /**
     * Updated on every scroll; lastVisibleItem is one past the last visible position, counting the
     * header row.
     */
    private int firstVisibleItem, lastVisibleItem;
    private LoadingView loadingView;
    private LoadingViewBottom bottomLoadingView;
    private PeopleListAdapter adapter;

    /**
     * Sent as the "timestamp" request parameter; 0 marks a first-page load or refresh, and handler
     * case 4001 uses it to decide between replacing and appending.
     */
    private long lastTimestamp = 0L;
    /**
     * Set from the server's "has_next" flag and gates both the next-page request and the footer
     * spinner.
     */
    private boolean hasNext = false;
    private int postId = 0;
    private ArrayList<PeopleItemBean> zanList = new ArrayList<>();
    /**
     * Filled on the background thread and moved into zanList only on the main thread, so the
     * adapter's list is never changed off the UI thread.
     */
    private ArrayList<PeopleItemBean> pendingList = new ArrayList<>();
    /**
     * Guards against overlapping requests from refresh and scroll; set at the start of each
     * request and cleared when the handler processes its result.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_ist);
        mActivity = this;

        // A missing extra leaves postId at 0, which makes every loadData call report failure
        // without a network request.
        postId = getIntent().getIntExtra("postId", 0);
        initViews();
        loadingView.showLoading();
        loadData(lastTimestamp);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        setupRootView(rootLayout);

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setText(R.string.getting_data);
        loadingView.setErrorText(getString(R.string.net_error));
        loadingView.setEmptyText(getString(R.string.zanList_empty));
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started while a page is loading is ignored, but the refresh header is
                // only hidden when that earlier request finishes.
                if (!loading) {
                    lastTimestamp = 0L;
                    loadData(lastTimestamp);
                }
            }

            @Override
            public void onRefreshCancelled() {
            }
        });

        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(backClickListener);

        listView = (ETListView) findViewById(R.id.listview_zan);
        // A 1-pixel invisible, non-selectable header shifts every data row down by one position,
        // which the scroll check below relies on.
        TextView tmpView = new TextView(ApplicationManager.appContext);
        tmpView.setHeight(1);
        tmpView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(tmpView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 20 items in zanList and the header at position 0, scrolling so
                    // that firstVisibleItem is 10 with 11 rows visible gives 21, which is at least
                    // 20, so the next page loads once scrolling stops.
                    if (lastVisibleItem >= zanList.size() && hasNext && !loading)
                        loadData(lastTimestamp);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                ZanListActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        bottomLoadingView = new LoadingViewBottom(mActivity);
        listView.addFooterView(bottomLoadingView);
        // hasNext is still false here, so the footer starts hidden until a page says more items
        // exist.
        bottomLoadingView.setLoadingVisibility(hasNext ? View.VISIBLE : View.GONE);
        refreshLayout.setListView(listView);
        refreshLayout.setTextColorType(0);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new PeopleListAdapter(mActivity);
        listView.setAdapter(adapter);
        adapter.setData(zanList);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The parameter is the cursor sent to the server; parseZanList and the handler read the
     * lastTimestamp field instead.
     */
    private void loadData(long lastTimestamp) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Set on the worker thread, so two requests started in quick succession can
                    // both begin before either sees the flag.
                    loading = true;
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    // A post id of 0 goes straight to the failure path without any request.
                    if (postId == 0) {
                        handler.sendEmptyMessage(4004);
                        return;
                    }
                    hashtable.put("post_id", String.valueOf(postId));
                    hashtable.put("timestamp", String.valueOf(lastTimestamp));
                    NetworkManager.addCommonParams(mActivity, hashtable);
                    String json = NetworkManager.getInstance().doGet(ApiUrls.zanListUrl, hashtable);
                    if (TextUtils.isEmpty(json)) {
                        handler.sendEmptyMessage(4004);
                    } else {
                        JSONObject jobject = new JSONObject(json);
                        int status = jobject.optInt("status", 0);
                        // Only status 1000 with a non-null "data" object is parsed; any other
                        // status, an empty body or a parse exception becomes message 4004.
                        if (status == 1000) {
                            JSONObject dataObject = jobject.optJSONObject("data");
                            if (dataObject != null) {
                                parseZanList(dataObject);
                                // Runs after parseZanList has already posted its message, so the
                                // flag may be cleared here and again in the handler.
                                loading = false;
                            } else {
                                handler.sendEmptyMessage(4004);
                            }
                        } else {
                            handler.sendEmptyMessage(4004);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    handler.sendEmptyMessage(4004);
                }
            }
        }.start();
    }

    private void parseZanList(JSONObject dataObj) {
        PeopleItemBean peopleItemBean;
        try {
            JSONArray array = dataObj.optJSONArray("array");
            // A missing "has_next" reads as 0, so paging stops.
            hasNext = dataObj.optInt("has_next") == 1;
            if (array != null && array.length() > 0) {
                int len = array.length();
                // Cleared before filling so a page never carries over entries from one the handler
                // has not yet taken.
                pendingList.clear();
                for (int i = 0; i < len; i++) {
                    JSONObject zanObject = array.getJSONObject(i);
                    peopleItemBean = new PeopleItemBean();
                    peopleItemBean.userKey = zanObject.optString("userKey");
                    peopleItemBean.nick = zanObject.optString("nick");
                    peopleItemBean.avatar = zanObject.optString("avatar");
                    peopleItemBean.time = zanObject.optLong("timestamp");
                    peopleItemBean.timeString = CalendarUtils.formatTime(peopleItemBean.time);
                    // Missing fields fall back to the given defaults, for example -1 for sex and 0
                    // for the expert and VIP flags.
                    peopleItemBean.isSelf = (zanObject.optInt("isSelf", 0) == 1);
                    peopleItemBean.status = zanObject.optInt("attention_status");
                    peopleItemBean.expertStatus = zanObject.optInt("expert_status", 0);
                    peopleItemBean.vipStatus = zanObject.optInt("vip_status", 0);
                    peopleItemBean.sex = zanObject.optInt("sex", -1);
                    pendingList.add(peopleItemBean);
                }
                if(pendingList.size() > 0){
                    handler.sendEmptyMessage(4001);
                }
            } else {
                // Reads the field, not the request parameter: an empty array on the first page
                // shows the empty state, while an empty later page is handled as a failure, with
                // its toast.
                if (lastTimestamp == 0)
                    handler.sendEmptyMessage(4005);
                else
                    handler.sendEmptyMessage(4004);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            handler.sendEmptyMessage(4004);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the UI thread, where
     * the list and views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request failed
                case 4004: {
                    // On a first-page failure the error state shows only while the loading view is
                    // still visible, i.e. on the initial load; on later pages the loading view is
                    // just hidden.
                    if (lastTimestamp == 0) {
                        if (loadingView.isShown())
                            loadingView.showError();
                    } else if (loadingView.isShown()) {
                        loadingView.hideLoading();
                    }
                    if (refreshLayout.isRefreshing())
                        refreshLayout.hideHeader();
                    loading = false;

                    // After a failed refresh the cursor is restored from the last item still
                    // shown, so scroll paging continues from the existing list instead of
                    // refetching the first page.
                    if (lastTimestamp == 0) {
                        int len = zanList.size();
                        if (len > 0)
                            lastTimestamp = zanList.get(len - 1).time;
                    }

                    CalendarUtils.showToast(mActivity, getString(R.string.net_error));
                }
                break;
                // first page returned no items
                case 4005:
                    if (loadingView.isShown())
                        loadingView.showEmpty();
                    if (refreshLayout.isRefreshing())
                        refreshLayout.hideHeader();
                    loading = false;
                    bottomLoadingView.setLoadingVisibility(View.GONE);
                    break;
                // new items parsed into pendingList
                case 4001:
                    // A cursor of 0 means this page is a fresh first page or a refresh, so it
                    // replaces the old items instead of being appended.
                    if (lastTimestamp == 0) {
                        zanList.clear();
                    }
                    zanList.addAll(pendingList);
                    pendingList.clear();
                    int len = zanList.size();
                    // Example: if the last merged item has time 1500, the next page request sends
                    // "timestamp" 1500.
                    if (len > 0)
                        lastTimestamp = zanList.get(len - 1).time;
                    if (loadingView.isShown())
                        loadingView.hideLoading();
                    if (refreshLayout.isRefreshing())
                        refreshLayout.hideHeader();
                    // The footer spinner follows hasNext from the page just parsed, signalling
                    // whether scrolling can fetch more.
                    bottomLoadingView.setLoadingVisibility(hasNext ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        initAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JSONObject jo = new JSONObject();
        try {
            jo.put("host_id", postId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Logs a page view on every resume, including returns from other screens, with the post id
        // under "host_id"; if adding it fails, the event is still sent with an empty payload.
        AdEventTracker.trackEvent("page_view", -1203L, 7, 0, "", jo.toString());
    }
}
