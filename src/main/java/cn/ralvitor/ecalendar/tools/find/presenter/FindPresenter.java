/*
 * Presenter for the find page's personal section, passing data between a MineView and a
 * FindHomeCardPresenter model. The constructor reads the model's pop-enabled and first-search
 * flags. Load calls go to the model, and only non-empty results are pushed to the view. The
 * note-lock flag starts from the model and can be replaced later through setNoteLocked.
 */
package cn.ralvitor.ecalendar.tools.find.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.find.view.MineView;
import cn.ralvitor.ecalendar.tools.record.RecordListBuilder;

import java.util.List;

public class FindPresenter implements Presenter {
    private FindHomeCardPresenter mModel;

    private boolean isNeedNoteUnLock;
    private MineView mView;
    private boolean hasFirstShowSearch;

    public FindPresenter(MineView view){
        mView = view;
        mModel = new FindHomeCardPresenter();
        isNeedNoteUnLock = mModel.isPopEnabled();
        hasFirstShowSearch = mModel.hasShownFirstSearch();
    }

    @Override
    public void clear() {

    }


    public void handleFragmentHiddenChanged(boolean hidden) {
        if(!hidden){
            mView.showEmpty();
        } else {
            mView.hideEmpty();
        }
    }

    public void queryMineUgcData() {
        mModel.loadFindData(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object data) {
                List<FindItemEntity> items = (List<FindItemEntity>) data;
                // A null or empty list leaves the view unchanged. The model's failure callback is
                // ignored, so the view keeps whatever it already showed.
                if(items != null && !items.isEmpty()){
                    mView.showMineItems(items);
                }
            }

            @Override
            public void onFail(Object data) {

            }
        });
    }

    public void handleNoteLockPass(List<FindItemEntity> items) {
        if(items == null || items.isEmpty()){
            return;
        }
        // Ends as the index of the last item whose type is 0; for types 1, 0, 2, 0 it is 3. With
        // no type-0 item it stays -1, and showCount is not called.
        int mineViewCount = -1;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getType() == 0){
                mineViewCount = i;
            }
        }
        if(mineViewCount != -1){
            mView.showCount(mineViewCount);
        }
    }

    public void handleAdRefresh(String json) {
        // Null or empty JSON is dropped instead of being passed to the model.
        if (!StringUtils.isEmptyOrNull(json)) {
            mModel.addPopInfo(json);
        }
    }

    public void setNoteLocked(boolean isNeedNoteUnLock) {
        this.isNeedNoteUnLock = isNeedNoteUnLock;
    }

    public boolean isNeedNoteUnLock() {
        return isNeedNoteUnLock;
    }


    public void setNoticeManager(RecordListBuilder recordListBuilder) {
        mModel.setRecordManager(recordListBuilder);
    }


}
