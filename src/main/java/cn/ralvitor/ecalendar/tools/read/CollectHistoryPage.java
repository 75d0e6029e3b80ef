/*
 * Builds and drives one tab of the reading area, listing either collected novels (mode 0) or
 * reading history (mode 1), with pull-to-refresh, paging on scroll and a confirm step before
 * deleting. The constructor creates the request helpers and the list loader, inflates the views,
 * then checks login, and starts loading page 1 when the user is logged in. The loader fills the
 * shared CollectListData model and reports back through a FullListener whose callbacks refresh the
 * adapter, switch the empty, loading and footer views, and clear the isLoading guard that loadPage
 * sets. The adapter shows model.items itself, so deletes and removals only edit that list and then
 * call refreshAdapter.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.AbstractLoader;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.read.collect.CollectListLoader;
import cn.ralvitor.ecalendar.tools.read.collect.NovelCollectRequest;
import cn.ralvitor.ecalendar.tools.read.collect.NovelFavoriteRequest;
import cn.ralvitor.ecalendar.tools.read.data.CollectListData;

public class CollectHistoryPage {
    private Activity activity;
    private View rootView;
    private ListView listView;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingViewBottom bottomLoadingView;
    private LoadingView loadingView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView emptyButton;

    private CollectListLoader historyLoader;
    private CollectAdapter adapter;
    /**
     * Receives the loaded rows and the hasMore flag from historyLoader; its items list is also the
     * list the adapter displays.
     */
    private CollectListData model = new CollectListData();
    private NovelCollectRequest removeHelper;
    private NovelFavoriteRequest deleteHelper;
    /**
     * Page number of the most recent request; raised before each scroll-triggered load, then reset
     * to 1 or stepped back by the loader callbacks.
     */
    private int pageIndex = 1;
    /**
     * Adapter position just past the last visible row, counting the 1px header, updated on every
     * scroll event.
     */
    private int lastVisibleIndex;

    private int mode = 0;//0表示收藏夹；1表示历史记录
    /**
     * Blocks loadPage from starting overlapping requests; set in loadPage and cleared only by the
     * listener's onStart.
     */
    private boolean isLoading = false;

    public CollectHistoryPage(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // The order matters: the loader must exist and the views must be inflated before
        // updateLoginState, which touches the loading view and may call loadPage.
        initLoaders();
        initViews();
        updateLoginState();
    }

    private void initLoaders() {
        removeHelper = new NovelCollectRequest();
        deleteHelper = new NovelFavoriteRequest();
        historyLoader = new CollectListLoader();
        historyLoader.setDataHolder(model);
        // These callbacks use view fields that are still null at this point; initViews assigns
        // them before updateLoginState can start any load.
        historyLoader.setListener(new Callbacks.FullListener() {
            @Override
            public void onFailure(Object par1) {
                // Makes the list visible, then binds or refreshes the adapter. The footer loader
                // stays visible only while hasMore is 1, and pageIndex goes back to 1.
                listView.setVisibility(View.VISIBLE);
                refreshAdapter();
                loadingView.hideLoading();
                emptyLayout.setVisibility(View.GONE);
                bottomLoadingView.setLoadingVisibility(model.hasMore == 1 ? View.VISIBLE : View.GONE);
                pageIndex = 1;

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.hideHeader();
                }
                // The visible range is recomputed 500 ms after this callback rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateListOffset();
                    }
                }, 500);
            }

            @Override
            public void onCancel(Object par1) {
                // Only with no rows at all does this turn the empty layout into a network error
                // message and hide its button; rows already shown stay in place.
                if (model.items.size() == 0) {
                    loadingView.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.net_error);
                    emptyButton.setVisibility(View.GONE);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.hideHeader();
                }
            }

            @Override
            public void onPause(Object par1) {
                // Same empty-state handling as onCancel, but it shows the text saying there is no
                // collection or history.
                if (model.items.size() == 0) {
                    loadingView.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_novel_collect_history);
                    emptyButton.setVisibility(View.GONE);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.hideHeader();
                }
            }

            @Override
            public void onResume(Object par1) {
                bottomLoadingView.setLoadingVisibility(View.GONE);
            }

            @Override
            public void onRetry(Object par1) {
                refreshAdapter();
                bottomLoadingView.setLoadingVisibility(model.hasMore == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProgress(Object par1) {
                bottomLoadingView.setLoadingVisibility(View.GONE);
                // Steps pageIndex back by one, so the next scroll-triggered load asks for that
                // page number again.
                pageIndex--;
            }

            @Override
            public void onStart() {
                // This is the only place isLoading returns to false; until the loader calls it,
                // every later loadPage call returns at once.
                isLoading = false;
            }

            @Override
            public void onSuccess(Object par1) {

            }

            @Override
            public void onFinish(Object par1) {

            }
        });
    }

    /**
     * Creates the adapter on the first callback that needs it and hands it model.items directly;
     * later calls only notify, because the adapter already reads the same list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CollectAdapter(activity, mode);
            adapter.setItems(model.items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_reading_collect_history, null);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // A 1px TextView header is added, so each row's adapter position is its model.items index
        // plus one, and onScroll counts the header as a row.
        TextView headerView = new TextView(activity);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);

        bottomLoadingView = new LoadingViewBottom(activity);
        bottomLoadingView.setLoadingVisibility(View.GONE);
        // The header and footer are attached here, before refreshAdapter sets the adapter, which
        // ListView requires on older Android versions.
        listView.addFooterView(bottomLoadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateListOffset();
                    if (model.hasMore == 1) {
                        // For example, 20 items, firstVisibleItem 15 and 6 visible rows give
                        // lastVisibleIndex 21, which is at least 20, so page 2 is requested when
                        // pageIndex was 1.
                        if (lastVisibleIndex >= model.items.size() && !isLoading) {
                            loadPage(++pageIndex);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });

        refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.rl_pull_refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for page 1 and leaves pageIndex as it is.
                loadPage(1);
            }

            @Override
            public void onRefreshCancelled() {
            }
        });
        refreshLayout.setListView(listView);

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
        emptyButton = (TextView) rootView.findViewById(R.id.tv_nodata_btn);
        CalendarUtils.setRoundBackground(emptyButton, 4);
    }

    /**
     * Finds the first row whose id equals novelId and asks the user to confirm; if no row matches,
     * nothing happens.
     */
    public void removeCollect(long novelId) {
        for (int i = 0; i < model.items.size(); i++) {
            final int position = i;
            LifeItemBean tag = (LifeItemBean) model.items.get(i).data;
            long fid = tag.id;
            if (novelId == fid) {
                showDeleteConfirm(position);
                break;
            }
        }
    }

    /**
     * When logged in, shows the spinner, loads page 1 and allows pulling. When logged out, shows
     * the login prompt, blocks pulling, and makes the empty button open LoginTransActivity with
     * request code 100, whose result goes to the hosting activity.
     */
    public void updateLoginState() {
        if (AccountUtils.isLoggedIn(activity)) {
            loadingView.showLoading();
            emptyLayout.setVisibility(View.GONE);
            loadPage(1);
            refreshLayout.setIsCanPullToRefresh(true);
        } else {
            loadingView.hideLoading();
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.login_to_see_novel_collect_history);
            refreshLayout.setIsCanPullToRefresh(false);

            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivityForResult(new Intent(activity, LoginTransActivity.class), 100);
                }
            });
        }
    }

    /**
     * position is captured now and used when OK is pressed; the message and the action both depend
     * on mode, so mode 0 cancels a collect and mode 1 deletes a history entry.
     */
    private void showDeleteConfirm(final int position) {
        final NoticeDialog2 dialog = new NoticeDialog2(this.activity);
        dialog.setTitleText(activity.getString(R.string.wenxintishi));
        if (mode == 0) {
            dialog.setMessage("确定取消收藏吗?");
        } else if (mode == 1) {
            dialog.setMessage("确定删除这条历史记录吗?");
        }
        dialog.setFirstButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    cancelCollect(position);
                } else if (mode == 1) {
                    deleteThread(position);
                }
            }
        });
        dialog.setSecondButton(activity.getString(R.string.btn_cancel), null);
        dialog.show();
    }

    /**
     * Reports a page view under -11 or -12, the same numbers the adapter uses as key prefixes,
     * with 26 matching its page size, then recalculates the visible range after 100 ms.
     */
    public void reportPageView() {
        if (mode == 0) {
            AdEventTracker.trackEvent("page_view", -11L, 26, 0, "", "");
        } else if (mode == 1) {
            AdEventTracker.trackEvent("page_view", -12L, 26, 0, "", "");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateListOffset();
            }
        }, 100);
    }

    /**
     * Removes only the first row whose id matches, then refreshes; an empty list is skipped
     * without any change.
     */
    public void removeFromList(int id) {
        if (model.items.size() > 0) {
            for (int i = 0; i < model.items.size(); i++) {
                LifeItemBean item = (LifeItemBean) model.items.get(i).data;
                if (item.id == id) {
                    model.items.remove(i);
                    refreshAdapter();
                    break;
                }
            }
        }
    }

    /**
     * Mode 0 loads through refresh, and any other mode through loadMore, both with the page number
     * given.
     */
    private void loadPage(int page) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (mode == 0) {
            historyLoader.refresh(activity, page);
        } else {
            historyLoader.loadMore(activity, page);
        }
    }

    /**
     * Reads the id at position when OK is pressed. The row is removed from model.items in the
     * onFailure callback, while onCancel shows the failure toast.
     */
    private void cancelCollect(final int position) {
        long fid = ((LifeItemBean) model.items.get(position).data).id;
        removeHelper.removeNovelCollect(activity, fid, new Callbacks.ResultListener() {

            @Override
            public void onFailure(Object par1) {
                model.items.remove(position);
                refreshAdapter();
            }

            @Override
            public void onCancel(Object par1) {
                CalendarUtils.showToast(activity, "取消收藏失败,请重试");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object par1) {
            }
        });
    }

    /**
     * On success the row at the captured position is removed and the list refreshed; on failure
     * only a toast is shown.
     */
    private void deleteThread(final int position) {
        long id = ((LifeItemBean) model.items.get(position).data).id;
        deleteHelper.deleteHistory(activity, id, new AbstractLoader.ResultListener() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart(Object par1) {
            }

            @Override
            public void onSuccess(Object par1) {
                model.items.remove(position);
                refreshAdapter();
            }

            @Override
            public void onFail(Object par1) {
                CalendarUtils.showToast(activity, activity.getString(R.string.delete_my_thread_failed));
            }
        });
    }

    public View getRootView() {
        return rootView;
    }


    /**
     * The top offset is the status bar height plus the value CalendarUtils.dipToPx returns for 46.
     * It is passed to AdLayoutUtils together with the shared bottom space from ThemeColors.
     */
    private void updateListOffset() {
        int titleHeight = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46.0F);
        int bottomSpace = ThemeColors.bottomSpace;
        AdLayoutUtils.updateVisibleRange(listView, titleHeight, bottomSpace);
    }

    public void onResume() {
    }

    public void onPause() {
    }


}
