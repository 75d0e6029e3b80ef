/*
 * Runs the app's launch screen. It asks for privacy consent and runtime permissions, then does
 * per-start bookkeeping. After that it picks a splash ad from the cached or freshly fetched ad
 * list by rotation and display caps, shows it, and starts the screen that the launch intent asks
 * for. Control goes checkPermission, then requestPermissions, then initAfterPermission, then
 * startLoading, which hands ad selection, tab configuration and other loads to background work.
 * Delayed messages on messageHandler connect the parts: 3 is the timeout that calls
 * launchNextScreen, 4 starts weather loading and 6 records a shown ad. The timeout and the ad
 * callbacks all end in launchNextScreen, which jumpDone lets run only once.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.MainTabBean;
import cn.ralvitor.ecalendar.event.ChatSlot;
import cn.ralvitor.ecalendar.bus.event.MainTabEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.GuidePreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.PermissionDialog;
import cn.ralvitor.ecalendar.common.ScheduleNotifier;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.preload.BaseSplashAd;
import cn.ralvitor.ecalendar.common.preload.SplashAdView;
import cn.ralvitor.ecalendar.common.preload.SplashCallback;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.feature.PermissionCallback;
import cn.ralvitor.ecalendar.feature.PermissionResult;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.MiitDeviceHelper;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.manager.SystemInfoFiles;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.mine.request.VipRequest;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.PushRouter;
import cn.ralvitor.ecalendar.settings.ProfileSyncManager;
import cn.ralvitor.ecalendar.settings.RemoteConfigManager;
import cn.ralvitor.ecalendar.settings.WeatherNotificationSettingActivity;
import cn.ralvitor.ecalendar.settings.skin.SkinInitializer;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.request.LifeCircleRequest;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SplashCallback so the ad view can report load, show, stop and error back here.
 * Implements the channel handler callback so messages posted to messageHandler arrive in
 * handlerMessage.
 */
public class SplashLayout extends RelativeLayout
		implements SplashCallback, ChannelManager.HandlerCallback {
	private EFragmentActivity activity;
	private ImageView logoView;
	/**
	 * Read from prefs in initAfterPermission before the stored code is replaced by the running
	 * version, so checkVersionUpgrade still sees the previous value; it stays 0 on a first
	 * install.
	 */
	private int lastVersionCode = 0; // 上次的版本号
	/**
	 * Taken from the intent extra under startActivityWhenFinishKey; it chooses the branch in
	 * launchNextScreen, and 0 or any unlisted value opens MainActivity with the intent's extras.
	 */
	public int launchType = 0;
	/**
	 * Set to 1 when selectTabFlag is set, otherwise to the EXTRA_TAB_FROM extra or -1; it is
	 * forwarded only in the default launch branch.
	 */
	private int tabFromIntent = -1;
	private boolean selectTabFlag = false;
	private int tabPosition = 0;
	private int jumpToTab = 0;

	/**
	 * Public extra keys read from the launching intent: the launch type, the string given to
	 * CalendarUtils.handleUrl for type 15, and the Class opened for type 7.
	 */
	public static String startActivityWhenFinishKey = "startActivityWhenFinish";
	public static String startActivityDataKey = "startActivityData";
	public static String pageGoToKey = "page_go_to";
	private BaseSplashAd adView;
	private RelativeLayout bottomLayout;
	private FrameLayout adContainer;
	private RelativeLayout skipLayout;
	private RelativeLayout.LayoutParams adLayoutParams;
	private long startTime = 0;
	/**
	 * Delay in milliseconds before timeout message 3 forces launchNextScreen; it starts at 800 and
	 * showSplashAd raises it to 3000 when a real ad view is built.
	 */
	private long adTimeout = 800;
	/**
	 * Set by onAdShown; later paths check it so they post no new timeout once an ad is on screen,
	 * leaving the end of the splash to the ad's stop or error callback.
	 */
	public boolean adSkipped = false;
	private Handler mainHandler;
	private ETNetworkCustomView bgImage;
	/**
	 * Position of the chosen ad in the sorted list; it is saved to prefs when the ad is shown or
	 * fails, so the next start rotates to the entry after it.
	 */
	private int adIndex;
	/**
	 * loadStartTime is set in initAfterPermission and displayTime when message 6 is handled; their
	 * difference is reported as the time it took to display.
	 */
	private long loadStartTime, displayTime;
	private ApplicationManager appManager;
	private PeacockManager peacockManager;
	private AppSettings themeConfig;
	private AppPreferences prefs;
	private AdDex24Bean splashAd;
	/**
	 * Set through setIsExit; while true, onAdStopped only records focusPending and does not launch
	 * the next screen.
	 */
	boolean exiting = false;
	public boolean showingAd = false;
	/**
	 * True while the network ad request runs with its own 1500 ms timeout already posted;
	 * showSplashAd checks it before posting another timeout.
	 */
	private boolean waitingForAd = false;
	/**
	 * Guard that makes launchNextScreen act once, even though the timeout, onAdStopped and onError
	 * can each call it.
	 */
	private boolean jumpDone = false;
	/**
	 * True when the last recorded upgrade or install was more than 7 days ago, that is
	 * 7*24*3600*1000 = 604,800,000 ms.
	 */
	private boolean staleCache = false;
	/**
	 * Set while requestStoragePermissionAgain waits for an answer and cleared just before
	 * initAfterPermission runs; the host reads it through isPermissionRequesting.
	 */
	private boolean permissionRequesting = false;
	/**
	 * Makes checkPermission start the flow only once; it is reset only when the user opens app
	 * settings from the denied dialog, so a later call can start over.
	 */
	private boolean permissionChecking = false;

	/** 获得和设置广告页面关闭完成后需要再次获得焦点才跳转 */
	boolean focusPending = false;

	/**
	 * What-code of the message that onAdShown posts; handlerMessage handles it by logging the view
	 * and saving the rotation state.
	 */
	private final int finishWhat = 6;
	/**
	 * Delivers sent and delayed messages back to handlerMessage through the HandlerCallback this
	 * class implements.
	 */
	private ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);

	/**
	 * Inflates the layout and reads the launch extras at once; permission checks and loading wait
	 * until checkPermission is called.
	 */
	public SplashLayout(Context context, EFragmentActivity activity) {
		super(activity);
		this.activity = activity;
		inflateLayout();
	}

	/**
	 * Counts app starts per day. The first start on a new yyyyMMdd date resets the counter to 1
	 * and, on the cached executor, makes PeacockManager fetch network data for id 5, passing the
	 * next holiday notice time. Later starts that day only add 1. It needs prefs and
	 * peacockManager, so it runs from initAfterPermission after both are set.
	 */
	private void getRecentFesTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String todayStr = formatter.format(new Date(System.currentTimeMillis()));
		if (!todayStr.equals(prefs.getRecentFesRecordDate())) {
			prefs.setAppStartNum(1);
			prefs.setRecentFesRecordDate(todayStr);
			// The executor field is used right after this call, so it has to exist first.
			appManager.ensureCachedExecutor();
			appManager.cachedExecutor.execute(new Runnable() {
				@Override
				public void run() {
					long time = HolidayManager.getNextNoticeTime(activity.getApplicationContext());
					if (SplashLayout.this.peacockManager != null) {
						SplashLayout.this.peacockManager.getCommonADJSONDataNet(activity, 5, "", time + "");
					}
				}
			});
		} else {
			prefs.setAppStartNum(prefs.getAppStartNum() + 1);
		}
	}

	/**
	 * Inflates the layout with attachToRoot set to true, so the children become children of this
	 * view and initViews can look them up with findViewById.
	 */
	private void inflateLayout() {
		activity.getLayoutInflater().inflate(R.layout.loading_activity_zhwnl, this, true);
		initViews();
	}

	/**
	 * On a first install (stored version code 0) where the is_show_permission flag is unset,
	 * permissions are requested only from the privacy dialog's click handler. Otherwise they are
	 * requested at once.
	 */
	public void checkPermission() {
		if (permissionChecking) {
			return;
		}
		permissionChecking = true;
		AppPreferences spHelper = AppPreferences.getInstance(activity);
		boolean isFirst = spHelper.getBoolean("is_show_permission", false);
		//仅首次安装才会显示隐私声明窗口
		if (spHelper.getNowVersionCode() == 0 && !isFirst) {
			PermissionDialog pd = new PermissionDialog();
			pd.setClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestPermissions();
				}
			});
			pd.show(activity.getSupportFragmentManager(), PermissionDialog.class.getName());
		} else {
			requestPermissions();
		}
	}

	/**
	 * Reached when the repeated storage request is refused. A true callback shows the rationale
	 * dialog again, which leads back to requestStoragePermissionAgain. A false callback shows the
	 * blocking denied dialog.
	 */
	private void requestStoragePermission() {
		PermissionUtils.requestPermissionsWithRationale(activity, new PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					showStorageRationaleDialog();
				} else {
					showStorageDeniedDialog();
				}
			}
		}, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/**
	 * Marks a request as outstanding. On a grant it clears the mark and continues startup. On a
	 * refusal it goes to requestStoragePermission, so the user keeps looping between the two
	 * dialogs until storage is granted or the app exits.
	 */
	private void requestStoragePermissionAgain() {
		permissionRequesting = true;
		PermissionUtils.requestPermissions(activity, new PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					permissionRequesting = false;
					initAfterPermission();
				} else {
					requestStoragePermission();
				}
			}
		}, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/**
	 * At API level 16 or lower no runtime request is made and startup goes on at once.
	 */
	private void requestPermissions() {
		if (Build.VERSION.SDK_INT <= 16) {
			permissionRequesting = false;
			initAfterPermission();
			return;
		}
		String[] permission = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.READ_PHONE_STATE",
				"android.permission.READ_CALENDAR",
				"android.permission.WRITE_CALENDAR" };
		// Until a launch has been counted (startLoading adds 1 to the launch time each start), the
		// calendar permissions are left out. The first start therefore asks only for storage,
		// location and phone state.
		if (AppPreferences.getInstance(activity).getAppLunchTime() <= 0) {
			permission = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.ACCESS_COARSE_LOCATION",
					"android.permission.ACCESS_FINE_LOCATION",
					"android.permission.READ_PHONE_STATE" };
		}
		// Every result is handed over, but only the first, write storage, can stop startup. Other
		// refusals still let startup continue.
		PermissionUtils.requestPermissionsEach(activity, new PermissionCallback() {
			@Override
			public void onResults(PermissionResult... results) {
				super.onResults(results);
				// A storage refusal blocks only when CalendarUtils.isStorageAvailable reports
				// false. It then shows the rationale dialog if the system would show one, and the
				// denied dialog otherwise, and returns before initAfterPermission.
				if (!CalendarUtils.isStorageAvailable()) {
					if (!results[0].granted) {
						if (results[0].shouldShowRationale) {
							showStorageRationaleDialog();
						} else {
							showStorageDeniedDialog();
						}
						return;
					}
				}
				permissionRequesting = false;
				initAfterPermission();
			}
		}, permission);
	}

	/**
	 * Blocking dialog that cannot be cancelled. Exit finishes the activity. Settings opens the
	 * app's system settings and clears permissionChecking so that a later checkPermission call
	 * restarts the flow.
	 */
	private void showStorageDeniedDialog() {
		NoticeDialog2 d = new NoticeDialog2(activity);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.setDismissOnTouch(false);
		d.setTitleText("中华万年历无法运行");
		d.setMessage("由于无法获取您的存储空间权限，中华万年历无法正常运行，请开启权限：设置-应用-中华万年历-存储空间");
		d.setSecondButton(R.string.menu_exit, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		d.setFirstButton(R.string.menu_settings, new OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.openAppSettings(activity);
				permissionChecking = false;
			}
		});
		d.show();
	}

	/**
	 * Blocking dialog whose only button sends the storage request again.
	 */
	private void showStorageRationaleDialog() {
		NoticeDialog2 d = new NoticeDialog2(getContext());
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.setDismissOnTouch(false);
		d.setMessage("我们需要获取您的存储空间权限,否则您可能无法正常使用中华万年历");
		d.setFirstButton(R.string.btn_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestStoragePermissionAgain();
			}
		});
		d.show();
	}

	/**
	 * Lets the host ask whether a repeated storage request is still outstanding.
	 */
	public boolean isPermissionRequesting() {
		return permissionRequesting;
	}

	/**
	 * Runs once permissions are settled. It sets up device info and PeacockManager, then does
	 * per-start and per-upgrade bookkeeping. Any exception is printed and the finally block still
	 * calls startLoading, so the splash always moves on.
	 */
	private void initAfterPermission() {
		SystemInfoFiles.initInfoFile();
		MiitDeviceHelper.getInstance(activity.getApplicationContext()).initDevice();
		peacockManager = PeacockManager.getInstance(activity.getApplicationContext(),
				ThemeColors.PEACOCK_KEY);
		try {
			// load current month first
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so 1 is added to get the month number 1-12.
			appManager.preloadMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
			// prefs is first assigned here; getRecentFesTime, startLoading and the callbacks all
			// rely on it.
			prefs = AppPreferences.getInstance(activity.getApplicationContext());
			// What the last tab config said of videos holds until this start's config answers.
			VideoManager.getInstance().setVideoOpen(prefs.getBoolean("video_open", false));
			VideoManager.getInstance().setTabAutoPlayOpen(prefs.getBoolean("video_tab_auto_play", false));
			VideoManager.getInstance().setOtherAutoPlayOpen(prefs.getBoolean("video_other_auto_play", false));
			// Counts every start and stores the value before the rest of the bookkeeping runs.
			int appOpenCount = prefs.getAppOpenCount();
			prefs.setAppOpenCount(appOpenCount + 1);
			// Counts up from 0 and stops at 3.
			if (GuidePreferences.getInstance(activity).getTimeFromWeekToMonth() < 3) {
				GuidePreferences.getInstance(activity).setTimeFromWeekToMonth(GuidePreferences.getInstance(activity).getTimeFromWeekToMonth() + 1);
			}
			getRecentFesTime();
			loadStartTime = System.currentTimeMillis();
			themeConfig = AppSettings.getInstance(activity);
			if (TextUtils.isEmpty(themeConfig.getThemeName())) {
				initDefaultTheme();
			}
			// The old code is captured before it is overwritten below. AppModeState.mode receives
			// the previous version code, so it is 0 on a first install.
			lastVersionCode = prefs.getNowVersionCode();
			AppModeState.mode = lastVersionCode;
			AppModeState.getInstance().setVisible(false);
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			long lastUpgradeTime = prefs.getLastUpgradeOrInstallTime();
			// A stored time of 0 means none has been recorded, so staleCache keeps its default of
			// false.
			if (lastUpgradeTime != 0) {
				staleCache = System.currentTimeMillis() - lastUpgradeTime > 7 * 24 * 3600 * 1000;
			}
			// Runs once per install or upgrade, when the stored version code differs from the
			// installed package's.
			if (lastVersionCode != versionCode) {

				// Calendar mode 2 is switched back to mode 1 together with the matching skin.
				if(AlmanacRepository.getCalendarMode() == 2) {
					AlmanacRepository.setCalendarMode(1);
					SkinManager.applySkin(SkinManager.createYanzhiSkin(), true);
				}

				// A downloaded skin, named with the bg_skin_ prefix, is flagged so it is checked
				// for an update.
				if (AppSettings.getInstance(activity).getThemeName().startsWith("bg_skin_")) {//皮肤
					AppPreferences.getInstance(activity).setNeedCheckUpdateTheme(true);
				}

				//记录版本更新时间
				prefs.setLastUpgradeOrInstallTime(System.currentTimeMillis());
				//更新当前版本号
				prefs.setNowVersionCode(versionCode);
				// Grading state is reset on each new version; the increment below then makes the
				// count 1 for this start.
				prefs.setNeedGrade(true);
				prefs.setGradeNum(0);
				// A first install syncs remote configuration and flags a new user. Upgrades
				// instead run one-off migrations, each guarded by a flag that is cleared once it
				// has run.
				if (lastVersionCode == 0) {
					// first install
					RemoteConfigManager.getInstance().syncRemoteConfig();
					prefs.setBoolean("new_user", true);
				} else {
					if (prefs.isInstallOrUpdateTo706()) {//同步个人数据
						prefs.setInstallOrUpdateTo706(false);
						ProfileSyncManager.getInstance().syncProfile(activity, true);
					}

					if (prefs.isInstallOrUpdateTo731()) {//部分皮肤修改为默认
						prefs.setInstallOrUpdateTo731(false);
						// The theme name is lowercased and compared with a fixed list; matching
						// themes are put back to the default theme.
						String skinId = themeConfig.getThemeName().toLowerCase();
						if ("bg_spring_festival_2017".equals(skinId) || "bg_spring_festival_2017_single".equals(skinId) || "bg_yanzhi".equals(skinId)) {
							initDefaultTheme();
						}
					}
				}
			}

			// Runs on every start, including starts without an upgrade.
			prefs.setGradeNum(prefs.getGradeNum() + 1);
			SkinInitializer.initSkin(activity.getApplicationContext());
			CalendarUtils.refreshWidgets(activity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {//捕获异常，保证splash页面
			startLoading();
		}
	}

	/**
	 * Takes entry 0 from three parallel resource arrays (name, text color, icon color). It then
	 * updates the app manager's background and copies both colors into the static ThemeColors
	 * fields.
	 */
	private void initDefaultTheme() {
		String[] themes = activity.getResources().getStringArray(R.array.themes_name);
		String[] theme_texts = activity.getResources().getStringArray(R.array.themes_text);
		String[] theme_icons = activity.getResources().getStringArray(R.array.themes_icon);
		themeConfig.setThemeName(themes[0]);
		themeConfig.setThemeColors(theme_texts[0], theme_icons[0]);
		appManager.setCurrentBitmap(null, themeConfig.getThemeColorTwoInt());
		ThemeColors.themeColorOne = themeConfig.getThemeColorOneInt();
		ThemeColors.themeColorTwo = themeConfig.getThemeColorTwoInt();
	}

	/**
	 * Called from the constructor, before permissions. It reads the launch extras and sizes the ad
	 * container from the screen's aspect ratio.
	 */
	private void initViews() {
		appManager = ApplicationManager.getInstance();
		DeviceInfo.getChannel(ApplicationManager.appContext);
		mainHandler = appManager.getMessageHandler();
		launchType = activity.getIntent().getIntExtra(startActivityWhenFinishKey, 0);
		tabPosition = activity.getIntent().getIntExtra("currentTabPosition", 0);
		selectTabFlag = activity.getIntent().getBooleanExtra("selectTabPosition", false);
		jumpToTab = activity.getIntent().getIntExtra("jumpToTab", 0);
		// A set selectTabPosition extra overrides EXTRA_TAB_FROM with 1.
		if (selectTabFlag)
			tabFromIntent = 1;
		else
			tabFromIntent = activity.getIntent().getIntExtra(MainActivity.EXTRA_TAB_FROM, -1);

		adContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		bottomLayout = (RelativeLayout) findViewById(R.id.splash_bottom_layout);
		bgImage = (ETNetworkCustomView) findViewById(R.id.et_img_content);
		logoView = (ImageView) findViewById(R.id.iv_logo);
		skipLayout = (RelativeLayout) findViewById(R.id.rl_skip);

		logoView.setVisibility(View.GONE);
		if (staleCache) {
			logoView.setVisibility(View.GONE);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		adLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
		// Ratio is height over width. For 1080x2340 (2.17) the height is 1080*1.72 = 1857. For
		// 1080x1920 (1.78) it is 1080*1.4 = 1512. Between 1.3 and about 1.56 the test exceeds 5
		// and the height is 5/6 of the screen; for example 1200x1600 (1.33) gives 1333. At 1.6 the
		// test gives 4.33, so the height is width*1.3. Below 1.3 the test is negative, so
		// width*1.3 is used.
		float aspectRatio = dm.heightPixels * 1.0f / dm.widthPixels;
		if (aspectRatio >= 2) {
			adLayoutParams.height = (int) (dm.widthPixels * 1.72f);
		} else if (aspectRatio > 1.7f) {
			if (aspectRatio > 1.86f) {
				adLayoutParams.height = (int) (dm.widthPixels * 1.6f);
			} else {
				adLayoutParams.height = (int) (dm.widthPixels * 1.4f);
			}
		} else {
			if ((1.3f / (aspectRatio - 1.3f)) > 5.0f) {
				adLayoutParams.height = dm.heightPixels * 5 / 6;
			} else {
				adLayoutParams.height = (int) (dm.widthPixels * 1.3f);
			}
		}
		adContainer.setLayoutParams(adLayoutParams);

		// Default image on a white background stays until an ad replaces it or the splash closes.
		bgImage.setImageResource(R.drawable.loading_default);
		setBackgroundColor(0xffffffff);
	}

	/**
	 * Starts all startup loads and records startTime, which onError uses for its 800 ms minimum.
	 * If a load throws, a timeout is posted unless an ad is already shown, so the splash still
	 * closes. The weather load, the launch count that requestPermissions reads, and the skin
	 * report run either way.
	 */
	private void startLoading() {
		startTime = System.currentTimeMillis();
		try {
			getSplashAD();
			LocationHelper.getInstance(activity.getApplicationContext()).setWeatherListener(this.getClass().getName(), appManager.weatherListener);
			initPeacock();
			getTabDataFromNet();
			AdManager.getInstance(activity).loadAd(null);
			AlmanacRepository.loadAlmanac(null, null, false);
			getBgData();
		} catch (Exception e) {
			e.printStackTrace();
			if (!adSkipped) messageHandler.sendEmptyMessageDelayed(3, adTimeout);
		}
		messageHandler.sendEmptyMessage(4);
		MobclickAgent.onEvent(activity.getApplicationContext(), "ad", "loading");
		prefs.setAppLunchTime(prefs.getAppLunchTime() + 1);
        reportSkinTheme();
	}

	/**
	 * Runs on a background thread. It first tries the locally cached ad list for id 9 and picks an
	 * ad without a time-window check. Only when the cache is empty does it fetch from the network,
	 * and then the ad's start and end time must cover now. Showing an ad always happens on the UI
	 * thread.
	 */
	private void getSplashAD() {
		appManager.runInBackground(new Runnable() {
			@Override
			public void run() {
				AdListBean bean = AdListBean.parse(peacockManager.getCommonADJSONData(ApplicationManager.appContext, 9, ""), prefs);
				//本地有缓存数据
				if (bean != null && bean.adList.size() > 0) {
					final AdDex24Bean ad = pickSplashAd(bean.adList, false);
					if (ad != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Logger.info("Target splash ad is [" +ad.sdkType + "]");
								showSplashAd(ad);
							}
						});
					} else {
						// The cache had ads but none passed its display cap, so the plain 800 ms
						// timeout ends the splash.
						messageHandler.sendEmptyMessageDelayed(3, adTimeout);
					}
				} else {
					//本地无数据，获取网络数据
					long lastRequestTime = prefs.getSplashGetNetDataTime();
					// The network is tried only when it was never tried or the last request time
					// counts as expired for CalendarUtils.isExpired, and never in default mode.
					// The request time is saved first, so a slow or empty answer is not retried
					// until it expires.
					if ((lastRequestTime == 0 || CalendarUtils.isExpired(lastRequestTime)) && !AppModeState.getInstance().isDefaultMode()) {
						//更新上次请求的时间
						prefs.setSplashGetNetDataTime(System.currentTimeMillis());
						//标记为等待网络回调状态
						waitingForAd = true;
						//开始计时
						messageHandler.sendEmptyMessageDelayed(3, 1500);
						AdListBean beanFromNet = AdListBean.parse(peacockManager.getCommonADJSONDataNet(ApplicationManager.appContext, 9, ""), prefs);
						if (beanFromNet != null && beanFromNet.adList.size() > 0) {
							final AdDex24Bean ad = pickSplashAd(beanFromNet.adList, true);
							if (ad != null) {
								// An ad arrived in time, so the 1500 ms cap is cancelled and
								// waitingForAd is cleared. showSplashAd then posts its own
								// timeout.
								messageHandler.removeMessages(3);
								waitingForAd = false;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Logger.info("Target splash ad is [" +ad.sdkType + "]");
										showSplashAd(ad);
									}
								});
							}
						}
					} else {
						if (!adSkipped) {
							messageHandler.sendEmptyMessageDelayed(3, adTimeout);
						}
					}
				}
			}
		});
	}

	/**
	 * Sorts the list in place by clickType, highest first, then sets adIndex as the starting point
	 * for the rotation. If the last shown ad's id is still in the list, it starts just after it:
	 * ids [A,B,C] with B last give 2, and C last wraps to 0. Otherwise it starts after the stored
	 * index, where lastIndex 1 of 3 gives 2 and lastIndex 2 wraps to 0. If nothing is stored, or
	 * the last display time is 0 or expired, it starts at 0.
	 */
	private AdDex24Bean pickSplashAd(ArrayList<AdDex24Bean> list, boolean withCheckTime) {
		if (list == null || list.size() == 0) return null;
		if (list.size() > 1) {
			Collections.sort(list, new Comparator<AdDex24Bean>() {
				@Override
				public int compare(AdDex24Bean o1, AdDex24Bean o2) {
					return compareByClickType(o1, o2);
				}

				public int compareByClickType(AdDex24Bean o1, AdDex24Bean o2) {
					return o2.clickType - o1.clickType;
				}
			});
		}
		long lastAdId = prefs.getLastShowSplashSuccessId();
		int lastIndex = prefs.getSplashLastIndex();
		if (lastAdId == -1 || lastIndex == -1) {
			adIndex = 0;
			return pickAdByRotation(list, withCheckTime);
		}
		CalendarDatabase database = CalendarDatabase.getInstance(activity);
		long lastTime = database.getLatestSplashTimestamp();
		if (lastTime == 0) {
			adIndex = 0;
			return pickAdByRotation(list, withCheckTime);
		}
		// Display history that has expired is wiped for every ad, so rotation and display caps
		// start fresh.
		if (CalendarUtils.isExpired(lastTime)) {
			database.clearSplashTimes();
			adIndex = 0;
			return pickAdByRotation(list, withCheckTime);
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).adId == lastAdId) {
				if (i == list.size() - 1) {
					adIndex = 0;
				} else {
					adIndex = i + 1;
				}
				return pickAdByRotation(list, withCheckTime);
			}
		}
		//未找到ID匹配的，则按index排过序之后轮询
		if (lastIndex >= list.size() - 1) {
			adIndex = 0;
		} else {
			adIndex = lastIndex + 1;
		}
		return pickAdByRotation(list, withCheckTime);
	}

	/**
	 * Visits each entry once in circular order from adIndex; with 4 ads and adIndex 2 the order is
	 * 2, 3, 0, 1. Returns the first ad that passes isAdDisplayable, and when withCheckTime is set
	 * also requires startTime <= now <= endTime. adIndex then points at the returned ad. Returns
	 * null when no entry qualifies.
	 */
	private AdDex24Bean pickAdByRotation(ArrayList<AdDex24Bean> list, boolean withCheckTime) {
		for (int i = 0; i < list.size(); i++) {
			int theRow = adIndex + i;
			if (theRow >= list.size()) {
				theRow -= list.size();
			}
			if (isAdDisplayable(list.get(theRow))) {
				if (!withCheckTime) {
					adIndex = theRow;
					return list.get(adIndex);
				} else {
					if (list.get(theRow).startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= list.get(theRow).endTime) {
						adIndex = theRow;
						return list.get(adIndex);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Also called again from onError with a backup sdkType. Unless sync together with the ad's own
	 * flag is enabled, or ads are blocked, a non-dsp ad raises the timeout to 3000 ms, sets
	 * showingAd and builds a SplashAdView in the container with this class as its callback. For
	 * dsp, only a single sdkType equal to the compared value raises the timeout. A timeout is then
	 * posted unless an ad is already shown or the network wait has one pending.
	 */
	private void showSplashAd(AdDex24Bean ad) {
		splashAd = ad;
		if (!(AppInfoManager.getInstance().isSyncEnabled() && splashAd.isEnabled()) && !CalendarUtils.isAdBlocked()) {
			if (!TextUtils.equals(splashAd.key, "dsp")) {
				// 展示开屏广告
				adTimeout = 3000;
				showingAd = true;
				adView = new SplashAdView(activity, adContainer, skipLayout, splashAd, peacockManager, this);
			} else {
                if (!TextUtils.isEmpty(splashAd.sdkType)) {
                    if (splashAd.sdkType.contains(",")) {
                        try {
                           String[] sdkTypeArr = TextUtils.split(splashAd.sdkType, ",");
                           for(String type: sdkTypeArr) {
                           }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                    	if (TextUtils.equals(splashAd.sdkType, "baidu")) {
                    		adTimeout = 3000;
						}
					}
                }
			}
		}
		if (!adSkipped && !waitingForAd) {
			messageHandler.sendEmptyMessageDelayed(3, adTimeout);
		}
	}

	/**
	 * Hides the bottom layout once the ad has loaded.
	 */
	@Override public void onAdLoaded() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Display cap: at most limitView shows within limitHourTime ms, where 0 in either field means
	 * no cap. A dsp ad with no limits gets 6 h (21,600,000 ms) and 1 view, written into the bean
	 * itself. It passes with no history, with expired history (which is deleted), or with fewer
	 * shows than limitView. Otherwise it takes the limitView-th time counted back from the end of
	 * the list: with limitView 2 and times [t1,t2,t3] it uses t2 and passes once now - t2 exceeds
	 * limitHourTime.
	 */
	private boolean isAdDisplayable(AdDex24Bean ad) {
		if (TextUtils.equals(ad.key, "dsp") && ad.limitHourTime == 0 && ad.limitView == 0) {
			ad.limitHourTime = 6*3600*1000;
			ad.limitView = 1;
		}
		if (ad.limitHourTime == 0 || ad.limitView == 0) return true;
		CalendarDatabase database = CalendarDatabase.getInstance(activity);
		ArrayList<Long> times = database.getSplashTimestamps(ad.adId);
		if (times == null || times.size() == 0) return true;
		if (CalendarUtils.isExpired(times.get(times.size() - 1))) {
			database.deleteSplashTimes(ad.adId);
			return true;
		}
		if (ad.limitView > times.size()) return true;
		long time = times.get(times.size() - ad.limitView);
		return System.currentTimeMillis() - time > ad.limitHourTime;
	}

	/**
	 * Hands PeacockManager the sync account, a city key (cityKey1 from the saved location,
	 * otherwise the custom pair value) and the main handler. It then supplies the device JSON,
	 * initializes the listed ids and reports any upgrade. Errors are printed and do not reach
	 * startLoading, but they skip the steps after the failure.
	 */
	private void initPeacock() {
		try {
			String cityKey = themeConfig.getLocationDetails().optString("cityKey1", "");
			if(TextUtils.isEmpty(cityKey)){
				cityKey = themeConfig.getCustomPairSecond();
			}
			peacockManager.setCommonData(SyncPrefs.getInstance(activity.getApplicationContext()).getSyncAccount(), cityKey, mainHandler);
			peacockManager.setCommonJSONData(SystemInfoFiles.readDevice());
			peacockManager.initPeacockAD("5,9,11,14,17,26,28,29,30,31,32,36,39,45,46,51,52,54,62,63,65,67,68,69,70,71,72,74", mainHandler);
			checkVersionUpgrade();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ad is on screen, so the timeout is cancelled. Setting adSkipped keeps later paths from
	 * posting a new timeout, and message 6 records the view.
	 */
	@Override public void onAdShown() {
		messageHandler.removeMessages(3);
		adSkipped = true;
		messageHandler.sendEmptyMessage(finishWhat);
	}

	/**
	 * Launches only if not exiting and the activity has window focus. Otherwise it sets
	 * focusPending, which makes the next stop callback launch even without focus.
	 */
	@Override public void onAdStopped() {
		if (!exiting && (activity.hasWindowFocus() || focusPending)) {
			launchNextScreen();
		} else {
			focusPending = true;
		}
	}

	/**
	 * For a non-dsp ad without a landing URL, the failure still counts in the rotation and display
	 * history. A backup SDK type in appId is moved into sdkType and appId is cleared, so the
	 * backup is tried only once through showSplashAd. Otherwise the splash lasts at least 800 ms
	 * from startTime: an error after 300 ms posts the timeout 500 ms later.
	 */
	@Override public void onError(String message) {
		if (!TextUtils.equals(splashAd.key, "dsp") && TextUtils.isEmpty(splashAd.landingUrl)) {
			prefs.setLastShowSplashSuccessId(splashAd.adId);
			prefs.setSplashLastIndex(adIndex);
			CalendarDatabase.getInstance(activity).insertSplashTime(splashAd.adId, System.currentTimeMillis());
		}
		if (!StringUtils.isEmptyOrNull(splashAd.appId)) {
			splashAd.sdkType = splashAd.appId;
			Logger.info("Backup splash sdk is [" +splashAd.sdkType + "]");
			splashAd.appId = "";
			showSplashAd(splashAd);
		} else {
			if (System.currentTimeMillis() - startTime > 800) {
				launchNextScreen();
			} else {
				messageHandler.sendEmptyMessageDelayed(3, 800 - (System.currentTimeMillis() - startTime));
			}
		}
	}

	/**
	 * Message 3 is the timeout and message 4 loads weather. Message 6 queues a view event with the
	 * ad's statistics URL and hides the logo except on the one channel compared. It records the
	 * display time, saves the ad id, index and a timestamp that pickSplashAd and isAdDisplayable
	 * read next start, and reports the display latency in milliseconds.
	 */
	@Override public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 3:
				launchNextScreen();
				break;
			case 4:
				new WeatherLoader(activity, appManager, null, true).load(1);
				break;
			case finishWhat:
				ADEventBean bean = new ADEventBean("view", System.currentTimeMillis(), splashAd.adId, 3, splashAd.limitHour);
				bean.tongji_type = 1;
				bean.tongji_url = splashAd.viewOther;
				peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
				if (logoView != null && !TextUtils.equals("360", DeviceInfo.getChannel(ApplicationManager.appContext))) {
					logoView.setVisibility(View.GONE);
				}
				displayTime = System.currentTimeMillis();
				MobclickAgent.onEvent(activity.getApplicationContext(), "ad", "loading_success");
				prefs.setLastShowSplashSuccessId(splashAd.adId);
				prefs.setSplashLastIndex(adIndex);
				CalendarDatabase.getInstance(activity).insertSplashTime(splashAd.adId, System.currentTimeMillis());
				if (showingAd) {
					UmengEventHelper.onSplashScreenShowClick(activity, "display", "content", (int) (displayTime - loadStartTime));
				} else {
					UmengEventHelper.onSplashScreenShowClick(activity, "display", "ad", (int) (displayTime - loadStartTime));
				}
				break;
		}
	}

	/**
	 * Acts only once because of jumpDone. It marks the ad view as showing, opens the target for
	 * launchType, then closes this activity with a fade transition.
	 */
	private void launchNextScreen() {
		if(jumpDone) {
			return;
		}
		if(adView != null) {
			adView.isShowing = true;
		}
		jumpDone = true;
		switch (launchType) {
			// A notification launch opens the main activity with notification extras, then falls
			// into the shared break below.
			case 1:
				Intent notifyIntent = new Intent();
				notifyIntent.putExtra("notification", true);
				notifyIntent.putExtra("isFromMsgCenterOrNotification", activity.getIntent().getBooleanExtra("isFromMsgCenterOrNotification", false));
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CalendarUtils.openMainActivity(activity, notifyIntent);
			// Types -1 and 10 open no screen; the splash only closes.
			case -1:
			case 10:
				break;
			case 2:
				Intent widgetIntent = new Intent();
				widgetIntent.putExtra("fromWhichWidget", 3);
				widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CalendarUtils.openMainActivity(activity, widgetIntent);
				break;
			case 3:
				Intent cityIntent = new Intent(activity, AddCityActivity.class);
				cityIntent.putExtra("isFromWidgetChangeCity", true);
				cityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(cityIntent);
				break;
			case 4:
				Intent weatherIntent = new Intent(activity, WeatherNotificationSettingActivity.class);
				weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				weatherIntent.setAction("notification_weather");
				activity.startActivity(weatherIntent);
				break;
			case 7:
				// The extra must hold a Class. If it does not, launchType is reset to 0, jumpDone
				// is cleared and the method calls itself to take the default branch.
				Intent pageIntent = activity.getIntent();
				Serializable clazz = pageIntent.getSerializableExtra(pageGoToKey);
				if (clazz instanceof Class) {
					Intent intent = new Intent(pageIntent);
					intent.setClass(activity, ((Class) clazz));
					activity.startActivity(intent);
				} else {
					launchType = 0;
					jumpDone = false;
					launchNextScreen();
				}
				break;
			case 6:
				PushRouter.route(activity, activity.getIntent());
				break;
			case 12:
				// Reuses the launching intent, or a new one if it is null. A tabId of 1 opens the
				// fortune screen; any other value opens the almanac.
				Intent newIntent = activity.getIntent();
				if (newIntent == null) {
					newIntent = new Intent();
				}
				newIntent.putExtra("fromLoadingView", true);
				newIntent.putExtra(ECalendar.EXTRA_KEY, activity.getIntent().getStringExtra(ECalendar.EXTRA_KEY));
				int tabId = newIntent.getIntExtra("tabId", 0);
				if (tabId == 1) {
					CalendarUtils.openFortune(activity, newIntent);
				} else {
					CalendarUtils.startAlmanacActivity(activity, newIntent);
				}
				break;
			case 13:
				Intent homeIntent = new Intent();
				homeIntent.putExtra("isFromHome", true);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.putExtra(ECalendar.EXTRA_KEY, activity.getIntent().getStringExtra(ECalendar.EXTRA_KEY));
				CalendarUtils.openMainActivity(activity, homeIntent);
				break;
			case 14:
				Intent intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("jumpToTab", 6);
				intent.putExtra("toutiao_tab_pos", 0);
				intent.putExtra(MainActivity.EXTRA_TAB_FROM, 1);
				activity.startActivity(intent);
				break;
			case 15:
				// The start data is tried as a URL action first; MainActivity is the fallback when
				// handleUrl reports false.
				String action = activity.getIntent().getStringExtra(startActivityDataKey);
				if (!CalendarUtils.handleUrl(activity, action)) {
					Intent mainIntent = new Intent(activity, MainActivity.class);
					activity.startActivity(mainIntent);
				}
				break;
			default:
				// Forwards every launching extra, plus the tab settings read in initViews.
				Intent mainIntent = new Intent(activity, MainActivity.class);
				mainIntent.putExtras(activity.getIntent());
				mainIntent.putExtra("currentTabPosition", tabPosition);
				mainIntent.putExtra("jumpToTab", jumpToTab);
				mainIntent.putExtra("selectTabPosition", selectTabFlag);
				mainIntent.putExtra(MainActivity.EXTRA_TAB_FROM, tabFromIntent);
				activity.startActivity(mainIntent);
		}

		activity.close();
		activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
	}

	/**
	 * Drops a pending timeout so that no launch fires after the view has been removed.
	 */
	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		messageHandler.removeMessages(3);
	}

	/**
	 * Lets the host stop the pending timeout; the ad callbacks can still launch.
	 */
	public void cancelTimeout() {
		messageHandler.removeMessages(3);
	}

	/**
	 * Besides recording the exit state, it sets the same ad view flag that launchNextScreen sets.
	 */
	public void setIsExit(boolean exiting) {
		this.exiting = exiting;
		if (adView != null) {
			adView.isShowing = true;
		}
	}

	/**
	 * Compares lastVersionCode with the version DeviceInfo reports. On a change, including a first
	 * install where the old code is 0, it sends an app-upgrade event with the previous code,
	 * channel and name. It then stores the current channel and version name for the next upgrade.
	 */
	public void checkVersionUpgrade() {
		DeviceInfo deviceInfo = new DeviceInfo(activity);
		int currentVersionCode = deviceInfo.getVersionCode();
		boolean isUpgrade;
		if (lastVersionCode != currentVersionCode) {
			isUpgrade = true;
		} else {
			isUpgrade = false;
		}
		if (isUpgrade) {
			if (prefs == null) {
				prefs = AppPreferences.getInstance(activity);
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pre_version_code", lastVersionCode);
				jsonObject.put("pre_channel", prefs.getLastChannel());
				jsonObject.put("pre_version", prefs.getLastVersionName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (peacockManager != null) {
				peacockManager.onEvent(activity, "app-upgrade", jsonObject);
			}

			prefs.setLastChannel(DeviceInfo.getChannel(activity));
			prefs.setLastVersionName(deviceInfo.getVersionName());
		}
	}

	/**
	 * Derives source and id from the theme name: bg_skin_ad_42 gives server_skin_ad and 42,
	 * bg_skin_7 gives server_skin and 7, and any other bg_ name gives client_skin with the second
	 * theme color as hex. The ad prefix is tested inside the bg_skin_ branch because it shares
	 * that prefix. Nothing is sent unless both values are non-empty.
	 */
	private void reportSkinTheme() {
		String themeTag = themeConfig.getThemeName();
		if (!TextUtils.isEmpty(themeTag)) {
			String skinSource = "";
			String themeID = "";
			if (themeTag.startsWith("bg_skin_")) {
				if (themeTag.startsWith("bg_skin_ad_")) { //ad皮肤
					skinSource = "server_skin_ad";
					themeID = themeTag.substring("bg_skin_ad_".length(), themeTag.length());
				} else { //服务端皮肤
					skinSource = "server_skin";
					themeID = themeTag.substring("bg_skin_".length(), themeTag.length());
				}
			} else if (themeTag.startsWith("bg_")) {//客户端皮肤
				skinSource = "client_skin";
				themeID = themeConfig.getThemeColorTwoHex();
			}
			if (!TextUtils.isEmpty(skinSource) && !TextUtils.isEmpty(themeID)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("skin_source", skinSource);
					jsonObject.put("skin_id", themeID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PeacockManager.getInstance(activity, ThemeColors.PEACOCK_KEY).onEvent(activity, "skin_theme_report", jsonObject);
				MLog.e("skin_theme_report<<<>>>jsonObject--->" + jsonObject.toString());
			}
		}
	}

	/**
	 * Starts the background data load with the fixed arguments shown; its result is not read here.
	 */
	private void getBgData() {
		new LifeCircleRequest(this.getClass().getName()).loadCircleDetail(activity, 1, 0L, null);
	}

	/**
	 * Hands the ad view's release to its own delayed release.
	 */
	public void pauseAdView() {
		if(adView != null) {
			adView.releaseAfterDelay();
		}
	}

	/**
	 * On a background thread, POSTs the tab configuration request with the local version code and
	 * the common parameters. With status 1000 it caches the raw response, posts a sticky
	 * MainTabEvent so later subscribers still get it, schedules notices and writes each switch
	 * into prefs. AppInfoManager init and the VIP query run after any response, but an exception
	 * skips them.
	 */
	private void getTabDataFromNet() {
		appManager.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> hash = new Hashtable<>();
					hash.put("local_svc_version", "" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
					//设置公共参数
					NetworkManager.addCommonParams(ApplicationManager.appContext, hash);

					String data = NetworkManager.getInstance().doPost(ApiUrls.TAB_DATA, hash);
					if (!TextUtils.isEmpty(data)) {
						JSONObject result = new JSONObject(data);
						int status = result.getInt("status");
						if (status == 1000) {
							CacheManager.getInstance(activity).saveCache("MainActivity_MainTabBean", data, System.currentTimeMillis());
							MainTabBean itemBean = new MainTabBean();
							JSONObject dataObject = result.optJSONObject("data");
							itemBean.parse(activity, dataObject);
							MainTabEvent holder = new MainTabEvent();
							holder.bean = itemBean;
							EventBus.getDefault().postSticky(holder);
							ScheduleNotifier.getInstance(activity).schedule(dataObject);
							if(dataObject != null) {
								JSONObject page_detail = dataObject.optJSONObject("page_detail");
								if(page_detail != null) {
									// JSONObject.optDouble returns NaN when the height key is
									// missing, and that NaN is stored as it is.
									double height = page_detail.optDouble("height");
									prefs.setPageDetailHeight(height);
								} else {
									prefs.setPageDetailHeight(0);
								}

								JSONObject exitAppObject = dataObject.optJSONObject("wlkk");
								if (exitAppObject != null && exitAppObject.has("is_open")) {
									int value = exitAppObject.optInt("is_open");
									prefs.setString("wlkk_down", String.valueOf(value));
								}

								JSONObject holiday = dataObject.optJSONObject("holiday");

								// 获取换肤数据
								JSONObject themeSwitch = dataObject.optJSONObject("theme_switch");
								SkinManager.applyScheduledColors(themeSwitch);

								//获取黄历页面“更多”功能是否开启数据
								JSONObject huangliMoreShow = dataObject.optJSONObject("huangli_more_show");
								if (huangliMoreShow != null && huangliMoreShow.has("is_open")) {
									int value = huangliMoreShow.optInt("is_open");
									prefs.setInt("is_huangli_more_show", value);
								}

								//获得上滑提醒弹层功能开关
								JSONObject slideUpReminder = dataObject.optJSONObject("slide_up_reminder");
								if (slideUpReminder != null && slideUpReminder.has("is_open")) {
									int value = slideUpReminder.optInt("is_open");
									prefs.setInt("slide_up_reminder", value);
								}

								// A changed refresh_time forces a holiday refresh and posts a
								// ChatSlot event. The same value, or no value, clears the force
								// flag.
								if (holiday != null && holiday.has("refresh_time")) {
									String refresh_time = holiday.getString("refresh_time");
									String preTime = prefs.getString("holiday_refresh_time", "");
									prefs.setString("holiday_refresh_time", refresh_time);
									if (!TextUtils.equals(refresh_time, preTime)) {
										prefs.setBoolean("holiday_force", true);
										EventBus.getDefault().post(new ChatSlot());
									} else {
										prefs.setBoolean("holiday_force", false);
									}
								} else {
									prefs.setBoolean("holiday_force", false);
								}

								//首页日历卡片背景显示开关
								JSONObject homeCardSwitch = dataObject.optJSONObject("home_card_switch");
								// The card background stays on when the switch is absent.
								if (homeCardSwitch != null) {
									int value = homeCardSwitch.optInt("is_open");
									prefs.setBoolean("calendar_is_card", value == 1);
								} else {
									prefs.setBoolean("calendar_is_card", true);
								}

								//小视频播放权限
								JSONObject smallVideoSwitch = dataObject.optJSONObject("small_video");
								// When present, the switch also updates VideoManager at once; when
								// absent, only the stored flag is cleared.
								if (smallVideoSwitch != null) {
									int value = smallVideoSwitch.optInt("is_open");
									prefs.setBoolean("video_open", value == 1);
									VideoManager.getInstance().setVideoOpen(value == 1);
								} else {
									prefs.setBoolean("video_open", false);
								}

								//小视频tab开关
								JSONObject sVideoSwitch = dataObject.optJSONObject("s_video_tab");
								if (sVideoSwitch != null) {
									int value = sVideoSwitch.optInt("is_open");
									prefs.setBoolean("s_video_tab", value == 1);
								} else {
									prefs.setBoolean("s_video_tab", false);
								}

								//小视频自动播放开关
								JSONObject sVideoAutoPlaySwitch = dataObject.optJSONObject("s_video_auto_play");
								if (sVideoAutoPlaySwitch != null) {
									int value = sVideoAutoPlaySwitch.optInt("is_open");
									String location = sVideoAutoPlaySwitch.optString("location");
									// The location string decides which auto-play flags are on;
									// for example "tab,other" enables both.
									if (value == 1 && !StringUtils.isEmptyOrNull(location)) {
										prefs.setBoolean("video_tab_auto_play", location.contains("tab"));
										prefs.setBoolean("video_other_auto_play", location.contains("other"));
									} else {
										prefs.setBoolean("video_tab_auto_play", false);
										prefs.setBoolean("video_other_auto_play", false);
									}
								} else {
									prefs.setBoolean("video_tab_auto_play", false);
									prefs.setBoolean("video_other_auto_play", false);
								}

								//zhwnl_ads字段数据
								JSONObject zhwnlAds = dataObject.optJSONObject("zhwnl_ads");
								// An is_open of 0 blocks ad loading, and optInt gives 0 when the
								// object lacks is_open, so that case blocks too. A missing object
								// unblocks.
								if (zhwnlAds != null) {
									int value = zhwnlAds.optInt("is_open");
									prefs.setBlockLoadAds(value == 0);
								} else {
									prefs.setBlockLoadAds(false);
								}

								//client_config字段值
								JSONObject clientConfig = dataObject.optJSONObject("client_config");
								if(clientConfig != null) {
									int value = clientConfig.optInt("is_open");
									prefs.setAppClientConfig(value == 1);
								}  else {
									prefs.setAppClientConfig(false);
								}

								//ly_splash字段值
								JSONObject lySplash = dataObject.optJSONObject("ly_splash");
								if(lySplash != null) {
									int value = lySplash.optInt("is_open");
									prefs.setKmAdCache(value == 1);
								}  else {
									prefs.setKmAdCache(false);
								}

								//是否开启运势功能
								JSONObject fortuneSwitch = dataObject.optJSONObject("fortune_switch");
								if(fortuneSwitch != null) {
									int value = fortuneSwitch.optInt("is_open");
									prefs.setYunShiEnable(value == 1);
								} else {
									// Without a server switch, the fortune feature follows
									// CalendarUtils.isFortuneEnabled.
									prefs.setYunShiEnable(CalendarUtils.isFortuneEnabled());
								}

								//是否开启普通注册登陆
								JSONObject syLogin = dataObject.optJSONObject("sy_login");
								if (syLogin != null) {
									int value = syLogin.optInt("is_open");
									prefs.setSyLogin(value == 1);
								} else {
									// Without a server switch, normal login stays enabled.
									prefs.setSyLogin(true);
								}
							} else {
								prefs.setPageDetailHeight(0);
							}
						}
					}
					AppInfoManager.getInstance().init();
					VipRequest.queryVipInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
