/*
 * Builds the password login form from view_ssy_login and keeps its controls in step with each
 * other. Every edit to the account or password field runs updateLoginButton, which sends 4001 or
 * 4002 to the handler so that handlerMessage shows or hides the clear icon. It also enables the
 * login button only when both fields have text. The privacy checkbox is mirrored in privacyChecked
 * and reported to the LoginListener. A login tap is refused until the box is checked; after that,
 * the trimmed fields are checked for emptiness and passed to onLoginSubmit. The caller must add
 * getRootView to a parent, because the layout is inflated without attaching.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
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
import cn.ralvitor.ecalendar.common.EmailAutoCompleteTextView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserProtocolActivity;

public class LoginView implements View.OnClickListener, ChannelManager.HandlerCallback
{
	private Activity activity;
	private View rootView;
	private EmailAutoCompleteTextView autoText;
	/**
	 * Receives submits and privacy changes. It may be null, so each call through it is guarded.
	 */
	private LoginListener srecetaryLoginUtils;
	private EditText password_et;
	private TextView forget_password_tv;
	private ImageView clear_name_iv;
	private TextView sms_login_tv;
	private Button btn_loginbtn;
	private LinearLayout ll_click_zoom;
	private CheckBox login_privacy_checkbox;
	private TextView login_user_agreement_txt;
	private TextView login_user_policy_txt;//用户隐私政策
	/**
	 * Kept equal to the checkbox state by its listener; onClick reads this field, not the box.
	 */
	private boolean privacyChecked=false;
	/**
	 * Constructed with this object as its ChannelManager.HandlerCallback.
	 */
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
	
	public LoginView(Activity activity,ViewGroup view) {
		super();
		this.activity = activity;
		// rootView is still null in a fresh object, so the layout is inflated on every
		// construction. Because attachToRoot is false, nothing is added to view here.
		if(rootView==null){
			rootView=LayoutInflater.from(this.activity).inflate(R.layout.view_ssy_login, view, false);
		}
		initViews();
	}
	
	private void initViews() {
		autoText = (EmailAutoCompleteTextView)rootView.findViewById(R.id.autocompletetv_account);
		autoText.addTextChangedListener(textWatcher);
		autoText.initDropDown();
		autoText.initEmailSuffixes();
		clear_name_iv = (ImageView)rootView.findViewById(R.id.iv_clear_name);
		sms_login_tv = (TextView)rootView.findViewById(R.id.sms_login);
		sms_login_tv.setOnClickListener(this);
		clear_name_iv.setOnClickListener(this);
		clear_name_iv.setVisibility(View.INVISIBLE);
		password_et = (EditText)rootView.findViewById(R.id.edt_password);
		password_et.addTextChangedListener(textWatcher);
		forget_password_tv = (TextView)rootView.findViewById(R.id.text_forget_password);
		forget_password_tv.setOnClickListener(this);
		btn_loginbtn = (Button)rootView.findViewById(R.id.btn_login);
		btn_loginbtn.setOnClickListener(this);
		// The button starts disabled and dimmed; updateLoginButton turns it on once both fields
		// have text.
		btn_loginbtn.setClickable(false);

		//点击该区域切换隐私协议勾选状态
		ll_click_zoom = (LinearLayout)rootView.findViewById(R.id.ll_click_zoom);
		ll_click_zoom.setOnClickListener(this);

		if(Build.VERSION.SDK_INT >= 11){
			btn_loginbtn.setAlpha(0.3f);
		}
		CalendarUtils.setRoundBackground(btn_loginbtn, CalendarUtils.dipToPx(activity, 1.0f), ThemeColors.themeColor,ThemeColors.themeColorPressed);
		login_privacy_checkbox=(CheckBox)rootView.findViewById(R.id.login_privacy_checkbox);
		login_privacy_checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				privacyChecked = isChecked;
				updateLoginButton();
				if (srecetaryLoginUtils != null) {
					srecetaryLoginUtils.onPrivacyChanged(isChecked);
				}
			}
		});
		
		// setChecked(false) on a box that is already unchecked does not fire the listener, so
		// privacyChecked is also set directly to make sure the flag starts false.
		login_privacy_checkbox.setChecked(false);
		privacyChecked = false;
		login_user_agreement_txt=(TextView)rootView.findViewById(R.id.login_user_agreement_txt);
		login_user_agreement_txt.setOnClickListener(this);
		login_user_policy_txt=(TextView)rootView.findViewById(R.id.login_user_policy_txt);
		login_user_policy_txt.setOnClickListener(this);
	}
	
	/**
	 * The button's enabled state depends only on the two fields, not on the privacy box; the
	 * privacy rule is enforced in onClick instead. Trimmed text is tested, so a password made only
	 * of spaces leaves the button disabled.
	 */
	private void updateLoginButton() {
		String name = autoText.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			handler.sendEmptyMessage(4001);
		}else {
			handler.sendEmptyMessage(4002);
		}
		String password = password_et.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			btn_loginbtn.setClickable(false);
			if (ThemeColors.sdkVersion >= 11) {
				btn_loginbtn.setAlpha(0.3f);
			}
		} else {
			btn_loginbtn.setClickable(true);
			if (ThemeColors.sdkVersion >= 11) {
				btn_loginbtn.setAlpha(1f);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// A tap without consent only shows a toast, and it returns before the tracking call
			// below.
			if (!privacyChecked){
				CalendarUtils.showToast(activity, R.string.login_agree_tip);
				return;
			}
			String name = autoText.getText().toString().trim();
			// The password is trimmed before submission, so " abc " is sent as "abc". The checks
			// run in order (account, then password), and only the first failing one shows an
			// error.
			String password = password_et.getText().toString().trim();

			if (TextUtils.isEmpty(name)) {
				autoText.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString(
						R.string.canNotNull) + "</font>"));
				autoText.requestFocus();
			} else if (TextUtils.isEmpty(password)) {
				password_et.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString(
						R.string.canNotNull) + "</font>"));
				password_et.requestFocus();
			} else {
				CalendarUtils.hideSoftKeyboard(password_et);
				if (srecetaryLoginUtils != null) {
					srecetaryLoginUtils.onLoginSubmit(name, password);
				}
			}
			// Runs after validation whatever the outcome, including when a field was empty.
			AdEventTracker.trackEvent("click", -102L, 15, 0, "-2.1.2", "");
			break;
		// Assumes the hosting activity is a RegistAndLoginActivity; any other activity makes the
		// cast throw ClassCastException.
		case R.id.sms_login:
			((RegistAndLoginActivity)activity).showIdentifyLogin();
			break;
		case R.id.text_forget_password:
			Intent intentgetbackpsw = new Intent(activity, GetBackPswWithEmailActivity.class);
			// The receiving screen must read the extra under this exact key, uesrName.
			intentgetbackpsw.putExtra("uesrName", autoText.getText().toString().trim());
			activity.startActivity(intentgetbackpsw);
			break;
		case R.id.iv_clear_name:
			autoText.setText("");
			clear_name_iv.setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_click_zoom:
			// Toggling the box fires its change listener, which updates privacyChecked, refreshes
			// the button and notifies the LoginListener.
			if(login_privacy_checkbox.isChecked())
				login_privacy_checkbox.setChecked(false);
			else
				login_privacy_checkbox.setChecked(true);
			break;
		case R.id.login_user_agreement_txt:
			{
				Intent intent = new Intent(activity, UserProtocolActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.login_user_policy_txt:
			WebViewActivity.startWebView(activity, "http://www.calendar-app.example/static/mobile/privacy.htm");
			break;
		default:
			break;
		}
	}
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			updateLoginButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};
	@Override
	public void handlerMessage(Message msg) {
		// Only 4001 and 4002 are handled; any other code is ignored.
		switch (msg.what) {
		case 4001:
			clear_name_iv.setVisibility(View.VISIBLE);
			break;
		case 4002:
			clear_name_iv.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	public void fillAccount(String name ,boolean needFocusPass) {
		// An empty name leaves the form untouched. setText also triggers the text watcher, so the
		// button state is refreshed as well.
		if (!TextUtils.isEmpty(name)) {
			autoText.setText(name);
			clear_name_iv.setVisibility(View.VISIBLE);
			if (needFocusPass) {
				CalendarUtils.showSoftKeyboard(password_et);
			}
		}
	}
	public void setPrivacyChecked(boolean privacyChecked) {
		// Goes through the checkbox so that its listener updates privacyChecked and tells the
		// LoginListener. Nothing fires if the state does not change.
		if(login_privacy_checkbox!=null){
			login_privacy_checkbox.setChecked(privacyChecked);
		}
	}
	public void setLoginListener(LoginListener srecetaryLoginUtils) {
		this.srecetaryLoginUtils = srecetaryLoginUtils;
	}
	public View getRootView() {
		return rootView;
	}
	
	public interface LoginListener{
		void onLoginSubmit(String name, String password); 
		void onPrivacyChanged(boolean checked);
	}

	public void hideAccountKeyboard() {
		CalendarUtils.hideSoftKeyboard(autoText);
	}
	public void clearPassword() {
		password_et.setText("");
		password_et.requestFocus();
	}

	public void onPageShown() {
		// Puts the cursor after the last character of the account text.
		autoText.setSelection(autoText.getText().toString().length());
		AdEventTracker.trackEvent("page_view", -21L, 15, 0, "", "");
	}

    public void clearErrors() {
        // Passing null for both the text and the icon removes any error left by a failed submit.
        autoText.setError(null,null);
        password_et.setError(null,null);
    }

	public String getAccount() {
		// Removes every space and every "+86", not only a leading one, then keeps the result only
		// if CalendarUtils.isValidAccount accepts it; otherwise it returns empty. For example,
		// "+86 123 456" becomes "123456" before validation.
		String account= autoText.getText().toString().trim().replaceAll(" ","").replaceAll("\\+86","");//去除空格和+86前缀
		return CalendarUtils.isValidAccount(account)?account:"";
	}

}
