/*
 * Loads the hot template module list for a ModuleListView, caching the result in AlbumDataManager
 * before showing it, and cancels that request on clear.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.ModuleListView;

import java.util.List;

public class AlbumHotModulePresenter implements Presenter {

    private ModuleListView mView;

    private AlbumApi mModel;

    public AlbumHotModulePresenter(ModuleListView iView) {
        mView = iView;
        mModel = new AlbumApi();
    }

    /**
     * 请求热门模块
     */
    public void requestHotModule() {
        mModel.getHotModules(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object data) {
                // The payload is cast unchecked to List<ModuleBean>; null is skipped, but an empty
                // list is still cached and shown, and the dialog hides in every case.
                if (data != null) {
                    List<ModuleBean> array = (List<ModuleBean>) data;
                    AlbumDataManager.getInstance().setTemplateModules(array);
                    mView.showModules(array);
                }
                mView.hideLoadingDialog();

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

    @Override
    public void clear() {
        mModel.cancelModuleHot();
    }
}
