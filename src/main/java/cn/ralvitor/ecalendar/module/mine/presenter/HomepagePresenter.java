/*
 * Loads a user's profile page and handles the actions on it: opening a private chat, following or
 * unfollowing, and keeping the shown fan and follow counts in step. The loaded profile is cached
 * in mHomepageInfoBean and every action reads it. Until requestHomepageInfo has delivered a
 * profile, those actions do nothing. Follow replies update the cached status and counts in place
 * before the view is asked to redraw. clear cancels every request of the request object.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.mine.FollowStatusBean;
import cn.ralvitor.ecalendar.bean.net.mine.HomepageInfoBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.mine.request.UserSocialRequest;
import cn.ralvitor.ecalendar.module.mine.view.HomepageView;
import cn.ralvitor.ecalendar.sync.AccountPrefs;

public class HomepagePresenter implements Presenter {
    private HomepageView mView;
    private UserSocialRequest mModel;

    /**
     * Last profile received. Only a non-null response replaces it, so a failed reload keeps the
     * earlier one.
     */
    private HomepageInfoBean.HomepageInfo mHomepageInfoBean;

    public HomepagePresenter(HomepageView view) {
        this.mView = view;
        mModel = new UserSocialRequest();
    }

    /**
     * The loading dialog is shown in onSuccess and hidden in both onFailure and onCancel. The
     * profile is cached before showProfile runs, so later actions read the same data the view
     * shows.
     */
    public void requestHomepageInfo(String userKey) {
        mModel.getHomepageInfo(userKey, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                HomepageInfoBean.HomepageInfo bean = (HomepageInfoBean.HomepageInfo) result;
                if (bean != null) {
                    mHomepageInfoBean = bean;
                    mView.showProfile(bean);
                }
                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object error) {
                if (error instanceof String) {
                    mView.showToast((String) error);
                } else {
                    mView.showNetException();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    public void sendPrivateMessage(String userKey, Context context) {
        // Needs loaded info with base info, and ssy_uid must be positive before the chat is
        // opened.
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null)
            return;

        if (mHomepageInfoBean.ssy_uid <= 0) {
            mView.showUserDisabled();
            return;
        }

        // Reads the phone-verified flag from the account preferences. Any value other than 1 asks
        // the user to bind a phone instead of opening the chat.
        if (AccountPrefs.getInstance(context).getMobilePhoneVerified() != 1) {
            mView.askToBindPhone();
        } else {
            // The chat uses userKey from the caller, but ssy_uid, nickname and avatar come from
            // the cached profile.
            mView.openPrivateChat(userKey, mHomepageInfoBean.ssy_uid, mHomepageInfoBean.user_base_info.nick_name,
                    mHomepageInfoBean.user_base_info.avatar);
        }
    }

    /**
     * On the viewer's own page the button opens the user info settings, and this check runs before
     * the login check. On other pages, statuses 0 and 2 follow, 1 and 3 unfollow, and any other
     * value does nothing.
     */
    public void handleFollowEvent(boolean isLogin, String iconPath) {
        if (mHomepageInfoBean == null)
            return;

        if (mHomepageInfoBean.isSelfPage()) {
            mView.openUserInfoSettings();
            return;
        }

        if (!isLogin) {
            mView.showLogin(iconPath);
            return;
        }

        if (mHomepageInfoBean.attention_status == 0 || mHomepageInfoBean.attention_status == 2) {
            requestFollow();
        } else if (mHomepageInfoBean.attention_status == 1 || mHomepageInfoBean.attention_status == 3) {
            requestCancelFollow();
        }
    }

    /**
     * Checks the cached profile again because the request needs user_base_info.user_key, which
     * handleFollowEvent does not check.
     */
    private void requestFollow() {
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null)
            return;

        mModel.follow(mHomepageInfoBean.user_base_info.user_key, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                FollowStatusBean.StatusResult statusResult = (FollowStatusBean.StatusResult) result;
                if (statusResult != null && statusResult.attention_status_list != null && !statusResult.attention_status_list.isEmpty()) {
                    // The cached status becomes the first entry in the server's list.
                    // showFollowStatus gets 0 here and 1 after an unfollow, and the fan count is
                    // then changed through handleFollowStatusChange.
                    mHomepageInfoBean.attention_status = statusResult.attention_status_list.get(0).attention_status;
                    mView.showFollowStatus(mHomepageInfoBean, 0);
                    handleFollowStatusChange(true);
                }
                mView.hideLoadingDialog();
            }

            @Override
            public void onMessage(String message, int code) {
                // Code 1004 also opens the login screen, and the message is toasted either way.
                if (code == 1004)
                    mView.goToLogin();
                mView.showToast(message);
                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object error) {
                if (error instanceof String) {
                    mView.showToast((String) error);
                } else {
                    mView.showNetException();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Same flow as requestFollow but calls unfollow, passing 1 to showFollowStatus and false to
     * the count update.
     */
    private void requestCancelFollow() {
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null)
            return;

        mModel.unfollow(mHomepageInfoBean.user_base_info.user_key, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                FollowStatusBean.StatusResult statusResult = (FollowStatusBean.StatusResult) result;
                if (statusResult != null && statusResult.attention_status_list != null && !statusResult.attention_status_list.isEmpty()) {
                    mHomepageInfoBean.attention_status = statusResult.attention_status_list.get(0).attention_status;
                    mView.showFollowStatus(mHomepageInfoBean, 1);
                    handleFollowStatusChange(false);
                }
                mView.hideLoadingDialog();
            }

            @Override
            public void onMessage(String message, int code) {
                if (code == 1004)
                    mView.goToLogin();
                mView.showToast(message);
                mView.hideLoadingDialog();
            }

            @Override
            public void onCancel(Object error) {
                if (error instanceof String) {
                    mView.showToast((String) error);
                } else {
                    mView.showNetException();
                }
                mView.hideLoadingDialog();
            }
        });
    }

    /**
     * Changes the fan count on another user's profile by one after the viewer follows or unfollows
     * them. It does nothing on the viewer's own page or when base info or stat is missing. The
     * count never drops below zero: at 0, an unfollow leaves it at 0.
     */
    public void handleFollowStatusChange(boolean isFollow) {
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null || mHomepageInfoBean.stat == null)
            return;

        if (mHomepageInfoBean.isSelfPage()) {
            return;
        }

        if (isFollow) {
            mHomepageInfoBean.stat.fans_count += 1;
        } else {
            if (mHomepageInfoBean.stat.fans_count > 0)
                mHomepageInfoBean.stat.fans_count -= 1;
        }

        mView.updateProfile(mHomepageInfoBean);
    }

    /**
     * Counterpart for the viewer's own page: attention_count moves by one for each follow change
     * reported here, and other users' pages are left as they are. A decrement stops at zero.
     */
    public void handleFragmentFollowStatusChange(boolean isFollow) {
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null || mHomepageInfoBean.stat == null)
            return;

        if (!mHomepageInfoBean.isSelfPage()) {
            return;
        }

        if (isFollow) {
            mHomepageInfoBean.stat.attention_count += 1;
        } else {
            if (mHomepageInfoBean.stat.attention_count > 0)
                mHomepageInfoBean.stat.attention_count -= 1;
        }

        mView.updateProfile(mHomepageInfoBean);
    }

    /**
     * Returns an empty string until a profile with base info has loaded. After that it returns the
     * stored avatar value as it is.
     */
    public String getUserAvatar() {
        if (mHomepageInfoBean == null || mHomepageInfoBean.user_base_info == null)
            return "";
        return mHomepageInfoBean.user_base_info.avatar;
    }

    @Override
    public void clear() {
        mModel.cancelAll();
    }
}
