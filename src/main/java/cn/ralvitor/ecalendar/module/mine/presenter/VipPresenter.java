/*
 * Loads VIP membership info and then the VIP goods list, and shows both on a VipView. The goods
 * request is chained from the info listener's reset callback, so goods are fetched only when that
 * callback runs. The goods listener's reset then hides the loading dialog that the info listener
 * showed in onSuccess.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import java.util.List;

import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.bean.net.mine.VipInfoResultBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.mine.component.state.CheckState;
import cn.ralvitor.ecalendar.module.mine.request.VipRequest;
import cn.ralvitor.ecalendar.module.mine.view.VipView;

public class VipPresenter implements Presenter {
    private VipView mView;
    private VipRequest mModel;

    public VipPresenter(VipView mView) {
        this.mView = mView;
        mModel = new VipRequest();
    }

    /**
     * User info appears only when showBaseInfo is set and the result has a user; isShowExpire adds
     * the expiry date. A CheckState(true) event is posted only when both isRefresh and
     * isIgnoreEvent are false. Without showBaseInfo or a user, showVipLoading is called instead.
     */
    public void requestVipInfo(final boolean isRefresh, final boolean showBaseInfo, final boolean isShowExpire, final boolean isIgnoreEvent) {
        mModel.getVipInfo(new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                VipInfoResultBean.VipInfoResult vipResult = (VipInfoResultBean.VipInfoResult) result;
                if (vipResult != null) {
                    if (showBaseInfo && vipResult.user != null) {
                        mView.showVipUserInfo(vipResult.user);
                        if (isShowExpire)
                            mView.showExpireTime(vipResult.user.vip_expire_date);
                        if (!isRefresh && !isIgnoreEvent) {
                            // post the check-state event once the user info has been shown
                            EventBus.getDefault().post(new CheckState(true));
                        }
                    } else {
                        mView.showVipLoading();
                    }

                    // Privileges are shown whenever they are present, whichever user branch ran.
                    if (vipResult.privilege != null)
                        mView.showVipPrivileges(vipResult.privilege);
                }
            }

            // Errors hide the dialog here, as well as in the goods listener's reset.
            @Override
            public void onCancel(Object error) {
                mView.showNetException();
                mView.hideLoadingDialog();
            }

            @Override
            public void onMessage(String message, int code) {
                mView.showToast(message);
                mView.hideLoadingDialog();
            }

            @Override
            public void reset() {
                requestVipGoods();
            }
        });
    }

    private void requestVipGoods() {
        mModel.getVipGoods(new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                // Cast to a raw List. A null or empty list leaves the goods view unchanged.
                List goods = (List) result;
                if (goods != null && !goods.isEmpty())
                    mView.showVipGoods(goods);
            }

            @Override
            public void onCancel(Object error) {
                mView.showNetException();
            }

            @Override
            public void onMessage(String message, int code) {
                mView.showToast(message);
            }

            @Override
            public void reset() {
                mView.hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    /**
     * Cancels every request of the VipRequest object.
     */
    @Override
    public void clear() {
        mModel.cancelAll();
    }
}
