/*
 * Shows the detail page for one festival or personal event. The page finds its notice bean from
 * intent extras, either by name and type or by which range the numeric id falls in, then works out
 * the bean's next occurrence. A scrolling header and list are built from that bean. Festival
 * details and ads are loaded on separate worker threads, and each thread passes its results back
 * through messageHandler, which fills the header, list and cover on the main thread. The title
 * buttons handle going back, sharing with an option to pin to the top, and switching the reminder
 * on or off.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.FestivalDataHelper;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back, more and ring buttons; onClick dispatches on the
 * view id.
 */
public class FestivalDetailWebActivity extends EFragmentActivity implements View.OnClickListener{

	private RelativeLayout titleLayout;
	private TextView dayTextView;
	private ETIconButtonTextView backButton, moreButton, ringButton;

	private LoadingView loadingView;
	private ETListView listView;
	private FestivalDetailAdapter adapter;
	private FestivalHeaderView headerView;
	private FestivalData festivalData;
	private EcalendarNoticeLightBean noticeBean;

	private ETNetworkImageView coverImage;
	private ETADLayout adLayout;
	private AdDex24Bean bannerBean;
	
	private AppSettings settingManager;

	private ShareDialog shareHelper;
	private PeacockManager peacockManager;
	
	private Activity activity;
	
	/**
	 * hasResumed makes the delayed ad exposure check run only on the first onResume. topSetFlag is
	 * flipped in toggleTop and not read anywhere here.
	 */
	private boolean hasResumed = false, topSetFlag;
	/**
	 * dataId falls back to -10 when the extra is missing. year, month and date fall back to today,
	 * with month counted from 1.
	 */
	private int dataId, year, month, date;
	/**
	 * Chooses the colour of the title bar once it turns opaque on scroll: the theme colour for
	 * style 1, the title colour otherwise.
	 */
	private int titleStyle;
	private String name, type;

	private boolean fromReminder = false;
	private int pageSource = 1;//1;节日与个人事件  2：万年历

	/**
	 * The order matters: initIntentData fills name, type and dataId, which initNoticeBean reads.
	 * If no bean is found the activity closes before initViews and loadAds, both of which
	 * dereference noticeBean.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		setContentView(R.layout.activity_festival_detail_web);
		
		settingManager = AppSettings.getInstance(FestivalDetailWebActivity.this);
		peacockManager = PeacockManager.getInstance(activity, ThemeColors.adAppKey);
		titleStyle = getTitleStyle();
		
		initIntentData();
		initNoticeBean();
		if (noticeBean == null) {
			close();
			return;
		}
		initViews();
		
		// After 200 ms, the back button style is chosen. When the page was opened from a reminder
		// and is the only screen, today's day of the month is shown beside it. For example, day 5
		// goes through CalendarUtils.formatTwoDigits before display.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(fromReminder && cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()) {
					int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					dayTextView.setVisibility(View.VISIBLE);
					dayTextView.setText(CalendarUtils.formatTwoDigits(day));
					backButton.setButtonType(13);
				}else {
					dayTextView.setVisibility(View.GONE);
					backButton.setButtonType(2);
				}
			}
		}, 200);
		
		loadAds();
	}

	/**
	 * The month default adds 1 because Calendar.MONTH counts from 0. In March the field is 2, so
	 * the default month is 3.
	 */
	private void initIntentData() {
		Calendar ca = Calendar.getInstance();
		int maxYear = ca.get(Calendar.YEAR);
		int maxMonth = ca.get(Calendar.MONTH);
		int maxDate = ca.get(Calendar.DATE);
		Intent intent = getIntent();
		dataId = intent.getIntExtra("dataId", -10);
		year = intent.getIntExtra("year", maxYear);
		month = intent.getIntExtra("month", maxMonth + 1);
		date = intent.getIntExtra("date", maxDate);

		fromReminder = getIntent().getBooleanExtra("isComeRemind", false);

		name = intent.getStringExtra("name");
		type = intent.getStringExtra("type");
	}

	/**
	 * With a name, type picks the source. Type "1" looks up a built-in holiday id, and when that
	 * returns -1 it falls back to a local database row with that title and takes its eventId. Type
	 * "2" scans the festival list. Type "3" looks up by name and date. Without a name, the range
	 * of dataId picks the source. Each branch also sets pageSource for the page_view event.
	 */
	private void initNoticeBean(){
		if(!TextUtils.isEmpty(name)){
			if(type.equals("1")){
				dataId = HolidayManager.getFestivalIdByName(activity, name);
				if(dataId == -1){
					noticeBean = queryNoticeBean(false);
					dataId = noticeBean.eventId;
				}else{
					Calendar ca = Calendar.getInstance();
					int maxYear = ca.get(Calendar.YEAR);
					noticeBean = HolidayManager.buildHolidayNotice(getApplicationContext(), dataId, maxYear);
				}
				pageSource = 1;
			}else if(type.equals("2")){
				ArrayList<EcalendarTableDataBean> oldtable = FestivalDataHelper.getFestivalList();
				// Linear scan where the first exact title match wins. If nothing matches,
				// noticeBean stays null and onCreate closes the page.
				for (int i = 0; i < oldtable.size(); i++) {
					if(TextUtils.equals(oldtable.get(i).title, name)){
						noticeBean = (EcalendarNoticeLightBean) oldtable.get(i);
						break;
					}
				}
				pageSource = 2;
			}else if(type.equals("3")){
				noticeBean = (EcalendarNoticeLightBean) FestivalDataHelper.getFestivalByName(name, year, month, date);
				dataId = noticeBean.eventId;
				pageSource = 2;
			}
		}else{
			if (dataId > 0) {//本地数据库的数据
				noticeBean = queryNoticeBean(true);
				pageSource = 1;
			}else if(dataId <= FestivalDataHelper.CONSTANT_ID_LIMIT){//存放在常量里的数据
				// These two period festivals are computed from the requested year, month and day
				// rather than from a fixed date.
				if(dataId == FestivalDataHelper.SANFU_ID || dataId == FestivalDataHelper.SHUJIU_ID){
					noticeBean = (EcalendarNoticeLightBean) FestivalDataHelper.getPeriodFestival(dataId, year, month, date);
					pageSource = 2;
				}else{
					noticeBean = (EcalendarNoticeLightBean) FestivalDataHelper.getFestivalById(dataId, year, month, date);
					pageSource = 2;
				}
			}else{
				//内置节日数据
				Calendar ca = Calendar.getInstance();
				int maxYear = ca.get(Calendar.YEAR);
				int showYear = maxYear;
				// A requested year earlier than 1900 is ignored, and the current year is used
				// instead.
				if(year >= 1900){
					showYear = year;
				}
				noticeBean = HolidayManager.buildHolidayNotice(getApplicationContext(), dataId, showYear);
				pageSource = 1;
			}

		}
		// Fills the startYear2/startMonth2/startDate2 next-occurrence fields. The header date, the
		// ad request and the share text all read these fields.
		if (noticeBean != null) {
			updateNextDate();
		}
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		// With statusBarEnabled, the title bar height grows to status bar height plus 46 dp so its
		// content sits below the status bar.
		if(statusBarEnabled){
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ThemeColors.screenWidth, (CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46.0F)));
			titleLayout.setLayoutParams(titleParams);
		}
		setupRootView(rootLayout);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
		ringButton = (ETIconButtonTextView) findViewById(R.id.btn_is_ring);
		ringButton.setOnClickListener(this);
		if (dataId > 0 || dataId > FestivalDataHelper.CONSTANT_ID_LIMIT) {
			ringButton.setVisibility(View.VISIBLE);
			// Button type 6 is shown while isRing is 0 and type 7 otherwise. onClick switches
			// between the same two types.
			if (noticeBean.isRing == 0) {
				ringButton.setButtonType(6);
			} else {
				ringButton.setButtonType(7);
			}
		} else {
			ringButton.setVisibility(View.GONE);
		}
		dayTextView = (TextView) findViewById(R.id.text_calendar);

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		adLayout = (ETADLayout) findViewById(R.id.et_ad);
		coverImage = (ETNetworkImageView) findViewById(R.id.iv_cover);
		listView = (ETListView) findViewById(R.id.listView);
		headerView = new FestivalHeaderView(activity);
		// Ad exposure is reported only once message 5 has set bannerBean. Until then the callback
		// does nothing.
		headerView.setCallback(new FestivalHeaderView.Callback() {
			
			@Override
			public void onAdShow() {
				if(bannerBean != null){
					adLayout.reportShow(bannerBean);
				}
			}
		});
		listView.addHeaderView(headerView.getView());

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Ad exposure is checked only when scrolling stops, not on every scroll frame.
				if (scrollState == SCROLL_STATE_IDLE) {
					refreshAdExposure();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int index, int arg2, int arg3) {
				// The header's window y decides the title bar opacity. Past 30 dp, or once the
				// header is no longer the first visible item, alpha is y divided by 140 dp, capped
				// at 1. For example, at density 2, 140 dp is 280 px, so y = 140 gives alpha 0.5
				// and setAlpha(127). Near the top the background stays fully transparent.
				if(headerView != null){
					int[] location = new int[2];
					headerView.getView().getLocationInWindow(location);
					float y = Math.abs(location[1]);
					if (y > CalendarUtils.dipToPx(activity, 30.0F) || index != 0) {
						// setBackgroundColor is called on every such scroll, so the alpha below is
						// reapplied to the new background each time.
						if(titleStyle == 1){
							titleLayout.setBackgroundColor(ThemeColors.themeColor);
						}else{
							titleLayout.setBackgroundColor(ThemeColors.titleColor);
						}
						float alpha = y / (float)CalendarUtils.dipToPx(activity, 140.0F);
						if(alpha > 1){
							alpha = 1;
						}
						// Once the first visible row is past the header, the bar is forced fully
						// opaque whatever y is.
						if(index > 0){
							alpha = 1;
						}
						if(titleLayout.getBackground() != null){
							titleLayout.getBackground().setAlpha((int)(alpha * 255));
						}
					} else {
						if(titleLayout.getBackground() != null){
							titleLayout.getBackground().setAlpha(0);
						}
					}
				}
			}
		});

		if (noticeBean != null) {
			headerView.setTitle(noticeBean.title);
			// The two period festivals show a fixed date string. All other entries show the next
			// occurrence's month and day, with the last argument telling the formatter whether the
			// date is solar.
			if (dataId == FestivalDataHelper.SHUJIU_ID) {
				headerView.setDateText(getString(R.string.festival_shujiu_str));
			} else if(dataId == FestivalDataHelper.SANFU_ID){
				headerView.setDateText(getString(R.string.festival_sanfu_str));
			}else{
				headerView.setDateText(NoteTextHelper.formatDate(0, noticeBean.startMonth2, noticeBean.startDate2, noticeBean.isNormal == 1));
			}
			
			// The worker thread starts before the adapter is assigned. That is still fine:
			// messageHandler runs its messages on the main thread only after this call chain
			// returns, so message 1 always finds the adapter set.
			loadFestivalDetails(noticeBean.title, noticeBean.data);
			adapter = new FestivalDetailAdapter(activity);
			listView.setAdapter(adapter);
			
			// The tip is shown only for entries from constant data, other than the two period
			// festivals.
			if(noticeBean.eventId <= FestivalDataHelper.CONSTANT_ID_LIMIT && dataId != FestivalDataHelper.SHUJIU_ID && dataId != FestivalDataHelper.SANFU_ID){
				showFestivalTip();
			}
		} else {
			close();
		}
	}

	/**
	 * Created on the main thread, so the handler runs UI work there. Codes: 1 means details
	 * loaded, 2 means no details, 3 means start loading, 4 means icon ads, 5 means banner ads.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
				{
					if (festivalData != null && festivalData.items.size() > 0) {
						// The 38 dp spacer footer is added only once, even if message 1 arrives
						// again.
						if (listView.getFooterViewsCount() <= 0) {
							TextView textView = new TextView(activity);
							textView.setHeight(CalendarUtils.dipToPx(activity, 38.0F));
							listView.addFooterView(textView);
						}
	
						// The first item moves into the header and is removed from the shared
						// list, so the adapter receives only the remaining items. With a single
						// item, the adapter is left untouched.
						FestivalItem data = festivalData.items.get(0);
						if (headerView != null) {
							headerView.setFirstItem(data);
						}
						festivalData.items.remove(0);
						if (festivalData.items.size() > 0) {
							adapter.setData(festivalData.items);
							adapter.notifyDataSetChanged();
						}
					}
					loadingView.setVisibility(View.GONE);
				}
					break;
				case 2:{
					loadingView.setVisibility(View.GONE);
					if (headerView != null) {
						// When there are no structured details, the bean's note is used as the
						// header description.
						headerView.setDescription(noticeBean.note);
					}
				}
					break;
				case 3:
				{
					loadingView.setVisibility(View.VISIBLE);
				}
					break;
				case 4:
				{
					ArrayList<AdDex24Bean> iconList = (ArrayList<AdDex24Bean>) msg.obj;
					if (iconList != null && iconList.size() > 0) {
						if(headerView != null){
							// The second argument tells the header whether a banner exists.
							// loadAds sends message 5 before message 4 from the same thread, so
							// bannerBean is already set by the time this runs whenever banners
							// were returned.
							headerView.setIcons(iconList, bannerBean != null);
						}
					}
				}
					break;
				case 5:
				{
					ArrayList<AdDex24Bean> bannerList = (ArrayList<AdDex24Bean>) msg.obj;
					if (bannerList != null && bannerList.size() > 0) {
						// Only the first banner is used. It becomes the cover image, with
						// festival_details_bg as the fallback drawable, and it configures ad event
						// tracking.
						bannerBean = bannerList.get(0);

						coverImage.loadImage(bannerBean.banner, R.drawable.festival_details_bg);
						adLayout.setEventParams(bannerBean.adId, 22, bannerBean.limitHour);
						adLayout.setPosInfo("", "-7.1", "");
						adLayout.onWindowPosition(0, ThemeColors.bottomPadding);
					}
				}
					break;
			}
		}
	};
	
	/**
	 * Reads a JSON array of objects from NoticePrefs and shows the "t" text of the first object
	 * whose "d" matches this bean. A parse error is printed and no tip is shown.
	 */
	private void showFestivalTip(){
		String jsonData = cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).getFestivalTipsJson();
		if(!TextUtils.isEmpty(jsonData)){
			try{
				JSONArray arr = new JSONArray(jsonData);
				int len = arr.length();
				for(int i = 0;i < len;i++){
					JSONObject obj = arr.optJSONObject(i);
					if(obj != null){
						// "d" holds the date as yyyyMMdd
						if(TextUtils.equals(obj.optString("d", ""), noticeBean.startYear + CalendarUtils.formatTwoDigits(noticeBean.startMonth) + CalendarUtils.formatTwoDigits(noticeBean.startDate))){
							if(headerView != null){
								headerView.setTip(obj.optString("t", ""));
							}
							break;
						}
					}
				}
			}catch(JSONException e){
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Runs on a worker thread. It first looks for "festival_details" inside the bean's data JSON.
	 * If that yields no items, it falls back to the almanac database entry for the title. It ends
	 * with message 1 or message 2. festivalData is written here and then read by the handler.
	 */
	private void loadFestivalDetails(final String name, final String jsonText) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 3 shows the loading view before any parsing starts, and messages 1 and 2
				// both hide it again.
				messageHandler.sendEmptyMessage(3);
				String festivalDetails = "";
				if (!TextUtils.isEmpty(jsonText)) {
					try {
						JSONObject json = new JSONObject(jsonText);
						if (json.has("festival_details")) {
							festivalDetails = json.optString("festival_details");
						}
						if (!TextUtils.isEmpty(festivalDetails)) {
							festivalData = FestivalData.parse(festivalDetails);
						}
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				if (festivalData == null || festivalData.items.size() <= 0) {
					String festivalJson = AlmanacDatabase.getInstance(activity).getFestivalDesc(name);
					if (!TextUtils.isEmpty(festivalJson)) {
						festivalData = FestivalData.parse(festivalJson);
					}
				}
				if (festivalData != null && festivalData.items.size() > 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It builds the millisecond time of the next occurrence and requests
	 * ad JSON for slot 51 with that time and the bean's title. Entries keyed "festival_banner" and
	 * "festival_icon" are then split into two lists.
	 */
	private void loadAds() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int startYear, startMonth, startDate;
				startYear = noticeBean.startYear2;
				startMonth = noticeBean.startMonth2;
				startDate = noticeBean.startDate2;
				// Lunar next-occurrence dates are converted to solar before the Calendar is
				// filled.
				if (noticeBean.isNormal == 0) {
					CnNongLiManager cnLi = new CnNongLiManager();
					long[] result = cnLi.nongliToGongli(startYear, startMonth, startDate, false);
					startYear = (int) result[0];
					startMonth = (int) result[1];
					startDate = (int) result[2];
				}
				int startHour = noticeBean.startHour, startMinute = noticeBean.startMinute;
				String noticeLightADKey = "";
				// Only year, month, day, hour and minute are set. Seconds and milliseconds keep
				// the current time's values.
				Calendar ca = Calendar.getInstance();
				ca.set(Calendar.YEAR, startYear);
				ca.set(Calendar.MONTH, startMonth - 1);
				ca.set(Calendar.DAY_OF_MONTH, startDate);
				ca.set(Calendar.HOUR_OF_DAY, startHour);
				ca.set(Calendar.MINUTE, startMinute);

				String jsonData = peacockManager.getCommonADJSONDataNet(activity, 51,
						noticeLightADKey, ca.getTimeInMillis() + "", noticeBean.title);

				if (!TextUtils.isEmpty(jsonData)) {
					AdListBean adListBean = AdListBean.parse(jsonData, preferences);
					if (adListBean != null && adListBean.adList.size() > 0) {
						int startI = 0;
						int size = adListBean.adList.size();

						final ArrayList<AdDex24Bean> iconList = new ArrayList<>();
						final ArrayList<AdDex24Bean> bannerList = new ArrayList<>();
						for(int i = startI;i < size;i++){
							final AdDex24Bean adDex24Bean = adListBean.adList.get(i);
							if(TextUtils.equals(adDex24Bean.key, "festival_banner")){
								bannerList.add(adDex24Bean);
							}else if(TextUtils.equals(adDex24Bean.key, "festival_icon")){
								iconList.add(adDex24Bean);
							}
						}
						// Banners are posted before icons so the icon handler can tell whether a
						// banner is present.
						if (bannerList.size() > 0) {
							messageHandler.obtainMessage(5, bannerList).sendToTarget();
						}

						if (iconList.size() > 0) {
							messageHandler.obtainMessage(4, iconList).sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The share dialog is dismissed when the page pauses.
		if (shareHelper != null)
			shareHelper.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only on the first resume. The 800 ms delay gives the list time to lay out before
		// exposure is checked.
		if(!hasResumed){
			hasResumed = true;
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshAdExposure();
				}
			}, 800);
		}

		// Every resume logs a page_view event carrying pageSource as "from". Any failure is only
		// logged.
		try {
			JSONObject obj = new JSONObject();
			obj.put("from", pageSource);
			AdEventTracker.trackEvent("page_view", -101L, 6, 0, "", obj.toString());
		}catch(Exception e){
			Logger.error(e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// When this page is the only screen, the main calendar screen is opened first, with
			// EXTRA_KEY passed through, so going back does not leave the app.
			if(cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()){
				Intent intent = new Intent(FestivalDetailWebActivity.this,cn.ralvitor.ecalendar.ECalendar.class);
				intent.putExtra(ECalendar.EXTRA_KEY,getIntent().getStringExtra(ECalendar.EXTRA_KEY));
				startActivity(intent);
			}			
			close();
			break;
		case R.id.btn_more:
			showShareDialog();
			break;
		case R.id.btn_is_ring:

			// If reminders are off globally, a dialog is shown instead of switching this entry's
			// reminder.
			if (!cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).isRemindOpen()) {
				CalendarUtils.showRemindDialog(activity, noticeBean.subCatId);
			} else {
				if (noticeBean != null) {
					// isRing moves between 0 and 2, and the button switches between types 6 and 7
					// to match.
					if (noticeBean.isRing == 0) {
						ringButton.setButtonType(7);
						noticeBean.isRing = 2;
						CalendarUtils.showToast(activity, activity.getResources().getString(R.string.festival_tixing)
								+ activity.getResources().getString(R.string.weather_notification_on));
					} else {
						ringButton.setButtonType(6);
						noticeBean.isRing = 0;
						CalendarUtils.showToast(activity, activity.getResources().getString(R.string.festival_tixing)
								+ activity.getResources().getString(R.string.weather_notification_off));
					}

					// These eight ids store their reminder state in NoticePrefs. Any other entry
					// is written to the calendar database with flag 5 and isSync 1.
					if (dataId == -100 || dataId == -101 || dataId == -102 || dataId == -103 || dataId == -104
							|| dataId == -105 || dataId == -106 || dataId == -107) {
						cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).setFestivalRemind(dataId + "", noticeBean.isRing != 0);
					} else {
						CalendarDatabase database = CalendarDatabase.getInstance(activity);
						noticeBean.flag = 5;
						noticeBean.isSync = 1;
						database.updateFlagSyncRing(noticeBean.eventId, noticeBean.flag, noticeBean.isSync,
								noticeBean.isRing);
					}
					// After either kind of save, saveNotice is called with the event id, 6,
					// lineType and subCatId.
					CalendarRefreshManager.getInstance(FestivalDetailWebActivity.this).saveNotice(noticeBean.eventId,
							6, noticeBean.lineType,noticeBean.subCatId);
				}
			}
			break;
		}
	}

	/**
	 * The pin option is offered only when subCatId is not 998 and eventId is above the
	 * constant-data limit. Item 7 is shown when this event is already pinned and item 6 otherwise,
	 * and both call toggleTop.
	 */
	private void addTopShareItem() {
		if(noticeBean.subCatId != 998 && noticeBean.eventId > FestivalDataHelper.CONSTANT_ID_LIMIT){
			int[] items;
			if (noticeBean.eventId == AppSettings.getInstance(this).getTopNoticeId()) {
				items = new int[] { 7 };
			} else {
				items = new int[] { 6 };
			}

			shareHelper.setMoreShareItems(items, new ShareActions.ShareItemListener() {
				@Override
				public void onItemClick(View view, int which) {
					switch (which) {
					case 6:
					case 7:
						toggleTop();
						break;
					}
				}
			});
		}
	}

	/**
	 * Works out the next occurrence in milliseconds, with seconds set to 0 and lunar dates
	 * converted to solar. It then builds the share URL query, fills and shows the dialog, and
	 * saves a bitmap 100 ms later. Any exception is printed and the dialog is not shown.
	 */
	private void showShareDialog() {
		try {
			DeviceInfo info = new DeviceInfo(activity);
			Calendar ca = Calendar.getInstance();
			if(noticeBean.isNormal == 1){
				ca.set(noticeBean.startYear2, noticeBean.startMonth2 - 1, noticeBean.startDate2, noticeBean.startHour2, noticeBean.startMinute2, 0);
			}else{
				CnNongLiManager clm = new CnNongLiManager();
				long[] solar = clm.nongliToGongli(noticeBean.startYear2, noticeBean.startMonth2, noticeBean.startDate2, false);
				ca.set((int)solar[0], (int)solar[1] - 1, (int)solar[2], noticeBean.startHour2, noticeBean.startMinute2, 0);
			}
			String startStr = "";
			String strDis = "";
			if(headerView != null){
				startStr = headerView.getExtraText();
			}
			// Each query value is URL-encoded as UTF-8. dis_time joins the formatted date with the
			// header's extra text.
			strDis = "?name=" + URLEncoder.encode(noticeBean.title, "utf-8") + "&time=" + URLEncoder.encode(ca.getTimeInMillis() + "", "utf-8") + "&dis_time="
					+ URLEncoder.encode(NoteTextHelper.formatDate(0, noticeBean.startMonth2, noticeBean.startDate2, noticeBean.isNormal == 1) + startStr, "utf-8" )
					+ "&desc=" + URLEncoder.encode(noticeBean.note, "utf-8") + "&channel=" + URLEncoder.encode(DeviceInfo.getChannel(activity), "utf-8")
					+ "&ver=" + URLEncoder.encode(info.getVersionName(), "utf-8");
			shareHelper = new ShareDialog(activity);
			String[] strList = getShareTexts();
			StringBuilder url = new StringBuilder("http://share.example/wnl/m/festival/detail.html").append(strDis);
			String title = getString(R.string.records_detail_share_title);
			// The share title is extended with the date text and the title only when getShareTexts
			// produced both.
			if(strList[0] != null && strList[1] != null){
				title = title + strList[1] + "是" + strList[0] ;
			}
			shareHelper.setShareContent(title, getString(R.string.share_ugc_desc), ThemeColors.shareIconUrl, url.toString());
			shareHelper.setTitle(title);
			shareHelper.setShareSid(noticeBean.serverId);
			shareHelper.setStatsInfo("share", -10101L, 6);
			addTopShareItem();
			shareHelper.show();

			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BitmapSaver.save(activity);
				}
			}, 100);
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Returns two strings. Element 0 is the title, or the category name when the title is empty.
	 * Element 1 is the next occurrence's date text, with a trailing space.
	 */
	private String[] getShareTexts() {
		String[] strList = new String[2];
		StringBuilder strDate = new StringBuilder();;
		String strTitle = "";
		if (!TextUtils.isEmpty(noticeBean.title)) {
			strTitle = noticeBean.title;
		} else {
			strTitle = CalendarUtils.getCategoryName(FestivalDetailWebActivity.this, noticeBean.subCatId);
		}
		// A title longer than 20 characters is cut to its first 19. A 25-character title becomes
		// 19 characters, while a 20-character title is kept whole.
		if (strTitle.length() > 20) {
			strList[0] = strTitle.substring(0, 19);
		} else {
			strList[0] = strTitle;
		}
		// A solar date gets year, month and day texts followed by the weekday. A lunar date
		// indexes the lunarMonth and lunarDate tables with the month and day minus 1, so lunar
		// month 1 reads index 0.
		if(noticeBean.isNormal == 1){
			strDate.append((noticeBean.startYear2 + getString(R.string.str_year)));
			strDate.append((noticeBean.startMonth2 + getString(R.string.str_month)));
			strDate.append((noticeBean.startDate2 + getString(R.string.str_day)));
			strDate.append(" "+noticeBean.getWeekText(noticeBean.startYear2, noticeBean.startMonth2, noticeBean.startDate2));
		}else{
			strDate.append((noticeBean.startYear2 + getString(R.string.str_year)));
			strDate.append((CnNongLiManager.lunarMonth[(noticeBean.startMonth2 - 1)]));
			strDate.append((CnNongLiManager.lunarDate[(noticeBean.startDate2 - 1)]));
		}
		strDate.append(" ");
		strList[1] = strDate.toString();
		return strList;
	}

	/**
	 * If this event is already the pinned one, the pin is cleared to 0. Otherwise this event
	 * becomes the pinned one. Either way the notice is saved again.
	 */
	private void toggleTop() {
		topSetFlag = !topSetFlag;
		if (noticeBean.eventId == AppSettings.getInstance(activity).getTopNoticeId()) {
			AppSettings.getInstance(activity).setTopNoticeId(0);
			CalendarUtils.showToast(activity, R.string.settop_cancel);
		} else {
			AppSettings.getInstance(activity).setTopNoticeId(noticeBean.eventId);
			CalendarUtils.showToast(activity, R.string.settop_success);
		}
		CalendarRefreshManager.getInstance(FestivalDetailWebActivity.this).saveNotice(noticeBean.eventId, 6,
				noticeBean.lineType,noticeBean.subCatId);
	}

	/**
	 * Always returns a bean. If no row is found, the bean keeps its default fields. Columns are
	 * read by fixed position 0 to 28, so they rely on the query's column order. The cursor is
	 * closed before returning.
	 */
	private EcalendarNoticeLightBean queryNoticeBean(boolean isDataId) {
		EcalendarNoticeLightBean bean = new EcalendarNoticeLightBean();
		Cursor noticesCursor = null;
		CalendarDatabase database = CalendarDatabase.getInstance(getApplicationContext());
		if (isDataId) {
			noticesCursor = database.queryTableDataById(dataId);
		}else{
			noticesCursor = database.queryTableDataByTitle(name);
		}
		if (null != noticesCursor) {
			if (noticesCursor.moveToFirst()) {
				bean.eventId = noticesCursor.getInt(0);
				bean.serverId = noticesCursor.getString(1);
				bean.flag = noticesCursor.getInt(2);
				bean.isSync = noticesCursor.getInt(3);
				bean.txTime = noticesCursor.getLong(4);
				bean.lineType = noticesCursor.getInt(5);
				bean.title = noticesCursor.getString(6);
				bean.note = noticesCursor.getString(7);
				bean.catId = noticesCursor.getInt(8);
				bean.isRing = noticesCursor.getInt(9);
				bean.ring = noticesCursor.getString(10);
				bean.isNormal = noticesCursor.getInt(11);
				bean.startYear = noticesCursor.getInt(12);
				bean.startMonth = noticesCursor.getInt(13);
				bean.startDate = noticesCursor.getInt(14);
				bean.startHour = noticesCursor.getInt(15);
				bean.startMinute = noticesCursor.getInt(16);
				bean.nextYear = noticesCursor.getInt(17);
				bean.nextMonth = noticesCursor.getInt(18);
				bean.nextDate = noticesCursor.getInt(19);
				bean.nextHour = noticesCursor.getInt(20);
				bean.nextMinute = noticesCursor.getInt(21);
				bean.advanceMillis = noticesCursor.getLong(22);
				bean.cycle = noticesCursor.getInt(23);
				bean.cycleWeek = noticesCursor.getInt(24);
				bean.data = noticesCursor.getString(25);
				bean.otherData = noticesCursor.getString(26);
				bean.updateTime = noticesCursor.getLong(27);
				bean.subCatId = noticesCursor.getInt(28);

				// Lunar start days above 30 are clamped to 30.
				if (bean.isNormal == 0 && bean.startDate > 30) {
					bean.startDate = 30;
				}

				// When reminders are off globally, subcategories 999 and 998 are treated as not
				// ringing. The change is made on this bean only.
				if (!cn.ralvitor.ecalendar.remind.NoticePrefs.get(activity).isRemindOpen() && (bean.subCatId == 999 || bean.subCatId == 998)) {
					// 设置为不响铃
					bean.isRing = 0;
				}
			}
		}
		if (noticesCursor != null) {
			noticesCursor.close();
		}
		return bean;
	}

	/**
	 * Computes the next occurrence on or after today with calcRepeatDate, starting from today's
	 * solar date for solar entries or today's lunar date for lunar ones. Element 0 of the result
	 * becomes lineType2, and elements 1 to 3 become the year, month and day.
	 */
	private void updateNextDate() {
		Calendar ca = Calendar.getInstance();
		int curYear = ca.get(Calendar.YEAR);
		int curMonth = ca.get(Calendar.MONTH) + 1;
		int curDate = ca.get(Calendar.DATE);
		CnNongLiManager cnLi = new CnNongLiManager();
		long[] realRowLunarNumber = cnLi.calGongliToNongli(curYear, curMonth, curDate);
		if (noticeBean.isNormal == 1) {
			int[] dataArr = EcalendarDateHelper.calcRepeatDate(true, curYear, curMonth, curDate, false, noticeBean.startYear,
					noticeBean.startMonth, noticeBean.startDate, noticeBean.cycle, noticeBean.cycleWeek);
			
			noticeBean.lineType2 = dataArr[0];
			noticeBean.startYear2 = dataArr[1];
			noticeBean.startMonth2 = dataArr[2];
			noticeBean.startDate2 = dataArr[3];
			noticeBean.startHour2 = noticeBean.startHour;
			noticeBean.startMinute2 = noticeBean.startMinute;
		} else {
			// For lunar entries, element 6 of today's lunar result is passed as the boolean
			// argument when it equals 1.
			int[] dataArr = EcalendarDateHelper.calcRepeatDate(false, (int) realRowLunarNumber[0],
					(int) realRowLunarNumber[1], (int) realRowLunarNumber[2], realRowLunarNumber[6] == 1, noticeBean.startYear,
					noticeBean.startMonth, noticeBean.startDate, noticeBean.cycle, noticeBean.cycleWeek);
			noticeBean.lineType2 = dataArr[0];
			noticeBean.startYear2 = dataArr[1];
			noticeBean.startMonth2 = dataArr[2];
			noticeBean.startDate2 = dataArr[3];
			noticeBean.startHour2 = noticeBean.startHour;
			noticeBean.startMinute2 = noticeBean.startMinute;
			
			// If calcRepeatDate returns year 0, today's lunar year is used instead.
			if(noticeBean.startYear2 == 0){
				noticeBean.startYear2 = (int)realRowLunarNumber[0];
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is pressed and the page was not opened from a reminder, the main screen is
		// opened first if this page is the only screen. Unlike the back button, no EXTRA_KEY is
		// passed. The page then closes, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(fromReminder){
				
			}else{
				if(cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()){
					Intent intent = new Intent(FestivalDetailWebActivity.this,cn.ralvitor.ecalendar.ECalendar.class);
					startActivity(intent);
				}
			}
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The visible area for ad exposure excludes the title bar (status bar height plus 46 dp) at
	 * the top and ThemeColors.bottomPadding at the bottom. Any exception is printed.
	 */
	public void refreshAdExposure() {
		try {
			int paddingTop = CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 46.0F);
			int paddingBottom = ThemeColors.bottomPadding;
			AdLayoutUtils.checkAdExposure(listView, paddingTop, paddingBottom);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
