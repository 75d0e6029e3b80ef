/*
 * Lets a signed-in user link a different WeChat account to their account. Tapping the change
 * button sends a WeChat SDK auth request and sets the shared ApplicationManager.wxAuthScene. When
 * a LoginSuccessEvent later arrives over EventBus with that scene still set, the stored open id
 * and access token go to the bind endpoint on a worker thread. The worker reports back only
 * through handler messages, so view and preference updates happen on the main thread, and a
 * successful bind saves and shows the nickname before closing. The EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.auth.UserProfile;
import cn.ralvitor.ecalendar.sync.event.LoginSuccessEvent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

import org.json.JSONObject;

public class MyBindingWXActivity extends EFragmentActivity implements View.OnClickListener {
    private TextView weixinText;
    private ETIconButtonTextView backButton;
    private LoadingView loadingView;
    private Activity activity;

    private Button changeWeixinButton;

    private AccountPrefs userSettings;
    private SyncPrefs accountManager;

    /**
     * Message codes that the worker thread and onEvent post and that handleMessage switches on;
     * being final ints with constant initializers is what lets them serve as case labels.
     */
    private final int msgBindSuccess = 700;
    private final int msgBindFailed = 800;
    private final int msgProgress = 100;
    private final int msgMergeSuccess = 900;
    private final int msgMergeFailed = 1000;
    /**
     * Built on the main thread when the activity is constructed, so handleMessage runs there and
     * may touch views; background work must hand its results over through this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries the nickname from the bind response, or an empty string if it
                // has none; it is saved to AccountPrefs before the screen closes.
                case msgBindSuccess:
                    loadingView.setVisibility(View.GONE);
                    String wxName = (String) msg.obj;
                    userSettings.setWxBind(true);
                    userSettings.setWxName(wxName);
                    CalendarUtils.showToast(activity, R.string.bindSuccess);
                    weixinText.setText(wxName);
                    close();
                    break;
                case msgBindFailed:
                    loadingView.setVisibility(View.GONE);
                    // arg1 holds the server status, or 1 when the request threw; 1015 and 1016
                    // each get their own message and every other value falls back to the generic
                    // binding failure.
                    if (msg.arg1 == 1015) {
                        CalendarUtils.showToast(activity, R.string.user_center_weixin_has_binding);
                    } else if (msg.arg1 == 1016) {
                        CalendarUtils.showToast(activity, "此登录账号，暂不支持更换微信功能");
                    } else {
                        CalendarUtils.showToast(activity, R.string.binding_fail);
                    }
                    break;
                // Shows the overlay with the text in msg.obj; it stays up until a success or
                // failure case hides it.
                case msgProgress:
                    String progressString = (String) msg.obj;
                    loadingView.setText(progressString);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                // Same updates as a bind success, differing only in the toast text.
                case msgMergeSuccess:
                    loadingView.setVisibility(View.GONE);
                    String mergedWxName = (String) msg.obj;
                    userSettings.setWxBind(true);
                    userSettings.setWxName(mergedWxName);
                    CalendarUtils.showToast(activity, R.string.oauth_merge_success);
                    weixinText.setText(mergedWxName);
                    close();
                    break;
                case msgMergeFailed:
                    loadingView.setVisibility(View.GONE);
                    CalendarUtils.showToast(activity, R.string.oauth_merge_failed);
                    break;
                default:
                    break;
            }
        }
    };
    private OAuthManager.AuthCallback authCallback = new OAuthManager.AuthCallback() {

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_binding_wx);
        activity = this;

        userSettings = AccountPrefs.getInstance(this);
        accountManager = SyncPrefs.getInstance(this);
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Runs after AccountPrefs is loaded in onCreate, because the current WeChat name is read from
     * it here.
     */
    private void initViews() {
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));
        weixinText = findViewById(R.id.text_weixin);
        weixinText.setText(userSettings.getWxName());

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);

        changeWeixinButton = (Button) findViewById(R.id.btn_change_weixin);
        changeWeixinButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the two buttons registered in initViews react.
        if (v == backButton) {
            close();
        } else if (v == changeWeixinButton) {
            startWeixinAuth();
        }
    }

    /**
     * Variants 0 and 1 share one app id, and variants 2 and 3 each use their own. The same appid
     * is used to create the API object and to register it. The scene is set before sendReq so that
     * the login event following the auth result is treated as a binding. When WeChat is not
     * installed, only a toast is shown and no state changes.
     */
    private void startWeixinAuth() {
        String appid = "";
        int appVariant = CalendarUtils.getAppVariant(this);
        if (appVariant == 0) {
            appid = "YOUR_WX_APP_ID_MAIN";
        } else if (appVariant == 1) {
            appid = "YOUR_WX_APP_ID_MAIN";
        } else if (appVariant == 2) {
            appid = "YOUR_WX_APP_ID_SECOND";
        } else if (appVariant == 3) {
            appid = "YOUR_WX_APP_ID_THIRD";
        }
        final IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, appid, true);
        if (wxAPI.isWXAppInstalled()) {
            // 5 marks a WeChat auth started for account binding, checked again in onEvent
            ApplicationManager.wxAuthScene = 5;
            wxAPI.registerApp(appid);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            wxAPI.sendReq(req);
        } else {
            CalendarUtils.showToast(this, R.string.WXNotInstalled);
        }
    }

    /**
     * Runs the request on a new thread because doGet blocks, and turns the outcome into exactly
     * one handler message. Status 1000 refreshes the login and posts the nickname. Any other
     * status is posted as arg1, and any exception, including an unparseable response, posts a
     * failure with arg1 set to 1.
     */
    public void bindThirdParty(final String type, final String openId, final String accessToken,
                               final String token_secret) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("app_key", "YOUR_APP_KEY");
                    hashtable.put("channel", "" + DeviceInfo.getChannel(activity));
                    hashtable.put("acctk", accountManager.getSyncPassword());
                    hashtable.put("uid", accountManager.getSyncAccount());
                    hashtable.put("up", "ANDROID");
                    hashtable.put("type", type);
                    hashtable.put("open_id", openId);
                    hashtable.put("access_token", accessToken);
                    hashtable.put("token_secret", token_secret);
                    hashtable.put("device", accountManager.getChannel());
                    String response = NetworkManager.getInstance().doGet(ApiUrls.URL_BIND_THIRD_ACCOUNT, hashtable);
                    JSONObject jsonObject = new JSONObject(response);
                    // syncLoginAccount runs on this worker thread before the success message is
                    // queued, so the refresh starts before the screen closes.
                    if (jsonObject.optInt("status", 0) == 1000) {
                        syncLoginAccount();
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = msgBindSuccess;
                        msg.obj = dataObject.optString("nickName", "");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = msgBindFailed;
                        msg.arg1 = jsonObject.optInt("status", 0);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    Message msg = Message.obtain();
                    msg.what = msgBindFailed;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * Passes the uid and access token stored in AccountPrefs to AccountApi.syncLogin, with this
     * activity as context.
     */
    public void syncLoginAccount() {
        AccountApi.syncLogin(userSettings.getUserUid(), userSettings.getUserAccessToken(),
                null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering login events to a destroyed activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEvent on the posting thread, so progress is shown through the handler
     * rather than on loadingView directly. Events are ignored unless the pending auth came from
     * startWeixinAuth, and the scene flag is left unchanged here. An empty token secret is passed.
     */
    public void onEvent(LoginSuccessEvent event) {
        if (event != null && ApplicationManager.wxAuthScene == 5) {
            handler.obtainMessage(msgProgress, getResources().getString(R.string.binding_ing)).sendToTarget();
            UserProfile userProfile = UserProfile.getInstance(activity);
            bindThirdParty("WEIXIN", userProfile.getOpenId(), userProfile.getAccessToken(), "");
        }
    }
}
