/*
 * Full-screen reminder screen that wakes the device, can show over the lock screen, loads one
 * calendar event through AlarmRemindPresenter on a background thread, and then rings, posts an
 * ongoing notification and fills its texts in onDataLoaded. A ChannelHandler carries the UI work
 * to one place: auto-snooze, stopping and restarting the bobbing animation, and swapping the cover
 * image for a time-windowed ad fetched from PeacockManager. The user leaves by a swipe (one end
 * state opens the event's detail page, the other just closes), the close button or snooze, which
 * re-arms an exact AlarmManager broadcast; the back key is swallowed. Screens for the same event
 * close each other through a broadcast, and a show-when-locked instance destroyed within two
 * seconds without a user action relaunches itself without that flag.
 */
package cn.ralvitor.ecalendar.remind;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ChannelManager.ChannelHandler;
import cn.ralvitor.ecalendar.manager.ChannelManager.HandlerCallback;
import cn.ralvitor.ecalendar.module.ugc.ui.BirthDayActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.service.PushServiceManager;
import cn.ralvitor.ecalendar.service.RingService;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

// 提醒闹钟页面
public class AlarmRemindActivity extends EFragmentActivity implements View.OnClickListener, HandlerCallback, AlarmRemindView {
    /**
     * Message codes handled in handlerMessage; MSG_ID_SNOOZE is also removed in snooze and dismiss
     * so a pending auto-snooze cannot fire after the user has acted.
     */
    private static final int MSG_ID_SNOOZE = 1001;
    private static final int MSG_ID_STOP_ANIMATION = 1002;
    private static final int MSG_ID_START_ANIMATION = 1003;
    private static final int MSG_ID_REFRESH_COVER = 1004;

    private Activity activity;
    private CloseReceiver closeReceiver;

    /**
     * Event id from the launching intent; stays -1 when the extra is absent, and is passed
     * unchanged to the presenter and to a relaunch in onDestroy.
     */
    private int festivalId = -1;
    private EcalendarTableDataBean remindData = null;
    /**
     * Snooze length in seconds read from the event's JSON "interval"; 0 means none was stored, and
     * snooze then falls back to 10 minutes.
     */
    private int snoozeInterval = 0;
    /**
     * When true the screen neither posts its own notification nor starts RingService in
     * showUgcView.
     */
    private boolean fromNotification = false;

    /**
     * adLoaded means the presenter supplied an ad bean; adShown means that ad's image actually
     * finished loading, which also blocks the PeacockManager cover from replacing it.
     */
    private boolean adLoaded = false;
    private boolean adShown = false;

    /**
     * Set only by the STOP_ANIMATION message, so onScrolled posts at most one stop until the
     * animation is restarted.
     */
    private boolean animationPaused = false;
    /**
     * Set by close; onDestroy relaunches the screen only while this is still false.
     */
    private boolean finishedByUser = false;
    /**
     * Creation time in milliseconds, compared in onDestroy against a two-second window.
     */
    private long createTime = 0;

    private boolean showWhenLocked = true;

    private AdDex24Bean adBean;

    private RemindScrollView scrollView;
    private LinearLayout alarmLayout;
    private TextView tipsText;
    private TextView titleText;
    private TextView closeText;
    private TextView timeText;
    private TextView remarkText;
    private TextView snoozeText;
    private TextView countdownText;
    private ETNetworkCustomView coverView;
    private ImageView closeImage;
    private TextView secondTimeText;

    private ChannelHandler handler = new ChannelHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();

        // Defaults to true; the relaunch in onDestroy passes false, so the relaunched screen skips
        // FLAG_SHOW_WHEN_LOCKED and cannot relaunch again.
        showWhenLocked = getIntent().getBooleanExtra("isActivityShowWhenLocked", true);

        activity = this;
        Window window = getWindow();

        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // The screen is turned on and kept allowed to lock in every case; only showing over the
        // keyguard depends on the intent flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                // Broadcasts this event id on the close action before any receiver of this
                // instance exists, since CloseReceiver is registered only later in onDataLoaded;
                // other screens whose loaded event has this id close themselves.
                festivalId = b.getInt("festvial_id", -1);
                Intent closeIntent = new Intent("Action_closeCurrentActivity");
                closeIntent.putExtra("noticeId", festivalId);
                BroadcastUtils.sendBroadcastIntent(this, closeIntent);
                fromNotification = b.getBoolean("isFromNotifycation", false);
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // The layout and views must exist before loadAd and the presenter run, because their
        // results are posted back to these views.
        setContentView(R.layout.activity_alarm_remind);
        initViews();
        loadAd();
        presenter = new AlarmRemindPresenter(this, activity);

        // The event is loaded off the main thread; the results come back through the
        // AlarmRemindView methods below (onDataLoaded, showAdData, showDefaultContent,
        // onDataDeleted).
        new Thread(new Runnable() {
            @Override
            public void run() {
                presenter.loadFestival(festivalId);
            }
        }).start();
    }

    /**
     * Looks up every view used later and wires the two clickable ones, the snooze text and the
     * close image, to onClick; the cover starts with the default background until an ad image
     * replaces it.
     */
    private void initViews() {
        setupRootView((RelativeLayout) findViewById(R.id.rl_root_2));
        scrollView = (RemindScrollView) findViewById(R.id.remind_scroll);
        scrollView.setScrollOnListener(scrollListener);

        alarmLayout = (LinearLayout) findViewById(R.id.ll_alarm_remind);
        titleText = (TextView) findViewById(R.id.text_title);
        timeText = (TextView) findViewById(R.id.text_time);
        remarkText = (TextView) findViewById(R.id.text_remark);
        snoozeText = (TextView) findViewById(R.id.text_snooze);
        snoozeText.setOnClickListener(this);
        coverView = (ETNetworkCustomView) findViewById(R.id.iv_cover);
        coverView.setImageResource(R.drawable.remind_default_bg);
        tipsText = (TextView) findViewById(R.id.text_tips);
        closeText = (TextView) findViewById(R.id.text_close);
        secondTimeText = (TextView) findViewById(R.id.text_time_2);
        countdownText = (TextView) findViewById(R.id.text_Countdown);

        closeImage = (ImageView) findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);

        // Gives the countdown badge a rounded background (radius 4) filled and stroked with the
        // theme color.
        CalendarUtils.setRoundBackground(countdownText, 4, ThemeColors.THEME_COLOR, ThemeColors.THEME_COLOR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void handlerMessage(Message msg) {
        if (isFinishing()) return;
        switch (msg.what) {
            case MSG_ID_SNOOZE:
                snooze();
                break;
            case MSG_ID_STOP_ANIMATION:
                alarmLayout.clearAnimation();
                animationPaused = true;
                break;
            case MSG_ID_START_ANIMATION:
                // The restart is skipped while the activity is paused; onResume posts
                // START_ANIMATION again when animationPaused is still set.
                if (!paused) {
                    MLog.d("alarmRemind-- MSG_START_ANIMATION");
                    animationPaused = false;
                    startAnimation();
                }
                break;
            case MSG_ID_REFRESH_COVER:
                // An ad image from showAdData that has already loaded wins over this cover,
                // whichever result arrives first.
                if (adShown) break;
                AdDex24Bean adBean = (AdDex24Bean) msg.obj;
                if (adBean != null) {
                    coverView.loadImage(adBean.banner, R.drawable.remind_default_bg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On a worker thread, asks PeacockManager for the "drop_screen" ad list and posts the first
     * entry whose startTime <= now <= endTime as MSG_ID_REFRESH_COVER; e.g. with now = 1500 and
     * entries [1000..1200] and [1400..2000], the second is posted and the loop returns, and with
     * no match nothing is posted and the default cover stays.
     */
    private void loadAd() {
        final PeacockManager peacockManager = PeacockManager.getInstance(getApplicationContext(), ThemeColors.PEACOCK_APP_ID);
        new Thread(() -> {
            AdListBean lb = AdListBean.parse(peacockManager.getCommonADJSONData(ApplicationManager.appContext, 28, "drop_screen", false), AppPreferences.getInstance(activity));
            if (lb != null && lb.adList.size() > 0) {
                long now = Calendar.getInstance().getTimeInMillis();
                for (int i = 0; i < lb.adList.size(); i++) {
                    AdDex24Bean bean24 = lb.adList.get(i);
                    if (bean24.startTime <= now && bean24.endTime >= now) {
                        handler.obtainMessage(MSG_ID_REFRESH_COVER, bean24).sendToTarget();
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the end state of a swipe on RemindScrollView: -1 stops the ring and opens the
     * detail page, 1 stops the ring, cancels the alarm and closes, and 0 means the content
     * returned to rest.
     */
    private RemindScrollView.ScrollListener scrollListener = new RemindScrollView.ScrollListener() {
        @Override
        public void onSwipeStateChanged(int state) {
            if (state == -1) {
                dismiss();
            } else if (state == 1) {
                stopRing("向下滑动关闭");
                cancelNotification();
                close();
            } else if (state == 0) {
                // A 10 ms delay lets the scroll settle before the bobbing animation restarts; the
                // snooze text is brought back unless the event has subCatId 999 or 998, which
                // never show it.
                handler.sendEmptyMessageDelayed(MSG_ID_START_ANIMATION, 10);
                if (remindData != null && (remindData.subCatId == 999 || remindData.subCatId == 998)) {
                    snoozeText.setVisibility(View.GONE);
                } else {
                    snoozeText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrolled(float offset) {
            // Any scroll movement halts the animation once and hides the snooze text so it cannot
            // be tapped mid-swipe.
            if (!animationPaused) {
                handler.sendEmptyMessage(MSG_ID_STOP_ANIMATION);
            }
            if (snoozeText.getVisibility() == View.VISIBLE) {
                snoozeText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stops the ringing by stopping RingService; the argument is only written to the log.
     */
    private void stopRing(String log) {
        stopService(new Intent(this, RingService.class));
        MLog.e("关闭提醒声音---->" + log);
    }

    /**
     * Moves alarmLayout up by 10 dp and back over 500 ms each way, repeating without end; clearing
     * first keeps only one animation attached to the layout.
     */
    private void startAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -CalendarUtils.dipToPx(activity, 10.0F));
        animation.setDuration(500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        alarmLayout.clearAnimation();
        alarmLayout.setAnimation(animation);
        animation.start();
    }

    /**
     * True between onPause and onResume; gates START_ANIMATION so the animation is not run while
     * the screen is not in front.
     */
    private boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The countdown is recomputed on each resume because time has passed since it was last
        // shown; it stays hidden until remindData is loaded.
        updateCountdown();
        if (animationPaused && handler != null) {
            handler.sendEmptyMessage(MSG_ID_START_ANIMATION);
        }
        MLog.d("alarmRemind-- onResume");
        AdEventTracker.trackEvent("page_view", -100L, 6, 0, "", "");
    }

    @Override
    protected void onPause() {
        paused = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ID_STOP_ANIMATION);
        }
        super.onPause();
    }

    /**
     * Marks the exit as user-driven so onDestroy will not relaunch the screen; every exit path in
     * this class goes through here.
     */
    @Override
    public void close() {
        finishedByUser = true;
        super.close();
    }

    @Override
    protected void onDestroy() {
        // closeReceiver is null when the event never loaded, in which case there is nothing to
        // unregister.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
        // Only a screen created with showWhenLocked, not closed through close, and destroyed less
        // than 2000 ms after onCreate is restarted, with the same event id and notification flag
        // but with show-when-locked off, in a new task.
        if (!finishedByUser && showWhenLocked && System.currentTimeMillis() - createTime < 2 * 1000) {
            Intent intent = new Intent(getApplicationContext(), AlarmRemindActivity.class);
            intent.putExtra("isActivityShowWhenLocked", false);
            intent.putExtra("festvial_id", festivalId);
            intent.putExtra("isFromNotifycation", fromNotification);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button behaves like swipe state 1: stop the ring, cancel the alarm, close
        // without opening details.
        if (v == closeImage) {
            stopRing("点击关闭按钮");
            cancelNotification();
            close();
        } else if (v == snoozeText) {
            snooze();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A BACK key-down is consumed, so the back key cannot dismiss the reminder; the user must
        // swipe, snooze or tap close.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showDefaultContent() {
        adLoaded = false;
        tipsText.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        updateRemark();
    }

    @Override
    public void showAdData(AdDex24Bean adBean) {
        if (adBean != null) {
            this.adBean = adBean;
            adLoaded = true;
            if (!TextUtils.isEmpty(adBean.landingUrl)) {
                String[] imgs = adBean.landingUrl.split(",");
                if (imgs.length > 0) {
                    coverView.loadImage(imgs[0], R.drawable.remind_default_bg, new ETNetCustomView.LoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetCustomView view) {
                            // adShown and the "view" event are recorded only after the image has
                            // loaded; a failed load leaves the default cover and records nothing.
                            adShown = true;
                            AdEventTracker.trackEvent("view", AlarmRemindActivity.this.adBean.adId, 6, AlarmRemindActivity.this.adBean.limitHour, "", "");
                        }

                        @Override
                        public void onLoadFailed(ETNetCustomView view, String error) {

                        }
                    });
                }
            }
            if (!TextUtils.isEmpty(adBean.coverUrl)) {
                tipsText.setText(adBean.coverUrl + getResources().getString(R.string.notice_u));
            } else {
                tipsText.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
            }
            if (!TextUtils.isEmpty(adBean.title)) {
                remarkText.setVisibility(View.VISIBLE);
                remarkText.setText(adBean.title);
            } else {
                updateRemark();
            }
        } else {
            adLoaded = false;
            tipsText.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        }
    }

    /**
     * Both switches return false, turning off the base screen's ads and swipe-back for this
     * activity, so only the RemindScrollView swipe can leave it.
     */
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Closes this screen when a close-action broadcast carries the id of the event it is showing;
     * before remindData is loaded it ignores every broadcast.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Action_closeCurrentActivity".equals(intent.getAction())) {
                int noticeId = intent.getIntExtra("noticeId", -1);
                if (remindData != null && remindData.eventId == noticeId) {
                    close();
                }
            }
        }
    }

    @Override
    public void onDataLoaded(Object obj) {
        closeReceiver = new CloseReceiver();
        IntentFilter closeFilter = new IntentFilter("Action_closeCurrentActivity");
        registerReceiver(closeReceiver, closeFilter);
        remindData = (EcalendarTableDataBean) obj;
        showUgcView();
        updateCountdown();

        if (!paused) {
            handler.sendEmptyMessage(MSG_ID_START_ANIMATION);
        }
    }

    /**
     * Stops the ring and, when an event is loaded, arms one exact RTC_WAKEUP broadcast for later,
     * also hands the time to PushServiceManager, and shows it in a toast; the screen closes even
     * without an event.
     */
    public void snooze() {
        if (handler != null) {
            handler.removeMessages(MSG_ID_SNOOZE);
        }
        stopRing("延迟5分钟导致铃声关闭");
        if (remindData != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent();
            // subCatId 5001 goes back through the alarm-id action, every other event through the
            // show-notice action; both carry isDelay so the receiver can tell a snoozed firing.
            if (remindData.subCatId == 5001) {
                i.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID");
                i.putExtra("alarmId", remindData.eventId);
                i.putExtra("isDelay", true);
            } else {
                i.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_ShowNotice");
                i.putExtra("id", remindData.eventId);
                i.putExtra("isDelay", true);
            }

            i.setPackage(activity.getPackageName());
            // The request code is derived from the event id, and FLAG_CANCEL_CURRENT replaces any
            // earlier pending broadcast with the same code instead of adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(activity, CalendarUtils.getRequestCode(activity, remindData.eventId, 1), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar cal = Calendar.getInstance();
            // Seconds are cleared, then the interval is added in whole minutes: with
            // snoozeInterval 300 and the clock at 08:17:42 the alarm is set for 08:22:00, and with
            // snoozeInterval 0 for 08:27:00.
            cal.set(Calendar.SECOND, 0);
            if (snoozeInterval != 0) {
                cal.add(Calendar.MINUTE, snoozeInterval / 60);
            } else {
                cal.add(Calendar.MINUTE, 10);
            }

            // For subCatId 5001 the snooze time is also written to the event's stored data as
            // "snoozeAtTime", keyed by event id.
            if (remindData.subCatId == 5001) {
                CalendarDatabase database = CalendarDatabase.getInstance(activity);
                JSONObject object = new JSONObject();
                try {
                    object.put("snoozeAtTime", cal.getTimeInMillis());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                database.updateOtherData(remindData.eventId, object.toString());
            }

            CalendarUtils.setExactAlarm(am, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            PushServiceManager.getInstance().scheduleSnooze(cal.getTimeInMillis(), remindData, getApplicationContext());
            // The toast shows the snooze time as a formatted date (Calendar months are 0-based,
            // hence +1) followed by HH:mm.
            CalendarUtils.showToast(ApplicationManager.appContext, ApplicationManager.appContext.getString(R.string.next_noticetime_is)
                    + CalendarUtils.formatDate(ApplicationManager.appContext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), true)
                    + CalendarUtils.formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":" + CalendarUtils.formatTwoDigits(cal.get(Calendar.MINUTE)));
        }

        close();
    }

    /**
     * Ends the reminder and opens the event's detail page; unlike snooze nothing is re-armed, and
     * openDetailPage cancels the event's alarm.
     */
    public void dismiss() {
        if (handler != null) {
            handler.removeMessages(MSG_ID_SNOOZE);
        }
        stopRing("关闭提醒导致铃声关闭");
        openDetailPage();
        close();
    }

    @Override
    public void onDataDeleted() {
        CalendarUtils.showToast(ApplicationManager.appContext, ApplicationManager.appContext.getString(R.string.data_has_been_del));
        close();
    }

    /**
     * 打开详情
     */
    private void openDetailPage() {
        // Chooses a destination by subCatId first and lineType second: 5001 opens nothing; 999/998
        // opens the loaded ad when ETADLayout accepts it and otherwise the festival web page at
        // the event's start date; lineType 2 opens the birthday page for 1003 and the festival
        // page for 1004/1005 (other lineType 2 events open nothing); lineType 4 opens the add
        // screen with selectType 6; everything else opens the record details.
        if (remindData != null) {
            if (remindData.subCatId == 5001) {

            } else if (remindData.subCatId == 999 || remindData.subCatId == 998) {
                ETADLayout adLayoutNoticeRecord = new ETADLayout(activity);
                if (adLoaded && adBean != null && adLayoutNoticeRecord.openAd(adBean)) {
                    AdEventTracker.trackEvent("click", adBean.adId, 6, adBean.limitHour, "", "");
                } else {
                    Intent festivalIntent = new Intent(activity, FestivalDetailWebActivity.class);
                    festivalIntent.putExtra("year", remindData.startYear);
                    festivalIntent.putExtra("month", remindData.startMonth);
                    festivalIntent.putExtra("date", remindData.startDate);
                    festivalIntent.putExtra("dataId", remindData.eventId);
                    festivalIntent.putExtra("isComeRemind", true);
                    festivalIntent.putExtra(ECalendar.ACTIVITY_SOURCE, AlarmRemindActivity.class.getName() + "_festival");
                    activity.startActivity(festivalIntent);
                }
            } else if (remindData.lineType == 2) {
                if (remindData.subCatId == 1003) {
                    Intent birthdayIntent = new Intent(activity, BirthDayActivity.class);
                    birthdayIntent.putExtra("dataId", remindData.eventId);
                    birthdayIntent.putExtra("sub_catid", remindData.subCatId);
                    birthdayIntent.putExtra("isComeRemind", true);
                    birthdayIntent.putExtra(ECalendar.ACTIVITY_SOURCE, AlarmRemindActivity.class.getName() + "_ugc");
                    activity.startActivity(birthdayIntent);
                } else if (remindData.subCatId == 1005 || remindData.subCatId == 1004) {
                    Intent festivalIntent = new Intent(activity, FestivalDetailActivity.class);
                    festivalIntent.putExtra("dataId", remindData.eventId);
                    festivalIntent.putExtra("sub_catid", remindData.subCatId);
                    festivalIntent.putExtra("isComeRemind", true);
                    festivalIntent.putExtra(ECalendar.ACTIVITY_SOURCE, AlarmRemindActivity.class.getName() + "_ugc");
                    activity.startActivity(festivalIntent);
                }
            } else if (remindData.lineType == 4) {
                Intent addIntent = new Intent(activity, UGCDataAddActivity.class);
                addIntent.putExtra("selectType", 6);
                addIntent.putExtra("data_id", remindData.eventId);
                activity.startActivity(addIntent);
            } else {
                Intent intent = new Intent(activity, RecordsDetailsActivity.class);
                intent.putExtra("noteId", remindData.eventId);
                intent.putExtra("isSysCalendar", remindData.isSysCalendar);
                intent.putExtra("sub_catid", remindData.subCatId);
                intent.putExtra("line_type", remindData.lineType);
                intent.putExtra("isComeRemind", true);
                intent.putExtra(ECalendar.ACTIVITY_SOURCE, AlarmRemindActivity.class.getName() + "_ugc");
                // For system-calendar events the helper is handed over through
                // AppState.currentEvent, which requires remindData to be an
                // EcalendarTableDataRecordBean here.
                if (remindData.isSysCalendar) {
                    AppState.currentEvent = ((EcalendarTableDataRecordBean) remindData).calendarHelper;
                }
                activity.startActivity(intent);
            }
            // Negative event ids are used as-is; other ids are mapped through getRequestCode, the
            // same code the snooze PendingIntent uses.
            if (remindData.eventId < 0) {
                PushServiceManager.getInstance().cancelAlarm(getApplicationContext(), remindData.eventId);
            } else {
                PushServiceManager.getInstance().cancelAlarm(getApplicationContext(), CalendarUtils.getRequestCode(activity, remindData.eventId, 1));
            }
        }
    }

    /**
     * Cancels the event's alarm through PushServiceManager using the same id mapping as
     * openDetailPage; does nothing before the event is loaded.
     */
    private void cancelNotification() {
        if (remindData != null) {
            if (remindData.eventId < 0) {
                PushServiceManager.getInstance().cancelAlarm(getApplicationContext(), remindData.eventId);
            } else {
                PushServiceManager.getInstance().cancelAlarm(getApplicationContext(), CalendarUtils.getRequestCode(activity, remindData.eventId, 1));
            }
        }
    }

    //显示通知
    private void showNotification(int festivalId, String title, Context c) {
        Intent i = new Intent(c, AlarmRemindActivity.class);
        Bundle b = new Bundle();
        b.putInt("festvial_id", festivalId);
        // Only subCatId 5001 reopens with isFromNotifycation false, so reopening it from the
        // notification rings again; other events reopen silently.
        if (remindData != null && remindData.subCatId == 5001) {
            i.putExtra("isFromNotifycation", false);
        } else {
            i.putExtra("isFromNotifycation", true);
        }
        i.putExtras(b);
        // Ids above zero become getRequestCode(id, 1); zero and negative ids are used directly as
        // request code and notification id.
        if (festivalId > 0) {
            festivalId = CalendarUtils.getRequestCode(activity, festivalId, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(c, festivalId, i, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(this);

        builder.setContentTitle(title)
                .setContentText(c.getString(R.string.notice_notify_text))
                .setSmallIcon(CalendarUtils.getNotificationIcon())
                .setAutoCancel(true)
                .setTicker(title)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // Only the default lights are requested, so the notification itself adds no sound or
        // vibration; the ringing comes from RingService.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(festivalId, notification);
    }

    //按标题长度调整字号
    private void adjustTitleSize(String title) {
        int availableWidth = ThemeColors.SCREEN_WIDTH - CalendarUtils.dipToPx(this, 76.0F);
        int titleSize = CalendarUtils.dipToPx(this, 27.0F);
        Typeface typeface = Typeface.DEFAULT;
        // An empty title skips measuring and keeps 27 dp in the regular face; the size is set in
        // pixels because dipToPx already converted it.
        if (!TextUtils.isEmpty(title)) {
            TextPaint paint = new TextPaint();
            paint.setTextSize(titleSize);
            if (paint.measureText(title) > availableWidth) {
                titleSize = CalendarUtils.dipToPx(this, 18.0F);
                typeface = Typeface.DEFAULT_BOLD;
            }
        }
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleText.setTypeface(typeface);
    }

    /**
     * Fills the reminder views once remindData is loaded and chooses per subCatId which snooze,
     * close and tip texts to show; it requires remindData to be non-null.
     */
    private void showUgcView() {
        MLog.d("alarmRemind-- showUGCView");
        // The notification text is the title, else the note, else the category name; screens
        // opened from the notification skip notifying and ringing because that already happened.
        if (!fromNotification) {
            String showText;
            if (!TextUtils.isEmpty(remindData.title)) {
                showText = remindData.title;
            } else if (!TextUtils.isEmpty(remindData.note)) {
                showText = remindData.note;
            } else {
                showText = CalendarUtils.getCategoryName(this, remindData.subCatId);
            }

            showNotification(remindData.eventId, showText, getApplicationContext());
            Intent i = new Intent(activity, RingService.class);
            // RingService is told whether this is a notice sound (any subCatId except 5001); only
            // 5001 passes its own ring path and ring switch.
            i.putExtra("isNotice", remindData.subCatId != 5001);
            if (remindData.subCatId == 5001) {
                i.putExtra("ringPath", remindData.ring);
                i.putExtra("ringState", remindData.isRing);
            }
            try {
                startService(i);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        if (remindData.subCatId == 5001) {
            try {
                JSONObject object = new JSONObject(remindData.data);
                // optInt returns 0 when "interval" is missing; a JSON parse failure also leaves
                // snoozeInterval at 0, and the 10-minute label and fallback apply.
                snoozeInterval = object.optInt("interval");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            snoozeText.setVisibility(View.VISIBLE);
            if (snoozeInterval != 0) {
                snoozeText.setText(getString(R.string.snoozesomemin, snoozeInterval / 60));
                // With a stored interval, the reminder snoozes itself if nobody acts within 60
                // seconds; without one it only snoozes when tapped.
                handler.sendEmptyMessageDelayed(MSG_ID_SNOOZE, 60 * 1000);
            } else {
                snoozeText.setText(getString(R.string.snoozesomemin, 10));
            }
            closeText.setText(R.string.remind_tips_2);
            tipsText.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        } else if (remindData.subCatId == 999 || remindData.subCatId == 998) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    if (remindData.isNormal == 0) {
                        // When isNormal is 0 the next date is in the lunar calendar and is
                        // converted to a Gregorian year, month and day first; Calendar.set takes a
                        // 0-based month, hence the -1 in both branches.
                        long[] gongli = new CnNongLiManager().nongliToGongli(remindData.nextYear, remindData.nextMonth, remindData.nextDate, remindData.isLeapMonth == 1);
                        c.set((int) gongli[0], (int) gongli[1] - 1, (int) gongli[2]);
                    } else {
                        c.set(remindData.nextYear, remindData.nextMonth - 1, remindData.nextDate);
                    }
                    // The conversion and date maths run off the main thread, and the target time
                    // in milliseconds is handed to the presenter.
                    presenter.updateTargetTime(c.getTimeInMillis());
                }
            }).start();
            closeText.setText(R.string.remind_tips_1);
            snoozeText.setVisibility(View.GONE);
        } else if (remindData.subCatId == 1003 || remindData.subCatId == 1005 || remindData.subCatId == 1004) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The presenter is queried off the main thread for the subCatId 1003/1004/1005
                    // events; these show a 10-minute delay label.
                    presenter.updateSubCategory(remindData.subCatId);
                }
            }).start();
            closeText.setText(R.string.remind_tips_1);
            snoozeText.setVisibility(View.VISIBLE);
            snoozeText.setText(getString(R.string.delaysomemin, 10));
        } else {
            closeText.setText(R.string.remind_tips_1);
            tipsText.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
            snoozeText.setVisibility(View.VISIBLE);
            snoozeText.setText(getString(R.string.delaysomemin, 10));
        }
        // The font size is chosen before the title is set so the text is laid out only once at its
        // final size.
        adjustTitleSize(remindData.title);
        titleText.setText(remindData.title);
        timeText.setText(remindData.getDateText());
        // Shows the event's start time as zero-padded HH:mm, e.g. hour 7 and minute 5 give 07:05.
        secondTimeText.setText(CalendarUtils.formatTwoDigits(remindData.startHour) + ":"
                + CalendarUtils.formatTwoDigits(remindData.startMinute));
    }

    /**
     * Shows the event's note as the remark only for subCatId 1003, 1004 and 1005 with a non-empty
     * note; every other case hides the remark.
     */
    private void updateRemark() {
        if (remindData.subCatId == 1003 || remindData.subCatId == 1005 || remindData.subCatId == 1004) {
            if (!TextUtils.isEmpty(remindData.note)) {
                remarkText.setText(remindData.note);
                remarkText.setVisibility(View.VISIBLE);
            } else {
                remarkText.setVisibility(View.GONE);
            }
        } else {
            remarkText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the countdown text for every loaded event except subCatId 5001, converting a lunar
     * next date (isNormal 0) to Gregorian first; the month is passed 1-based here, unlike the
     * Calendar.set calls in showUgcView.
     */
    private void updateCountdown() {
        String countdown = "";
        if (remindData != null && remindData.subCatId != 5001) {
            int year = remindData.nextYear;
            int month = remindData.nextMonth;
            int date = remindData.nextDate;
            if (remindData.isNormal == 0) {
                long[] gongli = new CnNongLiManager().nongliToGongli(remindData.nextYear, remindData.nextMonth, remindData.nextDate, remindData.isLeapMonth == 1);
                year = (int) gongli[0];
                month = (int) gongli[1];
                date = (int) gongli[2];
            }
            countdown = CountdownFormatter.format(year, month, date, remindData.startHour, remindData.startMinute);
        }
        // An empty result, including the unloaded and 5001 cases, hides the badge instead of
        // showing a blank one.
        if (!TextUtils.isEmpty(countdown)) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(countdown);
        } else {
            countdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onCreate before the loading thread starts, so the callbacks and worker threads
     * that use it never see it null.
     */
    private AlarmRemindPresenter presenter;
}
