/*
 * Connects the card settings view to CalendarCardModel. init loads the configuration, shows it,
 * keeps a separate snapshot of it and saves its id and hide_status pairs through the model. Card
 * clicks then change hide_status directly on the view's beans, and handleEditComplete compares the
 * edited list with the snapshot as JSON, submitting only when they differ. A successful submit
 * refreshes the view, the snapshot and the saved pairs the same way init does. clear cancels this
 * presenter's pending requests.
 */
package cn.ralvitor.ecalendar.module.calendar.presenter;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.calendar.CardConfigBean;
import cn.ralvitor.ecalendar.bean.net.calendar.SimpleCardBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.calendar.model.CalendarCardModel;
import cn.ralvitor.ecalendar.module.calendar.view.CalendarCardView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CalendarCardPresenter implements Presenter {

    private CalendarCardModel mModel;
    private CalendarCardView mView;
    /**
     * The snapshot for the last loaded or submitted configuration, built by copyOriginList; it
     * stays null until one succeeds.
     */
    private List<CardConfigBean> mOriginConfigList;

    public CalendarCardPresenter(CalendarCardView view){
        mView = view;
        mModel = new CalendarCardModel();
    }

    public void init(){
        mModel.loadCardConfig(new Callbacks.EmptyListener() {
            @Override
            public void onStart() {
                mView.showLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    // The cast is unchecked; the model passes the data list of
                    // CalendarCardConfigBean through as an Object.
                    List<CardConfigBean> list = (List<CardConfigBean>) data;
                    if(list.isEmpty()){
                        mView.showEmpty();
                    }else {
                        mView.showCards(list);
                        // The snapshot must be taken here, because the beans in list are the ones
                        // that later clicks change.
                        copyOriginList(list);
                        saveCalendarCardList(list);
                    }
                }
            }

            @Override
            public void onMessage(String msg, int status) {
                mView.showToast(msg);
                mView.showEmpty();
            }

            @Override
            public void onFailure(Object tag) {
                mView.showNetException();
                mView.showEmpty();
            }

            @Override
            public void reset() {
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * 点击卡片状态，可隐藏的卡片在显示与隐藏之间切换
     */
    public void handleCalendarStatusClick(final CardConfigBean bean, final int position, final List<CardConfigBean> mData) {
        // The bounds check uses mData, but the bean that is toggled is the one passed in; it is
        // only used to skip out-of-range positions.
        if (position < 0 || position >= mData.size())
            return;
        // Cards that cannot be hidden are ignored; for others hide_status flips between 0 and 1 in
        // place, and nothing is sent until editing completes.
        if (bean.canHide()) {
            if (bean.isHide()){
                bean.hide_status = 0;
            } else{
                bean.hide_status = 1;
            }
            mView.scrollToCard(position);
        }
    }

    /**
     * 处理编辑完成，配置无修改时不提交
     */
    public void handleEditComplete(final List<CardConfigBean> mData, final boolean isEditing) {
        String config = "";
        // With isEditing true an empty JSON array is sent in place of the edited list.
        if (isEditing) {
            //提交空数组
            config = new Gson().toJson(new ArrayList<Integer>());
        } else {
            try {
                String current = new Gson().toJson(mData);
                String originStr = new Gson().toJson(mOriginConfigList);
                // Equal JSON means nothing changed since the snapshot: editing ends and no request
                // is made.
                if (StringUtils.isEqual(current, originStr)) {
                    mView.setEditable(false);
                    return;
                }
                config = current;
            } catch (Exception e) {
                Logger.logError(e.getMessage());
            }
        }
        // Status-1000 responses refresh the cards, the snapshot and the saved pairs, then set
        // loading and edit mode to isEditing.
        mModel.submitCardConfig(config, new Callbacks.EmptyListener() {
            @Override
            public void onStart() {
                mView.showLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    List<CardConfigBean> list = (List<CardConfigBean>) data;
                    mView.showCards(list);
                    copyOriginList(list);
                    saveCalendarCardList(list);
                    mView.setLoading(isEditing);
                    mView.setEditable(isEditing);
                }
            }

            @Override
            public void onMessage(String msg, int status) {
                mView.showToast(msg);
            }

            @Override
            public void onFailure(Object tag) {
                mView.showNetException();
            }

            @Override
            public void reset() {
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Copies each bean field by field rather than keeping references, because
     * handleCalendarStatusClick changes the shown beans; with shared objects the snapshot would
     * follow every click and the comparison in handleEditComplete would always find them equal.
     */
    private void copyOriginList(List<CardConfigBean> list) {
        if (list != null) {
            mOriginConfigList = new ArrayList<>();
            for (CardConfigBean b : list) {
                CardConfigBean bean = new CardConfigBean();
                bean.id = b.id;
                bean.hide_status = b.hide_status;
                bean.can_hide = b.can_hide;
                bean.module_name = b.module_name;
                bean.module_type = b.module_type;
                mOriginConfigList.add(bean);
            }
        }
    }

    private void saveCalendarCardList(List<CardConfigBean> list) {
        try {
            // A null or empty list is not saved, so the previously stored configuration stays in
            // preferences.
            if (list != null && !list.isEmpty()) {
                List<SimpleCardBean> simpleCardBeans = new ArrayList<>();
                for(CardConfigBean item : list){
                    simpleCardBeans.add(new SimpleCardBean(item.id,item.hide_status));
                }
                String config = new Gson().toJson(simpleCardBeans);
                mModel.saveModuleConfigs(config);
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    @Override
    public void clear() {
        // Called when the presenter is cleared, so responses for this model no longer reach the
        // view through its callbacks.
        mModel.cancelRequests();
    }
}
