/*
 * Stacks the weather cards for one city in a vertical LinearLayout and fills them from cached or
 * freshly fetched WeatherInfo. The constructor creates every child view and builds an ordered card
 * list, whose ad entries depend on which ads WeatherDataCache holds at that moment, then adds one
 * view per card in that order. fetchWeather with type 0 reads the cache at once, while other types
 * fetch on an io thread and deliver on the main thread. Every result goes through the handler's
 * MSG_REFRESH, which binds the stored weatherData into each card. The RefreshWeatherListener hears
 * when data is ready and which background picture to show.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.event.ToggleStateBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.weather.cache.WeatherDataCache;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherBigAdLayout;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherMoonLayout;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherSmallAdLayout;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Observable;

import java.util.ArrayList;
import java.util.Random;

public class WeatherDetailView extends LinearLayout {
	public Context context;
	private String cityKey;
	private String cityCode;
	private AppSettings settings;
	private TodayWeatherView conditionView;
	private WeatherHourlyView adviceView;
	private WeatherIndexView airQualityView;
	private WeatherForecastListView dailyView;
	private LifeIndexView lifeIndexView;
	private BannerView bannerView;
	private WeatherSmallAdLayout smallAdView;
	private WeatherBigAdLayout bigAdView;
	private WeatherBigAdLayout sunriseAdView;
	private WeatherMoonLayout moonView;
	private SunriseView sunriseView;
	private TextView sunriseTitle;
	private LinearLayout sunriseContainer;
	/**
	 * Latest result, replaced by every fetchWeather outcome including null, and read by the
	 * handler, bindCards and notifyWeatherTitle.
	 */
	private WeatherInfo weatherData;

	/**
	 * Set to true by createViews, which runs inside the constructor.
	 */
	private boolean initialized = false;
	/**
	 * After the first build, any later buildCards call also pushes the current background picture
	 * to the listener.
	 */
	private boolean cardsBuilt = false;
	private ArrayList<WeatherCard> cards = new ArrayList<WeatherCard>();
	private ETIconButtonTextView refreshIcon;
	/**
	 * Taken from isAutoLoc. While true, binding the conditions card schedules MSG_SYNC_SETTINGS,
	 * which clears the flag only once the data belongs to the configured city.
	 */
	private boolean pendingRefresh = false;
	private RefreshWeatherListener refreshListener;
	/**
	 * refreshIfIdle skips fetching while this is true, and each delivered result sets it false.
	 */
	private boolean loading = false;

	public WeatherDetailView(Context ctx) {
		super(ctx);
		init(ctx);
	}

	/**
	 * Order matters: createViews must fill the fields before createCardView reads them, and the
	 * order of the card list becomes the on-screen order of the children.
	 */
	private void init(Context ctx) {
		context = ctx;
		setOrientation(LinearLayout.VERTICAL);
		settings = AppSettings.getInstance(context);
		createViews();
		buildCards();
		for (int i = 0; i < cards.size(); i++) {
			View cardView = createCardView(i);
			addView(cardView);
		}
	}

	public void refresh() {
		updateAdLayouts();
		refreshChildren();
	}

	/**
	 * Only the conditions and banner views whose root already has a parent are re-themed, which
	 * means only those whose card was added.
	 */
	public void applyTheme(boolean isDark) {
		if (conditionView != null && conditionView.getRootView() != null && conditionView.getRootView().getParent() != null) {
			conditionView.refreshAds(isDark);
		}
		if (bannerView != null && bannerView.getView() != null && bannerView.getView().getParent() != null) {
			bannerView.refreshAds(isDark);
		}
		updateAdLayouts();
	}

	/**
	 * Binds no data; it only lets attached children recheck ads or reposition, and it tolerates
	 * views that were never created.
	 */
	public void refreshChildren() {
		if (conditionView != null) {
			conditionView.checkAdExposure();
		}
		if (airQualityView != null) {
			airQualityView.refresh();
		}
		if (adviceView != null) {
			adviceView.refresh();
		}
		if (dailyView != null) {
			dailyView.refresh();
		}
		if (bannerView != null) {
			bannerView.refresh();
		}
		if (smallAdView != null) {
			smallAdView.updateTopMargin();
		}
		if (bigAdView != null) {
			bigAdView.updateTopMargin();
		}
		if (sunriseAdView != null) {
			sunriseAdView.updateTopMargin();
		}
		if (moonView != null) {
			moonView.updateTopMargin();
		}
	}

	/**
	 * Hand-builds the sunrise card: a container holding a 33dp title with a 10dp top margin, a
	 * divider and a 180dp SunriseView.
	 */
	private void createViews() {
		initialized = true;
		conditionView = new TodayWeatherView(context);
		adviceView = new WeatherHourlyView(context);
		airQualityView = new WeatherIndexView(context);
		dailyView = new WeatherForecastListView(context);
		bannerView = new BannerView(context);
		smallAdView = new WeatherSmallAdLayout(context);
		bigAdView = new WeatherBigAdLayout(context);
		sunriseAdView = new WeatherBigAdLayout(context);
		moonView = new WeatherMoonLayout(context);

		sunriseView = new SunriseView(context, null);
		LinearLayout.LayoutParams sunrise_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(context, 180f));
		sunriseView.setLayoutParams(sunrise_lp);
		sunriseContainer = new LinearLayout(context);
		AbsListView.LayoutParams ll_sunrise_lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		sunriseContainer.setLayoutParams(ll_sunrise_lp);
		sunriseContainer.setOrientation(LinearLayout.VERTICAL);
		sunriseTitle = new TextView(context);
		LinearLayout.LayoutParams sunrise_title_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(context, 33f));
		sunrise_title_lp.topMargin = CalendarUtils.dipToPx(context, 10f);
		sunriseTitle.setLayoutParams(sunrise_title_lp);
		sunriseTitle.setText(R.string.sun_rise);
		sunriseTitle.setTextSize(15.0f);
		sunriseTitle.setTextColor(context.getResources().getColor(R.color.white));
		sunriseTitle.setGravity(Gravity.CENTER_VERTICAL);
		sunriseTitle.setPadding(CalendarUtils.dipToPx(context, 15f), 0, 0, 0);

		View line = new View(context);
		// The divider height is 1 pixel, not 1dp.
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		line.setLayoutParams(lineparams);
		line.setBackgroundColor(context.getResources().getColor(R.color.white_20));
		sunriseTitle.setBackgroundColor(context.getResources().getColor(R.color.black_5));
		sunriseView.setBackgroundColor(context.getResources().getColor(R.color.black_5));
		sunriseContainer.addView(sunriseTitle);
		sunriseContainer.addView(line);
		sunriseContainer.addView(sunriseView);
		lifeIndexView = new LifeIndexView(context);
	}

	/**
	 * For the configured city code or an initialized view the cache is read immediately. Otherwise
	 * MSG_FETCH_CITY is delayed by 500 to 699 ms; for example, nextInt returning 150 gives 650 ms.
	 */
	public void loadWeather(String key, String code, boolean isAutoLoc) {
		cityKey = key;
		cityCode = code;
		pendingRefresh = isAutoLoc;
		if (settings.getCustomPairSecond().equals(code)) {
			fetchWeather(0, null);
		} else if (initialized == false) {
			Random rand = new Random();
			handler.sendEmptyMessageDelayed(MSG_FETCH_CITY, rand.nextInt(200) + 500);
		} else {
			fetchWeather(0, null);
		}
	}

	/**
	 * Removing the pending message first collapses calls made within 100 ms into a single
	 * refreshIfExpired.
	 */
	public void scheduleRefresh() {
		handler.removeMessages(MSG_CHECK_CACHE);
		handler.sendEmptyMessageDelayed(MSG_CHECK_CACHE, 100);
		refreshChildren();
	}

	public void refreshIfIdle() {
		if (!loading) {
			fetchWeather(1, null);
		}
	}

	/**
	 * Type 0 reads the cache synchronously and posts MSG_REFRESH; any other value fetches from the
	 * network. btn is kept so MSG_REFRESH can stop its animation, and passing null forgets any
	 * earlier button.
	 */
	public synchronized void fetchWeather(final int fetchType, ETIconButtonTextView btn) {
		refreshIcon = btn;
		if (fetchType == 0) {
			if (!TextUtils.isEmpty(cityCode)) {
				try {
					weatherData = WeatherLoader.getCachedWeather(context, cityCode);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				// With no city code the data is cleared, so MSG_REFRESH binds nothing but still
				// stops the animation and schedules refreshChildren.
				weatherData = null;
			}
			// The message runs after this method returns, so onDataReady below fires before the
			// cards are bound.
			handler.sendEmptyMessage(MSG_REFRESH);
			loading = false;
			if (refreshListener != null) {
				refreshListener.onDataReady();
			}
		} else {
			// The producer emits exactly one value, possibly null, on an io thread, and the result
			// is observed on the main thread.
			Observable.create(emitter -> {
				WeatherInfo info = null;
				// With an empty city code nothing is requested and null is emitted.
				if (!TextUtils.isEmpty(cityCode)) {
					// fall back to the cached data when the fresh request fails or returns an error status
					try {
						info = WeatherLoader.getWeatherFresh(context, cityKey, cityCode);
						if (info == null || info.status != 0) {
							info = WeatherLoader.getCachedWeather(context, cityCode);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
						try {
							info = WeatherLoader.getCachedWeather(context, cityCode);
						} catch (Exception e1) {
							ThrowableExtension.printStackTrace(e1);
						}
					}
				}
				emitter.onNext(info);
			}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
				@Override
				public void onNext(Object info) {
					// A null result also overwrites the previous data.
					weatherData = (WeatherInfo) info;
					String city = AppSettings.getInstance(ApplicationManager.appContext).getCustomPairSecond();
					// Only data for the configured city posts the expanded toggle event and, 1
					// second later, the update broadcast.
					if (weatherData != null && TextUtils.equals(weatherData.cityKey, city)) {
						ToggleStateBean event = new ToggleStateBean();
						event.expanded = true;
						de.greenrobot.event.EventBus.getDefault().post(event);
						handler.sendEmptyMessage(MSG_BROADCAST_UPDATE);
					}
					handler.sendEmptyMessage(MSG_REFRESH);
					loading = false;
					// Queued after MSG_REFRESH, so the listener's onDataReady and the ad reload
					// follow the binding of the cards.
					handler.sendEmptyMessage(MSG_UPDATE_TITLE);
				}

				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
				}
			});
		}
	}

	private final int MSG_REFRESH = 0;
	private final int MSG_FETCH_CITY = 10;
	private final int MSG_CHECK_CACHE = 11;
	private final int MSG_BIND_CARDS = 12;
	private final int MSG_BROADCAST_UPDATE = 13;
	private final int MSG_SYNC_SETTINGS = 14;
	private final int MSG_UPDATE_TITLE = 15;

	/**
	 * The no-argument Handler uses the looper of the constructing thread, and every case below
	 * touches views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				if (weatherData != null) {
					try {
						notifyWeatherTitle();
						bindCards();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				if (refreshIcon != null) {
					refreshIcon.clearAnimation();
				}
				// Runs 500 ms after every MSG_REFRESH, whether or not data was bound.
				postDelayed(new Runnable() {
					public void run() {
						refreshChildren();
					}
				}, 500);
				break;
			case MSG_FETCH_CITY:
				fetchWeather(0, null);
				break;
			case MSG_CHECK_CACHE:
				refreshIfExpired();
				break;
			case MSG_BIND_CARDS:
				bindCards();
				break;
			case MSG_BROADCAST_UPDATE:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
					}
				}, 1000);
				break;
			case MSG_SYNC_SETTINGS:
				// Opens the conditions detail dialog only when the data matches the configured
				// city; otherwise pendingRefresh stays set and the next bind tries again.
				String city = AppSettings.getInstance(ApplicationManager.appContext).getCustomPairSecond();
				if (weatherData != null && TextUtils.equals(weatherData.cityKey, city)) {
					conditionView.showDetailDialog();
					pendingRefresh = false;
				}
				break;
			case MSG_UPDATE_TITLE:
				if (refreshListener != null) {
					refreshListener.onDataReady();
				}
				updateAdLayouts();
				break;
			}
		}
	};

	/**
	 * Only slots attached to a parent load ads, and a slot is attached only if buildCards added
	 * its card. The keys match those checked there.
	 */
	private void updateAdLayouts() {
		if (smallAdView != null && smallAdView.getParent() != null) {
			smallAdView.loadAd("weather_24_hour");
		}
		if (bigAdView != null && bigAdView.getParent() != null) {
			bigAdView.loadAd("weather_15_day");
		}
		if (sunriseAdView != null && sunriseAdView.getParent() != null) {
			sunriseAdView.loadAd("weather_sunrise_sunset");
		}
	}

	/**
	 * The forecast entry at today's index is used, and an index of -1 falls back to the first day.
	 * An index at or past the list size sends no callback.
	 */
	private void notifyWeatherTitle() {
		if (refreshListener != null && weatherData != null) {
			int idx = weatherData.getTodayIndex();
			if (idx == -1) {
				idx = 0;
			}
			if (idx < weatherData.forecast15.size()) {
				WeatherDay wDay = weatherData.forecast15.get(idx);
				String title;
				// CalendarUtils.isDaytime on that day's entry chooses between the day picture and
				// the night picture.
				if (CalendarUtils.isDaytime(wDay)) {
					// The background picture of the current weather takes precedence over the
					// day's own day or night picture.
					title = TextUtils.isEmpty(weatherData.dayBgPic) ? wDay.dayBgPic : weatherData.dayBgPic;
				} else {
					title = TextUtils.isEmpty(weatherData.nightBgPic) ? wDay.nightBgPic : weatherData.nightBgPic;
				}
				refreshListener.onTitleChanged(true, title);
			}
		}
	}

	/**
	 * The data's cityKey is compared with cityCode; data for any other city, or no data at all,
	 * always triggers a fetch.
	 */
	private void refreshIfExpired() {
		// data of the same city younger than five minutes is reused
		boolean needNetwork = true;
		if (weatherData != null && TextUtils.equals(weatherData.cityKey, cityCode)) {
			// Example: data updated 240000 ms ago is under 300000, so it is reused; at exactly
			// 300000 ms a fetch starts.
			needNetwork = (System.currentTimeMillis() - weatherData.updateTime) < 300000 ? false : true;
		}
		if (needNetwork) {
			fetchWeather(1, null);
		} else {
			// Reused data refreshes the title and sends the same event and broadcast as a fresh
			// fetch, but the cards are not rebound.
			notifyWeatherTitle();
			String city = AppSettings.getInstance(ApplicationManager.appContext).getCustomPairSecond();
			if (weatherData != null && TextUtils.equals(weatherData.cityKey, city)) {
				ToggleStateBean event = new ToggleStateBean();
				event.expanded = true;
				de.greenrobot.event.EventBus.getDefault().post(event);
				handler.sendEmptyMessage(MSG_BROADCAST_UPDATE);
			}
		}
	}

	public WeatherInfo getWeatherData() {
		return weatherData;
	}

	/**
	 * Card order here is screen order: conditions 0, hourly 2, small ad 10, index 1, banner 8 or
	 * big ad 11, forecast 4, sunrise 6, sunrise ad 12, moon 13, life index 7. Seven cards are
	 * always present, and ads add up to three, so the list holds 7 to 10 cards.
	 */
	private void buildCards() {
		// Clearing first keeps a repeated build from duplicating cards.
		cards.clear();
		if (cardsBuilt) {
			notifyWeatherTitle();
		}
		cardsBuilt = true;

		WeatherCard card1 = new WeatherCard();
		card1.visible = false;
		card1.type = 0;
		cards.add(card1);

		WeatherCard card2 = new WeatherCard();
		card2.visible = false;
		card2.type = 2;
		cards.add(card2);

		if (WeatherDataCache.getAd("weather_24_hour") != null) {
			WeatherCard smallAd = new WeatherCard();
			smallAd.visible = false;
			smallAd.type = 10;
			cards.add(smallAd);
		}

		WeatherCard card3 = new WeatherCard();
		card3.visible = false;
		card3.type = 1;
		cards.add(card3);

		// When a banner ad is cached, the 15-day big ad is left out.
		if (WeatherDataCache.getAd("weather_banner") != null) {
			WeatherCard bannerCard = new WeatherCard();
			bannerCard.visible = false;
			bannerCard.type = 8;
			cards.add(bannerCard);
		} else if (WeatherDataCache.getAd("weather_15_day") != null) {
			WeatherCard bigAd = new WeatherCard();
			bigAd.visible = false;
			bigAd.type = 11;
			cards.add(bigAd);
		}

		WeatherCard card4 = new WeatherCard();
		card4.visible = false;
		card4.type = 4;
		cards.add(card4);

		WeatherCard card5 = new WeatherCard();
		card5.visible = false;
		card5.type = 6;
		cards.add(card5);

		if (WeatherDataCache.getAd("weather_sunrise_sunset") != null) {
			WeatherCard sunriseAd = new WeatherCard();
			sunriseAd.visible = false;
			sunriseAd.type = 12;
			cards.add(sunriseAd);
		}

		WeatherCard card5_1 = new WeatherCard();
		card5_1.visible = false;
		card5_1.type = 13;
		cards.add(card5_1);

		WeatherCard card6 = new WeatherCard();
		card6.visible = false;
		card6.type = 7;
		cards.add(card6);
	}

	/**
	 * Ad cards 10, 11 and 12 bind nothing here because their slots load through updateAdLayouts. A
	 * single try wraps the loop, so an exception on one card skips every card after it.
	 */
	private void bindCards() {
		try {
			for (int i = 0; i < cards.size(); i++) {
				WeatherCard card = cards.get(i);
				switch (card.type) {
				case 0: {
					conditionView.bindWeather(weatherData, false);
					// The detail dialog check runs 300 ms after this bind.
					if (pendingRefresh) {
						handler.sendEmptyMessageDelayed(MSG_SYNC_SETTINGS, 300);
					}
					break;
				}
				case 1:
					airQualityView.setData(weatherData);
					break;
				case 2:
					adviceView.setData(weatherData);
					break;
				case 4:
					dailyView.setData(weatherData);
					break;
				case 6: {
					String sunrise = null;
					String sunset = null;
					// The sunrise card is GONE when today's entry is missing or either time is
					// empty.
					int idx = weatherData.getTodayIndex();
					if (idx == -1) {
						idx = 0;
					}
					if (weatherData.forecast15 != null && weatherData.forecast15.size() > idx) {
						WeatherDay wDay = weatherData.forecast15.get(idx);
						if (wDay != null) {
							sunrise = wDay.sunrise;
							sunset = wDay.sunset;
						}
					}

					if (TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)) {
						sunriseContainer.setVisibility(View.GONE);
					} else {
						sunriseContainer.setVisibility(View.VISIBLE);
						sunriseView.setSunTime(sunrise, sunset);
					}
					break;
				}
				case 7:
					lifeIndexView.setData(weatherData);
					break;
				case 10:
					break;
				case 8:
					bannerView.setData(weatherData.getBannerInfo(), WeatherDataCache.getAd("weather_banner"));
					break;
				case 11:
					break;
				case 12:
					break;
				case 13:
					moonView.bindData(weatherData);
					break;
				}
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Maps a card type to its prebuilt view. An unknown type or an exception leaves v null, which
	 * the finally block replaces.
	 */
	private View createCardView(int idx) {
		View v = null;
		try {
			WeatherCard card = cards.get(idx);
			switch (card.type) {
			case 0:
				v = conditionView.getRootView();
				break;
			case 1:
				v = airQualityView.getView();
				break;
			case 2:
				v = adviceView.getView();
				break;
			case 4:
				v = dailyView.getView();
				break;
			case 6:
				v = sunriseContainer;
				break;
			case 7:
				v = lifeIndexView.getView();
				break;
			case 8:
				v = bannerView.getView();
				break;
			case 10:
				v = smallAdView;
				break;
			case 11:
				v = bigAdView;
				break;
			case 12:
				v = sunriseAdView;
				break;
			case 13:
				v = moonView;
				break;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// a card without a view gets a placeholder one pixel high
			if (v == null) {
				TextView zeroView = new TextView(context);
				zeroView.setHeight(1);
				v = zeroView;
			}
		}
		return v;
	}

	private WeatherRequest.Callback listener = new WeatherRequest.Callback() {
	};

	public WeatherMoonLayout getWeatherMoonLayout() {
		return moonView;
	}

	/**
	 * type selects the view in createCardView and the data in bindCards.
	 */
	private class WeatherCard {
		public int type = 0;
		public boolean visible = false;
	}

	/**
	 * onDataReady fires directly after a type 0 fetch and through MSG_UPDATE_TITLE after a fresh
	 * fetch. onTitleChanged receives true and the chosen background picture.
	 */
	public interface RefreshWeatherListener {
		void onDataReady();

		void onTitleChanged(Boolean success, String address);
	}

	/**
	 * Only one listener is held; setting another replaces the first.
	 */
	public void setRefreshWeatherListener(RefreshWeatherListener listener) {
		this.refreshListener = listener;
	}
}
