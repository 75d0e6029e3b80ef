/*
 * Prepares the subtitle screen of a SensitiveCheckView: it shows the stored pictures, fills title,
 * story and author from AlbumDataManager, and keeps the sensitive-check results for the title,
 * producer and story fields. handleSubInit should run first, because the click and text-change
 * handlers read those three fields and treat null as no result.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveContent;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo.SensitiveDetail;
import cn.ralvitor.ecalendar.bean.net.album.ModuleSubBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.SensitiveCheckView;

public class AlbumSubPresenter implements Presenter {

    private SensitiveCheckView mView;

    /**
     * Set only by handleSubInit when sensitive details exist; a later call without them keeps the
     * old values.
     */
    private SensitiveContent mSensitiveTitle;
    private SensitiveContent mSensitiveProducer;
    private SensitiveContent mSensitiveStory;

    public AlbumSubPresenter(SensitiveCheckView iView) {
        mView = iView;
    }

    public void handleSubInit(String defAuthor) {
        // 图片展示
        handleSubPicture();
        // title和story
        ModuleSubBean cacheSubBean = AlbumDataManager.getInstance().restoreModuleSub();

        SensitiveDetail detail = null;
        SensitiveInfo sensitiveInfo = AlbumDataManager.getInstance().getSensitiveInfo();
        if (sensitiveInfo != null && sensitiveInfo.sensitive_detail != null) {
            detail = sensitiveInfo.sensitive_detail;
            mSensitiveTitle = detail.title;
            mSensitiveProducer = detail.producer;
            mSensitiveStory = detail.story;
        }

        // With a cached bean, an empty author falls back straight to defAuthor; AlbumApi.getAuthor
        // is tried before defAuthor only when there is no cached bean.
        if (cacheSubBean != null) {
            // 如果没有作者，就给一个默认
            if (StringUtils.isEmptyOrNull(cacheSubBean.getAuthor())) {
                cacheSubBean.setAuthor(defAuthor);
            }
            mView.showSensitiveDetail(cacheSubBean, detail);
        } else {
            // 拿设置的默认作者
            String author = AlbumApi.getAuthor();
            if (!StringUtils.isEmptyOrNull(author)) {
                ModuleSubBean bean = new ModuleSubBean();
                bean.setAuthor(author);
                mView.showSensitiveDetail(bean, detail);
            } else {
                ModuleSubBean bean = new ModuleSubBean();
                bean.setAuthor(defAuthor);
                mView.showSensitiveDetail(bean, detail);
            }
        }
    }

    public void handleSubPicture() {
        mView.showPictures(AlbumDataManager.getInstance().getPictures());
    }

    public void handleStoryClick(String key, String callback) {
        if (mSensitiveStory == null || mSensitiveStory.txt == null) {
            mView.showSensitiveTip(key, callback, null);
        } else {
            mView.showSensitiveTip(key, callback, mSensitiveStory.txt);
        }
    }

    public void handleAuthorClick() {
        if (mSensitiveProducer == null || mSensitiveProducer.txt == null) {
            // The cast types the null as a TxtBean for the call.
            mView.showSensitiveText((SensitiveContent.TxtBean) null);
        } else {
            mView.showSensitiveText(mSensitiveProducer.txt);
        }
    }

    /**
     * Forwards the edit range only when the title has hit data; otherwise nothing is sent to the
     * view.
     */
    public void handleSubTitleTextChanged(String key, int start, int before) {
        if (mSensitiveTitle != null && mSensitiveTitle.txt != null && mSensitiveTitle.txt.hits != null) {
            mView.showPhotoCheckResult(key, mSensitiveTitle.txt.hits, start, before);
        } else {
            return;
        }
    }

    @Override
    public void clear() {

    }
}
