/*
 * Drives the template picker: a row of template categories and, for the selected category, a list
 * of templates. Category lists come from AlbumDataManager's hot-type cache, or from the network
 * when that cache is empty. Template lists are fetched per category and kept in mModuleListCache.
 * Selection is tracked by mCurrentId, where -1 means the default entry that is inserted at index 0
 * of every fetched list. Choosing a template posts a ModuleItem on EventBus, and
 * saveNewAlbumModule copies the current choice into AlbumDataManager.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.component.model.ModuleItem;
import cn.ralvitor.ecalendar.tools.album.view.AlbumTypeView;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description 新的模板列表菜单的逻辑
 */
public class AlbumModuleSelectPresenter implements Presenter{
    private AlbumTypeView mView;
    private AlbumApi mModel;
    private AlbumTypeBean mCurrentTypeBean;
    /**
     * Keyed by category id. Each stored list already has the id -1 default entry at index 0.
     */
    private Map<Long,List<ModuleBean>> mModuleListCache;
    private ModuleBean mCurrentModuleBean;
    /**
     * -1 selects the default entry. Any other value selects the template with that id.
     */
    private long mCurrentId = -1;

    public AlbumModuleSelectPresenter(AlbumTypeView view) {
        this.mView = view;
        this.mModel = new AlbumApi();
        this.mModuleListCache = new HashMap<>();
    }

    public void initModuleType(long id){
        this.mCurrentId = id;
        // With id -1 a placeholder bean with id -1 becomes the current module, so
        // saveNewAlbumModule has something to store before the user picks a template.
        if (mCurrentId == -1){
            mCurrentModuleBean = new ModuleBean();
            mCurrentModuleBean.setId(-1);
        }

        List<AlbumTypeBean> list = AlbumDataManager.getInstance().getHotAlbumTypes();
        if (list == null || list.isEmpty()){
            requestType();
        } else {
            // On this cached path the first category is handed to handleTypeSelect without calling
            // setSelected on it here.
            mView.showAlbumTypes(list);
            handleTypeSelect(list.get(0));
        }
    }

    public void requestType(){
        mModel.getModuleTypes(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object object) {
                List<AlbumTypeBean> list = (List<AlbumTypeBean>) object;
                if (list != null && !list.isEmpty()){
                    // The first category is marked selected and handled at once. The list is also
                    // stored in AlbumDataManager, so a later initModuleType skips this request.
                    list.get(0).setSelected(true);
                    mView.showAlbumTypes(list);
                    handleTypeSelect(list.get(0));
                    AlbumDataManager.getInstance().setHotAlbumTypes(list);
                }

                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object object) {
                mView.hideTypeLoading();
                if (object instanceof String) {
                    mView.showToast((String) object);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    public void handleTypeSelect(AlbumTypeBean bean){
        // Picking the category that is already current returns early, so no redraw and no request
        // happen.
        if (mCurrentTypeBean == null){
            mCurrentTypeBean = bean;
        } else if (mCurrentTypeBean.getId() == bean.getId()){
            return;
        } else {
            mCurrentTypeBean = bean;
        }

        // Scans the cache keys for the current category id. A hit redraws from the cached list
        // without a network call.
        Iterator iterator = mModuleListCache.keySet().iterator();
        while (iterator.hasNext()){
            long id = (long) iterator.next();
            if (id == mCurrentTypeBean.getId()){
                MLog.d("Current cache list has this category music list is [" + mCurrentTypeBean.getName() + "]");
                checkCurrentList(mModuleListCache.get(id));
                return;
            }
        }

        requestModuleList(mCurrentTypeBean);
    }

    public void requestModuleList(AlbumTypeBean value){
        // The id is captured when the request starts, so the reply is cached under the category
        // that was requested.
        final long id = value.getId();
        mModel.getModuleList(value.getId(), new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object object) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object object) {
                List<ModuleBean> list = (List<ModuleBean>) object;
                // A null reply caches nothing, so the next selection of this category asks the
                // network again.
                if (list != null){
                    ModuleBean allModule = new ModuleBean();
                    allModule.setId(-1);
                    allModule.setMatch(true);
                    // The default entry is inserted before checkCurrentList runs, because that
                    // method treats index 0 as the default.
                    list.add(0,allModule);
                    checkCurrentList(list);
                    mModuleListCache.put(id,list);
                }

                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object object) {
                if (object instanceof String) {
                    mView.showToast((String) object);
                } else {
                    mView.showCheckNetError();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * 第一个是id为-1的默认模板，它的选中状态单独处理
     */
    private void checkCurrentList(List<ModuleBean> list){
        // Needs a non-empty list. Example: mCurrentId -1 selects only index 0, while mCurrentId 7
        // clears index 0 and selects the entries whose id is 7.
        if (mCurrentId == -1){
            list.get(0).setSelected(true);
            for (int i = 1; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
        } else {
            list.get(0).setSelected(false);
            for (int i = 1; i < list.size(); i++) {
                list.get(i).setSelected(mCurrentId == list.get(i).getId());
            }
        }
        mView.showModules(list);
    }

    public void handleModuleUse(List<ModuleBean> list,ModuleBean value){
        // Picking the template that is already current does nothing, so no duplicate ModuleItem is
        // posted.
        if (mCurrentId == value.getId()){
            return;
        }

        mCurrentModuleBean = value;
        mCurrentId = value.getId();
        // Only the list passed in is updated; lists for other cached categories keep their old
        // flags.
        for (ModuleBean bean : list) {
            bean.setSelected(mCurrentId == bean.getId());
        }
        mView.showTypeLoading();
        MLog.d("Current select module is [" + mCurrentModuleBean.getName()+"]");
        EventBus.getDefault().post(new ModuleItem(mCurrentModuleBean));
    }

    public void handleHotModuleSelect(List<ModuleBean> list){
        // The selected module stored in AlbumDataManager must be non-null. A ModuleItem is posted
        // for each entry whose id matches it, and every other entry is deselected.
        ModuleBean bean = AlbumDataManager.getInstance().getSelectedModule();
        for (ModuleBean moduleBean : list) {
            if (bean.getId() == moduleBean.getId()){
                moduleBean.setSelected(true);
                mCurrentModuleBean = moduleBean;
                EventBus.getDefault().post(new ModuleItem(mCurrentModuleBean));
            } else {
                moduleBean.setSelected(false);
            }
        }
        mView.showTypeLoading();
    }

    public void saveNewAlbumModule(){
        // Stores whatever mCurrentModuleBean holds, which may still be the -1 placeholder from
        // initModuleType.
        AlbumDataManager.getInstance().setSelectedModule(mCurrentModuleBean);
    }

    @Override
    public void clear() {
        mModel.cancelModuleList();
        mModel.cancelModuleTypes();
    }
}
