/*
 * Runs the app's main calendar page: a vertical pager holds a month grid, a day-data view and a
 * flip week header, and two HeaderProvider week strips follow the same selected date. Taps, the
 * wheel date picker, the back-to-today button, a phone shake and pager swipes all write
 * selectedYear, selectedMonth and selectedDay, then onViewModeChanged or the pager callbacks push
 * that date into whichever views need it. The pendingMonthRefresh and pendingDayRefresh flags hold
 * a forced reload for a view until it is next given a date. Ad and banner JSON is read from the
 * PeacockManager cache, or fetched on a background thread, and reaches the views only through
 * MainHandler on the main thread. Each time the page is shown, cached settings are compared again,
 * analytics start and the accelerometer is registered; hiding, pausing and destroying undo this.
 */
package cn.ralvitor.ecalendar;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.event.LunarSlot;
import cn.ralvitor.ecalendar.event.NoteSlot;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.event.ReminderSlot;
import cn.ralvitor.ecalendar.event.StringHolder;
import cn.ralvitor.ecalendar.event.ThemeSlot;
import cn.ralvitor.ecalendar.event.ToggleStateBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AlertBannerHelper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.HeaderProvider;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.VerticalPagerView;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshImageBg;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.keeplive.KeepLiveManager;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ReminderManager;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardHost;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarMainPage;
import cn.ralvitor.ecalendar.module.calendar.ui.LifeTabActivity;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.model.GridPosition;
import cn.ralvitor.ecalendar.module.main.component.widget.MainPageGuideView;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.tools.wheel.WheelDatePickerDialog;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.psea.sdk.PeacockManager;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View callbacks, the accelerometer listener (registered without its own handler) and MainHandler
 * all run on the main thread, and they share the selected-date fields and pending flags with no
 * locking; background ad fetches reach the views only by posting messages to handler.
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    private VerticalPagerView pagerView;
    private ViewGroup rootView;
    /**
     * Screen-1 view, either a CalendarMainPage or a MainDataPagerView, chosen in initViews by
     * AppInfoManager.isCalendarCard; it gets weekView in its constructor and is added to the pager
     * as the second child.
     */
    private CalendarCardHost dayView = null;

    /**
     * weekView is handed to the day view's constructor, while permeateWeekView is added to the
     * pager as its flip week view; the code below sends both the same setDate, setShowing, filter
     * and theme calls.
     */
    private HeaderProvider weekView;
    private HeaderProvider permeateWeekView;
    /**
     * Month grid, the first child added to the pager; it is loaded with the selected date when the
     * pager moves off screen 1 and refreshed in place when data changes while screen 0 is showing.
     */
    private MonthViewHolder viewMonth = null;

    private TextView navTitleText;
    private TextView yearText;
    private RelativeLayout dateSelectLayout;
    private ETIconButtonTextView arrowDownButton;

    private RelativeLayout themeAdLayout;
    private RelativeLayout descLayout;

    private RelativeLayout contentLayout;

    private RelativeLayout backCalendarLayout;

    private ETIconButtonTextView backTodayButton;

    private ImageView backToTodayIcon = null;

    private TextView nongliText;

    private ETIconButtonTextView addButton;

    /**
     * Small dot next to the back-to-today button; showTodayDot plays a scale animation on it
     * whenever the selection moves off today, and it is hidden again once today is selected.
     */
    private CustomCircleView todayDot;
    private TextView noUseButton;
    private TextView useButton;

    /**
     * Kept so that a tap on the date bar while the picker is open does not build a second dialog;
     * the confirm and today buttons read their values back from this same field.
     */
    WheelDatePickerDialog wheelDialog;

    private ProgressDialog progressDialog;

    private ETADLayout topAdLayout;
    private ETADLayout vipAdLayout;
    private ETADLayout toutiaoLayout;
    private ETNetworkCustomView topAdImage;
    private RelativeLayout toutiaoPointLayout;
    private CustomCircleView toutiaoDot;
    private ETNetworkCustomView vipAdImage;
    private CustomCircleView toutiaoAdDot;
    private CustomCircleView topAdDot;
    private CustomCircleView vipAdDot;
    private TextView toutiaoNumText;
    private ETNetworkCustomView toutiaoImage;
    private PullToRefreshImageBg refreshLayout;

    private String tabId;
    /**
     * Ads parsed by MainHandler from the cached or fetched JSON; the click and expiry logic below
     * reads adId, redRemindTime, iconUrl and banner from them.
     */
    private AdDex24Bean topAdBean;
    private AdDex24Bean vipAdBean;

    private AdDex24Bean toutiaoBean;
    /**
     * Position of topAdBean in the common ad list; it is saved to preferences only when the top ad
     * is clicked, and the next parse shows the entry after the saved one.
     */
    private int topAdIndex = 0;

    /**
     * Set by the LunarSlot handler when viewCreated is false, and turned into a full reload
     * (onViewModeChanged(0)) the next time the page is shown.
     */
    public boolean pendingRefresh = false;

    /**
     * Static so that code outside this instance can set it; when the page is shown and it is true,
     * it is cleared and the weather loader runs load(1).
     */
    public static boolean reloadPending;
    /**
     * When true at the next showing, it is cleared and the month grid's views are stopped.
     */
    public static boolean refreshPending;
    /**
     * Passed as the sync argument to appManager.loadMonthWithNeighbors and cleared right after, so
     * only one load carries it.
     */
    public static boolean pendingSync;
    /**
     * Read from AppSettings in initViews; only the value 1 lets a landscape tilt on screen 0 open
     * WeekActivity.
     */
    public static int themeType = -1;

    public boolean contentShown = false;
    public boolean hasLoaded = false;

    private Animation todayAnimation;

    private AppSettings themeManager = null;
    private AppPreferences settings;
    private PeacockManager peacockManager;

    /**
     * Loader whose load(1) runs when reloadPending is found at a showing, when a ToggleStateBean
     * event says expanded, and from refreshSync.
     */
    private WeatherLoader syncManager;

    // date state
    int todayYear, todayMonth, todayDay;
    /**
     * Months here are 1 to 12 (initViews adds 1 to Calendar.MONTH); every view receives these
     * three values, and the title, the back-to-today button and the add button all read them.
     */
    public int selectedYear, selectedMonth, selectedDay;
    private FragmentActivity activity;

    // view configuration
    private int viewType = 0;

    // toutiao tab navigation
    private int toutiaoTabPos = -1;
    private boolean selectTabFlag;

    // intent extras from widget
    private int widgetBootInterface = -1;
    private int widgetYear = -1;
    private int widgetMonth = -1;
    private int widgetDate = -1;

    /**
     * Inflated at most once, by setupGuide, and set to GONE by a touch after five counter ticks.
     */
    private ViewStub guideStub;

    /**
     * Both confirm buttons set this before calling cancel(), so the dialog's cancel listener logs
     * a cancel event only when the user dismissed it.
     */
    private boolean datePickerConfirmed = false;
    /**
     * Force flags handed to the next loadMonth or setDate call and cleared right after that call.
     */
    private boolean pendingMonthRefresh = false;
    private boolean pendingDayRefresh = false;
    /**
     * Set when the arrow expands or collapses the calendar, so onPageChanged skips its slide
     * analytics event once and clears the flag.
     */
    private boolean arrowClicked = false;
    /**
     * True from onPageShown until trackPageEnd; loadAlertBanner does nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Sync account seen at onCreate or at the last change; a different non-empty account at a
     * later showing makes the day view reload.
     */
    private String lastSyncId = "";

    // accelerometer state
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean sensorRegistered = false;
    /**
     * Time and readings of the last accepted accelerometer sample, used to work out the shake
     * speed between samples.
     */
    private long lastSensorTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Message codes for MainHandler; it also handles the bare codes 6, 8, -2, -1, 10, 11, 12, 13
     * and 20011.
     */
    private final int MSG_REGISTER_SENSOR = 20001;
    private final int MSG_UNREGISTER_SENSOR = 20002;
    private final int MSG_SIGN_TASK = 20003;
    private final int MSG_COMMON_AD = 20004;
    private final int MSG_TOUTIAO_ICON = 20010;
    private final int MSG_VIP_ICON = 20013;

    private final int MSG_ADD_COUNT = 20014;
    private final int MSG_GUIDE_SHOW = 20015;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so every
     * message and postDelayed runnable below runs on that thread.
     */
    MainHandler handler = new MainHandler();
    /**
     * Counts one-second ticks after the guide appears; the guide's touch listener hides it only
     * once this reaches 5.
     */
    int guideCounter = 0;
    /**
     * True between the day view's refresh and release callbacks, the span in which the
     * back-to-calendar bar replaces the date bar; the date bar and the back-to-today button ignore
     * taps while it is true.
     */
    private boolean animating = false;
    /**
     * Last page the pager settled on; onPageChanged(0) logs a slide event and resets the day
     * view's position only when this was not already 0.
     */
    private int lastPage = 1;
    /**
     * Set when AdManager reports ready; ensureDataLoaded returns early while it is true, and
     * refreshAds clears it to force a new load.
     */
    boolean dataLoaded = false;
    /**
     * Set in onCreate; the LunarSlot handler posts a reload at once when it is true and otherwise
     * defers it through pendingRefresh.
     */
    private boolean viewCreated = false;

    // activity actions
    private MainActivity.MainPageListener pageListener = null;

    /**
     * Passes each pull-to-refresh event of the root layout straight on to the host listener,
     * except onPullStart, which is dropped.
     */
    private PullToRefreshImageBg.OnRefreshListener refreshCallback = new PullToRefreshImageBg.OnRefreshListener() {
        @Override
        public void onPullOffset(int offset) {
            if (pageListener != null) {
                pageListener.onPullOffset(offset);
            }
        }

        @Override
        public void onPullRelease(int offset) {
            if (pageListener != null) {
                pageListener.onPullRelease(offset);
            }
        }

        @Override
        public void onPullProgress(long time, float x, float y) {
            if (pageListener != null) {
                pageListener.onPullProgress(time, x, y);
            }
        }

        @Override
        public void onRefreshStart() {
            if (pageListener != null) {
                pageListener.onRefreshStart();
            }
        }

        @Override
        public void onScrollChanged(int value) {
            if (pageListener != null) {
                pageListener.onScrollChanged(value);
            }
        }

        @Override
        public void onRefreshComplete() {
            if (pageListener != null) {
                pageListener.onRefreshComplete();
            }
        }

        @Override
        public void onRefreshCancel() {
            if (pageListener != null) {
                pageListener.onRefreshCancel();
            }
        }

        @Override
        public void onPullStart() {}
    };

    /**
     * Registered in onCreate and removed in onDestroy; begin and end are passed on unchanged as
     * the range that changed.
     */
    private ApplicationManager.MonthChangeListener appListener = new ApplicationManager.MonthChangeListener() {
        @Override
        public void onMonthChanged(boolean changed, int begin, int end) {
            // A data change refreshes what is on screen now. On screen 0 both the month and day
            // views refresh and both pending flags are cleared. On screen 1 the month refresh is
            // deferred by setting pendingMonthRefresh, which onPageScrollStart(1) passes to
            // loadMonth and then clears.
            switch (pagerView.getCurScreen()) {
                case 0:
                    if (viewMonth != null) {
                        viewMonth.setDayMarks(begin, end);
                    }
                    pendingMonthRefresh = false;
                    if (dayView != null) {
                        dayView.setScrollable(changed, begin, end);
                    }
                    pendingDayRefresh = false;
                    if (permeateWeekView != null) {
                        permeateWeekView.onDataChanged(begin, end);
                    }
                    if (weekView != null) {
                        weekView.onDataChanged(begin, end);
                    }
                    break;
                case 1:
                    if (dayView != null) {
                        dayView.setScrollable(changed, begin, end);
                    }
                    if (permeateWeekView != null) {
                        permeateWeekView.onDataChanged(begin, end);
                    }
                    if (weekView != null) {
                        weekView.onDataChanged(begin, end);
                    }
                    pendingDayRefresh = false;
                    pendingMonthRefresh = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One callback object shared by the month grid, both week headers and the day view, so a date
     * picked in any of them lands in the same selection fields.
     */
    private WeekViewCallback calendarListener = new WeekViewCallback() {
        @Override
        public void onDateSelected(int type, int action, int year, int month, int day, String label, String subLabel,
                String extra) {
            // The new date is stored first, so updateTitleYear and the today comparisons below see
            // it.
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
            updateTitleYear();
            // The today branch runs only while the button is still visible, so selecting today
            // again does not restart the work; refreshTopAdVisibility may bring the top ad back.
            if (selectedDay == todayDay && selectedMonth == todayMonth && selectedYear == todayYear) {
                if (backTodayButton.getVisibility() != View.INVISIBLE) {
                    todayDot.setVisibility(View.INVISIBLE);
                    todayDot.clearAnimation();
                    backTodayButton.setVisibility(View.INVISIBLE);
                    refreshTopAdVisibility();
                }
            } else {
                // Only user action 1 is logged; the date is packed as year * 10000 + month * 100 +
                // day, so month 3 and day 7 add 307 to the year part.
                if (action == 1) {
                    JSONObject o = new JSONObject();
                    try {
                        o.put("date", "" + (selectedYear * 10000 + month * 100 + day));
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    if (peacockManager != null) peacockManager.onEvent(activity, "date-select", o);
                }
                // Leaving today shows the button, starts the dot animation and hides the top ad,
                // once per change of state.
                if (backTodayButton.getVisibility() != View.VISIBLE) {
                    backTodayButton.setVisibility(View.VISIBLE);
                    showTodayDot();
                    if (topAdLayout != null) topAdLayout.setVisibility(View.GONE);
                }
            }
            // Type 1 or action 1 goes to the day-view branch; otherwise only type 2 does anything,
            // updating both headers and passing action == -1 as their last argument.
            if (type != 1 && action != 1) {
                if (type == 2) {
                    if (permeateWeekView != null) permeateWeekView.setDate(selectedYear, selectedMonth, selectedDay,
                            pendingDayRefresh, action == -1);
                    if (weekView != null) weekView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh,
                            action == -1);
                    pendingDayRefresh = false;
                }
            } else if (dayView != null) {
                pendingDayRefresh = false;
                // A tap in layout mode 1 while on page 0 posts message 13, which snaps to page 1,
                // and onPageChanged(1) then gives the day view the date; otherwise the day view
                // and both headers are set here.
                if (action == 1 && viewType == 1 && getCurrentPage() == 0) {
                    handler.sendEmptyMessageDelayed(13, 0L);
                } else {
                    dayView.setDate(selectedYear, selectedMonth, selectedDay, true);
                    if (permeateWeekView != null) permeateWeekView.setDate(selectedYear, selectedMonth, selectedDay,
                            pendingDayRefresh);
                    if (weekView != null) weekView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                }
            }
            if (backToTodayIcon != null) {
                if (selectedDay == todayDay && selectedMonth == todayMonth && selectedYear == todayYear) {
                    if (backToTodayIcon.getVisibility() != View.VISIBLE) {
                        backToTodayIcon.setVisibility(View.VISIBLE);
                    }
                } else if (backToTodayIcon.getVisibility() != View.INVISIBLE) {
                    backToTodayIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Calendar.set keeps the current time of day, so both millisecond values share it and the
        // test compares dates only; a past date sends selectType 0 and today or later sends 1,
        // with month converted to 0-based for Calendar and back to 1-based in the extras.
        @Override
        public void onEventSelected(CalendarEventBean bean) {
            Calendar cal = Calendar.getInstance();
            cal.set(bean.year, bean.month - 1, bean.day);
            long selectedTime = cal.getTimeInMillis();
            cal.set(todayYear, todayMonth - 1, todayDay);
            long todayTime = cal.getTimeInMillis();
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            if (selectedTime < todayTime) {
                intent.putExtra("selectType", 0);
            } else {
                intent.putExtra("selectType", 1);
            }
            intent.putExtra("year", bean.year);
            intent.putExtra("month", bean.month);
            intent.putExtra("date", bean.day);
            startActivity(intent);
        }

        // The animating guard keeps message 11 and the host notice to one per expansion even if
        // refresh is called again; contentShown is set on every call.
        @Override
        public void refresh() {
            if (!animating) {
                animating = true;
                handler.sendEmptyMessage(11);
                if (pageListener != null) pageListener.onCalendarShown(true);
            }
            contentShown = true;
        }

        // Mirror of refresh: only an expanded state is released, and message 10 fades the date bar
        // back in.
        @Override
        public void release() {
            if (animating) {
                animating = false;
                handler.sendEmptyMessage(10);
                if (pageListener != null) pageListener.onCalendarShown(false);
            }
        }

        // arrowClicked is set before expandCalendar, so the page change it causes does not also
        // log a slide event; from page 0 it snaps to page 1.
        @Override
        public void scrollToToday() {
            arrowClicked = true;
            UmengEventHelper.onHomeStart(activity, "calendar", "arrowClick2Expand");
            expandCalendar(false);
        }

        // Logs a swipe event whose orient value is "4" for direction 0 and "3" for any other
        // direction.
        @Override
        public void setCalendarMode(int direction) {
            JSONObject o = new JSONObject();
            try {
                o.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
                if (direction == 0) {
                    o.put("orient", "4");
                } else {
                    o.put("orient", "3");
                }
                o.put("components", "calender");
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            PeacockManager.getInstance(activity, ThemeColors.peacockKey).onEvent(activity, "scr-swipe", o);
        }

        // Any position value makes the title visible again; the value itself is not used.
        @Override
        public void setPosition(int value) {
            navTitleText.setVisibility(View.VISIBLE);
        }

        @Override
        public void setYiFilter(String filter) {
            setFilter(filter);
        }

        @Override
        public void reload() {}
    };

    private boolean firstResume = true;

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples less than 80 ms after the last accepted one are dropped, so interval is at
            // least 80 in the speed division below.
            long now = System.currentTimeMillis();
            long interval = now - lastSensorTime;
            if (interval < 80L) {
                return;
            }
            lastSensorTime = now;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Speed is the size of the change divided by interval times 10000, and it must reach
            // 2500, which means the change must be at least a quarter of interval: at 100 ms the
            // three deltas must add up to a length of 25 or more.
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Shaking the phone goes back to today
            if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000.0 >= 2500.0
                    && (selectedDay != todayDay || selectedMonth != todayMonth || selectedYear != todayYear)) {
                // A locked day view ignores the shake entirely, including the orientation check
                // below.
                if (dayView.isLocked()) {
                    return;
                }
                // Same reset as the back-to-today button: selection to today, button and dot
                // hidden, top ad re-checked, snap to page 0 and a mode-4 load of today.
                selectedYear = todayYear;
                selectedMonth = todayMonth;
                selectedDay = todayDay;
                backTodayButton.setVisibility(View.INVISIBLE);
                todayDot.setVisibility(View.INVISIBLE);
                todayDot.clearAnimation();
                refreshTopAdVisibility();
                expandCalendar(true);
                onViewModeChanged(4);
            }
            // Negated readings give gravity; orientation is worked out only when 4(x² + y²) ≥ z²,
            // that is when the phone tilts at least about 26.6 degrees from flat, since tan 26.6°
            // is 0.5.
            float gravityX = -event.values[0];
            float gravityY = -event.values[1];
            float gravityZ = -event.values[2];
            if ((gravityX * gravityX + gravityY * gravityY) * 4.0F >= gravityZ * gravityZ) {
                int orientation;
                // 57.29578 converts radians to degrees, and the two loops bring the angle into 0
                // to 359; for gravityX = -9.8 and gravityY = 0, atan2(0, -9.8) is 180 degrees, 90
                // - 180 = -90, raised to 270.
                for (orientation = 90 - Math.round((float) Math.atan2(-gravityY, gravityX) * 57.29578F);
                        orientation >= 360; orientation -= 360) {}
                for (; orientation < 0; orientation += 360) {}
                // All bounds are exclusive: 81 to 99 reports screen 3, 261 to 279 screen 1, and
                // 351 to 359 or 1 to 9 screen 0; other angles leave lastScreen unchanged.
                if (orientation > 80 && orientation < 100) {
                    onPagerScreenChanged(3);
                } else if (orientation > 260 && orientation < 280) {
                    onPagerScreenChanged(1);
                } else if (orientation > 350 && orientation < 360 || orientation > 0 && orientation < 10) {
                    onPagerScreenChanged(0);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /**
     * -1 until the first orientation reading, which only records the screen; later readings act
     * only when the screen changes.
     */
    private int lastScreen = -1;

    /**
     * Pager callbacks that keep the views in step with the page: a move's start hides the headers
     * and preloads the target page, and its end shows them and records the page.
     */
    private VerticalPagerView.PageChangeListener pageChangeListener = new VerticalPagerView.PageChangeListener() {
        @Override
        public void onPageChanged(int page) {
            switch (page) {
                case 0:
                    // Back on the month page the grid refreshes itself again; a user swipe from
                    // the other page logs slide2Expand and sets the day view's position to 200.
                    viewMonth.setAutoRefresh(true);
                    if (arrowClicked) {
                        arrowClicked = false;
                    } else if (lastPage != 0) {
                        UmengEventHelper.onHomeStart(activity, "calendar", "slide2Expand");
                        if (dayView != null) {
                            dayView.setPosition(200);
                        }
                    }
                    lastPage = 0;
                    if (dayView != null) {
                        dayView.setRefreshing(false);
                    }
                    break;
                case 1:
                    // In layout mode 1 the day view receives the date only after the move to page
                    // 1 finishes. In other modes it is set in onPageScrollStart(0), so the two
                    // branches together set it exactly once.
                    if (themeManager.getSettingEightyTwo() == 1 && dayView != null) {
                        dayView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                    }
                    // On page 1 both headers are shown again, the slide is logged unless the arrow
                    // caused it, and the day view is set to refreshing.
                    permeateWeekView.setShowing(true);
                    weekView.setShowing(true);
                    if (arrowClicked) {
                        arrowClicked = false;
                    } else {
                        UmengEventHelper.onHomeStart(activity, "calendar", "slide2Retract");
                    }
                    lastPage = 1;
                    dayView.setRefreshing(true);
                    break;
                default:
                    break;
            }
            // The day view is told which page is now selected, and the title is rewritten from the
            // selection.
            if (dayView != null) {
                dayView.setSelected(page, true);
            }
            updateTitleYear();
        }

        @Override
        public void onPageScrollStart(int page) {
            viewMonth.setAutoRefresh(false);
            if (permeateWeekView != null) {
                permeateWeekView.setShowing(false);
            }
            if (weekView != null) {
                weekView.setShowing(false);
            }
            switch (page) {
                case 0:
                    // From page 0 the day view (outside layout mode 1) and both headers receive
                    // the selection, and pendingDayRefresh is used up here; from page 1 the month
                    // grid is loaded with pendingMonthRefresh.
                    if (themeManager.getSettingEightyTwo() != 1) {
                        dayView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                    }
                    if (permeateWeekView != null) {
                        permeateWeekView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                    }
                    if (weekView != null) {
                        weekView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                    }
                    pendingDayRefresh = false;
                    break;
                case 1:
                    viewMonth.loadMonth(selectedYear, selectedMonth, selectedDay, pendingMonthRefresh);
                    pendingMonthRefresh = false;
                    break;
                default:
                    break;
            }
        }

        // Snaps straight to page 1 when on page 0 and stops the day view.
        @Override
        public void onFlipToTab() {
            switchDayView(1);
        }

        @Override
        public void onPageScrollEnd(int value) {
            // A move that ends on the page it started from (the first layout's snap, a drag let
            // go, back-to-today) brings no onPageChanged: the month grid is shown again here.
            if (value == 0) viewMonth.setAutoRefresh(true);
        }

        @Override
        public void onPageChangedByUser(int state) {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is built in initViews and reused. It has to be removed from any old parent
        // first, because adding a view that already has a parent makes the framework throw.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * activity is read before readIntentExtras, which needs its intent, and both run before
     * super.onCreate; the three fetches may post ad messages to handler at once.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        ShareHelper.shareInProgress = false;
        this.viewCreated = true;
        readIntentExtras();
        super.onCreate(savedInstanceState);
        KeepLiveManager.scheduleJobService();
        KeepLiveManager.enableAccountSync();
        // Pairs with removeMonthListener in onDestroy; month data changes then reach appListener.
        appManager.addMonthListener(appListener);

        // Initialize Peacock data analytics platform
        peacockManager = PeacockManager.getInstance(activity, ThemeColors.peacockKey);

        // Initialize refresh state
        pendingRefresh = false;
        CalendarFragment.refreshPending = false;
        // Snapshot compared in onPageShown to notice a change of sync account.
        lastSyncId = SyncPrefs.getInstance(activity.getApplicationContext()).getSyncAccount();

        // Fetch remote data
        fetchCommonAd();
        fetchToutiaoIcon();
        fetchVipIcon();

        BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");
    }

    @TargetApi(11)
    public void setFadeAlpha(int alpha) {
        if (ThemeColors.androidVersion < 11) return;
        if (pagerView != null) pagerView.setAlpha(alpha / 255.0f);
        if (contentLayout != null && !animating) contentLayout.setAlpha(alpha / 255.0f);
    }

    /**
     * A locked day view makes the shake handler and the back-to-calendar tap do nothing.
     */
    public void updateDayView(boolean lock) {
        if (dayView != null) dayView.setLocked(lock);
    }

    /**
     * Each missing extra keeps its default: -1 for the numbers, false for the flag and null for
     * tab_id.
     */
    private void readIntentExtras() {
        widgetBootInterface = activity.getIntent().getIntExtra("bootInterfaceFromWidget", -1);
        widgetYear = activity.getIntent().getIntExtra("yearFromWidget", -1);
        widgetMonth = activity.getIntent().getIntExtra("monthFromWidget", -1);
        widgetDate = activity.getIntent().getIntExtra("dateFromWidget", -1);

        selectTabFlag = activity.getIntent().getBooleanExtra("selectTabPosition", false);
        toutiaoTabPos = activity.getIntent().getIntExtra("toutiao_tab_pos", -1);
        tabId = activity.getIntent().getStringExtra("tab_id");
    }

    /**
     * Builds the whole view tree, so onCreateView returns null until this has run; the views are
     * created with the selection fixed here, and the deep-link checks at the end can move straight
     * to page 1.
     */
    @Override public void initViews() {
        // Initialize settings
        themeManager = AppSettings.getInstance(activity);
        settings = AppPreferences.getInstance(activity);
        // Stores a random index from 0 to 9 in preferences each time the views are built.
        settings.setAlmanacFortuneCopyIndex(new Random().nextInt(10));

        // Cached so that onPageShown rebuilds a view only when its setting actually changed.
        viewType = themeManager.getSettingEightyTwo();
        lastViewMode = themeManager.getSettingThirtyFour();
        lastFlagState = settings.isMcShowMonth();

        // Determine today's date
        Calendar cal = Calendar.getInstance();
        // Today comes from the device clock once, here; the today fields are not updated again
        // while the fragment lives.
        todayYear = cal.get(Calendar.YEAR);
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;

        syncManager = new WeatherLoader(activity, appManager, null);

        // Create root layout and content area
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_ecalendar2, null);
        refreshLayout = (PullToRefreshImageBg) rootView.findViewById(R.id.root_parent);
        refreshLayout.setOnRefreshListener(refreshCallback);

        dateSelectLayout = (RelativeLayout) rootView.findViewById(R.id.LinearLayout02);
        dateSelectLayout.setOnClickListener(this);
        yearText = (TextView) rootView.findViewById(R.id.textView_year);
        arrowDownButton = (ETIconButtonTextView) rootView.findViewById(R.id.tv_arrow_down);
        Typeface yahei = Typeface.createFromAsset(getResources().getAssets(), "etouch_cg.ttf");
        yearText.setTypeface(yahei);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.linearLayout3);
        backCalendarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_calendar_root);
        backCalendarLayout.setOnClickListener(this);
        // From API 19 the content draws under the status bar, so both top bars are padded by its
        // height.
        if (Build.VERSION.SDK_INT >= 19) {
            int topHeight = CalendarUtils.getStatusBarHeight(activity);
            contentLayout.setPadding(0, topHeight, 0, 0);
            backCalendarLayout.setPadding(0, topHeight, 0, 0);
        }

        backTodayButton = (ETIconButtonTextView) rootView.findViewById(R.id.main_backToday_Button01);
        backTodayButton.setOnClickListener(this);
        todayDot = (CustomCircleView) rootView.findViewById(R.id.ccv_point);
        navTitleText = (TextView) rootView.findViewById(R.id.tv_nav_title);
        nongliText = (TextView) rootView.findViewById(R.id.tv_nongli);
        navTitleText.setText(getString(R.string.month_date_week_holder, todayMonth, todayDay,
                NoteTextHelper.getWeekdayName(todayYear, todayMonth, todayDay, true)));
        CnNongLiManager cal_lunar = new CnNongLiManager();
        // Index 3 goes through cyclicalm with the year suffix, index 6 equal to 1 adds
        // R.string.run, and indices 1 and 2 are 1-based into the lunarMonth and lunarDate tables,
        // so a value of 1 picks element 0.
        long[] lundar = cal_lunar.calGongliToNongli(todayYear, todayMonth, todayDay);
        StringBuffer tmpBuf = new StringBuffer();
        tmpBuf.append(cal_lunar.cyclicalm((int) lundar[3]) + getActivity().getString(R.string.str_year))
                .append(" ");
        if ((int) lundar[6] == 1) tmpBuf.append(getString(R.string.run));
        tmpBuf.append(CnNongLiManager.lunarMonth[(int) lundar[1] - 1])
                .append(CnNongLiManager.lunarDate[(int) lundar[2] - 1]);
        nongliText.setText(tmpBuf.toString());

        // Create pager and views
        pagerView = (VerticalPagerView) rootView.findViewById(R.id.verticalPagerView);
        pagerView.setOnPageChangeListener(pageChangeListener);

        // Start on the date passed in by the widget
        if (widgetBootInterface != -1) {
            selectedYear = widgetYear;
            selectedMonth = widgetMonth;
            selectedDay = widgetDate;
        }

        // Starts the ad load before the views exist; its ready callback posts 20011, which
        // null-checks the views.
        ensureDataLoaded();

        // The month grid is built from the selection and added first, then the day view's
        // container, then the flip week header; the pager is also given each of them directly.
        viewMonth = new MonthViewHolder(activity, true, calendarListener, selectedYear, selectedMonth, selectedDay);
        viewMonth.getView().setTag("month");
        pagerView.addView(viewMonth.getView());
        pagerView.setMainMonthView(viewMonth);

        weekView = new HeaderProvider(activity, false, calendarListener, todayYear, todayMonth, todayDay, null, false);
        // Both implementations take calendarListener and weekView, so the code below treats them
        // the same through CalendarCardHost.
        if (AppInfoManager.getInstance().isCalendarCard()) {
            dayView = new CalendarMainPage(activity, calendarListener, weekView);
        } else {
            dayView = new MainDataPagerView(activity, calendarListener, weekView, getChildFragmentManager());
        }
        setupGuide();

        dayView.getContainer().setTag("day");
        pagerView.addView(dayView.getContainer(), new ViewGroup.LayoutParams(-1, -1));
        pagerView.setMainDataListView(dayView);
        // The day view starts not refreshing; onPageChanged sets refreshing false on page 0 and
        // true on page 1.
        dayView.setRefreshing(false);
        refreshLayout.setVerticalPagerView(pagerView);

        permeateWeekView = new HeaderProvider(activity, false, calendarListener, todayYear, todayMonth, todayDay,
                null, true);
        pagerView.addView(permeateWeekView.getView(), new LinearLayout.LayoutParams(-1, -1));
        pagerView.setFlipWeekView(permeateWeekView);

        // Theme and UI layers
        themeType = themeManager.getSettingOneHundredThree();
        themeAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_theme_ad);
        // Any touch on the theme ad starts its fade-out, and returning false lets the touch carry
        // on to the views below.
        themeAdLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideThemeAd();
                return false;
            }
        });
        descLayout = (RelativeLayout) rootView.findViewById(R.id.rl_desc);
        noUseButton = (TextView) rootView.findViewById(R.id.text_no_use);
        useButton = (TextView) rootView.findViewById(R.id.text_use);
        useButton.setOnClickListener(this);
        noUseButton.setOnClickListener(this);
        applyIconFonts();
        rootView.findViewById(R.id.text_tips).setOnClickListener(this);

        topAdLayout = (ETADLayout) rootView.findViewById(R.id.rl_img);
        topAdLayout.setOnClickListener(this);
        topAdImage = (ETNetworkCustomView) rootView.findViewById(R.id.iv_img);
        topAdDot = (CustomCircleView) rootView.findViewById(R.id.ccv_point_ad);

        vipAdLayout = (ETADLayout) rootView.findViewById(R.id.vip_ad_layout);
        vipAdImage = (ETNetworkCustomView) rootView.findViewById(R.id.vip_ad_img);
        vipAdDot = (CustomCircleView) rootView.findViewById(R.id.vip_ad_point_view);
        vipAdLayout.setOnClickListener(this);

        toutiaoLayout = (ETADLayout) rootView.findViewById(R.id.rl_toutiao_img);
        toutiaoLayout.setOnClickListener(this);
        toutiaoImage = (ETNetworkCustomView) rootView.findViewById(R.id.iv_toutiao_img);
        toutiaoAdDot = (CustomCircleView) rootView.findViewById(R.id.ccv_toutiao_ad);
        toutiaoDot = (CustomCircleView) rootView.findViewById(R.id.ccv_toutiao);
        toutiaoPointLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toutiao_point);
        toutiaoNumText = (TextView) rootView.findViewById(R.id.tv_toutiao_num);

        addButton = (ETIconButtonTextView) rootView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        applyThemeColors();
        applyTipsStyle();

        // Handle deep link tab navigation
        if (!TextUtils.isEmpty(tabId)
                && !StringUtils.isEqual(tabId, String.valueOf(70))
                && !StringUtils.isEqual(tabId, String.valueOf(99))
                && !StringUtils.isEqual(tabId, String.valueOf(72))) {
            switchDayView(0);
            openTab(tabId, "", false);
        } else if (selectTabFlag) {
            switchDayView(0);
        } else if (toutiaoTabPos >= 0) {
            switchView(toutiaoTabPos, 0);
        }
    }

    /**
     * The guide shows at most once: preferences must ask for it and not mark it shown, and the
     * shown flag is written before inflating; MSG_GUIDE_SHOW starts the tick counter its touch
     * listener waits on.
     */
    private void setupGuide() {
        if (!AppPreferences.getInstance(activity).getBoolean("slide_up_showed", false) &&
                AppPreferences.getInstance(activity).getInt("slide_up_reminder", 0) == 1) {
            AppPreferences.getInstance(activity).setBoolean("slide_up_showed", true);
            guideStub = (ViewStub) rootView.findViewById(R.id.main_page_guide_stub_layout);
            guideStub.inflate();
            handler.sendEmptyMessage(MSG_GUIDE_SHOW);
            MainPageGuideView mainPageGuide = (MainPageGuideView) rootView.findViewById(R.id.main_page_guide_layout);
            mainPageGuide.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    if (guideCounter >= 5) {
                        guideStub.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Each listed control gets the opposite of the argument, so passing true makes them all
     * unclickable.
     */
    public void setButtonsClickable(boolean clickable) {
        addButton.setClickable(!clickable);
        topAdLayout.setClickable(!clickable);
        vipAdLayout.setClickable(!clickable);
        dateSelectLayout.setClickable(!clickable);
        toutiaoLayout.setClickable(!clickable);
    }

    /**
     * Scrolls the pull layout to screen 0, passing the refreshing flag through.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshLayout != null) {
            this.refreshLayout.smoothScrollToScreen(0, refreshing, false);
        }
    }

    public void setScrollToEnd(boolean isScrollToEnd) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setIsScrollToEnd(isScrollToEnd);
        }
    }

    /** 处理加载字体问题 */
    private void applyIconFonts() {
        CalendarUtils.setIconFont(arrowDownButton, getContext());
        CalendarUtils.setIconFont(yearText, getContext());
        CalendarUtils.setIconFont(backTodayButton, getContext());
    }

    /**
     * A full mode-0 reload of the current page's views and neighbouring months.
     */
    @Override
    public void onStartAnimation() {
        this.onViewModeChanged(0);
        hasLoaded = true;
    }

    @Override
    public void onCloseAnimationEnd(PositionBean positionBean) {
        if (positionBean.level != 1) onStartAnimation();
    }

    @Override
    public boolean onCloseAnimationStart(PositionBean positionBean) {
        // Level 1 never runs the close animation. Type 0 with subCatId 5001 or 5017 also skips it.
        // Every other case runs it.
        if (positionBean.level == 1) {
            return false;
        } else if (positionBean.typeId == 0) {
            if (positionBean.subCatId == 5001 || positionBean.subCatId == 5017) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Runs 100 ms later and only while the back-to-calendar bar is visible: if the day view is not
     * showing, the date bar comes back, the bar text is posted on the EventBus and the day view is
     * reset to position 0, then the pager jumps to page 0 with no animation.
     */
    public void returnToCalendar() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pagerView != null && dayView != null && backCalendarLayout.getVisibility() == View.VISIBLE) {
                    if (!dayView.isShowing()) {
                        StringHolder holder = new StringHolder();
                        holder.text = getString(R.string.icon28);
                        de.greenrobot.event.EventBus.getDefault().post(holder);
                        showDateBar();
                        dayView.setPosition(0);
                    }
                    if (pagerView.getCurScreen() != 0) {
                        pagerView.snapToScreenWithDuration(0, 0);
                    }
                }
            }
        }, 100);
    }

    /**
     * Returns true when it acted, so a caller can treat the back press as handled.
     */
    public boolean collapseDayViewIfOpen() {
        if (dayView != null && !dayView.isShowing()) {
            dayView.setCollapsed(true);
            return true;
        }
        return false;
    }

    /**
     * -1 before initViews has created the pager.
     */
    public int getCurrentPage() {
        return pagerView != null ? pagerView.getCurScreen() : -1;
    }

    /**
     * The top ad is hidden when AppInfoManager says sync is valid or when there is no ad or icon
     * URL.
     */
    private void refreshTopAdVisibility() {
        if (AppInfoManager.getInstance().isSyncValid()) {
            topAdLayout.setVisibility(View.GONE);
        } else {
            if (topAdLayout != null) {
                if (topAdBean != null && !TextUtils.isEmpty(topAdBean.iconUrl)) {
                    topAdLayout.setVisibility(View.VISIBLE);
                } else {
                    topAdLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Screen 1 gives 2 and any other screen gives 1; onViewModeChanged reads 1 as "reload the
     * month grid" and 2 as "reload the day view".
     */
    private int getOtherScreen() {
        return pagerView.getCurScreen() == 1 ? 2 : 1;
    }

    /**
     * Single click handler for every view registered in initViews, dispatched on the view id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout02:
                // While the day view is expanded the date bar ignores taps, and a new picker is
                // built only when none is showing.
                if (animating) return;
                if (wheelDialog == null || !wheelDialog.isShowing()) {
                    datePickerConfirmed = false;
                    wheelDialog = new WheelDatePickerDialog(activity, true, selectedYear, selectedMonth, selectedDay, 0);
                    wheelDialog.setTitle(getString(R.string.select_date_title));
                    wheelDialog.setConfirmButton("\t" + getResources().getString(R.string.btn_ok) + "\t",
                            new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    datePickerConfirmed = true;
                                    // A solar pick is copied directly; a lunar pick is converted
                                    // with nongliToGongli, and a year outside CalendarUtils' range
                                    // shows a toast and cancels, leaving the selection unchanged.
                                    if (wheelDialog.isSolar) {
                                        // Gregorian to Gregorian
                                        selectedYear = wheelDialog.year;
                                        selectedMonth = wheelDialog.month;
                                        selectedDay = wheelDialog.day;
                                        UmengEventHelper.onHomeStart(activity, "datepicker", "confirmGongliClick");
                                    } else {
                                        // Lunar to Gregorian
                                        CnNongLiManager cnlm = new CnNongLiManager();
                                        long[] cg = cnlm.nongliToGongli(wheelDialog.year, wheelDialog.month,
                                                wheelDialog.day, wheelDialog.leapMonth == 1);
                                        if (!CalendarUtils.isYearInRange((int) cg[0])) {
                                            Toast.makeText(activity, R.string.year_area, Toast.LENGTH_SHORT).show();
                                            wheelDialog.cancel();
                                            return;
                                        }
                                        selectedYear = (int) cg[0];
                                        selectedMonth = (int) cg[1];
                                        selectedDay = (int) cg[2];
                                        UmengEventHelper.onHomeStart(activity, "datepicker", "confirmNongliClick");
                                    }
                                    // Mode 2 pushes the new selection into the current page's
                                    // views without loading neighbouring months.
                                    onViewModeChanged(2);
                                    wheelDialog.cancel();
                                }
                            });
                    wheelDialog.setTodayButton(getResources().getString(R.string.back2today), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            datePickerConfirmed = true;
                            selectedYear = todayYear;
                            selectedMonth = todayMonth;
                            selectedDay = todayDay;
                            onViewModeChanged(4);
                            wheelDialog.cancel();
                            UmengEventHelper.onHomeStart(activity, "datepicker", "todayClick");
                        }
                    });
                    wheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override public void onCancel(DialogInterface dialog) {
                            // Confirm and today both call cancel() too, so only a plain dismissal
                            // is logged as a cancel.
                            if (!datePickerConfirmed) {
                                UmengEventHelper.onHomeStart(activity, "datepicker", "cancel");
                            }
                        }
                    });
                    wheelDialog.show();
                    AdEventTracker.trackEvent("click", -101L, 99, 0, "", "");
                }
                break;
            case R.id.main_backToday_Button01:
                // Ignored while the day view is expanded; otherwise the selection returns to today
                // and the today UI is reset before the pager moves.
                if (animating) return;
                selectedYear = todayYear;
                selectedMonth = todayMonth;
                selectedDay = todayDay;
                backTodayButton.setVisibility(View.INVISIBLE);
                todayDot.setVisibility(View.INVISIBLE);
                todayDot.clearAnimation();
                refreshTopAdVisibility();

                // The screen is read before expandCalendar(true) snaps to page 0; from page 1 the
                // mode-4 load waits 320 ms for that snap, and from page 0 it runs at once.
                int screen = pagerView.getCurScreen();
                expandCalendar(true);
                if (screen == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            onViewModeChanged(4);
                        }
                    }, 320);
                } else {
                    onViewModeChanged(4);
                }
                UmengEventHelper.onHomeStart(activity, "calendar", "todayClick");
                // Track click on today button
                JSONObject o = new JSONObject();
                try {
                    o.put("date", "today");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                if (peacockManager != null) peacockManager.onEvent(activity, "date-select", o);
                break;
            // The back bar and the tips text act only while the day view is expanded and not
            // locked; both log the same click event.
            case R.id.rl_back_calendar_root:
            case R.id.text_tips:
                if (dayView != null) {
                    if (dayView.isLocked() || !animating) {
                        return;
                    }
                    dayView.setCollapsed(false);
                }
                AdEventTracker.trackEvent("click", -301L, 25, 0, "", "");
                break;
            // The click index is saved so the next parse rotates past this ad, and
            // "adId,redRemindTime" is stored so isAdExpired sees the same ad and keeps the dot
            // off.
            case R.id.rl_img:
                topAdDot.setVisibility(View.GONE);
                if (null != topAdBean) {
                    AppPreferences.getInstance(activity).setHomeIconLastIndex(topAdIndex);
                    if (!TextUtils.isEmpty(topAdBean.banner)) {
                        topAdImage.loadImage(topAdBean.banner, R.drawable.blank);
                    }
                    topAdLayout.openAdKeepTask(topAdBean, false);
                    settings.setMainPageRedPointIdAndTime(topAdBean.adId + "," + topAdBean.redRemindTime);
                    UmengEventHelper.onHomeStart(activity, "promoteBtn", "click");
                }
                break;
            // Card mode opens LifeTabActivity instead of the ad; either way the ad id and remind
            // time are stored, which updateAdDot reads to hide the dot.
            case R.id.rl_toutiao_img:
                toutiaoPointLayout.setVisibility(View.GONE);
                toutiaoDot.setVisibility(View.GONE);
                if (toutiaoBean != null) {
                    if (AppInfoManager.getInstance().isCalendarCard()) {
                        startActivity(new Intent(activity, LifeTabActivity.class));
                    } else {
                        toutiaoLayout.openAdKeepTask(toutiaoBean, false);
                    }
                    settings.setMainPageToutiao(toutiaoBean.adId, toutiaoBean.redRemindTime);
                }
                break;
            case R.id.vip_ad_layout:
                vipAdDot.setVisibility(View.GONE);
                if (null != vipAdBean) {
                    vipAdLayout.openAdKeepTask(vipAdBean, false);
                    settings.setMainPageToutiao(vipAdBean.adId, vipAdBean.redRemindTime);
                }
                break;
            // Both buttons hide the theme ad; only "no use" also cancels the reminder through
            // ReminderManager.
            case R.id.text_no_use:
                hideThemeAd();
                ReminderManager.getInstance(activity).cancelReminder();
                break;
            case R.id.text_use:
                hideThemeAd();
                break;
            // Opens the add screen with the selected date, month 1-based.
            case R.id.tv_add:
                Intent i = new Intent(activity, UGCDataAddActivity.class);
                i.putExtra("year", selectedYear);
                i.putExtra("month", selectedMonth);
                i.putExtra("date", selectedDay);
                startActivity(i);
                AdEventTracker.trackEvent("click", -1102L, 22, 0, "0", "");
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when the day view is showing; otherwise it calls setCollapsed(false) and
     * returns true, and it returns true when there is no day view.
     */
    public boolean handleBack() {
        if (dayView != null) {
            if (dayView.isShowing()) {
                return false;
            }
            if (!dayView.isShowing()) {
                dayView.setCollapsed(false);
            }
            return true;
        }
        return true;
    }

    // 改变子视图view的状态
    public void onViewModeChanged(int state) {
        // Modes 0 and 1 reload what is on screen (1 also forces the month grid and prepares the
        // headers, 0 also loads neighbouring months); modes 2 to 4 push the selection, and 3 also
        // loads neighbours; e.g. mode 0 on screen 0 gets otherScreen 1 and refreshes the month
        // grid but not the day view.
        if (pagerView == null) return;
        int currentScreen = pagerView.getCurScreen();
        int otherScreen = getOtherScreen();
        switch (state) {
            case 0:
            case 1:
                if ((otherScreen == 1 || state == 1) && viewMonth != null) {
                    viewMonth.refresh();
                    pendingMonthRefresh = false;
                }
                if (otherScreen == 2 && dayView != null) dayView.reload();
                if (state == 1) {
                    if (permeateWeekView != null) permeateWeekView.prepareShow();
                    if (weekView != null) weekView.prepareShow();
                }
                if (state == 0) {
                    appManager.loadMonthWithNeighbors(selectedYear, selectedMonth, selectedDay, pendingSync, true);
                    pendingSync = false;
                }
                ((MainActivity) activity).refreshTabs();
                break;
            case 2:
            case 3:
            case 4:
                // On screen 1 the headers and day view take the selection; on screen 0 otherScreen
                // is 1, so the month grid loads and the day view also gets the date, while
                // pendingDayRefresh stays set in that branch.
                if (currentScreen == 1) {
                    if (permeateWeekView != null) permeateWeekView.setDate(selectedYear, selectedMonth, selectedDay,
                            pendingDayRefresh, false);
                    if (weekView != null) weekView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh,
                            false);
                    if (dayView != null) dayView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                    pendingDayRefresh = false;
                } else {
                    if (otherScreen == 1 && viewMonth != null) {
                        viewMonth.loadMonth(selectedYear, selectedMonth, selectedDay, pendingMonthRefresh);
                        pendingMonthRefresh = false;
                    }
                    if (dayView != null) dayView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
                }
                if (state == 3) {
                    appManager.loadMonthWithNeighbors(selectedYear, selectedMonth, selectedDay, pendingSync, true);
                    pendingSync = false;
                }
                break;
        }
    }

    /**
     * EventBus handlers: onEvent runs on the posting thread and onEventMainThread on the main
     * thread, so the reload here goes through message 12 to reach the main thread.
     */
    public void onEvent(LunarSlot event) {
        pendingSync = true;
        if (this.viewCreated) {
            handler.sendEmptyMessage(12);
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * A theme event is passed to the host as a tab reselect.
     */
    public void onEvent(ThemeSlot event) {
        if (pageListener != null) {
            pageListener.onTabReselected();
        }
    }

    /**
     * Re-applies the theme to each view, then fonts, dot colours and the tips style.
     */
    public void refreshAll() {
        if (viewMonth != null) viewMonth.refreshTheme();
        if (permeateWeekView != null) permeateWeekView.applyTheme();
        if (weekView != null) weekView.applyTheme();
        if (dayView != null) dayView.start();
        applyIconFonts();
        applyThemeColors();
        applyTipsStyle();
    }

    private void applyThemeColors() {
        // The theme named here gets a fixed colour for all four dots; any other theme uses the
        // accent colour.
        if (AppSettings.getInstance(activity).getThemeName().toLowerCase().equals("bg_yanzhi_default")) {
            if (topAdDot != null) topAdDot.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
            if (toutiaoAdDot != null) toutiaoAdDot.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
            if (toutiaoDot != null) toutiaoDot.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
            if (vipAdDot != null) vipAdDot.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
        } else {
            if (topAdDot != null) topAdDot.setRoundColor(ThemeColors.accentColor);
            if (toutiaoAdDot != null) toutiaoAdDot.setRoundColor(ThemeColors.accentColor);
            if (toutiaoDot != null) toutiaoDot.setRoundColor(ThemeColors.accentColor);
            if (vipAdDot != null) vipAdDot.setRoundColor(ThemeColors.accentColor);
        }
    }

    /**
     * Text and round border use the theme text colour, with the fill from R.color.color_f7f7f7.
     */
    void applyTipsStyle() {
        TextView tipsView = (TextView) rootView.findViewById(R.id.text_tips);
        if (tipsView == null) return;
        tipsView.setTextColor(ThemeColors.textColor);
        CalendarUtils.setRoundBackground(tipsView, getResources().getDimensionPixelSize(R.dimen.common_len_2px),
                ThemeColors.textColor, ThemeColors.textColor, -1,
                ContextCompat.getColor(getActivity(), R.color.color_f7f7f7),
                getResources().getDimensionPixelSize(R.dimen.common_len_100px));
    }

    private int lastViewMode = 0;
    private boolean lastFlagState;

    /**
     * onResume and onHiddenChanged both lead to onPageShown, so a page that is only hidden and
     * shown still tracks visibility.
     */
    @Override public void onResume() {
        super.onResume();
        if (!hidden) onPageShown();
    }

    @Override public void onPause() {
        // Mirrors onResume: a hidden page has already ended its tracking in onHiddenChanged.
        if (!hidden) trackPageEnd(false);
        super.onPause();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (this.hidden) {
            trackPageEnd(true);
        } else {
            onPageShown();
        }
    }

    /**
     * Kept here because onResume and onPause must know whether the fragment is currently hidden.
     */
    private boolean hidden = false;

    /**
     * Unregisters the accelerometer through the handler, ends both analytics pages and passes the
     * flag to the day view's setEditable; resumed becomes false, which stops alert banners.
     */
    private void trackPageEnd(boolean enable) {
        resumed = false;
        handler.sendEmptyMessage(MSG_UNREGISTER_SENSOR);
        MobclickAgent.onPageEnd("main.calendarView.calendar");
        // Peacock: activity exit tracking
        JSONObject o = new JSONObject();
        try {
            o.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
            o.put("action", "exit");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        PeacockManager.getInstance(activity, ThemeColors.peacockKey).onEvent(activity, "act-access", o);

        if (dayView != null) dayView.setEditable(enable);
    }

    /**
     * Runs on every showing: settings changes, pending flags, sensor registration, a sync account
     * change, analytics, ad positions, the day view's recycle and the alert banner, in that order.
     */
    private void onPageShown() {
        resumed = true;
        if (firstResume) {
            firstResume = false;
        }

        // Handle calendar view mode changes
        int viewMode = themeManager.getSettingThirtyFour();
        // Each setting is compared with the value cached at initViews or at the last showing, so
        // the views rebuild only when that setting actually changed.
        if (viewMode != lastViewMode) {
            if (viewMonth != null) viewMonth.updateWeekFirstDay();
            if (permeateWeekView != null) permeateWeekView.refresh();
            if (weekView != null) weekView.refresh();
            if (pagerView != null) pagerView.refresh();
            onViewModeChanged(1);
            lastViewMode = viewMode;
        }

        if (pendingRefresh) {
            pendingRefresh = false;
            onViewModeChanged(0);
        }
        if (CalendarFragment.reloadPending) {
            CalendarFragment.reloadPending = false;
            syncManager.load(1);
        }

        // A layout mode change re-lays the pager and rebuilds the month grid's views.
        int type = themeManager.getSettingEightyTwo();
        if (viewType != type) {
            viewType = type;
            if (pagerView != null) pagerView.refreshLayoutMode();
            if (viewMonth != null) viewMonth.reloadViews();
        }

        // A change in the show-month preference restarts the month grid's views.
        boolean flag = settings.isMcShowMonth();
        if (lastFlagState != flag) {
            lastFlagState = flag;
            if (viewMonth != null) viewMonth.startViews();
        }

        if (CalendarFragment.refreshPending) {
            CalendarFragment.refreshPending = false;
            if (viewMonth != null) viewMonth.stopViews();
        }

        // Register for accelerometer events
        handler.sendEmptyMessage(MSG_REGISTER_SENSOR);

        // An empty account is ignored, so signing out keeps the old id; a new non-empty account
        // makes the day view reload the selection.
        if (!TextUtils.isEmpty(SyncPrefs.getInstance(activity.getApplicationContext()).getSyncAccount()) &&
                !lastSyncId.equals(SyncPrefs.getInstance(activity.getApplicationContext()).getSyncAccount())) {
            lastSyncId = SyncPrefs.getInstance(activity.getApplicationContext()).getSyncAccount();
            if (dayView != null) dayView.setDate(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
        }
        if (ShareHelper.shareInProgress) {
            ShareHelper.shareInProgress = false;
        }

        MobclickAgent.onPageStart("main.calendarView.calendar");
        // Peacock: activity enter tracking
        JSONObject o = new JSONObject();
        try {
            o.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
            o.put("action", "enter");
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        PeacockManager.getInstance(activity, ThemeColors.peacockKey).onEvent(activity, "act-access", o);

        updateAdPositions();
        if (dayView != null) dayView.recycle();
        loadAlertBanner();
    }

    /**
     * Releases the views, drops the month listener and unregisters the accelerometer directly,
     * then removes every queued message and delayed runnable so none reaches released views.
     */
    @Override public void onDestroy() {
        if (ThemeColors.themeChanged) {
            ThemeColors.themeChanged = false;
        }
        if (viewMonth != null) viewMonth.pauseViews();
        if (permeateWeekView != null) permeateWeekView.release();
        if (weekView != null) weekView.release();
        appManager.removeMonthListener(appListener);

        // Assumes initViews ran, since dayView is used without a null check.
        dayView.release();
        if (sensorRegistered && sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorRegistered = false;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only a change of screen acts, and WeekActivity opens only for a change to screen 1 with
     * themeType 1 while the pager shows the month grid; a finishing activity ignores readings.
     */
    private void onPagerScreenChanged(int newScreen) {
        if (lastScreen == -1) {
            lastScreen = newScreen;
            return;
        }

        if (activity == null || activity.isFinishing()) return;

        if (lastScreen != newScreen) {
            lastScreen = newScreen;
            if (lastScreen == 1 && themeType == 1
                    && pagerView != null && pagerView.getCurScreen() == 0) {
                openWeekActivity();
            }
        }
    }

    /**
     * Started for result with request code 10001 from the activity, passing the selected date.
     */
    private void openWeekActivity() {
        Intent intent = new Intent(activity, WeekActivity.class);
        intent.putExtra("nowView_year", selectedYear);
        intent.putExtra("nowView_month", selectedMonth);
        intent.putExtra("nowView_date", selectedDay);
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    public void setPageListener(MainActivity.MainPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Ignored while the pager is scrolling; from page 0 without closeAll it snaps to page 1,
     * otherwise a showing day view or closeAll snaps to page 0, and any other case calls
     * setCollapsed(false).
     */
    public void expandCalendar(boolean closeAll) {
        if (pagerView == null || pagerView.isScrolling()) return;
        if (pagerView.getCurScreen() == 0 && !closeAll) {
            pagerView.snapToScreen(1);
        } else if (dayView != null) {
            if (dayView.isShowing() || closeAll) {
                pagerView.snapToScreen(0);
            } else {
                dayView.setCollapsed(false);
            }
        }
    }

    /**
     * Public setter for the selection: updates the today button, dot and top ad, loads only the
     * month grid, and clears pendingDayRefresh.
     */
    public void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (selectedDay == todayDay && selectedMonth == todayMonth && selectedYear == todayYear) {
            todayDot.setVisibility(View.INVISIBLE);
            todayDot.clearAnimation();
            backTodayButton.setVisibility(View.INVISIBLE);
            refreshTopAdVisibility();
        } else {
            backTodayButton.setVisibility(View.VISIBLE);
            if (topAdLayout != null) topAdLayout.setVisibility(View.GONE);
            showTodayDot();
        }
        if (viewMonth != null)
            viewMonth.loadMonth(selectedYear, selectedMonth, selectedDay, pendingDayRefresh);
        pendingDayRefresh = false;
    }

    /**
     * Instant swap from the back bar to the date bar, with no animation.
     */
    private void showDateBar() {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            backCalendarLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Skipped if the date bar is already visible; otherwise the status bar goes transparent, the
     * bar text is posted on the EventBus and the date bar fades in over 250 ms.
     */
    private void animateShowDateBar() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (contentLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        StatusBarHelper.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.trans), false);
        StringHolder holder = new StringHolder();
        holder.text = getString(R.string.icon28);
        de.greenrobot.event.EventBus.getDefault().post(holder);

        backCalendarLayout.clearAnimation();
        backCalendarLayout.setVisibility(View.GONE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setDuration(250);
        contentLayout.setAnimation(alpha);
        alpha.start();
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showBackButton() {
        try {
            backCalendarLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Card mode never shows the back bar; the status bar and posted text change even when the bar
     * is already visible, and only the 250 ms fade-in is skipped then.
     */
    private void animateShowBackButton() {
        if (getActivity() == null || getActivity().isFinishing() || AppInfoManager.getInstance().isCalendarCard()) {
            return;
        }
        StatusBarHelper.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.trans), true);
        StringHolder holder = new StringHolder();
        holder.text = getString(R.string.back2calendar);
        de.greenrobot.event.EventBus.getDefault().post(holder);
        if (backCalendarLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Fade in the back-to-calendar bar over the month header
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(250);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        contentLayout.setVisibility(View.INVISIBLE);
        backCalendarLayout.setVisibility(View.VISIBLE);
        backCalendarLayout.startAnimation(alpha);
    }

    private void updateTitleYear() {
        // Year, the character 年, the two-digit month and 月, so month 3 appears as 03.
        yearText.setText(selectedYear + "年" + CalendarUtils.formatTwoDigits(selectedMonth) + "月");
    }

    public void refreshSync() {
        // Same weather load(1) that reloadPending triggers.
        if (syncManager != null) {
            syncManager.load(1);
        }
    }

    /**
     * The visible band runs from the status bar height down to the screen height minus 49 dp in
     * pixels; only visible ad layouts are told it.
     */
    public void updateAdPositions() {
        if (!isAdded() || activity == null) return;
        int top = CalendarUtils.getStatusBarHeight(activity);
        int bottom = ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 49.0F);
        if (topAdLayout != null && topAdLayout.getVisibility() == View.VISIBLE) {
            topAdLayout.onWindowPosition(top, bottom);
        }
        if (vipAdLayout != null && vipAdLayout.getVisibility() == View.VISIBLE) {
            vipAdLayout.onWindowPosition(top, bottom);
        }
    }

    // 提示动画
    private void showTodayDot() {
        // The animation is built once and reused; its end listener hides the dot again after each
        // play.
        if (todayAnimation == null) {
            todayAnimation = AnimationUtils.loadAnimation(activity, R.anim.today_scale_anim);
            todayAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    todayDot.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
        todayDot.setVisibility(View.VISIBLE);
        todayDot.startAnimation(todayAnimation);
    }

    /**
     * Does nothing once loaded or before onCreate sets activity; the ready callback marks the data
     * loaded, posts 20011 and reports a view.
     */
    public void ensureDataLoaded() {
        if (dataLoaded || activity == null) return;
        AdManager.getInstance(activity).loadAd(new AdManager.OnAdReadyListener() {
            @Override public void onReady() {
                dataLoaded = true;
                handler.sendEmptyMessage(20011);
                AdManager.getInstance(activity).reportView();
            }
        });
    }

    // 获取广告json
    private void fetchCommonAd() {
        // Uses cached JSON when present, otherwise fetches it on a background thread; either way
        // the string reaches MSG_COMMON_AD on the main thread, and an empty result posts nothing.
        int adVersion = 14;
        final String data = peacockManager.getCommonADJSONData(activity, adVersion, "");
        if (!TextUtils.isEmpty(data)) {
            handler.obtainMessage(MSG_COMMON_AD, data).sendToTarget();
        } else {
            appManager.runInBackground(new Runnable() {
                @Override public void run() {
                    String s = peacockManager.getCommonADJSONDataNet(activity, 14, "");
                    if (!TextUtils.isEmpty(s)) handler.obtainMessage(MSG_COMMON_AD, s).sendToTarget();
                }
            });
        }
    }

    // 获取热新广告json
    private void fetchToutiaoIcon() {
        // Same cache-then-network path as fetchCommonAd, for the key home_toutiao_icon, ending in
        // MSG_TOUTIAO_ICON.
        final String toutiao = peacockManager.getCommonADJSONData(activity, 62, "home_toutiao_icon");
        if (!TextUtils.isEmpty(toutiao)) {
            handler.obtainMessage(MSG_TOUTIAO_ICON, toutiao).sendToTarget();
        } else {
            appManager.runInBackground(new Runnable() {
                @Override public void run() {
                    String s = peacockManager.getCommonADJSONDataNet(activity, 62, "home_toutiao_icon");
                    if (!TextUtils.isEmpty(s)) handler.obtainMessage(MSG_TOUTIAO_ICON, s).sendToTarget();
                }
            });
        }
    }

    // 获取VIP广告json
    private void fetchVipIcon() {
        // Same path again for home_vip_icon, ending in MSG_VIP_ICON.
        String data = peacockManager.getCommonADJSONData(activity, 71, "home_vip_icon");
        if (!TextUtils.isEmpty(data)) {
            handler.obtainMessage(MSG_VIP_ICON, data).sendToTarget();
        } else {
            appManager.runInBackground(new Runnable() {
                @Override public void run() {
                    String s = peacockManager.getCommonADJSONDataNet(activity, 71, "home_vip_icon");
                    if (!TextUtils.isEmpty(s)) handler.obtainMessage(MSG_VIP_ICON, s).sendToTarget();
                }
            });
        }
    }

    /**
     * A reminder change forces the month grid to reload the selection.
     */
    public void onEventMainThread(ReminderSlot event) {
        if (viewMonth != null) {
            viewMonth.loadMonth(selectedYear, selectedMonth, selectedDay, true);
        }
    }

    /**
     * Styles the two buttons, fades the theme ad in over 250 ms, makes it visible when the fade
     * ends and queues hideThemeAd 5 seconds later.
     */
    public void showThemeAd() {
        CalendarUtils.setRoundBackground(noUseButton, 1,
                getResources().getColor(R.color.color_999999), getResources().getColor(R.color.color_999999),
                getResources().getColor(R.color.white), getResources().getColor(R.color.color_f7f7f7),
                CalendarUtils.dipToPx(activity, 4.0F));
        CalendarUtils.setRoundBackground(useButton, 1, ThemeColors.textColor,
                ThemeColors.textColor, ThemeColors.textColor, ThemeColors.textColor, CalendarUtils.dipToPx(activity, 4.0F));
        descLayout.setBackgroundColor(themeManager.getThemeColorOneIntOr("11"));
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                themeAdLayout.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        hideThemeAd();
                    }
                }, 5000);
            }
        });
        themeAdLayout.clearAnimation();
        themeAdLayout.startAnimation(animation);
    }

    /**
     * Only a visible theme ad fades out; it becomes GONE when the 250 ms fade ends, so repeated
     * calls before that restart the fade.
     */
    private void hideThemeAd() {
        if (themeAdLayout.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationRepeat(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    themeAdLayout.setVisibility(View.GONE);
                }
            });
            themeAdLayout.clearAnimation();
            themeAdLayout.startAnimation(animation);
        }
    }

    /**
     * Shows the tab's message in the day view, then moves to page 1 and stops the day view.
     */
    public void openTab(String type, String holiday, boolean fz_show) {
        if (dayView != null) dayView.showMessage(type, holiday, fz_show);
        switchDayView(1);
    }

    /**
     * Jumps to page 1 with no animation when on page 0; position 1 stops the day view, other
     * values pause it, and any exception is only printed.
     */
    public void switchDayView(int position) {
        try {
            if (pagerView != null) {
                if (pagerView.getCurScreen() == 0) {
                    pagerView.snapToScreenWithDuration(1, 0);
                }
                if (position == 1) {
                    dayView.stop();
                } else {
                    dayView.pause();
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Not done in card mode; the back bar is shown, the pager jumps to page 1, then type 1 sets
     * the day view's limit and any other type its style.
     */
    public void switchView(int position, int type) {
        try {
            if (!AppInfoManager.getInstance().isCalendarCard()) {
                showBackButton();
                if (pagerView.getCurScreen() == 0) {
                    pagerView.snapToScreenWithDuration(1, 0);
                }
                if (type == 1) {
                    dayView.setLimit(position);
                } else {
                    dayView.setStyle(position);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onEventMainThread(NoteSlot event) {
        if (event != null) loadAlertBanner();
    }

    /**
     * An expanded state reloads weather now and clears reloadPending so the next showing does not
     * load again.
     */
    public void onEvent(ToggleStateBean event) {
        if (event.expanded) {
            CalendarFragment.reloadPending = false;
            syncManager.load(1);
        }
    }

    /**
     * y equal to 1 is ignored; any other position passes x to the day view's setTheme.
     */
    public void onEvent(GridPosition event) {
        if (event == null || dayView == null || event.y == 1) return;
        dayView.setTheme(event.x);
    }

    /**
     * Runs only while shown, not expanded and not in default mode; it reads cached JSON only,
     * looks at the first ad, and skips it when preferences mark it shown.
     */
    private void loadAlertBanner() {
        if (!resumed || animating) return;
        if (AppModeState.getInstance().isDefaultMode()) return;

        String data = peacockManager.getCommonADJSONData(activity, 39, "home_alert_banner");
        if (!TextUtils.isEmpty(data)) {
            AppPreferences prefs = AppPreferences.getInstance(activity);
            AdListBean bean = AdListBean.parse(data, prefs);
            if (bean != null && bean.adList.size() > 0) {
                AdDex24Bean ad = bean.adList.get(0);
                if (ad != null) {
                    if (!prefs.isHomeImageShow(ad.adId)) {
                        showAlertBanner(ad);
                    }
                }
            }
        }
    }

    /**
     * Also skipped while AppModeState reports visible; exceptions are printed and dropped.
     */
    private void showAlertBanner(final AdDex24Bean ad) {
        try {
            if (activity == null || isDetached()) return;
            if (AppModeState.getInstance().getVisible()) return;
            new AlertBannerHelper(activity).show(ad, 0);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns to page 0 before the mode change, then passes the value to the pager and every view.
     */
    public void setCalendarMode(int value) {
        if (pagerView != null) {
            if (getCurrentPage() != 0) {
                pagerView.snapToScreen(0);
            }
            pagerView.setCalendarMode(value);
        }
        if (dayView != null && !dayView.isShowing()) dayView.setCollapsed(false);
        if (dayView != null) dayView.setPageCount(value);
        if (viewMonth != null) viewMonth.setCalendarMode(value);
        if (permeateWeekView != null) permeateWeekView.setCalendarMode(value);
        if (weekView != null) weekView.setCalendarMode(value);
    }

    public void setFilter(String filter) {
        if (permeateWeekView != null) permeateWeekView.setFilter(filter);
        if (weekView != null) weekView.setFilter(filter);
        if (dayView != null) dayView.setTitle(filter);
    }

    /**
     * Shows the cached top and VIP ads again and restarts the ad data load by clearing dataLoaded.
     */
    public void refreshAds(boolean clickable) {
        showTopAd(topAdBean);
        showVipAd(vipAdBean);
        dataLoaded = false;
        ensureDataLoaded();
        if (dayView != null) dayView.setClickable(clickable);
    }

    @Override public boolean isFullScreen() {
        return false;
    }

    /** The page loads in initViews and through its own listeners. */
    @Override public void loadData() {}

    /** An item was saved or a sync brought data: the month and the day's items load again. */
    @Override public void handleEvent(PositionBean which) {
        handler.sendEmptyMessage(6);
    }

    /** 0: an item saved; 1 and 11: a sync downloaded or uploaded items. */
    @Override public boolean shouldHandleEvent(PositionBean which) {
        return which.typeId == 0 || which.typeId == 1 || which.typeId == 11;
    }

    /**
     * Hidden when sync is valid, there is no ad or ads are blocked; an expired ad or one with no
     * banner shows its icon, otherwise its banner, and the dot appears only when the image loads
     * and the ad is expired.
     */
    private void showTopAd(AdDex24Bean data) {
        if (AppInfoManager.getInstance().isSyncValid() || data == null || CalendarUtils.isAdBlocked()) {
            topAdLayout.setVisibility(View.GONE);
        } else {
            final boolean expired = isAdExpired(data);
            String url = expired || TextUtils.isEmpty(data.banner) ? data.iconUrl : data.banner;
            topAdImage.loadImage(url, R.drawable.blank, new ETNetCustomView.LoadListener() {
                @Override public void onLoadSuccess(ETNetCustomView etNetworkImageView) {
                    topAdDot.setVisibility(expired ? View.VISIBLE : View.GONE);
                }

                @Override public void onLoadFailed(ETNetCustomView etNetworkImageView, String error) {
                    if (topAdDot != null) topAdDot.setVisibility(View.GONE);
                }
            });
            topAdLayout.setVisibility(View.VISIBLE);
            topAdLayout.setEventParams(data.adId, 11, data.limitHour);
            topAdLayout.setTongjiParams("", 1, 0);
            AdEventTracker.trackEvent("view", data.adId, 11, data.limitHour, "", "");
        }
    }

    /**
     * Hidden when there is no ad or sync is valid; a failed image load hides the layout, and a
     * successful one sets the dot through updateAdDot.
     */
    private void showVipAd(final AdDex24Bean data) {
        if (data == null) {
            vipAdLayout.setVisibility(View.GONE);
        } else {
            if (AppInfoManager.getInstance().isSyncValid()) {
                vipAdLayout.setVisibility(View.GONE);
            } else {
                vipAdImage.loadImage(data.iconUrl, R.drawable.blank,
                        new ETNetCustomView.LoadListener() {
                            @Override public void onLoadSuccess(ETNetCustomView etNetworkImageView) {
                                updateAdDot(data, vipAdDot);
                            }

                            @Override public void onLoadFailed(ETNetCustomView etNetworkImageView, String error) {
                                vipAdLayout.setVisibility(View.GONE);
                            }
                        });
                vipAdLayout.setVisibility(View.VISIBLE);
                vipAdLayout.setEventParams(data.adId, 11, data.limitHour);
                vipAdLayout.setTongjiParams("", 1, 0);
                AdEventTracker.trackEvent("view", data.adId, 11, data.limitHour, "", "");
            }
        }
    }

    private void updateAdDot(AdDex24Bean data, View dotView) {
        // The dot shows only when redRemindTime is positive, the clock has reached it and the
        // stored time for this ad differs; with redRemindTime 5000 and now 6000, stored 0 shows it
        // and stored 5000 hides it.
        boolean adExpired = false;
        if (data != null && data.redRemindTime > 0) {
            long time = settings.getMainPageToutiao(data.adId);
            boolean equal = time != 0 && time == data.redRemindTime;
            adExpired = equal || System.currentTimeMillis() < data.redRemindTime ? false : true;
        }
        if (adExpired) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.GONE);
        }
    }

    /**
     * Callers pass a non-null ad; a title shows as text and uses the point layout for its dot, and
     * without a title the small dot is used.
     */
    private void showToutiaoAd(final AdDex24Bean toutiaoBean) {
        if (CalendarUtils.isAdBlocked()) {
            toutiaoLayout.setVisibility(View.GONE);
        } else {
            toutiaoImage.loadImage(toutiaoBean.iconUrl, R.drawable.blank, new ETNetCustomView.LoadListener() {
                @Override public void onLoadSuccess(ETNetCustomView etNetworkImageView) {
                    if (!TextUtils.isEmpty(toutiaoBean.title)) {
                        updateAdDot(toutiaoBean, toutiaoPointLayout);
                        toutiaoDot.setVisibility(View.GONE);
                    } else {
                        updateAdDot(toutiaoBean, toutiaoDot);
                        toutiaoPointLayout.setVisibility(View.GONE);
                    }
                }

                @Override public void onLoadFailed(ETNetCustomView etNetworkImageView, String error) {

                }
            });
            toutiaoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(toutiaoBean.title)) {
                toutiaoNumText.setText(toutiaoBean.title);
                toutiaoNumText.setVisibility(View.VISIBLE);
            } else {
                toutiaoNumText.setVisibility(View.GONE);
            }
            toutiaoLayout.setEventParams(toutiaoBean.adId, 100, toutiaoBean.limitHour);
            toutiaoLayout.setTongjiParams("", 1, 0);
            AdEventTracker.trackEvent("view", toutiaoBean.adId, 100, toutiaoBean.limitHour, "", "");
        }
    }

    private boolean isAdExpired(AdDex24Bean data) {
        // The stored value is "adId,redRemindTime"; a match with this ad means it was clicked and
        // is not expired, and a value without a comma throws on index 1 and counts as no match;
        // e.g. stored "42,1000" against ad 42 with time 1000 gives false.
        if (data == null) {
            return false;
        }
        boolean sameAd = false;
        String mainPageRedPointIDAndTime = settings.getMainPageRedPointIDAndTime();
        if (!TextUtils.isEmpty(mainPageRedPointIDAndTime)) {
            try {
                String[] contracts = TextUtils.split(mainPageRedPointIDAndTime, ",");
                if (TextUtils.equals(contracts[0], String.valueOf(data.adId)) &&
                        TextUtils.equals(contracts[1], String.valueOf(data.redRemindTime))) {
                    sameAd = true;
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                sameAd = false;
            }
        }
        return System.currentTimeMillis() >= data.redRemindTime && !sameAd;
    }

    /**
     * Main-thread message loop for the fragment: ad JSON, view reloads, bar animations, sensor
     * registration and the guide counter all pass through it.
     */
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message except the sensor unregister is dropped once the activity is finishing
            // or the fragment is detached.
            if ((activity == null || activity.isFinishing()) && msg.what != MSG_UNREGISTER_SENSOR) {
                return;
            }
            // Detached fragments drop every message, the sensor unregister included.
            if (isDetached()) return;
            switch (msg.what) {
                // Sent by handleEvent: the system calendar cache is cleared before the full reload
                // so it is read again.
                case 6:
                    SystemCalendarManager.clearCache();
                    onViewModeChanged(0);
                    break;
                case 8:
                    BroadcastUtils.sendBroadcastAction(activity,
                            "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification");
                    break;
                // -2 shows a blocking progress dialog and -1 closes it and reloads.
                case -2:
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.initLocalData));
                    progressDialog.show();
                    break;
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
                    onViewModeChanged(0);
                    break;
                case 10:
                    animateShowDateBar();
                    break;
                // Expansion: the back bar fades in and two view events are logged.
                case 11: {
                    animateShowBackButton();
                    AdEventTracker.trackEvent("view", -301L, 25, 0, "", "");
                    JSONObject o = new JSONObject();
                    try {
                        o.put("from", 1);
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    AdEventTracker.trackEvent("view", -3081L, 28, 0, "", o.toString());
                    if (toutiaoBean != null && !TextUtils.isEmpty(toutiaoBean.actionUrl) &&
                            toutiaoBean.actionUrl.startsWith("wl://main/toutiao")) {
                        toutiaoDot.setVisibility(View.GONE);
                        toutiaoPointLayout.setVisibility(View.GONE);
                        settings.setMainPageToutiao(toutiaoBean.adId, toutiaoBean.redRemindTime);
                    }
                    break;
                }
                case 12:
                    onViewModeChanged(0);
                    break;
                case 13:
                    pagerView.snapToScreen(1);
                    break;
                case MSG_REGISTER_SENSOR:
                    // The manager and sensor are looked up lazily, and the flag keeps the listener
                    // from being registered twice.
                    if (!sensorRegistered) {
                        if (sensorManager == null) {
                            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        }
                        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                        sensorRegistered = true;
                    }
                    break;
                case MSG_UNREGISTER_SENSOR:
                    if (sensorRegistered && sensorManager != null) {
                        sensorManager.unregisterListener(shakeListener);
                    }
                    // Manager and sensor are dropped, so the next register looks them up again.
                    sensorRegistered = false;
                    sensorManager = null;
                    accelerometer = null;
                    break;
                case MSG_SIGN_TASK:
                    // The text is the string in obj, the completion text, arg1 and the coins text,
                    // in that order.
                    CalendarUtils.showToast(activity, (String) msg.obj +
                            getString(R.string.sign_task_complete) +
                            msg.arg1 +
                            getString(R.string.sign_coins));
                    break;
                case MSG_COMMON_AD: {
                    AdListBean bean = AdListBean.parse((String) msg.obj, AppPreferences.getInstance(activity));
                    if (bean != null && bean.adList.size() > 0) {
                        try {
                            int topIndex =
                                    AppPreferences.getInstance(activity).getHomeIconLastIndex();
                            // -1 means no ad was clicked yet, so the first is shown; otherwise the
                            // next after the clicked one, wrapping: with 3 ads and a saved index
                            // of 2, 3 reaches the size and becomes 0.
                            if (topIndex != -1) {
                                topIndex++;
                                if (topIndex >= bean.adList.size()) {
                                    topIndex = 0;
                                }
                                topAdIndex = topIndex;
                                topAdBean = bean.adList.get(topIndex);
                            } else {
                                topAdBean = bean.adList.get(0);
                                topAdIndex = 0;
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            topAdBean = bean.adList.get(0);
                        }
                        if (!TextUtils.isEmpty(topAdBean.iconUrl)) {
                            showTopAd(topAdBean);
                        } else {
                            topAdLayout.setVisibility(View.GONE);
                        }
                    } else {
                        topAdLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_TOUTIAO_ICON: {
                    AdListBean toutiaoList =
                            AdListBean.parse((String) msg.obj, AppPreferences.getInstance(activity));
                    if (toutiaoList != null && toutiaoList.adList.size() > 0) {
                        toutiaoBean = toutiaoList.adList.get(0);
                        if (!TextUtils.isEmpty(toutiaoBean.actionUrl) && toutiaoBean.actionUrl.startsWith("wl://coin/box")) {
                            toutiaoLayout.setVisibility(View.GONE);
                        } else {
                            if (!TextUtils.isEmpty(toutiaoBean.iconUrl)) {
                                showToutiaoAd(toutiaoBean);
                            } else {
                                toutiaoLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        toutiaoLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case 20011:
                    // Ad data is ready: the month grid releases its views and both headers reload
                    // their ads.
                    if (viewMonth != null) {
                        viewMonth.releaseViews();
                    }
                    if (permeateWeekView != null) {
                        permeateWeekView.reloadAds();
                    }
                    if (weekView != null) {
                        weekView.reloadAds();
                    }
                    break;
                case MSG_VIP_ICON: {
                    AdListBean vipBean =
                            AdListBean.parse((String) msg.obj, AppPreferences.getInstance(activity));
                    if (vipBean != null && vipBean.adList.size() > 0) {
                        vipAdBean = vipBean.adList.get(0);
                        showVipAd(vipAdBean);
                    } else {
                        vipAdLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_ADD_COUNT:
                    // Ticks once a second until 5, then stops queuing further ticks.
                    guideCounter++;
                    if (guideCounter >= 5) {
                        handler.removeMessages(MSG_ADD_COUNT);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_ADD_COUNT, 1000);
                    }
                    break;
                case MSG_GUIDE_SHOW:
                    // Restarts the count from 0 each time the guide is shown.
                    guideCounter = 0;
                    handler.sendEmptyMessage(MSG_ADD_COUNT);
                    break;
                default:
                    break;
            }
        }
    }
}
