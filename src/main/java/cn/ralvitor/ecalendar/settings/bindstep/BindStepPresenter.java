/*
 * Drives a settings flow of three steps (verify a phone, bind WeChat, follow the WeChat official
 * account) and tells BindStepView which step to show. Each decision uses server data held in
 * mUserBean once checkWxSubscribeStatus has fetched it, and otherwise the locally stored flags
 * read through WxBindModel. The hasJump2WeiXin flag, set by the view, changes two things. Before
 * the jump, an unsubscribed user keeps triggering startSubscribeCheck. After the jump,
 * checkWeiXinOpenResult refetches the server state. clear cancels both of the model's requests.
 */
package cn.ralvitor.ecalendar.settings.bindstep;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.UserWxNoBean;
import cn.ralvitor.ecalendar.bean.net.WxOauthBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.settings.view.BindStepView;
import cn.ralvitor.ecalendar.settings.wxbind.WxBindModel;
import cn.ralvitor.eloader.core.ImageLoadError;

public class BindStepPresenter implements Presenter {

    private BindStepView mView;
    private WxBindModel mModel;
    /**
     * Server copy of the user's phone, WeChat and subscription state. It stays null until a fetch
     * returns parsed data, and while it is null every decision falls back to the stored flags in
     * mModel.
     */
    private UserWxNoBean.UserBean mUserBean;
    //是否已跳转到微信
    private boolean hasJump2WeiXin;

    public BindStepPresenter(BindStepView view) {
        this.mView = view;
        mModel = new WxBindModel();
    }

    /**
     * Maps the view's step index to an action. Indexes 0, 1 and 3 open a page and log a click
     * event, 4 opens the WeChat detail page, and any other index does nothing.
     */
    public void handleStepClick(int step) {
        switch (step) {
            case 0:
                //当前是绑定手机步骤点击
                MLog.d("Current step is bind phone");
                mView.jumpToBindPhone();
                AdEventTracker.trackEvent("click", -30602L, 15, 0, "", "");
                break;
            case 1:
                //当前是绑定微信步骤点击
                MLog.d("Current step is bind wx");
                mView.jumpToBindWx();
                AdEventTracker.trackEvent("click", -30601L, 15, 0, "", "");
                break;
            case 2:
                //当前是关注微信公众号步骤点击
                MLog.d("Current step is bind all");
                // Prefers the fetched subscription flag; the stored flag is read only before any
                // user data has arrived.
                if (mUserBean == null) {
                    if (mModel.isWxMpSubscribed()) {
                        mView.showAllStepsDone();
                    } else {
                        mView.jumpToSubscribeWxMp();
                    }
                } else {
                    if (mUserBean.isWxMpSubscribed()) {
                        mView.showAllStepsDone();
                    } else {
                        mView.jumpToSubscribeWxMp();
                    }
                }

                break;
            case 3:
                mView.startWxAuthorize();
                AdEventTracker.trackEvent("click", -30603L, 15, 0, "", "");
                break;
            case 4:
                mView.jumpToWeiXinDetail();
                break;
        }
    }

    /**
     * 查询是否关注微信公众号
     */
    public void checkWxSubscribeStatus() {
        //检查微信公众号是否已经关注
        mModel.requestUserWxInfo(new Callbacks.ListenerAdapter() {
            // Receives the parsed user data. Null data changes nothing, and the loading indicator
            // stays visible.
            @Override
            public void onFailure(Object data) {
                if (data != null) {
                    mUserBean = (UserWxNoBean.UserBean) data;
                    handleCurrentUserStatus();
                }
            }

            // Reached on a network error or a non-success status; the decision is then made from
            // the stored flags instead.
            @Override
            public void onCancel(Object data) {
                handleUserSubscribeStatus();
            }
        });
    }

    /**
     * 绑定手机成功，检查当前用户状态
     */
    public void checkBindPhoneResult() {
        // mUserBean is set by an earlier successful checkWxSubscribeStatus; otherwise local status is used.
        if (mUserBean != null) {
            // Lets handleCurrentUserStatus move past the phone step without a refetch, giving
            // showBindWxStep when WeChat is not yet bound.
            mUserBean.mobile_phone_verified = 1;
        }
        checkCurrentUserStatus();
    }

    /**
     * 查询当前微信用户绑定过的手机以及是否关注微信公众号
     */
    public void checkCurrentUserStatus() {
        //当前用户信息为空，取本地
        if (mUserBean == null) {
            handleUserSubscribeStatus();
        } else {
            handleCurrentUserStatus();
        }
    }

    /**
     * Checks phone, WeChat bind and subscription in that order and shows the first unfinished
     * step. For example, a verified phone with no WeChat account gives showBindWxStep.
     */
    private void handleCurrentUserStatus() {
        //首先移除加载中
        mView.hideLoading();

        if (mUserBean == null) {
            return;
        }

        //先判定是否绑过手机号过，绑定过之后，再判定是否绑定过微信
        if (!mUserBean.isUserPhoneVerified()) {
            mView.showBindPhoneStep();
            return;
        }

        //绑定过手机号，判定是否绑定过微信
        if (!mUserBean.isUserWxBindSuccess()) {
            mView.showBindWxStep();
            return;
        }

        //绑定过微信，判定是否关注微信公众号
        if (mUserBean.isWxMpSubscribed()) {
            mView.showAllStepsDone();
            return;
        }

        // Once the user has been sent to WeChat, the unsubscribed case leaves the view as it is,
        // and checkWeiXinOpenResult refetches on return instead.
        if (!hasJump2WeiXin) {
            //没有跳转到过微信之前，一直执行检查操作
            mView.startSubscribeCheck();
        }
    }

    /**
     * Same decision order as handleCurrentUserStatus, but the flags come from local storage via
     * mModel.
     */
    private void handleUserSubscribeStatus() {
        //首先移除加载中
        mView.hideLoading();

        if (!mModel.isPhoneVerified()) {
            mView.showBindPhoneStep();
            return;
        }

        //绑定过手机号，判定是否绑定过微信
        if (!mModel.isWxBindSuccess()) {
            mView.showBindWxStep();
            return;
        }

        //绑定过微信，判定是否关注微信公众号
        if (mModel.isWxMpSubscribed()) {
            mView.showAllStepsDone();
            return;
        }

        if (!hasJump2WeiXin) {
            //没有跳转到过微信之前，一直执行检查操作
            mView.startSubscribeCheck();
        }
    }

    @Override
    public void clear() {
        // Cancels the requests by their tags so that late responses do not reach the view after
        // teardown.
        mModel.cancelUserRequest();
        mModel.cancelBindRequest();
    }

    /**
     * 处理授权逻辑，成功之后判定是否关注微信公众号
     */
    public void handleBindOauth(String openId, String accessToken, int confirm, final int action) {
        // The model stores the bound flag and nickname before onFailure runs here. The action
        // value only picks the follow-up: 1 refreshes the bind state, and any other value starts
        // the subscription check.
        mModel.bindWeiXin(openId, accessToken, confirm, new Callbacks.ListenerAdapter() {
            @Override
            public void onFailure(Object data) {
                MLog.d("Get wx oauth info success");
                if (action == 1) {
                    //action 为 1 时仅更新绑定状态
                    mView.updateWxBindState();
                } else {
                    mView.startSubscribeCheck();
                }
            }

            @Override
            public void onCancel(Object data) {
                if (data instanceof ImageLoadError) {
                    //绑定失败
                    MLog.d("Get wx oauth info error is [" + ((ImageLoadError) data).getMessage() + "]");
                    mView.showWxBindFailed();
                } else {
                    // Any data other than ImageLoadError is cast to WxOauthBean. Statuses 1017 and
                    // 1018 both show the tip, and a cast failure or missing data field is only
                    // logged, so the view gets no feedback.
                    try {
                        WxOauthBean oauthBean = (WxOauthBean) data;
                        if (oauthBean.status == 1017) {
                            mView.showBindConflictTip(oauthBean.data.tip);
                        } else if (oauthBean.status == 1018) {
                            mView.showBindConflictTip(oauthBean.data.tip);
                        } else {
                            mView.showBindError(oauthBean.desc);
                        }

                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
            }
        });
    }

    public void checkWeiXinOpenResult() {
        // Refetches only after setHasJump2WeiXin(true), so returning without having visited WeChat
        // sends no request.
        if (hasJump2WeiXin) {
            checkWxSubscribeStatus();
        } else {
            MLog.d("Not jump to wx, so not need to check result");
        }
    }

    public void setHasJump2WeiXin(boolean hasJump2WeiXin) {
        this.hasJump2WeiXin = hasJump2WeiXin;
    }
}
