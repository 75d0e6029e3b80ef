/*
 * Builds the picture list shown by a PictureListView, either from newly picked file paths or from
 * an existing list, setting the cover flag and attaching sensitive-check results from
 * AlbumDataManager. handleInitPic seeds the view with a single bean of type 1 and no path.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveContent;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean.DataBean.SensitiveInfo.SensitiveDetail;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.view.PictureListView;

import java.util.ArrayList;
import java.util.List;

public class AlbumPicPresenter implements Presenter {

    private PictureListView mView;

    public AlbumPicPresenter(PictureListView iView) {
        mView = iView;
    }

    public void handleInitPic() {
        List<PictureBean> array = new ArrayList<>();
        PictureBean bean = new PictureBean();
        bean.setType(1);
        array.add(bean);
        mView.showPictures(array);
    }

    /**
     * With no existing list, one bean per file is created with orgs paired by index, and the first
     * becomes cover if requested. Otherwise the existing list is shown: isAdjust takes precedence
     * and only attaches sensitive results, and the cover is set on index 0 only when
     * isFirstAsCover holds and files is empty.
     */
    public void handlePicAdd(List<PictureBean> list, List<String> files, List<Integer> orgs, boolean isFirstAsCover, boolean isAdjust) {
        if (list == null || list.isEmpty()) {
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
            if (isFirstAsCover && !array.isEmpty()) {
                array.get(0).setCover(true);
            }
            mView.showSelectedPictures(array);
        } else {
            if (isAdjust) {
                handleAdjustPic(list);
            } else if (isFirstAsCover && files.isEmpty()) {
                // Only index 0 is set; other entries keep whatever cover flags they already had.
                list.get(0).setCover(true);
            }
            mView.showSelectedPictures(list);
        }

    }

    private void handleAdjustPic(List<PictureBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 敏感检测
        SensitiveInfo sensitiveInfo = AlbumDataManager.getInstance().getSensitiveInfo();
        if (sensitiveInfo != null && sensitiveInfo.sensitive_detail != null) {
            SensitiveDetail detail = sensitiveInfo.sensitive_detail;
            if (detail.content != null) {
                for (SensitiveContent content : detail.content) {
                    // locate is an index into list; values outside it are skipped, e.g. locate 3
                    // with 3 pictures, and a later entry with the same locate overwrites an
                    // earlier one.
                    if (content.locate < list.size() && content.locate >= 0) {
                        list.get(content.locate).sensitiveContent = content;
                    }
                }
            }
        }
    }

    @Override
    public void clear() {

    }
}
