/*
 * Builds and runs the header of a horoscope screen. It inflates the layout, works out which of the
 * twelve signs to show, and lets the user switch among five period tabs or pick another sign
 * through a dialog. Each tab change recolors the tabs, moves the underline and starts a worker
 * thread that either reuses a per-tab cache entry or fetches fresh data. The thread then posts to
 * a main-looper Handler, which closes the loading dialog and binds the result into rating bars and
 * text sections; the thread and the handler share the headerData field. An optional ad list is
 * loaded on another thread and laid out as a horizontal strip or a two-column grid.
 */
package cn.ralvitor.ecalendar.tools.astro;

import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.component.model.GridPosition;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.settings.CalendarSettings;
import cn.ralvitor.ecalendar.weather.FortuneFetcher;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AstroHeaderView implements View.OnClickListener {
	private final String tag = "AstroHeaderView";
	private TextView todayTab, tomorrowTab, weekTab, monthTab, yearTab;
	private LinearLayout adContainer, indexLayout;
	private LinearLayout progressLayout, loveLayout, careerLayout, wealthLayout, websiteLayout;
	private TextView overallNumText, healthText, compatibleSignText, luckyColorText;
	private TextView luckyNumberText, progressText, loveText, careerText;
	private TextView wealthText, websiteText;
	private TextView luckyOrientation, monthAdv, monthDis, luckyMonth, yearLuckyColor;
	private RatingBar overallRatingBar, loveRatingBar, careerRatingBar, wealthRatingBar;
	private ImageView astroImage;
	private ImageView starBgImage, star1Image, star2Image;
	private ImageView selectLine;
	private ViewFlipper allStarFlipper, astroStarFlipper;
	private RelativeLayout.LayoutParams selectLineParams;
	private LinearLayout monthDataLayout, yearDataLayout;
	private AstroMeteorView meteorView;
	/**
	 * Index into the four twelve-entry icon arrays and into signKeys; it stays -1 only until the
	 * constructor resolves a sign.
	 */
	private int astroIndex = -1;
	private String todayDate = "";
	private String tomorrowDate = "";
	private AstroBean headerData;
	private String[] signNames;
	private String[] astroNames;
	private String[] signKeys;
	private View rootView;
	private int month;
	private int day;
	/**
	 * Currently selected tab, 0 to 4. setAstroIndex passes it back to selectTab so that the same
	 * period reloads for the new sign.
	 */
	private int tabIndex = -1;
	private int itemWidth;
	private Activity activity;
	private PeacockManager mPeacockManager;
	private AdListBean adInfo;
	private AstroDialog astroSelectDialog;
	/**
	 * signIcons, starLightIcons, starIcons1 and starIcons2 are parallel arrays of twelve entries,
	 * all indexed by astroIndex in bindData, so their order must stay the same.
	 */
	private int[] signIcons = { R.drawable.ic_astro_baiyang, R.drawable.ic_astro_jinniu, R.drawable.ic_astro_shuangzi,
			R.drawable.ic_astro_juxie, R.drawable.ic_astro_shizi, R.drawable.ic_astro_chunv,
			R.drawable.ic_astro_tianping, R.drawable.ic_astro_tianxie, R.drawable.ic_astro_sheshou,
			R.drawable.ic_astro_mojie, R.drawable.ic_astro_shuiping, R.drawable.ic_astro_shuangyu };

	private int[] starLightIcons = { R.drawable.ic_astro_star_light_baiyang, R.drawable.ic_astro_star_light_jinniu,
			R.drawable.ic_astro_star_light_shuangzi, R.drawable.ic_astro_star_light_juxie,
			R.drawable.ic_astro_star_light_shizi, R.drawable.ic_astro_star_light_chunv,
			R.drawable.ic_astro_star_light_tianping, R.drawable.ic_astro_star_light_tianxie,
			R.drawable.ic_astro_star_light_sheshou, R.drawable.ic_astro_star_light_mojie,
			R.drawable.ic_astro_star_light_shuiping, R.drawable.ic_astro_star_light_shuangyu, };

	private int[] starIcons1 = { R.drawable.ic_astro_star_baiyang_1, R.drawable.ic_astro_star_jinniu_1,
			R.drawable.ic_astro_star_shuangzi_1, R.drawable.ic_astro_star_juxie_1, R.drawable.ic_astro_star_shizi_1,
			R.drawable.ic_astro_star_chunv_1, R.drawable.ic_astro_star_tianping_1, R.drawable.ic_astro_star_tianxie_1,
			R.drawable.ic_astro_star_sheshou_1, R.drawable.ic_astro_star_mojie_1, R.drawable.ic_astro_star_shuiping_1,
			R.drawable.ic_astro_star_shuangyu_1 };

	private int[] starIcons2 = { R.drawable.ic_astro_star_baiyang_2, R.drawable.ic_astro_star_jinniu_2,
			R.drawable.ic_astro_star_shuangzi_2, R.drawable.ic_astro_star_juxie_2, R.drawable.ic_astro_star_shizi_2,
			R.drawable.ic_astro_star_chunv_2, R.drawable.ic_astro_star_tianping_2, R.drawable.ic_astro_star_tianxie_2,
			R.drawable.ic_astro_star_sheshou_2, R.drawable.ic_astro_star_mojie_2, R.drawable.ic_astro_star_shuiping_2,
			R.drawable.ic_astro_star_shuangyu_2 };

	/**
	 * Read once in the constructor; onClick uses it to decide whether button1 only finishes the
	 * activity or first starts ECalendar.
	 */
	private boolean isMember = false;
	/**
	 * Set by selectTab to "day", "week", "month" or "year"; bindData uses it to choose which of
	 * the index, month and year blocks is visible.
	 */
	private String dateType = "";

	/**
	 * Both dates are formatted as yyyyMMdd, so a cached entry's date can be compared as a plain
	 * string. An astroIndex of 0 or more is used as given; a negative one falls back to the stored
	 * setting written by setAstroIndex. If that setting is empty, the sign comes from today's
	 * month and day; if it fails to parse, the sign comes from the advanced calendar's month and
	 * day.
	 */
	public AstroHeaderView(Activity a, int astroIndex) {
		activity = a;
		rootView = LayoutInflater.from(activity).inflate(R.layout.astro_view_list_header, null);
		Calendar cal = Calendar.getInstance();
		isMember = ApplicationManager.getInstance().isOverlayVisible();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		todayDate = sdf.format(cal.getTime());
		// The clone keeps today's date before cal is moved forward one day to produce
		// tomorrowDate.
		Calendar today = (Calendar) cal.clone();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		tomorrowDate = sdf.format(cal.getTime());
		signNames = activity.getResources().getStringArray(R.array.astro_name);
		signKeys = activity.getResources().getStringArray(R.array.astro_key);
		AppSettings mSP = AppSettings.getInstance(activity);
		if (astroIndex >= 0) {
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			this.astroIndex = astroIndex;
		} else {
			String astro = mSP.getThirdCustomText();
			if (TextUtils.isEmpty(astro)) {
				month = today.get(Calendar.MONTH) + 1;
				day = today.get(Calendar.DAY_OF_MONTH);
				this.astroIndex = CalendarUtils.getAstroIndex(month, day);
			} else {
				try {
					int sign = Integer.parseInt(astro);
					this.astroIndex = sign;
				} catch (Exception e) {
					month = cal.get(Calendar.MONTH) + 1;
					day = cal.get(Calendar.DAY_OF_MONTH);
					this.astroIndex = CalendarUtils.getAstroIndex(month, day);
				}
			}
		}
		astroNames = a.getResources().getStringArray(R.array.astro);
		// initViews must run before selectTab(0), because selectTab needs the tab views, the
		// underline params, itemWidth and the already loaded signKeys.
		initViews();
		selectTab(0);
		if (!AppInfoManager.getInstance().isSyncValid())
			loadAdData();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Any exception from the meteor view is printed and swallowed, so callers can pause or resume
	 * without guarding.
	 */
	public void pauseMeteor() {
		try {
			meteorView.stop();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	public void resumeMeteor() {
		try {
			meteorView.start();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		// The width is split into five equal tab slots after 24dp is taken off. For example, if
		// the screen width is 1080 and dipToPx returns 72 for 24dp, each slot is (1080 - 72) / 5 =
		// 201 pixels with integer division.
		itemWidth = (ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 24.0F)) / 5;
		mPeacockManager = PeacockManager.getInstance(activity, ThemeColors.appId);
		View line1 = rootView.findViewById(R.id.line_1);
		View line2 = rootView.findViewById(R.id.line_2);
		// setLayerType exists only from API 11, hence the version check; the two line views are
		// drawn in software from then on.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		meteorView = (AstroMeteorView) rootView.findViewById(R.id.astro_meteor);
		allStarFlipper = (ViewFlipper) rootView.findViewById(R.id.fipper_all_star);
		astroStarFlipper = (ViewFlipper) rootView.findViewById(R.id.fipper_astro_star);
		starBgImage = (ImageView) rootView.findViewById(R.id.img_astro_star_bg);
		star1Image = (ImageView) rootView.findViewById(R.id.img_astro_star_1);
		star2Image = (ImageView) rootView.findViewById(R.id.img_astro_star_2);
		astroImage = (ImageView) rootView.findViewById(R.id.img_astro);
		overallRatingBar = (RatingBar) rootView.findViewById(R.id.RatingBar_astro_zongheyunshi);
		loveRatingBar = (RatingBar) rootView.findViewById(R.id.RatingBar_astro_aiqingyunshi);
		careerRatingBar = (RatingBar) rootView.findViewById(R.id.RatingBar_astro_gongzuozhuangkuang);
		wealthRatingBar = (RatingBar) rootView.findViewById(R.id.RatingBar_astro_licaitouzi);
		selectLine = (ImageView) rootView.findViewById(R.id.img_select_line);
		selectLineParams = (RelativeLayout.LayoutParams) selectLine.getLayoutParams();
		todayTab = (TextView) rootView.findViewById(R.id.tv_today);
		adContainer = (LinearLayout) rootView.findViewById(R.id.ll_ad_content);
		tomorrowTab = (TextView) rootView.findViewById(R.id.tv_tomorrow);
		weekTab = (TextView) rootView.findViewById(R.id.tv_week);
		monthTab = (TextView) rootView.findViewById(R.id.tv_month);
		yearTab = (TextView) rootView.findViewById(R.id.tv_year);
		overallNumText = (TextView) rootView.findViewById(R.id.tv_zongheyunshi_num);
		healthText = (TextView) rootView.findViewById(R.id.textView_astro_jiankangzhishu);
		luckyColorText = (TextView) rootView.findViewById(R.id.TextView_astro_xinyunyanse);
		luckyNumberText = (TextView) rootView.findViewById(R.id.TextView_astro_xingyunshuzi);
		compatibleSignText = (TextView) rootView.findViewById(R.id.TextView_astro_supeixingzuo);
		progressText = (TextView) rootView.findViewById(R.id.textView_astro_yunshijiedu);
		loveText = (TextView) rootView.findViewById(R.id.TextView_astro_aiqingyun);
		careerText = (TextView) rootView.findViewById(R.id.TextView_astro_shiyeyun);
		wealthText = (TextView) rootView.findViewById(R.id.TextView_astro_caiyun);
		websiteText = (TextView) rootView.findViewById(R.id.TextView_astro_website);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_astro_yunshijiedu);
		loveLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_astro_aiqingyun);
		careerLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_astro_shiyeyun);
		wealthLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_astro_caiyun);
		websiteLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_astro_website);
		// The detail sections start hidden, and bindData shows each one only when its text is
		// non-empty.
		progressLayout.setVisibility(View.GONE);
		loveLayout.setVisibility(View.GONE);
		careerLayout.setVisibility(View.GONE);
		wealthLayout.setVisibility(View.GONE);
		websiteLayout.setVisibility(View.GONE);
		websiteLayout.setOnClickListener(this);
		todayTab.setOnClickListener(this);
		tomorrowTab.setOnClickListener(this);
		weekTab.setOnClickListener(this);
		monthTab.setOnClickListener(this);
		yearTab.setOnClickListener(this);
		astroImage.setOnClickListener(this);
		indexLayout = (LinearLayout) rootView.findViewById(R.id.layout_zhishu);
		monthDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_4month_data);
		yearDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_4year_data);
		luckyOrientation = (TextView) rootView.findViewById(R.id.tv_lucky_oritation);
		monthAdv = (TextView) rootView.findViewById(R.id.tv_month_adv);
		monthDis = (TextView) rootView.findViewById(R.id.tv_month_dis);
		luckyMonth = (TextView) rootView.findViewById(R.id.tv_lucky_month);
		yearLuckyColor = (TextView) rootView.findViewById(R.id.tv_year_luckycolor);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// CalendarUtils.handleUrl gets the first chance at the link; only when it returns false is
		// WebViewActivity opened with the title and URL as extras. Nothing happens before data has
		// been bound.
		case R.id.LinearLayout_astro_website:
			if (headerData != null) {
				if (!CalendarUtils.handleUrl(activity, headerData.websiteUrl)) {
					Intent webViewActivity = new Intent(activity, WebViewActivity.class);
					webViewActivity.putExtra("webTitle", headerData.websiteTitle);
					webViewActivity.putExtra("webUrl", headerData.websiteUrl);
					activity.startActivity(webViewActivity);
				}
			}
			break;
		case R.id.button1:
			if (isMember)
				activity.finish();
			else {
				Intent intent = new Intent(activity, ECalendar.class);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		// Returning while a dialog is still showing keeps a second tap from stacking another
		// dialog. The new dialog starts on the current sign and reports picks through
		// selectListener.
		case R.id.img_astro:
			if (astroSelectDialog != null && astroSelectDialog.isShowing())
				return;

			astroSelectDialog = new AstroDialog(activity, selectListener);
			astroSelectDialog.setSelectedIndex(astroIndex);
			astroSelectDialog.show();
			AdEventTracker.trackEvent("change", -1, 5, 0, "", "");
			break;
		// Each tab sends a tab_change and a page_view event. Ids -1001 to -1005 and position
		// strings -1.2.1 to -1.2.5 follow the tab order today, tomorrow, week, month, year.
		case R.id.tv_today:
			selectTab(0);
			AdEventTracker.trackEvent("tab_change", -1001, 5, 0, "-1.2.1", "");
			AdEventTracker.trackEvent("page_view", -1001, 5, 0, "-1.2.1", "");
			break;
		case R.id.tv_tomorrow:
			selectTab(1);
			AdEventTracker.trackEvent("tab_change", -1002, 5, 0, "-1.2.2", "");
			AdEventTracker.trackEvent("page_view", -1002, 5, 0, "-1.2.2", "");
			break;
		case R.id.tv_week:
			selectTab(2);
			AdEventTracker.trackEvent("tab_change", -1003, 5, 0, "-1.2.3", "");
			AdEventTracker.trackEvent("page_view", -1003, 5, 0, "-1.2.3", "");
			break;
		case R.id.tv_month:
			selectTab(3);
			AdEventTracker.trackEvent("tab_change", -1004, 5, 0, "-1.2.4", "");
			AdEventTracker.trackEvent("page_view", -1004, 5, 0, "-1.2.4", "");
			break;
		case R.id.tv_year:
			selectTab(4);
			AdEventTracker.trackEvent("tab_change", -1005, 5, 0, "-1.2.5", "");
			AdEventTracker.trackEvent("page_view", -1005, 5, 0, "-1.2.5", "");
			break;
		default:
			break;
		}
	}

	/**
	 * Called from AstroDialog with the chosen position. Passing true makes setAstroIndex also
	 * broadcast the change.
	 */
	AstroDialog.SelectListener selectListener = new AstroDialog.SelectListener() {

		@Override
		public void onSelected(int position) {
			setAstroIndex(position, true);
		}

	};

	/**
	 * A null argument returns at once, which happens when loading left headerData null. Any
	 * exception inside, such as a null text field, stops binding at that point: the remaining
	 * views keep their old content and the error is only printed.
	 */
	public void bindData(AstroBean data) {
		if (data == null)
			return;
		try {
			astroImage.setImageResource(signIcons[astroIndex]);
			starBgImage.setImageResource(starLightIcons[astroIndex]);
			star1Image.setImageResource(starIcons1[astroIndex]);
			star2Image.setImageResource(starIcons2[astroIndex]);
			astroStarFlipper.startFlipping();
			allStarFlipper.startFlipping();
			// Each score is doubled before being set as bar progress, so a score of 4 gives
			// progress 8; the number text shows the raw score.
			overallRatingBar.setProgress(data.overallScore * 2);
			loveRatingBar.setProgress(data.loveScore * 2);
			careerRatingBar.setProgress(data.workScore * 2);
			wealthRatingBar.setProgress(data.wealthScore * 2);
			overallNumText.setText(data.overallScore + "");
			healthText.setText(data.health.trim());
			compatibleSignText.setText(data.compatibility.trim());
			luckyColorText.setText(data.luckyColor.trim());
			luckyNumberText.setText(data.luckyNumber.trim());
			progressText.setText(data.fortuneText.trim());
			loveText.setText(data.loveFortune.trim());
			careerText.setText(data.careerFortune.trim());
			wealthText.setText(data.wealthFortune.trim());
			websiteText.setText(activity.getString(R.string.come_from) + data.websiteTitle.trim());
			progressLayout.setVisibility(data.fortuneText.equals("") ? View.GONE : View.VISIBLE);
			loveLayout.setVisibility(data.loveFortune.equals("") ? View.GONE : View.VISIBLE);
			careerLayout.setVisibility(data.careerFortune.equals("") ? View.GONE : View.VISIBLE);
			wealthLayout.setVisibility(data.wealthFortune.equals("") ? View.GONE : View.VISIBLE);
			websiteLayout.setVisibility(data.websiteUrl.equals("") ? View.GONE : View.VISIBLE);
			// Both day tabs and the week tab use the index block. Month and year each swap in
			// their own block, and any other dateType leaves visibility unchanged.
			if (TextUtils.equals(dateType, "day") || TextUtils.equals(dateType, "week")) {
				indexLayout.setVisibility(View.VISIBLE);
				monthDataLayout.setVisibility(View.GONE);
				yearDataLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals(dateType, "month")) {
				indexLayout.setVisibility(View.GONE);
				monthDataLayout.setVisibility(View.VISIBLE);
				yearDataLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals(dateType, "year")) {
				indexLayout.setVisibility(View.GONE);
				monthDataLayout.setVisibility(View.GONE);
				yearDataLayout.setVisibility(View.VISIBLE);
			}
			luckyOrientation.setText(data.luckyDirection.trim());
			monthAdv.setText(data.monthGood.trim());
			monthDis.setText(data.monthBad.trim());
			luckyMonth.setText(data.luckyMonth.trim());
			yearLuckyColor.setText(data.luckyColor.trim());
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * A position of -1 is ignored, which covers a call before any tab was chosen. Only position 1
	 * uses tomorrowDate; today, week, month and year all send todayDate and differ only in
	 * dateType.
	 */
	private void selectTab(int position) {
		if (position == -1)
			return;
		tabIndex = position;
		String date = "";
		switch (position) {
		case 0:
			todayTab.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
			tomorrowTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			weekTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			monthTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			yearTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			date = todayDate;
			dateType = "day";
			break;
		case 1:
			todayTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			tomorrowTab.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
			weekTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			monthTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			yearTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			date = tomorrowDate;
			dateType = "day";
			break;
		case 2:
			todayTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			tomorrowTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			weekTab.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
			monthTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			yearTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			date = todayDate;
			dateType = "week";
			break;
		case 3:
			todayTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			tomorrowTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			weekTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			monthTab.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
			yearTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			date = todayDate;
			dateType = "month";
			break;
		case 4:
			todayTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			tomorrowTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			weekTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			monthTab.setTextColor(activity.getResources().getColor(R.color.color_333333));
			yearTab.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
			date = todayDate;
			dateType = "year";
			break;
		default:
			break;
		}
		// The underline is centered in its slot and then moved left by 8dp. For example, with
		// itemWidth 201 and dipToPx returning 24 for 8dp, position 2 gives 402 + 100 - 24 = 478.
		selectLineParams.leftMargin = itemWidth * position + itemWidth / 2 - CalendarUtils.dipToPx(activity, 8.0F);
		selectLine.setLayoutParams(selectLineParams);
		// The application context goes to the worker thread, and the tab position becomes the
		// cache slot number.
		loadAstroData(activity.getApplicationContext(), date, signKeys[astroIndex], position, dateType);
	}

	/**
	 * The thread first posts message 1 so the main thread shows the loading dialog. Message 4 is
	 * posted at the end even after an exception, so the dialog is always cancelled and bindData
	 * runs with whatever headerData holds.
	 */
	private void loadAstroData(final Context appContext, final String date, final String type, final int index,
			final String dateType) {
		Thread loadThread = new Thread() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				FortuneFetcher fetcher = new FortuneFetcher();
				try {
					CacheManager mCacheManager = CacheManager.getInstance(appContext);
					// The cache key depends only on the tab position, not on the sign, so each tab
					// keeps one slot that is overwritten whenever the sign or date no longer
					// matches. Column 2 of the row holds the JSON text.
					Cursor c = mCacheManager.queryCache("AstroHeaderView_" + index);
					if (c != null && c.moveToFirst()) {
						headerData = new AstroBean();
						headerData.parseJson(c.getString(2));
					} else
						headerData = null;
					if (c != null) {
						c.close();
					}
					// Cached data is reused only when it is valid for the same date and sign
					if (headerData != null && headerData.status == 1 && headerData.date.equals(date)
							&& headerData.type.toLowerCase().equals(type.toLowerCase())) {

					} else {
						// If the fetch result is null, toJson throws; the catch then leaves
						// headerData null and bindData skips it.
						headerData = fetcher.fetchFortune(appContext, date, type, dateType);
						mCacheManager.saveCache("AstroHeaderView_" + index, headerData.toJson(), new Date().getTime());
						// Only the today tab also stores its result under the sign's type name, as
						// a second cache entry.
						if (index == 0)
							mCacheManager.saveCache(headerData.getTypeName(), headerData.toJson(), new Date().getTime());
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
				handler.sendEmptyMessage(4);
			}
		};
		loadThread.start();
	}

	private Dialog loadingDialog;
	/**
	 * Bound to the main looper, so view work posted from the worker threads runs on the UI thread.
	 * Message 1 creates the loading dialog, 4 closes it and binds headerData, and 1000 renders the
	 * ads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingDialog = CalendarUtils.createLoadingDialog(activity,
						activity.getResources().getString(R.string.loading), true);
				loadingDialog.setCanceledOnTouchOutside(false);
				break;
			case 4:
				if (loadingDialog != null)
					loadingDialog.cancel();
				bindData(headerData);
				break;
			case 1000:
				renderAdViews();
				break;
			}
		}
	};

	/**
	 * The raw ad JSON is parsed into adInfo on a background thread, and message 1000 moves
	 * rendering to the main thread. If fetching or parsing throws, no message is sent and the ad
	 * container keeps its layout state.
	 */
	private void loadAdData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String _ad = mPeacockManager.getCommonADJSONData(activity, 52, "horoscope_icon");
					adInfo = AdListBean.parse(_ad, AppPreferences.getInstance(activity));

					handler.sendEmptyMessage(1000);
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}

		}).start();

	}

	private void renderAdViews() {
		try {
			// A missing or empty ad list hides the container. The catch at the end also hides it
			// if layout building fails partway.
			if (adInfo == null || adInfo.adList.size() <= 0) {
				adContainer.setVisibility(View.GONE);
			} else {
				final int count = adInfo.adList.size();
				adContainer.setVisibility(View.VISIBLE);
				// Old children are removed first, so re-rendering through refreshAdViews does not
				// duplicate ads.
				adContainer.removeAllViews();
				if (CalendarSettings.isHorizontalLayout()) {
					adContainer.setOrientation(LinearLayout.HORIZONTAL);
					int margin = CalendarUtils.dipToPx(activity, 8.0F);
					for (int i = 0; i < count; i++) {
						final AdDex24Bean bean = adInfo.adList.get(i);
						final ETADLayout adLayout = new ETADLayout(activity);
						adLayout.setTongjiParams(bean.adId, 5, 0);
						// The position string includes the current tab and the 1-based ad number;
						// for example, the second ad on the month tab (tabIndex 3) gives
						// -1.2.4.2.2.
						adLayout.setPosInfo("", "-1.2." + (tabIndex + 1) + ".2." + (i + 1), "");
						ETNetworkImageView imageView = new ETNetworkImageView(activity);
						// Each strip cell is a third of the screen wide with a 2.5:1 aspect, so
						// 1080 pixels gives 360 by 144.
						float width = ThemeColors.screenWidth * 1.0f / 3;
						RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int) width,
								(int) (width / 2.5f));
						imageView.setLayoutParams(backParams);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.loadImage(bean.iconUrl, -1);
						adLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								adLayout.openAd(bean);
							}
						});
						adLayout.addView(imageView);
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.leftMargin = margin;
						adContainer.addView(adLayout, params);
					}
				} else {
					adContainer.setOrientation(LinearLayout.VERTICAL);
					// Rows are count divided by two, rounded up: five ads give three rows, and the
					// last row holds ad index 4 plus a placeholder.
					int rows = 0;
					if (count % 2 > 0) {
						rows = count / 2 + 1;
					} else {
						rows = count / 2;
					}
					int allW = ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 12.0F) * 2;
					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(allW,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rowParams.setMargins(0, 0, 0, CalendarUtils.dipToPx(activity, 8.0F));
					// Zero width with weight 1 splits each row evenly between its two cells. The
					// 4dp inner margins together leave an 8dp gap, and the two params objects are
					// shared by every cell.
					LinearLayout.LayoutParams rightCellParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams leftCellParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rightCellParams.setMargins(CalendarUtils.dipToPx(activity, 4.0F), 0, 0, 0);
					leftCellParams.setMargins(0, 0, CalendarUtils.dipToPx(activity, 4.0F), 0);
					for (int i = 0; i < rows; i++) {
						LinearLayout row = new LinearLayout(activity);
						row.setLayoutParams(rowParams);
						row.setOrientation(LinearLayout.HORIZONTAL);
						for (int j = 0; j < 2; j++) {
							int index = i * 2 + j;
							rightCellParams.weight = 1f;
							leftCellParams.weight = 1f;
							if (index < count) {
								final AdDex24Bean bean = adInfo.adList.get(index);
								final ETADLayout adLayout = new ETADLayout(activity);
								if (j == 0)
									adLayout.setLayoutParams(leftCellParams);
								else
									adLayout.setLayoutParams(rightCellParams);
								adLayout.setTongjiParams(bean.adId, 5, 0);
								adLayout.setPosInfo("", "-1.2." + (tabIndex + 1) + ".2." + (index + 1), "");
								ETNetworkImageView imageView = new ETNetworkImageView(activity);
								RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										CalendarUtils.dipToPx(activity, 65.0F));
								imageView.setLayoutParams(backParams);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.loadImage(bean.iconUrl, -1);
								adLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										adLayout.openAd(bean);
									}
								});
								adLayout.addView(imageView);
								row.addView(adLayout);
							} else {
								// Placeholder keeps the last single ad at half width
								View spaceView = new View(activity);
								if (j == 0)
									spaceView.setLayoutParams(leftCellParams);
								else
									spaceView.setLayoutParams(rightCellParams);
								spaceView.setVisibility(View.INVISIBLE);
								row.addView(spaceView);
							}
						}
						adContainer.addView(row);
					}
				}
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			adContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Nothing happens when the sign is unchanged. Otherwise the index is stored as text, which the
	 * constructor reads back when no index is given, and the current tab reloads for the new sign.
	 */
	public void setAstroIndex(int index, boolean postEvent) {
		if (astroIndex != index) {
			AppSettings mSP = AppSettings.getInstance(activity);
			mSP.setThirdCustomText(index + "");
			astroIndex = index;
			selectTab(tabIndex);
			// The dialog listener passes true, so a GridPosition for the new index goes out
			// through de.greenrobot.event.EventBus.getDefault().
			if (postEvent)
				de.greenrobot.event.EventBus.getDefault().post(new GridPosition(index, 2));
		}
	}

	/**
	 * Sends message 1000 so the ads are rebuilt on the main thread from the current adInfo, with
	 * position strings using the tab selected now.
	 */
	public void refreshAdViews(){
		handler.obtainMessage(1000).sendToTarget();
	}
}
