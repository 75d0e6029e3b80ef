/*
 * Builds the local music list for a MusicListView. The lookup and merge run on a worker thread,
 * and the result is handed back on the main thread. Each local track whose id also appears in the
 * cached list from getCachedMusicList(0) is marked with upload status 2 and given the cached music
 * URL. The view shows the list if it is non-empty, and otherwise is asked to refresh. The loading
 * dialog opens before the work and closes after it.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.MusicListView;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Description 本地音乐逻辑控制
 */
public class AlbumLocalMusicPresenter implements Presenter {

    private MusicListView mView;
    private AlbumApi mModel;

    @SuppressLint("UseSparseArrays")
    public AlbumLocalMusicPresenter(MusicListView view) {
        this.mView = view;
        mModel = new AlbumApi();
    }

    /**
     * 获取本地音乐列表
     */
    public void getLocalMusicList() {
        mView.showLoadingDialog();
        // Each call creates a new cached thread pool and submits a single task to it.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicBean> localMusics = mModel.getLocalMusicList();
                List<MusicBean> musicBeans = mModel.getCachedMusicList(0);
                // Every local track is compared with every cached entry, so all id matches are
                // applied. If the cached list is null or empty, the local list is shown unchanged.
                if (localMusics != null && musicBeans != null && musicBeans.size() > 0) {
                    for (MusicBean musicBean : localMusics) {
                        for (int i = 0; i < musicBeans.size(); i++) {
                            if (musicBean.getId() == musicBeans.get(i).getId()) {
                                // Example: local id 5 and cached id 5 give status 2 and the cached
                                // entry's URL on the local bean.
                                musicBean.setUploadStatus(2);
                                musicBean.setMusicUrl(musicBeans.get(i).getMusicUrl());
                            }
                        }
                    }
                }
                // The view calls are posted to the main looper because the merge ran on a worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (localMusics != null && localMusics.size() > 0) {
                            mView.showMusicList(localMusics);
                        } else {
                            mView.refreshMusicList();
                        }
                        mView.hideLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    public void clear() {
        // Cancels three AlbumApi requests: music list, music types and history photos.
        mModel.cancelMusicList();
        mModel.cancelMusicTypes();
        mModel.cancelHistoryPhotos();
    }
}
