/*
 * Pages the user's album timeline for a TimeAlbumView and applies album-change events to an
 * already loaded list. requestAlbumList keeps a time cursor in mQueryTime. A refresh resets the
 * cursor to now, and each non-empty page moves it to that page's start_time, so the next call
 * fetches the following page. handleAlbumChanged edits the list in place and tells the view which
 * index changed. clear cancels the album-list request.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.MineAlbumListBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumCountEvent;
import cn.ralvitor.ecalendar.tools.album.view.TimeAlbumView;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description 相册时光轴逻辑控制
 */
public class AlbumListPresenter implements Presenter {
    private static final int FLAG_DEFAULT_PAGE_SIZE = 20;
    private TimeAlbumView mView;
    private AlbumApi mModel;
    /**
     * Paging cursor. It is only reset on refresh and only advanced by a non-empty page, so an
     * empty or failed page leaves it where it was.
     */
    private long mQueryTime;

    public AlbumListPresenter(TimeAlbumView view) {
        this.mView = view;
        mModel = new AlbumApi();
    }

    /**
     * 获取相册时光轴列表
     */
    public void requestAlbumList(boolean isRefresh) {
        // A load-more call reuses the cursor left by the previous page. A load-more before any
        // refresh queries with time 0.
        if (isRefresh) {
            mQueryTime = System.currentTimeMillis();
        }
        mModel.getMineAlbumList(mQueryTime, FLAG_DEFAULT_PAGE_SIZE, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object object) {
                mView.hideLoadingDialog();
                // The page arrives in onFailure. The total count is broadcast as an AlbumCountEvent
                // for every page, including empty ones.
                MineAlbumListBean.MineAlbumBean mineAlbumBean = (MineAlbumListBean.MineAlbumBean) object;
                EventBus.getDefault().post(new AlbumCountEvent(mineAlbumBean.getTotal_count()));
                List<MineTimeAlbumBean> list = mineAlbumBean.getList();
                // A null list counts the same as an empty one. Neither moves the cursor, so the
                // next load-more repeats the same query time.
                if (list != null && !list.isEmpty()) {
                    // Example: a page whose start_time is 1500 makes the next load-more request
                    // start from 1500.
                    mQueryTime = mineAlbumBean.getStart_time();
                    if (isRefresh) {
                        mView.showTimeAlbums(list);
                    } else {
                        mView.appendTimeAlbums(list);
                    }
                } else {
                    // For an empty page, a refresh calls showLoading while a load-more calls
                    // hideLoading.
                    if (isRefresh) {
                        mView.showLoading();
                    } else {
                        mView.hideLoading();
                    }
                }
                // These calls depend only on isRefresh, not on whether the page had items.
                if (isRefresh) {
                    mView.hideEmptyView();
                } else {
                    mView.showRetry();
                }
            }

            @Override
            public void onCancel(Object object) {
                // On a refresh error the empty view is shown first and is then hidden again a few
                // steps later by the shared tail below.
                if (isRefresh) {
                    mView.showEmptyView();
                }
                if (object instanceof String) {
                    mView.showToast((String) object);
                } else {
                    mView.showNetException();
                }
                mView.hideLoadingDialog();
                if (isRefresh) {
                    mView.hideEmptyView();
                } else {
                    mView.showRetry();
                }
            }
        });
    }

    /**
     * 处理相册的变化
     */
    public void handleAlbumChanged(AlbumChangeEvent message, List<MineTimeAlbumBean> list) {
        // 2: 封面变化
        if (2 == message.type) {
            // Only entries of type 1 are matched, by id against message.albumId. The first
            // match is updated and its index goes to the view. If no entry matches, nothing
            // changes.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1 && list.get(i).getId() == message
                        .albumId) {
                    list.get(i).setCover(message.label);
                    mView.showSelectedTab(i);
                    return;
                }
            }
        // 0: 标题变化
        } else if (message.type == 0) {
            // A title change (type 0) uses the same first-match rule as the cover change, with
            // label as the new title.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1 && list.get(i).getId() == message.albumId) {
                    list.get(i).setTitle(message.label);
                    mView.showSelectedTab(i);
                    return;
                }
            }
        // 3: 相册删除
        } else if (3 == message.type) {
            // Type 3 does not remove anything from the list. It only finds the index of the
            // matching album and hands it to showTabCount.
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1 && list.get(i).getId() == message.albumId) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mView.showTabCount(position);
            }
        // 4: 状态变为1
        } else if (4 == message.type) {
            // Type 4 needs no label. It sets the first matching album's state to 1 and reselects
            // its tab.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1 && list.get(i).getId() == message.albumId) {
                    list.get(i).setState(1);
                    mView.showSelectedTab(i);
                    return;
                }
            }
        }
    }

    @Override
    public void clear() {
        // Cancels only the album-list request started by requestAlbumList.
        mModel.cancelAlbumList();
    }
}
