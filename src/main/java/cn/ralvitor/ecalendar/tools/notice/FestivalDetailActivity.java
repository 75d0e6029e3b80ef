/*
 * Shows the detail screen for one dated record and lets the user edit, share, pin, delete or
 * restore it. The record is loaded from the database by id, or taken from the intent in recovery
 * mode. Its next occurrence is worked out in both the solar and the lunar calendar, and the result
 * fills a pull-to-zoom header and a content panel. onCreate runs readIntentExtras, initData,
 * initViews and loadFestivalData, then refreshUi. Later changes come back through onActivityResult
 * and the main-thread handler, which redraw with refreshUi(true) or write a new cover into the
 * record's JSON; notifyResult reports updates and deletions.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.MyGestureView;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.component.widget.LoadingDialog;
import cn.ralvitor.ecalendar.event.IntPairBean;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.ImageLoader;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.ecalendar.tools.notice.helper.FestivalNoticeHelper;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the zoom scroll view so it can fade in the nav bar. While waiting for a
 * bless-card sync, it subscribes to EventBus PositionBean events.
 */
public class FestivalDetailActivity extends EFragmentActivity implements
		View.OnClickListener, PullToZoomScrollViewEx.ScrollViewListener {

	/**
	 * Shown while a custom or ad cover image is displayed, and hidden while the default category
	 * background is used.
	 */
	private View gradientBgView;
	private ETNetworkImageView coverImage;
	private LinearLayout coverLayout;
	/**
	 * Holds a remote URL or local file path, stored under "cover" in festivalData.data. An empty
	 * value means no custom cover: refreshUi then fetches an ad, and chooseCover opens the picture
	 * picker directly.
	 */
	private String coverUrl = "";
	private ListDialog coverChooseDialog;
	private ImageView changeCoverIcon;

	/**
	 * Flipped by toggleTop, but the pinned state itself is read from AppSettings.getTopNoticeId.
	 */
	private boolean isTopped;

	private ImageView lunarSwitchIcon;
	private AppPreferences accountInfo;
	private CnNongLiManager nongliManager;

	private Activity activity;

	/**
	 * Filled in place by FestivalDataLoader. computeDates overwrites its next* fields on every
	 * refresh.
	 */
	private EcalendarTableDataFestivalBean festivalData = new EcalendarTableDataFestivalBean();

	/**
	 * Defaults to -10 when the extra is missing, and loadFestivalData loads from the database only
	 * when it is positive.
	 */
	private int dataId;
	private int subCatId;// 日志所属类型
	private boolean fromRemind = false; // 是否从提醒启动
	private boolean fromDataRecover;
	/**
	 * Returned in the result when the record is deleted, and posted with IntPairBean(2, position)
	 * when it is deleted from the recovery view.
	 */
	private int position = -1;
	/**
	 * Read from the same "position" extra as position, and posted with IntPairBean(1, ...) on
	 * restore.
	 */
	private int recoverPosition;

	private LoadingDialog loadingDialog;
	/**
	 * Once true (an ad with an image fills the cover), tapping the cover opens the ad instead of
	 * the cover picker.
	 */
	private boolean hasAdCover = false;
	/**
	 * Chooses the calendar used to display dates. It starts equal to the record's own calendar
	 * (isNormal == 1 means solar) and is flipped by the lunar switch icon.
	 */
	private boolean isSolar = true;
	private AdDex24Bean adItem;
	/**
	 * Handler message code for an ad fetched on a worker thread. CHOOSE_COVER_DONE serves both as
	 * a handler message code and as the picker's request code.
	 */
	private final int AD_ITEM = 1000;
	private final int CHOOSE_COVER_DONE = 2000;

	/**
	 * The next occurrence as a solar date and time. computeCountdownTarget sets it, and
	 * updateCountdown and updateBirthdayDays-style day counts read it.
	 */
	private Calendar targetCalendar;
	private RelativeLayout contentRoot;
	private RelativeLayout navLayout;

	private NoticeDialog2 deleteDialog;
	private ShareDialog shareDialog;
	/**
	 * Date of the next occurrence in the display calendar, kept from the last updateDateText and
	 * used in the share text.
	 */
	private String dateText = "";
	/**
	 * A status label followed by the day count, built by updateCountdown and used by
	 * buildShareTexts.
	 */
	private String countdownText = "";

	private FestivalNoticeHelper noticeHelper;
	/**
	 * Filled asynchronously by noticeHelper. While it is empty, sharing falls back to the server
	 * id and the bless card goes through the sync path.
	 */
	private String blessingUrl;

	private TextView titleText, timeDetailText, howOldText;
	private LinearLayout blessLayout;
	private TextView timeStatusText, remainNumText, timeUnitText, bornDaysText,
			bornDaysTipText, relationText, remarkText, birthdayText,
			birthTipText, xingzuoText, reminderText, baziText;
	private TextView calendarTypeText;
	private View birthCardView, smsView;
	private ViewGroup bornDaysLayout, baziLayout, xingzuoLayout, relationLayout,
			remarkLayout, birthdayLayout;
	private ETIconButtonTextView backButton, moreButton, editButton;
	private TextView calendarText;
	private ImageView genderIcon, baziMoreIcon;
	/**
	 * Index 0 takes the first value returned by calcRepeatDate, matching nextOffset. It is written
	 * only when startYear > 0; otherwise it keeps its earlier values, which start as zeros.
	 */
	private int[] lunarDate = new int[4]; // index 1-3: year, month, day in the other calendar

	private String passedLabel, andHaveLabel, dayLabel;
	private PeacockManager peacockManager;

	private TextView recoveryText;
	private TextView deleteText;
	private LinearLayout recoveryDeleteLayout;
	private View dividerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_festival_detail);

		readIntentExtras();
		initData();
		initViews();
		loadFestivalData();

		initNoticeHelper();

		refreshUi(false);

		// After one second, re-checks the back-button style. If the screen was opened from a
		// reminder and is the only screen on the stack, it shows today's day number and button
		// type 13; otherwise it hides the date and uses type 2.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (fromRemind && cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()) {
					int data = Calendar.getInstance().get(Calendar.DATE);
					calendarText.setVisibility(View.VISIBLE);
					calendarText.setText(CalendarUtils.formatTwoDigits(data));
					backButton.setButtonType(13);
				} else {
					calendarText.setVisibility(View.GONE);
					backButton.setButtonType(2);
				}
			}
		}, 1000);

		// The bless URL can only be looked up for records that have a server id; the answer
		// arrives through the listener set in initNoticeHelper.
		if (!TextUtils.isEmpty(festivalData.serverId)) {
			noticeHelper.loadBlessUrl(festivalData.serverId);
		}
	}

	/**
	 * The listener only stores the URL. A failure leaves blessingUrl as it was, so callers keep
	 * treating it as absent.
	 */
	private void initNoticeHelper() {
		noticeHelper = new FestivalNoticeHelper(activity);
		noticeHelper.setNoticeListener(new FestivalNoticeHelper.NoticeListener() {

			@Override
			public void onBlessUrl(String url) {
				blessingUrl = url;
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * Registration happens only on the bless-card sync path, so the activity is unregistered only
	 * if it is still registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
			de.greenrobot.event.EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Default values: subCatId -1, dataId -10, position -1, and both flags false.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		subCatId = intent.getIntExtra("sub_catid", -1);
		dataId = intent.getIntExtra("dataId", -10);
		position = intent.getIntExtra("position", -1);
		fromRemind = getIntent().getBooleanExtra("isComeRemind", false);
		fromDataRecover = getIntent().getBooleanExtra("isFromDataRecover",
				false);
		recoverPosition = getIntent().getIntExtra("position", -1);
	}

	/**
	 * Must run before initViews and loadFestivalData. It sets the advance value on the still-empty
	 * bean and copies subCatId into it, so the bean has a category even when nothing is loaded.
	 */
	private void initData() {
		dayLabel = getResources().getString(R.string.day);
		passedLabel = getResources().getString(R.string.alreadypass);
		andHaveLabel = getResources().getString(R.string.andhave);
		targetCalendar = Calendar.getInstance();
		festivalData.setAdvance(0L, 6);
		festivalData.subCatId = subCatId;
		accountInfo = AppPreferences.getInstance(this);
		nongliManager = new CnNongLiManager();
		peacockManager = PeacockManager.getInstance(getApplicationContext(),
				ThemeColors.peacockKey);
	}

	/**
	 * The content and header layouts are inflated separately and handed to the scroll view, so
	 * their children are looked up on those views; nav-bar views are looked up on the activity.
	 */
	private void initViews() {
		boolean isImmersive = this.statusBarEnabled;

		setupRootView((ViewGroup) findViewById(R.id.rl_root));

		contentRoot = (RelativeLayout) findViewById(R.id.rl_root2);
		recoveryDeleteLayout = (LinearLayout) findViewById(R.id.ugc_recovery_delete_parent);
		dividerView = findViewById(R.id.view_divider);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		recoveryText = (TextView) findViewById(R.id.tv_recovery);
		recoveryText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		recoveryText.setTextColor(ThemeColors.themeTextColor);


		// Returning false lets every touch fall through to the child views.
		contentRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});

		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setCancelable(true);
		findViewById(R.id.title).setVisibility(View.GONE);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_festival_detail_content, null);

		remainNumText = (TextView) contentView
				.findViewById(R.id.tv_remain_num);
		timeStatusText = (TextView) contentView
				.findViewById(R.id.tv_time_status);
		timeUnitText = (TextView) contentView.findViewById(R.id.tv_time_unit);
		timeDetailText = (TextView) contentView
				.findViewById(R.id.tv_time_detail);
		xingzuoLayout = (ViewGroup) contentView.findViewById(R.id.vg_xingzuo);
		xingzuoLayout.setOnClickListener(this);
		xingzuoText = (TextView) contentView.findViewById(R.id.tv_xingzuo);
		reminderText = (TextView) contentView.findViewById(R.id.tv_reminder);
		birthdayLayout = (ViewGroup) contentView.findViewById(R.id.vg_birthday);
		birthTipText = (TextView) contentView.findViewById(R.id.tv_birth_tip);
		birthdayText = (TextView) contentView.findViewById(R.id.tv_birthday);
		baziLayout = (ViewGroup) contentView.findViewById(R.id.vg_bazi);
		baziMoreIcon = (ImageView) contentView.findViewById(R.id.img_bazi_more);
		baziText = (TextView) contentView.findViewById(R.id.tv_bazi);

		bornDaysLayout = (ViewGroup) contentView.findViewById(R.id.vg_born_days);
		bornDaysTipText = (TextView) contentView
				.findViewById(R.id.tv_born_days_tip);
		bornDaysText = (TextView) contentView.findViewById(R.id.tv_born_days);
		relationLayout = (ViewGroup) contentView.findViewById(R.id.vg_relation);
		relationText = (TextView) contentView.findViewById(R.id.tv_relation);
		remarkLayout = (ViewGroup) contentView.findViewById(R.id.vg_remark);
		remarkText = (TextView) contentView.findViewById(R.id.tv_remark);
		calendarTypeText = (TextView) contentView
				.findViewById(R.id.tv_gongli_nongli);
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.sv_content);
		scrollView.setScrollViewListener(this);
		smsView = findViewById(R.id.rl_sms);
		smsView.setOnClickListener(this);
		birthCardView = findViewById(R.id.rl_birth_card);
		birthCardView.setOnClickListener(this);
		blessLayout = (LinearLayout) findViewById(R.id.vg_bless);

		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		calendarText = (TextView) findViewById(R.id.text_calendar);
		if (fromRemind && !cn.ralvitor.ecalendar.remind.ScreenStack.hasMainScreen()) {
			int data = Calendar.getInstance().get(Calendar.DATE);
			calendarText.setVisibility(View.VISIBLE);
			calendarText.setText(CalendarUtils.formatTwoDigits(data));
			backButton.setButtonType(13);

		} else {
			calendarText.setVisibility(View.GONE);
			backButton.setButtonType(2);
		}

		editButton = (ETIconButtonTextView) findViewById(R.id.btn_edit);
		moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		lunarSwitchIcon = (ImageView) contentView
				.findViewById(R.id.btn_lunar_switch);
		lunarSwitchIcon.setOnClickListener(this);
		lunarSwitchIcon.setImageBitmap(CalendarUtils.tintBitmap(CalendarUtils
				.drawableToBitmap(activity.getResources().getDrawable(R.drawable.gongli)),
				ThemeColors.themeColor));

		navLayout = (RelativeLayout) findViewById(R.id.rl_nav);
		// In immersive mode the nav bar grows by the status-bar height, on top of 46dp, so its
		// buttons sit below the status bar.
		if (isImmersive) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ThemeColors.screenWidth,
					CalendarUtils.getStatusBarHeight(activity)
					+ CalendarUtils.dipToPx(activity, 46));

			navLayout.setLayoutParams(lp);
		}
		// The theme color is set with alpha 0, so the bar starts transparent; onScrollChanged
		// raises the alpha as the header scrolls away.
		navLayout.setBackgroundColor(ThemeColors.themeColor);
		navLayout.getBackground().setAlpha(0);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.activity_festival_detials_header, null);
		titleText = (TextView) headerView.findViewById(R.id.tv_festival_title);
		howOldText = (TextView) headerView.findViewById(R.id.tv_how_old);
		genderIcon = (ImageView) headerView.findViewById(R.id.iv_gender);
		coverImage = (ETNetworkImageView) headerView.findViewById(R.id.iv_cover);
		coverLayout = (LinearLayout) headerView.findViewById(R.id.ll_cover);
		coverLayout.setOnClickListener(this);
		gradientBgView = headerView.findViewById(R.id.jianbian_bg);
		changeCoverIcon = (ImageView) headerView
				.findViewById(R.id.iv_change_cover);
		scrollView.setZoomView(headerView);
		scrollView.setParallax(false);
		scrollView.setScrollContentView(contentView);
		// The header is two thirds of the screen width tall; for example, a 1080px screen gives a
		// 720px header.
		scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(ThemeColors.screenWidth,
				(int) (ThemeColors.screenWidth / 3f * 2)));

		refreshBackground(true);
	}

	/**
	 * The parameter shadows the field. The default drawable depends on subCatId: 1005 and 1004
	 * have their own, and every other value gets the third. For a "bg_skin_" theme with an
	 * existing skin image, that image is loaded with the default as placeholder. Text colors
	 * change only when the argument is true, and the handler passes false.
	 */
	private void refreshBackground(boolean isSolar) {
		String currentSkin = AppSettings.getInstance(this).getThemeName()
				.toLowerCase();
		int drawableId;
		if (subCatId == 1005) {
			drawableId = R.drawable.bg_details_countdown;
		} else if (subCatId == 1004) {
			drawableId = R.drawable.bg_details_anniversary;
		} else {
			drawableId = R.drawable.bg_details_birthday;
		}
		if (currentSkin.startsWith("bg_skin_")) {
			String path = SkinManager.getSkinPath(activity,
					"skin_img_avatar_bg.jpg");
			if (!TextUtils.isEmpty(path)) {
				coverImage.loadImage(path, drawableId);
			} else {
				coverImage.setImageResource(drawableId);
			}
		} else {
			coverImage.setImageResource(drawableId);
		}

		if (isSolar) {
			calendarText.setTextColor(getResources().getColor(R.color.white));
			remainNumText.setTextColor(ThemeColors.themeTextColor);
		}
	}

	private void loadFestivalData() {
		if (dataId > 0) {
			FestivalDataLoader.loadById(activity, festivalData, dataId);

			// When the loaded record was updated less than 3000 ms ago, the refresh manager is
			// told about it with the record's current flag.
			if (System.currentTimeMillis()
					- festivalData.updateTime < 3000) {
				CalendarRefreshManager.getInstance(activity)
						.saveNotice(festivalData.eventId,
								festivalData.flag,
								festivalData.catId,
								festivalData.subCatId);
			}
		}

		// Recovery mode: the parcelable record replaces whatever was loaded, and subCatId is
		// re-read so later category checks use it. Editing, sharing, cover and calendar-switch
		// controls are disabled, and the restore/delete bar is shown.
		if (fromDataRecover) {
			EcalendarTableDataBean tableData = getIntent().getParcelableExtra(
					"EcalendarTableDataBean");
			FestivalDataLoader.copyBean(activity, festivalData, tableData);
			subCatId = festivalData.subCatId;

			coverLayout.setClickable(false);
			coverLayout.setEnabled(false);
			editButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			lunarSwitchIcon.setEnabled(false);
			lunarSwitchIcon.setClickable(false);
			blessLayout.setVisibility(View.GONE);
			recoveryDeleteLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
		// The display calendar starts as the record's own calendar.
		isSolar = festivalData.isNormal == 1 ? true
				: false;
		// A scroll start removes pending message 0 and a scroll cancel sends it again; the handler
		// has no case for 0.
		setGestureListener(new MyGestureView.GestureListener() {

			@Override
			public void onGestureEvent(MyGestureView.GestureEvent state) {

				if (state == MyGestureView.GestureEvent.VIEWSTARTSCROLL) {
					handler.removeMessages(0);
				}

				if (state == MyGestureView.GestureEvent.VIEWSCROLLCANCEL) {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		// Share-dialog event subscriptions are dropped while the screen is paused.
		super.onPause();
		if (shareDialog != null) {
			shareDialog.unregisterEvents();
		}
	}

	/**
	 * Entered through EventBus after the bless-card path registered the activity, and only typeId
	 * 11 is acted on. On success the web page opens by server id and the subscription ends. On
	 * failure a toast is shown and the subscription stays until a later success or onDestroy. The
	 * loading dialog is dismissed in both cases.
	 */
	public void onEvent(PositionBean pb) {
		if (pb.typeId == 11) {
			if (FestivalDataLoader.ensureName(activity, festivalData)) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("sid", festivalData.serverId);
				activity.startActivity(intent);

				de.greenrobot.event.EventBus.getDefault().unregister(this);
			} else {
				CalendarUtils.showToast(activity, R.string.syn_fail);
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * computeCountdownTarget must run first, because every update* method reads the next* fields,
	 * lunarDate or targetCalendar it sets. When justForRedraw is true (calendar switch, reloads
	 * through message 1), the cover and ad steps are skipped.
	 */
	private void refreshUi(boolean justForRedraw) {
		computeCountdownTarget();
		updateAgeText();
		updateDateText();
		updateBirthdayDays();
		updateAstro();
		updateNotice();
		updateCountdown();
		updateRemark();
		updateBirthInfo();
		updateRelation();
		updateTitleAndGender();
		contentRoot.setVisibility(View.VISIBLE);

		// The bless section is shown only for subCatId 1003 outside recovery mode. A view event is
		// tracked with a different id per branch.
		if (festivalData.subCatId == 1003) {
			if (!fromDataRecover)
				blessLayout.setVisibility(View.VISIBLE);
			AdEventTracker.trackEvent("view", -4115L, 22, 1, "", "");
		} else {
			blessLayout.setVisibility(View.GONE);
			AdEventTracker.trackEvent("view", -4116L, 22, 1, "", "");
		}

		// The calendar switch appears only for 1003 records with a known start year, because the
		// other-calendar date needs a year to convert. Its icon shows the current display
		// calendar.
		if (festivalData.subCatId == 1003) {

			if (festivalData.startYear > 0) {
				lunarSwitchIcon.setImageBitmap(CalendarUtils.tintBitmap(CalendarUtils
						.drawableToBitmap(activity
								.getResources()
								.getDrawable(
										isSolar ? R.drawable.gongli
												: R.drawable.nongli)),
						ThemeColors.themeColor));
				lunarSwitchIcon.setVisibility(View.VISIBLE);
			} else {
				lunarSwitchIcon.setVisibility(View.GONE);
			}
		} else {
			lunarSwitchIcon.setVisibility(View.GONE);
		}

		// An ad is fetched only when the record's JSON gave no cover.
		if (!justForRedraw) {
			loadCoverFromJson();
			if (TextUtils.isEmpty(coverUrl)) {
				loadAdFromNet();
			}
		}
	}

	/**
	 * coverUrl is set whenever "cover" is non-empty, but the image is shown only for http URLs or
	 * existing local files. A missing file therefore still counts as a custom cover. Malformed
	 * JSON is logged and ignored.
	 */
	private void loadCoverFromJson() {
		if (!TextUtils.isEmpty(festivalData.data)) {
			try {
				JSONObject jsonObj = new JSONObject(festivalData.data);
				if (jsonObj.has("cover")) {
					if (!TextUtils.isEmpty(jsonObj.optString("cover"))) {
						coverUrl = jsonObj.optString("cover");
						if (coverUrl.startsWith("http")
								|| (!coverUrl.startsWith("http") && isFileExists(coverUrl))) {
							changeCoverIcon.setVisibility(View.GONE);
							coverImage.loadImage(coverUrl, R.color.trans);
							gradientBgView.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Any exception from the File call is treated as the file being absent.
	 */
	private boolean isFileExists(String path) {
		try {
			File f = new File(path);
			return f.exists();
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Takes today's solar year, month and day, today's lunar year, month and day, and the lunar
	 * leap flag. The next* fields always hold the next occurrence in the record's own calendar,
	 * and lunarDate always holds it in the other calendar. For a solar record, lunarDate is the
	 * next repeat of the start date converted to lunar. For a lunar record, lunarDate is the next
	 * repeat of its solar equivalent.
	 */
	private void computeDates(int year, int month, int day, int todayOfYear, int todayOfMonth, int todayOfDay, boolean isLeap) {
		if (festivalData.isNormal == 1) {

			int[] newDate = EcalendarDateHelper.calcRepeatDate(true,
					year, month, day, false,
					festivalData.startYear, festivalData.startMonth,
					festivalData.startDate, festivalData.cycle,
					festivalData.cycleWeek);
			festivalData.nextOffset = newDate[0];
			festivalData.nextYear = newDate[1];
			festivalData.nextMonth = newDate[2];
			festivalData.nextDate = newDate[3];
			festivalData.nextHour = festivalData.startHour;
			festivalData.nextMinute = festivalData.startMinute;

			// Converting the start date needs a year, so records without one get no other-calendar
			// date.
			if (festivalData.startYear > 0) {// 阳历日期转换为阴历日期
				long[] date = nongliManager.calGongliToNongli(
						festivalData.startYear,
						festivalData.startMonth,
						festivalData.startDate);

				newDate = EcalendarDateHelper.calcRepeatDate(false, todayOfYear, todayOfMonth, todayOfDay, isLeap,
						(int) date[0], (int) date[1], (int) date[2], festivalData.cycle, festivalData.cycleWeek);
				lunarDate[0] = newDate[0];
				lunarDate[1] = newDate[1];
				lunarDate[2] = newDate[2];
				lunarDate[3] = newDate[3];
			}
		} else {
			int[] newDate = EcalendarDateHelper.calcRepeatDate(false,
					todayOfYear, todayOfMonth, todayOfDay, isLeap,
					festivalData.startYear, festivalData.startMonth,
					festivalData.startDate, festivalData.cycle,
					festivalData.cycleWeek);
			// The lunar branch also takes the leap-month flag from index 4 of the result.
			festivalData.nextOffset = newDate[0];
			festivalData.nextYear = newDate[1];
			festivalData.nextMonth = newDate[2];
			festivalData.nextDate = newDate[3];
			festivalData.nextIsLeapMonth = newDate[4];
			festivalData.nextHour = festivalData.startHour;
			festivalData.nextMinute = festivalData.startMinute;
			// A returned year of 0 is replaced by today's lunar year, so later conversions have a
			// year to work with.
			if (festivalData.nextYear == 0) {
				festivalData.nextYear = todayOfYear;
			}

			if (festivalData.startYear > 0) {// 阴历日期转换为阳历日期
				long[] startSolarDate = nongliManager.nongliToGongli(
						festivalData.startYear, festivalData.startMonth,
						festivalData.startDate, false);
				newDate = EcalendarDateHelper.calcRepeatDate(true,
						year, month, day,
						false, (int) startSolarDate[0],
						(int) startSolarDate[1],
						(int) startSolarDate[2],
						festivalData.cycle,
						festivalData.cycleWeek);
				lunarDate[0] = newDate[0];
				lunarDate[1] = newDate[1];
				lunarDate[2] = newDate[2];
				lunarDate[3] = newDate[3];
			}
		}
	}

	/**
	 * nlArr holds today's lunar year, month and day at indexes 0-2 and the leap flag at index 6.
	 * targetCalendar is always solar. It takes the next* fields or lunarDate directly when that
	 * value is already solar, and converts it through nongliToGongli when it is lunar. Months are
	 * reduced by 1 because Calendar months start at 0, and seconds are zeroed.
	 */
	private void computeCountdownTarget() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DATE);

		long[] nlArr = nongliManager.calGongliToNongli(year, month, day);
		computeDates(year, month, day, (int) nlArr[0], (int) nlArr[1], (int) nlArr[2], nlArr[6] == 1);

		if (festivalData.isNormal == 1) {
			if (isSolar) {
				targetCalendar.set(festivalData.nextYear,
						festivalData.nextMonth - 1, festivalData.nextDate,
						festivalData.nextHour, festivalData.nextMinute, 0);
			} else {
				long[] newDate = nongliManager.nongliToGongli(
						lunarDate[1], lunarDate[2],
						lunarDate[3],
						festivalData.nextIsLeapMonth == 1);
				targetCalendar.set((int) newDate[0],
						(int) newDate[1] - 1, (int) newDate[2],
						festivalData.nextHour, festivalData.nextMinute, 0);
			}
		} else {
			if (isSolar) {
				targetCalendar.set(lunarDate[1],
						lunarDate[2] - 1, lunarDate[3],
						festivalData.nextHour, festivalData.nextMinute, 0);
			} else {
				long[] newDate = nongliManager.nongliToGongli(
						festivalData.nextYear, festivalData.nextMonth,
						festivalData.nextDate, festivalData.nextIsLeapMonth == 1);
				targetCalendar.set((int) newDate[0],
						(int) newDate[1] - 1, (int) newDate[2],
						festivalData.nextHour, festivalData.nextMinute, 0);
			}
		}
	}

	/**
	 * The label is filled only for 1003 and 1004, and any other category hides it. When the
	 * display calendar matches the record's, the year count is nextYear - startYear; otherwise it
	 * is lunarDate[1] minus the start year converted to the display calendar. For example, a solar
	 * birth in 1990 with next occurrence in 2025 gives 35. A count of 0 or less drops the number.
	 */
	private void updateAgeText() {
		String str = "";
		if (subCatId == 1003) {
			if (festivalData.startYear > 0) {
				int age = 0;
				if ((isSolar && festivalData.isNormal == 1)
						|| (!isSolar
						&& festivalData.isNormal != 1)) {
					age = festivalData.nextYear
							- festivalData.startYear;
				} else {
					if (isSolar) {
						long[] calGongliToNongli = nongliManager
								.nongliToGongli(
										festivalData.startYear,
										festivalData.startMonth,
										festivalData.startDate,
										festivalData.nextIsLeapMonth == 1);
						age = (int) (lunarDate[1] - calGongliToNongli[0]);
					} else {
						long[] calGongliToNongli = nongliManager
								.calGongliToNongli(
										festivalData.startYear,
										festivalData.startMonth,
										festivalData.startDate);
						age = (int) (lunarDate[1] - calGongliToNongli[0]);
					}
				}
				if (age > 0) {
					str = age
							+ "周岁"
							+ (isSolar ? activity
							.getString(R.string.gongli)
							: activity.getString(R.string.nongli))
							+ activity.getString(R.string.birth);
				} else {
					str = (isSolar ? activity.getString(R.string.gongli)
							: activity.getString(R.string.nongli))
							+ activity.getString(R.string.birth);
				}
			} else {
				str = (isSolar ? activity.getString(R.string.gongli)
						: activity.getString(R.string.nongli))
						+ activity.getString(R.string.birth);
			}
		} else if (subCatId == 1004) {
			if (festivalData.startYear > 0) {
				int age = 0;
				// Anniversaries count years only when cycle == 1; other cycles show just the
				// anniversary label.
				if (festivalData.cycle == 1) {
					if ((isSolar && festivalData.isNormal == 1)
							|| (!isSolar && festivalData.isNormal != 1)) {
						age = festivalData.nextYear
								- festivalData.startYear;
					} else {
						if (isSolar) {
							long[] calGongliToNongli = nongliManager
									.nongliToGongli(
											festivalData.startYear,
											festivalData.startMonth,
											festivalData.startDate,
											festivalData.nextIsLeapMonth == 1);
							age = (int) (lunarDate[1] - calGongliToNongli[0]);
						} else {
							long[] calGongliToNongli = nongliManager
									.calGongliToNongli(
											festivalData.startYear,
											festivalData.startMonth,
											festivalData.startDate);
							age = (int) (lunarDate[1] - calGongliToNongli[0]);
						}
					}
					str = (age > 0 ? age + "周年" : "")
							+ activity
							.getString(R.string.festival_jinianri);
				} else {
					str = activity.getString(R.string.festival_jinianri);
				}
			} else {
				str = activity.getString(R.string.festival_jinianri);
			}
		}

		if (TextUtils.isEmpty(str)) {
			howOldText.setVisibility(View.GONE);
		} else {
			howOldText.setVisibility(View.VISIBLE);
			howOldText.setText(str);
		}
	}

	/**
	 * Builds the parts and joins them with a light gray " | " HTML separator. The parts are the
	 * date in the display calendar, then the solar equivalent when the display is lunar, the
	 * weekday, and finally the start time, which is always added. When the needed year is missing,
	 * only the time is shown and dateText keeps its previous value.
	 */
	private void updateDateText() {

		StringBuilder detailDateTextBuilder = new StringBuilder();
		ArrayList<String> dateList = new ArrayList<String>();
		if (festivalData.isNormal == 1) {
			if (isSolar) {
				detailDateTextBuilder.append(festivalData.nextYear
						+ getString(R.string.str_year));
				detailDateTextBuilder.append(CalendarUtils
						.formatTwoDigits(festivalData.nextMonth)
						+ getString(R.string.str_month));
				detailDateTextBuilder.append(CalendarUtils
						.formatTwoDigits(festivalData.nextDate)
						+ getString(R.string.str_day));
				dateText = detailDateTextBuilder.toString();

				dateList.add(detailDateTextBuilder.toString());
				dateList.add(CalendarUtils.getWeekText(
						festivalData.nextYear,
						festivalData.nextMonth,
						festivalData.nextDate, 0));
			} else if (festivalData.startYear > 0) {
				// The lunar name arrays are indexed from 0 while lunar months and days count from
				// 1, hence the -1.
				detailDateTextBuilder
						.append(CnNongLiManager.lunarMonth[lunarDate[2] - 1]);
				detailDateTextBuilder
						.append(CnNongLiManager.lunarDate[lunarDate[3] - 1]);
				dateText = detailDateTextBuilder.toString();

				dateList.add(detailDateTextBuilder.toString());
				long[] newDate = nongliManager.nongliToGongli(
						lunarDate[1],
						lunarDate[2],
						lunarDate[3],
						festivalData.nextIsLeapMonth == 1);

				dateList.add(((int) newDate[0])
						+ getString(R.string.str_year)
						+ CalendarUtils.formatTwoDigits((int) newDate[1])
						+ getString(R.string.str_month)
						+ CalendarUtils.formatTwoDigits((int) newDate[2])
						+ getString(R.string.str_day));
				dateList.add(CalendarUtils.getWeekText(
						(int) newDate[0],
						(int) newDate[1],
						(int) newDate[2], 0));
			}
		} else {
			if (isSolar) {
				if (festivalData.startYear > 0) {
					detailDateTextBuilder.append(lunarDate[1]
							+ getString(R.string.str_year));
					detailDateTextBuilder.append(CalendarUtils
							.formatTwoDigits(lunarDate[2])
							+ getString(R.string.str_month));
					detailDateTextBuilder.append(CalendarUtils
							.formatTwoDigits(lunarDate[3])
							+ getString(R.string.str_day));
					dateText = detailDateTextBuilder.toString();

					dateList.add(detailDateTextBuilder.toString());
					dateList.add(CalendarUtils.getWeekText(lunarDate[1],
							lunarDate[2], lunarDate[3], 0));
				}
			} else {
				// Only the upper bound is checked before indexing the lunar name arrays.
				if (festivalData.nextMonth - 1 < CnNongLiManager.lunarMonth.length) {
					detailDateTextBuilder
							.append(CnNongLiManager.lunarMonth[festivalData.nextMonth - 1]);
				}
				if (festivalData.nextDate - 1 < CnNongLiManager.lunarDate.length) {
					detailDateTextBuilder
							.append(CnNongLiManager.lunarDate[festivalData.nextDate - 1]);
				}
				dateText = detailDateTextBuilder.toString();

				dateList.add(detailDateTextBuilder.toString());
				long[] newDate = nongliManager.nongliToGongli(
						festivalData.nextYear, festivalData.nextMonth,
						festivalData.nextDate, festivalData.nextIsLeapMonth == 1);
				dateList.add(((int) newDate[0])
						+ getString(R.string.str_year)
						+ CalendarUtils.formatTwoDigits((int) newDate[1])
						+ getString(R.string.str_month)
						+ CalendarUtils.formatTwoDigits((int) newDate[2])
						+ getString(R.string.str_day));
				dateList.add(CalendarUtils.getWeekText(
						(int) newDate[0],
						(int) newDate[1],
						(int) newDate[2], 0));
			}
		}
		dateList.add(CalendarUtils.formatTime(festivalData.startHour,
				festivalData.startMinute));

		detailDateTextBuilder = new StringBuilder();
		for (int i = 0; i < dateList.size(); i++) {
			String oneDateStr = dateList.get(i);
			detailDateTextBuilder.append(oneDateStr);
			if (i < dateList.size() - 1) {
				detailDateTextBuilder
						.append("<font color=\"#e7e7e7\"> | </font>");
			}
		}

		timeDetailText.setText(Html.fromHtml(detailDateTextBuilder.toString()));
	}

	/**
	 * Counts whole days since the start date (converted to solar for lunar records) by floor
	 * division of the time difference by 86,400,000 ms. For example, a start exactly 10 days and 3
	 * hours ago gives 10. The layout is hidden for 1005, for 1004 with cycle 0, for a missing
	 * year, and for a start date that is today or in the future. Other categories leave its
	 * visibility unchanged.
	 */
	private void updateBirthdayDays() {
		if (subCatId == 1005) {// 倒计时
			bornDaysLayout.setVisibility(View.GONE);
		} else if (subCatId == 1004
				&& festivalData.cycle == 0) {
			bornDaysLayout.setVisibility(View.GONE);
		} else if (subCatId == 1003
				|| subCatId == 1004) {
			if (subCatId == 1003) {
				bornDaysTipText.setText(R.string.born_days);
			} else {
				bornDaysTipText.setText(R.string.anni_days);
			}

			if (festivalData.startYear > 0) {
				Calendar birthCal = Calendar.getInstance();
				// Calendar.set(y, m, d) keeps the current time of day, so both calendars share it
				// and the difference comes to whole days plus clock drift.
				Calendar nowCal = Calendar.getInstance();
				if (festivalData.isNormal == 1) {
					birthCal.set(
							festivalData.startYear,
							festivalData.startMonth - 1,
							festivalData.startDate);
				} else {
					int isLeapMonth = 0;
					if (festivalData.birthdayData != null) {
						isLeapMonth = festivalData.birthdayData.isLeapMonth;
					}
					long[] calGongliToNongli = nongliManager
							.nongliToGongli(
									festivalData.startYear,
									festivalData.startMonth,
									festivalData.startDate,
									isLeapMonth == 1);
					birthCal.set((int) calGongliToNongli[0],
							(int) calGongliToNongli[1] - 1,
							(int) calGongliToNongli[2]);
				}

				long difftime = nowCal.getTimeInMillis()
						- birthCal.getTimeInMillis();
				if (difftime < 0) {
					bornDaysLayout.setVisibility(View.GONE);
				} else {
					int bornDays = (int) (difftime / (3600 * 1000 * 24));
					if (bornDays <= 0) {
						bornDaysLayout.setVisibility(View.GONE);
					} else {
						bornDaysLayout.setVisibility(View.VISIBLE);
						bornDaysText.setText(bornDays + dayLabel);
					}
				}
			} else {
				bornDaysLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The category name stands in for an empty title. The gender icon is handled only for 1003:
	 * sex 0 shows the female icon, any other value except -1 shows the male icon, and -1 or
	 * missing data hides it.
	 */
	private void updateTitleAndGender() {

		if (!TextUtils.isEmpty(festivalData.title)) {
			titleText.setText(festivalData.title);
		} else {
			titleText.setText(CalendarUtils.getCategoryName(activity,
					subCatId));
		}

		if (festivalData.subCatId == 1003) {
			contentRoot.setVisibility(View.VISIBLE);
			if (festivalData.birthdayData != null
					&& festivalData.birthdayData.role != null
					&& festivalData.birthdayData.role.sex != -1) {
				genderIcon.setVisibility(View.VISIBLE);
				genderIcon
						.setImageResource(festivalData.birthdayData.role.sex == 0 ? R.drawable.icon_sex_female
								: R.drawable.icon_sex_male);
			} else {
				genderIcon.setVisibility(View.GONE);
			}
		}
	}

	private void updateRemark() {
		if (!TextUtils.isEmpty(festivalData.note)) {
			remarkLayout.setVisibility(View.VISIBLE);
			remarkText.setText(festivalData.note);
		} else {
			remarkLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * For 1003 records with birthday data, free-text relation_desc is preferred. Otherwise
	 * relation is used as a 1-based index into the relation array, and an out-of-range value hides
	 * the row.
	 */
	private void updateRelation() {
		if (subCatId == 1003
				&& festivalData.birthdayData != null) {
			relationLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(festivalData.birthdayData.role.relation_desc)) {
				relationText.setText(festivalData.birthdayData.role.relation_desc);
				relationLayout.setVisibility(View.VISIBLE);
			} else {
				String[] relationDesc = activity
						.getResources()
						.getStringArray(
								R.array.bir_remind_relation_array);
				if ((festivalData.birthdayData.role.relation - 1 >= 0)
						&& (festivalData.birthdayData.role.relation - 1 < relationDesc.length)) {
					relationText
							.setText(relationDesc[festivalData.birthdayData.role.relation - 1]);
					relationLayout.setVisibility(View.VISIBLE);
				} else {
					relationLayout.setVisibility(View.GONE);
					relationText.setText("");
				}
			}
		} else {
			relationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The star sign is found from a solar month and day. Solar records use the start date
	 * directly, even without a year. Lunar records are converted first with the leap flag from
	 * birthdayData, and need a year to be converted, so without one the row is hidden.
	 */
	private void updateAstro() {
		if (subCatId == 1003) {
			String[] align = getResources().getStringArray(
					R.array.astro_name);

			if (festivalData.isNormal == 1) {
				xingzuoText.setText(align[CalendarUtils.getAstroIndex(
						festivalData.startMonth, festivalData.startDate)]);
				xingzuoLayout.setVisibility(View.VISIBLE);
			} else if (festivalData.startYear > 0) {
				xingzuoLayout.setVisibility(View.VISIBLE);
				int isLeapMonth = 0;
				if (festivalData.birthdayData != null) {
					isLeapMonth = festivalData.birthdayData.isLeapMonth;
				}
				long[] calGongliToNongli = nongliManager.nongliToGongli(
						festivalData.startYear, festivalData.startMonth,
						festivalData.startDate, isLeapMonth == 1);
				xingzuoText.setText(align[CalendarUtils.getAstroIndex(
						(int) calGongliToNongli[1],
						(int) calGongliToNongli[2])]);
				xingzuoLayout.setVisibility(View.VISIBLE);
			} else {
				xingzuoLayout.setVisibility(View.GONE);
			}
		} else {
			xingzuoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies to 1003 and 1004 only; every other category hides the birthday row. Both get a
	 * calendar-type label and the formatted start date. 1003 additionally shows the stem-branch
	 * date plus hour with a fixed suffix and, when a year is known, the zodiac animal of the solar
	 * birth date after a gray separator.
	 */
	private void updateBirthInfo() {
		if (subCatId == 1003
				|| subCatId == 1004) {
			if (subCatId == 1003) {
				birthTipText.setText(R.string.birth);
				baziLayout.setVisibility(View.VISIBLE);
				loadBaziAd();
				String bazi = GanZhiUtil.getGanZhiDate(festivalData.isNormal == 1,
						festivalData.startYear, festivalData.startMonth,
						festivalData.startDate, true);
				bazi += GanZhiUtil.getHourGanZhi(festivalData.isNormal == 1,
						festivalData.startYear, festivalData.startMonth,
						festivalData.startDate, String.valueOf(festivalData.startHour));
				bazi += "时";
				baziText.setText(bazi);
			} else {
				birthTipText.setText(R.string.festival_jinianri);
			}

			calendarTypeText.setVisibility(View.VISIBLE);
			if (festivalData.isNormal == 1) {
				calendarTypeText.setText(R.string.gongli);
			} else {
				calendarTypeText.setText(R.string.nongli);
			}
			birthdayText.setVisibility(View.VISIBLE);
			int isLeapMonth = 0;
			if (festivalData.birthdayData != null) {
				isLeapMonth = festivalData.birthdayData.isLeapMonth;
			}
			StringBuilder birpersonTime = new StringBuilder();
			birpersonTime.append(NoteTextHelper.formatDateFull(
					festivalData.startYear, festivalData.startMonth,
					festivalData.startDate,
					festivalData.isNormal == 1, true,
					isLeapMonth));
			if (subCatId == 1003) {
				if (festivalData.startYear > 0) {
					if (festivalData.isNormal == 1) {
						birpersonTime
								.append("<font color=\"#bbbbbb\">  | </font>"
										+ "属"
										+ CalendarUtils
										.getAnimalSign(
												festivalData.startYear,
												festivalData.startMonth,
												festivalData.startDate,
												1));
					} else {
						long[] newDate = nongliManager
								.nongliToGongli(
										festivalData.startYear,
										festivalData.startMonth,
										festivalData.startDate,
										isLeapMonth == 1);
						birpersonTime
								.append("<font color=\"#bbbbbb\"> | </font>"
										+ "属"
										+ CalendarUtils
										.getAnimalSign(
												(int) newDate[0],
												(int) newDate[1],
												(int) newDate[2],
												1));
					}
				}
			}
			birthdayText
					.setText(Html.fromHtml(birpersonTime.toString()));
		} else {
			birthdayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads cached common ad data for slot 31 and key "fortune_cebazi". The first ad shows the
	 * "more" icon and makes the bazi row clickable. A click tries handleUrl first and falls back
	 * to an in-app web view with the ad's URL and title.
	 */
	private void loadBaziAd() {
		AdListBean adListBean = AdListBean.parse(
				PeacockManager.getInstance(activity, ThemeColors.peacockKey)
						.getCommonADJSONData(activity, 31,
								"fortune_cebazi"), AppPreferences.getInstance(activity));
		if (adListBean != null && adListBean.adList != null
				&& adListBean.adList.size() > 0) {
			final AdDex24Bean bean = adListBean.adList.get(0);
			baziMoreIcon.setVisibility(View.VISIBLE);
			AdEventTracker.trackEvent("view", bean.adId, 22, 0, "",
					"");
			baziLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdEventTracker.trackEvent("click", bean.adId, 22,
							0, "", "");
					if (!CalendarUtils.handleUrl(activity, bean.actionUrl)) {
						Intent intent = new Intent(activity, WebViewActivity.class);
						intent.putExtra("webUrl", bean.actionUrl);
						intent.putExtra("webTitle", bean.title);
						intent.putExtra("md", 13);
						intent.putExtra("ad_item_id", bean.adId);
						intent.putExtra("is_anchor", bean.limitHour);
						activity.startActivity(intent);
					}
				}
			});
		} else {
			baziMoreIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a headline at [0] and a body at [1]. Both read countdownText and dateText, so
	 * refreshUi must have run first. 1003 headlines get a birthday suffix unless the title already
	 * contains one. Others get a suffix unless the title ends with the day character. 1004 and
	 * other bodies add a "click to see" line with the headline.
	 */
	private String[] buildShareTexts() {
		String[] titleTexts = new String[2];
		if (festivalData.subCatId == 1003) {
			if (festivalData.title.contains("生日")) {
				titleTexts[0] = "距离" + festivalData.title;
			} else {
				titleTexts[0] = "距离" + festivalData.title + "的生日";
			}
			titleTexts[1] = countdownText;
		} else if (festivalData.subCatId == 1004) {
			if (festivalData.title.endsWith("日")) {
				titleTexts[0] = "距离" + festivalData.title;
			} else {
				titleTexts[0] = "距离"
						+ festivalData.title
						+ activity
						.getString(R.string.festival_jinianri);
			}
			titleTexts[1] = countdownText
					+ "\n"
					+ activity
					.getString(R.string.click_2_see)
					+ titleTexts[0];
		} else {
			if (festivalData.title.endsWith("日")) {
				titleTexts[0] = "距离" + festivalData.title;
			} else {
				titleTexts[0] = "距离" + festivalData.title
						+ activity.getString(R.string.catid_name6);
			}
			titleTexts[1] = dateText + "，" + countdownText
					+ "\n"
					+ activity
					.getString(R.string.click_2_see)
					+ titleTexts[0];
		}
		return titleTexts;
	}

	/**
	 * The result carries the event id and the delete flag, plus position on deletion. The refresh
	 * manager is told with type 7 for a deletion and 6 otherwise. This is skipped when forEdit is
	 * true.
	 */
	private void notifyResult(boolean isDeleted, boolean forEdit) {
		Intent temp = new Intent();
		temp.putExtra("alarmId", festivalData.eventId);
		temp.putExtra("isDelete", isDeleted);
		setResult(RESULT_OK, temp);

		if (isDeleted) {
			temp.putExtra("position", position);
		}

		int refreshType = 6;
		if (isDeleted) {
			refreshType = 7;
		}

		if (!forEdit) {
			CalendarRefreshManager.getInstance(this).saveNotice(
					festivalData.eventId, refreshType,
					festivalData.catId,
					festivalData.subCatId);
		}
	}

	/**
	 * Ids 2, 6 and 7 are extra share-menu items. 2 always appears, and 7 or 6 is chosen depending
	 * on whether this record is the pinned one. Both 6 and 7 call toggleTop, which works out the
	 * direction itself.
	 */
	private void setupShareTargets() {
		int[] undraw = null;
		if (festivalData.eventId == AppSettings.getInstance(this)
				.getTopNoticeId()) {
			undraw = new int[] { 2, 7 };
		} else {
			undraw = new int[] { 2, 6 };
		}
		shareDialog.setMoreShareItems(undraw,
				new ShareActions.ShareItemListener() {

					@Override
					public void onItemClick(View view, int itemId) {
						switch (itemId) {
							case 2:
								showDeleteDialog();
								break;
							case 6:
							case 7:
								toggleTop();
								break;
							default:
								break;
						}
					}

				});
	}

	/**
	 * A new dialog is built on each tap. The image is the countdown one for 1005 and the birthday
	 * one otherwise. Without a bless URL, an empty link is shared together with the server id.
	 */
	private void showShareDialog() {
		shareDialog = new ShareDialog(this);

		String[] titleTexts = buildShareTexts();

		int photRes = R.drawable.share_birthday;
		if (festivalData.subCatId == 1003) {
		} else if (festivalData.subCatId == 1004) {
			photRes = R.drawable.share_birthday;
		} else if (festivalData.subCatId == 1005) {
			photRes = R.drawable.share_count_down;
		}

		String titleStr = getString(R.string.records_detail_share_title)
				+ titleTexts[0] + titleTexts[1];
		if (TextUtils.isEmpty(blessingUrl)) {
			shareDialog.setShareContent(titleStr,
					getString(R.string.birthday_share_desc), photRes, "");
			shareDialog.setShareSid(festivalData.serverId);
		} else {
			shareDialog.setShareContent(titleStr,
					getString(R.string.birthday_share_desc), photRes,
					blessingUrl);
		}

		shareDialog.setShareText(titleStr);

		shareDialog.setStatsInfo("share", -1, 22);

		setupShareTargets();
		shareDialog.show();
	}

	/**
	 * The dialog is built once and reused. On confirm, records without a server id are deleted
	 * outright, while synced ones are marked with flag 7 and sync state 0. The result is then
	 * reported and the screen closed. It is shown only if not already showing and the activity is
	 * active.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new NoticeDialog2(activity);
			deleteDialog.setTitle(R.string.notice);
			deleteDialog.setFirstButton(R.string.btn_ok,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CalendarDatabase database = CalendarDatabase
									.getInstance(activity);

							if (TextUtils.isEmpty(festivalData.serverId)) {
								database.deleteTableData(festivalData.eventId);
							} else {
								database.updateFlagAndSyncById(festivalData.eventId, 7,
										0);
							}

							notifyResult(true, false);
							close();
						}
					});
			deleteDialog.setSecondButton(R.string.btn_cancel, null);
		}
		deleteDialog.setMessageRes(R.string.festival_delete);
		if (!deleteDialog.isShowing() && isActive) {
			deleteDialog.show();
		}
	}

	/**
	 * AppSettings holds one pinned id, and 0 clears it. For example, with pinned id 42 and eventId
	 * 42, the pin is cleared; with any other pinned id, 42 replaces it.
	 */
	private void toggleTop() {
		isTopped = !isTopped;

		if (festivalData.eventId == AppSettings.getInstance(activity)
				.getTopNoticeId()) { // already top
			AppSettings.getInstance(activity).setTopNoticeId(0);
			CalendarUtils.showToast(activity, R.string.settop_cancel);
		} else {
			AppSettings.getInstance(activity).setTopNoticeId(
					festivalData.eventId);
			CalendarUtils.showToast(activity, R.string.settop_success);
		}

		notifyResult(false, false);
	}

	/**
	 * Without a cover, the single-picture picker opens directly. With a cover, a two-item dialog
	 * offers replacing it (item 0) or restoring the default (item 1). Restoring empties coverUrl
	 * and sends CHOOSE_COVER_DONE, which saves the empty cover and redraws the default background.
	 */
	private void chooseCover() {
		if (TextUtils.isEmpty(coverUrl)) {
			Intent intent = new Intent(activity, SelectLocalPicturesActivity.class);
			intent.putExtra("actionType", 2);
			intent.putExtra("only", true);
			startActivityForResult(intent, CHOOSE_COVER_DONE);
		} else {
			if (coverChooseDialog == null) {
				String[] tempStrs = new String[] {
						getResources().getString(R.string.notice_cover_update),
						getResources().getString(R.string.notice_cover_default) };
				coverChooseDialog = new ListDialog(activity, tempStrs,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {

								coverChooseDialog.dismiss();
								if (position == 0) {
									Intent intent = new Intent(
											FestivalDetailActivity.this,
											SelectLocalPicturesActivity.class);
									intent.putExtra("actionType", 2);
									intent.putExtra("only", true);
									startActivityForResult(intent,
											CHOOSE_COVER_DONE);
								} else if (position == 1) {
									coverUrl = "";
									handler.sendEmptyMessage(CHOOSE_COVER_DONE);
								}
							}
						});
			}
			coverChooseDialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		// When an ad supplied the cover, tapping it opens the ad and never reaches the picker.
		if (view == coverLayout) {
			if (hasAdCover && adItem != null) {
				ETADLayout ad = new ETADLayout(activity);
				ad.openAd(adItem);
				return;
			}
			chooseCover();
		} else if (view == backButton) {
			// When this is the only screen, the main screen is started first with the original
			// EXTRA_FROM value, so closing does not leave the app empty.
			if (cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()) {
				Intent temp = new Intent(this, ECalendar.class);
				temp.putExtra(ECalendar.EXTRA_FROM, getIntent().getStringExtra(ECalendar.EXTRA_FROM));
				startActivity(temp);
			}
			close();
		} else if (view == moreButton) {
			showShareDialog();

		} else if (view == editButton) {

			Intent commonEvent = new Intent(this, UGCDataAddActivity.class);
			commonEvent.putExtra("selectType", 2);
			commonEvent.putExtra("data_id", festivalData.eventId);
			commonEvent.putExtra("data_sub_catid",
					festivalData.subCatId);
			// Request code 1 makes onActivityResult reload the record and redraw.
			startActivityForResult(commonEvent, 1);

		} else if (view == lunarSwitchIcon) {
			// Switching calendars only redraws; no data is reloaded and the cover is not
			// refetched.
			isSolar = !isSolar;
			refreshUi(true);
		} else if (view == birthCardView) {
			cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).setBlessCardNew(false);
			// Login is required. With a known bless URL, that URL opens. Otherwise, if ensureName
			// succeeds, the page opens by server id. If not, a sync is requested, the activity
			// subscribes to EventBus and a loading dialog waits for onEvent.
			if (TextUtils.isEmpty(AccountPrefs.getInstance(
					activity).getUserKey())) {
				LoginTransActivity.start(activity,
						activity.getString(R.string.login2gather_bless));
			} else {
				if (TextUtils.isEmpty(blessingUrl)) {
					if (FestivalDataLoader
							.ensureName(activity, festivalData
							)) {
						Intent intent = new Intent(activity, WebViewActivity.class);
						intent.putExtra("sid", festivalData.serverId);
						activity.startActivity(intent);
					} else {
						CalendarRefreshManager.getInstance(this).saveNotice(
								festivalData.eventId,
								festivalData.flag,
								festivalData.catId,
								festivalData.subCatId);
						if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
							de.greenrobot.event.EventBus.getDefault()
									.register(this);
						}
						loadingDialog
								.setLoadingText(activity
										.getString(R.string.please_sync2gather_bless));
						loadingDialog.show();
					}
				} else {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("webUrl", blessingUrl);
					activity.startActivity(intent);
				}

			}
			AdEventTracker.trackEvent("click", -412, 22, 0,
					"", "");
		} else if (view == smsView) {

			// Uses request code 3000, whose result makes onActivityResult reload the record by
			// dataId.
			BirthdaySmsActivity.start(activity,
					3000, festivalData.eventId);
			AdEventTracker.trackEvent("click", -411, 22, 0,
					"", "");
		} else if (view == xingzuoLayout) {
			Intent intent = new Intent();
			// The star-sign screen gets a solar month and day. Lunar records without a year pass
			// neither.
			if (festivalData.isNormal == 1) {
				intent.putExtra("month", festivalData.startMonth);
				intent.putExtra("date", festivalData.startDate);
			} else if (festivalData.startYear > 0) {
				int isLeapMonth = 0;
				if (festivalData.birthdayData != null) {
					isLeapMonth = festivalData.birthdayData.isLeapMonth;
				}
				long[] calGongliToNongli = nongliManager.nongliToGongli(
						festivalData.startYear, festivalData.startMonth,
						festivalData.startDate, isLeapMonth == 1);
				intent.putExtra("month", (int) calGongliToNongli[1]);
				intent.putExtra("date", (int) calGongliToNongli[2]);
			}
			intent.putExtra("currentPerson", festivalData.title);
			CalendarUtils.startAstroActivity(activity, intent);
			AdEventTracker.trackEvent("click", -413, 22, 0,
					"", "");
		} else if (view == deleteText) {
			final NoticeDialog2 dialog = new NoticeDialog2(this);
			dialog.setTitle(R.string.delete_notice);
			// Restoring and deleting from the recovery view are only posted as IntPairBean events
			// (type 2 here, 1 for restore) with the list position; the screen then finishes.
			dialog.setFirstButton(R.string.delete, v -> {
                de.greenrobot.event.EventBus.getDefault().post(new IntPairBean(2, position));
                AdEventTracker.trackEvent("click", -1502, 57, 0,
                        "", "");
                finish();
            });
			dialog.setSecondButton(R.string.cancel, v -> dialog.dismiss());
			dialog.show();
		} else if (view == recoveryText) {
			de.greenrobot.event.EventBus.getDefault().post(new IntPairBean(1, recoverPosition));
			AdEventTracker.trackEvent("click", -1501, 57, 0,
					"", "");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Ids -1 through -4 skip the reload. The reload uses the record's own eventId and
				// resets the display calendar, and message 1 redraws on the main thread.
				if (dataId != -1
						&& dataId != -2
						&& dataId != -3
						&& dataId != -4) {
					FestivalDataLoader.loadById(this, festivalData, festivalData.eventId);
					isSolar = festivalData.isNormal == 1 ? true
							: false;

					handler.sendEmptyMessage(1);
				}

				notifyResult(false, true);
			} else if (requestCode == CHOOSE_COVER_DONE) {
				// Only the first picture and its orientation are used, by loadCoverImage.
				if (data != null) {
					ArrayList<String> resultRunnable = data
							.getStringArrayListExtra("pictures");
					ArrayList<Integer> orientations = data
							.getIntegerArrayListExtra("orientation");
					loadCoverImage(resultRunnable, orientations);
				}
			} else if (requestCode == 3000) {
				FestivalDataLoader.loadById(activity, festivalData,
						dataId);
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Runs on a worker thread and sets coverUrl there. An http picture is downloaded into the
	 * image cache at size 320, and its cached path is used, or the URL if none is returned. A
	 * local picture is rotated by its orientation and saved, and the saved path is used.
	 * CHOOSE_COVER_DONE is then posted so the UI and database update on the main thread.
	 */
	private void loadCoverImage(final ArrayList<String> pictures,
			final ArrayList<Integer> orientations) {
		if (pictures != null && pictures.size() > 0) {
			new Thread() {
				@Override
				public void run() {
					BitmapUtils dealBitmap = new BitmapUtils();
					int orientation = 0;
					if (orientations != null && orientations.size() > 0) {
						orientation = orientations.get(0);
					}
					String path = pictures.get(0);
					if (!TextUtils.isEmpty(path)) {
						// 如果是网络路径，则直接使用网络图片
						if (path.startsWith("http")) {
							String[] temp_url = ImageLoader
									.getInstance()
									.downloadImage(path,
											ThemeColors.imageCacheDir,
											320);
							handler.sendEmptyMessage(2001);
							coverUrl = !TextUtils.isEmpty(temp_url[0]) ? temp_url[0]
									: path;
						} else {
							// 对照片旋转,保存到本地
							if (!TextUtils.isEmpty(dealBitmap
									.saveNotebookPicture(path, orientation,
											false))) {
								coverUrl = dealBitmap
										.saveNotebookPicture(path, orientation,
												false);
							}

						}
					}

					if (!TextUtils.isEmpty(coverUrl)) {
						handler.sendEmptyMessage(CHOOSE_COVER_DONE);
					}
				}
			}.start();
		}
	}

	/**
	 * The same calendar date shows the "today" layout. Otherwise the day count adds 12 hours
	 * before integer division by one day. For example, 3 days 5 hours ahead gives (77 + 12) / 24 =
	 * 3, and 2 days 13 hours gives (61 + 12) / 24 = 3. For 1004 and 1005, past dates count days
	 * since, with the passed label. Other categories clamp negatives to 0 and start countdownText
	 * empty.
	 */
	public void updateCountdown() {
		Calendar currentCalendar = Calendar.getInstance();
		if (currentCalendar.get(Calendar.DATE) == targetCalendar
				.get(Calendar.DATE)
				&& currentCalendar.get(Calendar.MONTH) == targetCalendar
				.get(Calendar.MONTH)
				&& currentCalendar.get(Calendar.YEAR) == targetCalendar
				.get(Calendar.YEAR)) {
			timeStatusText.setText(R.string.jiuzai);
			remainNumText.setText(activity.getString(R.string.jin)
					+ activity.getString(R.string.tian));
			timeUnitText.setVisibility(View.GONE);
			setCountdownLayout(true);
		} else {
			timeUnitText.setVisibility(View.VISIBLE);
			int newRemain;
			long diffTime = targetCalendar.getTimeInMillis()
					- currentCalendar.getTimeInMillis();
			if (festivalData.subCatId != 1005
					&& festivalData.subCatId != 1004) {
				timeStatusText.setText(andHaveLabel);
				countdownText = "";
				newRemain = (int) ((targetCalendar.getTimeInMillis() + 12 * 3600 * 1000 - currentCalendar
						.getTimeInMillis()) / (24 * 3600 * 1000));
				if (newRemain < 0) {
					newRemain = 0;
				}
			} else {
				if (diffTime < 0) {
					newRemain = (int) ((currentCalendar.getTimeInMillis()
							+ 12 * 3600 * 1000 - targetCalendar
							.getTimeInMillis()) / (24 * 3600 * 1000));
					timeStatusText.setText(passedLabel);
					countdownText = passedLabel;
				} else {
					newRemain = (int) ((targetCalendar.getTimeInMillis()
							+ 12 * 3600 * 1000 - currentCalendar
							.getTimeInMillis()) / (24 * 3600 * 1000));
					timeStatusText.setText(andHaveLabel);
					countdownText = andHaveLabel;
				}
			}

			remainNumText.setText(CalendarUtils.formatTwoDigits(newRemain));
			setCountdownLayout(false);

			countdownText += newRemain + "天";
		}
	}

	/**
	 * The "today" state uses a 40sp number with a 3dp bottom margin and shows the extra view.
	 * Otherwise the number is 65sp with no bottom margin.
	 */
	private void setCountdownLayout(boolean isJiuZai) {

		LinearLayout.LayoutParams codelp = (LinearLayout.LayoutParams) remainNumText
				.getLayoutParams();
		if (isJiuZai) {
			findViewById(R.id.view_extra).setVisibility(View.VISIBLE);
			remainNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			codelp.setMargins(CalendarUtils.dipToPx(activity, 3), 0, 0,
					CalendarUtils.dipToPx(activity, 3));

		} else {
			findViewById(R.id.view_extra).setVisibility(View.GONE);
			remainNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65);
			codelp.setMargins(CalendarUtils.dipToPx(activity, 3), 0, 0, 0);
		}
		remainNumText.setLayoutParams(codelp);
	}

	/**
	 * isRing == 0 means no reminder. 1003 uses the birthday advance list when non-empty; other
	 * categories use the festival advance list. Both fall back to the single advanceMillis value.
	 */
	public void updateNotice() {
		if (festivalData.isRing == 0) {
			reminderText.setText(R.string.noNotice);
		} else {
			String noticeType = "";
			if (subCatId == 1003) {
				if (festivalData.birthdayData != null
						&& festivalData.birthdayData.advances != null
						&& festivalData.birthdayData.advances.length > 0) {
					noticeType = NoteTextHelper
							.getReminderText(festivalData.birthdayData.advances);
				} else {
					noticeType = NoteTextHelper
							.getTimedReminderText(festivalData.advanceMillis);
				}
			} else {
				if (festivalData.festivalData != null
						&& festivalData.festivalData.advances.length > 0) {
					noticeType = NoteTextHelper
							.getReminderText(festivalData.festivalData.advances);
				} else {
					noticeType = NoteTextHelper
							.getTimedReminderText(festivalData.advanceMillis);
				}
			}
			reminderText.setText(noticeType);
		}
	}

	/**
	 * Runs on a worker thread. It asks for an ad for slot 5 and this category, and posts the first
	 * one as AD_ITEM. An empty answer posts nothing, so the default cover stays.
	 */
	private void loadAdFromNet() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String adString = peacockManager.getUgcADFromNet(
						activity,
						5,
						"", festivalData.subCatId);
				AdListBean adListBean = null;
				if (!TextUtils.isEmpty(adString)) {
					adListBean = AdListBean.parse(adString,
							accountInfo);
				}
				if (adListBean != null
						&& adListBean.adList.size() > 0) {
					AdDex24Bean adBean = adListBean.adList
							.get(0);
					handler.obtainMessage(AD_ITEM, adBean).sendToTarget();
				}
			}
		}).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key-down back press is consumed. The main screen is opened first only when the
		// screen was not launched from a reminder and is alone on the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!fromRemind
					&& cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()) {
				Intent temp = new Intent(this, ECalendar.class);
				startActivity(temp);
			}
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread, so worker threads post cover and ad results here before any view
	 * changes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case CHOOSE_COVER_DONE:
				// After the cover is shown or reset, its value (possibly empty) is written into
				// the record's JSON. The record gets flag 6 and sync state 0, is saved, and the
				// change is reported.
				if (!TextUtils.isEmpty(coverUrl)) {
					changeCoverIcon.setVisibility(View.GONE);
					coverImage.loadImage(
							coverUrl, R.drawable.blank);
					gradientBgView.setVisibility(View.VISIBLE);
				} else {
					refreshBackground(false);
					gradientBgView.setVisibility(View.GONE);
					changeCoverIcon.setVisibility(View.VISIBLE);
				}
				try {
					JSONObject info;
					if (TextUtils.isEmpty(festivalData.data)) {
						info = new JSONObject();
					} else {
						info = new JSONObject(festivalData.data);
					}
					info.put("cover", coverUrl);

					CalendarDatabase database = CalendarDatabase
							.getInstance(activity);
					festivalData.flag = 6;
					festivalData.isSync = 0;
					festivalData.data = info.toString();
					database.updateTableData(festivalData);
					notifyResult(false, false);
				} catch (JSONException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
				break;
			case AD_ITEM:
				AdDex24Bean item = (AdDex24Bean) msg.obj;
				if (item != null) {
					adItem = item;
					// An ad without an image leaves the default cover and the change-cover icon.
					// An ad with one becomes the cover, and the gradient is shown only if the
					// image loads.
					if (TextUtils.isEmpty(adItem.imageUrl)) {
						hasAdCover = false;
						gradientBgView.setVisibility(View.GONE);
						changeCoverIcon.setVisibility(View.VISIBLE);
					} else {
						hasAdCover = true;
						coverImage.loadImage(
								adItem.imageUrl, R.drawable.blank, new ETNetImageView.ImageLoadListener() {

									@Override
									public void onLoadSuccess(ETNetImageView imageView) {
										gradientBgView
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadFailed(ETNetImageView imageView, String url) {
										gradientBgView.setVisibility(View.GONE);
									}
								});
						changeCoverIcon.setVisibility(View.GONE);
					}
				} else {
					hasAdCover = false;

					changeCoverIcon.setVisibility(View.VISIBLE);
					gradientBgView.setVisibility(View.GONE);
				}
				break;
			case 1:
				refreshUi(true);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Alpha is oldy divided by (cover height - nav height - 40dp), capped at 1, and values of 0.15
	 * or less become 0. For example, with a 720px cover, a 150px nav bar and 40dp = 120px, the
	 * divisor is 450; oldy 225 gives 0.5, which is alpha 127, and oldy 60 gives 0.13, which
	 * becomes 0.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		float alpha = oldy
				/ (float) (coverLayout.getHeight() - navLayout.getHeight() - CalendarUtils
						.dipToPx(activity, 40));
		if (alpha > 1) {
			alpha = 1;
		} else if (alpha <= 0.15f) {
			alpha = 0;
		}
		navLayout.getBackground().setAlpha((int) (255 * alpha));
	}
}
