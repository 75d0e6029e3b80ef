package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.mine.HomepageInfoBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

/**
 * View contract for a user's homepage. showFollowStatus gets the profile together with a follow
 * type, so it must handle both.
 */
public interface HomepageView extends MvpView {
    void openUserInfoSettings();

    void askToBindPhone();

    void showProfile(HomepageInfoBean.HomepageInfo homepageInfo);

    void updateProfile(HomepageInfoBean.HomepageInfo homepageInfo);

    void showUserDisabled();

    void openPrivateChat(String userKey, long uid, String name, String avatar);

    void showFollowStatus(HomepageInfoBean.HomepageInfo homepageInfo, int followType);
}
