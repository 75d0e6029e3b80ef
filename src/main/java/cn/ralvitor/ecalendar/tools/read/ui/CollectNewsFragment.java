/*
 * Shows the user's collected items as a paged, pull-to-refresh list. requestPage runs a GET for
 * one page of 20 on a background thread. parseResponse turns the JSON list into LifeItem rows and
 * sends msgRefresh, msgLoadMore or msgError through the ChannelHandler. handlerMessage then
 * updates the shared items list, the adapter, the empty view and the footer. The loading flag
 * stops requests from overlapping, and currentPage with hasMore drive loading more when the list
 * is scrolled to the end. EventBus events remove rows: LifeItemEvent asks for confirmation and
 * cancels on the server, while LongValueBean and IntValueBean remove a row directly. Registration
 * happens in onCreateView and is undone in onDestroyView.
 */
package cn.ralvitor.ecalendar.tools.read.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.event.IntValueBean;
import cn.ralvitor.ecalendar.event.bean.LifeItemEvent;
import cn.ralvitor.ecalendar.event.LongValueBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.read.ReadAdapter;
import cn.ralvitor.ecalendar.tools.read.collect.CollectHelper;
import cn.ralvitor.ecalendar.tools.read.presenter.NewsCollectPresenter;
import cn.ralvitor.ecalendar.tools.read.view.NewsCollectView;
import cn.psea.sdk.PeacockManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectNewsFragment extends BaseFragment<NewsCollectPresenter, NewsCollectView> implements View.OnClickListener, ChannelManager.HandlerCallback, NewsCollectView {
    private View rootView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ListView listView;
    private LoadingViewBottom bottomLoadingView;
    private LoadingView loadingView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Assigned only when initAdHeader finds a logged-in user and at least one parsed ad; otherwise
     * it stays null.
     */
    private ETADLayout etAdLayout;
    private ReadAdapter adapter;
    /**
     * The row list handed to the adapter through setItems; it is cleared and refilled in place, so
     * the adapter and this fragment keep working on the same list.
     */
    private ArrayList<LifeItem> items = new ArrayList<>();
    /**
     * Set in requestPage before the background task starts and cleared at the end of that task;
     * pull-to-refresh, scroll-to-end and requestPage itself all do nothing while it is true.
     */
    private boolean loading = false;
    /**
     * Position just past the last visible ListView row, counted with headers and footer, as
     * reported by onScroll. With one header and 20 rows it reaches 20 once the 19th row is the
     * last one on screen, which already meets the load-more check.
     */
    private int visibleBottom = 0;
    /**
     * Delivers the messages posted from the background thread to handlerMessage through the
     * ChannelManager.HandlerCallback this fragment implements.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    /**
     * Message codes that handlerMessage switches on.
     */
    private final int msgRefresh = 1;
    private final int msgLoadMore = 2;
    private final int msgError = 3;
    private final int msgShowLoading = 4;
    /**
     * The page most recently parsed. parseResponse sets it before the outcome is known, and
     * msgError steps it back when it is above 1.
     */
    private int currentPage = 1;
    /**
     * Makes the delayed padding adjustment run only after the first msgRefresh.
     */
    private boolean firstLoaded = false;
    /**
     * True when the last parsed response had hasMore equal to 1; it decides whether the footer is
     * shown and whether scrolling to the end requests the next page.
     */
    private boolean hasMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept for the fragment's lifetime, so binding and initViews run
        // once, while EventBus registration is repeated on every view creation to match the
        // unregister in onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect_news, container, false);
            ButterKnife.bind(this, rootView);
            EventBus.getDefault().register(this);
            initViews();
        } else {
            EventBus.getDefault().register(this);
            // A reused root may still be attached to its previous container, and a View can have
            // only one parent, so it is detached before being returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void loadData() {
        // The initial load always starts from page 1.
        requestPage(1, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page-view event is also sent from setUserVisibleHint when the tab becomes
        // visible later.
        AdEventTracker.trackEvent("page_view", -108L, 2, 0, "", "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first resume, onResume sends the event for the first page.
        if (isVisibleToUser && isResumed()) {
            AdEventTracker.trackEvent("page_view", -108L, 2, 0, "", "");
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.rl_pull_refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running starts nothing new.
                if (loading) {
                    return;
                }
                requestPage(1, true);
            }

            @Override
            public void onRefreshCancelled() {

            }
        });
        listView = rootView.findViewById(R.id.listView);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        emptyText = rootView.findViewById(R.id.text_empty);
        loadingView = rootView.findViewById(R.id.loadingView);
        // The full-screen loading view stays up until the first msgRefresh or msgError hides it.
        loadingView.showLoading();
        bottomLoadingView = new LoadingViewBottom(getActivity());
        bottomLoadingView.setLoadingVisibility(View.GONE);
        // The footer starts hidden; handlerMessage shows it whenever hasMore is true.
        listView.addFooterView(bottomLoadingView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only when scrolling stops: if no request is running and the visible range has
                // reached the adapter's row count, the next page is requested while the server
                // reports more.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!loading && adapter != null && visibleBottom >= adapter.getCount()) {

                        if (hasMore) {
                            bottomLoadingView.setLoadingVisibility(View.VISIBLE);
                            requestPage(currentPage + 1, false);
                        }
                    }

                    // Padding is reapplied every time scrolling comes to rest, whether or not a
                    // page was requested.
                    adjustListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Also read by the idle check above, so the last reported scroll position decides
                // whether to load more.
                visibleBottom = firstVisibleItem + visibleItemCount;
            }
        });

        // A one-pixel header is always the first list header, so an ad header, when present, comes
        // after it.
        TextView headerView = new TextView(getActivity());
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // The refresh layout is given the list, which it is assumed to use when deciding if a pull
        // may start.
        refreshLayout.setListView(listView);

        // All headers are added before setAdapter, which older Android versions require for
        // addHeaderView.
        initAdHeader();

        adapter = new ReadAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void initAdHeader() {
        // The ad header is built only for logged-in users whose ad JSON is non-empty and parses to
        // a non-empty ad list.
        if (AccountUtils.isLoggedIn(getActivity())) {
            //广告默认数据
            String adJsonData = PeacockManager.getInstance(getActivity(), ThemeColors.peacockKey).getCommonADJSONData(getActivity(), 33, "coacc");
            if (!TextUtils.isEmpty(adJsonData)) {
                AdListBean adListBean = AdListBean.parse(adJsonData, AppPreferences.getInstance(getActivity()));
                if (adListBean != null && adListBean.adList != null && adListBean.adList.size() > 0) {
                    View adHeader = LayoutInflater.from(getActivity()).inflate(R.layout.collect_headview, null);
                    etAdLayout = adHeader.findViewById(R.id.et_layout);
                    listView.addHeaderView(adHeader);
                    // Only the first ad of the list is shown; a click opens that same bean.
                    final AdDex24Bean adBean = adListBean.adList.get(0);
                    etAdLayout.setVisibility(View.VISIBLE);
                    etAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            etAdLayout.openAd(adBean);
                        }
                    });
                }
            }
        }
    }

    private void requestPage(final int page, boolean isRefresh) {
        // A second call while one request is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // Each request creates a new cached thread pool and runs this single task on it.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("page", "" + page);
                // Every page holds 20 items; page numbers start at 1.
                hashtable.put("size", "" + 20);
                // The common request parameters are added into the same table; the raw Map cast
                // only satisfies the method's parameter type.
                NetworkManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                String result = NetworkManager.getInstance().doGet(ApiUrls.COLLECT_LIST_URL, hashtable);
                CalendarUtils.log("result:" + result);
                try {
                    // Any exception from parsing, including malformed JSON, is turned into
                    // msgError for the whole page.
                    parseResponse(page, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(msgError).sendToTarget();
                }
                // Parse failures are caught above, so the flag is also cleared after a failed
                // parse, but only once the result message has already been posted.
                loading = false;
            }
        });

    }

    /**
     * Runs on the background thread. It sets currentPage first so that msgError can step back from
     * the page that failed: if page 3 fails, currentPage becomes 3, the error handler sets it to
     * 2, and the next scroll to the end asks for page 3 again.
     */
    private synchronized void parseResponse(int page, String result) throws Exception {
        currentPage = page;
        if (!TextUtils.isEmpty(result)) {
            JSONObject object = new JSONObject(result);
            // Only status 1000 with a data object yields rows; a missing status, any other value,
            // a missing data object or an empty body all end as msgError.
            int status = object.optInt("status");
            if (status == 1000) {
                ArrayList<LifeItem> liObjects = new ArrayList<>();
                JSONObject dataObject = object.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray jsonArray = dataObject.optJSONArray("list");
                    // hasMore is updated even when the list array is missing, in which case an
                    // empty row list is still delivered.
                    hasMore = (dataObject.optInt("hasMore") == 1);
                    if (jsonArray != null) {
                        // Each entry is parsed into a LifeItemBean with flag 0 and wrapped in a
                        // LifeItem whose row type comes from itemType: 101 to 7, 102 to 8, 116 to
                        // 10, 117 to 18, 115 to 15; any other itemType is left out of the page.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            LifeItemBean item = new LifeItemBean();
                            item.parse(jsonObject);
                            item.flag = 0;
                            LifeItem lifeItem = new LifeItem();
                            lifeItem.data = item;
                            switch (item.itemType) {
                                case 101:
                                    lifeItem.type = 7;
                                    break;
                                case 102:
                                    lifeItem.type = 8;
                                    break;
                                case 116:
                                    lifeItem.type = 10;
                                    break;
                                case 117:
                                    lifeItem.type = 18;
                                    break;
                                case 115:
                                    lifeItem.type = 15;
                                    break;
                                default:
                                    // unsupported item types are skipped
                                    continue;
                            }
                            // A kind of webview replaces the mapped type with 19 whatever the
                            // itemType was. kind is dereferenced here, so a null kind throws and
                            // the page ends as msgError.
                            if (item.kind.equals("webview")) {
                                lifeItem.type = 19;
                            }
                            liObjects.add(lifeItem);
                        }
                    }
                    // Page 1 replaces the whole list and later pages are appended; an empty row
                    // list is still sent, so the footer and empty state get updated.
                    if (page == 1) {
                        handler.obtainMessage(msgRefresh, liObjects).sendToTarget();
                    } else {
                        handler.obtainMessage(msgLoadMore, liObjects).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(msgError).sendToTarget();
                }
            } else {
                handler.obtainMessage(msgError).sendToTarget();
            }
        } else {
            handler.obtainMessage(msgError).sendToTarget();
        }
    }

    /**
     * Only events labelled as coming from the collection source with a non-null item open the
     * remove confirmation, and the match is done by itemId.
     */
    public void onEventMainThread(LifeItemEvent liBean) {
        if (liBean != null && TextUtils.equals(liBean.label,
            FeedSourceBean.FROM_COLLECT) && liBean.lifeItem != null) {
            removeCollectById(liBean.lifeItem.itemId);
        }
    }

    /**
     * position is the row index found when the dialog was built. Only the first button acts: it
     * removes that row, deletes the local record, refreshes the list and empty state, and then
     * cancels the collection on the server.
     */
    private void confirmRemove(final int position, final long lifeItemId) {
        NoticeDialog2 dialog = new NoticeDialog2(getActivity());
        dialog.setTitleText(getActivity().getString(R.string.wenxintishi));
        dialog.setMessage("确定取消收藏吗?");
        dialog.setFirstButton(getActivity().getString(R.string.btn_ok), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The removed row's bean supplies the key for the local delete.
                LifeItemBean liBean = (LifeItemBean) items.remove(position).data;
                // Local records are keyed by kind: webview rows by url, post rows by postId; other
                // kinds leave the database unchanged.
                if (liBean.kind.equals("webview")) {
                    CalendarDatabase.getInstance(ApplicationManager.appContext).deleteCollect("webview", liBean.url);
                } else if (liBean.kind.equals("post")) {
                    CalendarDatabase.getInstance(ApplicationManager.appContext).deleteCollect("post", "" + liBean.postId);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_collect_data);
                }
                // The server call runs after the row is already gone from the list, and its result
                // does not restore the row.
                cancelCollectOnServer(lifeItemId);
            }
        });
        dialog.setSecondButton(getActivity().getString(R.string.btn_cancel), null);
        dialog.show();
    }


    /**
     * Only the first row whose itemId matches is offered for removal; with no match nothing
     * happens.
     */
    public void removeCollectById(long lifeItemId) {
        for (int i = 0; i < items.size(); i++) {
            if (lifeItemId == ((LifeItemBean) items.get(i).data).itemId) {
                confirmRemove(i, lifeItemId);
                break;
            }
        }
    }

    /**
     * Sends the single id to CollectHelper.collectItems on a new background pool; success and
     * failure are only logged.
     */
    private void cancelCollectOnServer(final long lifeItemId) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add("" + lifeItemId);
                // The id is wrapped in a one-element list.
                CollectHelper.collectItems(ApplicationManager.appContext, ids, new Callbacks.ResultListener() {
                    @Override
                    public void onSuccess(Object t) {
                        CalendarUtils.log("取消收藏成功");
                    }

                    @Override
                    public void onFailure(Object t) {
                        CalendarUtils.log("取消收藏失败");
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel(Object t) {

                    }
                });
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param bean 取消收藏bean
     */
    public void onEventMainThread(LongValueBean bean) {
        // Values of 0 or below are ignored. Otherwise the first row with that itemId is removed
        // with no dialog, no database change and no server call. The empty state is refreshed even
        // when no row matched.
        if (bean != null && bean.value > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (bean.value == ((LifeItemBean) items.get(i).data).itemId) {
                    items.remove(i);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            if (items.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_collect_data);
            }
        }
    }

    /**
     * Removes the item whose post id matches the event value.
     */
    public void onEventMainThread(IntValueBean bean) {
        // A count of 0 or below is ignored, and the empty state is refreshed whether or not a row
        // was removed.
        if (bean != null && bean.count > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (bean.count == ((LifeItemBean) items.get(i).data).postId) {
                    items.remove(i);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            if (items.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_collect_data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The empty layout is shown for an empty list or a failed first page, so tapping it brings
        // back the spinner and retries page 1.
        if (view == emptyLayout) {
            loadingView.showLoading();
            emptyLayout.setVisibility(View.GONE);
            requestPage(1, false);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // This is the only place where rows from the network reach items and the adapter;
        // parseResponse never touches them directly.
        switch (msg.what) {
            case msgShowLoading:
                loadingView.showLoading();
                break;
            case msgRefresh:
                if (refreshLayout != null) {
                    refreshLayout.hideHeader();
                }
                loadingView.hideLoading();
                // The list is cleared and refilled instead of being replaced, so the reference
                // held by the adapter stays valid.
                ArrayList<LifeItem> liObjects = (ArrayList<LifeItem>) msg.obj;
                items.clear();
                items.addAll(liObjects);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_collect_data);
                }
                // The footer spinner stays visible after a refresh only while the server reports
                // more pages.
                bottomLoadingView.setLoadingVisibility(hasMore ? View.VISIBLE : View.GONE);
                // The padding is adjusted once, 500 ms after the first msgRefresh; later refreshes
                // rely on the scroll-idle adjustment.
                if (!firstLoaded) {
                    firstLoaded = true;
                    handler.postDelayed((Runnable) () -> adjustListPadding(), 500);
                }
                break;
            case msgLoadMore:
                ArrayList<LifeItem> moreItems = (ArrayList<LifeItem>) msg.obj;
                // An empty or null load-more result adds nothing, but the footer still follows
                // hasMore.
                if (moreItems != null && moreItems.size() > 0) {
                    items.addAll(moreItems);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                bottomLoadingView.setLoadingVisibility(hasMore ? View.VISIBLE : View.GONE);
                break;
            case msgError:
                if (refreshLayout != null) {
                    refreshLayout.hideHeader();
                }
                loadingView.hideLoading();
                // A load-more failure keeps the current rows and only hides the footer; the page
                // steps back, so the next scroll to the end asks for the failed page again. Only
                // a page-1 failure shows the retry text.
                if (currentPage == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.collect_data_failed);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    currentPage = currentPage - 1;
                }
                // The footer spinner is hidden after any error, whichever page failed.
                bottomLoadingView.setLoadingVisibility(View.GONE);
                break;
        }
    }

    public void adjustListPadding() {
        try {
            // The top offset is the status bar height plus 46 dp, and the bottom offset comes from
            // ThemeColors. Any exception is printed and ignored.
            int topOffset = CalendarUtils.getStatusBarHeight(getActivity()) + CalendarUtils.dipToPx(getActivity(), 46.0F);
            int bottomOffset = ThemeColors.bottomOffset;
            AdLayoutUtils.applyListPadding(listView, topOffset, bottomOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration done on each onCreateView, so every view creation is paired
        // with one unregister.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Class<NewsCollectPresenter> presenterClass() {
        return NewsCollectPresenter.class;
    }

    @Override
    protected Class<NewsCollectView> modelClass() {
        return NewsCollectView.class;
    }
}
