package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.WeekViewCallback;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;

/**
 * The week row of the calendar page: the week of the selected date, loaded through the
 * application's week loader. A tap selects a day and tells the calendar; a long tap opens the
 * day's items. {@link #getView()} is the whole view, also handed out as {@link #getContentView()} to
 * the pager that slides it with the page, {@link #getHeaderView()} an empty list header that keeps the
 * row's room above the list, where the pager shows the row.
 */
public class HeaderProvider {

    private final Activity activity;
    private final WeekViewCallback callback;
    private final boolean permeate;
    private final LinearLayout rootView;
    private final FrameLayout contentView;
    private final WeekGridView weekGrid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int year;
    private int month;
    private int day;
    private String filter = "";
    private int calendarMode;
    private boolean showing = true;
    private View headerView;

    public HeaderProvider(Activity activity, boolean delayedSetup, WeekViewCallback callback, int year, int month,
                          int day, Object extra, boolean permeate) {
        this.activity = activity;
        this.callback = callback;
        this.permeate = permeate;
        this.year = year;
        this.month = month;
        this.day = day;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        contentView = new FrameLayout(activity);
        weekGrid = new WeekGridView(activity, null);
        weekGrid.setOnItemClickListener(new WeekGridView.OnDayClickListener() {
            @Override
            public void onDayClick(int index) {
                CalendarEventBean bean = weekGrid.getData().get(index);
                HeaderProvider.this.year = bean.year;
                HeaderProvider.this.month = bean.month;
                HeaderProvider.this.day = bean.day;
                weekGrid.setSelectedDay(bean.day);
                if (HeaderProvider.this.callback != null) {
                    HeaderProvider.this.callback.onDateSelected(0, 1, bean.year, bean.month, bean.day,
                            bean.weekName, bean.ganzhiDay, bean.lunarDate);
                }
            }
        });
        weekGrid.setOnItemLongClickListener(new WeekGridView.OnDayLongClickListener() {
            @Override
            public void onDayLongClick(int index) {
                if (HeaderProvider.this.callback != null) {
                    HeaderProvider.this.callback.onEventSelected(weekGrid.getData().get(index));
                }
            }
        });
        contentView.addView(weekGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!delayedSetup) {
            load();
        }
    }

    public View getView() {
        return rootView;
    }

    /** The view the calendar pager holds (it raises, lays out and hides it as a child of its own). */
    public View getContentView() {
        return rootView;
    }

    /** An empty list header as high as the week row, which the pager shows above the list. */
    public View getHeaderView() {
        if (headerView == null) {
            headerView = new View(activity);
            headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (56 * activity.getResources().getDisplayMetrics().density)));
        }
        return headerView;
    }

    public void setDate(int year, int month, int day, boolean reload) {
        setDate(year, month, day, reload, false);
    }

    public void setDate(int year, int month, int day, boolean reload, boolean animate) {
        boolean sameWeek = !reload && containsDay(year, month, day);
        this.year = year;
        this.month = month;
        this.day = day;
        if (sameWeek) {
            weekGrid.setSelectedDay(day);
        } else {
            load();
        }
    }

    private boolean containsDay(int year, int month, int day) {
        for (CalendarEventBean bean : weekGrid.getData()) {
            if (bean.year == year && bean.month == month && bean.day == day) {
                return true;
            }
        }
        return false;
    }

    private void load() {
        ApplicationManager manager = ApplicationManager.getInstance();
        if (manager == null) {
            return;
        }
        manager.loadWeekData(year, month, day, new ApplicationManager.ListLoadListener() {
            @Override
            public void onListLoaded(ArrayList<CalendarEventBean> list, boolean isFromCache) {
                weekGrid.setData(list, day);
            }
        }, handler, false, true);
    }

    public void onDataChanged(int year, int month) {
        if (year == this.year && month == this.month) {
            load();
        }
    }

    public void refresh() {
        load();
    }

    public void reloadAds() {
    }

    public void prepareShow() {
        weekGrid.setSelectedDay(day);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        rootView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    /** Keeps the almanac item the days are filtered by. */
    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
    }

    public void setCalendarMode(int mode) {
        calendarMode = mode;
    }

    public void applyTheme() {
        weekGrid.invalidate();
    }

    /**
     * Fades the sliding row in as the month page scrolls away (percent 1 on the month page, 0 on
     * the day page) and keeps it at the top of the pager, which has scrolled its content by y.
     */
    public void updateScrollProgress(float percent, int y) {
        rootView.setTranslationY(y);
        contentView.setAlpha(1f - Math.max(0f, Math.min(1f, percent)));
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
