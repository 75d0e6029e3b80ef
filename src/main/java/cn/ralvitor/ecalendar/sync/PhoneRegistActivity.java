/*
 * Registers a new account from a phone number, an SMS verification code and a password. The phone
 * field may be pre-filled with the device line number when the phone-state, SMS and phone-number
 * permissions are all granted. Requesting a code and submitting the form each make one network
 * call on a new thread and report the outcome as a numbered message to handler, which updates
 * views on the main thread: 100 shows the loading overlay, 1000 and 1001 cover the code request,
 * and 1002 and 1003 cover registration. The next button becomes usable once all three fields are
 * non-empty, while the privacy checkbox is checked only at submit time. A successful registration
 * posts SyncLoginEvent and closes the screen.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserProtocolActivity;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.event.SyncLoginEvent;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;
    private EditText phoneInput;
    private EditText identifyCodeInput;
    private TextView identifyButton;
    private Button nextButton;
    private LoadingView loadingView;

    private EditText passwordInput;
    private TextView showPasswordText;
    /**
     * True while the password field masks its text; flipped by the show/hide toggle.
     */
    private boolean passwordHidden = true;

    /**
     * Read from the ifJump2LoginActivity extra; decides whether the old-user link opens the login
     * screen before closing.
     */
    private boolean jumpToLogin;
    private CheckBox privacyCheckBox;
    /**
     * Mirrors the privacy checkbox; registration is refused while it is false.
     */
    private boolean privacyAgreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_regist_activity);
        this.activity = this;
        initViews();

        try {
            // All three permissions must be granted before the line number is read. If a check or
            // the read throws, the exception is logged and the field is left for the user to fill.
            if (PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE") &&
                    PermissionUtils.hasPermission(this, "android.permission.READ_SMS")
                    && PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_NUMBERS")) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // A null or empty result is skipped by TextUtils.isEmpty; the cursor is moved
                    // to the end so typing continues after the number.
                    String phone = tm.getLine1Number();
                    if (!TextUtils.isEmpty(phone)) {
                        phoneInput.setText(phone);
                        phoneInput.setSelection(phone.length());
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        jumpToLogin = getIntent().getBooleanExtra("ifJump2LoginActivity",false);
    }

    private void initViews() {
        setupRootView((ViewGroup) findViewById(R.id.ll_root));
        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneInput.addTextChangedListener(textWatcher);
        identifyCodeInput = (EditText) findViewById(R.id.et_identify_code);
        // The phone and code fields both use the phone keypad.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        identifyCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        identifyCodeInput.addTextChangedListener(textWatcher);
        CalendarUtils.showSoftKeyboard(phoneInput);

        identifyButton = (TextView) findViewById(R.id.btn_identify);
        nextButton = (Button) findViewById(R.id.btn_next);
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        TextView oldUserLogin = (TextView) findViewById(R.id.text_old_user_login);
        oldUserLogin.setOnClickListener(this);
        backButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Set after setOnClickListener above, because attaching a click listener makes a view
        // clickable again; the 0.3 alpha dims the button, and setAlpha only exists from API 11.
        nextButton.setClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            nextButton.setAlpha(0.3f);
        }
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        // Attaching even a null listener makes the overlay clickable, so while it is visible it
        // swallows taps meant for the form underneath.
        loadingView.setOnClickListener(null);
        passwordInput = (EditText) findViewById(R.id.et_pws);
        passwordInput.addTextChangedListener(textWatcher);
        showPasswordText = (TextView) findViewById(R.id.text_show_psw);
        showPasswordText.setOnClickListener(this);
        ((TextView) findViewById(R.id.login_user_agreement_txt)).setOnClickListener(this);
        ((TextView) findViewById(R.id.login_user_policy_txt)).setOnClickListener(this);
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01), this);
        CalendarUtils.applyTitleTheme(oldUserLogin, this);

        privacyCheckBox = (CheckBox) findViewById(R.id.login_privacy_checkbox);
        // The checkbox only records agreement and refreshes the button; updateNextButtonState
        // ignores privacyAgreed, so agreement is enforced in onClick instead.
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAgreed = isChecked;
                updateNextButtonState();
            }
        });
        // Ensures the box starts unticked; the listener fires only on a real change, so otherwise
        // privacyAgreed keeps its default false.
        privacyCheckBox.setChecked(false);
    }

    /**
     * Shared by all three inputs, so any edit re-evaluates the next button.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    /**
     * The button becomes clickable at full opacity only when phone, code and password are all
     * non-empty. Whitespace counts as content here and is trimmed later in onClick.
     */
    private void updateNextButtonState() {
        if (!TextUtils.isEmpty(phoneInput.getText().toString()) && !TextUtils
                .isEmpty(identifyCodeInput.getText().toString()) && !TextUtils
                .isEmpty(passwordInput.getText().toString())) {
            nextButton.setClickable(true);
            if (ThemeColors.sdkVersion >= 11) {
                nextButton.setAlpha(1f);
            }
        } else {
            nextButton.setClickable(false);
            if (ThemeColors.sdkVersion >= 11) {
                nextButton.setAlpha(0.3f);
            }
        }

    }

    /**
     * mobile arrives already encrypted from onClick. Status 1000 sends what 1000 with a status key
     * of "1000", which starts the countdown. Statuses 1002 and 1005 send what 1000 with only a
     * content text, which re-enables the button. Any other status or an empty response sends 1001
     * with 0, and a JSON parse error sends 1001 with 1.
     */
    private void sendIdentifyCode(final String mobile, final String type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("usr", mobile);
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("type", type);
                    // Adds the app-wide common request parameters on top of the three fields set
                    // here.
                    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
                    String response = NetworkManager.getInstance().doGet(ApiUrls.URL_SEND_IDENTIFY_CODE, params);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        if (status == 1000) {
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("status", "1000");
                            msg.getData().putString("content", getString(R.string.identify_send_ok));
                            handler.sendMessage(msg);
                        } else if (status == 1002) {
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("content", getString(R.string.errorPhoneNum));
                            handler.sendMessage(msg);
                        } else if (status == 1005) {
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("content", getString(R.string.phone_has_regist));
                            handler.sendMessage(msg);
                        } else {
                            handler.obtainMessage(1001, 0).sendToTarget();
                        }

                    } else {
                        handler.obtainMessage(1001, 0).sendToTarget();
                    }

                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    handler.obtainMessage(1001, 1).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Shows the loading overlay through message 100 before the blocking call. A non-null result is
     * passed on as 1002 with its status string, and a null result as 1003, which the handler
     * reports as a network problem.
     */
    private void registerAccount(final String phone, final String identifyCode, final String password) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessage(100);
                LoginResultBean result = AccountApi.registerByPhone(phone, password, identifyCode,
                        getApplicationContext());
                if (result != null) {
                    Message msg = handler.obtainMessage(1002);
                    msg.getData().putString("status", result.status);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1003);
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Worker threads keep running after the screen finishes, so late messages arrive then;
            // this check stops them from touching views or showing toasts.
            if (!isFinishing()) {
                switch (msg.what) {
                    case 1000:
                        CalendarUtils.showToast(PhoneRegistActivity.this, msg.getData().getString("content"));
                        // Only a successful send stores the status key, so its presence with value
                        // "1000" separates success from the server rejecting the number. Success
                        // starts a 60 s countdown with 1 s ticks and moves focus to the code
                        // field.
                        if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                            new IdentifyCountDownTimer(60 * 1000, 1000).start();
                            identifyCodeInput.requestFocus();
                        } else {
                            identifyButton.setClickable(true);
                            identifyButton.setText(R.string.identify_again);
                        }
                        break;
                    case 1001: {
                        loadingView.setVisibility(View.GONE);
                        // obj is 0 for an empty response or an unhandled status, and 1 for an
                        // unparseable one. Either way the identify button is re-enabled for a
                        // retry.
                        Integer what = (Integer) msg.obj;
                        if (what == 0) {
                            CalendarUtils.showToast(activity, getString(R.string.connectServerFailed));
                        } else if (what == 1) {
                            CalendarUtils.showToast(activity, getString(R.string.server_error));
                        }
                        identifyButton.setClickable(true);
                        identifyButton.setText(R.string.identify_again);
                        break;
                    }
                    case 1002: {
                        loadingView.setVisibility(View.GONE);
                        String result = "";
                        // For register statuses, "1000" announces the login through EventBus
                        // before closing, "1010" and "1005" get specific messages, and anything
                        // else gets a generic failure.
                        if (msg.getData().containsKey("status")) {
                            result = msg.getData().getString("status");
                        }

                        if ("1000".equals(result)) {
                            de.greenrobot.event.EventBus.getDefault().post(new SyncLoginEvent());
                            close();
                        } else if ("1010".equals(result)) {
                            CalendarUtils.showToast(activity, getString(R.string.register_weixin_has_binding));
                        } else if ("1005".equals(result)) {
                            CalendarUtils.showToast(activity, getString(R.string.errorYanzma));
                        } else {
                            CalendarUtils.showToast(activity, getString(R.string.regist_fail));
                        }

                        break;
                    }
                    case 1003:
                        loadingView.setVisibility(View.GONE);
                        CalendarUtils.showToast(activity, getString(R.string.checknet));
                        break;
                    case 100:
                        loadingView.setText(R.string.regist_ing);
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    };

    /**
     * Keeps the identify button disabled while counting down and restores it when time runs out.
     */
    class IdentifyCountDownTimer extends CountDownTimer {

        public IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyButton.setText(R.string.identify_again);
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Integer division truncates, so 59999 ms left shows as 59 followed by the suffix
            // string.
            identifyButton.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close() like the back button, and the event is still passed on
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                close();
                break;
            case R.id.btn_identify: {
                // Normalises the number before validation, e.g. " +86 1xx xxxx xxxx " becomes
                // "1xxxxxxxxxx"; replaceAll removes every "+86" in the text, not only a leading
                // one. The button is disabled before the request so it cannot be tapped twice, and
                // the handler re-enables it on failure.
                String phone = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                if (CalendarUtils.isPhoneNumber(phone)) {
                    identifyButton.setClickable(false);
                    identifyButton.setText(R.string.identify_ing);
                    //对手机号进行加密
                    String encryptedPhone = EcalendarLib.getInstance().doTheEncrypt(phone, 1);
                    sendIdentifyCode(encryptedPhone, "sms");
                } else {
                    phoneInput.setError(CalendarUtils.formatErrorText(this, R.string.errorPhoneNum));
                    phoneInput.requestFocus();
                }
                break;
            }
            case R.id.btn_next: {
                // Agreement is checked first, before any field validation.
                if (!privacyAgreed) {
                    CalendarUtils.showToast(this, R.string.login_agree_tip);
                    return;
                }
                String phone = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                String identifyCode = identifyCodeInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Checks run in order, and only the first failing field gets an error and focus:
                // empty phone, empty password, empty code, invalid phone format, then invalid
                // password. The keyboard is hidden and registration starts only when all pass.
                if (TextUtils.isEmpty(phone)) {
                    phoneInput.setError(CalendarUtils.formatErrorText(PhoneRegistActivity.this, R.string.canNotNull));
                    phoneInput.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(CalendarUtils.formatErrorText(PhoneRegistActivity.this, R.string.not_null));
                    passwordInput.requestFocus();
                } else if (TextUtils.isEmpty(identifyCode)) {
                    identifyCodeInput.setError(CalendarUtils.formatErrorText(PhoneRegistActivity.this, R.string.canNotNull));
                    identifyCodeInput.requestFocus();
                } else if (CalendarUtils.isPhoneNumber(phone)) {
                    if (CalendarUtils.isValidPassword(password)) {
                        CalendarUtils.hideSoftKeyboard(identifyCodeInput);
                        registerAccount(phone, identifyCode, password);
                    } else {
                        // This error text is wrapped in a black font tag instead of going through
                        // formatErrorText like the others.
                        passwordInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                        passwordInput.requestFocus();
                    }
                } else {
                    phoneInput.setError(CalendarUtils.formatErrorText(PhoneRegistActivity.this, R.string.errorPhoneNum));
                    phoneInput.requestFocus();
                }
                break;
            }
            // Both legal links hide the keyboard before opening another screen.
            case R.id.login_user_agreement_txt:
                CalendarUtils.hideSoftKeyboard(identifyCodeInput);
                startActivity(new Intent(this, UserProtocolActivity.class));
                break;
            case R.id.login_user_policy_txt:
                CalendarUtils.hideSoftKeyboard(identifyCodeInput);
                WebViewActivity.startWebView(this, "http://www.calendar-app.example/static/mobile/privacy.htm");
                break;
            case R.id.text_old_user_login:
                // Opens the login screen only when the caller asked for it; the registration
                // screen closes either way.
                if (jumpToLogin) {
                    startActivity(new Intent(this, LoginTransActivity.class));
                }
                close();
                break;
            case R.id.text_show_psw:
                // Switching the input type toggles masked and visible text; the selection is then
                // set to the end of the trimmed text so the cursor sits after the input.
                if (passwordHidden) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().toString().trim().length());
                    showPasswordText.setText(R.string.hide_pwd);
                } else {
                    passwordInput.setInputType(
                            InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.getText().toString().trim().length());
                    showPasswordText.setText(R.string.show_pwd);
                }
                passwordHidden = !passwordHidden;
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page-view event each time the screen comes to the front.
        AdEventTracker.trackEvent("page_view", -22L, 15, 0, "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        if (identifyCodeInput != null) {
            CalendarUtils.hideSoftKeyboard(identifyCodeInput);
        }
        if (phoneInput != null) {
            CalendarUtils.hideSoftKeyboard(phoneInput);
        }
    }

}
