/*
 * Builds PictureBean entries from picked local image paths and passes them to the view in a single
 * call. Nothing is kept between calls, so clear has nothing to release.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.album.view.PicAddView;

import java.util.ArrayList;
import java.util.List;

public class PicAddPresenter implements Presenter {

    private PicAddView mView;

    public PicAddPresenter(PicAddView view) {
        mView = view;
    }

    public void handlePicAdd(List<String> paths, List<Integer> orgList) {
        List<PictureBean> photoList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i ++) {
            PictureBean photo = new PictureBean();
            photo.setLocalPath(paths.get(i));
            // orgList is optional and may be shorter than paths; for example, 3 paths with 2
            // entries leave the third bean's value unset.
            if (orgList != null && i < orgList.size()) {
                photo.setLocalOrg(orgList.get(i));
            }
            photo.setFrom(0);
            photo.setStatus(0);
            photoList.add(photo);
        }
        mView.showPictures(photoList);
    }

    @Override
    public void clear() {

    }
}
