/*
 * Shows a paged, pull-to-refresh list of posts for one fixed circle, with ad data merged into the
 * adapter. The first time the page is both visible and has a view, it sets up the requester, the
 * list and the ad load; initListView shows cached posts first and requests page 1. Network results
 * come back through the requester's listener callbacks, which store paging state in detailBean and
 * render through showList, while cached posts (message 2) and ads (message 1) arrive on the
 * main-thread handler. The loading flag keeps only one request in flight, and scrolling to the end
 * asks for nowPage + 1. EventBus post-change events patch like and comment counts in place.
 */
package cn.ralvitor.ecalendar.module.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.event.PostChangeEvent;
import cn.ralvitor.ecalendar.event.ProfileSlot;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.component.widget.RefreshableFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeTimeGalleryAdapter;
import cn.ralvitor.ecalendar.tools.life.request.LifeCircleRequest;
import cn.psea.sdk.PeacockManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片列表
 */
public class PicFragment extends Fragment implements RefreshableFragment {
    /**
     * Used both to tag requests in LifeCircleRequest and to cancel them in resetLoading, so the
     * two must stay the same value.
     */
    private static final String TAG = PicFragment.class.getName();
    @BindView(R.id.lv_post)
    ETBaseListView mLvPost;
    @BindView(R.id.loadingView)
    LoadingView mLoadingView;
    @BindView(R.id.rl_pull_refresh)
    PullToRefreshRelativeLayout mRlPullRefresh;
    Unbinder unbinder;
    private Context context;
    /**
     * Set by requestPage and cleared by the listener callbacks and resetLoading; while true,
     * further page requests are dropped.
     */
    private boolean loading = false;
    /**
     * True until the list is initialised for the current view; onDestroyView sets it back so a
     * recreated view is set up again.
     */
    private boolean firstLoad = true;
    private LifeCircleRequest requester;
    private AdListBean adData;
    /**
     * Runs on the main looper, so background work such as the cache read and the network ad fetch
     * can touch views only by posting here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Object obj = msg.obj;
            // Message 1 carries ads; they are kept in adData for a later showList and, if the
            // adapter already exists, pushed into it right away.
            if (what == 1) {
                if (obj instanceof AdListBean) {
                    adData = (AdListBean) obj;
                    if (adapter != null) {
                        adapter.setAdGroup(adData);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (what == 2) {
                // Message 2 carries a cached page. A null object from a failed cache parse fails
                // the instanceof check and is ignored.
                if (obj instanceof LifeCycleDetailBean) {
                    LifeCycleDetailBean bean = (LifeCycleDetailBean) obj;
                    // The bound views are null after onDestroyView, so a late message must stop
                    // here.
                    if (mRlPullRefresh == null) {
                        return;
                    }
                    if (mRlPullRefresh.isRefreshing()) {
                        mRlPullRefresh.hideHeader();
                    }
                    showList(bean.timeMainBgBeanList);
                    footerLoading.setLoadingVisibility(bean.hasNext == 1 ? View.VISIBLE : View.GONE);
                    // Only the first page shown, whether from the cache or from the network,
                    // schedules a padding adjustment; initialLoadPosted is shared with onFailure
                    // so this happens at most once.
                    if (!initialLoadPosted) {
                        initialLoadPosted = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adjustListPadding();
                            }
                        }, 300);
                    }
                }
            }
        }
    };
    /**
     * Kept across onDestroyView so the inflated hierarchy and the list's header and footer are
     * reused when the view is recreated.
     */
    private View rootView;
    private LifeTimeGalleryAdapter adapter;
    private LoadingViewBottom footerLoading;
    /**
     * hasNext starts at 1, so a scroll to the end can ask for more before any response has
     * arrived.
     */
    private LifeCycleDetailBean detailBean = new LifeCycleDetailBean();
    private boolean initialLoadPosted;
    /**
     * Index one past the last visible list row, including the header, written by onScroll and read
     * when scrolling stops.
     */
    private int visibleEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view lifetime, so events may arrive
        // while no view exists; the handler only touches the adapter.
        EventBus.getDefault().register(this);
        detailBean.hasNext = 1;
    }

    /**
     * Both overloads store the host, so context is set whichever one is called.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_life_time_gallery_cycle, container, false);
            ButterKnife.bind(this, rootView);
        } else {
            // A reused rootView may still be attached to the previous container, and a view cannot
            // be added to a second parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here only if the page is already visible; otherwise setUserVisibleHint does
        // it later.
        if (getUserVisibleHint()) {
            if (firstLoad) {
                initRequester();
                initListView();
                loadAdData(context, handler);
                firstLoad = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests are cancelled and pending handler work is removed before unbind() nulls the
        // views, so delayed padding runnables and cache messages cannot reach unbound views.
        resetLoading();
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        firstLoad = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                // setUserVisibleHint can run before onCreateView, when the bound views are still
                // null; setup then waits for onViewCreated.
                if (mRlPullRefresh != null) {
                    initRequester();
                    initListView();
                    loadAdData(context, handler);
                    firstLoad = false;
                }
            }
        }
    }

    private void initListView() {
        mRlPullRefresh.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1 with timestamp 0 and marks the request as a
                // refresh.
                requestPage(1, 0, true);
            }

            @Override
            public void onRefreshCancelled() {

            }
        });
        mRlPullRefresh.setListView(mLvPost);
        // Checked against the existing count because the list view is reused with rootView, so
        // repeated setup does not stack headers.
        if (mLvPost.getHeaderViewsCount() == 0) {
            TextView headerView = new TextView(context);
            headerView.setHeight(1);
            mLvPost.addHeaderView(headerView);
        }
        mLvPost.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // visibleEnd counts the header row but adapter.getCount() does not. With 20
                    // items, rows 10 to 19 visible gives 10 + 10 = 20, which already meets the
                    // count, so the next page, nowPage + 1 with the last response's timestamp, is
                    // requested as the last item comes into view.
                    if (visibleEnd >= adapter.getCount() && detailBean.hasNext == 1) {
                        requestPage(detailBean.nowPage + 1, detailBean.timestamp, false);
                    } else {
                        footerLoading.setLoadingVisibility(View.GONE);
                    }
                    // Padding is recomputed each time scrolling settles, whether or not a page was
                    // requested.
                    adjustListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEnd = firstVisibleItem + visibleItemCount;
            }
        });
        // With no adapter data yet, cached posts are shown while page 1 loads. Otherwise the
        // surviving adapter is reattached to the recreated list without a new request.
        if (adapter == null || adapter.getCount() == 0) {
            loadCachedData();
            requestPage(1, 0, false);
            mLoadingView.showLoading();
        } else {
            mLvPost.setAdapter(adapter);
        }

        // The footer is created once and kept in a field, since the callbacks toggle its
        // visibility to show whether more pages exist.
        if (mLvPost.getFooterViewsCount() == 0) {
            if (footerLoading == null) {
                footerLoading = new LoadingViewBottom(context);
            }
            mLvPost.addFooterView(footerLoading);
        }
        // Retrying from the error view repeats the initial page-1 request.
        mLoadingView.setClicklistener(new LoadingView.LoadingClickListener() {
            @Override
            public void onRetry() {
                mLoadingView.showLoading();
                requestPage(1, 0, false);
            }
        });
    }

    private void loadCachedData() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the result is handed to the main thread as message
                // 2 because views cannot be touched here.
                Cursor cursor = CacheManager.getInstance(context).queryCache("pic_cache");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Column index 2 of the "pic_cache" row holds the stored JSON response.
                        String json = cursor.getString(2);
                        LifeCycleDetailBean detailBean = null;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only a status of 1000 is parsed. Otherwise detailBean stays null and
                            // the message posted below is ignored by the handler.
                            if (jsonObject.optInt("status") == 1000) {
                                detailBean = new LifeCycleDetailBean(false);
                                detailBean.json2Bean(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message.obtain(handler, 2, detailBean).sendToTarget();
                    }
                    cursor.close();
                }
            }
        });
    }

    private void initRequester() {
        // The requester is reused across view recreations, but a new listener is installed each
        // time.
        if (requester == null) {
            requester = new LifeCircleRequest(TAG);
        }
        requester.setListener(new Callbacks.FullListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                if (mRlPullRefresh.isRefreshing()) {
                    mRlPullRefresh.hideHeader();
                }
                // The delivered object replaces detailBean as the whole page state and is rendered
                // as a fresh list; the footer follows hasNext.
                detailBean = (LifeCycleDetailBean) obj;
                if (detailBean != null) {
                    showList(detailBean.timeMainBgBeanList);
                    footerLoading.setLoadingVisibility(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
                    if (!initialLoadPosted) {
                        initialLoadPosted = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delay can outlive the fragment's attachment, so the check is
                                // repeated when the runnable fires.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                adjustListPadding();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onCancel(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                // With nothing shown yet, the error view takes the list's place and its retry
                // listener restarts page 1; otherwise the existing posts stay visible.
                CalendarUtils.showToast(context, getString(R.string.net_error));
                if (adapter != null && adapter.getCount() > 0) {
                    mLvPost.setVisibility(View.VISIBLE);
                    mLoadingView.hideLoading();
                } else {
                    mLoadingView.showError();
                    mLvPost.setVisibility(View.GONE);
                }
                footerLoading.setLoadingVisibility(View.GONE);
                if (mRlPullRefresh.isRefreshing()) {
                    mRlPullRefresh.hideHeader();
                }
            }

            @Override
            public void onPause(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                // As in onFailure, the object replaces detailBean and is shown, but the footer is
                // left as it is.
                detailBean = (LifeCycleDetailBean) obj;
                if (detailBean != null) {
                    showList(detailBean.timeMainBgBeanList);
                }
                if (mRlPullRefresh.isRefreshing()) {
                    mRlPullRefresh.hideHeader();
                }
            }

            @Override
            public void onResume(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                LifeCycleDetailBean bean = (LifeCycleDetailBean) obj;
                // The next page is appended: paging fields are copied from the response, and its
                // posts are added to the list that is already shown, so showList gets the growing
                // list.
                if (detailBean != null) {
                    detailBean.nowPage = bean.nowPage;
                    detailBean.hasNext = bean.hasNext;
                    detailBean.timestamp = bean.timestamp;
                    detailBean.timeMainBgBeanList.addAll(bean.timeMainBgBeanList);
                    showList(detailBean.timeMainBgBeanList);
                    footerLoading.setLoadingVisibility(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
                }


            }

            @Override
            public void onRetry(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                LifeCycleDetailBean bean = (LifeCycleDetailBean) obj;
                // Same append as onResume, with no null check on detailBean.
                detailBean.nowPage = bean.nowPage;
                detailBean.hasNext = bean.hasNext;
                detailBean.timestamp = bean.timestamp;
                detailBean.timeMainBgBeanList.addAll(bean.timeMainBgBeanList);
                showList(detailBean.timeMainBgBeanList);
                footerLoading.setLoadingVisibility(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProgress(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }

                loading = false;
                // Only clears the flag and shows the network-error toast; the list is left as it
                // is.
                CalendarUtils.showToast(context, getString(R.string.net_error));
            }

            @Override
            public void onFinish(Object obj) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (mRlPullRefresh == null) {
                    return;
                }
                loading = false;
                if (mRlPullRefresh.isRefreshing()) {
                    mRlPullRefresh.hideHeader();
                }
            }

            @Override
            public void onStart() {
                // Clears loading as soon as the request starts, so the flag does not block another
                // requestPage call once this callback has run.
                loading = false;

            }
        });
    }

    private void requestPage(int page, long timestamp, boolean refreshing) {
        // Drops the call while a request is in flight; the flag is set after the request is issued
        // and cleared by the callbacks.
        if (loading) {
            return;
        }
        // "27" is the circle id of this feed
        requester.loadCirclePosts(context, "27", page, timestamp, refreshing);
        loading = true;
    }

    private void showList(ArrayList<LifeTimeMainBgBean> lifeTimeMainBgBeans) {
        // An empty list swaps the list view for the empty state and hides the footer.
        if (lifeTimeMainBgBeans.size() <= 0) {
            mLvPost.setVisibility(View.GONE);
            mLoadingView.showEmpty();
            footerLoading.setLoadingVisibility(View.GONE);
        } else {
            mLoadingView.hideLoading();
            mLvPost.setVisibility(View.VISIBLE);
            if (adapter == null) {
                // The adapter is built lazily and only once, so context must be an Activity here.
                adapter = new LifeTimeGalleryAdapter((Activity) context);
            }
            adapter.setAdGroup(adData);
            adapter.setItems(lifeTimeMainBgBeans);
            // The adapter is attached the first time; after that, new items only need a
            // data-change notice.
            if (mLvPost.getAdapter() == null) {
                mLvPost.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tries the locally stored ad JSON first and posts message 1 at once when it gives at least
     * one ad. Otherwise it fetches over the network on a background thread and posts only a
     * non-empty result.
     */
    public static void loadAdData(Context context, Handler handler) {
        final PeacockManager peacock = PeacockManager.getInstance(context, ThemeColors.PEACOCK_KEY);
        String cache = peacock.getCommonADJSONData(context, 63, "detail_ad");
        AppPreferences prefs = AppPreferences.getInstance(context);
        AdListBean adData = AdListBean.parse(cache, prefs);
        if (adData != null && adData.adList.size() > 0) {
            if (handler != null) {
                handler.obtainMessage(1, adData).sendToTarget();
            }
        } else {
            ApplicationManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    String cache = peacock.getCommonADJSONDataNet(context, 63, "detail_ad");
                    if (!TextUtils.isEmpty(cache)) {
                        AdListBean adData = AdListBean.parse(cache, prefs);
                        if (adData != null && adData.adList.size() > 0) {
                            if (handler != null) {
                                handler.obtainMessage(1, adData).sendToTarget();
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The first onResume is skipped because the initial padding adjustment is scheduled by the
     * first page load.
     */
    private boolean skipFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            // Later resumes re-apply padding after 500 ms and skip it if the fragment has been
            // detached by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    adjustListPadding();
                }
            }, 500);
        }
    }

    /**
     * The top inset is the status bar height plus 46 dp for the title bar; the bottom inset comes
     * from ThemeColors.bottomOffset. Exceptions are caught and printed, not thrown.
     */
    public void adjustListPadding() {
        try {
            int title = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 46);
            int bottom = ThemeColors.bottomOffset;
            AdLayoutUtils.adjustLayout(mLvPost, title, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the first adapter item whose id, as a string, equals bean.name and patches it. index
     * -1 sets the like state from selected, 0 adds a comment, 1 removes one (not below zero), and
     * any other index only refreshes the list.
     */
    public void onEventMainThread(PostChangeEvent bean) {
        if (adapter == null || adapter.getItems().size() <= 0) {
            return;
        }
        boolean needUpdate = false;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            LifeTimeMainBgBean data = ((LifeTimeMainBgBean) adapter.getItems().get(i));
            if (TextUtils.equals(data.id + "", bean.name)) {
                // A like change happens only if the state actually flips: an item with isLike 0
                // and likeCount 5 becomes 1 and 6 after a selected event, and a repeated identical
                // event changes nothing.
                if (bean.index == -1) {
                    if (bean.selected) {
                        if (data.isLike == 0) {
                            data.isLike = 1;
                            data.likeCount++;
                            needUpdate = true;
                        }
                    } else {
                        if (data.isLike == 1) {
                            data.isLike = 0;
                            // The count never drops below zero, even if it was already 0 while
                            // marked liked.
                            if (data.likeCount >= 1)
                                data.likeCount--;
                            needUpdate = true;
                        }
                    }
                } else if (bean.index == 0) {
                    data.comments++;
                    needUpdate = true;
                } else if (bean.index == 1) {
                    if (data.comments >= 1)
                        data.comments--;
                    needUpdate = true;
                } else {
                    needUpdate = true;
                }
                if (needUpdate) {
                    adapter.notifyDataSetChanged();
                }
                // Only the first matching item is updated.
                break;
            }
        }
    }

    /**
     * Clears the in-flight flag and cancels any requests registered under TAG, so a new request
     * can start at once.
     */
    void resetLoading() {
        loading = false;
        ApiRequest.cancelRequest(TAG, context);
    }

    @Override
    public void scrollToTop() {
        try {
            if (mLvPost != null) {
                // The ACTION_CANCEL event ends any touch gesture the list is tracking before the
                // jump to row 0.
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mLvPost.dispatchTouchEvent(event);
                mLvPost.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefreshRequested(boolean scroll) {
        scrollToTop();
        // While a refresh is already running, nothing happens. Otherwise loading is reset first so
        // the page-1 request from the refresh listener is not dropped as a duplicate.
        if (mRlPullRefresh != null && !mRlPullRefresh.isRefreshing()) {
            resetLoading();
            mRlPullRefresh.startRefresh();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    // ProfileSlot is posted 500 ms later on the default EventBus, unless the
                    // fragment has been detached by then.
                    EventBus.getDefault().post(new ProfileSlot());

                }
            }, 500);
        }
    }

    @Override
    public void onTabShown() {
        // Page views are tracked with the same circle id that requestPage loads.
        JSONObject finalTrackInfo = new JSONObject();
        try {
            finalTrackInfo.put("circle_id", "27");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventTracker.trackEvent("page_view", -31L, 7, 0, "", finalTrackInfo + "");
    }

    /**
     * These interface callbacks do no work for this feed; isDefaultTab returns false so this page
     * is never marked as the default tab.
     */
    @Override
    public void onRefreshAdapter() {
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void refreshAdapter() {
    }

    @Override
    public boolean isDefaultTab() {
        return false;
    }

    @Override
    public void removeAdItems(boolean isVisible) {
    }
}
