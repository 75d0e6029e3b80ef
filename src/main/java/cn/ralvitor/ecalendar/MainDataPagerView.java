/*
 * Builds the scrolling card page under the calendar header: a list view with header views, a card
 * adapter for the selected day, and a footer helper that holds its own inner content. Day data
 * from ApplicationManager becomes a festival card, an almanac card and the server cards. Server
 * cards are first parsed from a cached JSON copy and then from a network request, both through
 * parseCards into lists guarded by the instance lock. Background work reports back through handler
 * message codes that reload the day, hand ad cards to the footer or recheck visible items. Scroll
 * callbacks from the list and the footer decide when to snap the list down to the footer and
 * notify page observers.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.database.Cursor;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.event.CheckedFlagBean;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.event.RouteSlot;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.VerticalPagerView;
import cn.ralvitor.ecalendar.common.HeaderProvider;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.FestivalIdUtils;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardHost;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.LifeCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for its own ChannelHandler and as a CalendarCardHost, so the host drives it
 * through the overridden methods below.
 */
public class MainDataPagerView implements ChannelManager.HandlerCallback, CalendarCardHost {
    private Activity activity;
    private View rootView;
    /**
     * Outer list: the header views first, then the adapter's day cards, then the footer helper's
     * view as the only footer.
     */
    private OuterListView listView;
    /**
     * Footer helper whose inner content is registered with the list for nested scrolling; it also
     * receives the ad cards.
     */
    private DataFootView cardListHelper;
    private TimeLineAdapter cardAdapter;
    private AppSettings userSettings;
    private SyncPrefs syncAccount;
    private WeekViewCallback pagerListener;
    private HeaderProvider headerProvider;

    /**
     * Static, so every instance shares these bounds; applyListPadding rewrites them before passing
     * them to AdLayoutUtils.checkVisibleItems.
     */
    public static int cardTopOffset;
    public static int cardBottomOffset;
    /**
     * Also used as the key for reading and saving the cached server response in CacheManager.
     */
    private final String tag = "MainDataPagerView";
    /**
     * Server cards appended after the festival and almanac cards; parseCards refills it under the
     * instance lock, and buildCardList copies it under the same lock.
     */
    private ArrayList<LifeItem> scrollCards = new ArrayList<>();
    /**
     * True while the outer list is in a non-idle scroll state and set back to false on idle;
     * isLocked reads it.
     */
    private boolean isScrolling = false;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Status bar height plus 46dp, set in initHelpers and used as the top of the visible band in
     * applyListPadding.
     */
    private int topOffset = 0;
    /**
     * Page index from setSelected; applyListPadding acts only for 0 and 1.
     */
    private int pagerPosition = 0;
    /**
     * Cleared after the first gdt ad is shown from a non-forced parse, so showAd runs at most once
     * per instance.
     */
    private boolean gdtAdShown = true;
    /**
     * Tracks the last reading in updateScrollState, so refresh runs only when the reading changes
     * to 0.
     */
    private boolean isAtTop = true;
    /**
     * Set by setLocked; while false the scroll listener ignores both state changes and scroll
     * frames.
     */
    private boolean isScrollListenerEnabled = true;
    /**
     * Makes the RouteSlot jump to the footer happen at most once.
     */
    private boolean initialScrollDone;
    /**
     * Items built from type 9 cards, handed to the footer helper through msgCardsReady.
     */
    private ArrayList<LifeItem> adCards = new ArrayList<>();
    /**
     * 320dp plus 28dp, added to topOffset for page 0 in applyListPadding.
     */
    private int headerHeight;
    /**
     * Carries the below-almanac ad and the almanac and weather card ids into the almanac card;
     * parseCards removes these keys on each status-1000 parse before refilling them.
     */
    private JSONObject adCache = null;
    private FragmentManager fragmentManager;
    /**
     * Set before each programmatic smooth scroll and cleared when the list next reports a non-idle
     * state.
     */
    private boolean isSmoothScrolling = false;

    /**
     * Has no effect in this view.
     */
    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public ViewGroup getContainer() {
        // Null until initViews has inflated the layout.
        return (ViewGroup) rootView;
    }

    /**
     * Events raised by the footer helper; initViews implements them and forwards most of them to
     * the pager listener.
     */
    public interface CardScrollCallback {
        void onReachBottom();

        void onPageScrolled(int pagePos);

        void onScrollStateChanged(RecyclerView view, int newState);

        void onNextCard(int currentContentIndex);

        void onHeaderOffset(int headerOffset);

        void onFooterOffset(int contentSlideOffset);
    }

    /**
     * Detached during setCollapsed's scroll to the top and attached again by msgScrollToPosition
     * and setLocked.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!isScrollListenerEnabled) {
                return;
            }

            // Scroll states are handled only while the list is not in a vertical nested scroll.
            // During such a scroll the footer's inner RecyclerView reports states through
            // onScrollStateChanged.
            if ((listView.getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) != ViewCompat.SCROLL_AXIS_VERTICAL) {
                // An idle list schedules a visible-item check, ends the scrolling state and may
                // snap down to the footer.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessage(msgScrollToTop);
                    isScrolling = false;
                    scrollBackIfNeeded();
                } else {
                    isScrolling = true;
                    // Any non-idle state ends the smooth-scroll flag.
                    if (isSmoothScrolling) {
                        isSmoothScrolling = false;
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isScrollListenerEnabled) {
                // Runs for each scroll frame with needSlide false, so frames update the footer
                // state but never snap.
                updateScrollState(false);
            }
        }
    };

    /**
     * java.util.Observable only notifies after setChanged, so both overrides set the flag first
     * and every call reaches the observers.
     */
    private class PageObservable extends Observable {
        @Override
        public synchronized void addObserver(Observer observer) {
            super.addObserver(observer);
        }

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    private PageObservable observable = new PageObservable();

    /**
     * Codes read in handlerMessage; msgLoadDone's handling uses the literal 4, which is
     * msgScrollToTop.
     */
    private final int msgCardsReady = 2;
    private final int msgLoadDone = 3;
    private final int msgScrollToTop = 4;
    private final int msgScrollToPosition = 5;
    /**
     * Built with this instance as its callback, which is how handlerMessage receives the codes
     * above.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);

    /**
     * initViews must run before loadInitialData, which calls into the adapter and the footer
     * helper it creates.
     */
    public MainDataPagerView(Activity activity,
                             WeekViewCallback callback,
                             HeaderProvider headerProvider,
                             FragmentManager fragmentManager) {
        this.activity = activity;
        this.pagerListener = callback;
        this.headerProvider = headerProvider;
        this.fragmentManager = fragmentManager;

        // Registration lets the onEvent and onEventMainThread methods receive bus events; release
        // undoes it.
        EventBus.getDefault().register(this);

        initHelpers();
        initViews();
        loadInitialData();
    }

    private void initHelpers() {
        syncAccount = SyncPrefs.getInstance(activity);
        userSettings = AppSettings.getInstance(activity);
        // For example, a 48px status bar and a 46dp conversion of 138px give a topOffset of 186.
        topOffset = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46f);
        headerHeight = CalendarUtils.dipToPx(activity, 320f) + CalendarUtils.dipToPx(activity, 28f);
    }

    private void initViews() {
        // Today's date is captured once; MONTH is zero-based, so 1 is added, and isTodaySelected
        // compares against these fixed values.
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentDay = cal.get(Calendar.DAY_OF_MONTH);

        rootView = activity.getLayoutInflater().inflate(R.layout.main_data_list_view, null);
        listView = rootView.findViewById(R.id.list);
        // A 1px header comes first, so position 0 is this spacer and isShowing tests for it.
        TextView headerSpacer = new TextView(activity);
        headerSpacer.setHeight(1);
        listView.addHeaderView(headerSpacer);
        if (headerProvider != null) {
            listView.addHeaderView(headerProvider.getView());
        }
        // A 6dp gray strip separates the header from the cards.
        ImageView spacer = new ImageView(activity);
        spacer.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(activity, 6f)));
        listView.addHeaderView(spacer);
        cardListHelper = new DataFootView(activity, fragmentManager, new CardScrollCallback() {
            @Override
            public void onReachBottom() {
                // Reaching the bottom of the footer content asks the pager listener to scroll to
                // today.
                if (pagerListener != null) {
                    pagerListener.scrollToToday();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // An idle inner list is handled like an idle outer list: visible-item check,
                // scrolling cleared, possible snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessage(msgScrollToTop);
                    isScrolling = false;
                    scrollBackIfNeeded();
                }
            }

            @Override
            public void onPageScrolled(int pagePos) {
                // Only acts while the last item's location is positive, then asks the enclosing
                // VerticalPagerView, if any, to flip to its tab.
                if (listView.getLastItemLocationOnScreen() > 0) {
                    ViewGroup container = getContainer();
                    if (container == null) {
                        return;
                    }
                    ViewParent parent = container.getParent();
                    if (parent instanceof VerticalPagerView) {
                        VerticalPagerView.PageChangeListener pageChangeListener = ((VerticalPagerView) parent).getOnPageChangeListener();
                        if (pageChangeListener != null) {
                            pageChangeListener.onFlipToTab();
                        }
                    }
                }
            }

            @Override
            public void onNextCard(int currentContentIndex) {
                MainDataPagerView.this.scrollToNextCard();
            }

            @Override
            public void onHeaderOffset(int headerOffset) {
                if (pagerListener != null) {
                    pagerListener.setCalendarMode(headerOffset);
                }
            }

            @Override
            public void onFooterOffset(int contentSlideOffset) {
                if (pagerListener != null) {
                    pagerListener.setPosition(contentSlideOffset);
                }
            }
        }, 1);
        AbsListView.LayoutParams cardParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardListHelper.getView().setLayoutParams(cardParams);
        // The footer is added only when the list has none, so the list holds at most one.
        if (listView.getFooterViewsCount() <= 0 && cardListHelper != null) {
            listView.addFooterView(cardListHelper.getView());
        }

        cardAdapter = new TimeLineAdapter(activity);
        listView.setAdapter(cardAdapter);
        // Gives the list the footer's inner content for coordinating nested scrolls.
        listView.setInnerViewScrollListener(cardListHelper.getContent());
        // The scroll direction is forwarded as the calendar mode.
        listView.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int dir) {
                if (pagerListener != null) {
                    pagerListener.setCalendarMode(dir);
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * The cached parse runs in the background and does not reload, so its cards appear at the next
     * buildCardList; the network load ends with msgLoadDone, which reloads.
     */
    private void loadInitialData() {
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        selectedDay = currentDay;
        loadCachedData();
        loadDate(selectedYear, selectedMonth, selectedDay);
        loadRemoteData();
        cardListHelper.showDefaultTab();
    }

    @Override
    public void addObserver2(Observer observer) {
        observable.addObserver(observer);
    }

    /**
     * Observers receive false when a snap to the footer starts and true when a programmatic scroll
     * has been settled.
     */
    public void notifyPageChanged(boolean changed) {
        observable.notifyObservers(changed);
    }

    @Override
    public void reload() {
        // Rebuilds the cards for the current selection.
        loadDate(selectedYear, selectedMonth, selectedDay);
    }

    @Override
    public void setScrollable(boolean changed, int year, int month) {
        // Reloads the current selection when forced or when the given year and month match it; the
        // selection itself is not changed.
        if (changed || (selectedYear == year && selectedMonth == month)) {
            loadDate(selectedYear, selectedMonth, selectedDay);
        }
    }

    @Override
    public void setDate(int year, int month, int day, boolean changed) {
        // Skips the load when the date equals the selection, unless forced.
        if (changed || day != selectedDay || month != selectedMonth || year != selectedYear) {
            loadDate(year, month, day);
        }
    }

    public void refreshCards() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads column 2 of the first row cached under the tag; an empty string skips parsing, and
     * exceptions are only logged.
     */
    private void loadCachedData() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = "";
                    Cursor c = CacheManager.getInstance(activity).queryCache(tag);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            json = c.getString(2);
                        }
                        c.close();
                    }

                    if (!TextUtils.isEmpty(json)) {
                        // Not forced, so a gdt ad in the cached copy can be shown here.
                        parseCards(json, false);
                        // The visible-item check runs 2000 ms later.
                        handler.sendEmptyMessageDelayed(msgScrollToTop, 2000);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * An out-of-range year shows a toast and keeps the old selection; otherwise the selection
     * changes before the day data arrives.
     */
    private void loadDate(int year, int month, int day) {
        if (!CalendarUtils.isYearInRange(year)) {
            CalendarUtils.showToast(activity, R.string.year_area);
            return;
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;

        ApplicationManager.getInstance().loadDayData(selectedYear, selectedMonth, selectedDay, false, new ApplicationManager.DayLoadListener() {
            @Override
            public void onDayLoaded(CalendarEventBean dayData, boolean fromNetwork) {
                // Each load replaces all adapter items with a freshly built list.
                ArrayList<LifeItem> newList = buildCardList(dayData);
                cardAdapter.setItems(newList);
                refreshCards();
            }
        }, handler);
    }

    /**
     * Builds the query, requests the cards, caches a status-1000 response and parses it as forced;
     * msgLoadDone is sent only when parsing returns true.
     */
    private void loadRemoteData() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {

                    boolean loadSuccess = false;
                    // The device id is the MD5 hex of the IMEI, MAC and Android id strings
                    // concatenated in that order.
                    String keyStr = userSettings.getImei() + userSettings.getMac() + userSettings.getAndroidId();
                    String deviceId = CalendarUtils.md5Hex(keyStr.getBytes());
                    JSONObject obj = userSettings.getLocationDetails();
                    Hashtable<String, String> queryParams = new Hashtable<>();
                    queryParams.put("app_key", "YOUR_APP_KEY");
                    queryParams.put("app_ts", "" + System.currentTimeMillis());
                    queryParams.put("acctk", syncAccount.getSyncPassword());
                    queryParams.put("os_version", "" + CalendarUtils.getOsVersion());
                    queryParams.put("up", "android");
                    queryParams.put("auth_token", CalendarUtils.getAuthToken());
                    queryParams.put("uid", syncAccount.getSyncAccount());
                    queryParams.put("device", syncAccount.getDevice());
                    // Missing coordinates are sent as empty strings.
                    queryParams.put("lat", obj.optString("lat", ""));
                    queryParams.put("lon", obj.optString("lon", ""));
                    queryParams.put("platform", "android");
                    String channelName = "";
                    String svcVersion = "";
                    // A failure here leaves the channel or version empty and the request is still
                    // sent.
                    try {
                        channelName = DeviceInfo.getChannel(activity);
                        svcVersion = "" + new DeviceInfo(activity).getVersionName();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    queryParams.put("local_svc_version", svcVersion);
                    queryParams.put("channel", channelName);
                    queryParams.put("devid", deviceId);
                    // Display mode 1 sends "full"; any other mode sends "half".
                    String calStyle = userSettings.getDisplayMode() == 1 ? "full" : "half";
                    queryParams.put("cal", calStyle);
                    StringBuffer sb = new StringBuffer();
                    // The buffer becomes "1,2," and the last comma is removed, so nc is "1,2".
                    sb.append("1").append(",");
                    sb.append("2").append(",");
                    if (sb.length() > 0)
                        sb.deleteCharAt(sb.lastIndexOf(","));
                    if (sb.length() <= 0)
                        sb.append("0");
                    queryParams.put("nc", sb.toString());
                    queryParams.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
                    queryParams.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
                    queryParams.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
                    queryParams.put("root", RootChecker.isRooted() ? String.valueOf(1) : String.valueOf(0));
                    queryParams.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
                    NetworkManager.addCommonParams(ApplicationManager.appContext, queryParams);
                    // The returned string is the response body; an empty result leaves loadSuccess
                    // false.
                    String url = NetworkManager.getInstance().doGet(ApiUrls.MAIN_CARDS_URL, queryParams);
                    if (!TextUtils.isEmpty(url)) {
                        JSONObject json = new JSONObject(url);
                        // Only responses with status 1000 are cached, matching the status
                        // parseCards accepts.
                        if (json.optInt("status") == 1000) {
                            CacheManager.getInstance(activity).saveCache(tag, url, System.currentTimeMillis());
                        }
                        loadSuccess = parseCards(url, true);
                    }

                    // On failure or exception msgLoadDone is not sent, so the list keeps its
                    // current cards.
                    if (!loadSuccess) {
                        return;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return;
                }
                handler.sendEmptyMessage(msgLoadDone);
            }
        });
    }

    /**
     * Synchronized on the instance, like buildCardList's copy of scrollCards. Returns true for any
     * valid JSON whose status is not 1000, leaving the lists as they were; returns false for an
     * empty card array or any exception.
     */
    private synchronized boolean parseCards(String json, boolean isForce) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("status") == 1000) {
                // Both lists are cleared before the count check, so a status-1000 response without
                // cards empties them and returns false.
                adCards.clear();
                scrollCards.clear();
                // Old ids and the old ad are removed, so a response without them does not keep
                // stale values.
                if (adCache != null) {
                    adCache.remove("almanac_below_ad");
                    adCache.remove("almanac_below_ad_item_id");
                    adCache.remove("almanac_id");
                    adCache.remove("weather_id");
                }
                JSONObject data = root.optJSONObject("data");
                JSONArray cards = data.optJSONArray("cards");
                int cardCount = 0;
                if (cards != null) {
                    cardCount = cards.length();
                }
                if (cardCount == 0) {
                    return false;
                }

                for (int i = 0; i < cardCount; i++) {
                    JSONObject cardJson = cards.getJSONObject(i);
                    if (cardJson == null) {
                        continue;
                    }
                    LifeItem item = new LifeItem();
                    LifeCardBean card = new LifeCardBean();
                    // The force flag is passed through to the card's own parsing.
                    card.parse(cardJson, isForce);
                    item.data = card;
                    // Only types 1, 6, 9 and 13 are used; cards of any other type are dropped.
                    switch (card.cardType) {
                        case 1:
                            if (card.items != null && card.items.size() > 0) {
                                LifeItemBean lb = card.items.get(0);
                                // Only a non-forced parse shows the gdt ad, and only the first
                                // time.
                                if (!isForce && lb.adSource.equals("gdt") && gdtAdShown) {
                                    AdManager.getInstance(activity).showAd(lb.adAppId, lb.adPosId, lb.adExtra);
                                    gdtAdShown = false;
                                }
                                // card 77 is shown below the almanac instead of in the card list
                                if (card.id == 77) {
                                    if (adCache == null) {
                                        adCache = new JSONObject();
                                    }
                                    adCache.put("almanac_below_ad", cardJson);
                                    adCache.put("almanac_below_ad_item_id", lb.id);
                                } else {
                                    scrollCards.add(item);
                                }
                            }
                            break;
                        case 6:
                        case 9:
                            // A type 9 card adds its first item, with the stored score applied, to
                            // adCards as an item of type 9.
                            if (card.cardType == 9) {
                                LifeItem adItem = new LifeItem();
                                adItem.type = 9;
                                if (card.items != null && card.items.size() > 0) {
                                    LifeItemBean lb = card.items.get(0);
                                    adItem.data = lb;
                                    applyCardScore(lb);
                                    adCards.add(adItem);
                                }
                            } else if (card.cardType == 6) {
                                // A type 6 card only records its id as almanac_id.
                                if (adCache == null) {
                                    adCache = new JSONObject();
                                }
                                adCache.put("almanac_id", card.id);
                            }
                            break;
                        case 13:
                            // A type 13 card only records its id as weather_id.
                            if (adCache == null) {
                                adCache = new JSONObject();
                            }
                            adCache.put("weather_id", card.id);
                            break;
                    }
                }

                // The footer update runs on the handler's thread through msgCardsReady.
                if (adCards != null && adCards.size() > 0) {
                    handler.sendEmptyMessage(msgCardsReady);
                }
            }
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Looks up a stored value by the item id as a string; only a positive result replaces the
     * item's score.
     */
    private void applyCardScore(LifeItemBean item) {
        int score = CalendarDatabase.getInstance(activity).findIdByOtherData("" + item.id);
        if (score > 0) {
            item.score = score;
        }
    }

    /**
     * Order of the result: festival card, almanac card, then the server cards.
     */
    private ArrayList<LifeItem> buildCardList(CalendarEventBean dayData) {
        ArrayList<LifeItem> result = new ArrayList<>();
        boolean isTodaySelected = (dayData.year == currentYear && dayData.month == currentMonth && dayData.day == currentDay);

        addFestivalCards(result, dayData);
        addAlmanacCard(result, dayData, isTodaySelected);
        synchronized (this) {
            if (scrollCards != null && scrollCards.size() > 0) {
                result.addAll(scrollCards);
            }
        }
        // Holds an empty type 0 item whenever no other card was added.
        if (result.size() <= 0) {
            LifeItem emptyItem = new LifeItem();
            emptyItem.type = 0;
            emptyItem.data = new EcalendarTableDataBean();
            result.add(emptyItem);
        }

        return result;
    }

    /**
     * Always adds one type 12 item: null data when the day has no records, otherwise the records
     * whose subCatId is neither 998 nor 999.
     */
    private void addFestivalCards(ArrayList<LifeItem> result, CalendarEventBean dayData) {
        ArrayList<EcalendarTableDataBean> festivals = dayData.records;
        if (festivals == null || festivals.size() <= 0) {
            LifeItem item = new LifeItem();
            item.type = 12;
            item.data = null;
            result.add(item);
        } else {
            // Locks on the class object, so every instance shares this lock.
            synchronized (MainDataPagerView.class) {
                // festivals (sub category 998/999) are shown in the almanac card
                ArrayList<EcalendarTableDataBean> filtered = new ArrayList<>();
                for (int i = 0; i < festivals.size(); i++) {
                    EcalendarTableDataBean fd = festivals.get(i);
                    if (fd.subCatId != 998 && fd.subCatId != 999) {
                        filtered.add(fd);
                    }
                }
                LifeItem item = new LifeItem();
                item.type = 12;
                item.data = filtered;
                result.add(item);
            }
        }
    }

    /**
     * Adds one type 2 item whose data is a JSON object with the almanac fields, isToday and, when
     * adCache exists, almanac_id, weather_id and the ad object.
     */
    private void addAlmanacCard(ArrayList<LifeItem> result, CalendarEventBean dayData, boolean isTodaySelected) {
        LifeItem almanacItem = new LifeItem();
        almanacItem.type = 2;
        JSONObject almanacObj = new JSONObject();

        try {
            JSONObject almanac = new JSONObject();
            almanac.put("year", dayData.year);
            almanac.put("month", dayData.month);
            almanac.put("date", dayData.day);
            almanac.put("jiuOrFu", buildJiuOrFuText(dayData));
            almanac.put("jieQi", dayData.solarTerm);

            // Keeps only entries with sub_catid 998 or 999 and a non-empty title, the ones
            // addFestivalCards leaves out.
            if (dayData.festivals != null && dayData.festivals.size() > 0) {
                JSONArray jieRi = new JSONArray();
                for (int i = 0; i < dayData.festivals.size(); i++) {
                    JSONObject jr = dayData.festivals.get(i);
                    String jrName = jr.optString("title", "");
                    int catID = jr.optInt("sub_catid", 0);
                    if (catID != 998 && catID != 999) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(jrName)) {
                        jieRi.put(jr);
                    }
                }
                almanac.put("jieRi", jieRi);
            }

            // A non-empty shuJiuName adds an entry with sub_catid 999 and an id from the month
            // tag, creating jieRi when the day has no festivals.
            if (!TextUtils.isEmpty(dayData.shuJiuName) || !TextUtils.isEmpty(dayData.shuJiuName)) {
                JSONArray jieRi = almanac.optJSONArray("jieRi");
                if (jieRi == null) {
                    jieRi = new JSONArray();
                }
                JSONObject jr = new JSONObject();
                int id = FestivalIdUtils.getMonthTag(dayData.month);
                jr.put("title", TextUtils.isEmpty(dayData.shuJiuName) ? dayData.shuJiuName : dayData.shuJiuName);
                jr.put("sub_catid", 999);
                jr.put("id", id);
                jieRi.put(jr);
                almanac.put("jieRi", jieRi);
            }

            almanacObj.put("almanac", almanac);
            almanacObj.put("isToday", isTodaySelected);
            if (adCache != null) {
                // optInt gives 0 when adCache holds no such id.
                almanacObj.put("almanac_id", adCache.optInt("almanac_id"));
                almanacObj.put("weather_id", adCache.optInt("weather_id"));
                almanacObj.put("ad", adCache);
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still added.
            ThrowableExtension.printStackTrace(e);
        }

        almanacItem.data = almanacObj;
        result.add(almanacItem);
    }

    /**
     * Returns shuJiuName, or an empty string when it or the day data is missing.
     */
    private String buildJiuOrFuText(CalendarEventBean dayData) {
        StringBuilder sb = new StringBuilder();
        if (dayData != null) {
            if (!TextUtils.isEmpty(dayData.shuJiuName)) {
                sb.append(dayData.shuJiuName);
            } else if (!TextUtils.isEmpty(dayData.shuJiuName)) {
                sb.append(dayData.shuJiuName);
            }
        }
        return sb.toString();
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case msgCardsReady:
                // The footer receives the ad list only when it is non-empty.
                if (cardListHelper != null && adCards != null && adCards.size() > 0) {
                    cardListHelper.setData(adCards);
                }
                break;
            case msgLoadDone:
                // After the reload, any pending visible-item check is dropped and one is scheduled
                // 400 ms later, so only one check is pending.
                reload();
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                }
                handler.sendEmptyMessageDelayed(4, 400);
                break;
            case msgScrollToTop:
                applyListPadding();
                break;
            // Settles a programmatic scroll: selects the target exactly, reattaches the scroll
            // listener and notifies observers with true.
            case msgScrollToPosition:
                if (listView != null) {
                    listView.setSelection(msg.arg1);
                    listView.setOnScrollListener(scrollListener);
                    notifyPageChanged(true);
                }
                break;
        }
    }

    /**
     * A reading of 0 starts the footer and refreshes the pager listener only on the first such
     * reading after a nonzero one; any other reading releases the listener and stops the footer on
     * each call.
     */
    private void updateScrollState(boolean needSlide) {
        if (listView.getLastItemLocationOnScreen() == 0) {
            if (isAtTop && pagerListener != null) {
                pagerListener.refresh();
            }
            if (cardListHelper != null) {
                cardListHelper.onStart();
            }
            isAtTop = false;
        } else {
            if (pagerListener != null) {
                pagerListener.release();
            }
            if (cardListHelper != null) {
                cardListHelper.onStop();
            }
            isAtTop = true;
        }

        if (needSlide) {
            scrollBackIfNeeded();
        }
    }

    /**
     * Snaps to the footer when the last item's location is positive and below half the screen
     * width, capped at half the available height. For example, width 1080 gives 540; height 1920
     * minus a 72px status bar and 96dp of 288px leaves 1560, half 780, so readings 1 to 539 snap.
     */
    private void scrollBackIfNeeded() {
        int margin = listView.getLastItemLocationOnScreen();
        int offsetMargin = (ThemeColors.screenWidth * 8) / 16;
        int availableHeight = ThemeColors.screenHeight - CalendarUtils.getStatusBarHeight(activity) - CalendarUtils.dipToPx(activity, 96);
        if (offsetMargin >= (availableHeight / 2)) {
            offsetMargin = availableHeight / 2;
        }
        if (margin > 0 && margin < offsetMargin) {
            scrollToNextCard();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The flag both enables scrolling of the list and shows the footer page.
        listView.setCanScroll(refreshing);
        if (cardListHelper != null) {
            cardListHelper.setPageVisible(refreshing);
        }
    }

    @Override
    public boolean isShowing() {
        // True only when the 1px spacer header is the first visible position.
        int pos = listView.getFirstVisiblePosition();
        return pos == 0;
    }

    /**
     * Page 0 uses topOffset plus headerHeight as the top and skips the check in display mode 1,
     * though the offsets are still updated; page 1 uses topOffset alone. Both use the screen
     * height minus 50dp as the bottom.
     */
    private void applyListPadding() {
        try {
            if (pagerPosition == 0) {
                cardTopOffset = topOffset + headerHeight;
                cardBottomOffset = ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 50f);
                if (userSettings.getDisplayMode() == 1) {
                    return;
                }
                AdLayoutUtils.checkVisibleItems(listView, cardTopOffset, cardBottomOffset);
            } else if (pagerPosition == 1) {
                cardTopOffset = topOffset;
                cardBottomOffset = ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 50f);
                AdLayoutUtils.checkVisibleItems(listView, cardTopOffset, cardBottomOffset);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void setSelected(int pos, boolean changed) {
        // Stored before the check is scheduled, so applyListPadding uses the new page.
        pagerPosition = pos;
        if (changed) {
            handler.sendEmptyMessage(msgScrollToTop);
        }
    }

    @Override
    public void setCollapsed(boolean expand) {
        // Does nothing while the list is locked in a scroll.
        if (isLocked()) {
            return;
        }
        if (cardListHelper != null) {
            cardListHelper.onTabSelected(expand);
        }
        isSmoothScrolling = true;
        listView.smoothScrollToPosition(0);
        // The listener is detached so the scroll to the top cannot trigger the idle snap;
        // msgScrollToPosition with arg1 0 reattaches it 200 ms later.
        listView.setOnScrollListener(null);
        Message message = Message.obtain();
        message.what = msgScrollToPosition;
        message.arg1 = 0;
        handler.sendMessageDelayed(message, 200);
    }

    @Override
    public void setPosition(int offset) {
        // The offset is the delay in milliseconds before the footer tab is reset and the list
        // jumps to the top.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cardListHelper != null) {
                    cardListHelper.onTabSelected(false);
                }
                listView.setSelection(0);
            }
        }, offset);
    }

    /**
     * Smooth-scrolls to the footer position, which comes after the headers and adapter items. The
     * duration is 500 * offset / 120dp, clamped to 250..300 ms: with 120dp at 360px, an offset of
     * 200 gives 277 ms and an offset of 100 gives 138, raised to 250.
     */
    private void scrollToNextCard() {
        if (listView == null || isLocked() || cardAdapter == null) {
            return;
        }
        int offsetInCard = listView.getLastItemLocationOnScreen();
        int maxContentHeight = CalendarUtils.dipToPx(activity, 120);
        int duration = 500 * offsetInCard / maxContentHeight;
        if (duration < 250) {
            duration = 250;
        } else if (duration > 300) {
            duration = 300;
        }
        int targetPos = listView.getHeaderViewsCount() + cardAdapter.getCount();
        isSmoothScrolling = true;
        listView.smoothScrollToPositionFromTop(targetPos, 0, duration);
        Message message = Message.obtain();
        message.what = msgScrollToPosition;
        message.arg1 = targetPos;
        // The message arrives when the animation should end and sets the selection exactly.
        handler.sendMessageDelayed(message, duration);
        notifyPageChanged(false);
    }

    /**
     * Jumps straight to the footer position without a settling message or observer notification;
     * exceptions are only logged.
     */
    @Override
    public void pause() {
        try {
            if (listView == null || cardAdapter == null) {
                return;
            }
            int target = listView.getHeaderViewsCount() + cardAdapter.getCount();
            isSmoothScrolling = true;
            listView.smoothScrollToPosition(target);
            listView.setSelection(target);
        } catch (Exception ignored) {
            ThrowableExtension.printStackTrace(ignored);
        }
    }

    @Override
    public boolean isLocked() {
        // A reading of 0 never locks; otherwise the list is locked while it is scrolling.
        if (listView.getLastItemLocationOnScreen() == 0) {
            return false;
        }
        return isScrolling;
    }

    @Override
    public void showMessage(String content, String bgInfo, boolean animate) {
        // If loading fails, the list is enabled again.
        try {
            if (cardListHelper != null) {
                cardListHelper.loadContent(content, bgInfo, animate);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            listView.setEnabled(true);
        }
    }

    /**
     * Snaps to the footer, logging any exception.
     */
    @Override
    public void stop() {
        try {
            scrollToNextCard();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void setLimit(int height) {
        // Snaps to the footer before passing the height to the footer tab.
        scrollToNextCard();
        if (cardListHelper != null) {
            cardListHelper.onTabChanged(height);
        }
    }

    @Override
    public void setStyle(int style) {
        // Jumps to the footer before passing the style to the footer tab.
        pause();
        if (cardListHelper != null) {
            cardListHelper.onTabChanged(style);
        }
    }

    /**
     * Delivered on the main thread by EventBus; any non-null flag refreshes the cards.
     */
    public void onEventMainThread(CheckedFlagBean bean) {
        if (bean == null) {
            return;
        }
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resumes the footer and recycles the adapter.
     */
    @Override
    public void start() {
        if (cardListHelper != null) {
            cardListHelper.onResume();
        }

        if (cardAdapter != null) {
            cardAdapter.recycle();
        }
    }

    @Override
    public void setClickable(boolean expand) {
        // The same flag expands the adapter and enables the footer page.
        if (cardAdapter != null) {
            cardAdapter.setExpanded(expand);
        }

        if (cardListHelper != null) {
            cardListHelper.setPageEnabled(expand);
        }
    }

    @Override
    public void setPageCount(int offset) {
        if (cardAdapter != null) {
            cardAdapter.setCalendarMode(offset);
        }
    }

    @Override
    public void setTheme(int themeId) {
        if (cardAdapter != null) {
            cardAdapter.setPosition(themeId);
        }
    }

    @Override
    public void setTitle(String text) {
        if (cardAdapter != null) {
            cardAdapter.setYiFilter(text);
        }
    }

    @Override
    public void release() {
        // Undoes the constructor's registration; the footer helper's own registration is released
        // too.
        EventBus.getDefault().unregister(this);

        if (cardListHelper != null) {
            cardListHelper.unregisterBus();
        }

        if (handler != null) {
            // A null token removes every pending message and runnable, including delayed scrolls.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void recycle() {
        // Only pauses the footer; the list and its registrations stay in place.
        if (cardListHelper != null) {
            cardListHelper.onPause();
        }
    }

    @Override
    public void setLocked(boolean scrollable) {
        if (listView != null) {
            // The parameter decides whether scroll events are handled, and the listener is
            // attached again either way.
            isScrollListenerEnabled = scrollable;
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Acts only on FROM_MAIN_BIG_AD events. Removes the first server card whose first item has the
     * event's id, records the id as deleted in the cache and rebuilds the list; the loop breaks
     * right after removing, so the iteration never continues over a changed list.
     */
    public void onEvent(FeedSourceBean event) {
        try {
            if (!event.key.equals(FeedSourceBean.FROM_MAIN_BIG_AD))
                return;

            // remove the deleted big ad card and remember it as deleted
            boolean isDeleted = false;
            for (int i = 0; i < scrollCards.size(); i++) {
                LifeItem item = scrollCards.get(i);
                if (item.data instanceof LifeCardBean) {
                    LifeCardBean card = (LifeCardBean) item.data;
                    if (card.items.size() > 0) {
                        LifeItemBean subItem = card.items.get(0);
                        if (subItem.id == event.itemId) {
                            scrollCards.remove(item);
                            CacheManager.getInstance(activity).addDeletedItem(subItem.id + "", "MainBigAd", System.currentTimeMillis());
                            isDeleted = true;
                            break;
                        }
                    }
                }
            }

            if (isDeleted) {
                reload();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 200 ms after the reload, the footer state is rechecked with snapping
                        // allowed.
                        updateScrollState(true);
                    }
                }, 200);
                CalendarUtils.showToast(activity, R.string.str_del_item_toast);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onEvent(RouteSlot bean) {
        try {
            // The first time shouldJumpToFooter holds, the list jumps to the footer position;
            // later events are ignored.
            if (!initialScrollDone) {
                if (listView.shouldJumpToFooter()) {
                    initialScrollDone = true;
                    int pos = listView.getHeaderViewsCount() + cardAdapter.getCount();
                    listView.setSelection(pos);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
