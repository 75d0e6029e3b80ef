/*
 * Runs a phone-number login form made of a phone field, an SMS code field, a send-code button, a
 * login button and a privacy checkbox with two links. It is a controller rather than a View: the
 * constructor inflates the layout and the host adds getView() to its own hierarchy. Edits to
 * either field, or changes to the checkbox, recompute the clear icon and the login button.
 * Send-code validates the number and posts it from a worker thread, and the result comes back as
 * handler message 4003 or 4004. Login reaches the PhoneLoginListener only after the privacy box is
 * ticked and both fields pass the checks.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserProtocolActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PhoneLoginView implements View.OnClickListener, ChannelManager.HandlerCallback {
    private TextView identifyButton;
    private TextView pwdLoginText;
    private EditText phoneEdit;
    private ImageView clearImage;
    private Activity activity;
    private View rootView;
    private EditText codeEdit;
    private Button loginButton;
    /**
     * This object is the handler's callback, so messages sent here, whether from the text watcher
     * or from the worker thread, end up in handlerMessage.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private PhoneLoginListener listener;
    private LinearLayout clickZoomLayout;
    private CheckBox privacyCheckBox;
    private TextView userAgreementText;
    private TextView userPolicyText;
    /**
     * Mirrors the checkbox and is the gate that btn_login checks before any other validation.
     */
    private boolean privacyChecked;

    public PhoneLoginView(Activity activity, ViewGroup parentLayout) {
        this.activity = activity;
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.view_phone_login, parentLayout, false);
        }
        initViews();
    }

    private void initViews() {
        identifyButton = (TextView) rootView.findViewById(R.id.btn_identify);
        identifyButton.setOnClickListener(this);
        pwdLoginText = (TextView) rootView.findViewById(R.id.pwd_login);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        // Both fields share one watcher, so editing either one re-runs updateButtonState.
        phoneEdit.addTextChangedListener(textWatcher);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        codeEdit = (EditText) rootView.findViewById(R.id.et_identify_code);
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.addTextChangedListener(textWatcher);
        clearImage = (ImageView) rootView.findViewById(R.id.iv_clear_name);
        clearImage.setOnClickListener(this);
        clearImage.setVisibility(android.view.View.INVISIBLE);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        pwdLoginText.setOnClickListener(this);
        // Login starts disabled and dimmed; only updateButtonState enables it again, and only when
        // both fields hold text.
        loginButton.setClickable(false);
        // View.setAlpha exists from API 11 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            loginButton.setAlpha(0.3f);
        }
        CalendarUtils.setRoundBackground(loginButton, CalendarUtils.dipToPx(activity, 1f), ThemeColors.themeLightColor, ThemeColors.themeColor);
        clickZoomLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_zoom);
        clickZoomLayout.setOnClickListener(this);
        privacyCheckBox = (CheckBox) rootView.findViewById(R.id.login_privacy_checkbox);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires for setChecked calls that change the state, from the tap area or from
                // setPrivacyChecked, so the host hears about every change.
                privacyChecked = isChecked;
                updateButtonState();
                if (listener != null) {
                    listener.onPrivacyChanged(isChecked);
                }
            }
        });
        // CompoundButton does not notify the listener when the state is already false, so the
        // field is reset directly on the next line as well.
        privacyCheckBox.setChecked(false);
        privacyChecked = false;
        userAgreementText = (TextView) rootView.findViewById(R.id.login_user_agreement_txt);
        userAgreementText.setOnClickListener(this);
        userPolicyText = (TextView) rootView.findViewById(R.id.login_user_policy_txt);
        userPolicyText.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    /**
     * 请求发送验证码
     */
    private void requestIdentifyCode(final String phone, final String type) {
        // Starts a new thread on every accepted tap and reports back only through the handler.
        // Status 1000 sends 4003 with status "1000", which starts the countdown. Statuses 1002 and
        // 1005 send 4003 without that key, so the button is re-enabled. Any other status sends
        // 4004 with obj 1, and an empty response sends 4004 with obj 0.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> Postparams = new Hashtable<String, String>();
                    Postparams.put("usr", phone);
                    Postparams.put("app_key", "YOUR_APP_KEY");
                    Postparams.put("type", type);
                    // NetworkManager adds its shared parameters into the same table before the
                    // post.
                    NetworkManager.addCommonParams(ApplicationManager.appContext, Postparams);

                    String urlStr = NetworkManager.getInstance().doPost(ApiUrls.SEND_IDENTIFY_CODE_URL, Postparams);
                    // An empty or null response counts as a connection failure, not as a server
                    // error.
                    if (!TextUtils.isEmpty(urlStr)) {
                        JSONObject object = new JSONObject(urlStr);
                        int status = object.optInt("status");
                        if (status == 1000) {
                            Message msg = handler.obtainMessage(4003);
                            // Only the success message carries the "status" key, and
                            // handlerMessage tests for both its presence and its value.
                            msg.getData().putString("status", "1000");
                            msg.getData().putString("content", activity.getString(R.string.identify_send_ok));
                            handler.sendMessage(msg);
                        } else if (status == 1002) {
                            Message msg = handler.obtainMessage(4003);
                            msg.getData().putString("content", activity.getString(R.string.errorPhoneNum));
                            handler.sendMessage(msg);
                        } else if (status == 1005) {
                            Message msg = handler.obtainMessage(4003);
                            msg.getData().putString("content", activity.getString(R.string.phone_has_regist));
                            handler.sendMessage(msg);
                        } else {
                            handler.obtainMessage(4004, 1).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(4004, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    // A response that is not valid JSON is reported in the same way as an unknown
                    // status code.
                    handler.obtainMessage(4004, 1).sendToTarget();
                }
            }
        }.start();
    }

    private void updateButtonState() {
        // Surrounding spaces are trimmed, so a field holding only spaces counts as empty.
        String phoneNum = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNum)) {
            // The clear icon is shown or hidden through handler messages 4002 and 4001 rather than
            // being set directly.
            handler.sendEmptyMessage(4002);
        } else {
            handler.sendEmptyMessage(4001);
        }
        // Both trimmed fields must be non-empty; for example, phone "123" with code "  " keeps the
        // button disabled. The privacy box does not affect this state.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            loginButton.setClickable(false);
            if (ThemeColors.sdkVersion >= 11) {
                loginButton.setAlpha(0.3f);
            }
        } else {
            loginButton.setClickable(true);
            if (ThemeColors.sdkVersion >= 11) {
                loginButton.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_name:
                // Clearing the text also fires the watcher, which posts 4001; hiding the icon here
                // makes the change show at once.
                phoneEdit.setText("");
                clearImage.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_identify:
                // Removes spaces and every "+86" before validation; for example, "+86 123 4567"
                // becomes "1234567".
                String tel = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                if (!TextUtils.isEmpty(tel)) {
                    if (CalendarUtils.isPhoneNumber(tel)) {
                        // The button stays disabled until a 4003 failure, a 4004 or the end of the
                        // countdown enables it again.
                        identifyButton.setClickable(false);
                        identifyButton.setText(R.string.identify_ing);
                        // The number goes through EcalendarLib's doTheEncrypt before it is sent,
                        // and the request type is "sms".
                        requestIdentifyCode(EcalendarLib.getInstance().doTheEncrypt(tel, 1), "sms");
                    } else {
                        phoneEdit.setError(CalendarUtils.formatErrorText(activity, R.string.errorPhoneNum));
                        phoneEdit.requestFocus();
                    }
                } else {
                    phoneEdit.setError(CalendarUtils.formatErrorText(activity, R.string.canNotNull));
                    phoneEdit.requestFocus();
                }
                // Recorded on every tap, whether validation passed or not.
                AdEventTracker.trackEvent("click", -101L, 15, 0, "-2.1.1", "");
                break;
            case R.id.btn_login:
                // The privacy check comes first, and its early return also skips the click event
                // at the end of this case.
                if (!privacyChecked) {
                    CalendarUtils.showToast(activity, R.string.login_agree_tip);
                    return;
                }
                String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    phoneEdit.setError(CalendarUtils.formatErrorText(activity, R.string.canNotNull));
                    phoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(code)) {
                    codeEdit.setError(CalendarUtils.formatErrorText(activity, R.string.canNotNull));
                    codeEdit.requestFocus();
                } else if (CalendarUtils.isPhoneNumber(phone)) {
                    // The listener gets the normalized phone and the trimmed code; if no listener
                    // is set, nothing happens.
                    if (listener != null) {
                        listener.onLogin(phone, code);
                    }
                } else {
                    phoneEdit.setError(CalendarUtils.formatErrorText(activity, R.string.errorPhoneNum));
                    phoneEdit.requestFocus();
                }
                AdEventTracker.trackEvent("click", -102L, 15, 0, "-2.1.2", "");
                break;
            case R.id.pwd_login:
                ((RegistAndLoginActivity) activity).showPasswordLogin();
                break;
            case R.id.ll_click_zoom:
                // Toggles the checkbox, and its change listener then updates privacyChecked and
                // tells the host.
                if (privacyCheckBox.isChecked()) {
                    privacyCheckBox.setChecked(false);
                } else {
                    privacyCheckBox.setChecked(true);
                }
                break;
            case R.id.login_user_agreement_txt:
                Intent userIntent = new Intent(activity, UserProtocolActivity.class);
                activity.startActivity(userIntent);
                break;
            case R.id.login_user_policy_txt:
                WebViewActivity.startWebView(activity, "http://www.calendar.example/static/mobile/privacy.htm");
                break;
        }

    }

    /**
     * A countdown for the send-code button: each tick keeps the button disabled and shows the
     * seconds left, and the finish makes it tappable again with the retry label.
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
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Integer division rounds down; for example, 59,400 ms left shows 59 followed by the
            // re_jihuoma text.
            identifyButton.setText((millisUntilFinished / 1000) + activity.getString(R.string.re_jihuoma));
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 4001:
                clearImage.setVisibility(View.INVISIBLE);
                break;
            case 4002:
                clearImage.setVisibility(View.VISIBLE);
                break;
            case 4003:
                if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                    // Each successful send starts a new 60-second countdown that ticks once per
                    // second, and focus moves to the code field.
                    new IdentifyCountDownTimer(60000, 1000).start();
                    codeEdit.requestFocus();
                } else {
                    // Statuses 1002 and 1005 land here: the button is enabled again at once and
                    // focus goes back to the phone field.
                    identifyButton.setClickable(true);
                    identifyButton.setText(R.string.identify_again);
                    phoneEdit.requestFocus();
                }
                break;
            case 4004:
                // obj is the Integer boxed from obtainMessage(4004, 0) or obtainMessage(4004, 1):
                // 0 shows the connection-failed toast and 1 the server-error toast.
                Integer netStatus = (Integer) msg.obj;
                if (netStatus == 0) {
                    CalendarUtils.showToast(activity, activity.getString(R.string.connectServerFailed));
                } else if (netStatus == 1) {
                    CalendarUtils.showToast(activity, activity.getString(R.string.server_error));
                }
                // In either case the button is enabled again so the user can retry.
                identifyButton.setClickable(true);
                identifyButton.setText(R.string.identify_again);
                break;
        }
    }

    public void setPhone(String phone) {
        // Null or empty input is ignored; otherwise the text is set and the clear icon is shown
        // through 4002.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            handler.sendEmptyMessage(4002);
        }

    }

    public void setPrivacyChecked(boolean bPrivacy) {
        // Goes through the checkbox rather than the field, so a change in state also reaches
        // listener.onPrivacyChanged.
        if (privacyCheckBox != null) {
            privacyCheckBox.setChecked(bPrivacy);
        }
    }

    public void setListener(PhoneLoginListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return rootView;
    }

    public void hideKeyboard() {
        CalendarUtils.hideSoftKeyboard(phoneEdit);
    }

    public void requestPhoneFocus() {
        phoneEdit.requestFocus();
    }

    public void requestCodeFocus() {
        codeEdit.requestFocus();
    }

    public void trackPageView() {
        // Moves the cursor to the end of the phone text before logging the page view.
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
        AdEventTracker.trackEvent("page_view", -2L, 15, 0, "", "");
    }

    public void clearErrors() {
        // Clears both the error message and its icon on each field.
        phoneEdit.setError(null, null);
        codeEdit.setError(null, null);
    }

    public String getPhone() {
        // Applies the same normalization as send-code and returns "" when the result is not a
        // valid phone number.
        String phoneNum = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
        return CalendarUtils.isPhoneNumber(phoneNum) ? phoneNum : "";
    }

    public interface PhoneLoginListener {
        /**
         * The second argument receives the trimmed SMS code from this view.
         */
        void onLogin(String phone, String pwd);

        void onPrivacyChanged(boolean checked);
    }
}
