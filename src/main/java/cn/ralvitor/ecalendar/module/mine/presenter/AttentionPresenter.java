/*
 * Loads a paged list of the users a given user follows and lets the viewer follow or unfollow
 * entries in it, passing every outcome to an AttentionView. Paging depends on a time cursor and a
 * more-pages flag. Each list response overwrites both, and a refresh resets them, so setUserKey or
 * a refresh call has to come before any load-more call. A follow reply writes the new
 * attention_status into the tapped bean in place and asks the view to redraw that row. clear
 * cancels the list request only.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import cn.ralvitor.ecalendar.bean.net.mine.AttentionBean;
import cn.ralvitor.ecalendar.bean.net.mine.AttentionResultBean;
import cn.ralvitor.ecalendar.bean.net.mine.FollowStatusBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.mine.request.UserSocialRequest;
import cn.ralvitor.ecalendar.module.mine.view.AttentionView;

import java.util.List;

public class AttentionPresenter implements Presenter {
    private AttentionView           mView;
    private UserSocialRequest       mModel;

    private String                  mUserKey;
    /**
     * Start time sent with the next page request. A refresh sets it far in the future, and each
     * list response replaces it with its own start_time.
     */
    private long                    mTimestamp;
    /**
     * Starts true so the first request goes out. After a response reports no more pages, load-more
     * calls stop before reaching the network until the next refresh.
     */
    private boolean                 hasMore;

    public AttentionPresenter(AttentionView view) {
        mView = view;
        mModel = new UserSocialRequest();
        hasMore = true;
    }

    /**
     * A null or empty key is ignored, and the earlier key and list stay as they were. Any other
     * key is stored and starts a full refresh with the loading view.
     */
    public void setUserKey(String userKey, int pageSize) {
        if (StringUtils.isEmptyOrNull(userKey))
            return;

        mUserKey = userKey;
        requestList(pageSize, true, true);
    }

    /**
     * refresh resets the cursor and hasMore and replaces the list, otherwise the page is appended.
     * showLoading only decides whether the loading view is shown when the request starts.
     */
    public void requestList(int pageSize, final boolean refresh, final boolean showLoading) {
        if (refresh) {
            // The first page uses a cursor Integer.MAX_VALUE ms (about 24.8 days) past the current
            // time. For example, a clock of 1,000 gives 2,147,484,647, which puts the first
            // query's start well after the present.
            mTimestamp = System.currentTimeMillis() + Integer.MAX_VALUE;
            hasMore = true;
        }

        // A refresh has just set hasMore to true, so only a load-more call can get here. The
        // refresh indicator is hidden and no request is sent.
        if (!hasMore) {
            mView.hideRefresh();
            return;
        }

        mModel.getFollowList(mUserKey, mTimestamp, pageSize, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                if (showLoading)
                    mView.hideLoading();
            }

            @Override
            public void onFailure(Object result) {
                // The follow-list result is cast here. A null result changes no state, and for a
                // load-more call it only hides the refresh indicator.
                AttentionResultBean.AttentionResult attentionResult = (AttentionResultBean.AttentionResult) result;
                if (attentionResult != null) {
                    // The cursor and flag are updated before the list is shown, so the next
                    // load-more starts from this page's start_time.
                    mTimestamp = attentionResult.start_time;
                    hasMore = attentionResult.has_more;

                    List<AttentionBean> data = attentionResult.list;
                    if (data != null && !data.isEmpty()) {
                        if (refresh) {
                            mView.showAttentions(data);
                        } else {
                            mView.appendAttentions(data);
                        }
                    } else {
                        // An empty first page shows the empty state, while an empty later page
                        // ends load-more.
                        if (refresh)
                            mView.showEmpty();
                        else
                            mView.finishLoadMore();
                    }

                    // A last page that has items also ends load-more, so the view stops asking for
                    // more pages.
                    if (!hasMore)
                        mView.finishLoadMore();
                }

                // A refresh response leaves the refresh indicator alone here. Only load-more hides
                // it.
                if (!refresh)
                    mView.hideRefresh();
            }

            @Override
            public void onCancel(Object error) {
                // A failed refresh shows the load-error view, and a failed load-more only hides
                // the refresh indicator. The cursor and hasMore are left unchanged, so retrying
                // load-more asks for the same page.
                if (refresh)
                    mView.showLoadError();
                else
                    mView.hideRefresh();

                if (error instanceof String) {
                    mView.showToast((String) error);
                } else {
                    mView.showNetException();
                }
            }
        });
    }

    /**
     * A null bean is ignored, and a logged-out user gets the login prompt with iconPath.
     * attention_status 0 or 2 starts a follow, 1 or 3 an unfollow, and any other value does
     * nothing.
     */
    public void handleFollowEvent(final AttentionBean bean, final int position, boolean isLogin, String iconPath) {
        if (bean == null)
            return;

        if (!isLogin) {
            mView.showLogin(iconPath);
            return;
        }

        if (bean.attention_status == 0 || bean.attention_status == 2) {
            requestFollow(bean, position);
        } else if (bean.attention_status == 1 || bean.attention_status == 3) {
            requestCancelFollow(bean, position);
        }
    }

    /**
     * The row is redrawn by the position captured now, so that index must still refer to bean's
     * row when the reply arrives.
     */
    private void requestFollow(final AttentionBean bean, final int position) {
        mModel.follow(bean.use_key, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                // The first entry of attention_status_list becomes bean's new status. A null or
                // empty list leaves the bean and the row unchanged, but the dialog is still
                // hidden.
                FollowStatusBean.StatusResult statusResult = (FollowStatusBean.StatusResult) result;
                if (statusResult != null && statusResult.attention_status_list != null && !statusResult.attention_status_list.isEmpty()) {
                    bean.attention_status = statusResult.attention_status_list.get(0).attention_status;
                    mView.refreshItem(position);
                    mView.onFollowChanged(true);
                }
                mView.hideLoadingDialog();
            }

            @Override
            public void onMessage(String message, int code) {
                // Code 1004 also opens the login screen. The server message is toasted in every
                // case.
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
     * Same flow as requestFollow but calls unfollow, and reports onFollowChanged(false) after the
     * row is redrawn.
     */
    private void requestCancelFollow(final AttentionBean bean, final int position) {
        mModel.unfollow(bean.use_key, new Callbacks.EmptyListener() {

            @Override
            public void onSuccess(Object result) {
                mView.showLoadingDialog();
            }

            @Override
            public void onFailure(Object result) {
                FollowStatusBean.StatusResult statusResult = (FollowStatusBean.StatusResult) result;
                if (statusResult != null && statusResult.attention_status_list != null && !statusResult.attention_status_list.isEmpty()) {
                    bean.attention_status = statusResult.attention_status_list.get(0).attention_status;
                    mView.refreshItem(position);
                    mView.onFollowChanged(false);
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
     * Cancels only the follow-list request. Follow and unfollow calls already sent are not
     * cancelled here.
     */
    @Override
    public void clear() {
        mModel.cancelFollowList();
    }

}
