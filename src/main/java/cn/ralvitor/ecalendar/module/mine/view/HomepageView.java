package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.HomepageInfoBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

/**
 * View contract for a user's homepage. showProfileTab gets the profile together with an error
 * code, so it must handle both.
 */
public interface HomepageView extends MvpView {
    void showProfileLoading();

    void hideProfileLoading();

    void showProfile(HomepageInfoBean.HomepageInfo homepageInfo);

    void updateProfile(HomepageInfoBean.HomepageInfo homepageInfo);

    void showProfileError();

    void showShareInfo(String title, long uid, String shareImg, String shareUrl);

    void showProfileTab(HomepageInfoBean.HomepageInfo homepageInfo, int errorCode);
}
