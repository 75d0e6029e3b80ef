/*
 * Builds and drives a swipeable month calendar. A horizontal flow view holds three
 * MonthCalendarView pages for the previous, current and next month, above a horizontal list of
 * luck items that is shown only in calendar mode 4. The constructor inflates the layout and calls
 * initMonthViews, which creates the pages and loads the starting month through loadMonthData.
 * Month lists arrive asynchronously from ApplicationManager: the current page is filled first, and
 * message 2 on the shared handler then fills the neighbouring pages. Swipes, day taps and long
 * presses update the selectedYear/Month/Day fields and report the chosen day or event to the
 * WeekViewCallback.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.bean.net.main.LuckSelectBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.MonthCalendarView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.WeekTitleView;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.widget.decoration.EdgeSpaceDecoration;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.component.adapter.LuckSelectAdapter;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.mc.MonthDataHelper;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the item click listener of its own luck-list adapter; the
 * View.OnClickListener method is empty.
 */
public class MonthViewHolder implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    private MyFlowViewHorizontal flowView;
    /**
     * Set by initMonthViews once the three pages exist; until then loadMonth returns without doing
     * anything.
     */
    private boolean initialized = false;
    private ApplicationManager appManager = null;
    private WeekTitleView weekTitleView;
    /**
     * Selected date with a 1-based month. A selectedDay of 0 means no day is chosen, and the code
     * that reports to the listener substitutes today or day 1 for it.
     */
    public int selectedYear, selectedMonth, selectedDay;
    /**
     * Today's date with a 1-based month, captured once in the constructor and never reassigned in
     * this class.
     */
    public int todayYear, todayMonth, todayDay;
    private WeekViewCallback calendarListener;
    private AppSettings settings;
    /**
     * Set to true when message 2 starts loading the neighbouring months, and cleared only in
     * loadMonthData when auto refresh is off; while it is true, setAutoRefresh queues no new
     * message.
     */
    private boolean refreshing = false;
    /**
     * Whether the neighbouring months are loaded automatically after the current month; it is set
     * in the constructor and in setAutoRefresh.
     */
    private boolean visible;
    private Activity activity;
    private View rootView;
    private ETNetworkImageView backgroundImage;
    private RecyclerView luckRecyclerView;
    private View luckLineView;
    private LinearLayoutManager luckLayoutManager;
    private LuckSelectAdapter luckAdapter;
    /**
     * A value of 4 shows the luck list and lets setLuckText reach the pages; any other value hides
     * the list.
     */
    private int calendarMode;
    /**
     * Index of the saved luck title, used for the first scroll; it keeps its previous value if the
     * saved title matches no item.
     */
    private int luckIndex;

    /**
     * Order matters here. The luck views and layout manager must exist before updateLuckVisibility
     * may fill and scroll the list. Today's date and visible must be set before initMonthViews,
     * which loads the starting month and may queue the neighbour refresh. A year, month or day of
     * 0 starts on today.
     */
    public MonthViewHolder(Activity act, boolean autoRefresh, WeekViewCallback cb, int year, int month, int day) {

        activity = act;
        calendarListener = cb;
        settings = AppSettings.getInstance(activity);
        LayoutInflater li = activity.getLayoutInflater();
        rootView = li.inflate(R.layout.main_monthview2, null);
        rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        weekTitleView = rootView.findViewById(R.id.weektitleview);
        backgroundImage = rootView.findViewById(R.id.iv_calendar_bg);
        luckRecyclerView = rootView.findViewById(R.id.calendar_type_view);
        luckLineView = rootView.findViewById(R.id.calendar_line_view);
        luckLayoutManager = new LinearLayoutManager(act);
        luckLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        luckRecyclerView.addItemDecoration(new EdgeSpaceDecoration(activity.getResources().getDimensionPixelSize(R.dimen.common_len_20px), activity.getResources().getDimensionPixelSize(R.dimen.common_len_30px)));
        luckRecyclerView.setLayoutManager(luckLayoutManager);
        luckAdapter = new LuckSelectAdapter(act);
        luckAdapter.setOnItemClickListener(this);
        luckRecyclerView.setAdapter(luckAdapter);
        calendarMode = AlmanacRepository.getCalendarMode();
        updateLuckVisibility();
        updateWeekFirstDay();

        flowView = rootView.findViewById(R.id.myflowview);

        flowView.setMyFlowViewHorizontalListener(flowScrollListener);
        Calendar cd = Calendar.getInstance();
        todayYear = cd.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based months kept in the
        // selected fields and expected by loadPreMonth and loadNextMonth.
        todayMonth = cd.get(Calendar.MONTH) + 1;
        todayDay = cd.get(Calendar.DAY_OF_MONTH);

        visible = autoRefresh;
        initMonthViews(year, month, day);
    }

    public View getView() {
        return rootView;
    }

    /**
     * The list and its divider line are shown or hidden together. loadLuckList only fills an empty
     * adapter, so switching modes back and forth keeps the existing items.
     */
    private void updateLuckVisibility() {
        if (calendarMode == 4) {
            luckRecyclerView.setVisibility(View.VISIBLE);
            luckLineView.setVisibility(View.VISIBLE);
            loadLuckList();
        } else {
            luckRecyclerView.setVisibility(View.GONE);
            luckLineView.setVisibility(View.GONE);
        }
    }

    private void loadLuckList() {
        // The isEmpty check makes this a one-time fill. The saved title from AlmanacRepository is
        // marked as selected before the items are set.
        if (luckAdapter != null && luckAdapter.getItems().isEmpty()) {
            String item = AlmanacRepository.getDayYi();
            luckAdapter.setSelectedTitle(item);
            String[] array = activity.getResources().getStringArray(R.array.calendar_luck_list);
            List<LuckSelectBean> datas = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                LuckSelectBean bean = new LuckSelectBean();
                bean.title = array[i];
                datas.add(bean);
                if (StringUtils.isEqual(item, bean.title)) {
                    luckIndex = i;
                }
            }
            luckAdapter.setItems(datas);
            // Posted so the scroll runs after the RecyclerView has laid out the new items; before
            // layout, scrollToLuck finds no child and does nothing.
            luckRecyclerView.post(() -> scrollToLuck(luckIndex));
        }
    }

    private void updateBackground() {
        String backgroundPath = AppSettings.getInstance(activity).getThemeName();
        // Only themes whose names start with bg_skin_ show the calendar background image from the
        // skin directory; all other themes hide it.
        if (backgroundPath.startsWith("bg_skin_")) {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.loadImage(SkinManager.getSkinPath(activity, "skin_img_calendar_bg.jpg"), R.drawable.blank);
        } else {
            backgroundImage.setVisibility(View.GONE);
        }
    }

    /**
     * All three pages share the same tap and long-press listeners. Those listeners receive only a
     * row number, so each one looks up the currently shown page through flowView.
     */
    private void initMonthViews(int year, int month, int day) {
        updateBackground();
        MonthCalendarView month0 = new MonthCalendarView(activity.getApplicationContext());
        month0.setOnItemClickListener(dayClickListener);
        month0.setOnItemLongClickListener(dayLongClickListener);
        MonthCalendarView month1 = new MonthCalendarView(activity.getApplicationContext());
        month1.setOnItemClickListener(dayClickListener);
        month1.setOnItemLongClickListener(dayLongClickListener);
        MonthCalendarView month2 = new MonthCalendarView(activity.getApplicationContext());
        month2.setOnItemClickListener(dayClickListener);
        month2.setOnItemLongClickListener(dayLongClickListener);
        flowView.setViews(month0, month1, month2);

        initialized = true;

        // Any zero in the requested date falls back to today. forceUpdate true bypasses the
        // same-month shortcut in loadMonth, so the data is always loaded here.
        if (year != 0 && month != 0 && day != 0) {
            loadMonth(year, month, day, true);
        } else {
            loadMonth(todayYear, todayMonth, todayDay, true);
        }
    }

    /**
     * Runs after a swipe has moved the flow view. It reselects the month from the page now shown
     * and loads the page that lies further in the swipe direction: loadNextMonth after a left
     * swipe, loadPreMonth after a right one.
     */
    private MyFlowViewHorizontal.FlowScrollListener flowScrollListener = new MyFlowViewHorizontal.FlowScrollListener() {
        @Override
        public void onFlowChanged(boolean isLeft) {
            MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNowSelectView();
            ArrayList<CalendarEventBean> list0 = monthView0.getData();
            // A page without data leaves the selection untouched and loads nothing.
            if (list0 == null || list0.size() <= 0) {
                return;
            }
            CalendarEventBean b;
            boolean changed;
            // cell 10 is taken as a day of the displayed month
            b = list0.get(10);
            changed = selectedMonth != b.month || selectedYear != b.year;

            // Entering a new month drops the old day. The day becomes today's day only when the
            // new month is the current month; otherwise it stays 0.
            if (changed) {
                selectedDay = 0;
            }
            selectedYear = b.year;
            selectedMonth = b.month;

            if (changed) {
                if (selectedYear == todayYear && selectedMonth == todayMonth) {
                    selectedDay = todayDay;
                }
            }
            // Analytics payload: orient is 2 for a right swipe, which moves to the earlier month,
            // and 1 for a left swipe, which moves to the later month.
            JSONObject jsonObject = new JSONObject();
            if (!isLeft) {
                loadPreMonth(selectedYear, selectedMonth);
                UmengEventHelper.onHomeStart(activity, "calendar", "slideRight");
                try {
                    jsonObject.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
                    jsonObject.put("orient", "2");
                    jsonObject.put("components", "calender");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                loadNextMonth(selectedYear, selectedMonth);
                UmengEventHelper.onHomeStart(activity, "calendar", "slideLeft");
                try {
                    jsonObject.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
                    jsonObject.put("orient", "1");
                    jsonObject.put("components", "calender");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            CalendarUtils.log("peacock---->args:" + jsonObject);

            PeacockManager.getInstance(activity, ThemeColors.peacockAppKey).onEvent(activity, "scr-swipe", jsonObject);

            // Example: swiping into a month that does not contain today leaves selectedDay at 0,
            // so day 1 is reported and passed to setDate.
            int day = selectedDay == 0 ? 1 : selectedDay;

            if (calendarListener != null) {

                CalendarEventBean bean = null;
                for (CalendarEventBean e : list0) {
                    // Matching the month as well skips leading and trailing cells of adjacent
                    // months that carry the same day number.
                    if (e.day == day && e.month == selectedMonth) {
                        bean = e;
                        break;
                    }
                }
                if (bean != null) {
                    calendarListener.onDateSelected(1, 0, bean.year, bean.month, bean.day, bean.note, bean.location, bean.tag);
                }
            }
            monthView0.setDate(day);
        }
    };

    /**
     * row is a 1-based cell index into the current page's data list, which is why the bean is read
     * with get(row - 1).
     */
    private MonthCalendarView.OnDayClickListener dayClickListener = new MonthCalendarView.OnDayClickListener() {
        @Override
        public void onDayClick(int row) {
            MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNowSelectView();
            // A row past the end of the loaded list is ignored.
            if (row > monthView0.getData().size()) {
                return;
            }
            UmengEventHelper.onHomeStart(activity, "calendar", "dayClick");

            CalendarEventBean b = monthView0.getData().get(row - 1);
            // Only the month is compared, so a cell belonging to an adjacent month counts as
            // changed.
            boolean changed = b.month != selectedMonth;

            // clicking the already selected day
            if (selectedYear == b.year && selectedMonth == b.month && selectedDay == b.day) {
                // Tapping the selected day does nothing unless that day is today. In that case any
                // ad from AdManager is opened, its click is reported, and the listener is notified
                // again.
                if (todayYear == selectedYear && todayMonth == selectedMonth && todayDay == selectedDay) {
                    if (AdManager.getInstance(activity).getAd() != null) {
                        ETADLayout adLayout = new ETADLayout(activity);
                        adLayout.openAd(AdManager.getInstance(activity).getAd());
                        AdManager.getInstance(activity).reportClick();
                    }

                    if (!changed && calendarListener != null) {

                        calendarListener.onDateSelected(1, 1, b.year, b.month, b.day, b.note, b.location, b.tag);
                    }
                }
                return;
            }

            selectedYear = b.year;
            selectedMonth = b.month;
            selectedDay = b.day;

            // Only a day inside the shown month is reported here; the selection fields have
            // already been moved before this point.
            if (!changed && calendarListener != null) {
                calendarListener.onDateSelected(1, 1, b.year, b.month, b.day, b.note, b.location, b.tag);
            }

            // a day of another month was clicked: switch to that month
            if (changed) {
                // Cells after the 15th hold the trailing days of the next month, and earlier cells
                // hold the leading days of the previous month. For example, row 33 moves forward
                // and row 2 moves back. The target page receives the day before it is shown.
                if (row > 15) {
                    MonthCalendarView next = (MonthCalendarView) flowView.getNextView();
                    next.setDate(selectedDay);
                    flowView.showNext();
                } else {
                    MonthCalendarView pre = (MonthCalendarView) flowView.getPreView();
                    pre.setDate(selectedDay);
                    flowView.showPrevious();
                }
            }
        }

        @Override
        public void onEmptyDayClick(int row) {

        }
    };

    /**
     * Hands the pressed cell's full event bean to the listener without changing the selection;
     * rows follow the same 1-based rule as taps.
     */
    private MonthCalendarView.OnDayLongClickListener dayLongClickListener = new MonthCalendarView.OnDayLongClickListener() {
        @Override
        public void onDayLongClick(int row) {
            MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNowSelectView();
            if (row > monthView0.getData().size()) {
                return;
            }
            CalendarEventBean b = monthView0.getData().get(row - 1);
            if (calendarListener != null) {
                calendarListener.onEventSelected(b);
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Message 2 loads both neighbouring months of the current selection. Because no Looper is
     * given, the handler runs on the thread that creates this holder; it is also passed to
     * ApplicationManager with every load.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    refreshing = true;
                    loadNextMonth(selectedYear, selectedMonth);
                    loadPreMonth(selectedYear, selectedMonth);
                    break;
            }
        }
    };

    /**
     * Reloads the current month unconditionally and keeps the selected day.
     */
    public void refresh() {
        loadMonthData(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Any queued neighbour refresh is dropped first, so at most one stays pending. A new one is
     * queued 100 ms later only when auto refresh is on and no refresh has started yet.
     */
    public void setAutoRefresh(boolean isRefresh) {
        visible = isRefresh;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (visible && !refreshing) {
            handler.sendEmptyMessageDelayed(2, 100);
        }
    }

    /**
     * A setting of 0 passes 0 to the week title; every other value passes 1.
     */
    public void updateWeekFirstDay() {
        if (settings.getSettingThirtyFour() == 0)
            weekTitleView.setWeekFirstDay(0);
        else
            weekTitleView.setWeekFirstDay(1);
    }

    /**
     * With forceUpdate false and the same month already selected, only the day changes and no data
     * is loaded; a request for the same day returns at once. Every other case reloads through
     * loadMonthData.
     */
    public void loadMonth(int y, int m, int day, boolean forceUpdate) {
        if (!initialized) {
            return;
        }

        // same month already shown: only the selected day changes
        if (!forceUpdate && y == selectedYear && m == selectedMonth) {
            if (selectedDay == day) {
                CalendarUtils.log("当前显示的月无需更新" + y + "," + m + "," + day);
                return;
            }

            selectedDay = day;

            MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNowSelectView();
            ArrayList<CalendarEventBean> list0 = monthView0.getData();

            if (calendarListener != null) {
                // A selected day of 0 is reported to the listener as day 1.
                int d = selectedDay == 0 ? 1 : selectedDay;
                CalendarEventBean b = null;
                for (CalendarEventBean e : list0) {
                    if (e.day == d && e.month == selectedMonth) {
                        b = e;
                        break;
                    }
                }
                if (b != null) {
                    calendarListener.onDateSelected(1, 0, b.year, b.month, b.day, b.note, b.location, b.tag);
                }
            }
            monthView0.setDate(selectedDay);
            return;
        }

        loadMonthData(y, m, day);
    }

    /**
     * Stores the requested date as the selection before the asynchronous load starts, so the
     * callback can check whether its month is still the selected one.
     */
    private void loadMonthData(int y, int m, int day) {
        selectedYear = y;
        selectedMonth = m;
        selectedDay = day;

        // day to report to the listener when no day is selected
        if (day == 0) {
            if (y == todayYear && m == todayMonth) {
                day = todayDay;
            } else {
                day = 1;
            }
        }
        // Cancels any pending neighbour refresh queued for the previous selection.
        handler.removeMessages(2);

        if (appManager == null)
            appManager = ApplicationManager.getInstance();
        final int d = day;
        // A list that arrives after the selection has moved to another month is dropped.
        appManager.loadMonthData(selectedYear, selectedMonth, new ApplicationManager.ListLoadListener() {
            @Override
            public void onListLoaded(ArrayList<CalendarEventBean> list, boolean needRefresh) {
                if (y != selectedYear || m != selectedMonth) {
                    return;
                }
                if (calendarListener != null) {
                    CalendarEventBean bean = null;
                    for (CalendarEventBean e : list) {
                        if (e.day == d && e.month == selectedMonth) {
                            bean = e;
                            break;
                        }
                    }
                    if (bean != null) {
                        calendarListener.onDateSelected(1, 0, bean.year, bean.month, bean.day, bean.note, bean.location, bean.tag);
                    }
                }

                // The list is passed through MonthDataHelper after the listener lookup and before
                // it is shown on the current page.
                MonthDataHelper.fillMonthData(activity, selectedYear, selectedMonth, list);

                MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNowSelectView();
                monthView0.setData(list, selectedDay);
            }
        }, handler, true);

        // When auto refresh is on, the neighbours start loading right after this request is
        // issued, without waiting for the current month's callback. Otherwise refreshing is reset
        // so that a later setAutoRefresh can queue message 2.
        if (visible) {
            handler.sendEmptyMessage(2);
        } else {
            refreshing = false;
        }
    }

    /**
     * The day is pinned to 1 before stepping one month back, and Calendar rolls the year: month 1
     * of a year gives month 12 of the year before. The list is always placed on the previous page
     * with day 1 as its selection, whatever the selection is when the list arrives.
     */
    private void loadPreMonth(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m - 1, 1);
        calendar.add(Calendar.MONTH, -1);
        final int yearTemp = calendar.get(Calendar.YEAR);
        final int monthTemp = calendar.get(Calendar.MONTH) + 1;
        if (appManager == null)
            appManager = ApplicationManager.getInstance();
        appManager.loadMonthData(yearTemp, monthTemp, new ApplicationManager.ListLoadListener() {
            @Override
            public void onListLoaded(ArrayList<CalendarEventBean> list, boolean needRefresh) {
                MonthDataHelper.fillMonthData(activity, yearTemp, monthTemp, list);

                MonthCalendarView monthView0 = (MonthCalendarView) flowView.getPreView();
                monthView0.setData(list, 1);
            }
        }, handler, true);
    }

    /**
     * Mirrors loadPreMonth one month forward: month 12 gives month 1 of the following year, and
     * the list goes to the next page.
     */
    private void loadNextMonth(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m - 1, 1);
        calendar.add(Calendar.MONTH, 1);
        final int yearTemp = calendar.get(Calendar.YEAR);
        final int monthTemp = calendar.get(Calendar.MONTH) + 1;
        if (appManager == null)
            appManager = ApplicationManager.getInstance();
        appManager.loadMonthData(yearTemp, monthTemp, new ApplicationManager.ListLoadListener() {
            @Override
            public void onListLoaded(ArrayList<CalendarEventBean> list, boolean needRefresh) {
                MonthDataHelper.fillMonthData(activity, yearTemp, monthTemp, list);

                MonthCalendarView monthView0 = (MonthCalendarView) flowView.getNextView();
                monthView0.setData(list, 1);
            }
        }, handler, true);
    }

    /**
     * Forwards the year and month to all three pages, but only once the flow view reports that it
     * is ready.
     */
    public void setDayMarks(int y, int m) {

        if (flowView.isReady()) {
            ((MonthCalendarView) flowView.getNowSelectView()).onDataChanged(y, m);
            ((MonthCalendarView) flowView.getPreView()).onDataChanged(y, m);
            ((MonthCalendarView) flowView.getNextView()).onDataChanged(y, m);
        }
    }

    /**
     * Recycles the bitmaps of all three pages, guarded by the same readiness check as setDayMarks.
     */
    public void pauseViews() {
        if (flowView.isReady()) {
            ((MonthCalendarView) flowView.getNowSelectView()).recycleBitmaps();
            ((MonthCalendarView) flowView.getNextView()).recycleBitmaps();
            ((MonthCalendarView) flowView.getPreView()).recycleBitmaps();
        }
    }

    /**
     * This method and the next three reach all three pages without checking isReady first.
     */
    public void reloadViews() {
        ((MonthCalendarView) flowView.getNowSelectView()).refreshData();
        ((MonthCalendarView) flowView.getPreView()).refreshData();
        ((MonthCalendarView) flowView.getNextView()).refreshData();
    }

    /**
     * Reapplies the skin background first, then the theme on each page.
     */
    public void refreshTheme() {
        updateBackground();
        ((MonthCalendarView) flowView.getNowSelectView()).applyTheme(true);
        ((MonthCalendarView) flowView.getPreView()).applyTheme(true);
        ((MonthCalendarView) flowView.getNextView()).applyTheme(true);
    }

    public void stopViews() {
        ((MonthCalendarView) flowView.getNowSelectView()).reloadIfChanged();
        ((MonthCalendarView) flowView.getPreView()).reloadIfChanged();
        ((MonthCalendarView) flowView.getNextView()).reloadIfChanged();
    }

    public void startViews() {
        ((MonthCalendarView) flowView.getNowSelectView()).refreshAfterLoad();
        ((MonthCalendarView) flowView.getPreView()).refreshAfterLoad();
        ((MonthCalendarView) flowView.getNextView()).refreshAfterLoad();
    }

    /**
     * Each page is null-checked before its update call.
     */
    public void releaseViews() {
        MonthCalendarView monthCalendarView = (MonthCalendarView) flowView.getNowSelectView();
        if (null != monthCalendarView) {
            monthCalendarView.refreshAfterUpdate();
        }
        monthCalendarView = (MonthCalendarView) flowView.getPreView();
        if (null != monthCalendarView) {
            monthCalendarView.refreshAfterUpdate();
        }
        monthCalendarView = (MonthCalendarView) flowView.getNextView();
        if (null != monthCalendarView) {
            monthCalendarView.refreshAfterUpdate();
        }
    }

    /**
     * Pushes the mode to each existing page, then shows or hides the luck list. The first switch
     * to mode 4 also fills the list.
     */
    public void setCalendarMode(int mode) {
        this.calendarMode = mode;
        MonthCalendarView monthCalendarView = (MonthCalendarView) flowView.getNowSelectView();
        if (null != monthCalendarView) {
            monthCalendarView.setCalendarMode(mode);
        }
        monthCalendarView = (MonthCalendarView) flowView.getPreView();
        if (null != monthCalendarView) {
            monthCalendarView.setCalendarMode(mode);
        }
        monthCalendarView = (MonthCalendarView) flowView.getNextView();
        if (null != monthCalendarView) {
            monthCalendarView.setCalendarMode(mode);
        }
        updateLuckVisibility();
    }

    /**
     * Handles a tap in the luck list. It marks the title, saves it through AlmanacRepository,
     * passes it to the pages and to the listener's yi filter, then centres the item. The scroll
     * waits 50 ms so it runs after notifyDataSetChanged has rebound the items; the tracked value
     * is the 1-based position.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (luckAdapter != null && position >= 0 && position < luckAdapter.getItems().size()) {
            luckAdapter.setSelectedTitle(luckAdapter.getItems().get(position).title);
            luckAdapter.notifyDataSetChanged();
            AlmanacRepository.setDayYi(luckAdapter.getItems().get(position).title);
            setLuckText(luckAdapter.getItems().get(position).title);

            if (calendarListener != null) {
                calendarListener.setYiFilter(luckAdapter.getItems().get(position).title);
            }

            handler.postDelayed(() -> scrollToLuck(position), 50);
            AdEventTracker.trackEvent("click", -40L, 99, 0, String.valueOf(position + 1), "");
        }
    }

    /**
     * Has an effect only in mode 4, where it pushes the selected title to every existing page.
     */
    private void setLuckText(String item) {
        if (calendarMode == 4) {
            MonthCalendarView monthCalendarView = (MonthCalendarView) flowView.getNowSelectView();
            if (null != monthCalendarView) {
                monthCalendarView.setDayYiSelectStr(item);
            }
            monthCalendarView = (MonthCalendarView) flowView.getPreView();
            if (null != monthCalendarView) {
                monthCalendarView.setDayYiSelectStr(item);
            }
            monthCalendarView = (MonthCalendarView) flowView.getNextView();
            if (null != monthCalendarView) {
                monthCalendarView.setDayYiSelectStr(item);
            }
        }
    }

    // scrolls the luck list so that the given item is centered
    private void scrollToLuck(int position) {
        try {
            if (luckRecyclerView != null) {
                // Subtracting the first visible adapter position turns the adapter position into a
                // child index. An item that is not currently laid out yields null, and nothing
                // scrolls.
                View view = luckRecyclerView.getChildAt(position - luckLayoutManager.findFirstVisibleItemPosition());
                if (view != null) {
                    // Example: a child at left 600 px with item size 200 on a 1080 px screen gives
                    // 600 + 100 - 540 = 160, a scroll of 160 px to the right; a negative value
                    // scrolls left.
                    int scrollX = view.getLeft() + (luckAdapter.getItemSize() / 2) - ThemeColors.screenWidth / 2;
                    luckRecyclerView.smoothScrollBy(scrollX, 0);
                }
            }
        } catch (Exception e) {
            // Any exception during the scroll is only logged, and the list stays where it is.
            Logger.log(e.getMessage());
        }
    }

}
