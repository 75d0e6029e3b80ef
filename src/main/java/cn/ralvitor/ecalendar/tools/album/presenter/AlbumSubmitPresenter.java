/*
 * Builds the AlbumBean that an AlbumView previews before publishing, and checks edited content
 * against the sensitive-content report held in AlbumDataManager. handleSubmitInfo turns pictures,
 * music, template and text fields into one AlbumBean. For an adjusted publish it first calls
 * hasAdjustData, and any flagged hit stops the build and refreshes the view instead.
 * checkErrorData runs a similar scan on an IO thread and reports the result as two flags for
 * setActionState. handleDeleteAdjustAlbum posts a type-3 AlbumChangeEvent and then asks the server
 * to delete the album whose id AlbumDataManager returns from getLastTime.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveContent;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.model.state.AlbumFlags;
import cn.ralvitor.ecalendar.tools.album.view.AlbumView;
import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 图片编辑逻辑控制
 */
public class AlbumSubmitPresenter implements Presenter {
    private AlbumView mView;
    private AlbumApi mModel;

    public AlbumSubmitPresenter(AlbumView view) {
        this.mView = view;
        this.mModel = new AlbumApi();
    }

    /**
     * 处理发布按钮的点击事件，每次都要发netbean,然后在展示bean
     * @param isAdjust  是否是调整发布
     * @param list      图片列表
     * @param music     音乐
     * @param template  模板
     * @param title     作品标题
     * @param story     作品故事
     * @param producer  制作人
     * @param musicName  音乐名称
     * @param tplName    模板名称
     */
    public void handleSubmitInfo(boolean isAdjust, List<PictureBean> list, MusicBean music, ModuleBean template, String
            title, String story, String producer, String musicName, String tplName) {
        // Only adjusted publishes are checked. If any title, story, producer, caption or image is
        // still flagged, no album is built.
        if (isAdjust && hasAdjustData(list, title, story, producer)) {
            mView.refreshData();
            return;
        }
        AlbumBean detailBean = new AlbumBean();
        //如果是调整发布，则需要ID
        if (isAdjust && AlbumDataManager.getInstance().getLastTime() >= 0) {
            detailBean.setId(AlbumDataManager.getInstance().getLastTime());
        } else {
            //否则给一个-1
            detailBean.setId(-1);
        }
        List<AlbumBean.PhotosBean> tempList = new ArrayList<>();
        for (PictureBean tempBean : list) {
            // Each picture flagged as cover overwrites the cover URL, so the last flagged picture
            // wins. With none flagged, the cover is never set.
            if (tempBean.isCover()) {
                detailBean.setCover(tempBean.getNetPath());
            }
            AlbumBean.PhotosBean photosBean = new AlbumBean.PhotosBean();
            photosBean.setText(tempBean.getSubTitle());
            photosBean.setUrl(tempBean.getNetPath());
            tempList.add(photosBean);
        }
        detailBean.setPhotos(tempList);
        // Template id -1 means no template. In that case the tpl id is -1 and the name comes from
        // the tplName argument rather than the template bean.
        boolean isSelectModule = template.getId() != -1;
        if (isSelectModule) {
            detailBean.setTplId(template.getId());
            detailBean.setTplName(template.getName());
            // Music id -1 means no picked track: the URL is empty and the name is the caller's
            // musicName. Any other id takes URL and name from the music bean. This rule is the
            // same in both template branches.
            if (music.getId() == -1) {
                detailBean.setMusicId(music.getId());
                detailBean.setMusicUrl("");
                detailBean.setMusicName(musicName);
            } else {
                detailBean.setMusicId(music.getId());
                detailBean.setMusicUrl(music.getMusicUrl());
                detailBean.setMusicName(music.getName());
            }
        } else {
            detailBean.setTplId(-1);
            detailBean.setTplName(tplName);
            if (music.getId() == -1) {
                detailBean.setMusicId(music.getId());
                detailBean.setMusicUrl("");
                detailBean.setMusicName(musicName);
            } else {
                detailBean.setMusicId(music.getId());
                detailBean.setMusicUrl(music.getMusicUrl());
                detailBean.setMusicName(music.getName());
            }
        }
        detailBean.setTitle(title);
        detailBean.setStory(story);
        detailBean.setProducer(producer);
        mView.showAlbum(detailBean);
    }

    @Override
    public void clear() {

    }

    /**
     * 获得是否有可调整的数据
     */
    private boolean hasAdjustData(List<PictureBean> list, String title, String story, String producer) {
        // Returns true at the first hit. The order is title, story, producer, then pictures. A
        // missing report or missing detail means nothing is flagged.
        AlbumDetailResponseBean.DataBean.SensitiveInfo sensitiveInfo = AlbumDataManager.getInstance()
                .getSensitiveInfo();
        if (sensitiveInfo == null) {
            return false;
        }
        SensitiveInfo.SensitiveDetail detail = sensitiveInfo.sensitive_detail;
        if (detail == null) {
            return false;
        }

        SensitiveContent titleContent = detail.title;
        SensitiveContent storyContent = detail.story;
        SensitiveContent producerContent = detail.producer;
        // A text field counts only when it is non-empty, its report section and txt exist, and it
        // contains any of the listed hit strings.
        if (!StringUtils.isEmptyOrNull(title) && titleContent != null && titleContent.txt != null && StringUtils
                .containsAny(title, titleContent.txt.hits)) {
            return true;
        }

        if (!StringUtils.isEmptyOrNull(story) && storyContent != null && storyContent.txt != null && StringUtils
                .containsAny(story, storyContent.txt.hits)) {
            return true;
        }

        if (!StringUtils.isEmptyOrNull(producer) && producerContent != null && producerContent.txt != null && StringUtils
                .containsAny(producer, producerContent.txt.hits)) {
            return true;
        }

        if (list == null || list.isEmpty()) {
            return false;
        }

        for (PictureBean pictureBean : list) {
            if (pictureBean.sensitiveContent == null) {
                continue;
            }
            // Any image report flags the picture, whatever its caption says.
            if (pictureBean.sensitiveContent.img != null) {
                return true;
            }
            if (pictureBean.sensitiveContent.txt != null && StringUtils.containsAny(pictureBean.getSubTitle(),
                    pictureBean.sensitiveContent.txt.hits)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理是否有出错的图片
     */
    public void checkErrorData(boolean isAdj, List<PictureBean> list, String title, String story, String producer) {
        // Non-adjusted publishes have no report to check, so the view's action state is left
        // untouched.
        if (!isAdj) {
            return;
        }

        // Unlike hasAdjustData, every field and picture is checked. Image hits set uploading and
        // text hits set deleted, so both flags can end up true.
        Observable.<AlbumFlags>create(emitter -> {

            AlbumFlags flag = new AlbumFlags();
            AlbumDetailResponseBean.DataBean.SensitiveInfo sensitiveInfo = AlbumDataManager.getInstance()
                    .getSensitiveInfo();
            // Each early exit still emits the default AlbumFlags, so the view always gets exactly
            // one state update.
            if (sensitiveInfo == null) {
                emitter.onNext(flag);
                return;
            }
            SensitiveInfo.SensitiveDetail detail = sensitiveInfo.sensitive_detail;
            if (detail == null) {
                emitter.onNext(flag);
                return;
            }

            SensitiveContent titleContent = detail.title;
            SensitiveContent storyContent = detail.story;
            SensitiveContent producerContent = detail.producer;
            if (!StringUtils.isEmptyOrNull(title) && titleContent != null && titleContent.txt != null && StringUtils
                    .containsAny(title, titleContent.txt.hits)) {
                flag.deleted = true;
            }

            if (!StringUtils.isEmptyOrNull(story) && storyContent != null && storyContent.txt != null && StringUtils
                    .containsAny(story, storyContent.txt.hits)) {
                flag.deleted = true;
            }

            if (!StringUtils.isEmptyOrNull(producer) && producerContent != null && producerContent.txt != null &&
                    StringUtils.containsAny(producer, producerContent.txt.hits)) {
                flag.deleted = true;
            }

            if (list == null || list.isEmpty()) {
                emitter.onNext(flag);
                return;
            }

            for (PictureBean pictureBean : list) {
                if (pictureBean.sensitiveContent == null) {
                    continue;
                }
                if (pictureBean.sensitiveContent.img != null) {
                    flag.uploading = true;
                    continue;
                }
                if (pictureBean.sensitiveContent.txt != null && StringUtils.containsAny(pictureBean.getSubTitle(),
                        pictureBean.sensitiveContent.txt.hits)) {
                    flag.deleted = true;
                }
            }

            emitter.onNext(flag);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumFlags>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onNext(AlbumFlags albumFlags) {
                mView.setActionState(albumFlags.uploading, albumFlags.deleted);
            }

            @Override
            public void onError(Throwable throwable) {}
        });
    }

    /**
     * 删除调整过程中的临时图片所属于的相册
     */
    public void handleDeleteAdjustAlbum() {
        // The value from getLastTime is used as the album id. A negative value means there is no
        // adjusted album, and nothing is posted or deleted.
        final long albumId = AlbumDataManager.getInstance().getLastTime();
        if (albumId < 0) {
            return;
        }
        AlbumChangeEvent resetAllItem = new AlbumChangeEvent();
        // 3: 相册删除
        resetAllItem.type = 3;
        resetAllItem.albumId = albumId;
        // Type 3 is the delete message that AlbumListPresenter.handleAlbumChanged matches by
        // albumId. It is posted before the delete request, whatever that request returns.
        EventBus.getDefault().post(resetAllItem);
        // The id is sent as a decimal string. The outcome is not reported to the view; only the
        // onFailure path writes a log line.
        mModel.deleteAlbum(String.valueOf(albumId), new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {}

            @Override
            public void onFailure(Object object) {
                Logger.print("delete adjust album success, and id is [" + albumId + "]");
            }

            @Override
            public void onCancel(Object object) {}
        });
    }
}
