/*
 * Loads the history-photo list through AlbumApi and reports the outcome to an UploadView. The
 * listener's onSuccess only shows the loading dialog. onFailure receives an
 * UploadPhotoResponseBean and passes it to the view. onCancel shows either a message or a network
 * error. clear cancels the pending request.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import android.annotation.SuppressLint;

import cn.ralvitor.ecalendar.bean.net.album.UploadPhotoResponseBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.UploadView;

/**
 * Description 历史上传的P逻辑控制
 */
public class AlbumHistoryPresenter implements Presenter {

    public static final String CACHE_KEY_HISTORY_UPLOAD = "HISTORY_UPLOAD_CACHE";

    private UploadView mView;
    private AlbumApi mModel;

    @SuppressLint("UseSparseArrays")
    public AlbumHistoryPresenter(UploadView view) {
        this.mView = view;
        mModel = new AlbumApi();
    }

    /**
     * 获取历史图片列表
     * @param time
     */
    public void requestHistoryPhotosList(long time) {
        // The page size is fixed at 200, and time is passed through unchanged as the query point.
        mModel.getHistoryPhotos(time, 200, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object object) {
                mView.hideLoadingDialog();
                mView.showUploadResult((UploadPhotoResponseBean) object);
            }

            @Override
            public void onCancel(Object object) {
                // A String payload is shown as a toast; any other payload, including null, gives
                // the generic network-error prompt.
                if (object instanceof String) {
                    mView.showToast((String) object);
                } else {
                    mView.showCheckNetError();
                }
                // Both dialogs are hidden after an error, so neither stays open when the request
                // ends this way.
                mView.hideLoadingDialog();
                mView.hideUploadDialog();
            }
        });
    }

    @Override
    public void clear() {
        mModel.cancelHistoryPhotos();
    }
}
