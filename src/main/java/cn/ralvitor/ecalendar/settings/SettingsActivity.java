/*
 * Hosts the settings screen: initViews binds each row to this activity's onClick, which opens
 * sub-screens, logs click events, or starts one of three background jobs (update check, cache
 * clearing, logout). Each job runs on its own thread and reports back to the UI by sending
 * numbered messages to the handler field, which runs on the main thread and owns the progress and
 * result dialogs. Codes 11, 10, 12 and 13 belong to the update check, 14 and 15 to cache clearing,
 * and 16, 17 and 18 to logout, so a new worker step needs a matching case there. onResume
 * reapplies theme colors and recomputes the logout row from the stored sync account each time the
 * screen returns.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.event.GroupSlot;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.PushRegistrar;
import cn.ralvitor.ecalendar.settings.cover.CoverStoryActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.settings.ui.WxNotificationOpenActivity;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.oauth.BaiduLoginHelper;
import cn.ralvitor.ecalendar.sync.oauth.QqLoginHelper;
import cn.ralvitor.ecalendar.sync.oauth.RenrenLoginHelper;
import cn.ralvitor.ecalendar.sync.oauth.SinaLoginHelper;
import cn.ralvitor.ecalendar.sync.oauth.WeixinLoginHelper;
import cn.ralvitor.ecalendar.sync.oauth.XiaomiLoginHelper;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.history.HelpActivity;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.update.UpdateChecker;
import cn.ralvitor.ecalendar.update.UpdateDialog;
import cn.ralvitor.ecalendar.update.UpdatePrefs;
import cn.ralvitor.ecalendar.update.UpdateResult;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SettingsActivity extends EFragmentActivity implements View.OnClickListener{
	private LinearLayout rootLayout;
	private ETIconButtonTextView backButton;
	private TextView themeText, statusBarText, calendarText, ringText, weatherText;
	private TextView accountDataText, aboutUsText, newVersionText, versionCodeText, privateText, logoutText, timeManagerText, feedBackHotText;
	private RelativeLayout feedLayout;
	private LinearLayout clearCacheLayout, logoutLayout;
	private LinearLayout wxNotificationLayout;
	private SyncPrefs accountManager;
	private AppPreferences remindPrefs;
	private UpdatePrefs calendarPrefs;
	private DeviceInfo versionInfo;
	/**
	 * Written by the update-check thread before it sends code 10, then read on the main thread by
	 * showUpdateDialog.
	 */
	private UpdateResult updateResult;
	private Activity activity;
	/**
	 * Shared by the update and cache jobs; codes 10, 12 and 13 cancel whichever instance code 11
	 * created, and codes 14 and 15 check it before acting.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Loading dialog of the logout flow, created by code 17 and cancelled by codes 16 and 18.
	 */
	private Dialog progressDialogHolder = null;
	private ObservableScrollView scrollView;
	/**
	 * Makes the delayed exposure check in onResume run only on the first resume of this instance.
	 */
	private boolean hasScrolled = false;
	private ETADLayout checkUpdateLayout;
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so its
	 * messages are handled there; worker threads use it for every dialog and view change.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:// 显示升级对话框
				progressDialog.cancel();
				refreshVersionInfo();
				showUpdateDialog();
				break;
			case 11:// 查看更新进度框
				progressDialog = new ProgressDialog(SettingsActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.settings_checking));
				progressDialog.show();
				break;
			case 12:// 提示已是最新版本
				progressDialog.cancel();
				refreshVersionInfo();
				showUpdateNotice(1);
				break;
			case 13:// 检查失败
				progressDialog.cancel();
				showUpdateNotice(2);
				break;
			case 14:// 清除数据进度框
				// A progress dialog that is already showing is kept, so a repeated request does
				// not stack a second one.
				if (progressDialog != null && progressDialog.isShowing()) {
					return;
				}
				progressDialog = new ProgressDialog(SettingsActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.clearDataing));
				progressDialog.show();
				break;
			case 15:// 清除数据完成
				CalendarUtils.showToast(SettingsActivity.this, getResources().getString(R.string.setting_clear_cache_tips));
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 16://退出登陆对话框
			    // obj carries the numeric login type set in onClick, and the data bundle carries
			    // the account text that is shown before the fixed warning message.
			    final int loginType = (Integer) msg.obj;
	            if (progressDialogHolder != null && progressDialogHolder.isShowing()) {
	                progressDialogHolder.cancel();
	            }
	            NoticeDialog2 dialog = new NoticeDialog2(activity);
	            dialog.setTitleText(getResources().getString(R.string.warn));
	            dialog.setMessage(msg.getData().getString("msg") + getResources().getString(R.string.manager_login_user_dialogMsg));
	            dialog.setFirstButton(getResources().getString(R.string.manager_continue), new View.OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                    // Types 1 to 6 first log out of the matching third-party login helper;
	                    // type 0 or any other value goes straight to logout().
	                    if (loginType == 2) {
	                        QqLoginHelper.getInstance(getApplicationContext()).logout();
	                    } else if (loginType == 1) {
	                        SinaLoginHelper.getInstance(getApplicationContext()).logout();
	                    } else if (loginType == 3) {
	                        RenrenLoginHelper.getInstance(getApplicationContext()).logout();
	                    } else if (loginType == 4) {
	                        BaiduLoginHelper.getInstance(getApplicationContext()).logout();
	                    } else if (loginType == 5) {
	                        WeixinLoginHelper.getInstance(getApplicationContext()).logout();
	                    } else if (loginType == 6) {
                            XiaomiLoginHelper.getInstance(getApplicationContext()).logout();
                        }
	                    logout();
	                }
	            });
	            dialog.setSecondButton(getResources().getString(R.string.btn_cancel), null);
	            dialog.show();
			    break;
            case 17:// 退出登录进度框
                // Returns early while the logout loading dialog is already up, so only one
                // instance exists.
                if (progressDialogHolder != null && progressDialogHolder.isShowing()) {
                    return;
                }
                progressDialogHolder = CalendarUtils.createLoadingDialog(activity, getResources().getString(R.string.clearDataing), false);
                progressDialogHolder.show();
                break;
            case 18:// 退出登录完成
                if (progressDialogHolder != null && progressDialogHolder.isShowing()) {
                    progressDialogHolder.cancel();
                }
                // Broadcasts the fixed action string so receivers registered for it can react to
                // the cleared account data.
                BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA");
                
                // After logout the user is sent straight to the registration and login screen with
                // isForcedLogin set to true.
                Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                intent.putExtra("isForcedLogin", true);
                startActivity(intent);
                // Posts a GroupSlot event on the default EventBus so subscribers elsewhere learn
                // of the logout.
                EventBus.getDefault().post(new GroupSlot());
                logoutLayout.setVisibility(View.GONE);
                break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so anonymous listeners and worker threads can use the activity as a
		// context.
		activity = this;
		this.setContentView(R.layout.settingsactivity);
		accountManager = SyncPrefs.getInstance(activity);
		remindPrefs = AppPreferences.getInstance(activity);
		calendarPrefs = UpdatePrefs.getInstance(this);
		versionInfo = new DeviceInfo(activity);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdEventTracker.trackEvent(
				"page_view",
				-115L, 15,
				0, "", "");
		
		setupRootView(rootLayout);
		// Theme colors are reapplied here only when MainActivity flags a change, since initViews
		// already applied them once at creation.
		if (MainActivity.isThemeChanged) {
			// 主题色
			CalendarUtils.applyTitleTheme(backButton, this);
			// 更改特殊控件颜色
			CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
			CalendarUtils.setRoundBackground(logoutText, 2, ThemeColors.themeColor, ThemeColors.themeColor);
		}

		// The logout row is visible exactly when a sync account is stored, recomputed on every
		// resume so a login done on another screen shows here.
		if (TextUtils.isEmpty(accountManager.getSyncAccount())) {
			logoutLayout.setVisibility(View.GONE);
		} else {
			logoutLayout.setVisibility(View.VISIBLE);
		}
		if(!hasScrolled){
			hasScrolled = true;
			// Runs the exposure check once, 500 ms after the first resume, on the main thread
			// through the shared handler.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adjustScrollPosition();
				}
			}, 500);
		}
	}

	/**
	 * Looks up each row, registers this activity as its click listener, applies theme colors and
	 * shows the version state; it relies on setContentView having run first in onCreate.
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
		themeText = (TextView) findViewById(R.id.text_setting_theme);
		statusBarText = (TextView) findViewById(R.id.text_setting_statusbar);
		calendarText = (TextView) findViewById(R.id.text_settings_calendar);
		ringText = (TextView) findViewById(R.id.text_settings_ring);
		weatherText = (TextView) findViewById(R.id.text_settings_weather);

		accountDataText = (TextView) findViewById(R.id.text_settings_account_data);
		aboutUsText = (TextView) findViewById(R.id.text_about_us);
		clearCacheLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_clear_cache);

		newVersionText = (TextView) findViewById(R.id.tv_more_isnewversion);
		versionCodeText = (TextView) findViewById(R.id.tv_more_isnewversion_code);

		backButton.setOnClickListener(this);
		themeText.setOnClickListener(this);
		statusBarText.setOnClickListener(this);
		calendarText.setOnClickListener(this);
		ringText.setOnClickListener(this);
		weatherText.setOnClickListener(this);
		accountDataText.setOnClickListener(this);
		aboutUsText.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		privateText = (TextView) findViewById(R.id.tv_private);
		privateText.setOnClickListener(this);
		// 封面故事设置
		((TextView) findViewById(R.id.tv_cover_story)).setOnClickListener(this);
		logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
		logoutText = (TextView) findViewById(R.id.text_logout);
		// Gives the logout button a rounded background in the current theme color; onResume
		// repeats this after a theme change.
		CalendarUtils.setRoundBackground(logoutText, 2, ThemeColors.themeColor, ThemeColors.themeColor);
		logoutText.setOnClickListener(this);

		wxNotificationLayout = (LinearLayout) findViewById(R.id.ll_private_wx_notification);
		wxNotificationLayout.setOnClickListener(this);

		refreshVersionInfo();
		// 主题色
		CalendarUtils.applyTitleTheme(backButton, this);
		// 更改特殊控件颜色
		CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
		timeManagerText = (TextView) findViewById(R.id.tv_time_manager);
		timeManagerText.setOnClickListener(this);
		feedLayout = (RelativeLayout) findViewById(R.id.layout_feed);
		feedLayout.setOnClickListener(this);
		feedBackHotText = (TextView) findViewById(R.id.tv_feed_back_hot);
		// The feedback badge follows a stored flag that a tap on the feedback row clears.
		feedBackHotText.setVisibility(remindPrefs.isFeedBackIconShow() ? View.VISIBLE : View.GONE);
		scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
		// Intermediate scroll changes are ignored; the exposure check is repeated each time
		// scrolling stops.
		scrollView.setScrollViewListener(new ObservableScrollView.OnScrollListener() {
			
			@Override
			public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
			}

			@Override
			public void onScrollStop(boolean isTop, int position) {
				adjustScrollPosition();
			}

		});
		checkUpdateLayout = (ETADLayout) findViewById(R.id.et_checkUpdate);
		checkUpdateLayout.setOnClickListener(this);
		// Sets the event parameters that reportClick uses when the update row is tapped.
		checkUpdateLayout.setEventParams(-1151L, 15, 0);
	}

	/**
	 * Shows the pending version name saved by the last successful check in red, or, when none is
	 * saved, the installed version in gray after a fixed label; called again after each check
	 * result so the text follows UpdatePrefs.
	 */
	private void refreshVersionInfo() {
		String versionName = calendarPrefs.getNewVersionName();
		if(!TextUtils.isEmpty(versionName)){
			newVersionText.setVisibility(View.VISIBLE);
			versionCodeText.setTextColor(getResources().getColor(R.color.red));
			versionCodeText.setText(versionName);
		}else{
			newVersionText.setVisibility(View.GONE);
			versionCodeText.setTextColor(getResources().getColor(R.color.color_999999));
			versionCodeText.setText(getResources().getString(R.string.visioncode_now) + versionInfo.getVersionName());
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
			// The update check starts only when the network is reported available; otherwise a
			// toast is shown and nothing else runs.
			case R.id.et_checkUpdate:
				checkUpdateLayout.reportClick();
				if (!NetworkManager.isNetworkAvailable(this)) {
					CalendarUtils.showToast(this, getString(R.string.netException));
					return;
				}
				checkUpdate();
				break;
			case R.id.text_setting_theme:
				AdEventTracker.trackEvent("click", -113L, 15, 0, "", "");//换肤
				intent = new Intent(activity, DiySkinActivity.class);
				intent.putExtra("type", 0); // 点击换肤进入主题选择
				startActivity(intent);
				break;
			case R.id.text_setting_statusbar:
				startActivity(new Intent(this, WeatherNotificationSettingActivity.class));
				AdEventTracker.trackEvent("click", -401L, 15,
                        0, "", "");
				break;
			case R.id.text_settings_calendar:
				startActivity(new Intent(this, CalendarSettingActivity.class));
				AdEventTracker.trackEvent("click", -402L, 15,
						0, "", "");
				break;
			case R.id.text_settings_ring:
				startActivity(new Intent(this, RemindSettingActivity.class));
				AdEventTracker.trackEvent("click", -403L, 15,
						0, "", "");
				break;
			case R.id.text_settings_weather:
				startActivity(new Intent(this, WeatherSettingActivity.class));
				AdEventTracker.trackEvent("click", -404L, 15,
						0, "", "");
				break;
			case R.id.text_settings_account_data:
				startActivity(new Intent(this, AccountAndDataActivity.class));
				AdEventTracker.trackEvent("click", -405L, 15,
						0, "", "");
				break;
			case R.id.text_about_us:
				startActivity(new Intent(this, AboutActivity.class));
				AdEventTracker.trackEvent("click", -409L, 15,
						0, "", "");
				break;
			case R.id.tv_private:
				startActivity(new Intent(activity, PrivateSettingActivity.class));
				break;
			case R.id.tv_cover_story:
				startActivity(new Intent(this, CoverStoryActivity.class));
				AdEventTracker.trackEvent("click", -407L, 15,
						0, "", "");
				break;
			case R.id.text_logout:
				// Logout needs both a stored sync account and a non-empty login type mark; the
				// mark is parsed as an integer to pick the provider note.
				if(!TextUtils.isEmpty(accountManager.getSyncAccount())){
					String type = accountManager.getSyncMark();
	                if(!TextUtils.isEmpty(type)){
	                    String msg = AccountPrefs.getInstance(activity).getUserName();
	                    int loginType = Integer.valueOf(type);
	                    // Types 0 to 6 append a provider-specific note to the user name; other
	                    // values keep the bare name. For example mark "2" gives loginType 2, which
	                    // also selects the matching third-party logout in message 16.
	                    switch(loginType){
	                        case 0:
	                            msg += getResources().getString(R.string.loginNote_zhwnl);
	                            break;
	                        case 1:
	                            msg += getResources().getString(R.string.loginNote_sina);
	                            break;
	                        case 2:
	                            msg += getResources().getString(R.string.loginNote_qq);
	                            break;
	                        case 3:
	                            msg += getResources().getString(R.string.loginNote_renren);
	                            break;
	                        case 4:
	                            msg += getResources().getString(R.string.loginNote_baidu);
	                            break;
	                        case 5:
	                            msg += getResources().getString(R.string.loginNote_weixin);
	                            break;
	                        case 6:
	                            msg += getResources().getString(R.string.loginNote_xiaomi);
	                            break;
	                    }
	                    
	                    // The confirmation dialog is built through message 16 rather than here,
	                    // with loginType in obj and the text under the key "msg".
	                    Message dialogMsg = handler.obtainMessage(16, loginType);
	                    dialogMsg.getData().putString("msg", msg);
	                    handler.sendMessage(dialogMsg);
	                }
				}
				// The click event is logged on every tap, even when no account is stored and no
				// dialog appears.
				AdEventTracker.trackEvent("click", -410L, 15,
						0, "", "");
				break;
			case R.id.button_back:
				finish();
				break;
			case R.id.linearLayout_settings_clear_cache:
				clearCache();
				AdEventTracker.trackEvent("click", -406L, 15,
						0, "", "");
				break;
			case R.id.ll_private_wx_notification:
				// The static openSource is set to 1 on every tap, before choosing between the
				// notification screen and the login screen.
				WxNotificationOpenActivity.openSource = 1;
				if (AccountUtils.isLogin(this)) {
					startActivity(new Intent(activity, WxNotificationOpenActivity.class));
				} else {
					Intent loginIntent = new Intent(getApplicationContext(), LoginTransActivity.class);
					loginIntent.putExtra("login_from", 1);
					startActivity(loginIntent);
				}
				AdEventTracker.trackEvent("click", -3060L, 15,
						0, "", "");
				break;
			case R.id.tv_time_manager:
                // Without a sync account the tap opens the login screen; with one it opens the
                // user info screen.
                if (TextUtils.isEmpty(accountManager.getSyncAccount())) {
                    Intent i = new Intent(this, LoginTransActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this.getApplicationContext(), UserInfoCenterActivity.class);
                    startActivity(i);
                }
                break;
			case R.id.layout_feed:
				// Clearing the flag hides the badge only the next time initViews runs; the badge
				// already on screen stays visible until then.
				remindPrefs.setFeedBackIconShow(false);
				HelpActivity.start(activity, 0);
				break;
		}
	}

	/**
	 * Asks for confirmation, then on OK deletes the cache directories on a new thread, bracketed
	 * by message 14, which shows progress, and message 15, which shows a toast and dismisses it.
	 */
	private void clearCache() {
		NoticeDialog2 dialog = new NoticeDialog2(this);
		dialog.setTitleText(getString(R.string.setting_clear_cache));
		dialog.setMessage(getString(R.string.settings_clear_content));
		dialog.setFirstButton(getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(14);
						CacheManager.deleteDirectory(ThemeColors.cacheDir);
                        CacheManager.deleteDirectory(ThemeColors.tempDir);
                        CacheManager.deleteDirectory(ThemeColors.downloadDir);
						// The account cache directory is removed only while a sync account is
						// stored.
						if (!TextUtils.isEmpty(accountManager.getSyncAccount())) {
	                        CacheManager.deleteDirectory(ThemeColors.accountCacheDir);
						}
						handler.sendEmptyMessage(15);
						
					}
				}).start();
			}
		});
		dialog.setSecondButton(getString(R.string.btn_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * Runs the network check on a new thread; message 11 shows the progress dialog first, and each
	 * path then sends exactly one of 10 (update available), 12 (up to date) or 13 (failure).
	 */
	private void checkUpdate() {
		new Thread() {
			public void run() {
				try {
					handler.sendEmptyMessage(11);
					// The check time is recorded before the request, so it is updated even when
					// the check fails.
					calendarPrefs.setLastCheckTime(System.currentTimeMillis());
					UpdateChecker checker = new UpdateChecker();
					checker.check(activity, DeviceInfo.getChannel(activity));
					updateResult = checker.getResult();
					// Version names are compared as integers with the dots removed: installed
					// "7.2.1" gives 721, server "7.3.0" gives 730. A blank or unparsable name
					// leaves 0.
					int curMajorVersionName = 0;
					try{
						if (!TextUtils.isEmpty(versionInfo.getVersionName().trim())) {
							curMajorVersionName = Integer.parseInt(versionInfo.getVersionName().trim().replaceAll("\\.", ""));
						}
					}catch(Exception e){
					}
					int newMajorVersionName = 0;
					try{
						if (!TextUtils.isEmpty(updateResult.versionName)) {
							newMajorVersionName = Integer.parseInt(updateResult.versionName.trim().replaceAll("\\.", ""));
						}
					}catch(Exception e){
					}
					// 服务器版本号更高，或版本号相同但版本名更新时，提示升级
					if (updateResult.versionCode > versionInfo.getVersionCode() || (updateResult.versionCode == versionInfo.getVersionCode() && !TextUtils.equals(updateResult.versionName, versionInfo.getVersionName()) && curMajorVersionName < newMajorVersionName)) {
						// Force update is stored exactly when the installed code is below the
						// server's minimum version code.
						calendarPrefs.setForceUpdate(versionInfo.getVersionCode() < updateResult.minVersionCode);
						calendarPrefs.setNewVersionName(updateResult.versionName);
						handler.sendEmptyMessage(10);
					} else {
						// A non-zero server versionCode with no newer build clears the pending
						// name and the force flag and deletes any downloaded APK at the stored
						// path.
						if (updateResult.versionCode != 0) {
							calendarPrefs.setForceUpdate(false);
							calendarPrefs.setNewVersionName("");
							File installFile = new File(UpdatePrefs.getInstance(activity).getApkPath());
							if (installFile.exists()) {
								installFile.delete();
							}
							handler.sendEmptyMessage(12);
						} else {
							// A zero versionCode means no version data came back; resultCode 1000
							// is still reported as up to date, and anything else as failure.
							if (updateResult.resultCode == 1000) {
								handler.sendEmptyMessage(12);
							} else {
								handler.sendEmptyMessage(13);
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends as message 13, so the progress dialog is closed and the
					// failure notice offers a retry.
					ThrowableExtension.printStackTrace(e);
					handler.sendEmptyMessage(13);
				}
			};
		}.start();

	}

	/**
	 * kind 1 shows the up-to-date notice, and kind 2 the failure notice whose first button reruns
	 * checkUpdate; nothing is shown while isActive is false.
	 */
	private void showUpdateNotice(int kind) {
		if(isActive){
			try {
				NoticeDialog2 dialog = new NoticeDialog2(this);
				if (kind == 1) {
					dialog.setTitleText(getResources().getString(R.string.settingsActivity_9));
					dialog.setMessage(getResources().getString(R.string.settingsActivity_7));
					dialog.setSecondButton(getResources().getString(R.string.btn_ok), null);
				} else if (kind == 2) {
					dialog.setTitleText(getResources().getString(R.string.notice));
					dialog.setMessage(getResources().getString(R.string.settingsActivity_8));
					dialog.setSecondButton(getResources().getString(R.string.settingsActivity_6), null);
					dialog.setFirstButton(getResources().getString(R.string.settingsActivity_10), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkUpdate();
						}
					});
				}
				dialog.show();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		
	}

	private void showUpdateDialog() {
		// The update dialog appears only while the activity is active and the check stored a
		// result.
		if(isActive && updateResult != null){
			UpdateDialog dialog = new UpdateDialog(activity, 1);
			dialog.setUpdateResult(updateResult);
			dialog.show();
		}
		
	}
	
	/**
	 * Clears the login data and unregisters push on a new thread, framed by message 17 (loading
	 * dialog) and message 18 (broadcast, login screen, hidden logout row); the message-16 dialog
	 * calls it after the matching third-party logout.
	 */
	public void logout() {
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(17);
                AccountApi.clearLoginData(activity);
                PushRegistrar.getInstance(SettingsActivity.this.getApplicationContext()).unregister();
                handler.sendEmptyMessage(18);
            }
        }.start();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The top offset is the status bar height plus 46 dp, passed with the scroll padding to the ad
	 * exposure check; exceptions are logged and swallowed, so scroll callbacks do not propagate
	 * them.
	 */
	private void adjustScrollPosition(){
		try {
			int searchViewBottom = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46.0f);
			int minPadding = ThemeColors.scrollPadding;
			AdLayoutUtils.checkExposure(scrollView, searchViewBottom, minPadding);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

}
