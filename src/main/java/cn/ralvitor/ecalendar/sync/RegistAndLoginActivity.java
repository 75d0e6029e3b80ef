/*
 * Runs the sign-in screen. A two-page pager holds a phone-and-code form (page 0) and an
 * account-and-password form (page 1), with a row of third-party login buttons below it. Each login
 * runs on a background thread that stores its reply in loginResult and then posts a numbered
 * message; handlerMessage reads that reply on the handler and either finishes through
 * onLoginSuccess, opens the phone-binding screen, or shows an error. EventBus is registered in
 * onCreate and unregistered in onDestroy so the WeChat and sync events can reach the onEvent
 * methods while the screen is alive. readIntentExtras must run before initViews, because initViews
 * reads directType, isForcedLogin and loginFrom to decide what happens on open.
 */
package cn.ralvitor.ecalendar.sync;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.view.hvp.NewScrollableViewPager;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.settings.ui.WxNotificationOpenActivity;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account.XiaomiTokenActivity;
import cn.ralvitor.ecalendar.sync.auth.TencentAuthStore;
import cn.ralvitor.ecalendar.sync.auth.UserInfoStore;
import cn.ralvitor.ecalendar.sync.auth.UserProfile;
import cn.ralvitor.ecalendar.sync.event.LoginSuccessEvent;
import cn.ralvitor.ecalendar.sync.event.SyncLoginEvent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthException;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The ChannelHandler built from this instance delivers every posted message to handlerMessage, so
 * worker threads never touch views directly; they only post message codes 1003, 1004, 1005 and
 * 1009.
 */
public class RegistAndLoginActivity extends EFragmentActivity
        implements View.OnClickListener, ChannelManager.HandlerCallback {
    private LoadingView loadingView;
    private ETIconButtonTextView backButton;
    private NewScrollableViewPager viewPager;
    private PhoneLoginView phoneLoginView;
    private LoginView loginView;
    private TextView syncTipText;
    private LinearLayout oneKeyLayout;
    /**
     * Runs parallel to loginLayouts: loginTypes[i] is the login type for layout i, and it is also
     * used as the activity request code, so onActivityResult can branch on it.
     */
    private int[] loginTypes;
    /**
     * onActivityResult compares against the literal 10 and the 1401 branch passes the literal 10,
     * so all three must stay equal.
     */
    private final int bindPhoneRequestCode = 10;
    /**
     * The six slots are filled in initViews in the same index order as loginIconViews and
     * loginTypes.
     */
    private LinearLayout[] loginLayouts = new LinearLayout[6];
    private ImageView[] loginIconViews = new ImageView[6];
    private View otherWayView;
    private LinearLayout moreLayout;
    private TextView registerText;
    private SnsAccountManager accountManager = null;
    /**
     * When set, a successful login also opens UserInfoSettingsActivity before this screen closes.
     */
    private boolean isFromSignNotice = false;
    /**
     * Read once at start-up and shown by showSyncCount each time a pager page is first built.
     */
    private int syncCount = 0;
    private Activity activity;
    /**
     * Together with appId, this is passed to notifyLoginSuccess and used to build the cancel
     * broadcast in beforeFinish, which is sent only when both are non-empty.
     */
    private String mchId;
    private String appId;
    /**
     * -1 means no direct login; 0 or 1 makes initViews click layout 0 or 1 as soon as the views
     * exist.
     */
    private int directType = -1;
    /**
     * Set only by the WeChat LoginSuccessEvent; the 1401 branch forwards it to BindPhoneActivity.
     */
    private String openId;
    /**
     * Shared by every login path: the worker thread assigns it before posting 1004 or 1005, and
     * the handler reads it, so a newer login overwrites an older reply.
     */
    private LoginResultBean loginResult;
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    /**
     * When true, the saved last-login prompt is skipped; a directType of 0 or 1 also forces it
     * true.
     */
    private boolean isForcedLogin = false;
    private String[] pageTitles = new String[2];
    /**
     * Mirrors the privacy checkbox on either page and gates every third-party button except
     * one-key login.
     */
    private boolean privacyAgreed = false;
    /**
     * Keeps the two pages in step when the user changes pages: it copies a typed account across
     * and clears the errors of the page being left.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Swipe-back is allowed only on the code page, index 0.
            setSwipeBackEnabled(arg0 == 0);
            if (loginView != null && phoneLoginView != null) {
                if (arg0 == 0) {
                    // Carries a non-empty account from the password page into the phone field, so
                    // switching pages keeps what was typed.
                    if (!TextUtils.isEmpty(loginView.getAccount())) {
                        phoneLoginView.setPhone(loginView.getAccount());
                    }
                    phoneLoginView.trackPageView();
                    loginView.clearErrors();
                } else if (arg0 == 1) {
                    // Carries the phone number the other way; false is passed as fillAccount's
                    // second argument, while the last-login dialog passes true.
                    if (!TextUtils.isEmpty(phoneLoginView.getPhone())) {
                        loginView.fillAccount(phoneLoginView.getPhone(), false);
                    }
                    loginView.onPageShown();
                    phoneLoginView.clearErrors();
                }
            }
        }
    };
    /**
     * Guards message 4003 so the automatic account fill runs only once per activity.
     */
    private boolean accountFilled = false;
    /**
     * A value of 1 hides the other-ways entry and, after success, opens
     * WxNotificationOpenActivity.
     */
    private int loginFrom;
    private String accessToken;
    /**
     * Connects page 0 to this activity: a submit starts loginByVerifyCode, and a checkbox change
     * is copied to the password page so both pages show the same choice.
     */
    private PhoneLoginView.PhoneLoginListener phoneLoginListener = new PhoneLoginView.PhoneLoginListener() {

        @Override
        public void onLogin(String phone, String code) {
            loginByVerifyCode(phone, code);
        }

        @Override
        public void onPrivacyChanged(boolean isChecked) {
            if (loginView != null) {
                // privacyAgreed is written here, next to the mirror call, so the buttons read the
                // same state the pages show.
                loginView.setPrivacyChecked(isChecked);
                privacyAgreed = isChecked;
            }
        }
    };
    /**
     * Connects page 1 the same way: a submit starts loginByPassword, and the checkbox state is
     * copied to the code page.
     */
    private LoginView.LoginListener loginListener = new LoginView.LoginListener() {

        @Override
        public void onLoginSubmit(String phone, String passwrod) {
            loginByPassword(phone, passwrod);
        }

        @Override
        public void onPrivacyChanged(boolean isChecked) {
            if (phoneLoginView != null) {
                phoneLoginView.setPrivacyChecked(isChecked);
                privacyAgreed = isChecked;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registe_and_login_activity);
        activity = this;
        // Registration comes before anything that can start a WeChat request, so its
        // LoginSuccessEvent has a subscriber.
        de.greenrobot.event.EventBus.getDefault().register(this);
        readIntentExtras();
        initViews();
        // An optional "toast" extra lets the caller show a message as the screen opens.
        String toast = getIntent().getStringExtra("toast");
        if (!TextUtils.isEmpty(toast)) {
            CalendarUtils.showToast(this, toast);
        }
    }

    private void readIntentExtras() {
        // Created here because onActivityResult later reads the Sina, RenRen and Baidu account
        // maps from it.
        accountManager = new SnsAccountManager(this);
        isFromSignNotice = getIntent().getBooleanExtra("isFromSignNotice", false);
        mchId = getIntent().getStringExtra("mch_id");
        appId = getIntent().getStringExtra("appid");
        directType = getIntent().getIntExtra("direct_type", -1);
        // The unsynced count is read only here; showSyncCount displays it later.
        syncCount = CalendarDatabase.getInstance(this).countUnsynced();
        isForcedLogin = getIntent().getBooleanExtra("isForcedLogin", false);
        loginFrom = getIntent().getIntExtra("login_from", 0);
    }

    private void initViews() {
        setupRootView((ViewGroup) findViewById(R.id.rl_root));
        // Titles follow page order: index 0 is the code form and index 1 is the password form.
        pageTitles = new String[]{getString(R.string.login_with_identify), getString(R.string.login_with_psw)};
        viewPager = (NewScrollableViewPager) findViewById(R.id.viewpager);
        // With scrolling turned off, the page changes only through the setCurrentItem calls in
        // showIdentifyLogin, showPasswordLogin and the last-login dialog.
        viewPager.setScrollable(false);
        viewPager.setAdapter(new LoginPagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Fixed pager height of 280dp, converted to pixels for this screen's density.
        params.height = CalendarUtils.dipToPx(this, 280f);

        // The screen opens on the password page, without animation.
        showPasswordLogin();
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        loadingView.setOnClickListener(null);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        syncTipText = (TextView) findViewById(R.id.tv_login_2syn);
        syncTipText.setVisibility(View.GONE);
        oneKeyLayout = (LinearLayout) findViewById(R.id.one_key_layout);
        oneKeyLayout.setOnClickListener(this);

        // One-key login is shown only once AppInfoManager reports that it has loaded.
        oneKeyLayout.setVisibility(AppInfoManager.getInstance().isLoaded() ? View.VISIBLE : View.GONE);

        loginLayouts[0] = (LinearLayout) findViewById(R.id.login_0);
        loginLayouts[1] = (LinearLayout) findViewById(R.id.login_1);
        loginLayouts[2] = (LinearLayout) findViewById(R.id.login_2);
        loginLayouts[3] = (LinearLayout) findViewById(R.id.login_3);
        loginLayouts[4] = (LinearLayout) findViewById(R.id.login_4);
        loginLayouts[5] = (LinearLayout) findViewById(R.id.login_5);

        loginIconViews[0] = (ImageView) findViewById(R.id.iv_login_0);
        loginIconViews[1] = (ImageView) findViewById(R.id.iv_login_1);
        loginIconViews[2] = (ImageView) findViewById(R.id.iv_login_2);
        loginIconViews[3] = (ImageView) findViewById(R.id.iv_login_3);
        loginIconViews[4] = (ImageView) findViewById(R.id.iv_login_4);
        loginIconViews[5] = (ImageView) findViewById(R.id.iv_login_5);

        int[] iconResIds = null;
        int iconIndex = 0;
        String channel = DeviceInfo.getChannel(this);
        // The channel decides the order of the buttons. On "xiaomi", layout 2 is type 6 with the
        // Mi icon and layout 5 (type 4, Baidu icon) is shown. Elsewhere, layout 2 is type 1 with
        // the Weibo icon and layout 5, which holds type 6, is hidden.
        if (channel.equals("xiaomi")) {
            loginLayouts[5].setVisibility(View.VISIBLE);
            loginTypes = new int[]{5, 2, 6, 1, 3, 4};
            iconResIds = new int[]{R.drawable.login_icon_wechat, R.drawable.ic_qq_big, R.drawable.ic_mi_big,
                    R.drawable.ic_weibo_big, R.drawable.ic_renren_big, R.drawable.ic_baidu_big};
        } else {
            loginLayouts[5].setVisibility(View.GONE);
            loginTypes = new int[]{5, 2, 1, 3, 4, 6};
            iconResIds = new int[]{R.drawable.login_icon_wechat, R.drawable.ic_qq_big, R.drawable.ic_weibo_big,
                    R.drawable.ic_renren_big, R.drawable.ic_baidu_big, R.drawable.ic_mi_big};
        }

        // iconIndex advances in step with i, so icon k goes to view k and matches loginTypes[k].
        for (int i = 0; i < loginLayouts.length; i++) {
            loginLayouts[i].setOnClickListener(this);
            loginIconViews[i].setImageResource(iconResIds[iconIndex++]);
        }

        otherWayView = findViewById(R.id.login_other_way);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);

        otherWayView.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.text_finishRegister);
        registerText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        CalendarUtils.applyTitleTheme(backButton, this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        CalendarUtils.applyTitleTheme(tvTitle, this);

        // A direct type fakes a click on the first or second button. The click still passes
        // through onClick's privacy check, so if the box is unticked only the agree toast appears.
        if (directType == 0) {
            onClick(loginLayouts[0]);
            isForcedLogin = true;
        } else if (directType == 1) {
            onClick(loginLayouts[1]);
            isForcedLogin = true;
        }
        // The saved last-login prompt is offered only when the caller did not ask for a specific
        // login.
        if (!isForcedLogin) {
            loadSavedLogin();
        }

        if (loginFrom == 1) {
            otherWayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: a count of 3 shows the tip formatted with 3; a count of 0 or below hides it.
     */
    public void showSyncCount(int unsyncedCount) {
        if (unsyncedCount <= 0) {
            syncTipText.setVisibility(View.GONE);
        } else {
            syncTipText.setVisibility(View.VISIBLE);
            syncTipText.setText(getString(R.string.login_to_syn, unsyncedCount));
        }
    }

    /**
     * Reads login.txt from the data directory on a background thread. If the file holds JSON, it
     * posts message 1009 to show the last-login dialog after 400 ms. The file is then deleted, so
     * the prompt is offered once.
     */
    private void loadSavedLogin() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileInputStream fis = null;
                try {
                    File file = new File(ThemeColors.dataDir + "login.txt");
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        // The buffer is sized from available() and filled by a single read; the
                        // bytes are decoded with the platform default charset.
                        int length = fis.available();
                        byte[] buffer = new byte[length];
                        fis.read(buffer);
                        String str = new String(buffer);
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject object = new JSONObject(str);
                            // A missing loginType becomes 0, which showLastLoginDialog handles
                            // through its default case.
                            int loginType = object.optInt("loginType", 0);
                            String nickName = object.optString("nickName", "");
                            // arg1 carries the login type and obj carries the nickname, which is
                            // the shape case 1009 expects.
                            Message obtainMessage = handler.obtainMessage(1009, loginType, 0, nickName);
                            handler.sendMessageDelayed(obtainMessage, 400);
                        }
                        // The file is deleted whether or not its text was empty, as long as
                        // reading did not throw.
                        CalendarUtils.deleteFile(file);
                    }
                } catch (Exception e) {
                    // Any read or JSON failure is only printed; no dialog appears and the file
                    // stays in place.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

        }.start();
    }

    /**
     * Picks the WeChat app id by app variant; any variant outside 0 to 3 keeps the initial value.
     */
    public void startWechatLogin() {
        String appid = "YOUR_WECHAT_APP_ID";
        int flavor = CalendarUtils.getAppVariant(this);
        if (flavor == 0) {
            appid = "YOUR_WECHAT_APP_ID";
        } else if (flavor == 1) {
            appid = "YOUR_WECHAT_APP_ID";
        } else if (flavor == 2) {
            appid = "YOUR_WECHAT_APP_ID_2";
        } else if (flavor == 3) {
            appid = "YOUR_WECHAT_APP_ID_3";
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, appid, true);
        // launchCount is set to 2 only when a request is actually sent; onEvent(LoginSuccessEvent)
        // ignores events unless it equals 2.
        if (api.isWXAppInstalled()) { // 判断是否已安装微信
            ApplicationManager.launchCount = 2;
            api.registerApp(appid);
            SendAuth.Req req = new SendAuth.Req();
            // Asks WeChat for a user-info authorization.
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            api.sendReq(req);
        } else {
            CalendarUtils.showToast(this, R.string.WXNotInstalled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Branch order matters: back, register, other ways, WeChat (layout 0) and one-key are matched
     * by identity first, and any remaining visible view falls through to the loop over layouts 1
     * to 5.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) { // 返回键
            if (phoneLoginView != null) {
                phoneLoginView.hideKeyboard();
            }
            if (loginView != null) {
                loginView.hideAccountKeyboard();
            }
            close();
        } else if (v == registerText) { // 注册账号
            Intent intent = new Intent(this, PhoneRegistActivity.class);
            startActivity(intent);
            AdEventTracker.trackEvent("click", -104L, 15, 0, "-2.1.4", "");
        } else if (v == otherWayView) {
            // moreLayout must be made visible before the report call, because
            // reportLoginViewEvents stops after index 0 while moreLayout is GONE.
            otherWayView.setVisibility(View.INVISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            reportLoginViewEvents(1);
        } else if (v == loginLayouts[0]) { // 第一项：微信登录
            if (privacyAgreed) {
                startWechatLogin();
                AdEventTracker.trackEvent("click", -201L, 15, 0, "-2.2.1", "");
            } else {
                CalendarUtils.showToast(this, R.string.login_agree_tip);
            }
        } else if (v == oneKeyLayout) { // 一键登录
            AdEventTracker.trackEvent("click", -208L, 15, 0,
                    "", "");
            Intent in = new Intent(this, LoginTransActivity.class);
            startActivity(in);
            // finish runs 1 s after LoginTransActivity is started; onDestroy clears this callback
            // if the activity goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else if (v.getVisibility() == View.VISIBLE) { // 第二项至第六项
            // 判断是否同意隐私政策
            if (privacyAgreed) {
                // The loop starts at 1 because layout 0 is handled by the WeChat branch above.
                for (int i = 1; i < loginLayouts.length; i++) {
                    if (v == loginLayouts[i]) {
                        // Index 2 is type 6 only on the xiaomi channel, so that case calls the
                        // Xiaomi SDK directly instead of OauthManagerActivity.
                        if (i == 2 && DeviceInfo.getChannel(getApplicationContext()).equals("xiaomi")) {
                            startXiaomiLogin();
                        } else {
                            Intent authIntent = new Intent(this, OauthManagerActivity.class);
                            authIntent.putExtra("oauthType", loginTypes[i]);
                            // The request code equals the login type, so a RESULT_OK reply for 1
                            // to 4 picks the matching stored credentials in onActivityResult.
                            startActivityForResult(authIntent, loginTypes[i]);
                        }

                        // Each type logs its own click event; type 5 is logged in the WeChat
                        // branch.
                        if (loginTypes[i] == 4) {
                            AdEventTracker.trackEvent("click", -205L, 15, 0,
                                    "-2.2.5", "");
                        } else if (loginTypes[i] == 3) {
                            AdEventTracker.trackEvent("click", -204L, 15, 0,
                                    "-2.2.4", "");
                        } else if (loginTypes[i] == 1) {
                            AdEventTracker.trackEvent("click", -203L, 15, 0,
                                    "-2.2.3", "");
                        } else if (loginTypes[i] == 6) {
                            AdEventTracker.trackEvent("click", -206L, 15, 0,
                                    "-2.2.6", "");
                        } else if (loginTypes[i] == 2) {
                            AdEventTracker.trackEvent("click", -202L, 15, 0,
                                    "-2.2.2", "");
                        }
                    }
                }
            } else {
                CalendarUtils.showToast(this, R.string.login_agree_tip);
            }
        }
    }

    /**
     * Starts Xiaomi authorization, then waits for its result on a pooled thread. With a token it
     * stores the user id and posts a type-6 login to the UI thread. It then fetches the user
     * profile on the same worker and saves it, independently of the backend login.
     */
    private void startXiaomiLogin() {
        final XiaomiOAuthFuture authRequest = new XiaomiOAuthorize().setAppId(0L) // placeholder app id
                .setRedirectUrl("http://client.example/oauth/xiaomi_callback")
                .setSkipConfirm(false).setKeepCookies(false).setNoMiui(false).setCustomizedAuthorizeActivityClass(XiaomiTokenActivity.class)
                .startGetAccessToken(this);
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                XiaomiOAuthResults result = null;
                try {
                    result = (XiaomiOAuthResults) authRequest.getResult();
                } catch (IOException | OperationCanceledException | XiaomiOAuthException e) {
                    // a failed authorization is shown as a cancelled login below
                } finally {
                    // The finally block shows the cancel toast whenever no result was obtained,
                    // whether getResult threw or returned null.
                    if (result == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CalendarUtils.showToast(getApplicationContext(), "登录取消");
                            }
                        });
                    }
                }
                if (result == null) {
                    return;
                }
                // A final copy lets the UI-thread runnable read the token.
                final XiaomiOAuthResults token = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Xiaomi user id is saved before the backend login starts; an empty
                        // string is passed as the user id argument.
                        UserInfoStore.getInstance(activity).saveUserId(token.getUserId());
                        loginWithThirdParty(6, token.getAccessToken(), "",
                                RegistAndLoginActivity.this);
                    }
                });

                XiaomiOAuthFuture<String> request = new XiaomiOAuthorize()
                        .callOpenApi(getApplicationContext(), 0L, "/user/profile", token.getAccessToken(),
                                token.getMacKey(), token.getMacAlgorithm());

                try {
                    // getResult blocks this worker thread until the profile call finishes or
                    // fails; failures are only printed.
                    String profile = request.getResult();

                    CalendarUtils.log("xiaomi info:" + profile);

                    UserInfoStore.getInstance(activity).saveProfile(profile);
                } catch (OperationCanceledException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } catch (XiaomiOAuthException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Shared by every third-party path. The network check and its toast run on the calling thread,
     * which is why the RenRen and Baidu paths post back to the handler first. The worker then
     * posts 1003 to show loading, stores the oauthLogin reply and posts 1005 for handling.
     */
    private void loginWithThirdParty(final int type, final String param, final String userId,
                                     final Context context) {
        if (!CalendarUtils.isNetworkAvailable(RegistAndLoginActivity.this)) {
            CalendarUtils.showToast(RegistAndLoginActivity.this, R.string.checknet);
            return;
        }
        new Thread() {
            public void run() {
                // 1003 is sent without a text bundle, so the loading view keeps whatever text it
                // already has.
                handler.sendEmptyMessage(1003);
                loginResult = AccountApi.oauthLogin(type, param, userId, context);
                handler.sendEmptyMessage(1005);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the phone-binding screen, whatever its result code, counts as a finished
        // login.
        if (requestCode == 10) { // 绑定手机返回
            onLoginSuccess();
            return;
        }
        // 0 is Activity.RESULT_CANCELED; message 1002 only hides the loading view.
        if (resultCode == 0) {
            handler.sendEmptyMessage(1002);
        }
        // -1 is Activity.RESULT_OK; because the request code equals the login type, each branch
        // reads the credentials saved for that provider.
        if (resultCode == -1) {
            if (requestCode == 1) {
                HashMap<String, String> sinaMap = accountManager.getAccountMap(SnsAccountManager.SINA_KEY);
                // If no Sina account was stored, nothing happens and no message is shown.
                if (sinaMap != null) {
                    loginWithThirdParty(1, sinaMap.get("Sina_access_token"),
                            sinaMap.get("Sina_uid"), RegistAndLoginActivity.this);
                }
            } else if (requestCode == 2) {
                TencentAuthStore store = TencentAuthStore.getInstance(getApplicationContext());
                if (store != null) {
                    loginWithThirdParty(2, store.getAccessToken(), store.getOpenId(),
                            RegistAndLoginActivity.this);
                }
            } else if (requestCode == 3) {
                // The RenRen map is read on a background thread, and the login is posted back
                // through the handler so its network check and toast run there.
                new Thread() {
                    public void run() {
                        super.run();
                        final HashMap<String, String> renRenMap = accountManager.getAccountMap(SnsAccountManager.REN_KEY);
                        if (renRenMap != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loginWithThirdParty(3,
                                            renRenMap.get("Ren_access_token"),
                                            renRenMap.get("Ren_user_id"), RegistAndLoginActivity.this);
                                }
                            });
                        }
                    }

                }.start();
            } else if (requestCode == 4) {
                // Same pattern as RenRen, using the Baidu keys.
                new Thread() {
                    public void run() {
                        super.run();
                        final HashMap<String, String> baiduMap = accountManager.getAccountMap(SnsAccountManager.BAIDU_KEY);
                        if (baiduMap != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loginWithThirdParty(4,
                                            baiduMap.get("Baidu_access_token"),
                                            baiduMap.get("Baidu_uid"), RegistAndLoginActivity.this);
                                }
                            });
                        }
                    }

                }.start();
            } else if (requestCode == 1005) {
                // A result for request code 1005 goes straight to success without a server call
                // here.
                onLoginSuccess();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 0 reports the first button, plus the others only if moreLayout is already visible.
        reportLoginViewEvents(0);
        if (viewPager.getCurrentItem() == 0) {
            if (phoneLoginView != null) {
                phoneLoginView.trackPageView();
            }
        } else {
            if (loginView != null) {
                loginView.onPageShown();
            }
        }
    }

    /**
     * Logs a "view" event for each visible button from startIndex on. While moreLayout is GONE,
     * the loop stops at index 1, so only the first button counts. Example: on resume with the row
     * collapsed, only index 0 (type 5) is logged; after the other-ways click, indices 1 to 4, plus
     * 5 when it is visible, are logged.
     */
    private void reportLoginViewEvents(int startIndex) {
        for (int i = startIndex; i < loginLayouts.length; i++) {
            if (loginLayouts[i].getVisibility() == View.VISIBLE) {
                if (moreLayout.getVisibility() == View.GONE && i >= 1) {
                    break;
                }
                if (loginTypes[i] == 4) {
                    AdEventTracker.trackEvent("view", -205L, 15, 0,
                            "-2.2.5", "");
                } else if (loginTypes[i] == 3) {
                    AdEventTracker.trackEvent("view", -204L, 15, 0,
                            "-2.2.4", "");
                } else if (loginTypes[i] == 1) {
                    AdEventTracker.trackEvent("view", -203L, 15, 0,
                            "-2.2.3", "");
                } else if (loginTypes[i] == 6) {
                    AdEventTracker.trackEvent("view", -206L, 15, 0,
                            "-2.2.6", "");
                } else if (loginTypes[i] == 2) {
                    AdEventTracker.trackEvent("view", -202L, 15, 0,
                            "-2.2.2", "");
                } else if (loginTypes[i] == 5) {
                    AdEventTracker.trackEvent("view", -201L, 15, 0,
                            "-2.2.1", "");
                }
            }
        }
    }

    // 微信登录
    public void onEvent(LoginSuccessEvent event) {
        // Continues a WeChat login only when startWechatLogin set launchCount to 2. The open id
        // and token are kept in fields because a 1401 reply passes them to BindPhoneActivity.
        if (event != null) {
            if (ApplicationManager.launchCount == 2) {
                UserProfile userProfile = UserProfile.getInstance(activity);
                openId = userProfile.getOpenId();
                accessToken = userProfile.getAccessToken();
                loginWithThirdParty(5, accessToken, openId, RegistAndLoginActivity.this);
            }
        }
    }

    /**
     * A SyncLoginEvent is treated as a finished login.
     */
    public void onEvent(SyncLoginEvent event) {
        if (event != null) {
            onLoginSuccess();
        }
    }

    private void hideLoading() {
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Notifies AccountApi with the caller's mch id and app id, starts any follow-up screen, then
     * sets RESULT_OK before close so the caller receives it.
     */
    private void onLoginSuccess() {
        AccountApi.notifyLoginSuccess(RegistAndLoginActivity.this, mchId, appId);
        // isFromSignNotice wins over loginFrom, so at most one follow-up screen opens.
        if (isFromSignNotice) {
            Intent i = new Intent(RegistAndLoginActivity.this, UserInfoSettingsActivity.class);
            startActivity(i);
        } else if (loginFrom == 1) {
            // 跳转到WxNotificationOpenActivity界面
            Intent p = new Intent(activity, WxNotificationOpenActivity.class);
            startActivity(p);
        }
        setResult(RESULT_OK);
        close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close(), the same path as the back button, instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Removing every pending callback and message stops the delayed 1009 dialog, the one-key
        // finish and any late login reply from running after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void beforeFinish() {
        if (phoneLoginView != null) {
            phoneLoginView.hideKeyboard();
        }
        if (loginView != null) {
            loginView.hideAccountKeyboard();
        }
        // The cancel action is built as mchId + "_" + appId + "_zhwnl_login_cancel"; for example,
        // "m1" and "a2" give "m1_a2_zhwnl_login_cancel".
        if (!TextUtils.isEmpty(mchId) && !TextUtils.isEmpty(appId)) {
            sendBroadcast(new Intent(mchId + "_" + appId + "_zhwnl_login_cancel"));
        }
        super.beforeFinish();
    }

    // 手机登录
    private void loginByVerifyCode(final String phoneNum, final String verifyCode) {
        if (!CalendarUtils.isNetworkAvailable(this)) {
            CalendarUtils.showToast(this, R.string.connectServerFailed);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(1003);
                // The text travels in the message's data bundle, which case 1003 reads under the
                // key "text".
                msg.getData().putString("text", getString(R.string.login_ing_text));
                handler.sendMessage(msg);
                loginResult = AccountApi.phoneLogin(phoneNum, verifyCode, activity);
                msg = handler.obtainMessage(1004);
                msg.getData().putInt("login", 4001);
                handler.sendMessage(msg);
            }
        }.start();
    }

    // 密码登录
    private void loginByPassword(final String loginName, final String pwd) {
        if (!CalendarUtils.isNetworkAvailable(this)) {
            CalendarUtils.showToast(this, R.string.connectServerFailed);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(1003);
                msg.getData().putString("text", getString(R.string.login_ing_text));
                handler.sendMessage(msg);
                loginResult = AccountApi.passwordLogin(loginName, pwd, activity);
                msg = handler.obtainMessage(1004);
                msg.getData().putInt("login", 4002);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Receives every message posted through handler. 1003 and 1002 show and hide loading, 1009
     * opens the last-login dialog, 1004 handles phone and password replies, 1005 handles
     * third-party replies, and 4003 fills the account once.
     */
    @Override
    public void handlerMessage(Message msg) {
        int loginType;
        switch (msg.what) {
            case 1003:
                loadingView.setVisibility(View.VISIBLE);
                String text = msg.getData().getString("text");
                // Without text, the loading view keeps its previous label.
                if (!TextUtils.isEmpty(text)) {
                    loadingView.setText(text);
                }
                break;

            case 1002:
                hideLoading();
                break;

            case 1009:
                showLastLoginDialog(msg.arg1, (String) msg.obj);
                break;

            case 1004:
                hideLoading();
                // A null reply means the API call returned nothing; return also skips the break.
                if (loginResult == null) { // 服务器连接失败
                    CalendarUtils.showToast(this, R.string.netException);
                    return;
                }
                if (TextUtils.isEmpty(loginResult.status)) {
                    CalendarUtils.showToast(activity, R.string.connectServerFailed);
                } else {
                    loginType = msg.getData().getInt("login");
                    // Status "1000" ends in success. "1002" and "1005" move focus to the faulty
                    // field, and "1005" is told apart by the 4001 or 4002 tag. Any other status
                    // shows the server's desc text.
                    if (loginResult.status.equals("1000")) { // 手机登录成功
                        onLoginSuccess();
                    } else if (loginResult.status.equals("1002")) { // 电话号码不正确
                        CalendarUtils.showToast(activity, R.string.errorPhoneNum);
                        phoneLoginView.requestPhoneFocus();
                    } else if (loginResult.status.equals("1005")) {
                        if (loginType == 4001) { // 验证码登录失败
                            CalendarUtils.showToast(activity, R.string.errorYanzma);
                            phoneLoginView.requestCodeFocus();
                        } else if (loginType == 4002) { // 密码登录失败
                            CalendarUtils.showToast(activity, R.string.login_userName_or_pwd_err);
                            loginView.clearPassword();
                        }
                    } else {
                        CalendarUtils.showToast(activity, loginResult.desc);
                    }
                }
                break;

            case 1005:
                hideLoading();
                if (loginResult == null) {
                    CalendarUtils.showToast(this, R.string.netException);
                    return;
                }
                // The binding flag is checked before the status. Example: status "1000" with
                // isSsyBinding "0" opens BindPhoneActivity first, and success follows only when
                // its result arrives under request code 10.
                if (loginResult.isSsyBinding.equals("0")) {
                    Intent in = new Intent(RegistAndLoginActivity.this, BindPhoneActivity.class);
                    in.putExtra("fromBind", true);
                    in.putExtra("NeedShowJump", true);
                    startActivityForResult(in, bindPhoneRequestCode);
                    return;
                }
                if (loginResult.status.equals("1000")) {
                    onLoginSuccess();
                } else if (String.valueOf(1013).equals(loginResult.status)) {
                    CalendarUtils.showToast(this, loginResult.desc);
                } else if (loginResult.status.contains("1401")) { // 跳转绑定手机
                    Intent in = new Intent(RegistAndLoginActivity.this, BindPhoneActivity.class);
                    in.putExtra("fromQAuth", true);
                    in.putExtra("token", accessToken);
                    in.putExtra("openId", openId);
                    startActivityForResult(in, 10);
                } else {
                    CalendarUtils.showToast(activity, loginResult.desc);
                }
                break;

            // Posted when the password page is first built. After the fields are filled, the
            // current page's view event is logged again, and accountFilled stops later repeats.
            case 4003:
                if (!accountFilled) {
                    autoFillAccount();
                    if (viewPager.getCurrentItem() == 0) {
                        if (phoneLoginView != null) {
                            phoneLoginView.trackPageView();
                        }
                    } else {
                        if (loginView != null) {
                            loginView.onPageShown();
                        }
                    }
                    accountFilled = true;
                }
                break;
        }
    }

    private void autoFillAccount() {
        // The stored sync status doubles as the last account; the values "1001" to "1006" are
        // treated as having no account.
        String account = SyncPrefs.getInstance(activity).getSyncStatus();
        if (account.equals("1001") || account.equals("1002") || account.equals("1003") || account.equals("1004") || account.equals("1005")
                || account.equals("1006")) {
            account = "";
        }
        if (!TextUtils.isEmpty(account)) {
            // Spaces and a "+86" prefix are removed; for example, "+86 123 4567" becomes
            // "1234567". A phone number fills both pages, while any other account fills only the
            // password page.
            account = account.trim().replaceAll(" ", "").replaceAll("\\+86", "");
            if (CalendarUtils.isPhoneNumber(account)) {
                if (phoneLoginView != null) {
                    phoneLoginView.setPhone(account);
                }
                if (loginView != null) {
                    loginView.fillAccount(account, false);
                }
            } else {
                if (loginView != null) {
                    loginView.fillAccount(account, false);
                }
            }
        }

        // If no account is stored, the SIM line number is offered on the phone page, but only when
        // all three phone permissions are granted; any failure is printed and ignored.
        if (TextUtils.isEmpty(account)) {
            try {
                if (PermissionUtils.hasPermission(this, android.Manifest.permission.READ_PHONE_STATE) &&
                        PermissionUtils.hasPermission(this, android.Manifest.permission.READ_SMS) &&
                        PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_NUMBERS")) {
                    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (telManager != null) {
                        String number = telManager.getLine1Number();
                        if (!TextUtils.isEmpty(number)) {
                            if (phoneLoginView != null) {
                                phoneLoginView.setPhone(number);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * Always reports two pages. Each page's view is built on its first instantiateItem and the
     * same object is reused afterwards, because the fields keep it.
     */
    class LoginPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by their root view, which instantiateItem returns as the page
            // object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * The first build of either page refreshes the sync tip. Only the password page posts
         * 4003, which starts the one-time account fill.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (position == 0) {
                if (phoneLoginView == null) {
                    phoneLoginView = new PhoneLoginView(activity, container);
                    phoneLoginView.setListener(phoneLoginListener);
                    showSyncCount(syncCount);
                }
                v = phoneLoginView.getView();
            } else {
                if (loginView == null) {
                    loginView = new LoginView(activity, container);
                    loginView.setLoginListener(loginListener);
                    showSyncCount(syncCount);
                    handler.sendEmptyMessage(4003);
                }
                v = loginView.getRootView();
            }
            // If adding the view fails, the container is emptied and the same view is added again.
            try {
                container.addView(v);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                container.removeAllViews();
                container.addView(v);
            }
            return v;
        }
    }

    /**
     * The title is built from three parts: "last login", a label for the type and "enter account".
     * Type 0 and unknown types use the default label.
     */
    private void showLastLoginDialog(int type, String nickName) {
        LastLoginDialog ccwd = new LastLoginDialog(activity);
        StringBuilder info = new StringBuilder();
        info.append(getResources().getString(R.string.last_login));
        switch (type) {
            case 1:
                info.append(getResources().getString(R.string.login_activity_3));
                break;
            case 2:
                info.append(getResources().getString(R.string.login_activity_2));
                break;
            case 3:
                info.append(getResources().getString(R.string.login_activity_1));
                break;
            case 4:
                info.append(getResources().getString(R.string.login_activity_0));
                break;
            case 5:
                info.append(getResources().getString(R.string.login_activity_14));
                break;
            case 6:
                info.append(getResources().getString(R.string.login_activity_15));
                break;
            default:
                info.append(getResources().getString(R.string.login_activity_11));
                break;
        }
        info.append(getResources().getString(R.string.enter_account));
        ccwd.setTitleText(info.toString());
        ccwd.setNameText(nickName);
        ccwd.setCancelButton(getResources().getString(R.string.last_login_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        ccwd.setConfirmButton(getResources().getString(R.string.last_login_btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirm repeats the saved login. Types 1 to 4 go through OauthManagerActivity
                // with the type as request code, 5 goes to WeChat, and 6 goes to Xiaomi on that
                // channel only. Anything else, including 6 on other channels, switches to the
                // password page and fills in the nickname.
                if (type == 5) {
                    startWechatLogin();
                } else if (type == 3 || type == 2
                        || type == 1 || type == 4) {
                    Intent in = new Intent(RegistAndLoginActivity.this, OauthManagerActivity.class);
                    in.putExtra("oauthType", type);
                    startActivityForResult(in, type);
                } else if (type == 6 && DeviceInfo.getChannel(getApplicationContext()).equals("xiaomi")) {
                    startXiaomiLogin();
                } else {
                    viewPager.setCurrentItem(1);
                    if (loginView != null) {
                        loginView.fillAccount(nickName, true);
                    }
                }
            }
        });
        // The dialog arrives through a 400 ms delayed message, so it is shown only if the activity
        // is not already finishing.
        if (!isFinishing()) {
            ccwd.show();
        }
        if (phoneLoginView != null) {
            phoneLoginView.hideKeyboard();
        }
    }

    /**
     * Jumps to the code page without animation.
     */
    public void showIdentifyLogin() {
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Jumps to the password page without animation; initViews calls this to set the opening page.
     */
    public void showPasswordLogin() {
        viewPager.setCurrentItem(1, false);
    }

}
