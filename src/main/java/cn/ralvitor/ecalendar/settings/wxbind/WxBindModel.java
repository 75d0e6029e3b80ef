/*
 * Wraps the WeChat binding API calls and the account flags stored in AccountPrefs that they
 * update. requestUserWxInfo fetches linked accounts and subscription state, and bindWeiXin submits
 * an OAuth open id and token. Both write their results to prefs before calling the listener, so
 * the getters here already return the new values inside that callback. Listeners get onFailure
 * with the parsed payload on status 1000, and onCancel with an error, the response or a
 * description otherwise.
 */
package cn.ralvitor.ecalendar.settings.wxbind;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.UserWxNoBean;
import cn.ralvitor.ecalendar.bean.net.WxOauthBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class WxBindModel {

    /**
     * Appending toString gives each instance its own tags, so the cancel methods target this
     * model's requests.
     */
    private final String userRequestTag = "user_request_tag" + this.toString();
    private final String bindRequestTag = "bind_request_tag" + this.toString();

    private AccountPrefs userSync;
    private SyncPrefs deviceSync;

    public WxBindModel() {
        userSync = AccountPrefs.getInstance(ApplicationManager.appContext);
        deviceSync = SyncPrefs.getInstance(ApplicationManager.appContext);
    }

    /**
     * Each flag getter returns false when the prefs instance is null.
     */
    public boolean isWxMpSubscribed() {
        if (userSync != null) {
            return userSync.isWxMpSubscribed();
        }

        return false;
    }

    public boolean isPhoneVerified() {
        if (userSync != null) {
            return userSync.getMobilePhoneVerified() == 1;
        }

        return false;
    }

    public boolean isWxBindSuccess() {
        if (userSync != null) {
            return userSync.isWxBound();
        }

        return false;
    }

    public void requestUserWxInfo(final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("app_key", "YOUR_APP_KEY");
        map.put("up", "ANDROID");
        map.put("device", SyncPrefs.getInstance(ApplicationManager.appContext).getChannel());
        // The uid and token come from AccountPrefs, whereas bindWeiXin authenticates with the sync
        // password from SyncPrefs.
        map.put("uid", userSync.getUserUid());
        map.put("acctk", userSync.getUserAccessToken());
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJsonUnsigned(userRequestTag, ApplicationManager.appContext, ApiUrls.USER_WX_INFO, map, UserWxNoBean.class, new ApiRequest.ObjectListener<UserWxNoBean>() {
            @Override
            public void onSuccess(UserWxNoBean data) {
                if (listener != null && data != null) {
                    if (data.status == 1000) {
                        if (data.data != null) {
                            // Stops at the first account of type WEIXIN. The stored bind flag is
                            // only ever set to true here and is not cleared when no such account
                            // is found.
                            if (data.data.accounts != null && !data.data.accounts.isEmpty()) {
                                for (UserWxNoBean.UserBean.ThirdAccounts accounts : data.data.accounts) {
                                    if (TextUtils.equals(accounts.account_type, "WEIXIN")) {
                                        data.data.hasBindWx = true;
                                        userSync.setWxBind(true);
                                        break;
                                    }
                                }
                            }
                            //微信公众号是否关注
                            userSync.setWxMpSubscribe(data.data.wx_mp_subscribe);
                            // A status-1000 response without a data object calls neither listener
                            // method.
                            listener.onFailure(data.data);
                        }
                    } else {
                        // A non-success status passes the server's desc string, and a network
                        // error passes the VolleyError.
                        listener.onCancel(data.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCancel(error);
                }
            }

            @Override
            public void onCacheHit(UserWxNoBean data) {
                super.onCacheHit(data);
            }
        });
    }

    public void bindWeiXin(String openId, String accessToken, int forced, final Callbacks.ResultListener listener) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("acctk", deviceSync.getSyncPassword());
        map.put("up", "ANDROID");
        map.put("type", "WEIXIN");
        map.put("open_id", openId);
        map.put("access_token", accessToken);
        map.put("device", deviceSync.getChannel());
        // forced is sent as its decimal string, so 1 becomes "1".
        map.put("confirm", forced + "");
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.postJson(bindRequestTag, ApplicationManager.appContext, ApiUrls.WX_OAUTH_BIND, map, WxOauthBean.class, new ApiRequest.ObjectListener<WxOauthBean>() {
            @Override
            public void onSuccess(WxOauthBean data) {
                // A null response reaches no listener.
                if (data != null) {
                    if (data.status == 1000) {
                        // Stored before the listener runs, so the presenter's follow-up reads
                        // already see the bound state.
                        userSync.setWxBind(true);
                        userSync.setWxName(data.data.nickName);

                        if (listener != null) {
                            listener.onFailure(data.data);
                        }
                    } else {
                        if (listener != null) {
                            listener.onCancel(data);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCancel(error);
                }
            }

            @Override
            public void onCacheHit(WxOauthBean data) {
                super.onCacheHit(data);
            }
        });
    }

    public void cancelUserRequest() {
        // Volley does not deliver responses for cancelled requests, so the listener is not called
        // afterwards.
        ApiRequest.cancelRequest(userRequestTag, ApplicationManager.appContext);
    }

    public void cancelBindRequest() {
        ApiRequest.cancelRequest(bindRequestTag, ApplicationManager.appContext);
    }
}
