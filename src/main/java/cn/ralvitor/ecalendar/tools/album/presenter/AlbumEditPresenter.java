/*
 * Drives the album edit screen: each public request method calls one AlbumApi request and routes
 * the listener results into the AlbumDetailView, and two methods build picture data locally. In
 * these listeners, onSuccess only shows the loading dialog, onFailure hides it and handles the
 * returned data, and onCancel toasts a String payload and hides the dialog. Uploading chains into
 * requestAlbumDetail with the returned id and posts an AlbumChangeEvent on the EventBus.
 * handleAdjustPic copies a fetched album detail into the AlbumDataManager singleton, the same
 * singleton the other album presenters here read pictures, music, module, subtitle and sensitive
 * info from.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import android.annotation.SuppressLint;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleSubBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.AlbumDetailView;
import cn.ralvitor.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumEditPresenter implements Presenter {

    private AlbumDetailView mView;

    /**
     * Each presenter instance creates its own AlbumApi, and clear cancels requests on that
     * instance only.
     */
    private AlbumApi mModel;

    @SuppressLint("UseSparseArrays")
    public AlbumEditPresenter(AlbumDetailView iView) {
        mView = iView;
        mModel = new AlbumApi();
    }
    /**
     * Submits bean; the listener treats the onFailure payload as the new album's id.
     */
    public void doAlbumUpload(final AlbumBean bean) {
        mModel.submitAlbum(bean, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                mView.hideLoadingDialog();
                mView.hideLoading();

                // The payload is stringified with data + "", e.g. 42 becomes "42"; this request is
                // issued before the event below is built, so it runs even when parsing the id
                // fails.
                requestAlbumDetail(data + "");

                // 发送相册上传事件
                try {
                    // If the payload is not a decimal integer, parseInt throws, the exception
                    // message is logged and no event is posted.
                    AlbumChangeEvent albumChangeEvent = new AlbumChangeEvent();
                    albumChangeEvent.type = -1;
                    // 图片地址
                    albumChangeEvent.label = bean.getCover();
                    // 相册 id
                    albumChangeEvent.albumId = Integer.parseInt(data + "");
                    de.greenrobot.event.EventBus.getDefault().post(albumChangeEvent);
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }

            @Override
            public void onCancel(Object data) {
                // A String payload is a message to show; anything else falls back to the generic
                // network error.
                if (data instanceof String) {
                    mView.showToast((String) data);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Wraps each local file path in a PictureBean with from 0 and status 0, unlike the from 1,
     * status 2 beans built from photo urls in handleAdjustPic. orgs is optional and paired by
     * index: with 3 files and 2 orgs the third bean gets no org. files must not be null.
     */
    public void handlePicAdd(List<String> files, List<Integer> orgs) {
        List<PictureBean> array = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            PictureBean bean = new PictureBean();
            bean.setLocalPath(files.get(i));
            if (orgs != null && i < orgs.size()) {
                bean.setLocalOrg(orgs.get(i));
            }
            bean.setFrom(0);
            bean.setStatus(0);
            array.add(bean);
        }
        mView.showPictures(array);
    }

    /**
     * value and type are passed straight to the view when the server answers true. Any
     * non-Boolean answer only hides the dialog.
     */
    public void upDateAlbum(HashMap map, final String value, final int type) {
        mModel.updateAlbum(map, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                mView.hideLoadingDialog();
                if (data instanceof Boolean) {
                    boolean updated = (boolean) data;
                    if (updated) {
                        mView.showAlbumUpdated(type, value);
                    } else {
                        mView.showToast("更新失败!");
                    }
                }

            }

            @Override
            public void onCancel(Object data) {
                if (data instanceof String) {
                    mView.showToast((String) data);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Deletes the album by id; a true result calls showLoading, while false toasts and closes the
     * page. Unlike the other requests here, a non-String cancel payload calls showNetException
     * rather than showCheckNetError.
     */
    public void deleteAlbum(String id) {
        mModel.deleteAlbum(id, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                mView.hideLoadingDialog();
                if (data instanceof Boolean) {
                    boolean deleted = (boolean) data;
                    if (deleted) {
                        mView.showLoading();
                    } else {
                        mView.showToast("删除失败!");
                        mView.closePage();
                    }
                }
            }

            @Override
            public void onCancel(Object data) {
                if (data instanceof String) {
                    mView.showToast((String) data);
                } else {
                    mView.showNetException();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Fetches the detail for id and hands it to the view only when the payload is an
     * AlbumDetailResponseBean; any other payload is dropped once the dialog hides.
     */
    public void requestAlbumDetail(String id) {
        mModel.getAlbumDetail(id, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                mView.hideLoadingDialog();
                if (data instanceof AlbumDetailResponseBean) {
                    mView.showAlbumDetail((AlbumDetailResponseBean) data);
                }

            }

            @Override
            public void onCancel(Object data) {
                if (data instanceof String) {
                    mView.showToast((String) data);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
                // The cancel path is the only one in this method that asks the view to refresh its
                // pictures.
                mView.refreshPictures();
            }
        });
    }

    /**
     * A null dataBean does nothing; otherwise the music, module and subtitle beans are always
     * saved, even when the detail's fields for them are null.
     */
    public void handleAdjustPic(DataBean dataBean) {
        if(dataBean == null){
            return;
        }
        // setLastTime receives the detail's id before anything else, so it is stored even when the
        // album has no photos.
        AlbumDataManager.getInstance().setLastTime(dataBean.getId());
        String cover = dataBean.getCover();
        // 保存各种编辑过程中相关信息
        if (dataBean.photos != null && !dataBean.photos.isEmpty()) {
            // With null or empty photos the stored picture list is left as it was, not cleared.
            List<PictureBean> pictures = new ArrayList<>();
            for (DataBean.PhotoInfo info : dataBean.photos) {
                PictureBean bean = new PictureBean();
                bean.setFrom(1);
                bean.setType(0);
                bean.setStatus(2);
                bean.setNetPath(info.url);
                bean.setSubTitle(info.text);
                // A photo is marked cover when its url equals the album cover, so two photos
                // sharing that url are both marked, and none is marked when the cover matches no
                // url.
                bean.setCover(StringUtils.isEqual(cover, info.url));
                pictures.add(bean);
            }
            AlbumDataManager.getInstance().setPictures(pictures);
            AlbumDataManager.getInstance().savePictures();
        }
        MusicBean musicBean = new MusicBean();
        musicBean.setId(dataBean.getMusic_id());
        musicBean.setName(dataBean.getMusic_name());
        musicBean.setMusicUrl(dataBean.getMusic_url());
        AlbumDataManager.getInstance().saveMusic(musicBean);

        ModuleBean moduleBean = new ModuleBean();
        moduleBean.setId(dataBean.getTpl_id());
        moduleBean.setName(dataBean.getTpl_name());
        AlbumDataManager.getInstance().saveModule(moduleBean);

        ModuleSubBean subBean = new ModuleSubBean();
        subBean.setTitle(dataBean.getTitle());
        subBean.setStory(dataBean.getStory());
        subBean.setAuthor(dataBean.getProducer());
        AlbumDataManager.getInstance().saveModuleSub(subBean);

        // Sensitive info is only replaced when present, so a detail without it leaves any earlier
        // value in the manager.
        if (dataBean.sensitive_info != null) {
            AlbumDataManager.getInstance().setSensitiveInfo(dataBean.sensitive_info);
        }

    }

    /**
     * Forwards any onFailure payload, null included, to showData with no type check; a non-String
     * cancel payload shows no error and only hides the dialog.
     */
    public void accessRecord(String account, String action) {
        mModel.getAccessRecord(account, action, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                mView.hideLoadingDialog();
                mView.showData(data);
            }

            @Override
            public void onCancel(Object data) {
                if (data instanceof String) {
                    mView.showToast((String) data);
                }
                mView.hideLoadingDialog();
            }
        });
    }

    @Override
    public void clear() {
        // Cancels the update, delete, update-request, submit and access-record calls on this
        // presenter's AlbumApi.
        mModel.cancelUpdateAlbum();
        mModel.cancelDeleteAlbum();
        mModel.cancelUpdateAlbumRequest();
        mModel.cancelSubmitAlbum();
        mModel.cancelAccessRecord();
    }
}
