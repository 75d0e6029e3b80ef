/*
 * Runs the screen that binds a phone number to the signed-in account through an SMS code. The user
 * enters a number and taps the code button; worker threads call the server to send and then check
 * the code, and post results as message codes to one main-thread handler that updates the views. A
 * checked code either binds at once through submitPhoneBinding or opens
 * BindingPhoneSecondActivity, depending on the launch extras. When the "fromQAuth" extra is set,
 * the number and code go to AccountApi.bindAccount in one call instead. The phoneNumber field is
 * shared by every step and is set only when the user taps the code or next button.
 */
package cn.ralvitor.ecalendar.sync;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.event.BindSuccessEvent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent extras read in onCreate set the fromX flags; initViews then turns fromChange and fromBind
 * into bindType and skipIdentify, which decide the path after a code is checked.
 */
public class BindPhoneActivity extends EFragmentActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button nextButton;
	/**
	 * Holds the number with spaces and "+86" removed; the code request, the verify request, the
	 * bind request and markPhoneBound all read it, so it must be set before any of them runs.
	 */
	private String phoneNumber = "";
	private TextView identifyButton;
	/**
	 * Created anew on each accepted code request; it stays null if no code was ever sent, so the
	 * failure branches check it before use.
	 */
	private IdentifyCountDownTimer countDownTimer;
	private AccountPrefs userPrefs;
	private SyncPrefs accountPrefs;
	private LoadingView loadingView;
	private boolean fromBind = false;
	private boolean fromChange = false;
	private boolean fromShare = false;
	private boolean fromQAuth = false;
	private boolean needShowJump = false;
	private String qAuthToken;
	private String qAuthOpenId;
	private LoginResultBean bindResult;
	/**
	 * Static reference set to this instance in onCreate; the handler finishes the screen through
	 * it after a successful bind or a hand-off to the second step.
	 */
	public static Activity bindActivity;
	/**
	 * When true, a checked code is bound right away with an empty password rather than passed to
	 * the second step.
	 */
	private boolean skipIdentify = false;
	private String bindType = "bind";// 'bind': first bonding to the given account
									// 'replace': replace the existing phone num,
									// resetting the binding.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account_phone);
		userPrefs = AccountPrefs.getInstance(getApplicationContext());
		accountPrefs = SyncPrefs.getInstance(getApplicationContext());
		bindActivity = this;

		fromBind = getIntent().getBooleanExtra("fromBind", false);
		fromChange = getIntent().getBooleanExtra("fromChange", false);
		fromQAuth = getIntent().getBooleanExtra("fromQAuth", false);
		needShowJump = getIntent().getBooleanExtra("NeedShowJump", false);

		initViews();

		if (fromQAuth) {
			qAuthToken = getIntent().getStringExtra("token");
			qAuthOpenId = getIntent().getStringExtra("openId");
		}

		fromShare = getIntent().getBooleanExtra("fromShare", false);

		// Permission checks and the telephony call are wrapped so that any error only leaves the
		// phone field empty.
		try {
			if (PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
					&& PermissionUtils.hasPermission(this, Manifest.permission.READ_SMS)
					&& PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_NUMBERS")) {
				TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (null != phoneManager) {
					// This local shadows the phoneNumber field, so a prefilled number still has to
					// pass through the button handlers before the field is set.
					String phoneNumber = phoneManager.getLine1Number();
					if (!TextUtils.isEmpty(phoneNumber)) {
						phoneEdit.setText(phoneNumber);
						phoneEdit.setSelection(phoneNumber.length());
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	private void initViews() {
		ViewGroup linearRoot = (ViewGroup) findViewById(R.id.linearLayout_root);
		setupRootView(linearRoot);

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(inputWatcher);
		codeEdit = (EditText) findViewById(R.id.et_identify_code);
		codeEdit.addTextChangedListener(inputWatcher);

		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		CalendarUtils.showSoftKeyboard(phoneEdit);

		nextButton = (Button) findViewById(R.id.btn_next);
		// The next button starts disabled and dimmed to 30% alpha; inputWatcher enables it only
		// once both fields hold text.
		nextButton.setClickable(false);
		if (ThemeColors.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
			nextButton.setAlpha((float) 0.3);
		}

		ETIconButtonTextView back = (ETIconButtonTextView) findViewById(R.id.btn_back);
		identifyButton = (TextView) findViewById(R.id.btn_identify);
		TextView skipText = (TextView) findViewById(R.id.tv_skip1);
		TextView nickNameText = (TextView) findViewById(R.id.text_nickName);
		TextView nickTypeText = (TextView) findViewById(R.id.text_nickType);
		LinearLayout ll_title = (LinearLayout) findViewById(R.id.ll_title);
		LinearLayout ll_jump = (LinearLayout) findViewById(R.id.ll_jump);
		TextView title = (TextView) findViewById(R.id.text_title);

		if (needShowJump) {
			ll_jump.setVisibility(View.VISIBLE);
		} else {
			ll_jump.setVisibility(View.GONE);
		}

		// If both fromChange and fromBind are set, the fromBind block runs second and its title,
		// hint and bindType "bind" win; skipIdentify is true either way.
		if (fromChange) {
			ll_title.setVisibility(View.GONE);
			title.setText(R.string.change_phone_number);
			phoneEdit.setHint(R.string.enter_new_phone_num);
			bindType = "replace";
			skipIdentify = true;
		}

		if (fromBind) {
			skipIdentify = true;
			ll_title.setVisibility(View.GONE);
			title.setText(R.string.bind_phone);
			phoneEdit.setHint(R.string.enter_phone_num);
			bindType = "bind";
		}

		skipText.setOnClickListener(this);
		back.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		String name = userPrefs.getUserNick();
		String platformCode = accountPrefs.getSyncMark();
		if (!TextUtils.isEmpty(name)) {
			nickNameText.setText(name);
		}

		// Codes "1" to "5" each pick a platform label string; any other code leaves the label as
		// the layout set it.
		if (!TextUtils.isEmpty(platformCode)) {
			if ("1".equals(platformCode)) {
				nickTypeText.setText(R.string.account_sina);
			} else if ("2".equals(platformCode)) {
				nickTypeText.setText(R.string.account_qq);
			} else if ("3".equals(platformCode)) {
				nickTypeText.setText(R.string.account_renren);
			} else if ("4".equals(platformCode)) {
				nickTypeText.setText(R.string.account_baidu);
			} else if ("5".equals(platformCode)) {
				nickTypeText.setText(R.string.account_weixin);
			} else if ("0".equals(platformCode) && fromBind) {
				skipIdentify = true;
			}
		}
		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		// Setting a click listener, even a null one, makes the overlay clickable, so taps are
		// caught by it while loading shows and do not reach the form beneath.
		loadingView.setOnClickListener(null);
		CalendarUtils.applyTitleTheme(back, BindPhoneActivity.this);
		CalendarUtils.applyTitleTheme(title, BindPhoneActivity.this);
	}

	/**
	 * Re-checks both fields after every edit: the next button is clickable at full alpha only when
	 * the phone and code fields are both non-empty, else unclickable at 0.3. The fromQAuth and
	 * normal branches apply the same rule.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			if (fromQAuth) {
				if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())) {
					nextButton.setClickable(true);
					if (ThemeColors.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
						nextButton.setAlpha(1);
					}
				} else {
					nextButton.setClickable(false);
					if (ThemeColors.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
						nextButton.setAlpha((float) 0.3);
					}
				}
			} else {
				if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())) {
					nextButton.setClickable(true);
					if (ThemeColors.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
						nextButton.setAlpha(1);
					}
				} else {
					nextButton.setClickable(false);
					if (ThemeColors.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
						nextButton.setAlpha((float) 0.3);
					}
				}
			}
		}
	};

	/**
	 * Asks the server to send an SMS code to the given number on a new thread. Statuses 1000, 1002
	 * and 1005 each come back as message 1000 with a toast text and the status string; any other
	 * status or a JSON error gives 1001 with 1, and an empty response gives 1001 with 0.
	 */
	private void sendIdentifyCode(final String name, final String type) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Hashtable<String, String> hash = new Hashtable<String, String>();
					hash.put("usr", name);
					hash.put("app_key", "YOUR_APP_KEY");
					hash.put("type", type);

					NetworkManager.addCommonParams(ApplicationManager.appContext, hash);

					String response = NetworkManager.getInstance().doPost(ApiUrls.PHONE_CODE_URL, hash);
					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							Message msg = messageHandler.obtainMessage(1000);
							msg.getData().putString("content", getString(R.string.identify_send_ok));
							msg.getData().putString("status", "1000");
							messageHandler.sendMessage(msg);
						} else if (status == 1002) {
							Message msg = messageHandler.obtainMessage(1000);
							msg.getData().putString("content", getString(R.string.errorPhoneNum));
							msg.getData().putString("status", "1002");
							messageHandler.sendMessage(msg);
						} else if (status == 1005) {
							Message msg = messageHandler.obtainMessage(1000);
							msg.getData().putString("content", getString(R.string.phone_has_binding));
							msg.getData().putString("status", "1005");
							messageHandler.sendMessage(msg);
						} else {
							messageHandler.obtainMessage(1001, 1).sendToTarget();
						}
					} else {
						messageHandler.obtainMessage(1001, 0).sendToTarget();
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					
					messageHandler.obtainMessage(1001, 1).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Drives the resend countdown on the code button: it stays disabled while counting and is made
	 * clickable again when the countdown ends.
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
			nextButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			identifyButton.setClickable(false);
			identifyButton.setEnabled(false);
			// Integer division shows whole seconds left; with 60000 ms and a 1000 ms tick, a first
			// tick near 59999 ms shows 59.
			identifyButton.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
		}
	}

	/**
	 * Runs on the main thread and is the only place the views change after network calls; results
	 * that arrive after the screen starts finishing are dropped by the first check.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1000:// 发送验证码
				loadingView.setVisibility(View.GONE);
				String sendStatus = msg.getData().getString("status");
				String content = msg.getData().getString("content");
				CalendarUtils.showToast(BindPhoneActivity.this, content);
				// Only status "1000" starts the 60-second countdown; for "1002" or "1005" the
				// button is freed at once and focus goes back to the phone field.
				if ("1000".equals(sendStatus)) {
					countDownTimer = new IdentifyCountDownTimer(60000, 1000);
					countDownTimer.start();
					codeEdit.requestFocus();
				} else {
					identifyButton.setClickable(true);
					identifyButton.setText(R.string.identify_again);
					phoneEdit.requestFocus();
				}
				break;
			case 1001:// 获取验证码失败
				loadingView.setVisibility(View.GONE);
				Integer code = (Integer) msg.obj;
				// 0 means the server gave no response and 1 means it gave an unknown status or
				// unreadable JSON, so the user gets a connection or a server message.
				if (code == 0) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.connectServerFailed));
				} else if (code == 1) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.server_error));
				}

				identifyButton.setClickable(true);
				identifyButton.setText(R.string.identify_again);
				break;
			case 1002:// 验证验证码
				String verifyStatus = msg.getData().getString("status");
				String verifyContent = msg.getData().getString("content");
				if (!TextUtils.isEmpty(verifyContent)) {
					CalendarUtils.showToast(BindPhoneActivity.this, verifyContent);
				}

				// On success with skipIdentify set, the loading overlay stays up because
				// submitPhoneBinding follows at once and its result hides it.
				if ("1000".equals(verifyStatus)) {// checkSuccess
					if (!skipIdentify) {
						loadingView.setVisibility(View.GONE);
					}

					if (skipIdentify) {

						// bind directly, without the second step
						submitPhoneBinding(phoneNumber, "", codeEdit.getText()
								.toString().trim(), bindType);
					} else {

						Intent intent = new Intent(BindPhoneActivity.this, BindingPhoneSecondActivity.class);
						intent.putExtra("phone", phoneNumber);
						// The second step receives the number, the code and both launch flags, and
						// this screen then finishes.
						intent.putExtra("yanzhengma", codeEdit.getText()
								.toString().trim());
						intent.putExtra("fromChange", fromChange);
						intent.putExtra("fromBind", fromBind);
						startActivity(intent);

						if (bindActivity != null) {
							bindActivity.finish();
						}
					}
				} else {
					loadingView.setVisibility(View.GONE);
				}

				break;
			case 1003:// 验证验证码失败
				loadingView.setVisibility(View.GONE);
				Integer verifyErrorCode = (Integer) msg.obj;
				if (verifyErrorCode == 0) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.connectServerFailed));
				} else if (verifyErrorCode == 1) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.server_error));
				}
				break;
			case 1005:
				loadingView.setVisibility(View.GONE);
				// Saves the number as this user's phone and marks it verified before the success
				// toast and the event post.
				markPhoneBound();
				CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.bindSuccess));

				if (bindActivity != null) {
					bindActivity.finish();
				}

				EventBus.getDefault().post(new BindSuccessEvent());
				break;

			case 1006:
				loadingView.setVisibility(View.GONE);
				Integer bindErrorCode = (Integer) msg.obj;
				if (bindErrorCode == 0) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.user_center_phone_has_binding));
				} else if (bindErrorCode == 1) {
					CalendarUtils.showToast(BindPhoneActivity.this, getString(R.string.binding_fail));
				}

				// Cancelling and then calling onFinish by hand frees the code button now instead
				// of after the countdown.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
				break;
			// Shows the server's own desc text rather than a fixed string, then frees the code
			// button the same way as 1006.
			case 1007:
				try {
					loadingView.setVisibility(View.GONE);
					String errorText = (String) msg.obj;
					CalendarUtils.showToast(BindPhoneActivity.this, errorText);
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer.onFinish();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					
				}
				break;
			default:
				break;
			// Shows the loading overlay with the text in msg.obj; the verify thread sends this
			// first so the overlay appears before the request.
			case 100:
				String loadingText = (String) msg.obj;
				loadingView.setText(loadingText);
				loadingView.setVisibility(View.VISIBLE);
				break;
			// Reads bindResult, which the QAuth thread stores before sending this message; null
			// means the call gave nothing back, and status "1000" finishes with RESULT_OK.
			case 1008:
				loadingView.setVisibility(View.GONE);
				if (bindResult == null) {
					CalendarUtils.showToast(BindPhoneActivity.this, R.string.netException);
				} else {
					if (bindResult.status.equals("1000")) {
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						CalendarUtils.showToast(BindPhoneActivity.this, bindResult.desc);
					}
				}
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void submitPhoneBinding(final String phone, final String pwd, final String key, final String type) {
		new Thread() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> hash = new Hashtable<String, String>();
					hash.put("app_key", "YOUR_APP_KEY");
					hash.put("acctk", accountPrefs.getSyncPassword());

					hash.put("uid", accountPrefs.getSyncAccount());
					hash.put("up", "ANDROID");
					hash.put("device", accountPrefs.getChannel());

					hash.put("phone", phone);
					hash.put("pwd", pwd);
					hash.put("key", key);
					hash.put("type", type);

					NetworkManager.addCommonParams(ApplicationManager.appContext, hash);

					String response = NetworkManager.getInstance().doPost(ApiUrls.BIND_PHONE_URL, hash);

					if (!TextUtils.isEmpty(response)) {
						JSONObject json = new JSONObject(response);
						int status = json.optInt("status");
						String desc = json.optString("desc", "");
						if (status == 1000) {
							Message msg = messageHandler.obtainMessage(1005);
							messageHandler.sendMessage(msg);
						} else {
							if (!TextUtils.isEmpty(desc)) {
								Message message = Message.obtain();
								message.what = 1007;
								message.obj = desc;
								messageHandler.sendMessage(message);
							} else {
								messageHandler.obtainMessage(1006, 1).sendToTarget();
							}
						}
					} else {
						messageHandler.obtainMessage(1006, 1).sendToTarget();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					messageHandler.obtainMessage(1006, 1).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Checks the entered code against the server on a new thread, using a GET to the same URL the
	 * send request posts to. Status 1000 sends message 1002 with only a status, 1002 and 1005 add
	 * an error toast text, any other status or a JSON error gives 1003 with 1, and an empty
	 * response gives 1003 with 0.
	 */
	private void verifyIdentifyCode(final String name, final String key) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					messageHandler.obtainMessage(100, getResources().getString(R.string.pleaseWait)).sendToTarget();

					Hashtable<String, String> hash = new Hashtable<String, String>();
					hash.put("usr", name);
					hash.put("key", key);
					hash.put("app_key", "YOUR_APP_KEY");

					NetworkManager.addCommonParams(ApplicationManager.appContext, hash);

					String response = NetworkManager.getInstance().doGet(ApiUrls.PHONE_CODE_URL, hash);
					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							Message msg = messageHandler.obtainMessage(1002);
							msg.getData().putString("status", "1000");
							messageHandler.sendMessage(msg);
						} else if (status == 1002) {
							Message msg = messageHandler.obtainMessage(1002);
							msg.getData().putString("content", getString(R.string.errorPhoneNum));
							msg.getData().putString("status", "1002");
							messageHandler.sendMessage(msg);
						} else if (status == 1005) {
							Message msg = messageHandler.obtainMessage(1002);
							msg.getData().putString("content", getString(R.string.errorYanzma));
							msg.getData().putString("status", "1005");
							messageHandler.sendMessage(msg);
						} else {
							messageHandler.obtainMessage(1003, 1).sendToTarget();
						}
					} else {
						messageHandler.obtainMessage(1003, 0).sendToTarget();
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					messageHandler.obtainMessage(1003, 1).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Relies on phoneNumber set when the user tapped next, since this runs after the bind
	 * succeeds.
	 */
	private void markPhoneBound() {
		userPrefs.setUserPhone(phoneNumber);
		userPrefs.setMobilePhoneVerified(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls close() and then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Records a page view on every resume, plus a second event when the screen was opened with
		// the "fromShare" extra.
		AdEventTracker.trackEvent("page_view", -23L,15, 0, "", "");

		if(fromShare){
			AdEventTracker.trackEvent("page_view", -20711L,22, 1, "", "");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			close();
			
		} else if (id == R.id.tv_skip1) {
			close();
			
		} else if (id == R.id.btn_identify) {
			// Strips spaces and a "+86" prefix before validating, so "+86 123 4567" becomes
			// "1234567"; only the encrypted form of the number is sent for the code request.
			String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
			if (CalendarUtils.isPhoneNumber(phone)) {
				phoneNumber = phone;
				// The code button is disabled while the send request runs; the handler frees it
				// again on every failure path.
				identifyButton.setClickable(false);
				identifyButton.setText(R.string.identify_ing);
				String encryptedPhone = EcalendarLib.getInstance().doTheEncrypt(phoneNumber, 1);
				sendIdentifyCode(encryptedPhone, "sms");
			} else {
				phoneEdit.setError(CalendarUtils.formatErrorText(this, R.string.errorPhoneNum));
				phoneEdit.requestFocus();
			}
			
		} else if (id == R.id.btn_next) {
			// The same normalization as the code button, so the number checked here matches the
			// one the code was sent to.
			String phone = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
			String yanzhengma = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				phoneEdit.setError(CalendarUtils.formatErrorText(this, R.string.canNotNull));
				phoneEdit.requestFocus();
			} else if (TextUtils.isEmpty(yanzhengma)) {
				codeEdit.setError(CalendarUtils.formatErrorText(this, R.string.canNotNull));
				codeEdit.requestFocus();
			} else {
				if (CalendarUtils.isPhoneNumber(phone)) {
					phoneNumber = phone;
					// With fromQAuth the code is not checked separately; bindQAuthAccount sends
					// the number and the code in one call.
					if (fromQAuth) {
						bindQAuthAccount(phoneNumber, yanzhengma);
					} else {
						verifyIdentifyCode(phoneNumber, yanzhengma);
					}
				} else {
					phoneEdit.setError(CalendarUtils.formatErrorText(this, R.string.errorPhoneNum));
					phoneEdit.requestFocus();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void bindQAuthAccount(final String phone, final String verifyCode) {
		if (!CalendarUtils.isNetworkAvailable(this)) {
			CalendarUtils.showToast(this, R.string.checknet);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(100);
				bindResult = AccountApi.bindAccount(5, qAuthToken, qAuthOpenId, phone, verifyCode, BindPhoneActivity.this);
				messageHandler.sendEmptyMessage(1008);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void beforeFinish() {
		super.beforeFinish();
		if (codeEdit != null) {
			CalendarUtils.hideSoftKeyboard(codeEdit);
		}
		if (phoneEdit != null) {
			CalendarUtils.hideSoftKeyboard(phoneEdit);
		}
	}
}
