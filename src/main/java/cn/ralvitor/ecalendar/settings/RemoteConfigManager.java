/*
 * Sends single config values to the server and pulls the server-side config, both on new
 * background threads. A pulled config can switch to a bundled theme, store the almanac JSON,
 * rewrite the period setting and store the tab order. It then opens the ProfileSyncManager gate
 * and broadcasts widget and notification refreshes. Theme events are posted through a Handler so
 * they run on that Handler's looper.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.event.ReminderSlot;
import cn.ralvitor.ecalendar.event.SettingSlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.event.ThemeRefreshEvent;
import cn.ralvitor.ecalendar.tools.mc.PeriodConstants;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {
	/**
	 * Created with the looper of the thread that first calls getInstance, so theme events posted
	 * later run on that thread.
	 */
	Handler handler = new Handler();
	private static RemoteConfigManager instance ;
	/**
	 * Lazy creation without a lock.
	 */
	public static RemoteConfigManager getInstance(){
		if(instance == null){
			instance = new RemoteConfigManager();
		}
		return instance;
	}

	/**
	 * 推送配置项信息
	 * @param key
	 * @param value
     */
	public void pushConfigValue(final String key,final String value){
		// Fire-and-forget: the server response is discarded and errors are not reported.
		new Thread(){
			public void run() {
				super.run();
				final SyncPrefs syncPrefs = SyncPrefs.getInstance(ApplicationManager.appContext);
				Hashtable<String, String> params = new Hashtable<>();
				params.put("up", "ANDROID");
				params.put("device", syncPrefs.getChannel());
				params.put("acctk", syncPrefs.getSyncPassword());
				params.put("key", key);
				params.put("configValue", value);
				// Adds the shared request parameters to the same table before the blocking GET.
				NetworkManager.addCommonParams(ApplicationManager.appContext, params);
				NetworkManager.getInstance().doGet(ApiUrls.PUSH_CONFIG_URL, params);
			}
		}.start();
	}

	/**
	 * 同步配置项信息 换肤/运势/插件显示信息
	 */
	public void syncRemoteConfig() {
		new Thread() {
			public void run() {
				super.run();
				AppPreferences appPreferences = AppPreferences.getInstance(ApplicationManager.appContext);
				SyncPrefs syncPrefs = SyncPrefs.getInstance(ApplicationManager.appContext);
				AppSettings appSettings = AppSettings.getInstance(ApplicationManager.appContext);
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					String url = ApiUrls.GET_CONFIG_URL;
					params.put("up", "ANDROID");
					params.put("device", syncPrefs.getChannel());
					params.put("acctk", syncPrefs.getSyncPassword());
					NetworkManager.addCommonParams(ApplicationManager.appContext, params);
					// Blocking request on this background thread; an empty or null response skips
					// the whole update.
					String json = NetworkManager.getInstance().doGet(url, params);
					if (!TextUtils.isEmpty(json)) {
						JSONObject response = new JSONObject(json);
						// optInt gives 0 for a missing status, so only an explicit 1000 is
						// processed.
						int status = response.optInt("status");
						//当状态码为1000表示成功获取到正确的配置项
						if (status == 1000) {
							JSONObject data = response.optJSONObject("data");
							if (data!= null) {
								JSONObject config = data.optJSONObject("config");
								if (config !=null) {
									//是否要通知主线程刷新主题
									boolean needRefreshTheme = false;
									//皮肤不以bg_skin_开头，就更换皮肤
									if(!appSettings.getThemeName().startsWith("bg_skin_") && config.has("calendar_theme")){
										JSONObject theme = config.optJSONObject("calendar_theme");
										if(theme!=null){
											String text = theme.optString("text");
											String icon = theme.optString("icon");
											String other = theme.optString("point","");
											// Maps the server's text and icon colors to a bundled
											// theme; the theme is applied only when the match is a
											// name starting with "bg_".
											String themeName = findThemeName(ApplicationManager.appContext, text, icon);
											if(!TextUtils.isEmpty(themeName)&&themeName.startsWith("bg_")){
												needRefreshTheme = true;
												//更换皮肤
												appSettings.setThemeName(themeName);
												// Saves text and icon colors; the alert color comes
												// from "point", defaulting to "".
												appSettings.setThemeColors(text,icon);
												appSettings.setAlertColors("",other);
											}
										}
									}
									//保存黄历配置
									if(config.has("huangli")){
										String huangliData = config.optString("huangli");
										if(!TextUtils.isEmpty(huangliData)){
											// Overwrites the same birth-profile JSON that
											// ProfileSyncManager reads and reconciles.
											appPreferences.setHuangLiFeedInfoNew(huangliData);
										}
									}
									//是否更新经期日期
									if(config.has("period")){
										JSONObject period =config.optJSONObject("period");
										if(period!=null&&!TextUtils.isEmpty(period.optString("ldate"))) {
											String ldate =period.optString("ldate");
											// The lunar conversion must yield at least year, month
											// and day, or the period update is skipped.
											int[] pera =CalendarUtils.toLunarDate(ldate);
											if(pera != null && pera.length>=3) {
												JSONObject value = new JSONObject();
												// Cycle and period lengths are clamped to their
												// MIN..MAX range and stored as offsets from MIN. A
												// value equal to MIN stores 0; anything above MAX
												// stores MAX minus MIN.
												int circle = period.optInt("circle", PeriodConstants.DEFAULT_CYCLE);
												if (circle > PeriodConstants.MAX_CYCLE) {
													circle = PeriodConstants.MAX_CYCLE;
												} else if (circle < PeriodConstants.MIN_CYCLE) {
													circle = PeriodConstants.MIN_CYCLE;
												}
												value.put("cycle", circle-PeriodConstants.MIN_CYCLE);
												int ldays = period.optInt("ldays", PeriodConstants.DEFAULT_PERIOD);
												if (ldays > PeriodConstants.MAX_PERIOD) {
													ldays = PeriodConstants.MAX_PERIOD;
												} else if (ldays < PeriodConstants.MIN_PERIOD) {
													ldays = PeriodConstants.MIN_PERIOD;
												}
												value.put("period", ldays-PeriodConstants.MIN_PERIOD);
												Calendar dt = Calendar.getInstance();
												// Calendar months are zero-based, hence the -1. The
												// time of day is kept from the current moment.
												dt.set(pera[0], pera[1] - 1, pera[2]);
												value.put("lastDate", dt.getTimeInMillis());
												// Saves and posts ReminderSlot only when the
												// serialized JSON differs from the stored setting.
												if(!appSettings.getSettingThirtySix().equals(value.toString())){
													appSettings.setSettingThirtySix(value.toString());
													EventBus.getDefault().post(new ReminderSlot());
												}
											}
										}
									}

									//保存Tab排序配置
									if(config.has("ugc_tab_order")){
										appPreferences.setString("ugc_tab_order", config.optString("ugc_tab_order"));
									}
									// Loads the newly saved colors into the static ThemeColors,
									// clears the cached bitmap and flags MainActivity. Only the
									// event posts go through the handler.
									if(needRefreshTheme){
										//刷新皮肤
										ThemeColors.themeColorOne = appSettings.getThemeColorOneInt();
										ThemeColors.themeColorTwo = appSettings.getThemeColorTwoInt();
										ThemeColors.alertColorRgb = appSettings.getAlertColorRgb();
										ThemeColors.alertColor = appSettings.getAlertColorInt();
										ApplicationManager.getInstance().setCurrentBitmap(null, 0);
										MainActivity.isThemeChanged = true;
										handler.post(new Runnable() {
											@Override
											public void run() {
												EventBus.getDefault().post(new ThemeRefreshEvent());
												EventBus.getDefault().post(new SettingSlot());
											}
										});
									}
									//标记配置已同步，条件满足时同步个人资料
									ProfileSyncManager.getInstance().setReadyCountB(1);
									//插件显示数据请求更新
									final String currentDay = "" + CalendarUtils.getCurrentDay(ApplicationManager.appContext);
									//新的日期有变化
									// Kept under its own key: the third custom text holds the chosen star sign's index.
									AppPreferences dayPrefs = AppPreferences.getInstance(ApplicationManager.appContext);
									// Stores today's day value only when it differs from the
									// stored one.
									if(!dayPrefs.getString("widget_data_day", "").equals(currentDay)){
										dayPrefs.setString("widget_data_day", currentDay);
									}
									// Sent whenever a config object was received, whether or not
									// anything changed.
									BroadcastUtils.sendBroadcastAction(ApplicationManager.appContext, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
									BroadcastUtils.sendBroadcastAction(ApplicationManager.appContext, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification");
								}
							}

						}
					}
				} catch (JSONException e) {
					// A JSON error ends this sync; steps after the failing one, including the
					// ProfileSyncManager gate, do not run.
					ThrowableExtension.printStackTrace(e);
				}
			}
		}.start();
	}

	/**
	 * Scans the three theme arrays by shared index and returns the first name whose text and icon
	 * colors both match. It returns null when either color is empty or there is no match.
	 */
	private String findThemeName(Context context,String text,String icon){
		if(!TextUtils.isEmpty(text)&&!TextUtils.isEmpty(icon)) {
			final String[] themesName = context.getResources().getStringArray(R.array.themes_name);
			final String[] themesIcon = context.getResources().getStringArray(R.array.themes_icon);
			final String[] themesText = context.getResources().getStringArray(R.array.themes_text);
			for (int i =0; i < themesName.length; i++) {
				if(TextUtils.equals(text,themesText[i])&&TextUtils.equals(icon,themesIcon[i])){
					return themesName[i];
				}
			}
		}
		return null;
	}
}
