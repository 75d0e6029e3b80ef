/*
 * Shows one day of the Chinese almanac in a RelativeLayout: the Gregorian title, the lunar date
 * and ganzhi header, twelve two-hour period cells marked 吉 or 凶, the yi/ji lists and the spirit
 * and direction rows, plus several ad slots. setDate is the entry point for a date change. It
 * stores year, month and date, and then setData, nongli, setTime and setYiJi each read those
 * fields and refill their own part of the layout. It also posts a delayed msgRefresh so that
 * handlerMessage re-checks ad exposure. The constructor builds the view tree in initViews before
 * getAdFromNet fills the banner, icon and grid ads; a background thread groups hot/big ads and
 * hands them back through almanacHandler.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.FestivalIdUtils;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.module.main.component.widget.BannerAndItemPoffAdView;
import cn.ralvitor.ecalendar.module.main.component.widget.HuangLiPoffAdView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.wheel.WheelDatePickerDialog;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ChannelManager.HandlerCallback so that messages posted to almanacHandler arrive in
 * handlerMessage on this object.
 */
public class AlmanacView extends RelativeLayout implements View.OnClickListener, ChannelManager.HandlerCallback {
	private Activity activity;
	private ETAlmanacTextView tvDate;
	private TextView tvYear;
	/**
	 * The currently shown Gregorian date, with a 1-based month. All three start at 0 until setDate
	 * is first called, and every fill method reads these fields instead of taking parameters.
	 */
	public int month, date;
	public int year;
	private ListView listView;
	private CnNongLiManager nongLiManager;
	private String[] shiJiNames;
	/**
	 * Filled by nongli from CnNongLiManager's month and day tables and read only by
	 * getShareContent; it stays empty until nongli has run.
	 */
	private String lunarDateText = "";
	/**
	 * After setTime these point at the gan, zhi and 吉/凶 TextViews of the current two-hour period
	 * when today is shown, and are null for any other day. applyThemeColors uses them to re-tint
	 * that cell.
	 */
	private TextView zhiText, ganText, bottomText;
	private LinearLayout llThreeAds;
	private LinearLayout llBg1 ;
	private LinearLayout llBg2 ;
	private LinearLayout llHotBigAds;
	private GridViewInScrollView gvBottomAd;
	private AlmanacCalculator config;
	private ImageView almanacLine, gvAdLine, hotBigLine;
	private ETBannerView appsBanner;
	private LinearLayout llFourAds;
	private LinearLayout appsIndicator;
	private AdListBean adListBean;
	private TextView textDaoli;
	private ETADLayout bannerEaAd;
	private WheelDatePickerDialog wheelDialog;
	private ETADLayout etExpandMore;
	private View viewDivider;
	
	/**
	 * Message codes for almanacHandler: msgRefresh leads to refreshAds, and msgHotBigLoaded builds
	 * the hot/big ad card from hotBigAds.
	 */
	private final int msgRefresh = 106;
	private final int msgHotBigLoaded = 107;
	private ImageView expandArrow;
	private TextView tvViewMore;
	/**
	 * The today fields are read from the clock once, in initViews, and are not updated later, so
	 * "today" means the day the view was built.
	 */
	private int todayYear;
	private ImageView bookIcon;

	private int todayMonth;
	private int todayDate;
	/**
	 * Nine clickable spirit rows, at slots 0–8. On a tap, onClick sends slot+2 as jumpToItem and
	 * passes directionColors at the same slot as the event id to AdEventTracker.
	 */
	private View[] directionViews = new View[9];
	private int[] directionColors=new int[9];
	private TextView jiriSearchText;
	private DirectionItem fuItem, caiItem, yangGuiItem, xiItem, wuXingItem, zhiShenItem, chongShaItem,
			pengZuItem, starXiuItem, jiShenItem, xiongShenItem, sheShenItem, taiShenItem;
	private TextView tvYi, tvJi, tvLuopan, tvTimeYiji, tvViewBaihua;
	private LinearLayout timeJiXiongLayout;

	private ImageView nextDateButton, prevDateButton, todayButton;
	private ObservableScrollView scrollView;
	private TextView titleDateText;
	
	/**
	 * The fields are stored before the fill calls because those calls take no arguments. The
	 * equality check skips all UI work, and any new refresh message, when the date has not
	 * changed.
	 */
	public void setDate(int year, int month, int date) {
		if(this.year == year && this.month == month && this.date == date)return;
		/**日历控件选择日期reload数据*/
		this.year = year;
		this.month = month;
		this.date = date;
		setData();
		nongli();
		setTime();
		setYiJi();

		// Removing a pending msgRefresh before posting a new one debounces rapid date steps: if
		// several taps land within 300 ms, only the last one reaches refreshAds.
		if (almanacHandler.hasMessages(msgRefresh)) {
			almanacHandler.removeMessages(msgRefresh);
		}
		almanacHandler.sendEmptyMessageDelayed(msgRefresh, 300);
	}

	/**
	 * Each element of calDayTimeCyclical is an int array. Index [0] is a cyclical index that
	 * becomes a two-character gan-zhi text, and [1] is 1 for 吉; any other value shows 凶. With
	 * fewer than 12 entries the whole row is hidden and the cells keep their earlier text.
	 */
	private void setTime() {
		ArrayList time = nongLiManager.calDayTimeCyclical(year, month, date);
		
		if(time.size() < 12){
			timeJiXiongLayout.setVisibility(View.GONE);
			return;
		}
		else{
			timeJiXiongLayout.setVisibility(View.VISIBLE);
		}
		// The period index matters only when the shown date equals today.
		int currentHour = getCurrentOldTimeIndex();
		TextView currentBottom = null;
		TextView currentGan = null;
		TextView currentZhi = null;
		
		for(int i=0;i<12;i++){
			TextView tvgan = ((TextView) timeLayouts[i]
					.findViewById(R.id.tv_gan));
			TextView tvzhi = ((TextView) timeLayouts[i]
					.findViewById(R.id.tv_zhi));
			TextView tvbottom = ((TextView) timeLayouts[i]
					.findViewById(R.id.tv_bottom));
			// Only today's cell at the current period index gets the theme color. Every other
			// cell, and all cells of any other day, are reset to color_333333, so a highlight from
			// the previous date does not linger.
			if (date == todayDate && year == todayYear && month == todayMonth ) {
				if(currentHour == i){
					tvgan.setTextColor(ThemeColors.themeColor);
					tvbottom.setTextColor(ThemeColors.themeColor);
					tvzhi.setTextColor(ThemeColors.themeColor);
					currentBottom = tvbottom;
					currentGan = tvgan;
					currentZhi = tvzhi;
				}else{
					tvgan.setTextColor(activity.getResources().getColor(
							R.color.color_333333));
					tvbottom.setTextColor(activity.getResources().getColor(
							R.color.color_333333));
					tvzhi.setTextColor(activity.getResources().getColor(
							R.color.color_333333));
				}
			} else {
				tvgan.setTextColor(activity.getResources().getColor(
						R.color.color_333333));
				tvbottom.setTextColor(activity.getResources().getColor(
						R.color.color_333333));
				tvzhi.setTextColor(activity.getResources().getColor(
						R.color.color_333333));
			}
			int[] ja = (int[]) time.get(i);
			StringBuilder sb = new StringBuilder(nongLiManager.cyclicalm(ja[0]));
			// The cyclical text is split character by character into gan and zhi. A result shorter
			// than two characters leaves both TextViews unchanged.
			if(sb.length()>1){
				tvgan.setText(String.valueOf(sb.charAt(0)));
				tvzhi.setText(String.valueOf(sb.charAt(1)));
			}
			tvbottom.setText(ja[1] == 1 ? "吉":"凶");
			// These run on every pass, but the locals change only at the matching index, so the
			// fields end as today's current-period views or as null.
			bottomText = currentBottom;
			ganText = currentGan;
			zhiText = currentZhi;
		}
	}

	/**
	 * Writes the title with zero-padded month and day, so month 3 and day 5 become 03 and 05. The
	 * back-to-today button is hidden when the shown date equals the stored today.
	 */
	private void setData() {
		titleDateText.setText(year + "年" + (month < 10 ? "0" + month : month)
				+ "月" + (date < 10 ? "0" + date : date) + "日");
		
		
		if (todayYear == year && todayMonth == month && todayDate == date) {
			this.todayButton.setVisibility(View.GONE);
		} else {
			this.todayButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Set by setYiJi from almanacDay.zhuShen split on "&". onClick passes the whole array to
	 * CompassActivity, so it is null until setYiJi has run.
	 */
	private String[] zhuShenNames;
	/**
	 * Uses the calGongliToNongli result as follows: [0] is the lunar year for the zodiac animal,
	 * [1] and [2] are the lunar month and day (1-based, hence the -1 table indexes), [3] to [5]
	 * are the cyclical year, month and day indexes, and [6] is compared with 1 to decide whether
	 * an extra glyph is prefixed.
	 */
	private void nongli() {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, date);
		String week = getShortChineseWeek(year, month, date);// 周几
		
		long[] nd = nongLiManager.calGongliToNongli(year, month, date);
		String animalsYear = nongLiManager.AnimalsYear((int) nd[0]);// 属相
		String cyclicalDate = nongLiManager.cyclicalm((int) nd[3]) + "年";// 天干地支
		lunarDateText = CnNongLiManager.lunarMonth[(int) nd[1] - 1]
				+ CnNongLiManager.lunarDate[(int) nd[2] - 1];
		
		String cyclicalMonthString = nongLiManager.cyclicalm((int) nd[4]) + "月";
		String cyclicalDayString = nongLiManager.cyclicalm((int) nd[5]) + "日";
		
		// The week label wraps two string resources around the week number, which
		// CalendarUtils.numberToText turns into text. getWeekOfYear follows the user's
		// first-day-of-week setting.
		String monthDateDitu = activity.getString(R.string.str_rank_di)
				+ CalendarUtils.numberToText(
						getWeekOfYear(year, month, date))
				+ activity.getString(R.string.str_week); // 第几周

		tvYear.setText(cyclicalDate + " " + cyclicalMonthString + " "
				+ cyclicalDayString + "[属" + animalsYear + "] " + week + " "
				+ monthDateDitu + " ");
		// The large date uses the LunarNameTables names, while the shared text uses
		// CnNongLiManager's tables. Both are indexed by lunar month and day minus one.
		String shownLunarDate = ((nd[6] == 1l) ? "\uE699" : "")
				+ LunarNameTables.monthNames[(int) nd[1] - 1]
				+ LunarNameTables.dayNames[(int) nd[2] - 1];
		
		tvDate.setText(shownLunarDate);
		textDaoli.setText(AlmanacUtils.getHuangdiYear(year, month, date));
		String lijieText = "";
		// Two solar terms are checked per Gregorian month, at term indexes 2(m-1) and 2(m-1)+1;
		// for example, month 3 checks terms 4 and 5. If the shown day equals either returned day,
		// that term's name is displayed.
		CnNongLiManager lunar=new CnNongLiManager();
		int firstTermDay = lunar.getJieqi(year, (month - 1) * 2);
		int secondTermDay = lunar.getJieqi(year, (month - 1) * 2 + 1);
		if(date ==firstTermDay){
			lijieText = lunar.jieqi[(month - 1) * 2];
		}else if(date ==secondTermDay){
			lijieText = lunar.jieqi[(month - 1) * 2 + 1];
		}
		
		if(!StringUtils.isEmptyOrNull(lijieText)){
			lifeLuckJqLayout.setVisibility(View.VISIBLE);
			lifeLuckJqText.setText(lijieText);
			// The tag is an Integer solar-term id. onClick treats any view with an Integer tag as
			// a term tap and sends the tag as dataId, so other clickable views here must not carry
			// Integer tags.
			lifeLuckJqText.setTag(FestivalIdUtils.getSolarTermId(year,month, date));

			lifeLuckJqText.setOnClickListener(this);
		}else{
			lifeLuckJqLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A field initializer runs before the constructor body, so the handler exists before
	 * getAdFromNet or setDate post to it.
	 */
	private ChannelManager.ChannelHandler almanacHandler = new ChannelManager.ChannelHandler(this);
	
	/**
	 * initViews must run first because getAdFromNet fills containers that it looks up. The date
	 * fields stay 0 until setDate is called.
	 */
	public AlmanacView(Activity context) {
		super(context);

		config = AlmanacCalculator.getInstance();
		activity = context;

		initViews();
		getAdFromNet();
	}

	/**
	 * Inflates view_almanac into this layout, records today's date, caches every child view used
	 * later and wires the click listeners. It finishes by applying theme colors, the expand-more
	 * state and that entry's visible band.
	 */
	private void initViews() {
		Calendar calendar = Calendar.getInstance();
		todayYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, hence +1, so that todayMonth can be compared with the 1-based
		// month field.
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDate = calendar.get(Calendar.DATE);

		shiJiNames = activity.getResources().getStringArray(
				R.array.str_old_shiji_array);
		nongLiManager = new CnNongLiManager();
		peacockManager = PeacockManager.getInstance(activity, ThemeColors.appKey);

		LayoutInflater inflater = LayoutInflater.from(activity);
		View mainView = inflater.inflate(R.layout.view_almanac, this);
		mainScrollView = (ObservableScrollView) mainView.findViewById(R.id.scroll_view);
		huangLiPoffAdView = (HuangLiPoffAdView) mainView.findViewById(R.id.huang_li_poff_ad_layout);
		etExpandMore = (ETADLayout) mainView.findViewById(R.id.et_expand_more);
		viewDivider = mainView.findViewById(R.id.view_divider);
		etExpandMore.setOnClickListener(this);
		
		huangLiYunShiPoffView = (BannerAndItemPoffAdView) mainView.findViewById(R.id.huangli_yunshi_poff_view);
		
		// Whenever scrolling starts or stops, both position-dependent ad views re-check their
		// layout; the null checks cover ids that the layout lacks.
		mainScrollView.setScrollViewListener(new ObservableScrollView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(boolean isScrollStart, int scrolly) {
				if (huangLiYunShiPoffView != null) {
					huangLiYunShiPoffView.adjustAdLayouts();
				}
                if (huangLiPoffAdView != null) {
                    huangLiPoffAdView.adjustAdLayout();
                }
			}

			@Override
			public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
				
			}
		});
		
		// This view's own findViewById finds these because inflate attached the layout to this.
		bookIcon = (ImageView) findViewById(R.id.iv_book);
		expandArrow = (ImageView) findViewById(R.id.iv_expand_arrow);
		tvViewMore = (TextView) findViewById(R.id.tv_view_more);
		
		// This must run before applyThemeColors at the end of initViews, which tints every
		// collected line.
		collectDividerLines();
		tvLuopan = (TextView) mainView.findViewById(R.id.tv_luopan);
		tvTimeYiji = (TextView) mainView.findViewById(R.id.tv_time_yiji);
		tvViewBaihua = (TextView) mainView.findViewById(R.id.tv_view_baihua);
		llBg2 = (LinearLayout) mainView.findViewById(R.id.ll_bg_2);
		llBg1 = (LinearLayout) mainView.findViewById(R.id.ll_bg_1);
		
		titleDateText = (TextView) mainView.findViewById(R.id.title_gtime);
		titleDateText.setOnClickListener(this);

		todayButton = (ImageView) mainView.findViewById(R.id.btn_jin);
		todayButton.setOnClickListener(this);

		nextDateButton = (ImageView) mainView.findViewById(R.id.img_next_date);
		prevDateButton = (ImageView) mainView.findViewById(R.id.img_pre_date);
		tvDate = (ETAlmanacTextView) mainView.findViewById(R.id.tv_date);
		tvDate.setOnClickListener(this);
		tvYear = (TextView) mainView.findViewById(R.id.tv_year);
		tvYear.setOnClickListener(this);
		textDaoli = (TextView) mainView.findViewById(R.id.text_daoli);
		textDaoli.setOnClickListener(this);
		gvBottomAd = (GridViewInScrollView) mainView
				.findViewById(R.id.gv_bottom_ad);
		((LinearLayout) mainView.findViewById(R.id.ll_yi_ji))
				.setOnClickListener(this);

		tvYi = (TextView) mainView.findViewById(R.id.tx_yi);
		tvJi = (TextView) mainView.findViewById(R.id.tx_ji);

		LinearLayout llCompass = (LinearLayout) mainView
				.findViewById(R.id.layout_compass);
		fuItem = new DirectionItem(mainView.findViewById(R.id.ll_dirct_fu));
		caiItem = new DirectionItem(mainView.findViewById(R.id.ll_dirct_cai));
		yangGuiItem = new DirectionItem(mainView.findViewById(R.id.ll_dirct_sheng));
		xiItem = new DirectionItem(mainView.findViewById(R.id.ll_dirct_xi));

		taiShenItem = new DirectionItem(mainView.findViewById(R.id.ll_taishen));
		chongShaItem = new DirectionItem(mainView.findViewById(R.id.ll_chongsha));
		starXiuItem = new DirectionItem(mainView.findViewById(R.id.ll_xingxiu));
		jiShenItem = new DirectionItem(mainView.findViewById(R.id.ll_jishen));
		wuXingItem = new DirectionItem(mainView.findViewById(R.id.ll_wuxing));
		xiongShenItem = new DirectionItem(mainView.findViewById(R.id.ll_xiongshen));
		zhiShenItem = new DirectionItem(mainView.findViewById(R.id.ll_zhishen));
		sheShenItem = new DirectionItem(mainView.findViewById(R.id.ll_shieshen));
		pengZuItem = new DirectionItem(mainView.findViewById(R.id.ll_pengzu));
		// The slots do not follow the order in which the items were created. The slot number
		// decides jumpToItem (slot+2) in onClick, so moving an item changes which section the
		// detail screen opens.
		directionViews[2]=wuXingItem.itemView;
		directionColors[2]=-11208;
		
		directionViews[0]=chongShaItem.itemView;
		directionColors[0]=-11205;
		
		directionViews[1]=zhiShenItem.itemView;
		directionColors[1]=-11210;
		
		directionViews[7]=sheShenItem.itemView;
		directionColors[7]=-11212;
		
		directionViews[6]=pengZuItem.itemView;
		directionColors[6]=-11211;
		
		directionViews[8]=starXiuItem.itemView;
		directionColors[8]=-11206;
		
		directionViews[5]=taiShenItem.itemView;
		directionColors[5]=-11204;
		
		directionViews[3]=jiShenItem.itemView;
		directionColors[3]=-11207;
		
		directionViews[4]=xiongShenItem.itemView;
		directionColors[4]=-11209;
		
		// All nine slots are filled above, so every row gets this listener.
		for(int i=0;i<directionViews.length;i++){
			directionViews[i].setOnClickListener(this);
		}
		
		almanacLine = (ImageView) mainView.findViewById(R.id.iv_almanac_line);
		gvAdLine = (ImageView) mainView.findViewById(R.id.iv_gv_ad_line);
		hotBigLine = (ImageView) mainView.findViewById(R.id.iv_hot_big_line);
		appsBanner = (ETBannerView) mainView.findViewById(R.id.apps_banner);
		llHotBigAds = (LinearLayout) mainView.findViewById(R.id.ll_hot_big_ads);

		llFourAds = (LinearLayout) mainView
				.findViewById(R.id.ll_almacac_four_ads);
		llThreeAds = (LinearLayout) mainView
				.findViewById(R.id.ll_almacac_three_ads);
		bannerEaAd = (ETADLayout) mainView.findViewById(R.id.banner_ea_ad);
		appsIndicator = (LinearLayout) mainView
				.findViewById(R.id.apps_indicator);

		timeJiXiongLayout =(LinearLayout) mainView.findViewById(R.id.ll_time_jixiong);
		jiriSearchText =(TextView) mainView.findViewById(R.id.tv_jiri_search);
		timeJiXiongLayout.setOnClickListener(this);
		jiriSearchText.setOnClickListener(this);
		
		// setTime reads these cells by period index 0–11, the same numbering that
		// getCurrentOldTimeIndex returns.
		timeLayouts[0] = mainView.findViewById(R.id.layout0);
		timeLayouts[1] = mainView.findViewById(R.id.layout1);
		timeLayouts[2] = mainView.findViewById(R.id.layout2);
		timeLayouts[3] = mainView.findViewById(R.id.layout3);
		timeLayouts[4] = mainView.findViewById(R.id.layout4);
		timeLayouts[5] = mainView.findViewById(R.id.layout5);
		timeLayouts[6] = mainView.findViewById(R.id.layout6);
		timeLayouts[7] = mainView.findViewById(R.id.layout7);
		timeLayouts[8] = mainView.findViewById(R.id.layout8);
		timeLayouts[9] = mainView.findViewById(R.id.layout9);
		timeLayouts[10] = mainView.findViewById(R.id.layout10);
		timeLayouts[11] = mainView.findViewById(R.id.layout11);
		
		lifeLuckJqLayout = (FrameLayout)mainView.findViewById(R.id.life_luck_jq_layout);
		lifeLuckJqText = (TextView)mainView.findViewById(R.id.life_luck_jq_txt);
		llBg1 = (LinearLayout)mainView.findViewById(R.id.ll_bg_1);
		((LinearLayout) mainView.findViewById(R.id.ll_almanac_fanyi))
                .setOnClickListener(this);
		nextDateButton.setOnClickListener(this);
		prevDateButton.setOnClickListener(this);
		llCompass.setOnClickListener(this);
		appsBanner.setIndicatorListener(new ETBannerView.BannerPageListener() {

			@Override
			public void onPageSelected(int index) {
				// Ignores pages when no ad list exists or when the index is beyond it.
				if (adListBean == null || index >= adListBean.adList.size())
					return;

				// Selects the dot that matches the page. The loop returns at the first missing
				// dot, which happens with a single ad because no dots are added for one page;
				// updateBannerAd is then not reached.
				for (int i = 0; i < adListBean.adList.size(); i++) {
					ImageView dot = (ImageView) appsIndicator.getChildAt(i);
					if (dot != null)
						if(i == index)
						dot.setImageResource(R.drawable.banner_point_g_sel);
						else 
						dot.setImageResource(R.drawable.banner_point_g_bg);
					else return;
				}
				// Reports exposure for the banner page that is now showing.
				updateBannerAd();
			}

			@Override
			public void onPageClick(int index) {
				if (adListBean == null || index >= adListBean.adList.size())
					return;
				// A tap opens the ad bean at the tapped page through bannerEaAd.
				AdDex24Bean dex24Bean = adListBean.adList.get(index);
				bannerEaAd.openAd(dex24Bean);
			}
		});
		applyThemeColors();
		refreshMoreState();
		adjustAdLayout();
	}
	 
	 /**
	  * The visible band runs from below the status bar plus 48 dp down to the screen height.
	  * etExpandMore gets its event parameters before its position is checked against that band.
	  */
	 private void adjustAdLayout() {
			int topMargin = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 48.0F);
			int bottomMargin = ThemeColors.screenHeight;
			etExpandMore.setEventParams(-103, 4, 0);
            etExpandMore.onWindowPosition(topMargin, bottomMargin);
		}
	 
	 /**
	  * The collapsed expand-more entry is shown, and the extra section llBg2 hidden, only when the
	  * stored is_huangli_more_show is 0 and ads are not blocked; otherwise the section is shown
	  * open. The hint text and arrow are reset on every call, with the arrow tinted at alpha 153
	  * of 255 (60 %).
	  */
	 public void refreshMoreState(){
		 if(AppPreferences.getInstance(activity.getApplicationContext()).getInt("is_huangli_more_show", 0) == 0 &&
	                 !CalendarUtils.isAdBlocked()) {
	            etExpandMore.setVisibility(View.VISIBLE);
	            llBg2.setVisibility(View.GONE);
	        }else {
	            etExpandMore.setVisibility(View.GONE);
	            llBg2.setVisibility(View.VISIBLE);
	        }
		 tvViewMore.setText("点击查看更多");
		 expandArrow.setImageResource(R.drawable.arrow_red_down);
		 int alphaColor=ColorUtils.setAlphaComponent(ThemeColors.themeColor, 153);
		 expandArrow.setColorFilter(alphaColor, PorterDuff.Mode.SRC_IN);
	 }

	/**
	 * Alpha 76 is about 30 % and 153 about 60 % of the theme color. The 30 % tint is used for the
	 * round borders and divider lines, and the 60 % tint for the expand hint.
	 */
	public void applyThemeColors() {

		int alphaColor76 = ColorUtils.setAlphaComponent(ThemeColors.themeColor, 76);
		int alphaColor153 = ColorUtils.setAlphaComponent(ThemeColors.themeColor, 153);
		
		nextDateButton.setColorFilter(ThemeColors.themeColor,
				PorterDuff.Mode.SRC_IN);
		prevDateButton.setColorFilter(ThemeColors.themeColor,
				PorterDuff.Mode.SRC_IN);
		bookIcon.setColorFilter(ThemeColors.themeColor, PorterDuff.Mode.SRC_IN);
		expandArrow.setColorFilter(alphaColor153, PorterDuff.Mode.SRC_IN);
		tvViewMore.setTextColor(alphaColor153);
		tvDate.setTextColor(ThemeColors.themeColor);
		jiriSearchText.setTextColor(ThemeColors.themeColor);
		tvLuopan.setTextColor(ThemeColors.themeColor);
		tvTimeYiji.setTextColor(ThemeColors.themeColor);
		tvViewBaihua.setTextColor(ThemeColors.themeColor);
		xiongShenItem.titleText.setTextColor(ThemeColors.themeColor);
		jiShenItem.titleText.setTextColor(ThemeColors.themeColor);
		starXiuItem.titleText.setTextColor(ThemeColors.themeColor);
		sheShenItem.titleText.setTextColor(ThemeColors.themeColor);
		taiShenItem.titleText.setTextColor(ThemeColors.themeColor);
		pengZuItem.titleText.setTextColor(ThemeColors.themeColor);
		chongShaItem.titleText.setTextColor(ThemeColors.themeColor);
		zhiShenItem.titleText.setTextColor(ThemeColors.themeColor);
		wuXingItem.titleText.setTextColor(ThemeColors.themeColor);
		
		xiItem.titleText.setTextColor(ThemeColors.themeColor);
		caiItem.titleText.setTextColor(ThemeColors.themeColor);
		yangGuiItem.titleText.setTextColor(ThemeColors.themeColor);
		fuItem.titleText.setTextColor(ThemeColors.themeColor);
		
		// The current-period views are set only when today is shown, hence the null check.
		if(ganText != null && bottomText != null && zhiText != null) {
			ganText.setTextColor(ThemeColors.themeColor);
			bottomText.setTextColor(ThemeColors.themeColor);
			zhiText.setTextColor(ThemeColors.themeColor);
		}
		
		// The three framed sections get round-cornered backgrounds in the 30 % tint.
		CalendarUtils.setRoundBackground(llBg1, alphaColor76, 1, 4);
		CalendarUtils.setRoundBackground(llBg2, alphaColor76, 1, 4);
		CalendarUtils.setRoundBackground(etExpandMore, alphaColor76, 1, 4);
		
		 for (View v : dividerLines) {
	            v.setBackgroundColor(alphaColor76);
	     } 
	}
	 
	 private List<View> dividerLines=new ArrayList<>();
	  
	/**
	 * Clearing first keeps a repeated call from adding the same lines twice.
	 */
	private void collectDividerLines() {
		  dividerLines.clear();
		  dividerLines.add(findViewById(R.id.view_line1));
		  dividerLines.add(findViewById(R.id.view_line_cai));
		  dividerLines.add(findViewById(R.id.view_line_xi));
		  dividerLines.add(findViewById(R.id.view_line_fu));
		  dividerLines.add(findViewById(R.id.view_line_luopan));
		  dividerLines.add(findViewById(R.id.view_line_wuxing));
		  
		  dividerLines.add(findViewById(R.id.item_view_line_1));
		  dividerLines.add(findViewById(R.id.item_view_line_2));
		  dividerLines.add(findViewById(R.id.item_view_line_3));
		  dividerLines.add(findViewById(R.id.item_view_line_4));
		  dividerLines.add(findViewById(R.id.item_view_line_5));
		  dividerLines.add(findViewById(R.id.item_view_line_6));
		  
		  
		  dividerLines.add(findViewById(R.id.item_view_line_7));
		  dividerLines.add(findViewById(R.id.item_view_line_8));
		  dividerLines.add(findViewById(R.id.item_view_line_9));
		  dividerLines.add(findViewById(R.id.item_view_line_10));


	  }

	/**
	 * Asks the ad view below yi/ji to load its ad; does nothing if that view was not found in the
	 * layout.
	 */
	public void getPoffAdShow(){
		if (huangLiPoffAdView!=null){
			huangLiPoffAdView.loadPoffAd(31,"yiji_below_direct","yiji_below_dsp");
		}
	}

	private PeacockManager peacockManager;

	public HuangLiPoffAdView huangLiPoffAdView;
	private BannerAndItemPoffAdView	huangLiYunShiPoffView;

	private ObservableScrollView mainScrollView;
	
	/**
	 * Fills each ad slot in turn. The JSON call is skipped when ads are blocked. isMix records
	 * whether any slot got content and drives almanacLine; hasIconAds records whether an icon row
	 * was shown and drives viewDivider.
	 */
	private void getAdFromNet() {
		//黄历运势下方ad
		huangLiYunShiPoffView.loadFilteredAd(72);
		
		boolean isMix = false;
		boolean hasIconAds = false;
		/**轮播图*/
		adListBean = AdListBean.parse(!CalendarUtils.isAdBlocked() ? peacockManager
				.getCommonADJSONData(activity, 31, "almanac_banner") : "", AppPreferences.getInstance(activity));
		if(adListBean != null) {
			int size = adListBean.adList.size();
			if(size > 0) {
				bannerEaAd.setVisibility(VISIBLE);
				isMix = true;
				String[] content = new String[size];
				for(int i = 0; i < size; i ++) 
					content[i] = adListBean.adList.get(i).banner;
				appsBanner.setADContent(content);
				if(scrollView != null) {
					appsBanner.setScrollParents(viewPager, scrollView);
				}else if(listView != null) {
					appsBanner.setScrollParents(viewPager, listView);
				}
				appsBanner.setADLongTime(5000);
				int adwidth = ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 32.0F);
				//根据图片原始宽高比例化
				int adheight = (adwidth * 260) / 686;
				RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(adwidth, adheight);
				appsBanner.setLayoutParams(bannerParams);
				appsIndicator.removeAllViews();
				/**圆点表示页数*/
				if(size > 1){
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(CalendarUtils.dipToPx(activity, 8.0F), CalendarUtils.dipToPx(activity, 8.0F));
					ll.leftMargin = CalendarUtils.dipToPx(activity, 4.0F);
					for (int i = 0; i < size; i++) {
						ImageView dot = new ImageView(activity);
						if(i == 0)
						dot.setImageResource(R.drawable.banner_point_g_sel);
						else 
						dot.setImageResource(R.drawable.banner_point_g_bg);	
						dot.setLayoutParams(ll);
						appsIndicator.addView(dot);
					}
				}
			}else {
				bannerEaAd.setVisibility(GONE);
			}
		}else {
			bannerEaAd.setVisibility(GONE);
		}

		/**四个ICON图标*/
		llFourAds.removeAllViews();
		AdListBean adListFour = AdListBean.parse(!CalendarUtils.isAdBlocked() ?  peacockManager
				.getCommonADJSONData(activity, 31, "almanac_icon_list") : "", AppPreferences.getInstance(activity));
		// The four-icon row needs exactly 4 ads and the three-icon row exactly 3; any other count
		// hides that row.
		if(adListFour != null && adListFour.adList != null && adListFour.adList.size() == 4) {
			FourIconView fourIcon = new FourIconView(activity);
			fourIcon.setData(adListFour);
			llFourAds.addView(fourIcon.getView());
			llFourAds.setVisibility(VISIBLE);
			isMix = true;
			hasIconAds = true;
		}else {
			llFourAds.setVisibility(GONE);
		}
		llThreeAds.removeAllViews();
		AdListBean adListThree = AdListBean.parse((!CalendarUtils.isAdBlocked() ? peacockManager
				.getCommonADJSONData(activity, 31, "almanac_icon_list3") : ""), AppPreferences.getInstance(activity));
		if(adListThree!= null && adListThree.adList != null && adListThree.adList.size() == 3) {
			ThreeIconView threeIcon = new ThreeIconView(activity);
			threeIcon.setData(adListThree);
			llThreeAds.addView(threeIcon.getView());
			llThreeAds.setVisibility(VISIBLE);
			isMix = true;
			hasIconAds = true;
		}else {
			llThreeAds.setVisibility(GONE);
		}
		
		
		llHotBigAds.removeAllViews();
		hotBigLine.setVisibility(View.GONE);

		// The container is emptied and its line hidden before anything else, so when ads are
		// blocked they simply stay hidden. Otherwise the fetch runs on a new thread.
		if(!CalendarUtils.isAdBlocked())
		getHotBigAD();
		
		ArrayList<AlmanacItem> gvList = new ArrayList<AlmanacItem>();
		AlmanacItemAdapter gvAdapter = new AlmanacItemAdapter(activity, 1);
		AdListBean iconAdList = AdListBean.parse(!CalendarUtils.isAdBlocked() ?  peacockManager
				.getCommonADJSONData(activity, 31, "almanac_icon") : "", AppPreferences.getInstance(activity));
		// Every grid ad becomes an AlmanacItem carrying a fallback drawable.
		if (iconAdList != null) {
			for (int i = 0; i < iconAdList.adList.size(); i++) {
				AdDex24Bean iconAd = iconAdList.adList.get(i);
				AlmanacItem item = new AlmanacItem(iconAd.title, iconAd.iconUrl, iconAd, R.drawable.ic_alman_zeri);
				gvList.add(item);
				isMix = true;
			}
		}
		if (gvList.size() > 0) {
			gvAdapter.setData(gvList);
			gvBottomAd.setVisibility(View.VISIBLE);
			gvAdLine.setVisibility(View.VISIBLE);
			gvBottomAd.setAdapter(gvAdapter);
		} else {
			gvAdLine.setVisibility(View.GONE);
			gvBottomAd.setVisibility(View.GONE);
		}
		
		if(isMix)	almanacLine.setVisibility(VISIBLE);
		else almanacLine.setVisibility(GONE);

		// Without an icon row, the grid's separator line is hidden even if grid items exist,
		// overriding the VISIBLE set above.
		if(hasIconAds) {
			viewDivider.setVisibility(VISIBLE);
		}else {
			viewDivider.setVisibility(View.GONE);
			gvAdLine.setVisibility(View.GONE);
		}
			
		// Uses the same debounce as setDate, so exposure is checked 300 ms after the ads are
		// filled.
		if (almanacHandler.hasMessages(msgRefresh)) {
			almanacHandler.removeMessages(msgRefresh);
		}
		almanacHandler.sendEmptyMessageDelayed(msgRefresh, 300);
		
	}
	
	// 热推与大图广告，按key分组
	private LinkedHashMap<String, ArrayList<AdDex24Bean>> hotBigAds = new LinkedHashMap<String, ArrayList<AdDex24Bean>>();
	/**
	 * Runs off the UI thread. It fetches with an empty key and keeps beans whose key starts with
	 * hot_ or big_, grouped by full key in insertion order. It posts msgHotBigLoaded only when at
	 * least one group exists, and any exception is printed and swallowed.
	 */
	private Runnable hotBigRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				hotBigAds.clear();
				AdListBean adListFour = AdListBean.parse(peacockManager.getCommonADJSONData(activity, 31, ""), AppPreferences.getInstance(activity));
				if(adListFour != null) {
					for(int i = 0; i < adListFour.adList.size(); i ++) {
						AdDex24Bean adBean = adListFour.adList.get(i);
						if(adBean.key.startsWith("hot_") || adBean.key.startsWith("big_")) {
							// For example, keys hot_a, big_b, hot_a give two entries, with hot_a
							// holding two beans.
							if(hotBigAds.containsKey(adBean.key)) {
								ArrayList<AdDex24Bean> list = hotBigAds.get(adBean.key);
								list.add(adBean);
							}else {
								ArrayList<AdDex24Bean> list = new ArrayList<AdDex24Bean>();
								list.add(adBean);
								hotBigAds.put(adBean.key, list);
							}
						}
					}
					
					if(hotBigAds.size() > 0)
					almanacHandler.sendEmptyMessage(msgHotBigLoaded);
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	};
	
	/**
	 * Each call starts a new thread that runs the same shared runnable.
	 */
	private void getHotBigAD() {
		new Thread(hotBigRunnable).start();
	}

	private TextView lifeLuckJqText;
	private FrameLayout lifeLuckJqLayout;
	
	/**
	 * Does nothing if initViews has not found the search label.
	 */
	public void setJiriViewVisible(boolean isVisible){
		if (jiriSearchText!=null){
			jiriSearchText.setVisibility(isVisible?VISIBLE:GONE);
		}
	}
	/**
	 * 设置宜忌与神煞
	 */
	public void setYiJi() {
		// The day record is looked up by cyclical month and day (nd[4], nd[5]), so two dates with
		// the same pair show the same yi/ji. A blank yi or ji shows the zanwu string. The other
		// fields come from AlmanacCalculator and getJiXiongPair by the same indexes.
		long[] nd = nongLiManager.calGongliToNongli(year, month, date);
		AlmanacDatabase provider = AlmanacDatabase.getInstance(activity);
		AlmanacDay almanacDay = provider.getAlmanacDay((int) nd[4], (int) nd[5], activity);
		if (almanacDay.yi.trim().equals("")) {
			tvYi.setText(activity.getString(R.string.zanwu));
		} else {
			tvYi.setText(almanacDay.yi);
		}
		if (almanacDay.ji.trim().equals("")) {
			tvJi.setText(activity.getString(R.string.zanwu));
		} else {
			tvJi.setText(almanacDay.ji);
		}
		almanacDay.chongSha = config.getChongSha((int) nd[5]);// 冲煞
		// Only the first space-separated word of the wuxing text is kept.
		almanacDay.wuXing = config.getWuXing((int) nd[4], (int) nd[5]).split(" ")[0];// 五行
		almanacDay.pengZu = config.getPengZu((int) nd[5]);// 彭祖
		almanacDay.taiShen = config.getTaiShen((int) nd[5]);// 胎神
		almanacDay.xingXiu = config.getXingXiu((int) nd[5]);// 星宿
		almanacDay.zhuShen = config.getZhuShen((int) nd[5]);// 柱神
		almanacDay.zhiShen = config.getZhiShen((int) nd[4], (int) nd[5]);// 值神
		almanacDay.sheShen = config.getSheShen((int) nd[4], (int) nd[5]);// 捨神
		String[] shenshaStr = provider.getJiXiongPair((int) nd[4], (int) nd[5]);
		almanacDay.jiShen = shenshaStr[0];// 吉神
		almanacDay.xiongShen = shenshaStr[1];// 凶神
		
		sheShenItem.valueText.setText(almanacDay.sheShen);
		// The star text is cut to its first three characters.
		if(almanacDay.xingXiu.length() > 3){
			starXiuItem.valueText.setText(TextUtils.substring(almanacDay.xingXiu, 0, 3));
		}else{
			starXiuItem.valueText.setText(almanacDay.xingXiu);
		}
		
		/**
		 * 彭祖字符较多换行
		 */
		String pengzuStr[] = almanacDay.pengZu.split(" ");
		pengZuItem.valueText.setMaxLines(4);
		pengZuItem.valueText.setLineSpacing(0, 1);
		// When there are at least two non-empty space-separated parts, each is split at length/2
		// into two lines, giving four lines; for example, two 8-character parts become four
		// 4-character lines. In any other case the item keeps its previous text.
		if(pengzuStr.length>=2){
			String pZ1=pengzuStr[0];
			String pZ2=pengzuStr[1];
			if(!TextUtils.isEmpty(pZ1)&&!TextUtils.isEmpty(pZ2)){
				int pengzuLength1=pZ1.length();
				int pengzuLength2=pZ2.length();
				int center=pengzuLength1/2;
				String first=pZ1.substring(0,center);
				String firstSec=pZ1.substring(center);
				
				int center2=pengzuLength2/2;
				String second=pZ2.substring(0,center2);
				String secondSec=pZ2.substring(center2);
				
				pengZuItem.valueText.setText(first+"\n"+firstSec+"\n"+second+"\n"+secondSec);
			}
			
		}
	
		/**
		 * 吉神
		 */
		String[] jishenStrings = almanacDay.jiShen.split(" ");
		jiShenItem.valueText.setMaxLines(3);
		// More than two names are shown two per line. Three names give 2+1. Four or five give two
		// lines of two, so a fifth name is not shown. Six or more give three lines of two. Two or
		// fewer names are shown as stored.
		if(jishenStrings.length > 2){
			if(jishenStrings.length >= 4){
				if(jishenStrings.length >= 6){
				jiShenItem.valueText.setText(jishenStrings[0]+" "
						+jishenStrings[1]+"\n"
						+jishenStrings[2]+" "
						+jishenStrings[3]+"\n"
						+jishenStrings[4]+" "
						+jishenStrings[5]
						);
				}else{
					jiShenItem.valueText.setText(jishenStrings[0]+" "
							+jishenStrings[1]+"\n"
							+jishenStrings[2]+" "
							+jishenStrings[3]
							);
				}
			}else{
				jiShenItem.valueText.setText(jishenStrings[0]+" "
						+jishenStrings[1]+"\n"
						+jishenStrings[2]
						);
			}
		}else{
			jiShenItem.valueText.setText(almanacDay.jiShen);
		}
		
		/**
		 *  凶神
		 */
		String[] xiongshenStrings = almanacDay.xiongShen.split(" ");
		// Follows the same two-per-line rule as the lucky spirits above.
		xiongShenItem.valueText.setMaxLines(3);
		if(xiongshenStrings.length > 2){
			
			if(xiongshenStrings.length >= 4){
				if(xiongshenStrings.length >= 6){
				xiongShenItem.valueText.setText(xiongshenStrings[0]+" "
						+xiongshenStrings[1]+"\n"
						+xiongshenStrings[2]+" "
						+xiongshenStrings[3]+"\n"
						+xiongshenStrings[4]+" "
						+xiongshenStrings[5]
						);
			}else{
				xiongShenItem.valueText.setText(xiongshenStrings[0]+" "
						+xiongshenStrings[1]+"\n"
						+xiongshenStrings[2]+" "
						+xiongshenStrings[3]
						);
			}
		}else{
			xiongShenItem.valueText.setText(xiongshenStrings[0]+" "
					+xiongshenStrings[1]+"\n"
					+xiongshenStrings[2]
					);
		}
		} else{
			xiongShenItem.valueText.setText(almanacDay.xiongShen);
		}
		
		// The text is set only when non-empty; otherwise the row keeps the text of the previous
		// date.
		if(!TextUtils.isEmpty(almanacDay.taiShen)){
			taiShenItem.valueText.setText(almanacDay.taiShen);
		}
		
		zhuShenNames = almanacDay.zhuShen.split("&");
		
		String caiStr = "";
		String xiStr = "";
		String fuStr = "";
		String yangGuiStr = "";
		try {
			// Each of the first four "&" parts holds a label and a value joined by an em dash, and
			// the part after the dash is shown. The condition requires more than four parts. A
			// malformed part throws, and the finally block still writes every title; any value not
			// yet parsed stays empty.
			if(zhuShenNames != null && zhuShenNames.length>4){
				caiStr = zhuShenNames[0].split("—")[1];
				xiStr = zhuShenNames[1].split("—")[1];
				fuStr = zhuShenNames[2].split("—")[1];
				yangGuiStr = zhuShenNames[3].split("—")[1];
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally{
			// The titles are rewritten on every call, whether or not parsing succeeded.
			caiItem.titleText.setText(getResources().getString(R.string.caishen));
			caiItem.valueText.setText(caiStr);
			xiItem.titleText.setText(getResources().getString(R.string.xishen));
			xiItem.valueText.setText(xiStr);
			fuItem.titleText.setText(getResources().getString(R.string.fushen));
			fuItem.valueText.setText(fuStr);
			yangGuiItem.titleText.setText(getResources().getString(R.string.yanggui));
			yangGuiItem.valueText.setText(yangGuiStr);
			wuXingItem.titleText.setText(getResources().getString(R.string.about3));
			wuXingItem.valueText.setText(almanacDay.wuXing);
			chongShaItem.titleText.setText(getResources().getString(R.string.about2));
			chongShaItem.valueText.setText(almanacDay.chongSha);
			zhiShenItem.titleText.setText(getResources().getString(R.string.about10));
			zhiShenItem.valueText.setText(almanacDay.zhiShen);
			pengZuItem.titleText.setText(getResources().getString(R.string.pengzu));
			starXiuItem.titleText.setText(getResources().getString(R.string.about6));
			jiShenItem.titleText.setText(getResources().getString(R.string.almanac_jishen));
			taiShenItem.titleText.setText(getResources().getString(R.string.taishen));
			sheShenItem.titleText.setText(getResources().getString(R.string.about11));
			xiongShenItem.titleText.setText(getResources().getString(R.string.almanac_xiongshen));
		}
	}
	
	/**
	 * Checks taps in this order: spirit rows by identity, then any view tagged with an Integer
	 * (the solar-term label), then view ids.
	 */
	@Override
	public void onClick(View v) {
		// 点击各神煞条目
		for(int i=0;i<directionViews.length;i++){
			if(v == directionViews[i]){
				Intent it = new Intent(activity,AlmanacModernChineseActivity.class);
				it.putExtra("year", year);
				it.putExtra("month", month);
				it.putExtra("date", date);
				// Slots 0–8 become jump targets 2–10; targets 0 and 1 are used by text_daoli and
				// ll_yi_ji below.
				it.putExtra("jumpToItem", i+2);
				activity.startActivity(it);
				AdEventTracker.trackEvent("click", directionColors[i], 4, 0, "", "");
					
					return;
			}
			
		}
		// 节气等点击
		if(v.getTag() != null && v.getTag() instanceof Integer){
				int type = (int) v.getTag();
			Intent it = new Intent(activity, FestivalDetailWebActivity.class);
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			it.putExtra("dataId", type);
			activity.startActivity(it);
			AdEventTracker.trackEvent("click", -10101, 4, 0, "", "");
		}else{
		switch (v.getId()) {
		case R.id.btn_jin:
			final int y = todayYear;
			final int m = todayMonth;
			final int d = todayDate;
			todayButton.setVisibility(View.GONE);
			// The today button hides itself, and setDate then runs on the UI thread through
			// runOnUiThread, posted from a short-lived thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							setDate(y, m, d);
						}
					});
				}

			}).start();
			
			 AdEventTracker.trackEvent("click", -1203, 4, 0, "", "");
			break;
		case R.id.et_expand_more:
			etExpandMore.setVisibility(View.GONE);
			llBg2.setVisibility(View.VISIBLE);
			etExpandMore.reportClick();
			break;
		case R.id.img_next_date:
			// 后一天
			moveToNextDay(year, month, date);
			
			 AdEventTracker.trackEvent("click", -112, 4, 0, "", "");
			break;
		case R.id.img_pre_date:
			// 前一天
			moveToPreviousDay(year, month, date);
			
			 AdEventTracker.trackEvent("click", -111, 4, 0, "", "");
			break;
		case R.id.layout_compass:
			
			
			AdEventTracker.trackEvent("click", -11203, 4, 0, "", "");
			Intent ic = new Intent(activity, CompassActivity.class);
            ic.putExtra("zhushen", zhuShenNames);
            ic.putExtra("year", year);
            ic.putExtra("month", month);
            ic.putExtra("date", date);
            activity.startActivity(ic);
			break;
		case R.id.ll_almanac_fanyi:

			AdEventTracker.trackEvent("click", -11214, 4,0, "","");
			Intent it = new Intent(activity,
					AlmanacModernChineseActivity.class );
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			activity.startActivity(it);
			break;
		case R.id.ll_time_jixiong:

			AdEventTracker.trackEvent("click", -11213, 4,0, "","");

			it =new Intent(activity,
					TimeJiXiongActivity.class );
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			activity.startActivity(it);
			break;
		case R.id.ll_yi_ji:
			AdEventTracker.trackEvent("click", -11201, 4, 0, "", "");
			it = new Intent(activity,
                    AlmanacModernChineseActivity.class);
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			it.putExtra("jumpToItem", 1);
			activity.startActivity(it);
			break;

		case R.id.text_daoli:
			
			it = new Intent(activity,
                    AlmanacModernChineseActivity.class);
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			it.putExtra("jumpToItem", 0);
			activity.startActivity(it);
			break;
		case R.id.title_gtime:
		case R.id.tv_date:
			AdEventTracker.trackEvent("click", -101, 4, 0, "", "");
			// Repeat taps are ignored while a picker is already showing.
			if (wheelDialog != null && wheelDialog.isShowing()) return;
			wheelDialog = new WheelDatePickerDialog(activity, true, year, month, date, 0);
			wheelDialog.setConfirmButton(getResources().getString(R.string.btn_ok),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							wheelDialog.cancel();
							int y, m, d;
							// A lunar pick is converted with nongliToGongli, passing whether the
							// picked month is leap, because setDate takes Gregorian values only.
							if(wheelDialog.isSolar) {
								y = wheelDialog.year;
								m = wheelDialog.month;
								d = wheelDialog.day;
							}else {
								CnNongLiManager cnld = new CnNongLiManager();
								long[] nongliDate = cnld.nongliToGongli(wheelDialog.year, wheelDialog.month, wheelDialog.day, wheelDialog.leapMonth == 1);
								y = (int)nongliDate[0];
								m = (int)nongliDate[1];
								d = (int)nongliDate[2];
							}
							setDate(y, m, d);
						}
					});

			// The dialog's back-to-today action also hides the page's own today button.
			wheelDialog.setTodayButton(
					getResources().getString(R.string.back2today),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							wheelDialog.cancel();
							AdEventTracker.trackEvent("click", -102 , 4, 0, "", "");
							setDate(todayYear, todayMonth, todayDate);
							todayButton.setVisibility(View.GONE);
						}
					});

			wheelDialog.show();
			break;
		case R.id.tv_jiri_search:
			
			AdEventTracker.trackEvent("click", -11202, 4,0, "","");

			activity.startActivity(new Intent(activity, QueryYiJiActivity.class));
			break;

		case R.id.tv_year:
            it = new Intent(activity,
                    AlmanacModernChineseActivity.class);
			it.putExtra("year", year);
			it.putExtra("month", month);
			it.putExtra("date", date);
			activity.startActivity(it);
			break;

		default:
			break;
		}
		}
	}
	
	
	 /**
	  * Maps DAY_OF_WEEK 1 (SUNDAY) through 7 (SATURDAY) onto zhouX entries 0–6; the 10:00 time
	  * does not affect the weekday. A year of 0 returns an empty string before any lookup.
	  */
	 private String getShortChineseWeek(int year, int month, int day) {
	        String weekString = "";
	        Calendar date = Calendar.getInstance();
	        if (year == 0) {
				return weekString;
			}
	        date.set(year, month - 1, day, 10, 0);
	        int w = date.get(Calendar.DAY_OF_WEEK);
	        if (w == 1) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[0];
	        } else if (w == 2) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[1];
	        } else if (w == 3) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[2];
	        } else if (w == 4) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[3];
	        } else if (w == 5) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[4];
	        } else if (w == 6) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[5];
	        } else if (w == 7) {
	            weekString = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX)[6];
	        }
	        return weekString;
	    }
	
	/**
	 * For msgHotBigLoaded, the beans of every hot_ group are concatenated in key insertion order,
	 * and likewise for big_ groups. The card is appended to llHotBigAds, which getAdFromNet
	 * empties before starting the fetch.
	 */
	@Override
	public void handlerMessage(Message msg) {
		if (msg.what == msgRefresh) {
			refreshAds();
		}else if(msg.what == msgHotBigLoaded) {
			hotBigLine.setVisibility(View.VISIBLE);
			AdListBean hotAdList = new AdListBean();
			AdListBean bigAdList = new AdListBean();
			for(Map.Entry<String, ArrayList<AdDex24Bean>> e : hotBigAds.entrySet()) {
				if(e.getKey().startsWith("hot_")) hotAdList.adList.addAll(e.getValue());
				else if(e.getKey().startsWith("big_"))bigAdList.adList.addAll(e.getValue());
			}
			AlmanacAdCard almanacAdCard = new AlmanacAdCard(activity);
			almanacAdCard.bindData(hotAdList, bigAdList);
			llHotBigAds.addView(almanacAdCard.getRootView());
		}
	}

	/**
	 * Holds one spirit row: its root view and the tv_title and tv_value children found inside it.
	 */
	private class DirectionItem {

		public View itemView;
		public TextView titleText, valueText;

		public DirectionItem(View view) {
			this.itemView = view;
			titleText = (TextView) view.findViewById(R.id.tv_title);
			valueText = (TextView) view.findViewById(R.id.tv_value);
		}
	}
	private ViewPager viewPager;
	
	/**
	 * Builds the plain-text share body: the unpadded Gregorian date and lunar date, the header
	 * line from tvYear, then the yi and ji texts under their resource labels, and a fixed sign-off
	 * line. It reads the displayed TextViews, so it reflects the last setDate.
	 */
	public String getShareContent() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(year + "年" + month + "月" + date + "日").append(" ").append(lunarDateText).append("\n").append(tvYear.getText()).append("\n" +  activity.getString(R.string.about0)+ "：").append(tvYi.getText()).append("\n" + activity.getString(R.string.about1) + "：").append(tvJi.getText()).append("\n").append("\n@中华万年历");
		return buffer.toString();
	}


	/**
	 * Uses the same visible band as adjustAdLayout. It checks the four-icon row and the grid for
	 * exposure, then reports the banner.
	 */
	private void refreshAds() {
		int topMargin = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 48.0F);
		int bottomMargin = ThemeColors.screenHeight;
		AdLayoutUtils.checkAdsVisible(llFourAds, topMargin, bottomMargin);
		AdLayoutUtils.checkAdsVisible(gvBottomAd, topMargin, bottomMargin);
		updateBannerAd();
	}

	/**
	 * The banner's current page selects the ad. An index outside the list throws and is caught, so
	 * nothing is reported then. The position string uses pos+1, so the first page reports 1.
	 */
	private void updateBannerAd() {
		try {
			if(adListBean == null) return;
			int topMargin = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 48.0F);
			int bottomMargin = ThemeColors.screenHeight;
			
			int pos = appsBanner.getmCurrentScreen();
			
			AdDex24Bean currentAd = adListBean.adList.get(pos);
			bannerEaAd.setEventParams(currentAd.adId, 4, currentAd.limitHour);
			bannerEaAd.setPosInfo("", "1", "0");
			bannerEaAd.setPosInfo("", "-1.2.2." + (pos + 1), "");
			bannerEaAd.onWindowPosition( topMargin, bottomMargin);

		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	private View[] timeLayouts = new View[12];
	
	/**
	 * Splits the day into twelve two-hour periods starting at 23:00. Hours 23 and 0 give 0, hours
	 * 1–2 give 1, and so on up to hours 21–22, which give 11; for example, 14 falls in 13–15 and
	 * gives 7. HOUR_OF_DAY is always 0–23, so the final return is never reached by a real hour.
	 */
	private int getCurrentOldTimeIndex(){
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if((hour >= 23 && hour <24 ) || (hour == 0)){
			return 0;
		}else if(hour >= 1 && hour < 3){
			return 1;
		}else if(hour >= 3 && hour < 5){
			return 2;
		}else if(hour >= 5 && hour < 7){
			return 3;
		}else if(hour >= 7 && hour < 9){
			return 4;
		}else if(hour >= 9 && hour < 11){
			return 5;
		}else if(hour >= 11 && hour < 13){
			return 6;
		}else if(hour >= 13 && hour < 15){
			return 7;
		}else if(hour >= 15 && hour < 17){
			return 8;
		}else if(hour >= 17 && hour < 19){
			return 9;
		}else if(hour >= 19 && hour < 21){
			return 10;
		}else if(hour >= 21 && hour < 23){
			return 11;
		}
		return 0;
	}
	
	
	/**
	 * Calendar.add handles month and year rollover; for example, day 1 of month 3 steps back to
	 * the last day of month 2. Stepping below CalendarUtils.minYear wraps the year to maxYear and
	 * keeps the month and day, so day 1 of month 1 becomes day 31 of month 12 in maxYear.
	 */
	private void moveToPreviousDay(int year,int month,int date){
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, date);
		c.add(Calendar.DATE, -1);
		int py = c.get(Calendar.YEAR);
		int pm =  (c.get(Calendar.MONTH) + 1);
		int pd = c.get(Calendar.DATE);
		
		if(py == (CalendarUtils.minYear - 1)) py = CalendarUtils.maxYear;
		setDate(py, pm, pd);
	}
	
	/**
	 * Mirrors moveToPreviousDay: passing maxYear wraps the year to minYear, so day 31 of month 12
	 * becomes day 1 of month 1.
	 */
	private void moveToNextDay(int year,int month,int date){
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, date);
		c.add(Calendar.DATE, 1);
		int py = c.get(Calendar.YEAR);
		int pm =  (c.get(Calendar.MONTH) + 1);
		int pd = c.get(Calendar.DATE);
		if(py == (CalendarUtils.maxYear + 1)) py = CalendarUtils.minYear;
		setDate(py, pm, pd);
	}
	
	/**
	 * The week starts on Sunday when setting thirty-four is 0 and on Monday otherwise. A minimum
	 * of 1 day makes the week containing the first day of the year week 1, so a day late in month
	 * 12 can report week 1. Any exception gives 0.
	 */
	private int getWeekOfYear(int y, int m, int d) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(AppSettings.getInstance(activity).getSettingThirtyFour() == 0 ? Calendar.SUNDAY : Calendar.MONDAY);
			calendar.setMinimalDaysInFirstWeek(1);
			calendar.set(y, m - 1, d);
			return calendar.get(Calendar.WEEK_OF_YEAR);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			return 0;
		}
	}
	
	/**
	 * Public entry that reruns applyThemeColors on the cached views.
	 */
	public void reapplyTheme() {
	    applyThemeColors();
	}
}
