/*
 * Reacts to the app's own broadcast actions and to system time changes by keeping today's reminder
 * alarms, the pinned notification services and the reminder pop-ups in step. onReceive handles
 * some actions directly and hands others to the handler's message codes. Message code 1 and the
 * time-change branch call loadTodayNotices, which fills noticeList with today's entries sorted by
 * time. showDueNotices then arms ShowNotice alarms through AlarmManager for the earliest upcoming
 * entries. When such an alarm fires, the reminder is shown and GetNextNotice is broadcast so the
 * next time gets armed. The date fields, the lunar texts and noticeList are shared between the
 * handler's thread, background executors and ad-hoc threads, and noticeList is guarded by
 * synchronizing on it.
 */
package cn.ralvitor.ecalendar.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableWaterDrugBean;
import cn.ralvitor.ecalendar.common.AdUpdateScheduler;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.CommonUtil;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.LogTag;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ScheduleNotifier;
import cn.ralvitor.ecalendar.manager.AlarmTimeCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.remind.RemindListener;
import cn.ralvitor.ecalendar.remind.RemindHelper;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.tools.mc.NotifyHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each onReceive call sets appContext, notificationManager and periodTips before dispatching, so
 * the helper methods depend on onReceive having run on this instance first.
 */
public class NoticesReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;
    /**
     * Today's ring-enabled notices, sorted by next time; loadTodayNotices and showDueNotices also
     * use this list as their lock.
     */
    private ArrayList<EcalendarTableDataBean> noticeList = new ArrayList<EcalendarTableDataBean>();
    /**
     * Scratch list that loadTodayNotices refills from four days of loaded events before filtering
     * them into noticeList.
     */
    private ArrayList<EcalendarTableDataBean> candidateNotices = new ArrayList<EcalendarTableDataBean>();
    /**
     * Current date and time, overwritten by refreshDate; the initial values only matter before the
     * first refresh.
     */
    private int year = 2010;
    private int month = 12;
    private int day = 10;
    private int hour = 0;
    private int minute = 0;
    /**
     * Lunar year of today from the last loadTodayNotices call; buildNoticeText uses it for year
     * counts of entries whose isNormal is not 1.
     */
    private int lunarYear = 2010;
    /**
     * These texts become extras of NotificationService in handler case 2; refreshDate sets
     * weekText and loadTodayNotices sets the rest.
     */
    private String weekText = "";
    private String lunarMonthText = "";
    private String lunarDateText = "";
    private String dayInfoText = "";
    private CnNongLiManager lunarManager = null;
    /**
     * Reloaded from AppSettings at the start of every showDueNotices pass that has entries.
     */
    private boolean sysNoticeEnabled = true;
    private boolean alarmNoticeEnabled = true;
    private Context appContext;
    /**
     * Fetched lazily in handleAlarm and set active for each alarm it handles.
     */
    public AlarmTimeCalculator remindManager;
    /**
     * Reloaded on every onReceive call; the Period action shows one entry picked at random.
     */
    private String[] periodTips;
    private AppSettings settings = null;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * this receiver, and every case below runs there.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    // Tells listeners that the database changed, with isNeedDelAllOther set to
                    // true.
                    Intent intent = new Intent("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_DBCHANGED");
                    intent.putExtra("isNeedDelAllOther", true);
                    BroadcastUtils.sendBroadcastIntent(appContext, intent);
                    break;
                }

                case 1:
                    // reloadNotices loads and arms on its own thread, so code 2 is sent with arg2
                    // = 1 to skip a second load; code 3 then restarts the weekly notification
                    // service.
                    reloadNotices();
                    Message notificationMsg = handler.obtainMessage();
                    notificationMsg.what = 2;
                    notificationMsg.arg2 = 1;
                    notificationMsg.sendToTarget();
                    handler.sendEmptyMessage(3);

                    break;

                case 2:
                    // arg1 == 1 becomes the isQianzhi extra, and the WEATHER_HAS_UPDATE branch
                    // copies its isQiangzhi extra into arg1; arg2 == 1 skips loadTodayNotices.
                    final int forcedArg = msg.arg1;
                    final int skipLoadArg = msg.arg2;
                    ApplicationManager.getInstance().runInBackground(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // With the skip, the texts sent below are whatever the last load
                                // left in the fields.
                                if (skipLoadArg != 1)

                                    loadTodayNotices();
                                final Intent notificationIntent = new Intent(appContext, NotificationService.class);
                                notificationIntent.putExtra("nongliM", lunarMonthText);
                                notificationIntent.putExtra("nongliD", lunarDateText);
                                notificationIntent.putExtra("week", weekText);
                                notificationIntent.putExtra("tixing", dayInfoText);
                                notificationIntent.putExtra("isQianzhi", forcedArg == 1);
                                appContext.startService(notificationIntent);
                            } catch (Exception e) {
                                // Any exception from loading or from starting the service is only
                                // printed.
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });

                    break;
                case 3: {
                    final Intent intent = new Intent(appContext, NotificationServiceWeekly.class);
                    try {
                        appContext.startService(intent);
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                    break;
                }
                case 4:
                    // Announces a location change, then queues code 2 to rebuild the pinned
                    // notification.
                    BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED");
                    handler.sendEmptyMessage(2);
                    break;
                case 6:
                    try {
                        final Intent intentAlmanac = new Intent(appContext, NotificationServiceAlmanac.class);
                        appContext.startService(intentAlmanac);
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                    break;
            }
        }
    };

    /**
     * Set while a GetNextNotice pass runs and for 15 s after it, so a burst of that broadcast
     * leads to a single pass.
     */
    boolean nextNoticeRunning = false;
    /**
     * handleAlarm removes any pending copy before posting this with a 1 s delay, so alarms handled
     * within that second send one READNEXTALARM broadcast.
     */
    Runnable readNextAlarmTask = new Runnable() {

        @Override
        public void run() {
            BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_READNEXTALARM");
        }
    };

    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        periodTips = appContext.getResources().getStringArray(R.array.period_tips_array);
        String action = intent.getAction();
        MLog.w("NoticesReceiver", action);
        if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID".equals(action)) {
            // goAsync keeps the broadcast alive after onReceive returns; on SDK 10 and below it is
            // not called and result stays null. The runnable finishes result and releases the wake
            // lock only after handleAlarm returns.
            final BroadcastReceiver.PendingResult result = (Build.VERSION.SDK_INT > 10 ? goAsync() : null);
            final PowerManager.WakeLock wakeLock = WakeLockHelper.newWakeLock(context);
            wakeLock.acquire();
            BackgroundExecutor.execute(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                    handleAlarm(context, intent);

                    if (result != null) {
                        result.finish();
                    }
                    wakeLock.release();
                }
            });
        } else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")) {
            // Forwarded as arg1 of code 2, where 1 turns on isQianzhi.
            int isQiangzhi = intent.getIntExtra("isQiangzhi", 0);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = isQiangzhi;
            handler.sendMessage(msg);
        } else if (action.equals("cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification")) {
            handler.sendEmptyMessage(2);
        } else if (action.equals("cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification")) {
            handler.sendEmptyMessage(6);
        } else if (action.equals("cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification")) {
            handler.sendEmptyMessage(3);
        } else if (action.equals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_RingStateChanged")) {
            // Cancels the alarms armed for the saved date first, so that code 1 can reload and
            // re-arm with the new ring state.
            rescheduleTodayNotices(appContext);
            handler.sendEmptyMessage(1);
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice".equals(action)) {
            if (!nextNoticeRunning) {
                nextNoticeRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is loaded first; otherwise the sorted list from the last
                        // load is reused, and showDueNotices arms the next entries after now.
                        if (noticeList == null || noticeList.isEmpty()) {
                            loadTodayNotices();
                        }
                        showDueNotices();
                        // The flag is cleared on the handler 15 000 ms after the pass ends.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextNoticeRunning = false;
                            }
                        }, 15000L);
                    }
                }).start();
            }
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_TimeChanged".equals(action)
                || TextUtils.equals(Intent.ACTION_TIME_CHANGED, action)) {

            AppSettings appSettings = AppSettings.getInstance(appContext);

            // Rebroadcasts the almanac toggle action, which this receiver turns into code 6.
            BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification");

            AdUpdateScheduler.scheduleAdUpdate(context);

            CommonUtil.resetCalendarState(context);

            // 刷新日程提醒
            ScheduleNotifier.getInstance(context).refresh();
            //刷新月经提醒
            NotifyHelper.checkPeriodTips(context);

            // The holiday-check alarm is always cancelled here, and it is rearmed below only when
            // the day key changes.
            cancelHolidayCheck(appContext);

            if (CalendarUtils.needsDateRefresh()) {
                Date date = new Date();
                // Builds an unpadded key such as 2024115 for 15 January 2024; scheduleHolidayCheck
                // runs only when this key differs from the stored one, which is then replaced.
                String todayDate = "" + (date.getYear() + 1900) + (date.getMonth() + 1) + date.getDate();
                if (!todayDate.equals(appSettings.getSettingSixtyFive())) {
                    appSettings.setSettingSixtyFive(todayDate);
                    scheduleHolidayCheck(appContext);
                }
            }
            refreshDate();
            // Saves today as the last date. rescheduleTodayNotices reads it back as year*10000
            // + month*100 + day.
            AppSettings.getInstance(appContext).setLastDate(year, month, day);

            // Code 0 announces the database change before the reload thread starts.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(10);
            // Reloads and arms on a separate thread, then asks code 2 to rebuild the pinned
            // notification without loading again, and code 3 to rebuild the weekly one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadTodayNotices();
                    showDueNotices();
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg2 = 1;
                    msg.sendToTarget();
                    handler.sendEmptyMessage(3);

                    WidgetAlarmScheduler.getInstance(ApplicationManager.appContext).scheduleRefresh();
                }
            }).start();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_ShowNotice".equals(action)) {
            final Bundle bundle = new Bundle();
            // A missing id extra defaults to 0.
            final int intExtra = intent.getIntExtra("id", 0);
            boolean isDelay = intent.getBooleanExtra("isDelay", false);
            int isInRange = 1;
            // Ids among the 24 values up to and including CommonUtil.maxNoticeId only show between
            // 09:50 and 10:10 inclusive. For example, at 14:30 hourMin is 1430, which is above
            // 1010, so the notice is dropped unless isDelay is set.
            if (intExtra <= CommonUtil.maxNoticeId && intExtra > (CommonUtil.maxNoticeId - 24)) {
                int[] time = CalendarUtils.getCurrentDateTime();
                int hourMin = time[3] * 100 + time[4];
                if (hourMin > 1010 || hourMin < 950) {
                    isInRange = 0;
                }
            }

            if (isInRange == 0 && !isDelay) {
                return;
            }

            // The callback reports the screen state and chooses between a notification-only
            // reminder and the AlarmRemindActivity screen.
            RemindHelper.checkScreenState(context, new RemindHelper.RemindCallback() {

                @Override
                public void onResult(boolean isFullScreen, boolean isPortrait) {
                    if (isFullScreen && isPortrait) {
                        // When isFullScreen and isPortrait are both true, only a notification is
                        // shown; its text falls back from title to note to the category name of
                        // subCatId.
                        RemindHelper.loadRemind(context, intExtra, false, new RemindListener() {

                            @Override
                            public void onError(String msg) {
                                // GetNextNotice is sent even on error, so the next entry in
                                // noticeList is still armed.
                                BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice");
                            }

                            @Override
                            public void onDataLoaded(Object obj) {
                                MLog.e("检测到全屏且横屏 只弹通知栏 " + intExtra);
                                if (obj != null) {
                                    EcalendarTableDataBean sData = (EcalendarTableDataBean) obj;
                                    String content = "";
                                    if (!TextUtils.isEmpty(sData.title)) {
                                        content = sData.title;
                                    } else {
                                        if (!TextUtils.isEmpty(sData.note)) {
                                            content = sData.note;
                                        } else {
                                            content = CalendarUtils.getCategoryName(context, sData.subCatId);
                                        }
                                    }
                                    RemindHelper.showReminder(sData.eventId, content, context, false);
                                }
                                BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice");
                            }
                        });
                    } else {
                        MLog.e("不是全屏且横屏 弹出提醒界面 " + intExtra);
                        // Otherwise the activity is started with festvial_id; the action built
                        // from id and current time gives each launch a distinct intent.
                        Intent remindIntent = new Intent(context, AlarmRemindActivity.class);
                        bundle.putInt("festvial_id", intExtra);
                        remindIntent.putExtras(bundle);
                        remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        remindIntent.setAction("action_" + intExtra + "_" + System.currentTimeMillis());
                        context.startActivity(remindIntent);
                        BroadcastUtils.sendBroadcastAction(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GetNextNotice");
                    }
                }
            });
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_AddOneNotice".equals(action)) {
            // Code 1 reloads and re-arms; the widget refresh is scheduled separately.
            handler.sendEmptyMessage(1);
            WidgetAlarmScheduler.getInstance(ApplicationManager.appContext).scheduleRefresh();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_DelOneNotice".equals(action)
                || "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_UpdateOneNotice".equals(action)) {
            // Positive ids go through getRequestCode to the request code that scheduleNotice used.
            // Zero or negative ids, including the -1000 default, are used as the request code
            // directly, like the -1 to -4 cancelled in rescheduleTodayNotices.
            int noticeId = intent.getIntExtra("noticeId", -1000);
            if (noticeId > 0) {
                cancelNoticeAlarm(appContext, CalendarUtils.getRequestCode(appContext, noticeId, 1));
            } else {
                cancelNoticeAlarm(appContext, noticeId);
            }
            handler.sendEmptyMessage(1);
            WidgetAlarmScheduler.getInstance(ApplicationManager.appContext).scheduleRefresh();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA".equals(action)) {
            // Both messages go onto the same handler, so the database-change broadcast runs before
            // the reload.
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);
            WidgetAlarmScheduler.getInstance(ApplicationManager.appContext).scheduleRefresh();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_Jiaban".equals(action)) {
            // Fired by the alarm that scheduleHolidayCheck arms with request code -100.
            showHolidayNotice();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_NOTICESNOOZE_CANCEL".equals(action)) {
            CalendarUtils.showToast(appContext, R.string.cancelNotice);
            // Same id-to-request-code mapping as in DelOneNotice, but with -1 as the default.
            int noticeId = intent.getIntExtra("noticeId", -1);
            if (noticeId > 0) {
                cancelNoticeAlarm(appContext, CalendarUtils.getRequestCode(appContext, noticeId, 1));
            } else {
                cancelNoticeAlarm(appContext, noticeId);
            }
        } else if ("cn.ralvitor.ecalendar_ACTION_WIDGET_NEED_REFRESH_TASK".equals(action)) {
            CalendarUtils.log("ACTION_WIDGET_NEED_REFRESH_TASK刷新！！");
            handler.sendEmptyMessage(2);
            WidgetAlarmScheduler.getInstance(ApplicationManager.appContext).scheduleRefresh();
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_Period".equalsIgnoreCase(action)) {
            // Math.random() is below 1, so the index stays within 0 to length-1; with 5 tips and a
            // draw of 0.73 the index is 3.
            int index = (int) (Math.random() * periodTips.length);
            showNotification(periodTips[index]);
        } else if ("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_PeriodCheck".equalsIgnoreCase(action)) {
            NotifyHelper.checkPeriodTips(context);
        }
    }

    /**
     * Posts the tip under NotifyHelper.NOTIFY_ID, so a later tip replaces an earlier one; tapping
     * it opens ECalendar.
     */
    private void showNotification(String tip) {
        final NotificationCompat.Builder builder = NotificationHelper.createBuilder(appContext);
        Intent intent = new Intent(appContext, ECalendar.class);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(appContext.getString(R.string.app_name3))
                .setContentText(tip)
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setAutoCancel(true)
                .setTicker(tip)
                .setContentIntent(contentIntent);
        notificationManager.notify(NotifyHelper.NOTIFY_ID, builder.build());
    }

    @SuppressWarnings("deprecation")
    private void showHolidayNotice() {
        Intent intent = new Intent(appContext, ECalendar.class);
        intent.putExtra("action", 1);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = NotificationHelper.createBuilder(appContext);
        builder.setContentTitle("注意：明天节假日调休").setContentText("亲，明天要正常上班噢!请检查下你的起床闹钟是否需要调整.")
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setAutoCancel(true)
                .setTicker("明天节假日调休")
                .setContentIntent(contentIntent);

        // Sound, vibration and lights are used from 07:00 to 20:59; outside that window only
        // lights are, so at hour 22 the else branch runs.
        int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (time >= 7 && time < 21) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        notificationManager.notify(100, builder.build());
    }

    /**
     * Arms alarms for the earliest eligible time in noticeList, and every eligible entry sharing
     * that hour and minute gets its own alarm. This relies on loadTodayNotices having sorted the
     * list ascending by time.
     */
    public void showDueNotices() {
        if (noticeList != null) {
            synchronized (noticeList) {
                if (!noticeList.isEmpty()) {
                    settings = AppSettings.getInstance(appContext);
                    sysNoticeEnabled = settings.isSettingFortyOne();
                    alarmNoticeEnabled = settings.isSupported();
                    settings = null;
                    boolean hasSet = false;
                    // These start values are replaced by the first eligible entry before any
                    // comparison, because hasSet stays false until then.
                    int minHour = 0x19;
                    int minMinute = 0x3D;

                    MLog.d(LogTag.TAG, "==start==将所有的提醒进行遍历查看===");
                    for (EcalendarTableDataBean theOne : noticeList) {
                        MLog.d(LogTag.TAG,
                                CalendarUtils.formatDate(ApplicationManager.appContext, theOne.startYear, theOne.startMonth,
                                        theOne.startDate, true)
                                        + "   "
                                        + CalendarUtils.formatTwoDigits(theOne.nextHour)
                                        + ":"
                                        + CalendarUtils.formatTwoDigits(theOne.nextMinute)
                                        + "@"
                                        + (theOne.title.equals("") ? CalendarUtils.getCategoryName(appContext,
                                        theOne.catId) : theOne.title) + "@" + theOne.note);
                        // Entries with subCatId 998 are never armed.
                        if (theOne.subCatId == 998) {
                            continue;
                        }
                        // 系统提醒和闹钟提醒要判断是否开启
                        if (!(theOne.subCatId == 999 ? sysNoticeEnabled
                                : theOne.subCatId == 5001 || alarmNoticeEnabled)) {
                            continue;
                        }
                        if (theOne.isRing == 0) {
                            continue;
                        }
                        // isAfterNow also refreshes the shared date fields on every call.
                        if (!isAfterNow(theOne)) {
                            // 理论上时间应该大于现在的时间，否则就不弹出了
                            continue;
                        }
                        if (theOne.lineType == 8) {
                            // lineType 8 entries are cast to EcalendarTableDataRecordBean;
                            // applyExtraData parses their data so recordData can be checked
                            // against the current time in milliseconds.
                            EcalendarTableDataRecordBean recordBean = (EcalendarTableDataRecordBean) theOne;
                            recordBean.applyExtraData(recordBean.data);
                            // 已过最后发生时间的记录事件不再弹窗
                            if (recordBean.recordData != null && recordBean.recordData.last_happen_date != 0) {
                                if (recordBean.recordData.last_happen_date < Calendar.getInstance()
                                        .getTimeInMillis()) {
                                    continue;
                                }
                            }
                        }

                        // Since the list is sorted, the first entry that gets here has the
                        // earliest remaining time; with eligible times 09:00, 09:00 and 11:30,
                        // only the two 09:00 entries are armed.
                        if (!hasSet) {
                            minHour = theOne.nextHour;
                            minMinute = theOne.nextMinute;
                            hasSet = true;
                        }
                        if (theOne.nextHour == minHour && theOne.nextMinute == minMinute) {
                            // 如果当前对比事件与选中事件时间相同则开启定时
                            MLog.d(LogTag.TAG,
                                    "★开启后台提醒★"
                                            + (theOne.title.equals("") ? CalendarUtils.getCategoryName(appContext,
                                            theOne.catId) : theOne.title)
                                            + "@"
                                            + theOne.note
                                            + "@"
                                            + CalendarUtils.formatTwoDigits(theOne.nextHour)
                                            + ":"
                                            + CalendarUtils.formatTwoDigits(theOne.nextMinute));
                            // When this alarm fires as ShowNotice, the GetNextNotice broadcast
                            // arms the next time in the list.
                            scheduleNotice(appContext, theOne.eventId, theOne.nextHour, theOne.nextMinute);
                        }
                    }
                    MLog.d(LogTag.TAG, "==end==将所有的提醒进行遍历查看===");
                    MLog.d(LogTag.TAG, "                               (分割线)");
                }
            }
        }
    }

    /**
     * True only when the entry's next time is strictly later than now, to the minute; at 14:30 an
     * entry at 14:30 is false and one at 14:31 is true. Only hour and minute are compared.
     */
    private boolean isAfterNow(EcalendarTableDataBean theOne) {
        refreshDate();
        return theOne.nextHour > hour || theOne.nextHour == hour && theOne.nextMinute > minute;
    }

    /**
     * Arms a RTC_WAKEUP alarm for today at hour:minute:00 that carries the id. The request code
     * from getRequestCode(noticeId, 1) is what cancelNoticeAlarm callers compute to cancel it.
     */
    private void scheduleNotice(Context context, int noticeId, int hour, int minute) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_ShowNotice");
        intent.putExtra("id", noticeId);
        PendingIntent pi = PendingIntent.getBroadcast(context,
                CalendarUtils.getRequestCode(context, noticeId, 1), intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        Calendar triggerTime = Calendar.getInstance();
        triggerTime.set(Calendar.HOUR_OF_DAY, hour);
        triggerTime.set(Calendar.MINUTE, minute);
        triggerTime.set(Calendar.SECOND, 0);
        long triggerAtTime = triggerTime.getTimeInMillis();
        CalendarUtils.setExactAlarm(am, AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
    }

    /**
     * Cancel any scheduled alarms for the given cal event
     */
    public static void cancelNoticeAlarm(Context context, int noticeId) {
        // Rebuilds a PendingIntent with the same action and request code that scheduleNotice used;
        // extras play no part in PendingIntent matching, so cancel finds that alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_ShowNotice");
        PendingIntent pi = PendingIntent.getBroadcast(context, noticeId, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    /**
     * Cancels the ShowNotice alarm whose request code is id, the same way cancelNoticeAlarm does.
     */
    public static void cancelNoticeAlarmById(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils.createActionIntent(context,
                "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_ShowNotice");
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    /**
     * Cancels the ShowNotice alarms of events returned by the upcoming-events query for the saved
     * last date, then the fixed request codes -1 to -4.
     */
    private void rescheduleTodayNotices(Context context) {
        CnNongLiManager cdr = new CnNongLiManager();
        // The date is packed as year*10000 + month*100 + day; 20240315 gives 2024, 3 and 15.
        int savedDate = AppSettings.getInstance(context).getLastDate();
        int year = savedDate / 10000;
        int month = (savedDate % 10000) / 100;
        int day = savedDate % 100;
        long[] tmp = cdr.calGongliToNongli(year, month, day);
        int lm = (int) tmp[0];
        int ly = (int) tmp[1];
        int ld = (int) tmp[2];

        try {
            Cursor cursor = CalendarDatabase.getInstance(context).queryUpcomingNextDateEvents(year, month, day, lm, ly, ld, false);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final int noticeId = cursor.getInt(0);
                    // Column 28 holds the type, and rows of type 5001 keep their alarms.
                    int whatType = cursor.getInt(28);
                    if (whatType != 5001) {
                        cancelNoticeAlarm(context, CalendarUtils.getRequestCode(context, noticeId, 1));
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // A query failure is only printed; the fixed codes below are cancelled either way.
            ThrowableExtension.printStackTrace(e);
        }

        cancelNoticeAlarm(context, -1);
        cancelNoticeAlarm(context, -2);
        cancelNoticeAlarm(context, -3);
        cancelNoticeAlarm(context, -4);
    }

    /**
     * Arms the Jiaban broadcast for 19:00:00 today under request code -100.
     */
    private void scheduleHolidayCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils
                .createActionIntent(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_Jiaban");
        PendingIntent pi = PendingIntent.getBroadcast(context, -100, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        Calendar triggerTime = Calendar.getInstance();
        triggerTime.set(Calendar.HOUR_OF_DAY, 0x13);
        triggerTime.set(Calendar.MINUTE, 0);
        triggerTime.set(Calendar.SECOND, 0);
        long triggerAtTime = triggerTime.getTimeInMillis();
        CalendarUtils.setExactAlarm(am, AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
    }

    /**
     * Uses the same action and request code -100 as scheduleHolidayCheck, so it cancels that
     * alarm.
     */
    private void cancelHolidayCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BroadcastUtils
                .createActionIntent(context, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_Jiaban");
        PendingIntent pi = PendingIntent.getBroadcast(context, -100, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }

    /**
     * Date's deprecated getters return local fields: getYear counts from 1900 and getMonth is
     * 0-based, hence the adjustments.
     */
    private void refreshDate() {
        Calendar tc = Calendar.getInstance();
        Date date = tc.getTime();
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
        hour = date.getHours();
        minute = date.getMinutes();
        try {
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so index 0 of zhouX is Sunday's text.
            weekText = appContext.getResources().getStringArray(R.array.zhouX)[tc.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Rebuilds noticeList with today's ring-enabled notices sorted by time, and sets the lunar and
     * day-info texts used by the pinned notification. The lock is held throughout, so
     * showDueNotices on another thread waits for a complete list.
     */
    public void loadTodayNotices() {
        synchronized (noticeList) {
            refreshDate();
            if (lunarManager == null)
                lunarManager = new CnNongLiManager();
            // Result indices used here are 0 for the lunar year, 1 for the month and 2 for the
            // day; a nonzero index 6 marks a leap month, which gets a prefix. Month and day are
            // 1-based, hence the -1 when indexing.
            long[] tmpLunDate = lunarManager.calGongliToNongli(year, month, day);
            lunarYear = (int) tmpLunDate[0];
            if ((int) tmpLunDate[6] == 0) {
                lunarMonthText = CnNongLiManager.lunarMonth[(int) tmpLunDate[1] - 1];
            } else {
                lunarMonthText = "闰" + CnNongLiManager.lunarMonth[(int) tmpLunDate[1] - 1];
            }
            lunarDateText = CnNongLiManager.lunarDate[(int) tmpLunDate[2] - 1];
            EventDataLoader dayEventLoader = new EventDataLoader();
            if (candidateNotices != null) {
                candidateNotices.clear();
            }
            // Loads today and the next three days, then today again with the third boolean set;
            // the filter below keeps only entries whose next date is today.
            candidateNotices
                    .addAll(dayEventLoader.getDayEventsFull(appContext, year, month, day, true, true, false, false));
            Calendar tc = Calendar.getInstance();
            tc.add(Calendar.DAY_OF_MONTH, 1);
            candidateNotices.addAll(dayEventLoader.getDayEventsFull(appContext, tc.get(Calendar.YEAR),
                    (tc.get(Calendar.MONTH) + 1), tc.get(Calendar.DAY_OF_MONTH), true, true, false, false));
            tc.add(Calendar.DAY_OF_MONTH, 1); // 第二天
            candidateNotices.addAll(dayEventLoader.getDayEventsFull(appContext, tc.get(Calendar.YEAR),
                    (tc.get(Calendar.MONTH) + 1), tc.get(Calendar.DAY_OF_MONTH), true, true, false, false));
            tc.add(Calendar.DAY_OF_MONTH, 1); // 第三天
            candidateNotices.addAll(dayEventLoader.getDayEventsFull(appContext, tc.get(Calendar.YEAR),
                    (tc.get(Calendar.MONTH) + 1), tc.get(Calendar.DAY_OF_MONTH), true, true, false, false));
            candidateNotices
                    .addAll(dayEventLoader.getDayEventsFull(appContext, year, month, day, true, true, true, false));
            if (noticeList != null) {
                noticeList.clear();
            } else {
                noticeList = new ArrayList<EcalendarTableDataBean>();
            }
            for (EcalendarTableDataBean event : candidateNotices) {
                MLog.d(LogTag.TAG, "看下后台提醒：" + event.title + "---" + event.note + "---" + event.startYear + "---" + event.startMonth
                        + "---" + event.startDate);
                if (event.isRing == 0) {
                    continue;// 表示该提醒没开启
                }
                // Entries whose flag is 7 are skipped, like those with ring off.
                if (event.flag == 7) {
                    continue;
                }
                // Dates of isNormal 0 entries are converted with nongliToGongli, honouring
                // isLeapMonth, before comparing them with today; other entries compare their
                // next-date fields directly.
                if (event.isNormal == 0) { // 是农历的话 通过对应的农历日期判断需不需要执行
                    if (lunarManager == null) {
                        lunarManager = new CnNongLiManager();
                    }
                    long[] gongli = lunarManager.nongliToGongli(event.nextYear, event.nextMonth, event.nextDate, event.isLeapMonth == 1);
                    if (gongli[0] == year && gongli[1] == month && gongli[2] == day) {
                    } else
                        continue;
                } else {
                    if (event.nextYear == year && event.nextMonth == month && event.nextDate == day) {
                    } else
                        continue;
                }

                // Expanded into one copy per value in timesOfDay, read as minutes since midnight,
                // so 510 gives 08:30.
                if (event.subCatId == 6) { // 喝水
                    EcalendarTableWaterDrugBean theEvent = new EcalendarTableWaterDrugBean();
                    // The JSON round trip gives each copy its own object, so setting nextHour and
                    // nextMinute on one leaves the others untouched.
                    theEvent.fromJson(event.toJson());
                    theEvent.parseTimes(theEvent.data);
                    for (Integer time : theEvent.timesOfDay) {
                        EcalendarTableDataBean sData = new EcalendarTableDataBean();
                        sData.fromJson(theEvent.toJson());
                        sData.nextHour = time / 60;
                        sData.nextMinute = time % 60;
                        noticeList.add(sData);
                    }
                } else {
                    noticeList.add(event);
                }
            }
            // Ascending by nextHour, then nextMinute; Collections.sort is stable, so equal times
            // keep their load order.
            Comparator comp = new TimeComparator();
            Collections.sort(noticeList, comp);
            // Built while the lock is still held and after year and lunarYear are set, because
            // buildNoticeText reads both.
            dayInfoText = buildDayInfo(year, month, day);

        }
    }

    /**
     * Builds the text for today, tomorrow and the day after, adding each part only when
     * buildNoticeText returns text. Today falls back to the second element of getShuJiuOrShufu
     * when it is non-empty. Each CnJieQiManager covers one month, so a new one is made when a day
     * crosses into another month.
     */
    private String buildDayInfo(int year, int month, int day) {
        StringBuffer dayInfo = new StringBuffer();
        EventDataLoader eventDataLoader = new EventDataLoader();

        ArrayList<EcalendarTableDataBean> dayEvent;
        CnJieQiManager theJieQiManager = new CnJieQiManager(year, month);
        Calendar tc = Calendar.getInstance();
        // tc starts at the given date so it can step one day at a time across month and year ends.
        tc.set(year, month - 1, day);

        // 获取今天的信息
        dayEvent = eventDataLoader.getDayEvents(appContext, year, month, day);
        String dayNotice = buildNoticeText(theJieQiManager.getJieQi(day), dayEvent);
        if (!TextUtils.isEmpty(dayNotice)) {
            dayInfo.append("今天:" + dayNotice);
        } else {
            String shuJiuText[] = theJieQiManager.getShuJiuOrShufu(day);
            if (shuJiuText != null) {
                if (shuJiuText.length > 1 && !shuJiuText[1].equals("")) {
                    dayInfo.append("今天:" + shuJiuText[1]);
                }
            }
        }
        dayEvent.clear();

        // 获取第二天的信息
        tc.add(Calendar.DAY_OF_MONTH, 1);
        dayEvent = eventDataLoader.getDayEvents(appContext, tc.get(Calendar.YEAR),
                (tc.get(Calendar.MONTH) + 1), tc.get(Calendar.DAY_OF_MONTH));
        // For 31 January, tomorrow is 1 February, so a manager for February is created.
        if ((tc.get(Calendar.MONTH) + 1) != month) {
            theJieQiManager = new CnJieQiManager(tc.get(Calendar.YEAR), tc.get(Calendar.MONTH) + 1);
        }
        dayNotice = buildNoticeText(theJieQiManager.getJieQi(tc.get(Calendar.DAY_OF_MONTH)), dayEvent);
        if (!TextUtils.isEmpty(dayNotice)) {
            dayInfo.append(" " + "明天:" + dayNotice);
        }
        dayEvent.clear();

        // 获取第三天的信息
        int thirdMonth = tc.get(Calendar.MONTH) + 1; // 记录第二天的月份
        tc.add(Calendar.DAY_OF_MONTH, 1);
        dayEvent = eventDataLoader.getDayEvents(appContext, tc.get(Calendar.YEAR),
                (tc.get(Calendar.MONTH) + 1), tc.get(Calendar.DAY_OF_MONTH));
        // 根据月份是否跳跃 处理标记天数的类
        if ((tc.get(Calendar.MONTH) + 1) != thirdMonth) {
            theJieQiManager = new CnJieQiManager(tc.get(Calendar.YEAR), tc.get(Calendar.MONTH) + 1);
        }
        dayNotice = buildNoticeText(theJieQiManager.getJieQi(tc.get(Calendar.DAY_OF_MONTH)), dayEvent);
        if (!TextUtils.isEmpty(dayNotice)) {
            dayInfo.append(" " + "后天:" + dayNotice);
        }
        dayEvent.clear();
        System.gc();

        return dayInfo.toString();
    }

    /**
     * Concatenates display text for one day's events, walking the list from its last element to
     * its first. Non-empty jieqi text is written once, just before the first entry whose subCatId
     * is neither 998 nor 999, and is left out if only those appear.
     */
    public String buildNoticeText(String jieqi, ArrayList<EcalendarTableDataBean> list) {
        StringBuilder dayNotice = new StringBuilder();
        int siz = list.size();
        // isJie starts true when jieqi is empty, so nothing is inserted in that case.
        boolean isJie = TextUtils.isEmpty(jieqi);
        for (int i = siz - 1; i >= 0; --i) {
            EcalendarTableDataBean sData = list.get(i);
            if (!isJie && sData.subCatId != 998
                    && sData.subCatId != 999) {
                dayNotice.append(jieqi + " ");
                isJie = true;
            }
            if (sData.subCatId == 1003
                    || sData.subCatId == 1004
                    || sData.subCatId == 1005) {
                // For 1003 and 1004 the year count uses the Gregorian year when isNormal is 1,
                // otherwise lunarYear; year 2024 with startYear 1990 passes 34 to
                // getYearCountText. A startYear of 0 or less skips the count.
                int currentYear = 0;
                if (sData.subCatId == 1003) {
                    currentYear = sData.isNormal == 1 ? year : lunarYear;
                    dayNotice.append(sData.title);
                    if (sData.startYear > 0) {
                        dayNotice.append(CalendarUtils.getYearCountText(
                                currentYear - sData.startYear, sData.subCatId));
                    } else {
                        dayNotice.append(" ");
                    }
                } else if (sData.subCatId == 1004) {
                    currentYear = sData.isNormal == 1 ? year : lunarYear;
                    if (TextUtils.isEmpty(sData.title)) {
                        // A missing title is replaced on the bean itself with the catid_name5
                        // string.
                        sData.title = appContext.getString(R.string.catid_name5);
                    }
                    if (sData.startYear > 0) {
                        dayNotice
                                .append(sData.title
                                        + CalendarUtils.getYearCountText(currentYear
                                        - sData.startYear, sData.subCatId));
                    } else {
                        dayNotice.append(sData.title);
                    }
                } else {
                    dayNotice.append(sData.title + " ");
                }

            } else if (sData.subCatId == 1000) {
                // 判断是不是全天事件 如果是的 跳过时间段

                boolean isAllDay = false;
                // isAllDayTask is read from the data JSON; on malformed JSON the error is printed
                // and the entry is shown as timed.
                try {
                    JSONObject object = new JSONObject(sData.data);
                    if (object.has("isAllDayTask")) {
                        isAllDay = object.getBoolean("isAllDayTask");
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (isAllDay) {
                    // All-day tasks get a fixed 10:00 prefix, while timed ones show HH:MM-title
                    // from startHour and startMinute.
                    dayNotice.append("10:00" + sData.title + " ");
                } else {
                    dayNotice.append(CalendarUtils.formatTwoDigits(sData.startHour) + ":" + CalendarUtils.formatTwoDigits(sData.startMinute)
                            + "-" + sData.title + " ");
                }
            } else if (sData.subCatId == 8001) {
                try {
                    // Cast to EcalendarTableDataRecordBean, with the note shown when the title is
                    // empty; any exception, such as a failed cast, is logged and the entry adds
                    // nothing.
                    EcalendarTableDataRecordBean recordbean = (EcalendarTableDataRecordBean) sData;
                    if (recordbean.isAllDay) {
                        dayNotice
                                .append(((TextUtils.isEmpty(sData.title)) ? sData.note : sData.title) + " ");
                    } else {
                        dayNotice.append(CalendarUtils.formatTwoDigits(sData.startHour) + ":" + CalendarUtils.formatTwoDigits(sData.startMinute)
                                + "-" + ((TextUtils.isEmpty(sData.title)) ? sData.note : sData.title) + " ");
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            } else if (sData.subCatId != 8002
                    && sData.subCatId != 4001) {
                // Entries with subCatId 8002 or 4001 add nothing; every other type adds its title.
                dayNotice.append(sData.title + " ");
            }
        }
        return dayNotice.toString();
    }

	/**
	 * Orders notices by nextHour, then nextMinute, ignoring dates; equal times compare as 0.
	 */
	class TimeComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			return compareByTime((EcalendarTableDataBean) arg0,
					(EcalendarTableDataBean) arg1);
		}

		public int compareByTime(EcalendarTableDataBean arg0,
				EcalendarTableDataBean arg1) {
			if (arg0.nextHour > arg1.nextHour)
				return 1; // 1>2
			else if (arg0.nextHour < arg1.nextHour)
				return -1; // 1<2
			else {
				if (arg0.nextMinute > arg1.nextMinute)
					return 1;
				else if (arg0.nextMinute < arg1.nextMinute)
					return -1;
				else
					return 0;
			}
		}
	}

	/**
	 * The lock only covers starting the thread; loading and arming run on the new thread, so
	 * callers return before noticeList is rebuilt.
	 */
	private synchronized void reloadNotices() {
		new Thread(new Runnable() {
			public void run() {
				loadTodayNotices();
				showDueNotices();
			}
		}).start();
	}

	/**
	 * Runs on BackgroundExecutor for GETNEEDREMINDID broadcasts. When alarmId is -1, the value
	 * used for a missing extra, no reminder is shown, but the READNEXTALARM task is still queued.
	 */
	private void handleAlarm(final Context context, final Intent intent) {

		if (remindManager == null) {
			remindManager = AlarmTimeCalculator.getInstance(context);
		}
		remindManager.setActive(true);

		final int alarmId = intent.getIntExtra("alarmId", -1);
		final boolean isDelay = intent.getBooleanExtra("isDelay", false);
		if (alarmId != -1) {
			WakeLockHelper.acquire(context);

			// When isDelay is set, refreshOtherData(alarmId) runs before the screen check and the
			// reminder load.
			if (isDelay) {
				CalendarDatabase.getInstance(appContext).refreshOtherData(alarmId);
			}
			RemindHelper.checkScreenState(context, new RemindHelper.RemindCallback() {

				@Override
				public void onResult(boolean isFullScreen, boolean isPortrait) {
					// Same screen-state split as in the ShowNotice branch, but errors are ignored
					// and no GetNextNotice is sent; readNextAlarmTask below follows up instead.
					if (isFullScreen && isPortrait) {
						RemindHelper.loadRemind(context, alarmId, false, new RemindListener() {

							@Override
							public void onError(String msg) {
							}

							@Override
							public void onDataLoaded(Object obj) {
								MLog.e("检测到全屏且横屏 只弹通知栏 " + alarmId);
								if (obj != null) {
									EcalendarTableDataBean sData = (EcalendarTableDataBean) obj;
									String content = "";
									if (!TextUtils.isEmpty(sData.title)) {
										content = sData.title;
									} else {
										if (!TextUtils.isEmpty(sData.note)) {
											content = sData.note;
										} else {
											content = CalendarUtils.getCategoryName(context, sData.subCatId);
										}
									}
									RemindHelper.showReminder(sData.eventId, content, context, false);
								}
							}
						});
					} else {
						MLog.e("不是全屏且横屏 弹出提醒界面 " + alarmId);
						Intent remindIntent = new Intent(context, AlarmRemindActivity.class);
						remindIntent.putExtra("festvial_id", alarmId);
						remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						remindIntent.setAction("action_" + alarmId + System.currentTimeMillis());
						context.startActivity(remindIntent);
					}
				}
			});
		}

		// Removing before posting collapses alarms handled within 1000 ms into one broadcast; the
		// task runs on the handler's looper thread.
		handler.removeCallbacks(readNextAlarmTask);
		handler.postDelayed(readNextAlarmTask, 1000);
	}
}
