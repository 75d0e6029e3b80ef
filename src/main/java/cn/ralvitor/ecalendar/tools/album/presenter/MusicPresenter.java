/*
 * Drives a music picker: it loads music categories and per-category track lists, marks the
 * selected track and reports the user's choice. Categories come from the AlbumDataManager cache
 * or, on a miss, from AlbumApi, which adds a local-music category to the fetched list. Fetched
 * track lists are kept in mMusicListCache, while local tracks are read off the main thread each
 * time. initHasAutoMatch should run before any list loads, because it decides whether an
 * auto-match row with id -1 is prepended.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;
import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.MusicSelectView;
import cn.ralvitor.ecalendar.tools.album.component.model.PositionedMusicItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MusicPresenter implements Presenter {

    /**
     * Sentinel category id for the local music tab; handleTypeSelect sends it to local loading
     * instead of the network.
     */
    public static final int LOCAL_MUSIC_TYPE_ID = -4096;

    private MusicSelectView mView;
    private AlbumApi mModel;
    private MusicBean mCurrentMusicBean;
    private int mFrom;
    /**
     * Selected track id; handleMusicUse updates it and checkCurrentList compares it with each
     * item's id to set selection flags.
     */
    private long mCurrentId = -1;
    // key is type id, value is list of music
    private Map<Long, List<MusicBean>> mMusicListCache;
    /**
     * Category now shown, used to ignore repeat clicks and to drop responses for a category the
     * user has already left.
     */
    private AlbumTypeBean mCurrentTypeBean;
    // 如果有自动匹配音乐，则音乐列表要增加一条自动匹配音乐
    private boolean hasAutoMatch;

    @SuppressLint("UseSparseArrays")
    public MusicPresenter(MusicSelectView view) {
        mView = view;
        mModel = new AlbumApi();
        mMusicListCache = new HashMap<>();
    }

    /**
     * 确定默认选中音乐并初始化音乐分类
     * @param id 默认选中音乐id，-1为无音乐
     */
    public void initMusicType(long id) {
        mCurrentId = id;
        // With no preselected track, a placeholder bean with id -1 stands in, and
        // handleSelectFinish treats it as no choice.
        if (mCurrentId == -1) {
            mCurrentMusicBean = new MusicBean();
            mCurrentMusicBean.setId(-1);
        }

        List<AlbumTypeBean> allTypeList = AlbumDataManager.getInstance().getAlbumTypes();
        if (allTypeList != null && !allTypeList.isEmpty()) {
            // Flags on the shared cached list are reset so that the first category is the selected
            // one on entry.
            for (AlbumTypeBean albumTypeBean : allTypeList) {
                albumTypeBean.setSelected(false);
            }
            allTypeList.get(0).setSelected(true);
            mView.showAlbumTypes(allTypeList);
            handleTypeSelect(allTypeList.get(0));
        } else {
            requestMusicType();
        }
    }

    public void requestMusicType() {
        mModel.getMusicTypes(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object response) {
                // This callback only opens the loading dialog; the category list itself arrives in
                // onFailure.
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object response) {
                if (response != null) {
                    List<AlbumTypeBean> list = (List<AlbumTypeBean>) response;
                    AlbumTypeBean bean = new AlbumTypeBean();
                    bean.setId(LOCAL_MUSIC_TYPE_ID);
                    bean.setName("\u672c\u5730");
                    bean.setSelected(false);
                    if (!AlbumDataManager.getInstance().isRestored()) {
                        if (!list.isEmpty()) {
                            // The local category is inserted only while the restored flag is
                            // unset, at index 1, so the first server category stays first and
                            // default; for example [A, B] becomes [A, local, B].
                            list.add(1, bean);
                        } else {
                            list.add(bean);
                        }
                        AlbumDataManager.getInstance().setRestored(true);
                    }

                    if (!list.isEmpty()) {
                        list.get(0).setSelected(true);
                        mView.showAlbumTypes(list);
                        handleTypeSelect(list.get(0));

                        // The list is cached with the local entry in it, so later initMusicType
                        // calls read it without a request.
                        AlbumDataManager.getInstance().setAlbumTypes(list);
                    }
                }

                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object reason) {
                mView.hideLoading();
                if (reason instanceof String) {
                    mView.showToast((String) reason);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    public void handleTypeSelect(AlbumTypeBean clickBean) {
        // A click on the category already shown returns early; the first call always proceeds.
        if (mCurrentTypeBean == null) {
            mCurrentTypeBean = clickBean;
        } else if (mCurrentTypeBean.getId() == clickBean.getId()) {
            return;
        } else {
            mCurrentTypeBean = clickBean;
        }

        if (LOCAL_MUSIC_TYPE_ID == clickBean.getId()) {
            getLocalUploadMusicList();
            // Two tracker events are sent each time the local category becomes current.
            AdEventTracker.trackEvent("click", -2068L, 50, 0, "", "");
            AdEventTracker.trackEvent("page_view", -2068L, 50, 1, "", "");
        } else {
            // A linear lookup over the cached category ids; a hit shows that list with refreshed
            // flags and skips the request.
            for (Long key : mMusicListCache.keySet()) {
                if (key == mCurrentTypeBean.getId()) {
                    MLog.d("Current cache list has this category music list is [" + mCurrentTypeBean.getName() + "]");
                    checkCurrentList(mMusicListCache.get(key));
                    return;
                }
            }
            requestMusicList(mCurrentTypeBean);
        }
    }

    public void refreshLocalMusic() {
        // This expects a category to be selected already, since mCurrentTypeBean is read without a
        // null check.
        if (mCurrentTypeBean.getId() == LOCAL_MUSIC_TYPE_ID) {
            getLocalUploadMusicList();
        }
    }

    public void requestMusicList(AlbumTypeBean bean) {
        // The id is captured so that the response can be matched against whichever category is
        // current when it arrives.
        final long typeId = bean.getId();
        mModel.getMusicList(bean.getId(), new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object response) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object response) {
                if (response != null) {
                    List<MusicBean> list = (List<MusicBean>) response;
                    String firstChar = null;
                    // Only the first track in a run with the same first character keeps it; for
                    // example A, A, B, B becomes A, empty, B, empty. An empty value makes the next
                    // track start a new run.
                    for (MusicBean musicBean : list) {
                        if (StringUtils.isEmptyOrNull(firstChar)) {
                            firstChar = musicBean.getFirstChar();
                        } else if (firstChar.equals(musicBean.getFirstChar())) {
                            musicBean.setFirstChar("");
                        } else {
                            firstChar = musicBean.getFirstChar();
                        }
                    }
                    // The auto-match row goes at index 0, where checkCurrentList expects it.
                    if (hasAutoMatch) {
                        MusicBean autoMatchMusic = new MusicBean();
                        autoMatchMusic.setId(-1);
                        autoMatchMusic.setMatch(true);
                        list.add(0, autoMatchMusic);
                    }
                    // A response for a category the user has already left is cached but not shown.
                    if (mCurrentTypeBean == null || mCurrentTypeBean.getId() == typeId) {
                        checkCurrentList(list);
                    }

                    mMusicListCache.put(typeId, list);
                }
                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object reason) {
                if (reason instanceof String) {
                    mView.showToast((String) reason);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    public void getLocalUploadMusicList() {
        mView.showLoadingDialog();
        // Local tracks are read on a pool thread and the result is posted to the main looper,
        // because Android views may only be touched there.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicBean> musicList = mModel.getCachedMusicList(1);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.hideLoadingDialog();
                        if (hasAutoMatch) {
                            MusicBean autoMatchMusic = new MusicBean();
                            autoMatchMusic.setId(-1);
                            autoMatchMusic.setMatch(true);
                            musicList.add(0, autoMatchMusic);
                        }
                        checkCurrentList(musicList);

                        if (musicList.size() > 0) {
                            mView.showMusicList(musicList);
                        }
                    }
                });
            }
        });
    }

    public void handleMusicUse(List<MusicBean> currentMusicList, MusicBean clickBean) {
        // Clicking the track already chosen does nothing, so no duplicate event is posted.
        if (mCurrentId == clickBean.getId()) {
            return;
        }
        mCurrentMusicBean = clickBean;
        mCurrentId = clickBean.getId();
        for (MusicBean musicBean : currentMusicList) {
            // Flags change only on the list passed in; other cached lists keep old flags until
            // checkCurrentList runs on them.
            musicBean.setSelected(mCurrentId == musicBean.getId());
        }
        mView.refreshMusicList();
        MLog.d("Current select music is [" + mCurrentMusicBean.getName() + "]");
        // Listeners receive the origin value set by initHasAutoMatch together with the chosen
        // track.
        EventBus.getDefault().post(new PositionedMusicItem(mFrom, mCurrentMusicBean));
    }

    private void checkCurrentList(List<MusicBean> currentList) {
        if (currentList != null && !currentList.isEmpty()) {
            // 如果没有选择音乐并且自动匹配不为空，则第0个是自动匹配并设置默认选中，其余都不选中
            if (mCurrentId == -1 && hasAutoMatch) {
                currentList.get(0).setSelected(true);
                for (int i = 1; i < currentList.size(); i ++) {
                    currentList.get(i).setSelected(false);
                }
            } else {
                // Otherwise a row is selected exactly when its id equals mCurrentId, so a track
                // absent from this list leaves every row unselected.
                currentList.get(0).setSelected(mCurrentId == currentList.get(0).getId());
                for (int i = 1; i < currentList.size(); i ++) {
                    currentList.get(i).setSelected(mCurrentId == currentList.get(i).getId());
                }
            }
        }

        // An empty list is still passed to the view; only null is skipped.
        if (currentList != null) {
            mView.showMusicList(currentList);
        }
    }

    public void handleOtherMusicListPlayStatus() {
        // Clears the playing flag on every cached list except the current category's list;
        // mCurrentTypeBean must already be set.
        for (Long key : mMusicListCache.keySet()) {
            if (key == mCurrentTypeBean.getId()) {
                continue;
            }

            if (mMusicListCache.get(key) != null && !mMusicListCache.get(key).isEmpty()) {
                for (MusicBean musicBean : mMusicListCache.get(key)) {
                    musicBean.setPlaying(false);
                }
            }
        }
    }

    public void initHasAutoMatch(int from) {
        mFrom = from;
        // Only origin 256 enables the auto-match row, and the same value makes handleSelectFinish
        // close the page directly.
        if (mFrom == 256) {
            hasAutoMatch = true;
        } else {
            hasAutoMatch = false;
        }
    }

    @Override
    public void clear() {
        // Cancels the pending music list, category and history photo requests.
        mModel.cancelMusicList();
        mModel.cancelMusicTypes();
        mModel.cancelHistoryPhotos();
    }

    public void handleSelectFinish() {
        if (mFrom == 256) {
            mView.closePage();
        } else if (mCurrentMusicBean != null && mCurrentMusicBean.getId() != -1) {
            mView.showMusic(mCurrentMusicBean);
        } else {
            // 没有选中音乐时关闭当前页
            Logger.log("Select none music, so close current page");
            mView.closePage();
        }
    }
}
