/*
 * Tracks the module and music chosen on an AlbumSelectView and reports them to the view. Both
 * start as beans with id -1 until handleInit or the select handlers replace them, and the getters
 * return whatever is current. The module is looked up first in AlbumDataManager's in-memory
 * selection, then in its persisted copy, while music comes only from the persisted copy. Hot
 * module lists are read from the manager's cache, falling back to a network request.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.view.AlbumSelectView;

import java.util.List;

public class AlbumModulePresenter implements Presenter {

    private AlbumSelectView mView;

    private AlbumApi mModel;

    /**
     * Both hold id -1 until replaced, and that id is what the click handlers pass on.
     */
    private MusicBean mCurrentMusicBean;
    private ModuleBean mCurrentModuleBean;

    public AlbumModulePresenter(AlbumSelectView iView) {
        mView = iView;
        mModel = new AlbumApi();
        mCurrentMusicBean = new MusicBean();
        mCurrentMusicBean.setId(-1L);
        mCurrentModuleBean = new ModuleBean();
        mCurrentModuleBean.setId(-1);
    }

    /**
     * When neither source has a module or no music is persisted, the current bean is kept and the
     * view is not told.
     */
    public void handleInit() {
        // 查看是否有选中的模板
        ModuleBean moduleBean = AlbumDataManager.getInstance().getSelectedModule();
        if (moduleBean != null) {
            mCurrentModuleBean = moduleBean;
            mView.showModule(mCurrentModuleBean);
        } else {
            // 查找持久化的模板信息
            ModuleBean bean = AlbumDataManager.getInstance().restoreModule();
            if (bean != null) {
                mCurrentModuleBean = bean;
                mView.showModule(mCurrentModuleBean);
            }
        }
        MusicBean musicBean = AlbumDataManager.getInstance().restoreMusic();
        if (musicBean != null) {
            mCurrentMusicBean = musicBean;
            mView.showMusic(mCurrentMusicBean);
        }
    }

    /**
     * Same module lookup as the first half of handleInit, without touching music.
     */
    public void handleHotModuleSelect(){
        // 查看是否有选中的模板
        ModuleBean moduleBean = AlbumDataManager.getInstance().getSelectedModule();
        if (moduleBean != null) {
            mCurrentModuleBean = moduleBean;
            mView.showModule(mCurrentModuleBean);
        } else {
            // 查找持久化的模板信息
            ModuleBean bean = AlbumDataManager.getInstance().restoreModule();
            if (bean != null) {
                mCurrentModuleBean = bean;
                mView.showModule(mCurrentModuleBean);
            }
        }
    }

    /**
     * Uses the cached list when it is non-empty; a null or empty cache triggers requestHotModule,
     * which fills the cache for later calls.
     */
    public void initHotModule(){
        List<ModuleBean> modules = AlbumDataManager.getInstance().getTemplateModules();
        if (modules == null || modules.isEmpty()) {
            requestHotModule();
        } else {
            mView.showModules(modules);
        }
    }

    /**
     * 请求热门模块
     */
    public void requestHotModule() {
        // Unlike AlbumHotModulePresenter, onSuccess shows no dialog and cancel reports no error;
        // an empty result is cached but showModules is not called.
        mModel.getHotModules(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(Object data) {
                if (data != null) {
                    List<ModuleBean> array = (List<ModuleBean>) data;
                    AlbumDataManager.getInstance().setTemplateModules(array);
                    if (!array.isEmpty()) {
                        mView.showModules(array);
                    }
                }
                mView.hideLoadingDialog();

            }

            @Override
            public void onCancel(Object data) {
                mView.hideLoadingDialog();
            }
        });
    }

    public void handleMusicClick() {
        // Passes the current music id to the view, -1 if nothing was chosen or restored.
        mView.setSelectedTypeId(mCurrentMusicBean.getId());
    }

    public void handleModuleClick() {
        // Asks the view to remove the type matching the current module id, -1 when none is set.
        mView.removeTypeById(mCurrentModuleBean.getId());
    }

    /**
     * bean must not be null, since handleModuleClick reads its id.
     */
    public void handleModuleSelect(ModuleBean bean) {
        mCurrentModuleBean = bean;
    }

    public void handleMusicSelect(MusicBean bean) {
        mCurrentMusicBean = bean;
    }

    public MusicBean getCurrentMusicBean() {
        return mCurrentMusicBean;
    }

    public ModuleBean getCurrentModuleBean() {
        return mCurrentModuleBean;
    }

    @Override
    public void clear() {

    }
}
