/*
 * An activity with an empty layout that reads its launch extras, relays them to
 * RegistAndLoginActivity, and closes itself within the same onCreate. Its extra fields only carry
 * values from readIntentExtras to openRegistAndLogin, so readIntentExtras must run first. A
 * handler covers three message codes: one acts on loginResult, one shows an error text carried in
 * the message, and one closes the page. The static start method skips this activity and opens the
 * login page directly, passing only a toast.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.component.presenter.PresenterImpl;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录封装页，用于维护登录操作
 */

public class LoginTransActivity extends BaseActivity<PresenterImpl, MvpView> implements MvpView {
    private String toast;

    /**
     * 是否是来自签到卡片的登录操作
     */
    private boolean isFromSignNotice;
    private String mchId;
    private String appId;
    /**
     * Set to -1 when the launch intent has no direct_type; login_from defaults to 0.
     */
    private int directType;
    private boolean isForcedLogin;
    private int loginFrom;

    private LoginResultBean loginResult;

    /**
     * Handles message codes 257, 258 and 259; any other code falls through without action.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 257) {
                // Expects loginResult to be set before a 257 message arrives. Only a status equal
                // to the string 1000 counts as success; any other status shows its desc as a
                // toast.
                if (String.valueOf(1000).equals(loginResult.status)) {
                    AccountApi.onLoginSuccess(ApplicationManager.appContext);
                    closePage();
                    overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_bottom_out);

                } else {
                    showToast(loginResult.desc);
                }

                // This event is recorded for both outcomes of the status check above, with success
                // set to 1.
                try {
                    JSONObject jk = new JSONObject();
                    jk.put("success", "1");
                    AdEventTracker.trackEvent("click", -901L, 15, 1, "", jk.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (msg.what == 258) {
                try {
                    // msg.obj must be a String. A failed cast is caught below and only logged, so
                    // neither the toast nor the event happens.
                    String info = (String) msg.obj;
                    showToast(info);

                    JSONObject jk = new JSONObject();
                    jk.put("success", "0");
                    AdEventTracker.trackEvent("click", -901L, 15, 0, "", jk.toString());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            } else if (msg.what == 259) {
                closePage();
                overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_bottom_out);
            }
            return false;
        }
    });

    /**
     * Returns false; onCreate sets the status bar colour itself.
     */
    public boolean useDefaultStatusBar() {
        return false;
    }

    @Override
    protected Class<PresenterImpl> presenterClass() {
        return PresenterImpl.class;
    }

    @Override
    protected Class<MvpView> modelClass() {
        return MvpView.class;
    }

    /**
     * Starts RegistAndLoginActivity rather than this activity, and adds the toast only when it is
     * non-empty. None of the other extras read by readIntentExtras are sent.
     */
    public static void start(Activity context, String toast) {
        Intent intent = new Intent(context, RegistAndLoginActivity.class);
        if (!TextUtils.isEmpty(toast)) {
            intent.putExtra("toast", toast);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_page);

        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        readIntentExtras();
        startLoginFlow();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, the fields keep their Java defaults: null strings, false flags and 0 for
        // both ints, not the -1 fallback that getIntExtra would give direct_type.
        if (intent != null) {
            toast = intent.getStringExtra("toast");
            isFromSignNotice = intent.getBooleanExtra("isFromSignNotice", false);
            mchId = intent.getStringExtra("mch_id");
            appId = intent.getStringExtra("appid");
            directType = intent.getIntExtra("direct_type", -1);
            isForcedLogin = intent.getBooleanExtra("isForcedLogin", false);
            loginFrom = intent.getIntExtra("login_from", 0);
        }
    }

    private void startLoginFlow() {
        openRegistAndLogin();
    }


    private void openRegistAndLogin() {
        Intent intent = new Intent(this, RegistAndLoginActivity.class);
        // String extras are added only when non-empty, while the flags and ints are always sent.
        // For example, the login page receives direct_type -1 when none was given.
        if (!StringUtils.isEmptyOrNull(toast)) {
            intent.putExtra("toast", toast);
        }
        if (!StringUtils.isEmptyOrNull(mchId)) {
            intent.putExtra("mch_id", mchId);
        }
        if (!StringUtils.isEmptyOrNull(appId)) {
            intent.putExtra("appid", appId);
        }
        intent.putExtra("isFromSignNotice", isFromSignNotice);
        intent.putExtra("direct_type", directType);
        intent.putExtra("isForcedLogin", isForcedLogin);
        intent.putExtra("login_from", loginFrom);
        // The login page is started before this page closes, so closing does not cut the flow
        // short. This activity relays extras, and the login page's result goes to this page's caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // Set right after startActivity so the transition applies to this launch.
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
        closePage();
    }

}
