/*
 * Drives the search screen. It loads local items, the user's albums, the search history and the
 * hot list into a SearchView, runs keyword searches, and reports search clicks to get a jump link.
 * Data comes from SearchRepository and AlbumApi through Callbacks.EmptyListener. In this code the
 * results arrive in onFailure, onSuccess only shows the loading dialog, and onCancel takes the
 * fallback path. The isLogin flag, set by initSearch, handleLocalUgcDataList or setLogin, decides
 * whether album requests are made. mSearchLocalList is the one history list that is shown, edited
 * and saved.
 */
package cn.ralvitor.ecalendar.tools.find.presenter;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.album.MineAlbumListBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchHotBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchLocalBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchUrlBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumCountEvent;
import cn.ralvitor.ecalendar.tools.find.model.SearchRepository;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;
import cn.ralvitor.ecalendar.tools.find.view.SearchView;

import de.greenrobot.event.EventBus;
import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchPresenter implements Presenter {
    private SearchView mView;
    private SearchRepository mModel;
    private AlbumApi mAlbumModel;
    private List<SearchLocalBean> mSearchLocalList;
    /**
     * Read inside async callbacks, so its value when the callback runs, not when the request is
     * made, decides whether albums are fetched.
     */
    private boolean isLogin;

    public SearchPresenter(SearchView view) {
        mView = view;
        mModel = new SearchRepository();
        mAlbumModel = new AlbumApi();
        mSearchLocalList = new ArrayList<>();
    }

    /**
     * 初始化搜索界面数据
     *
     * @param isLogin 是否登录
     */
    public void initSearch(boolean isLogin) {
        // The three loads are independent of each other; only the first one writes isLogin or
        // reads it.
        handleLocalUgcDataList(isLogin);
        handleLocalList();
        requestHotList();
    }

    /**
     * 初始化本地UGC列表
     *
     * @param isLogin 是否登录
     */
    public void handleLocalUgcDataList(boolean isLogin) {
        this.isLogin = isLogin;
        mModel.loadCategoryItems(new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object o) {
                // The repository's item list arrives here and becomes the start of the merged
                // list. A cancel starts from an empty list instead.
                List<AlbumItem> bean = (List<AlbumItem>) o;
                handleAlbumData(bean);
            }

            @Override
            public void onCancel(Object o) {
                handleAlbumData(new ArrayList<>());
            }
        });
    }

    private void handleAlbumData(final List<AlbumItem> albums) {
        if (isLogin) {
            // Adds Integer.MAX_VALUE (2,147,483,647 ms, about 24.8 days) to the current time, and
            // passes that time with 5 to the album request.
            long bastTime = System.currentTimeMillis() + Integer.MAX_VALUE;
            mAlbumModel.getMineAlbumList(bastTime, 5, new Callbacks.EmptyListener() {
                @Override
                public void onFailure(Object o) {
                    MineAlbumListBean.MineAlbumBean bean = (MineAlbumListBean.MineAlbumBean) o;
                    // Posts the album total on the default EventBus before the list is merged, so
                    // subscribers get the count even when the list is empty.
                    EventBus.getDefault().post(new AlbumCountEvent(bean.getTotal_count()));
                    List<MineTimeAlbumBean> ugcList = bean.getList();
                    if (ugcList != null && !ugcList.isEmpty()) {
                        for (MineTimeAlbumBean item : ugcList) {
                            AlbumItem itemBean = new AlbumItem();
                            itemBean.setId(item.getId());
                            // 256 marks an album entry. handleSearchUgcClick uses this mark to
                            // open the album instead of a table entry.
                            itemBean.setType(256);
                            itemBean.setTitle(item.getTitle());
                            itemBean.setTime(item.getBaseTime());
                            albums.add(itemBean);
                        }
                    }
                    // For example, 3 local items plus 4 albums give 7 entries, which are sorted
                    // newest first and cut to 5. If the album request is cancelled, the local
                    // items alone are shown.
                    mView.showUgcList(sortData(albums, true));
                }

                @Override
                public void onCancel(Object o) {
                    mView.showUgcList(sortData(albums, true));
                }
            });

        } else {
            mView.showUgcList(sortData(albums, true));
        }
    }

    /**
     * 初始化本地历史搜索列表
     */
    private void handleLocalList() {
        // The field is replaced by the repository's list. A null or empty result is swapped for a
        // new list, so saveLocalSearch has a list to add to.
        mSearchLocalList = mModel.getLocalSearchHistory();
        if (mSearchLocalList == null || mSearchLocalList.isEmpty()) {
            mSearchLocalList = new ArrayList<>();
            mView.showLocalEmpty();
        } else {
            mView.showLocalList(mSearchLocalList);
        }
    }

    /**
     * 请求热搜列表
     */
    public void requestHotList() {
        mModel.requestHotSearch(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object o) {
                // Here onSuccess only opens the loading dialog; the other two callbacks close it.
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object o) {
                mView.hideLoadingDialog();
                // A null result hides the dialog but leaves the hot section unchanged, whereas a
                // cancel shows the empty hint.
                if (o != null) {
                    List<SearchHotBean> bean = (List<SearchHotBean>) o;
                    handleHotSearch(bean);
                }
            }

            @Override
            public void onCancel(Object o) {
                mView.hideLoadingDialog();
                handleHotSearch(null);
            }
        });
    }

    private void handleHotSearch(List<SearchHotBean> list) {
        if (list == null || list.isEmpty()) {
            mView.showHotEmpty();
        } else {
            mView.showHotList(list);
        }
    }

    /**
     * 关键字搜索
     *
     * @param keyword 关键字
     */
    public void handleKeywordSearch(final String keyword) {
        // A null or empty keyword shows the empty hint and sends no request.
        if (StringUtils.isEmptyOrNull(keyword)) {
            mView.showKeywordEmpty();
            return;
        }
        queryKeywordUgcData(keyword);
    }

    /**
     * 查询搜索关键字数据
     *
     * @param keyword 关键字
     */
    public void queryKeywordUgcData(final String keyword) {
        mModel.searchItems(keyword, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object o) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object o) {
                // The local matches start the merged list. On cancel an empty list is used
                // instead, and album matches may still be added to it.
                List<AlbumItem> bean = (List<AlbumItem>) o;
                requestSearchAlbum(keyword, bean);
            }

            @Override
            public void onCancel(Object o) {
                requestSearchAlbum(keyword, new ArrayList<>());
            }
        });
    }

    private void requestSearchAlbum(final String keyword, final List<AlbumItem> albums) {
        // Logged-out users get only the local matches. In both paths the list is sorted newest
        // first without the five-item cut, then the search is reported and the dialog is hidden.
        if (isLogin) {
            mAlbumModel.searchAlbum(keyword, new Callbacks.EmptyListener() {
                @Override
                public void onFailure(Object o) {
                    List<AlbumItem> bean = (List<AlbumItem>) o;
                    if (bean != null && !bean.isEmpty()) {
                        for (AlbumItem item : bean) {
                            // Marking each album result 256 lets a tap on it open the album.
                            item.setType(256);
                        }
                        albums.addAll(bean);
                    }
                    mView.showKeywordUgcList(sortData(albums, false));
                    requestInputSearchResult(keyword);
                    mView.hideLoadingDialog();
                }

                @Override
                public void onCancel(Object o) {
                    mView.showKeywordUgcList(sortData(albums, false));
                    requestInputSearchResult(keyword);
                    mView.hideLoadingDialog();
                }
            });
        } else {
            mView.showKeywordUgcList(sortData(albums, false));
            requestInputSearchResult(keyword);
            mView.hideLoadingDialog();
        }
    }

    private void requestInputSearchResult(final String keyword) {
        // Reports a typed search as kind 1 with id 0; the hot-list path uses kind 2 with the hot
        // item's id.
        mModel.reportSearchClick(1, keyword, 0L, new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object o) {
                mView.hideLoadingDialog();
                if (o != null) {
                    SearchUrlBean.SearchUrl bean = (SearchUrlBean.SearchUrl) o;
                    // With an empty url, neither view call happens. A cancel instead passes an
                    // empty keyword and url to showUrl and still reports the keyword through
                    // showInputResult.
                    if (!StringUtils.isEmptyOrNull(bean.getUrl())) {
                        mView.showUrl(keyword, bean.getUrl());
                        mView.showInputResult(keyword);
                    }
                }
            }

            @Override
            public void onCancel(Object o) {
                mView.showUrl("", "");
                mView.showInputResult(keyword);
            }
        });
    }

    /**
     * 删除本地搜索记录
     */
    public void handleDeleteLocalSearch() {
        if (mSearchLocalList != null) {
            // Clears the shared list in place and then saves it, so the stored history becomes
            // empty too.
            mSearchLocalList.clear();
        }
        mView.showLocalEmpty();
        handleSaveLocalList();
    }

    private void handleSaveLocalList() {
        // No scheduler is set, so the save runs on the calling thread when subscribe() is called.
        Observable.create(subscriber -> {
            mModel.saveLocalSearchHistory(mSearchLocalList);
        }).subscribe();
    }

    /**
     * 请求热搜结果
     *
     * @param keyword 搜索关键字
     * @param id      热搜id
     */
    public void requestHotSearchResult(final String keyword, long id) {
        // Reports a hot-list tap with the hot item's id. A returned url is opened; an empty url
        // shows the network error.
        mModel.reportSearchClick(2, keyword, id, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object o) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object o) {
                mView.hideLoadingDialog();
                if (o != null) {
                    SearchUrlBean.SearchUrl bean = (SearchUrlBean.SearchUrl) o;
                    if (!StringUtils.isEmptyOrNull(bean.getUrl())) {
                        mView.openUrl(bean.getUrl());
                    } else {
                        mView.showNetException();
                    }
                }
            }

            @Override
            public void onCancel(Object o) {
                mView.hideLoadingDialog();
                // A cancel that carries a String shows it as a toast; any other cancel value shows
                // the network error.
                if (o instanceof String) {
                    mView.showToast((String) o);
                } else {
                    mView.showNetException();
                }
            }
        });
    }

    /**
     * 保存搜索记录
     */
    public void saveLocalSearch(String keyword) {
        // A keyword that is already in the history returns early, so it is neither added again nor
        // moved to the front.
        for (SearchLocalBean item : mSearchLocalList) {
            if (StringUtils.isEqual(keyword, item.getKeyword())) {
                return;
            }
        }
        SearchLocalBean localBean = new SearchLocalBean();
        localBean.setKeyword(keyword);
        // New keywords go to index 0, so the newest search is listed first. The whole list is
        // saved after each addition.
        mSearchLocalList.add(0, localBean);
        mView.showLocalList(mSearchLocalList);
        handleSaveLocalList();
    }

    /**
     * 处理UGC日历的点击
     *
     * @param item 点击的UGC条目
     */
    public void handleSearchUgcClick(AlbumItem item) {
        // Albums are marked 256 in handleAlbumData and requestSearchAlbum. Any other type is
        // treated as a table item and rebuilt from its id, type and title.
        if (item.getType() == 256) {
            mView.openUgc(item.getId());
        } else {
            EcalendarTableDataBean dataBean = new EcalendarTableDataBean();
            dataBean.eventId = (int) item.getId();
            dataBean.lineType = item.getType();
            dataBean.title = item.getTitle();
            mView.openTableData(dataBean);
        }
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    @Override
    public void clear() {
        // Cancels the hot list, url and album list requests held by the two models.
        mModel.cancelHotRequest();
        mModel.cancelUrlRequest();
        mAlbumModel.cancelAlbumList();
    }

    /**
     * 将相册和日历的条目按时间排序
     *
     * @param limited True 截取前5条
     *                False 不截取
     */
    private List<AlbumItem> sortData(List<AlbumItem> items, boolean limited) {
        // A null or empty list is returned as it is, so the view may receive null.
        if (items == null || items.isEmpty()) {
            return items;
        }
        // Sorts in place by time, larger first: times 3, 9, 5 become 9, 5, 3. Entries with equal
        // times keep their order, because Collections.sort is stable.
        Collections.sort(items, (bean1, bean2) -> {
            if (bean1.getTime() < bean2.getTime()) {
                return 1;
            }
            if (bean1.getTime() > bean2.getTime()) {
                return -1;
            }
            return 0;
        });
        // The list is cut after sorting, so the five newest are kept.
        if (limited && items.size() > 5) {
            // subList returns a view of the sorted list, not a copy.
            items = items.subList(0, 5);
        }
        return items;
    }
}
