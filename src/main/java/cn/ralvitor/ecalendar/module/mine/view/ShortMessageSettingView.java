package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.ShortMessageBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

/**
 * SMS reminder settings screen, as ShortMessagePresenter drives it: one error per checked field
 * (phone empty, phone invalid, address, time), the saved or deleted state, and the stored record.
 */
public interface ShortMessageSettingView extends MvpView {
    void showEmptyPhoneError();

    void showErrorPhone();

    void showErrorAddress();

    void showErrorTime();

    void onSaveSuccess();

    void showDetail(ShortMessageBean.ShortMessageData data);

    void onDeleteSuccess();
}
