/*
 * Reads, saves and deletes a short-message setting through a request object and reports the
 * outcome to a ShortMessageSettingView. doSave checks the input fields before saveMessage sends
 * them. The replies for query and doDelete are wrapped in the loading dialog. No state is kept
 * between calls, and clear does nothing.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import cn.ralvitor.ecalendar.bean.net.mine.ShortMessageBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.request.ShortMessageRequest;
import cn.ralvitor.ecalendar.module.mine.view.ShortMessageSettingView;

public class ShortMessagePresenter implements Presenter {
    private ShortMessageSettingView mShortMessageSettingView;
    private ShortMessageRequest mShortMessageModel;

    public ShortMessagePresenter(ShortMessageSettingView shortMessageSettingView) {
        this.mShortMessageSettingView = shortMessageSettingView;
        mShortMessageModel = new ShortMessageRequest();
    }

    public void query() {
        mShortMessageModel.getShortMessage(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object result) {
                mShortMessageSettingView.showLoadingDialog();
            }

            // The dialog is hidden first. Details are shown only when the result is a
            // ShortMessageData, so a null result or one of another type shows nothing.
            @Override
            public void onFailure(Object result) {
                mShortMessageSettingView.hideLoadingDialog();
                if (result instanceof ShortMessageBean.ShortMessageData) {
                    ShortMessageBean.ShortMessageData mShortMessageData = (ShortMessageBean.ShortMessageData) result;
                    mShortMessageSettingView.showDetail(mShortMessageData);
                }
            }

            @Override
            public void onCancel(Object error) {
                mShortMessageSettingView.hideLoadingDialog();
            }
        });
    }

    /**
     * Sends the fields as given, without any checks; doSave is the checked way in. Success is
     * reported from onFailure after the parent handler runs, and errors are toasted as
     * error.toString().
     */
    public void saveMessage(String id, String name, String contact, String babyname, String content, String status) {
        mShortMessageModel.sendShortMessage(id, name, contact, babyname, content, status, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object error) {

            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                mShortMessageSettingView.onSaveSuccess();
            }

            @Override
            public void onCancel(Object error) {
                mShortMessageSettingView.showToast(error.toString());
            }
        });
    }

    /**
     * Checks stop at the first failure, in this order: empty contact, contact rejected by
     * CalendarUtils.isValidContact, empty name, empty content. Each failure calls its own view
     * error method and nothing is sent. babyname, status and id are not checked.
     */
    public void doSave(String status, String contact, String name, String content, String babyname, String id) {
        if (StringUtils.isEmptyOrNull(contact)) {
            mShortMessageSettingView.showEmptyPhoneError();
            return;
        }
        if (!CalendarUtils.isValidContact(contact)) {
            mShortMessageSettingView.showErrorPhone();
            return;
        }
        if (StringUtils.isEmptyOrNull(name)) {
            mShortMessageSettingView.showErrorAddress();
            return;
        }
        if (StringUtils.isEmptyOrNull(content)) {
            mShortMessageSettingView.showErrorTime();
            return;
        }

        saveMessage(id, name, contact, babyname, content, status);
    }

    /**
     * Sends the confirm request with no arguments. Its reply hides the dialog and reports the
     * deletion, and on error the message is toasted and the dialog hidden.
     */
    public void doDelete() {
        mShortMessageModel.confirmShortMessage(new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mShortMessageSettingView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                mShortMessageSettingView.hideLoadingDialog();
                mShortMessageSettingView.onDeleteSuccess();
            }

            @Override
            public void onCancel(Object error) {
                mShortMessageSettingView.showToast(error.toString());
                mShortMessageSettingView.hideLoadingDialog();
            }
        });
    }

    @Override
    public void clear() {

    }
}
