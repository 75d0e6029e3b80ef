/*
 * Callbacks for a VIP screen that receive goods, privileges, the user's VIP info and an expiry
 * time as separate calls, plus a loading signal.
 */
package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.VipGoodsBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipPrivilegeBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipUserInfoBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface VipView extends MvpView {
    void showVipGoods(List<VipGoodsBean> list);

    void showVipPrivileges(List<VipPrivilegeBean> list);

    void showVipUserInfo(VipUserInfoBean vipUserInfoBean);

    void showExpireTime(long expiredTime);

    void showVipLoading();
}
