/*
 * Drives the calendar main page: a list whose header rows show the selected day's almanac and a
 * weather card, followed by server-driven cards from an adapter. On construction it registers with
 * EventBus and builds the views. It then fills the list from cached card data and cached main data
 * before requesting fresh copies over the network. Date changes from the host go through
 * loadAlmanac, which binds day data into the two header cards and merges in card ids that
 * parseCards collects into adData. A ChannelHandler carries message codes 3 (reload and recheck
 * ads), 4 (ad exposure check) and 5 (finish a scroll to top). Share events render a card into a
 * hidden layout, capture it as a bitmap, then save or share it; release must run when the page
 * goes away.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.OuterListView;
import cn.ralvitor.ecalendar.WeekViewCallback;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.FestivalIdUtils;
import cn.ralvitor.ecalendar.common.HeaderProvider;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.CheckedFlagBean;
import cn.ralvitor.ecalendar.event.ItemBeanHolder;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.calendar.model.CalendarCardModel;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarMainPageCardAdapter;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardHost;
import cn.ralvitor.ecalendar.module.calendar.component.model.CalendarCardItem;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardLabel;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardPlaceholder;
import cn.ralvitor.ecalendar.module.calendar.component.model.EmptyCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard.CalendarAstroShareView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard.CalendarFestivalShareView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard.CalendarSunMoonShareView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard.CalendarTimeYiJiShareView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.dialog.CalendarShareDialog;
import cn.ralvitor.ecalendar.module.main.view.ScreenshotConfig;
import cn.ralvitor.ecalendar.module.weather.component.stub.WeatherRefreshEvent;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.LifeJiliNoticeView;
import cn.ralvitor.ecalendar.tools.life.LifeTimeLineAlmanacWeatherCard;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.LifeCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is built with this page as its callback, and the many overrides below are the
 * host-facing interface the calendar screen calls.
 */
public class CalendarMainPage implements ChannelManager.HandlerCallback, CalendarCardHost {
    private Activity activity;
    private WeekViewCallback calendarListener;
    private ChannelManager.ChannelHandler handler;
    private HeaderProvider headerProvider;
    private View rootView;
    private OuterListView listView;
    private CalendarMainPageCardAdapter adapter;
    /**
     * Today's date, captured once in initViews with a 1-based month; it seeds the initial
     * selection and decides isToday in bindAlmanacData.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Date whose almanac is shown. Only loadAlmanac updates it, and only after the year passes the
     * range check, so an out-of-range request leaves it as it was.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private CalendarCardModel dataManager;
    /**
     * Static, so shared by every instance; updateAdExposure rewrites both before each exposure
     * check.
     */
    public static int topOffset;
    public static int listHeight;
    /**
     * Pixel height of 320dp plus 28dp (348dp in all), added to topMargin as the top of the
     * exposure window in list mode 0.
     */
    private int cardHeight;
    private AppSettings userConfig;
    /**
     * True from a non-idle scroll state until the next idle one, as tracked by scrollListener;
     * isLocked reports it.
     */
    private boolean scrolling;
    private int topMargin;
    /**
     * Set by setSelected; updateAdExposure handles 0 and 1 and does nothing for any other value.
     */
    private int listMode;
    private LifeTimeLineAlmanacWeatherCard weatherCard;
    private LifeJiliNoticeView almanacCard;
    private boolean scrollEnabled;
    /**
     * Created lazily by parseCards to hold card ids and the ad card JSON, and read by
     * bindAlmanacData. Stays null until a response contains a type-1 card with id 77, a type-6
     * card or a type-13 card.
     */
    private JSONObject adData;
    /**
     * Set by setCollapsed while a smooth scroll to the top runs; the next non-idle scroll state
     * clears it.
     */
    private boolean scrollToTopPending;
    /**
     * Cleared after the first gdt ad report from cached data, so parseCards reports it at most
     * once per instance.
     */
    private boolean needReportGdt;
    private ShareDialog shareHelper;
    private FrameLayout shareContentLayout;
    /**
     * Last captured share image, replaced by each successful capture and read by both the share
     * and the gallery paths.
     */
    private Bitmap shareBitmap;
    private CalendarShareDialog calendarShareDialog;
    private AbsListView.OnScrollListener scrollListener;
    private CalendarObservable observable;
    /**
     * Same values as the literal codes 3, 4 and 5 that handlerMessage switches on.
     */
    private final int msgLoadAlmanac;
    private final int msgUpdateOffset;
    private final int msgScrollToTop;

    public CalendarMainPage(Activity activity, WeekViewCallback calendarListener, HeaderProvider headerProvider) {
        this.scrolling = false;
        this.topMargin = 0;
        this.listMode = 0;
        this.scrollEnabled = true;
        this.adData = null;
        this.scrollToTopPending = false;
        this.needReportGdt = true;
        // Ignored while scrollEnabled is false or a nested vertical scroll (bit 2,
        // View.SCROLL_AXIS_VERTICAL) is active. On idle (state 0) it queues an exposure check and
        // tells the adapter which cards are on screen; any other state marks the list as
        // scrolling.
        this.scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollEnabled) {
                    if ((listView.getNestedScrollAxes() & 2) == 0) {
                        if (scrollState == 0) {
                            handler.sendEmptyMessage(4);
                            scrolling = false;
                            notifyVisibleItems();
                        } else {
                            scrolling = true;
                            if (scrollToTopPending) {
                                scrollToTopPending = false;
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        this.observable = new CalendarObservable();
        this.msgLoadAlmanac = 3;
        this.msgUpdateOffset = 4;
        this.msgScrollToTop = 5;
        // Created before initData, because the background loaders that initData starts post to it.
        this.handler = new ChannelManager.ChannelHandler(this);
        this.activity = activity;
        this.calendarListener = calendarListener;
        this.headerProvider = headerProvider;
        // Pairs with the unregister in release; until then the bus keeps a reference to this page.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Order matters: initViews creates the adapter and dataManager that initData's loaders
        // write into.
        this.initDimensions();
        this.initViews();
        this.initData();
    }

    @Override
    public ViewGroup getContainer(){
        return (ViewGroup)this.rootView;
    }

    private void initDimensions() {
        this.userConfig = AppSettings.getInstance(this.activity);
        // Status bar height plus 46dp marks the top of the visible list area for exposure checks.
        this.topMargin = CalendarUtils.getStatusBarHeight(this.activity) + CalendarUtils.dipToPx(this.activity, 46.0F);
        this.cardHeight = CalendarUtils.dipToPx(this.activity, 320.0F) + CalendarUtils.dipToPx(this.activity, 28.0F);
    }

    private void initViews() {
        this.dataManager = new CalendarCardModel();
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is 0-based, hence the
        // +1.
        this.currentYear = calendar.get(1);
        this.currentMonth = calendar.get(2) + 1;
        this.currentDay = calendar.get(5);
        this.rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_main_data_list, null);
        this.listView = (OuterListView)this.rootView.findViewById(R.id.list);
        this.shareContentLayout = (FrameLayout)this.rootView.findViewById(R.id.share_content_layout);
        // Headers go in as spacer, provider header, almanac card, weather card. With a provider
        // header that makes four header rows before the first adapter card.
        TextView spacer = new TextView(this.activity);
        spacer.setHeight(1);
        this.listView.addHeaderView(spacer);
        if (this.headerProvider != null) {
            this.listView.addHeaderView(this.headerProvider.getHeaderView());
        }

        this.almanacCard = new LifeJiliNoticeView(this.activity);
        this.almanacCard.setPadding(0, CalendarUtils.dipToPx(this.activity, 5.0F), 0, 0);
        this.listView.addHeaderView(this.almanacCard);
        // Both header cards stay hidden until day data is first bound into them.
        this.almanacCard.setVisibility(View.GONE);
        this.weatherCard = new LifeTimeLineAlmanacWeatherCard(this.activity, false);
        this.listView.addHeaderView(this.weatherCard);
        this.weatherCard.setVisibility(View.GONE);
        this.adapter = new CalendarMainPageCardAdapter(this.activity, this.listView);
        this.listView.setAdapter(this.adapter);
        // Forwards the up or down scroll direction to the calendar listener as its mode.
        this.listView.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int direction) {
                if (calendarListener != null) {
                    calendarListener.setCalendarMode(direction);
                }

            }
        });
        this.listView.setOnScrollListener(this.scrollListener);
        this.listView.setScrollingCacheEnabled(false);
        this.listView.setAnimationCacheEnabled(false);
    }

    private void initData() {
        // Starts with today selected. The almanac itself loads only when reload, setScrollable,
        // setDate or message 3 later calls loadAlmanac.
        this.selectedYear = this.currentYear;
        this.selectedMonth = this.currentMonth;
        this.selectedDay = this.currentDay;
        // Cached cards fill the adapter synchronously and cached main data is parsed in a
        // background task. requestCards then replaces the card list with the network result.
        this.loadCachedCards();
        this.loadCachedMainData();
        this.requestCards();
    }

    @Override
    public void addObserver2(Observer observer) {
        this.observable.addObserver(observer);
    }

    @Override
    public void showMessage(String first, String second, boolean flag) {
    }

    /**
     * The value is boxed to Boolean; CalendarObservable marks itself changed first, so every
     * registered observer receives it.
     */
    public void notifyObservers(boolean value) {
        this.observable.notifyObservers(value);
    }

    @Override
    public void reload() {
        this.loadAlmanac(this.selectedYear, this.selectedMonth, this.selectedDay);
    }

    @Override
    public void setScrollable(boolean force, int year, int month) {
        // Reloads the selected day only when forced or when the given month is the one on screen,
        // for example month 5 of year Y while a day in month 5 of Y is selected.
        if (force || this.selectedYear == year && this.selectedMonth == month) {
            this.loadAlmanac(this.selectedYear, this.selectedMonth, this.selectedDay);
        }

    }

    @Override
    public void setDate(int year, int month, int day, boolean force) {
        // Requesting the same day again does nothing unless force is set.
        if (force || day != this.selectedDay || month != this.selectedMonth || year != this.selectedYear) {
            this.loadAlmanac(year, month, day);
        }
    }

    private void loadAlmanac(int year, int month, int day) {
        // An out-of-range year shows a toast and leaves the selection and both cards untouched.
        if (!CalendarUtils.isYearInRange(year)) {
            CalendarUtils.showToast(this.activity, R.string.year_area);
        } else {
            this.selectedYear = year;
            this.selectedMonth = month;
            this.selectedDay = day;
            // The listener fills the almanac card from the day records and the weather card from
            // the JSON built in bindAlmanacData; the page handler is passed to the loader as well.
            ApplicationManager.getInstance().loadDayData(year, month, day, false, new ApplicationManager.DayLoadListener() {
                @Override
                public void onDayLoaded(CalendarEventBean dayData, boolean fromCache) {
                    setAlmanacCards(dayData);
                    bindAlmanacData(dayData);
                }
            }, this.handler);
        }

    }

    private void loadCachedCards() {
        String cache = AppPreferences.getInstance(this.activity).getCalendarCardCache();
        // An empty cache, an unparsable list or an empty card list changes nothing, and the
        // adapter keeps its current data.
        if (!StringUtils.isEmptyOrNull(cache)) {
            CalendarCardListBean listBean = this.dataManager.parseCardList(cache);
            if (listBean != null) {
                List cards = listBean.data;
                if (cards != null && !cards.isEmpty()) {
                    List adCards = new ArrayList();
                    Iterator iterator = cards.iterator();

                    CalendarCardBean card;
                    while(iterator.hasNext()) {
                        card = (CalendarCardBean)iterator.next();
                        // Cached cards of module_type dt_ad are dropped before display. They are
                        // collected first and removed afterwards, so the list is not changed while
                        // it is being iterated.
                        if (StringUtils.isEqual(card.module_type, "dt_ad")) {
                            adCards.add(card);
                        }
                    }

                    if (!adCards.isEmpty()) {
                        cards.removeAll(adCards);
                    }

                    // A local_edit card is appended as the last entry.
                    card = new CalendarCardBean();
                    card.module_type = "local_edit";
                    cards.add(card);
                    this.adapter.setData(cards);
                }
            }
        }

    }

    private void requestCards() {
        // Network result arrives in onCardsLoaded; this runs at start, from setClickable and on a
        // CardPlaceholder event.
        this.dataManager.loadCardList(new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object result) {
                onCardsLoaded(result);
            }
        });
    }

    private void onCardsLoaded(Object result) {
        List cards;
        try {
            cards = (List)result;
            CalendarCardBean editCard;
            // A null or empty result still yields a one-entry list holding only the local_edit
            // card, so an empty response replaces any cached cards. A result that is not a List is
            // caught and logged, and the adapter keeps its data.
            if (cards != null && !cards.isEmpty()) {
                editCard = new CalendarCardBean();
                editCard.module_type = "local_edit";
                cards.add(editCard);
                this.adapter.setData(cards);
            } else {
                cards = new ArrayList();
                editCard = new CalendarCardBean();
                editCard.module_type = "local_edit";
                cards.add(editCard);
                this.adapter.setData(cards);
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

    }

    private void setAlmanacCards(CalendarEventBean dayData) {
        synchronized (CalendarMainPage.class) {
            // Holds the class lock that bindAlmanacData also takes.
            ArrayList records = dayData.records;
            ArrayList filtered = new ArrayList();
            int index = 0;

            for (int size = records.size(); index < size; ++index) {
                EcalendarTableDataBean record = (EcalendarTableDataBean) records.get(index);
                // 998 and 999 are festival entries, shown in the almanac card instead
                if (record.subCatId != 998 && record.subCatId != 999) {
                    filtered.add(record);
                }
            }

            // The almanac card receives the remaining records and becomes visible.
            if (this.almanacCard != null) {
                this.almanacCard.setDataToView(filtered);
                this.almanacCard.setVisibility(View.VISIBLE);
            }

        }
    }

    private void bindAlmanacData(CalendarEventBean dayData) {
        synchronized (CalendarMainPage.class) {
            try {
                // True only when the loaded day matches today's year, month and day exactly; for
                // example, the day after today gives false.
                boolean isToday = dayData.year == this.currentYear && dayData.month == this.currentMonth && dayData.day == this.currentDay;
                JSONObject data = new JSONObject();
                JSONObject almanac = new JSONObject();
                almanac.put("year", dayData.year);
                almanac.put("month", dayData.month);
                almanac.put("date", dayData.day);
                // jiuOrFu gets extraData, or extra when extraData is empty; it is an empty string
                // when both are empty.
                almanac.put("jiuOrFu", this.getFestivalName(dayData));
                almanac.put("jieQi", dayData.eventType);
                JSONArray festivals;
                // jieRi collects only categories with sub_catid 998 or 999 and a non-empty title.
                // When categories exist but none match, it is an empty array.
                if (dayData.categories != null && dayData.categories.size() > 0) {
                    festivals = new JSONArray();

                    for (int i = 0; i < dayData.categories.size(); ++i) {
                        JSONObject item = dayData.categories.get(i);
                        String title = item.optString("title", "");
                        int subCatId = item.optInt("sub_catid", 0);
                        if ((subCatId == 998 || subCatId == 999) && !TextUtils.isEmpty(title)) {
                            festivals.put(item);
                        }
                    }

                    almanac.put("jieRi", festivals);
                }

                // A non-empty extraData (or else extra) adds one more jieRi entry with sub_catid
                // 999 and a month-based id, and the array is created if categories were absent.
                // For example, one matching category plus a non-empty extraData gives two entries.
                if (!TextUtils.isEmpty(dayData.extraData) || !TextUtils.isEmpty(dayData.extra)) {
                    festivals = almanac.optJSONArray("jieRi");
                    if (festivals == null) {
                        festivals = new JSONArray();
                    }

                    JSONObject festival = new JSONObject();
                    int festivalId = FestivalIdUtils.getMonthTag(dayData.month);
                    festival.put("title", TextUtils.isEmpty(dayData.extraData) ? dayData.extra : dayData.extraData);
                    festival.put("sub_catid", 999);
                    festival.put("id", festivalId);
                    festivals.put(festival);
                    almanac.put("jieRi", festivals);
                }

                data.put("almanac", almanac);
                data.put("isToday", isToday);
                // Ids from parseCards travel with the almanac; optInt returns 0 for a key that the
                // latest response no longer set.
                if (this.adData != null) {
                    data.put("almanac_id", this.adData.optInt("almanac_id"));
                    data.put("weather_id", this.adData.optInt("weather_id"));
                    data.put("ad", this.adData);
                }

                // Shown before setData is called; a JSONException while building the data hides
                // the card instead.
                this.weatherCard.setVisibility(View.VISIBLE);
                this.weatherCard.setData(data);
            } catch (JSONException e) {
                this.weatherCard.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns an empty string for a null day or when both extraData and extra are empty.
     */
    private String getFestivalName(CalendarEventBean dayData) {
        StringBuilder builder = new StringBuilder();
        if (dayData == null) {
            return builder.toString();
        } else {
            if (!TextUtils.isEmpty(dayData.extraData)) {
                builder.append(dayData.extraData);
            } else if (!TextUtils.isEmpty(dayData.extra)) {
                builder.append(dayData.extra);
            }

            return builder.toString();
        }
    }

    @Override
    public void handlerMessage(Message message) {
        switch(message.what) {
            // Code 3 follows a successful main-data parse. It reloads the almanac so the new ids
            // reach the weather card, then restarts a 400 ms timer for the exposure check, so a
            // burst of code-3 messages yields one check.
            case 3:
                this.reload();
                if (this.handler.hasMessages(4)) {
                    this.handler.removeMessages(4);
                }

                this.handler.sendEmptyMessageDelayed(4, 400L);
                break;
            // Code 4 runs the ad exposure check; it is posted after scrolling stops, after cached
            // data loads and from setSelected.
            case 4:
                this.updateAdExposure();
                break;
            // Code 5 finishes setCollapsed: it jumps to the position in arg1, reattaches the
            // scroll listener removed there and notifies observers with true.
            case 5:
                if (this.listView != null) {
                    this.listView.setSelection(message.arg1);
                    this.listView.setOnScrollListener(this.scrollListener);
                    this.notifyObservers(true);
                }
        }

    }

    @Override
    public void setRefreshing(boolean canScroll) {
        // Passes false as the last argument; notifyVisibleItems passes true once scrolling stops.
        this.listView.setCanScroll(canScroll);
        if (this.adapter != null) {
            // positions are offset by the list header views
            this.adapter.onListScroll(this.listView.getFirstVisiblePosition() - 4, this.listView.getLastVisiblePosition() - 4, false);
        }
    }

    @Override
    public boolean isShowing() {
        // True only while the spacer header, the list's first row, is the first visible row.
        return this.listView.getFirstVisiblePosition() == 0;
    }

    private void updateAdExposure() {
        try {
            if (this.listMode == 0) {
                // Mode 0 places the exposure window below the top bar and the calendar card. For
                // example, topMargin 100 px and cardHeight 696 px give topOffset 796. Both statics
                // are written even when display mode 1 returns early.
                topOffset = this.topMargin + this.cardHeight;
                listHeight = ThemeColors.screenHeight - CalendarUtils.dipToPx(this.activity, 50.0F);
                if (this.userConfig.getDisplayMode() == 1) {
                    return;
                }

                AdLayoutUtils.checkAdExposure(this.listView, topOffset, listHeight);
            } else if (this.listMode == 1) {
                // Mode 1 starts the window right under topMargin, with no card height added.
                topOffset = this.topMargin;
                listHeight = ThemeColors.screenHeight - CalendarUtils.dipToPx(this.activity, 50.0F);
                AdLayoutUtils.checkAdExposure(this.listView, topOffset, listHeight);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void setLimit(int value) {
    }

    @Override
    public void setSelected(int mode, boolean refresh) {
        // The mode is stored every time, but an exposure check is queued only when refresh is
        // true.
        this.listMode = mode;
        if (refresh) {
            this.handler.sendEmptyMessage(4);
        }

    }

    @Override
    public void setCollapsed(boolean collapsed) {
        // Skipped while isLocked reports the list scrolling. The scroll listener is detached so
        // the smooth scroll's state changes neither queue checks nor flip flags. Message 5, 200 ms
        // later, snaps to position 0 and reattaches it.
        if (!this.isLocked()) {
            this.scrollToTopPending = true;
            this.listView.smoothScrollToPosition(0);
            this.listView.setOnScrollListener(null);
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = 0;
            this.handler.sendMessageDelayed(message, 200L);
        }

    }

    @Override
    public void setPosition(int delay) {
        // Jumps to the top after delay ms; release drops the runnable if it has not run yet.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, delay);
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isLocked() {
        // False whenever getLastItemLocationOnScreen returns 0; otherwise the result is the
        // scrolling flag.
        return this.listView.getLastItemLocationOnScreen() == 0 ? false : this.scrolling;
    }

    @Override
    public void setStyle(int style) {
        this.pause();
    }

    /**
     * Delivered on the main thread under the greenrobot onEventMainThread convention; any non-null
     * event reloads the selected day.
     */
    public void onEventMainThread(CheckedFlagBean event) {
        if (event != null) {
            this.reload();
        }

    }

    @Override
    public void start() {
        // Restarts the weather card and refreshes the adapter's card data.
        if (this.weatherCard != null) {
            this.weatherCard.start();
        }

        if (this.adapter != null) {
            this.adapter.refreshShouldData();
        }

    }

    @Override
    public void setClickable(boolean clickable) {
        if (this.weatherCard != null) {
            this.weatherCard.refreshAdVisibility(clickable);
        }

        // Besides updating ad visibility, this also re-requests the card list.
        this.requestCards();
    }

    @Override
    public void setPageCount(int mode) {
        if (this.weatherCard != null) {
            this.weatherCard.setCalendarMode(mode);
        }

    }

    @Override
    public void setTheme(int theme) {
        // The theme argument is not read; only the weather card's text color is refreshed.
        if (this.weatherCard != null) {
            this.weatherCard.refreshTextColor();
        }

    }

    @Override
    public void setTitle(String filter) {
        if (this.weatherCard != null) {
            this.weatherCard.setCurrentYiFilter(filter);
        }

    }

    private void notifyVisibleItems() {
        if (this.adapter != null) {
            // Passes true so the adapter knows scrolling has just stopped; positions are adjusted
            // the same way as in setRefreshing.
            this.adapter.onListScroll(this.listView.getFirstVisiblePosition() - 4, this.listView.getLastVisiblePosition() - 4, true);
        }

    }

    @Override
    public void release() {
        // Drops the bus registration and every pending handler message and runnable, including
        // queued exposure checks and a code-3 message from requestMainData.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void recycle() {
        if (this.adapter != null) {
            // Hands card recycling to the adapter.
            this.adapter.recycleCards();
        }

    }

    @Override
    public void setEditable(boolean editable) {
        if (this.adapter != null && editable) {
            this.adapter.refresh();
        }

    }

    @Override
    public void setLocked(boolean enabled) {
        if (this.listView != null) {
            // Also reattaches scrollListener, which setCollapsed detaches.
            this.scrollEnabled = enabled;
            this.listView.setOnScrollListener(this.scrollListener);
        }
    }

    /**
     * Plain onEvent methods follow greenrobot EventBus 2's posting-thread mode, so they run on
     * whatever thread posted the event.
     */
    public void onEvent(WeatherRefreshEvent event) {
        if (this.adapter != null) {
            this.adapter.refreshSunMoon();
        }

    }

    public void onEvent(CardLabel event) {
        if (this.adapter != null) {
            this.adapter.setTopicData(event);
        }

    }

    public void onEvent(ItemBeanHolder event) {
        if (this.adapter != null) {
            this.adapter.setSignData(event);
        }

    }

    public void onEvent(EmptyCard event) {
        if (this.adapter != null) {
            this.adapter.clearAdData();
        }

    }

    /**
     * Re-requests the whole card list from the network.
     */
    public void onEvent(CardPlaceholder event) {
        this.requestCards();
    }

    public void onEvent(PositionBean event) {
        if (this.adapter != null) {
            this.adapter.refreshDateReminder();
        }

    }

    /**
     * The dialog is built once and reused, and its listener sends the chosen type to
     * shareToPlatform. Positions 1 to 4 pick the sun-moon, festival, time YiJi or astro view. Any
     * other value shows the dialog with nothing captured, so shareBitmap keeps its previous image.
     */
    public void onEvent(CalendarCardItem event) {
        if (this.calendarShareDialog == null) {
            this.calendarShareDialog = new CalendarShareDialog(this.activity);
            this.calendarShareDialog.setShareListener(new CalendarShareDialog.ShareTypeListener() {
                @Override
                public void onShareTypeSelected(String type) {
                    shareToPlatform(type);
                }
            });
        }

        this.calendarShareDialog.show();
        if (event.position == 1) {
            this.showSunMoonShare(event.card);
        } else if (event.position == 2) {
            this.showFestivalShare(event.card);
        } else if (event.position == 3) {
            this.showTimeYiJiShare(event.card);
        } else if (event.position == 4) {
            this.showAstroShare(event.card);
        }

    }

    /**
     * Each show method renders its view into the hidden share layout at full width and wrapped
     * height. It captures the layout 100 ms later, which gives it time to be measured and drawn.
     */
    private void showSunMoonShare(CalendarCardBean card) {
        CalendarSunMoonShareView shareView = new CalendarSunMoonShareView(this.activity);
        shareView.setBindData(card);
        this.shareContentLayout.setVisibility(View.VISIBLE);
        this.shareContentLayout.removeAllViews();
        this.shareContentLayout.addView(shareView, new FrameLayout.LayoutParams(-1, -2));
        this.shareContentLayout.postDelayed(() -> {
            captureShareBitmap();
        }, 100L);
    }

    /**
     * Same flow as showSunMoonShare, with the festival view.
     */
    private void showFestivalShare(CalendarCardBean card) {
        CalendarFestivalShareView shareView = new CalendarFestivalShareView(this.activity);
        shareView.setBindData(card);
        this.shareContentLayout.setVisibility(View.VISIBLE);
        this.shareContentLayout.removeAllViews();
        this.shareContentLayout.addView(shareView, new FrameLayout.LayoutParams(-1, -2));
        this.shareContentLayout.postDelayed(() -> {
            captureShareBitmap();
        }, 100L);
    }

    /**
     * Same flow as showSunMoonShare, with the time YiJi view.
     */
    private void showTimeYiJiShare(CalendarCardBean card) {
        CalendarTimeYiJiShareView shareView = new CalendarTimeYiJiShareView(this.activity);
        shareView.setBindData(card);
        this.shareContentLayout.setVisibility(View.VISIBLE);
        this.shareContentLayout.removeAllViews();
        this.shareContentLayout.addView(shareView, new FrameLayout.LayoutParams(-1, -2));
        this.shareContentLayout.postDelayed(() -> {
            captureShareBitmap();
        }, 100L);
    }

    /**
     * Same flow as showSunMoonShare, with the astro view.
     */
    private void showAstroShare(CalendarCardBean card) {
        CalendarAstroShareView shareView = new CalendarAstroShareView(this.activity);
        shareView.setBindData(card);
        this.shareContentLayout.setVisibility(View.VISIBLE);
        this.shareContentLayout.removeAllViews();
        this.shareContentLayout.addView(shareView, new FrameLayout.LayoutParams(-1, -2));
        this.shareContentLayout.postDelayed(() -> {
            captureShareBitmap();
        }, 100L);
    }

    private void shareToPlatform(String type) {
        // share type 8 saves the image to the gallery
        if (StringUtils.isEqual(type, String.valueOf(8))) {
            this.saveBitmapToGallery();
        } else {
            // Configured once with the screenshot file and dismissed without being displayed;
            // later shares reuse this instance.
            if (this.shareHelper == null) {
                this.shareHelper = new ShareDialog(this.activity);
                this.shareHelper.prepareShare();
                this.shareHelper.setShareContent("", "", ScreenshotConfig.screenshotFile, "");
                this.shareHelper.setShowInDialog(false);
                this.shareHelper.prepareShare();
                this.shareHelper.dismiss();
            }

            // With no captured bitmap, nothing is shared. Otherwise the bitmap is written to the
            // screenshot file first, and the platform share runs only in the save callback.
            if (this.shareBitmap != null) {
                this.shareHelper.setShareContent("", "", ScreenshotConfig.screenshotFile, "");
                BitmapSaver.save(this.shareBitmap, ScreenshotConfig.screenshotFile, (file) -> {
                    ShareDialog.shareManager.shareTo(type);
                });
            }

        }
    }

    private void captureShareBitmap() {
        try {
            // The layout's drawing cache is copied into an RGB_565 bitmap of its measured size,
            // which has no alpha channel. Only on success is the layout cleared and hidden; a null
            // cache leaves it visible and shareBitmap unchanged.
            this.shareContentLayout.setDrawingCacheEnabled(true);
            this.shareContentLayout.buildDrawingCache();
            Bitmap drawingCache = this.shareContentLayout.getDrawingCache();
            if (drawingCache != null) {
                Bitmap bitmap = Bitmap.createBitmap(this.shareContentLayout.getMeasuredWidth(), this.shareContentLayout.getMeasuredHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(drawingCache, 0.0F, 0.0F, paint);
                this.shareContentLayout.destroyDrawingCache();
                this.shareContentLayout.removeAllViews();
                this.shareContentLayout.setVisibility(View.GONE);
                this.shareBitmap = bitmap;
            }
        } catch (Throwable e) {
            Logger.log(e.getMessage());
        }

    }

    private void loadCachedMainData() {
        // The whole load runs in a background task, so the database query and parse stay off the
        // UI thread.
        ApplicationManager.getInstance().runInBackground(() -> {
            try {
                String cached = "";
                Cursor cursor = CacheManager.getInstance(this.activity).queryCache("MainDataPagerView");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Reads column index 2 of the first row cached under the key that
                        // requestMainData also saves to.
                        cached = cursor.getString(2);
                    }

                    cursor.close();
                }

                if (!TextUtils.isEmpty(cached)) {
                    // Cached data is parsed with fromNetwork false, the only case in which
                    // parseCards may report a gdt ad. An exposure check follows 2 s later, and the
                    // network request starts whether or not a cache existed.
                    this.parseCards(cached, false);
                    this.handler.sendEmptyMessageDelayed(4, 2000L);
                }

                this.requestMainData();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

        });
    }

    private void saveBitmapToGallery() {
        // Skipped once the activity is finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            ApplicationManager.getInstance().runInBackground(() -> {
                try {
                    // Prefers DCIM/Camera, creating it when absent; if creating it fails, Pictures
                    // is used and created if missing.
                    File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    String dirPath;
                    if (!cameraDir.exists()) {
                        if (cameraDir.mkdirs()) {
                            dirPath = cameraDir.getAbsolutePath();
                        } else {
                            File picturesDir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                            if (!picturesDir.exists()) {
                                picturesDir.mkdirs();
                            }

                            dirPath = picturesDir.getAbsolutePath();
                        }
                    } else {
                        dirPath = cameraDir.getAbsolutePath();
                    }

                    String savedPath = CalendarUtils.saveBitmap(dirPath, this.shareBitmap);
                    // The media-scanner broadcast goes out only for a non-empty saved path, while
                    // the toast depends only on whether an exception was thrown.
                    if (!TextUtils.isEmpty(savedPath)) {
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        Uri uri = Uri.fromFile(new File(savedPath));
                        intent.setData(uri);
                        this.activity.sendBroadcast(intent);
                    }

                    this.activity.runOnUiThread(() -> {
                        CalendarUtils.showToast(this.activity, R.string.save_to_photo_success);
                    });
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                    this.activity.runOnUiThread(() -> {
                        CalendarUtils.showToast(this.activity, R.string.save_to_photo_fail);
                    });
                }

            });
        }

    }

    /**
     * Synchronized on the instance because it is called from the runInBackground tasks of both
     * loaders. Returns false on a parse error or a missing or empty cards array. A response whose
     * status is not 1000 is left unparsed but still returns true.
     */
    private synchronized boolean parseCards(String json, boolean fromNetwork) {
        try {
            JSONObject response = new JSONObject(json);
            if (response.optInt("status") == 1000) {
                // All four keys this method sets are cleared first, so a card missing from this
                // response leaves no stale value behind.
                if (this.adData != null) {
                    this.adData.remove("almanac_below_ad");
                    this.adData.remove("almanac_below_ad_item_id");
                    this.adData.remove("almanac_id");
                    this.adData.remove("weather_id");
                }

                JSONObject data = response.optJSONObject("data");
                JSONArray cards = data.optJSONArray("cards");
                int length = 0;
                if (cards != null) {
                    length = cards.length();
                }

                if (length == 0) {
                    return false;
                }

                for(int i = 0; i < length; ++i) {
                    JSONObject cardJson = cards.getJSONObject(i);
                    if (cardJson != null) {
                        LifeItem lifeItem = new LifeItem();
                        LifeCardBean cardBean = new LifeCardBean();
                        cardBean.parse(cardJson, fromNetwork);
                        lifeItem.data = cardBean;
                        // Type 1 reads its first item's ad fields, type 6 supplies almanac_id and
                        // type 13 supplies weather_id. Cards of other types are parsed but not
                        // stored.
                        switch(cardBean.cardType) {
                            case 1:
                                if (cardBean.items != null && cardBean.items.size() > 0) {
                                    LifeItemBean item = (LifeItemBean)cardBean.items.get(0);
                                    if (!fromNetwork && item.adSource.equals("gdt") && this.needReportGdt) {
                                        AdManager.getInstance(this.activity).showAd(item.adAppId, item.adPosId, item.adExtra);
                                        this.needReportGdt = false;
                                    }

                                    // Only a type-1 card with id 77 is stored whole, with its
                                    // first item's id, for bindAlmanacData to pass to the weather
                                    // card.
                                    if (cardBean.id == 77) {
                                        if (this.adData == null) {
                                            this.adData = new JSONObject();
                                        }

                                        this.adData.put("almanac_below_ad", cardJson);
                                        this.adData.put("almanac_below_ad_item_id", item.itemId);
                                    }
                                }
                                break;
                            case 6:
                                if (this.adData == null) {
                                    this.adData = new JSONObject();
                                }

                                this.adData.put("almanac_id", cardBean.id);
                                break;
                            case 13:
                                if (this.adData == null) {
                                    this.adData = new JSONObject();
                                }

                                this.adData.put("weather_id", cardBean.id);
                        }
                    }
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void requestMainData() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean parsed = false;
                    // devid is the MD5 hex of the strings from getImei, getDeviceSerial and getMac
                    // joined in that order.
                    String deviceInfo = userConfig.getImei() + userConfig.getDeviceSerial() + userConfig.getMac();
                    String devId = CalendarUtils.md5Hex(deviceInfo.getBytes());
                    JSONObject location = userConfig.getLocationDetails();
                    String channel = "";
                    String serviceVersion = "";
                    Hashtable params = new Hashtable();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", "" + System.currentTimeMillis());
                    params.put("acctk", SyncPrefs.getInstance(ApplicationManager.appContext).getSyncPassword());
                    params.put("os_version", "" + CalendarUtils.getOsVersion());
                    params.put("up", "android");
                    params.put("auth_token", CalendarUtils.getAuthToken());
                    params.put("uid", SyncPrefs.getInstance(ApplicationManager.appContext).getSyncAccount());
                    params.put("device", SyncPrefs.getInstance(ApplicationManager.appContext).getDevice());
                    params.put("lat", location.optString("lat", ""));
                    params.put("lon", location.optString("lon", ""));
                    params.put("platform", "android");

                    // A failure reading the channel or the version code leaves both as empty
                    // strings rather than aborting the request.
                    try {
                        channel = DeviceInfo.getChannel(activity);
                        serviceVersion = "" + (new DeviceInfo(activity)).getVersionCode();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    params.put("local_svc_version", serviceVersion);
                    params.put("channel", channel);
                    params.put("devid", devId);
                    // cal is full for display mode 1 and half for any other mode.
                    params.put("cal", userConfig.getDisplayMode() == 1 ? "full" : "half");
                    // Builds "1,2," and then deletes the trailing comma, so nc is sent as "1,2".
                    StringBuffer cardTypes = new StringBuffer();
                    cardTypes.append("1");
                    cardTypes.append(",");
                    cardTypes.append("2");
                    cardTypes.append(",");
                    if (cardTypes.length() <= 0) {
                        cardTypes.append("0");
                    } else {
                        cardTypes.deleteCharAt(cardTypes.lastIndexOf(","));
                    }

                    params.put("nc", cardTypes.toString());
                    params.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
                    params.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
                    params.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
                    params.put("root", RootChecker.isRooted() ? String.valueOf(1) : String.valueOf(0));
                    params.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
                    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
                    // A blocking GET, which is why the whole method runs in a background task.
                    String result = NetworkManager.getInstance().doGet(ApiUrls.MAIN_DATA_CARDS, params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJson = new JSONObject(result);
                        // Only status 1000 responses are cached for loadCachedMainData, but every
                        // non-empty result is parsed.
                        if (resultJson.optInt("status") == 1000) {
                            CacheManager.getInstance(activity).saveCache("MainDataPagerView", result, System.currentTimeMillis());
                        }

                        parsed = parseCards(result, true);
                    }

                    // Message 3 is posted only after a successful parse; an empty response, a
                    // parse failure or an exception ends the task without it.
                    if (!parsed) {
                        return;
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return;
                }

                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * java.util.Observable notifies observers only after setChanged; both overrides call it first,
     * so each notify reaches every observer.
     */
    private class CalendarObservable extends Observable {
        @Override
        public synchronized void addObserver(Observer observer) {
            super.addObserver(observer);
        }

        @Override
        public void notifyObservers() {
            this.setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object arg) {
            this.setChanged();
            super.notifyObservers(arg);
        }
    }
}
