/*
 * Supplies template modules to the hot-module view. It uses the list cached in the
 * AlbumDataManager singleton and requests it through AlbumApi only when that cache is missing. A
 * fetched list is written back to the cache, so later initHotModule calls skip the request. clear
 * cancels the pending hot-module request.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.CheckPhotoBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.HotModuleView;

import java.util.List;

public class HotModulePresenter implements Presenter {

    private HotModuleView mView;
    private AlbumApi mModel;

    public HotModulePresenter(HotModuleView view) {
        mView = view;
        mModel = new AlbumApi();
    }

    public void initHotModule() {
        List<ModuleBean> moduleList = AlbumDataManager.getInstance().getTemplateModules();
        // A null or empty cache both count as missing, so an empty list is requested again on
        // every call.
        if (moduleList != null && !moduleList.isEmpty()) {
            mView.showModules(moduleList);
        } else {
            requestHotModule();
        }
    }

    public void initAddNewPic() {
        List<CheckPhotoBean> photoList = AlbumDataManager.getInstance().getCheckPhotos();
        // Photos to check are shown only when they are already cached; with none, the view is left
        // unchanged and nothing is fetched.
        if (photoList != null && !photoList.isEmpty()) {
            mView.showCheckPhotos(photoList);
        }
    }

    public void requestHotModule() {
        mModel.getHotModules(new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object response) {
                if (response != null) {
                    List<ModuleBean> moduleList = (List<ModuleBean>) response;
                    // The list is cached even when empty, but it is not shown then, and
                    // initHotModule will request it again because it treats an empty cache as
                    // missing.
                    AlbumDataManager.getInstance().setTemplateModules(moduleList);
                    if (!moduleList.isEmpty()) {
                        mView.showModules(moduleList);
                    }
                }

                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object reason) {
                mView.hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object response) {}
        });
    }

    @Override
    public void clear() {
        mModel.cancelModuleHot();
    }
}
