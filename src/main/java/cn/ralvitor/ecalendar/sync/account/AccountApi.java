/*
 * Each login method builds a form table and passes it to login, which posts it through post,
 * parses the reply and, only on a stored status, hands it to saveLogin. saveLogin writes the uid
 * and token into SyncPrefs, where AccountUtils.isLogin reads them and accountParams takes them for
 * later calls, and writes the profile fields into AccountPrefs. syncLogin and updateUserInfo start
 * their own thread and call back on it, while the other calls block the caller. After a stored
 * login, onLoginSuccess or notifyLoginSuccess announces it and starts syncing. clearLoginData
 * undoes saveLogin's account values and announces the logout.
 */
package cn.ralvitor.ecalendar.sync.account;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.bean.NickUpdateBean;
import cn.ralvitor.ecalendar.bean.UserProfileBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The account server's calls. Sign-in is a service of the server (ApiUrls' base address): this
 * class posts the form, reads the reply with {@link LoginResultBean#parseLogin(String)} and, on
 * status "1000", stores the account (uid and access token in SyncPrefs and AccountPrefs). The
 * blocking calls return null when the server can't be reached; call them off the main thread.
 */
public class AccountApi {

    /**
     * Result of updateUserInfo, called on its worker thread. onFailure gets statusError's text:
     * the server's desc, "network" when no reply came, or "error".
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * Result of updateNick, called on the thread that called updateNick, with the same messages as
     * Callback.
     */
    public interface UpdateCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Receives syncLogin's parsed reply on the worker thread, or null when no reply came; unlike
     * login, syncLogin stores nothing.
     */
    public interface LoginCallback {
        void onLogin(LoginResultBean result);
    }

    /** Login types, as stored in SyncPrefs' sync mark: 0 phone or password, 1 to 6 the third parties. */
    public static final String TYPE_ACCOUNT = "0";

    /**
     * Every account call's address is built here, e.g. the path "login/phone" gives the base plus
     * "/account/login/phone".
     */
    static String url(String path) {
        return ApiUrls.ZHWNL_BASE_URL + "/account/" + path;
    }

    /**
     * The phone number is also the login name that saveLogin keeps; the type is TYPE_ACCOUNT, so
     * the sync code is stored empty.
     */
    public static LoginResultBean phoneLogin(String phone, String verifyCode, Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("usr", phone);
        params.put("code", verifyCode);
        return login(url("login/phone"), params, phone, TYPE_ACCOUNT, context);
    }

    /**
     * Same flow as phoneLogin, with a password field in place of the verification code.
     */
    public static LoginResultBean passwordLogin(String loginName, String password, Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("usr", loginName);
        params.put("pwd", password);
        return login(url("login"), params, loginName, TYPE_ACCOUNT, context);
    }

    /**
     * A null token or openid is sent as an empty string. The login name is empty, so saveLogin
     * keeps the earlier sync status and stores an empty user name when the reply has no nick; the
     * type number becomes both sync mark and sync code.
     */
    public static LoginResultBean oauthLogin(int type, String token, String openId, Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", type + "");
        params.put("token", token == null ? "" : token);
        params.put("openid", openId == null ? "" : openId);
        return login(url("login/oauth"), params, "", type + "", context);
    }

    /**
     * A successful registration is stored as a login under the phone number, just as phoneLogin
     * does.
     */
    public static LoginResultBean registerByPhone(String phone, String password, String verifyCode, Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("usr", phone);
        params.put("pwd", password);
        params.put("code", verifyCode);
        return login(url("register"), params, phone, TYPE_ACCOUNT, context);
    }

    /** Binds a phone to a third-party login and logs in with it. */
    public static LoginResultBean bindAccount(int type, String token, String openId, String phone, String verifyCode,
            Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", type + "");
        params.put("token", token == null ? "" : token);
        params.put("openid", openId == null ? "" : openId);
        params.put("usr", phone);
        params.put("code", verifyCode);
        // The phone becomes the login name, while the third-party type is stored as mark and code.
        return login(url("bind_account"), params, phone, type + "", context);
    }

    /** Binds a third-party account to the logged-in user. */
    public static LoginResultBean bindSns(int type, String token, String snsUid, Context context) {
        // Starts from the stored uid and access token, so it needs a logged-in user; the reply is
        // only parsed, and nothing is stored even on status 1000.
        Hashtable<String, String> params = accountParams(context);
        params.put("type", type + "");
        params.put("token", token == null ? "" : token);
        params.put("openid", snsUid == null ? "" : snsUid);
        String response = post(url("bind_sns"), params, context);
        return response == null ? null : new LoginResultBean().parseLogin(response);
    }

    /** Checks a stored uid and token with the server on a worker thread. */
    public static void syncLogin(final String uid, final String accessToken, final LoginCallback callback,
            final Context context) {
        // Each call starts a new thread, and the callback runs on it, not on the main thread.
        new Thread() {
            @Override
            public void run() {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("uid", uid == null ? "" : uid);
                params.put("acctk", accessToken == null ? "" : accessToken);
                // Same endpoint as checkAccount, but it checks the given uid and token instead of
                // the stored ones.
                String response = post(url("check"), params, context);
                LoginResultBean result = response == null ? null : new LoginResultBean().parseLogin(response);
                if (callback != null) {
                    callback.onLogin(result);
                }
            }
        }.start();
    }

    /** The server's status for the stored account (1000 valid, 1005 refused), -1 when unreachable. */
    public static int checkAccount(Context context) {
        String response = post(url("check"), accountParams(context), context);
        if (response == null) {
            return -1;
        }
        // A reply that isn't JSON or has no status also gives -1, the same value as no reply.
        try {
            return new JSONObject(response).optInt("status", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void updateUserInfo(final UserProfileBean profile, final Callback callback, final Context context) {
        new Thread() {
            @Override
            public void run() {
                // Sends the profile's own uid and access token rather than the stored ones; sex
                // and normal go as decimal text.
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("uid", profile.uid);
                params.put("acctk", profile.accessToken);
                params.put("nick", profile.name);
                params.put("logo", profile.logo);
                params.put("sex", profile.sex + "");
                params.put("normal", profile.normal + "");
                params.put("birth", profile.birth);
                params.put("birth_time", profile.birthTime);
                params.put("birth_address", profile.birthAddress);
                params.put("address", profile.address);
                // statusError gives null only on status "1000", and that null picks onSuccess.
                String message = statusError(post(url("update"), params, context));
                if (callback != null) {
                    if (message == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(message);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the calling thread and blocks during the post; only the nick is sent, with the
     * bean's uid and token.
     */
    public static void updateNick(NickUpdateBean bean, UpdateCallback callback, Context context) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("uid", bean.uid);
        params.put("acctk", bean.accessToken);
        params.put("nick", bean.nick);
        String message = statusError(post(url("update"), params, context));
        if (callback != null) {
            if (message == null) {
                callback.onSuccess();
            } else {
                callback.onError(message);
            }
        }
    }

    /** After a login: the screens hear of it and the first sync starts. */
    public static void onLoginSuccess(Context context) {
        // Meant to follow a login that saveLogin stored: SyncEvent type 0 marks the login, then
        // SynService.startSyncService begins syncing with the stored account.
        AppInfoManager.getInstance().refreshSyncInfo();
        EventBus.getDefault().post(new SyncEvent(0));
        SynService.startSyncService(context);
    }

    /** As onLoginSuccess; a login asked for by another app (mch_id and appid) is answered by a broadcast. */
    public static void notifyLoginSuccess(Context context, String mchId, String appId) {
        onLoginSuccess(context);
        // The broadcast action is mchId + "_" + appId + "_zhwnl_login_success", e.g.
        // "m1_a2_zhwnl_login_success". It is sent only when both ids are non-empty.
        if (!TextUtils.isEmpty(mchId) && !TextUtils.isEmpty(appId)) {
            context.sendBroadcast(new Intent(mchId + "_" + appId + "_zhwnl_login_success"));
        }
    }

    /** Logs out: the stored account, its VIP state included, is cleared. */
    public static void clearLoginData(Context context) {
        // Empties the sync account, password, mark and code that saveLogin wrote, which makes
        // AccountUtils.isLogin false. The sync status and device token are left as they are, and
        // the last sync tx is reset to 0.
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        prefs.setSyncAccount("");
        prefs.setSyncPassword("");
        prefs.setSyncMark("");
        prefs.setSyncCode("");
        prefs.setLastSyncTx(0);
        AccountPrefs.getInstance(context).clearAccount();
        AppInfoManager.getInstance().refreshSyncInfo();
        EventBus.getDefault().post(new SyncEvent(1));
    }

    /** The server refused the stored account during a sync: it is logged out. */
    public static void onAccountInvalid(Context context) {
        // A server refusal ends in the same state as a user logout, with SyncEvent(1) posted.
        clearLoginData(context);
    }

    private static LoginResultBean login(String url, Hashtable<String, String> params, String loginName,
            String type, Context context) {
        // post turns both empty replies and exceptions into null, so in that case nothing is
        // parsed or stored.
        String response = post(url, params, context);
        if (response == null) {
            return null;
        }
        LoginResultBean result = new LoginResultBean().parseLogin(response);
        // Stores only when the status is "1000" and a uid came back; any other reply is returned
        // parsed but stored nowhere.
        if ("1000".equals(result.status) && !TextUtils.isEmpty(result.uid)) {
            saveLogin(context, result, loginName, type, response);
        }
        return result;
    }

    /**
     * The uid and token go into SyncPrefs as sync account and password, and into AccountPrefs as
     * the user's uid and token.
     */
    static void saveLogin(Context context, LoginResultBean result, String loginName, String type, String response) {
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        prefs.setSyncAccount(result.uid);
        prefs.setSyncPassword(result.accessToken);
        prefs.setSyncMark(type);
        // e.g. type "2" gives mark "2" and code "2", while TYPE_ACCOUNT "0" gives mark "0" and an
        // empty code.
        prefs.setSyncCode(TYPE_ACCOUNT.equals(type) ? "" : type);
        if (!TextUtils.isEmpty(loginName)) {
            prefs.setSyncStatus(loginName);
        }
        // The device's ANDROID_ID is kept as the device token; a null id is stored as an empty
        // string.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.setDeviceToken(device == null ? "" : device);
        AccountPrefs account = AccountPrefs.getInstance(context);
        account.setUserUid(result.uid);
        account.setUserAccessToken(result.accessToken);
        if (!TextUtils.isEmpty(result.openId)) {
            account.setOpenId(result.openId);
        }
        try {
            // The data member is read as text and parsed again, so it may hold a nested object or
            // a JSON string. When it is missing, optString gives "", which fails to parse, and the
            // catch keeps the login name as user name.
            JSONObject data = new JSONObject(new JSONObject(response).optString("data"));
            String nick = data.optString("nick");
            // An empty nick falls back to the login name for both name and nick; the stored phone
            // is only overwritten when the reply has one.
            account.setUserName(TextUtils.isEmpty(nick) ? loginName : nick);
            account.setUserNick(TextUtils.isEmpty(nick) ? loginName : nick);
            account.setUserKey(data.optString("user_key"));
            if (data.has("phone")) {
                account.setUserPhone(data.optString("phone"));
            }
        } catch (Exception e) {
            account.setUserName(loginName);
        }
    }

    /**
     * The stored uid and token as the server's uid and acctk fields; after clearLoginData both are
     * empty strings.
     */
    private static Hashtable<String, String> accountParams(Context context) {
        SyncPrefs prefs = SyncPrefs.getInstance(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("uid", prefs.getSyncAccount());
        params.put("acctk", prefs.getSyncPassword());
        return params;
    }

    private static String post(String url, Hashtable<String, String> params, Context context) {
        try {
            NetworkManager.addCommonParams(context, params);
            String response = NetworkManager.getInstance().doPost(url, params);
            // An empty reply is treated like no reply, so every caller sees null as "unreachable".
            return TextUtils.isEmpty(response) ? null : response;
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the reply's status is 1000, else the reply's desc (or a generic text). */
    private static String statusError(String response) {
        // e.g. {"status":"1002","desc":"bad code"} gives "bad code", {"status":"1002"} gives
        // "error", and a reply that isn't JSON also gives "error".
        if (response == null) {
            return "network";
        }
        try {
            JSONObject json = new JSONObject(response);
            return "1000".equals(json.optString("status")) ? null : json.optString("desc", "error");
        } catch (Exception e) {
            return "error";
        }
    }
}
