package cn.ralvitor.ecalendar.settings.view;

/**
 * The WeChat reminder steps as BindStepPresenter shows them: bind a phone, bind WeChat, follow
 * the official account.
 */
public interface BindStepView {
    void hideLoading();

    void showBindPhoneStep();

    void showBindWxStep();

    void showAllStepsDone();

    void startSubscribeCheck();

    void updateWxBindState();

    void jumpToBindPhone();

    void jumpToBindWx();

    void jumpToSubscribeWxMp();

    void jumpToWeiXinDetail();

    void startWxAuthorize();

    void showWxBindFailed();

    void showBindConflictTip(String tip);

    void showBindError(String msg);
}
