/*
 * Shows a month calendar that marks each day's place in a repeating menstrual cycle, plus a card
 * with today's state and the days until the next period. Cycle length, period length and last
 * start date come from a JSON setting read by loadSettings, which must run before any month is
 * built because every phase is taken modulo cycleLength. buildMonthDays turns those into a
 * Sunday-first grid of DayInfo for one month, padded with days from the neighbouring months. The
 * horizontal flow view holds three month pages: the centre one is filled at once and the two
 * beside it 300 ms later through the handler. Paging, the arrow buttons and the today button
 * change shownYear and shownMonth, refill a neighbour and animate the grid height to the month's
 * row count.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.CalendarHelper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.McBgView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MCResult extends EFragmentActivity {
    private ETIconButtonTextView backButton;
    private AppPreferences preferences;
    private Activity activity;
    private CalendarHelper calendarHelper;
    private int lastDay; // 本次经期开始日期 day
    private int lastMonth; // month
    private int lastYear; // year
    /**
     * Cycle length in days, parsed from the cycleOptions entry that the saved index picks; it is
     * the modulus for every phase, so it must be set before any month is built.
     */
    private int cycleLength; // 周期
    /**
     * Period length in days, parsed from periodOptions in the same way as the cycle length.
     */
    private int periodLength; // 经期

    /**
     * Option labels indexed by the saved cycle and period indices; each entry must parse as an
     * int.
     */
    private String[] cycleOptions;
    private String[] periodOptions;
    /**
     * Labels indexed by a DayInfo's sortMinute state code when the card shows today's state.
     */
    private String[] stateNames;
    /**
     * Stays -1 until initToday runs from initViews; the today button and the today card compare
     * against these.
     */
    private int todayYear = -1;
    private int todayMonth = -1;
    private int todayDay = -1;
    private TextView dateText;
    private TextView titleText; //头部标题
    private TextView changeDateButton; //设置经期
    private McBgView mcBgView;
    private TextView nowStateText;
    private TextView nowDayText; // 当前是经期第几天
    private TextView nextPeriodText; //下次经期
    private MyFlowViewHorizontal flowView;
    private int shownYear = -1; //当前显示的年
    private int shownMonth = -1; //当前显示的月
    private ImageView prevButton; //左侧 切换月按钮
    private ImageView nextButton; //右侧 切换月按钮
    private ImageView todayButton; //今日按钮
    private int rowHeight; //日历每行的高度

    //滑动手势判定
    class OnFlowScrollListener  implements MyFlowViewHorizontal.FlowScrollListener {

        /**
         * Runs once the flow view settles on a new centre page. Index 10 of the page data always
         * falls inside the page's own month, because at most six leading days from the previous
         * month come first (indices 0 to 5), so the year and month are read from there. It then
         * refills the neighbour on the side moved toward with the month beyond the new one,
         * redraws the centre and animates the height to its row count.
         */
        @Override
        public void onFlowChanged(boolean toNext) {
            MCMonthView nowView = (MCMonthView) flowView.getNowSelectView();
            ArrayList<DayInfo> list = nowView.getData();

            if (list != null && list.size() > 0) {
                DayInfo dayInfo = list.get(10);
                shownYear = dayInfo.year;
                shownMonth = dayInfo.month;
                handler.sendEmptyMessage(1000);

                if (!toNext) {
                    updatePreMonth(shownYear, shownMonth);
                } else {
                    updateNextMonth(shownYear, shownMonth);
                }
                nowView.invalidate();

                animateToWeeks(shownYear, shownMonth);
            }
        }
    }

    /**
     * State shared with heightAnimation: the start height and total change of the current run, and
     * the height last applied, which is also where the next run starts.
     */
    int animStartHeight, animDeltaHeight, currentHeight;

    /**
     * Grows or shrinks the flow view from animStartHeight by animDeltaHeight as the interpolated
     * time runs from 0 to 1, writing currentHeight on each frame, so an interrupted run leaves
     * currentHeight at the height actually shown.
     */
    private Animation heightAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // 变化高度 = (原高度+变化高度*插值比例)
            currentHeight = (int) (animStartHeight + animDeltaHeight * interpolatedTime);
            // 改变日历高度
            flowView.getLayoutParams().height = currentHeight;
            // Changing the layout param alone does not re-measure the view; requestLayout makes
            // the new height take effect.
            flowView.requestLayout();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mc_result);
        activity = this;
        this.calendarHelper = new CalendarHelper();
        preferences = AppPreferences.getInstance(activity.getApplicationContext());
        // Loaded before initViews because loadSettings, which runs from there, indexes these
        // arrays.
        cycleOptions = getResources().getStringArray(R.array.mc_a);
        periodOptions = getResources().getStringArray(R.array.mc_b);
        initViews();
    }

    private void initViews() {
        stateNames = getResources().getStringArray(R.array.mc_time);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        setupRootView(rootLayout);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(createClickListener());
        todayButton = (ImageView) findViewById(R.id.iv_today);
        todayButton.setOnClickListener(createClickListener());

        titleText = (TextView) findViewById(R.id.tv_title);
        prevButton = (ImageView) findViewById(R.id.iv_pre);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        prevButton.setOnClickListener(createClickListener());
        nextButton.setOnClickListener(createClickListener());
        dateText = (TextView) findViewById(R.id.text_date);
        mcBgView = (McBgView) findViewById(R.id.mcBgView);
        nowStateText = (TextView) findViewById(R.id.tv_now);
        nowDayText = (TextView) findViewById(R.id.tv_now_date);
        nextPeriodText = (TextView) findViewById(R.id.tv_next);
        changeDateButton = (TextView) findViewById(R.id.btn_change_date);
        changeDateButton.setOnClickListener(createClickListener());
        flowView = (MyFlowViewHorizontal) findViewById(R.id.myFlowView);
        flowView.setMyFlowViewHorizontalListener(new OnFlowScrollListener());
        flowView.setIsUseAnimationWhenScroll(false);
        // Must come before the height line below, which reads todayYear and todayMonth.
        initToday();
        // Seven square cells fit the screen width minus 24 dp of margin; for example, a 1080 px
        // screen at density 3 gives (1080 - 72) / 7 = 144 px per row.
        rowHeight = (ThemeColors.screenWidth - CalendarUtils.dipToPx(this, 24.0f)) / 7;
        // Starts at the height of today's month, since the first page shown is today's month;
        // later changes go through animateToWeeks.
        currentHeight = weeksInMonth(todayYear, todayMonth) * rowHeight;
        flowView.getLayoutParams().height = currentHeight;
        // Must come before initMonthViews, because building a month takes a remainder by
        // cycleLength, which is 0 until the settings are read.
        loadSettings();
        initMonthViews();

        //皮肤适配
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(changeDateButton, this);
        CalendarUtils.applyTitleTheme(titleText, this);
    }


    /**
     * Creates the three pages the flow view moves between, fills the centre with today's month and
     * posts the header (1000) and today-card (1001) refreshes.
     */
    private void initMonthViews() {
        MCMonthView pre = new MCMonthView(activity);
        MCMonthView now = new MCMonthView(activity);
        MCMonthView next = new MCMonthView(activity);
        flowView.setViews(pre, now, next);
        loadMonth(todayYear, todayMonth);
        // 初始化当前年月的显示
        handler.sendEmptyMessage(1000);
        handler.sendEmptyMessage(1001);
    }

    /**
     * Sets the shown month and fills the centre page at once. Message 2000 fills both neighbours
     * 300 ms later from shownYear and shownMonth as they stand at that moment, so a newer
     * loadMonth inside that window wins.
     */
    private void loadMonth(int year, int month) {
        shownYear = year;
        shownMonth = month; // 赋值
        MCMonthView mcMonthView = (MCMonthView) flowView.getNowSelectView();
        ArrayList<DayInfo> listArr = buildMonthDays(year, month);
        // A null or empty result triggers one more build with the same arguments.
        if (listArr == null || listArr.size() <= 0) {
            listArr = buildMonthDays(year, month);
        }
        mcMonthView.setDays(listArr, 0);
        // 稍后再加载前后两个月
        handler.sendEmptyMessageDelayed(2000, 300);
    }

    // 加载下一个月的视图
    private void updateNextMonth(int y, int m) {
        // Month is 1-based here and 0-based in Calendar, hence the -1 and +1; adding a month
        // through Calendar rolls December into January of the next year.
        Calendar temp = Calendar.getInstance();
        temp.set(y, m - 1, 1);
        temp.add(Calendar.MONTH, 1);
        MCMonthView nextMonthView = (MCMonthView) flowView.getNextView();
        ArrayList<DayInfo> listArr = buildMonthDays(temp.get(Calendar.YEAR),
                temp.get(Calendar.MONTH) + 1);
        if (listArr == null || listArr.size() <= 0) {
            listArr = buildMonthDays(temp.get(Calendar.YEAR),
                    temp.get(Calendar.MONTH) + 1);
        }
        nextMonthView.setDays(listArr, 0);
    }

    // 加载上一个月的视图
    private void updatePreMonth(int y, int m) {
        // Going through Calendar rolls January back to December of the previous year.
        Calendar temp = Calendar.getInstance();
        temp.set(y, m - 1, 1);
        temp.add(Calendar.MONTH, -1);
        MCMonthView prevMonthView = (MCMonthView) flowView.getPreView();
        ArrayList<DayInfo> listArr = buildMonthDays(temp.get(Calendar.YEAR),
                temp.get(Calendar.MONTH) + 1);
        if (listArr == null || listArr.size() <= 0) {
            listArr = buildMonthDays(temp.get(Calendar.YEAR),
                    temp.get(Calendar.MONTH) + 1);
        }
        prevMonthView.setDays(listArr, 0);
    }

    /**
     * Reads the cycle index, period index and last start date from the JSON setting. With no
     * setting, the default indices below apply and the start date is now. When a key is missing,
     * optInt and optLong yield index 0 or time 0. A parse failure keeps both default indices and
     * the current time.
     */
    private void loadSettings() {
        Calendar calendar = Calendar.getInstance();
        // The default indices are the default lengths minus the minimum lengths.
        int cycle = PeriodConstants.DEFAULT_CYCLE - PeriodConstants.MIN_CYCLE;
        int period = PeriodConstants.DEFAULT_PERIOD - PeriodConstants.MIN_PERIOD;
        String settings = AppSettings.getInstance(activity).getSettingThirtySix();
        if (!TextUtils.isEmpty(settings)) {
            JSONObject js = null;
            try {
                js = new JSONObject(settings);
                cycle = js.optInt("cycle");
                period = js.optInt("period");
                long lastDate = js.optLong("lastDate");
                calendar.setTimeInMillis(lastDate);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // The indices pick entries of the option arrays; an index outside an array throws here.
        cycleLength = Integer.parseInt(cycleOptions[cycle]);
        periodLength = Integer.parseInt(periodOptions[period]);
        // Calendar.MONTH is 0-based; the stored month is 1-based like the rest of this class.
        lastYear = calendar.get(Calendar.YEAR);
        lastMonth = calendar.get(Calendar.MONTH) + 1;
        lastDay = calendar.get(Calendar.DATE);
    }

    /**
     * One listener factory serves all five buttons; each call returns a new instance that
     * dispatches on the clicked view.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    finish();
                } else if (v == changeDateButton) {
                    Intent intent = new Intent(activity, MCActivity.class);
                    intent.putExtra("fromResult", true);
                    // Request code 100 is matched in onActivityResult, which rereads the settings
                    // when the result is OK.
                    startActivityForResult(intent, 100);
                } else if (v == todayButton) {
                    // Returning to today rebuilds the centre page in place instead of paging to
                    // it, then resizes the grid and refreshes the header.
                    loadMonth(todayYear, todayMonth);
                    animateToWeeks(todayYear, todayMonth);
                    handler.sendEmptyMessage(1000);
                } else if (v == prevButton) {
                    ((MCMonthView) flowView.getPreView())
                            .setDate(1);
                    // setDate(1) is applied to the page that is about to become the centre before
                    // paging to it.
                    flowView.showPrevious();
                } else if (v == nextButton) {
                    ((MCMonthView) flowView.getNextView())
                            .setDate(1);
                    flowView.showNext();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent date) {
        super.onActivityResult(requestCode, resultCode, date);
        // Only a confirmed return from the settings screen rebuilds: the settings are reread, the
        // calendar jumps back to today's month, and both the header and the card are recomputed.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadSettings();
            loadMonth(todayYear, todayMonth);
            handler.sendEmptyMessage(1000);
            handler.sendEmptyMessage(1001);
        }
    }

    private void initToday() {
        Calendar cal = Calendar.getInstance();// 获取当前日期
        todayYear = cal.get(Calendar.YEAR);
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Repeats the phase numbering of buildMonthDays over the month's own days only. It stops at
     * the requested date and returns that DayInfo with sortMinute and sortIndex filled, or null
     * when the date is not among those days.
     */
    private DayInfo findDay(int year, int month, int day) {
        Calendar periodStart = Calendar.getInstance();
        periodStart.set(lastYear, lastMonth - 1, lastDay);
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(year, month - 1, 1);
        // Phase of the month's first day within the cycle is the days since the last start, modulo
        // cycleLength. Java's % keeps the sign, so a month before the start date gives a negative
        // remainder, which the next line lifts into 0..cycleLength-1; for example, cycle 28 and -3
        // days gives 25.
        int days = daysBetween(periodStart, monthStart) % cycleLength;
        int phase = days >= 0 ? days : days + cycleLength;
        DayInfo dayInfo = null;
        // Row p of the grid holds the state code of cycle day p in column 0 and a rank in column
        // 1.
        int[][] grid = PeriodConstants.buildGrid(cycleLength, periodLength);
        ArrayList<DayInfo> monthDays = calendarHelper.buildMonthInfoDetailed(this, year, month, false, false);
        for (int i = 0; i < monthDays.size(); i++) {
            // Wraps the phase back to 0 when a new cycle begins mid-month.
            if (phase >= cycleLength) {
                phase = phase - cycleLength;
            }
            dayInfo = monthDays.get(i);
            dayInfo.sortMinute = grid[phase][0];
            final int sortRank;
            // sortIndex is a 1-based day count. During the period it is the cycle day; for other
            // non-safe states it comes from the grid; for safe days it counts from the end of the
            // period, or from day cycleLength - 9 once past that. For example, with cycle 28 and
            // period 5, a safe day at phase 6 gives 7 - 5 = 2, and one at phase 22 gives 23 - 19 =
            // 4.
            if (dayInfo.sortMinute == PeriodConstants.STATE_PERIOD) {
                sortRank = phase + 1;
            } else if (dayInfo.sortMinute != PeriodConstants.STATE_SAFE) {
                sortRank = grid[phase][1];
            } else {
                if (phase + 1 > cycleLength - 9) {
                    sortRank = phase + 1 - (cycleLength - 9);
                } else {
                    sortRank = phase + 1 - periodLength;
                }
            }
            dayInfo.sortIndex = sortRank;
            if (dayInfo.year == year && dayInfo.month == month && dayInfo.date == day) {
                return dayInfo;
            }
            phase++;
        }
        return null;
    }

    /**
     * Builds one page's cells: the month's days, preceded by the tail of the previous month back
     * to the first Sunday and followed by the head of the next month to finish the last row. Each
     * cell is tagged with a state code (sortMinute) and a rank (sortIndex), ranked as in findDay.
     */
    private ArrayList<DayInfo> buildMonthDays(int year, int month) {
        ArrayList<DayInfo> listArr = new ArrayList<DayInfo>();
        listArr.clear();
        Calendar periodStart = Calendar.getInstance();
        periodStart.set(lastYear, lastMonth - 1, lastDay);
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(year, month - 1, 1);
        int days = daysBetween(periodStart, monthStart) % cycleLength;
        int phase = days >= 0 ? days : days + cycleLength;
        int[][] grid = PeriodConstants.buildGrid(cycleLength, periodLength);
        ArrayList<DayInfo> monthDays = calendarHelper.buildMonthInfoDetailed(activity, year, month, false, false);
        // dayIndex walks forward while phase keeps the first day's value for the backward walk
        // below.
        int dayIndex = phase;
        for (int i = 0; i < monthDays.size(); i++) {
            if (dayIndex >= cycleLength) {
                dayIndex = dayIndex - cycleLength;
            }
            DayInfo dayInfo = monthDays.get(i);
            dayInfo.sortMinute = grid[dayIndex][0];
            final int sortRank;
            if (dayInfo.sortMinute == PeriodConstants.STATE_PERIOD) {
                sortRank = dayIndex + 1;
            } else if (dayInfo.sortMinute != PeriodConstants.STATE_SAFE) {
                sortRank = grid[dayIndex][1];
            } else {
                if (dayIndex + 1 > cycleLength - 9) {
                    sortRank = dayIndex + 1 - (cycleLength - 9);
                } else {
                    sortRank = dayIndex + 1 - periodLength;
                }
            }
            dayInfo.sortIndex = sortRank;
            listArr.add(dayInfo);
            dayIndex++;
        }
        // 初始化前一个月的日期
        monthStart.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so firstWeekday - 1 earlier days fill a Sunday-first row. A
        // month starting on Sunday gets none.
        int firstWeekday = monthStart.get(Calendar.DAY_OF_WEEK);// 当前月第一天为星期几
        monthStart.add(Calendar.MONTH, -1);
        if (firstWeekday > 1) {
            monthDays = calendarHelper.buildMonthInfoDetailed(activity,
                    monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH) + 1, false, false);
            // Walks backward from the last day of the previous month, one cycle day earlier at
            // each step and wrapping below 0 to cycleLength - 1. Each cell is inserted at the
            // front so the list stays in date order; for example, a month starting on a Wednesday
            // (DAY_OF_WEEK 4) gets three such days.
            for (int x = 1; x < firstWeekday; x++) {
                DayInfo dayInfo = monthDays.get(monthDays.size() - x);
                phase = phase - 1;
                if (phase < 0) {
                    phase += cycleLength;
                }
                dayInfo.sortMinute = grid[phase][0];
                if (dayInfo.sortMinute == PeriodConstants.STATE_PERIOD) {
                    dayInfo.sortIndex = phase + 1;
                } else if (dayInfo.sortMinute != PeriodConstants.STATE_SAFE) {
                    dayInfo.sortIndex = grid[phase][1];
                } else {
                    if (dayIndex + 1 > cycleLength - 9) {
                        dayInfo.sortIndex = phase + 1 - (cycleLength - 9);
                    } else {
                        dayInfo.sortIndex = phase + 1
                                - periodLength;
                    }
                }
                listArr.add(0, dayInfo);
            }
        }
        // 获取下个月天数
        monthStart.set(year, month - 1, 1);
        monthStart.add(Calendar.MONTH, 1);
        // The next month's phase is measured afresh from its first day rather than carried on from
        // the loops above.
        phase = daysBetween(periodStart, monthStart) % cycleLength;
        if (phase < 0) {
            phase += cycleLength;
        }
        // Cells needed to finish the last week. A remainder of 0 gives 7, which the check below
        // treats as none. For example, a 31-day month starting on a Wednesday has 3 + 31 = 34
        // cells, so one day of the next month is added.
        int nextMonthCount = (7 - (listArr.size() % 7));
        if (nextMonthCount > 0 && nextMonthCount < 7) {
            monthDays = calendarHelper.buildMonthInfoDetailed(activity,
                    monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH) + 1, false, false);
            for (int x = 0; x < nextMonthCount; x++) {
                DayInfo dayInfo = monthDays.get(x);
                if (x != 0) {
                    monthStart.add(Calendar.DATE, 1);
                }
                if (phase >= cycleLength) {
                    phase = phase - cycleLength;
                }
                dayInfo.sortMinute = grid[phase][0];
                if (dayInfo.sortMinute == PeriodConstants.STATE_PERIOD) {
                    dayInfo.sortIndex = phase + 1;
                } else if (dayInfo.sortMinute != PeriodConstants.STATE_SAFE) {
                    dayInfo.sortIndex = grid[phase][1];
                } else {
                    if (dayIndex + 1 > cycleLength - 9) {
                        dayInfo.sortIndex = phase + 1 - (cycleLength - 9);
                    } else {
                        dayInfo.sortIndex = phase + 1
                                - periodLength;
                    }
                }
                listArr.add(dayInfo);
                phase++;
            }
        }
        return listArr;
    }

    /**
     * Whole days from early to late, negative when late comes first. The negative branch adds half
     * a day before truncating, so a gap one hour short of 10 days gives -10. The positive branch
     * also adds half a day, so the same gap gives 10.
     */
    public int daysBetween(Calendar early, Calendar late) {
        long startDayTime = late.getTimeInMillis() - early.getTimeInMillis();
        if (startDayTime < 0) {
            return -(int) ((early.getTimeInMillis()
                    + 43200000L - late.getTimeInMillis()) / 86400000L);
        } else {
            return (int) ((startDayTime + 43200000L) / 86400000L);
        }
    }

    /**
     * Days until the next period start, counted from today: cycleLength minus today's phase, so
     * the result runs from 1 to cycleLength, and on a start day itself it is the full cycle. For
     * example, with cycle 28, ten days after the last start gives 28 - 10 = 18.
     */
    public int remainingDays() {
        Calendar periodStart = Calendar.getInstance();
        periodStart.set(lastYear, lastMonth - 1, lastDay);
        Calendar today = Calendar.getInstance();
        today.set(todayYear, todayMonth - 1, todayDay);
        int days = daysBetween(periodStart, today) % cycleLength;
        int phase = days >= 0 ? days : days + cycleLength;
        return cycleLength - phase;
    }

    /**
     * 执行日历表大小过渡动画
     */
    private void animateToWeeks(int year, int month) {
        int lines = weeksInMonth(year, month);
        // Skips the animation when the height already matches, as when paging between two five-row
        // months.
        if (rowHeight * lines != currentHeight) {
            animStartHeight = currentHeight;
            animDeltaHeight = rowHeight * lines - animStartHeight;
            heightAnimation.setDuration(200);
            flowView.startAnimation(heightAnimation);
        }

    }

    /**
     * Row count for a Sunday-first grid: the blank cells before the 1st (DAY_OF_WEEK - 1) plus the
     * month's days, rounded up to whole weeks. For example, a 31-day month starting on a Saturday
     * needs 6 + 31 = 37 cells, so 6 rows; a 28-day February starting on a Sunday needs 4.
     */
    public int weeksInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH) + dayOfWeek;
        return days / 7 + (days % 7 == 0 ? 0 : 1);
    }

    /**
     * Hides the today button only when the given date equals today. Message 1000 passes todayDay,
     * so in effect the button shows whenever a month other than today's is displayed.
     */
    public void updateTodayVisibility(int year, int month, int day) {
        if (todayYear == year && todayMonth == month && todayDay == day) {
            if (todayButton.getVisibility() == View.VISIBLE) {
                todayButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (todayButton.getVisibility() != View.VISIBLE) {
                todayButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so its messages run on the thread that created the
     * activity. 1000 refreshes the header, 1001 the today card, and 2000 both neighbour pages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:// 刷新顶部时间
                    dateText.setText(shownYear + getResources().getString(R.string.str_year) + CalendarUtils.formatTwoDigits(shownMonth) + getResources().getString(R.string.str_month));
                    updateTodayVisibility(shownYear, shownMonth, todayDay);
                    break;
                case 1001:
                    // 计算距下次经期的天数
                    int diffdaysDueDay = remainingDays();
                    nextPeriodText.setText(diffdaysDueDay + "");
                    // When this is null, the state and day texts keep their previous values.
                    final DayInfo day = findDay(todayYear, todayMonth, todayDay);
                    if (day != null) {
                        nowStateText.setText(getString(R.string.str_mc_card_during, stateNames[day.sortMinute]));
                        if (day.sortIndex > 0) {
                            nowDayText.setVisibility(View.VISIBLE);
                            nowDayText.setText(getString(R.string.str_rank_di) + day.sortIndex + getString(R.string.day));
                        } else {
                            nowDayText.setVisibility(View.GONE);
                        }
                    }
                    // 按剩余天数刷新背景进度
                    int mod = CalendarUtils.dipToPx(getApplicationContext(), 71.0f) / cycleLength * diffdaysDueDay;
                    mcBgView.setValue(mod);
                    break;
                case 2000:
                    updateNextMonth(shownYear, shownMonth);
                    updatePreMonth(shownYear, shownMonth);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages are released only when the flow view reports an animation running at destroy time.
        if (flowView.isAnimating()) {
            ((MCMonthView) flowView.getNowSelectView()).release();
            ((MCMonthView) flowView.getNextView()).release();
            ((MCMonthView) flowView.getPreView()).release();
        }

        Intent intent = getIntent();
        // Launches from the home screen carry tracking extras. On leaving, a return event is
        // reported with md defaulting to 1, c_id defaulting to -1, and an empty or missing pos
        // sent as an empty string.
        boolean isFromHome = intent.getBooleanExtra("isFromHome", false);

        if (isFromHome) {
            int md = intent.getIntExtra("md", 1);
            int c_id = intent.getIntExtra("c_id", -1);
            String pos = intent.getStringExtra("pos");
            AdEventTracker.trackEvent("return", c_id, md, 0, TextUtils.isEmpty(pos) ? "" : pos, "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings screen, so each of those
        // counts as a page view.
        AdEventTracker.trackEvent("page_view", -1521L, 2, 0, "", "");
    }
}
