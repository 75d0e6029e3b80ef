/*
 * Shows one drawn fortune slip from the ID passed in the launching intent: onCreate reads the
 * extras, builds the views, formats the draw date, and then loads the slip on a single background
 * thread. That load fills qianData and messages the main-thread handler, which renders the slip
 * through fillContent; the same handler also drives scroll polling. The user can share the slip
 * (with an extra action that saves it as a calendar note), draw again, or open the ads. The share
 * and draw-again actions check the locked flag, the per-slip unlock record and membership before
 * they run.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;
import cn.ralvitor.ecalendar.bean.QianData;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.widget.BannerAndItemPoffAdView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.dream.DreamAdView;
import cn.ralvitor.ecalendar.tools.dream.DreamBannerView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ResultActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {

    /**
     * Holds this activity itself, and is set in onCreate; the background loader and the click
     * handlers use it to reach databases and start activities.
     */
    private Context context;

    private RelativeLayout rlOneMore;
    private TextView tvOneMore;
    private RelativeLayout rlShareQian;

    /**
     * Used only by buildShareUrl, where it writes the current day as eight digits for the gl query
     * parameter.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Lets onResume skip its extra refreshLayout call on the first resume, when the views have
     * only just been built.
     */
    private boolean firstResume = true;

    /**
     * Overlay shown in place of the detail sections when fillContent stops early for a locked slip
     * that is not unlocked.
     */
    private RelativeLayout lockLayout;
    private TextView tvQian;
    private TextView tvQianNumber;
    private TextView tvQianTime;
    private TextView tvContent;
    private TextView tvShareQian;
    private ETScrollView scrollView;
    private BannerAndItemPoffAdView adView;

    /**
     * Comes from the "qianId" extra and defaults to -1; it keys both the unlock-record lookup and
     * the slip-text query, and it is sent in the share URL.
     */
    private int qianId;
    /**
     * Written on the executor thread in loadQianData and read on the main thread only after
     * MSG_FILL_CONTENT arrives, so the UI never sees a half-filled object.
     */
    private QianData qianData = new QianData();

    private PeacockManager peacockManager;
    private ETADLayout adLayout;
    private ETNetworkImageView adCover;
    private TextView tvAdTitle;
    private TextView tvAdDesc;
    private TextView tvAdLook;

    /**
     * A value of 1 puts the page in share mode, with the share label, the visible one-more row and
     * the share dialog on click. Any other value swaps the share button for a draw-again action.
     */
    private int needShare;
    private String dateText;

    /**
     * Replaced by the database record on the loader thread; the lock checks ask it whether this
     * slip has been unlocked.
     */
    private WongTaiSinRecord qianInfo = new WongTaiSinRecord();
    private boolean locked;
    private boolean isMember;

    /**
     * Created lazily on the first locked render and reused afterwards; it is dismissed whenever
     * the slip turns out to be usable.
     */
    private PopupWindow popupWindow;

    /**
     * Replaced in onCreate by the "selectStatus" extra, so it can be null. Index 0, 3, 1 and 2
     * select the focus topics shown first from details 1, 2, 5 and 8.
     */
    private boolean[] selectStatus = new boolean[4];

    /**
     * A value of 0 (the default when the extra is missing) makes buildDateText use the current
     * time.
     */
    private long timeMillis;

    private String title;

    /**
     * A single thread, so repeated loads run one after another and never write qianData at the
     * same time.
     */
    private Executor executor;

    private final String shareImageUrl = "http://static.calendar.example/apps/calendar/imgs/futureshare.png";

    /**
     * Carries only the delayed popup display, and is cleared in onDestroy so that no popup is
     * shown on a destroyed window.
     */
    private WeakHandler taskRunner = new WeakHandler();

    /**
     * A value of 0 means no scroll poll is pending; a non-zero value is the Y offset seen at the
     * last poll.
     */
    private int scrollPosition = 0;

    private final int MSG_FILL_CONTENT = 100;
    private final int MSG_CHECK_SCROLL = 200;
    private ETIconButtonTextView btnMore;
    private ShareDialog shareHelper;

    /**
     * Delivers messages on the main thread back to handlerMessage, since this activity is its
     * HandlerCallback.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // needShare has to be read before initViews, because initViews picks the share or
        // draw-again labels from it. The executor must exist before loadQianData submits to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wongtaisin_result);
        qianId = getIntent().getIntExtra("qianId", -1);
        needShare = getIntent().getIntExtra("is_need_share", 0);
        selectStatus = getIntent().getBooleanArrayExtra("selectStatus");
        timeMillis = getIntent().getLongExtra("time", 0);
        title = getIntent().getStringExtra("title");
        context = this;
        executor = Executors.newSingleThreadExecutor();
        isMember = AppInfoManager.getInstance().isSyncValid();
        initViews();
        buildDateText();
        loadQianData();
    }

    /**
     * Registered again on every showShareDialog call. Extra item 3 saves the slip as a note with
     * color -1, that is, no custom color.
     */
    private void initShareListener() {
        shareHelper.setMoreShareItems(new int[]{3}, new ShareActions.ShareItemListener() {
            @Override
            public void onItemClick(View view, int index) {
                if (index == 3) {
                    saveAsNote(-1);
                }
            }
        });
    }

    /**
     * Builds the share dialog once and reuses it, refreshing its content from the current qianData
     * each time.
     */
    private void showShareDialog() {

        if (shareHelper == null) {
            shareHelper = new ShareDialog(this);
            shareHelper.setStatsInfo("share", -15121, 2);
        }

        // The delay makes BitmapSaver.save run after the show call below has returned, about 100
        // ms after the dialog opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BitmapSaver.save(ResultActivity.this);
            }
        }, 100);

        // The body text is the slip number and level on the first line, followed by the topic and
        // the poem.
        StringBuilder builder = new StringBuilder();
        builder.append("黄大仙灵签  ");
        builder.append("第" + qianData.number + " " + qianData.level + "签" + "\n");
        builder.append("签题" + qianData.topic + "\n");
        builder.append("签词" + qianData.poem);
        shareHelper.setShareContent(getString(R.string.huangdaxian_share_title), builder.toString(), shareImageUrl, buildShareUrl());
        shareHelper.setShareExtra(getString(R.string.huangdaxian_share_title));

        initShareListener();
        shareHelper.show();
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_SCROLL:
                // Polls until the scroll position settles, then refreshes the ad positions
                int scrollY = scrollView.getScrollY();
                // On the first poll scrollPosition is 0. Scrolling to 300 stores 300 and polls
                // again in 500 ms; if Y is still 300, the position is reset to 0 and the layout is
                // refreshed. If the view came to rest at exactly 0, the first check matches and
                // refreshes at once.
                if (scrollY == scrollPosition) {
                    scrollPosition = 0;
                    refreshLayout();
                } else {
                    scrollPosition = scrollY;
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SCROLL, 500);
                }
                break;
            // Sent by the loader once qianData is filled, so fillContent always runs on the main
            // thread.
            case MSG_FILL_CONTENT:
                fillContent();
                break;
        }
    }

    /**
     * Builds the share link from a fixed page, the gl date parameter (today as yyyyMMdd) and the
     * id parameter. A missing slip ID gives id=-1.
     */
    public String buildShareUrl() {
        String beginUrl = "";
        String time = dateFormat.format(Calendar.getInstance().getTime());
        String glUrl = "gl=" + time;
        String id = "&id=" + qianId;
        beginUrl = "http://share.calendar.example/chouqian/index.html?";
        return beginUrl + glUrl + id;
    }

    private void loadQianData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Clears the lock flag before each load, so only the stored unlock record and
                // membership decide what fillContent hides.
                locked = false;
                qianInfo = CalendarDatabase.getInstance(context).getWongTaiSinRecord(qianId);
                // The ID is passed as a string. Columns 2 to 6 hold the number, level, topic, poem
                // and explanation, and columns 7 to 16 fill the ten detail slots in order.
                Cursor cursor = AlmanacDatabase.getInstance(context).getXianQianCursor(qianId + "");
                if (cursor != null && cursor.moveToFirst()) {
                    qianData.number = cursor.getString(2);
                    qianData.level = cursor.getString(3);
                    qianData.topic = cursor.getString(4);
                    qianData.poem = cursor.getString(5);
                    qianData.explanation = cursor.getString(6);
                    qianData.details[0] = cursor.getString(7);
                    qianData.details[1] = cursor.getString(8);
                    qianData.details[2] = cursor.getString(9);
                    qianData.details[3] = cursor.getString(10);
                    qianData.details[4] = cursor.getString(11);
                    qianData.details[5] = cursor.getString(12);
                    qianData.details[6] = cursor.getString(13);
                    qianData.details[7] = cursor.getString(14);
                    qianData.details[8] = cursor.getString(15);
                    qianData.details[9] = cursor.getString(16);
                    cursor.close();
                    qianData.id = qianId;
                    // This is sent only when a row exists. With no row, the content stays empty
                    // and no message is posted.
                    handler.sendEmptyMessage(MSG_FILL_CONTENT);
                }
            }
        });
    }

    private void initViews() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_wongtaisin_result);
        setupRootView(titleLayout);

        ETIconButtonTextView btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMore = (ETIconButtonTextView) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }

        });

        scrollView = (ETScrollView) findViewById(R.id.content);
        // A fresh poll starts only when none is pending and the Y offset really changed. While a
        // poll is running, scroll events queue nothing, so the message queue is not flooded.
        scrollView.setScrollViewListener(new ETScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(int curX, int curY, int oldx, int oldy) {
                if (scrollPosition == 0 && curY != oldy) {
                    handler.sendEmptyMessage(MSG_CHECK_SCROLL);
                }
            }
        });

        adView = (BannerAndItemPoffAdView) findViewById(R.id.wongtaisin_ad_view);
        tvQian = (TextView) findViewById(R.id.qian);
        tvQianNumber = (TextView) findViewById(R.id.tv_qian_number);
        tvQianTime = (TextView) findViewById(R.id.qian_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        adLayout = (ETADLayout) findViewById(R.id.et_ad);
        adCover = (ETNetworkImageView) findViewById(R.id.iv_ad_cover);
        // The ad icon is drawn as a circle.
        adCover.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        tvAdTitle = (TextView) findViewById(R.id.tv_ad_title);
        tvAdDesc = (TextView) findViewById(R.id.tv_ad_desc);
        tvAdLook = (TextView) findViewById(R.id.tv_ad_look);
        tvAdLook.setTextColor(ThemeColors.themeColor);
        CalendarUtils.setRoundBackground(tvAdLook);

        rlOneMore = (RelativeLayout) findViewById(R.id.rl_one_more);
        rlOneMore.addView(new DreamAdView(this).createView());
        rlShareQian = (RelativeLayout) findViewById(R.id.rl_share_qian);
        rlShareQian.addView(new DreamBannerView(this).createView());
        tvOneMore = (TextView) findViewById(R.id.tv_one_more);
        tvOneMore.setOnClickListener(this);
        tvOneMore.setTextColor(ThemeColors.themeColor);
        tvShareQian = (TextView) findViewById(R.id.tv_share_qian);
        tvShareQian.setOnClickListener(this);
        final RelativeLayout oneMoreLayout = (RelativeLayout) findViewById(R.id.rl_one_more_);
        // Share mode shows the one-more row; otherwise the row is hidden and the main button reads
        // as a look-at-my-slip action.
        if (needShare == 1) {
            tvShareQian.setText(R.string.share_qian_think);
            oneMoreLayout.setVisibility(View.VISIBLE);
        } else {
            tvShareQian.setText(R.string.look_my_qian);
            oneMoreLayout.setVisibility(View.GONE);
        }
        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
        // The ad block is filled here, before any slip data exists, because it depends only on the
        // ad data.
        loadAdView();
        CalendarUtils.applyTitleTheme(btnBack, this);
        CalendarUtils.applyTitleTheme(btnMore, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.title), this);
    }

    /**
     * Builds the text in a fixed order: the colored header blocks, then the lock check, then any
     * focus topics in red, then the remaining detail sections in brown. Each focus topic appears
     * only once, in whichever of the two places applies.
     */
    private void fillContent() {
        tvQian.setText(qianData.level + "签");
        tvQianNumber.setText(getString(R.string.qian_num, qianData.number));
        tvQianTime.setText(dateText);
        // Clearing first keeps a repeat call from appending a second copy of the slip.
        tvContent.setText("");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签题：</font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">" + qianData.topic + " </font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签词：</font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">" + qianData.poem + " </font>"));
        tvContent.append("\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">签解：</font>"));
        tvContent.append("\n" + qianData.explanation);
        // Members skip the lock logic entirely. For others, updateLockState sets the button state,
        // and a locked slip that is not unlocked stops after the explanation and shows the lock
        // overlay.
        if (!isMember) {
            updateLockState(qianInfo.isUnlocked());
            if (locked && !qianInfo.isUnlocked()) {
                lockLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        // The ad below the content is loaded only once the full slip is being shown.
        tvContent.append("\n");
        lockLayout.setVisibility(View.GONE);
        loadNativeAd();

        // selectStatus[0] moves the details[1] section to the top in red. The matching brown block
        // further down is skipped for the same flag.
        if (selectStatus != null && selectStatus[0]) {
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">事业：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.details[1] + " </font>"));
            tvContent.append("\n");
        }
        // Index 3 maps to details[2], so the array order and the detail order differ. Keep both
        // mappings in step when changing either.
        if (selectStatus != null && selectStatus[3]) {
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">财富：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.details[2] + " </font>"));
            tvContent.append("\n");
        }
        if (selectStatus != null && selectStatus[1]) {
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">姻缘：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.details[5] + " </font>"));
            tvContent.append("\n");

        }
        if (selectStatus != null && selectStatus[2]) {
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">健康：</font>"));
            tvContent.append("\n");
            tvContent.append(Html.fromHtml("<font color=\"#d22c2c\">" + qianData.details[8] + " </font>"));
            tvContent.append("\n");
        }
        // details[0] has no focus flag and always appears first among the brown sections.
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">流年：</font>"));

        tvContent.append("\n" + qianData.details[0] + "\n");
        // A null selectStatus means no topics were focused, so every detail section shows here in
        // its normal position.
        if (selectStatus == null || !selectStatus[0]) {
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">事业：</font>"));
            tvContent.append("\n" + qianData.details[1] + "\n");
        }
        if (selectStatus == null || !selectStatus[3]) {
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">财富：</font>"));
            tvContent.append("\n" + qianData.details[2] + "\n");
        }
        // details[3], [4], [6], [7] and [9] have no focus flag and always show.
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">自身：</font>"));
        tvContent.append("\n" + qianData.details[3] + "\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">家庭：</font>"));
        tvContent.append("\n" + qianData.details[4] + "\n");
        if (selectStatus == null || !selectStatus[1]) {
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">姻缘：</font>"));
            tvContent.append("\n" + qianData.details[5] + "\n");
        }
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">移居：</font>"));
        tvContent.append("\n" + qianData.details[6] + "\n");
        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">命运：</font>"));
        tvContent.append("\n" + qianData.details[7] + "\n");
        if (selectStatus == null || !selectStatus[2]) {
            tvContent.append(Html.fromHtml("<font color=\"#a9692d\">健康：</font>"));
            tvContent.append("\n" + qianData.details[8] + "\n");
        }

        tvContent.append(Html.fromHtml("<font color=\"#a9692d\">友谊：</font>"));
        tvContent.append("\n" + qianData.details[9] + "\n");
    }

    /**
     * When the slip is usable (not locked, or locked but unlocked), this dismisses any popup, sets
     * the share label and shows the more button. Otherwise it shows the lock label, hides the more
     * button while keeping its space, and schedules the tip popup.
     */
    private void updateLockState(boolean unlocked) {
        if (!locked) {
            if (popupWindow != null)
                popupWindow.dismiss();
            tvShareQian.setText(R.string.share_qian_think);
            btnMore.setVisibility(View.VISIBLE);
        } else {
            if (unlocked) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                tvShareQian.setText(R.string.share_qian_think);
                btnMore.setVisibility(View.VISIBLE);
            } else {
                tvShareQian.setText(R.string.lock_qian_think);
                btnMore.setVisibility(View.INVISIBLE);
                // Built once, 400px-dimension wide with content height and not focusable; outside
                // touches do not dismiss it.
                if (popupWindow == null) {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.pop_hdx_lock_tip, null, false);
                    popupWindow = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.common_len_400px), ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    popupWindow.setOutsideTouchable(false);
                }
                // Waits 500 ms, then posts to the text view so its size and window position are
                // known before placement.
                if (!popupWindow.isShowing()) {
                    taskRunner.postDelayed(() -> tvShareQian.post(() -> {
                        try {
                            int[] location = new int[2];
                            tvShareQian.getLocationInWindow(location);
                            int tvWidth = tvShareQian.getWidth();
                            int popupWidth = getResources().getDimensionPixelSize(R.dimen.common_len_400px);
                            // Centers the popup over the button. For example, with a left edge of
                            // 100, a width of 300 and a popup width of 400, x = 100 + 150 - 200 =
                            // 50.
                            int x = location[0] + tvWidth / 2 - popupWidth / 2;
                            // Places the popup's top one button height plus 5 px above the
                            // button's top edge.
                            int y = location[1] - tvShareQian.getHeight() - 5;
                            popupWindow.showAtLocation(tvShareQian, Gravity.NO_GRAVITY, x, y);
                        } catch (Exception e) {
                            Logger.log(e.getMessage());
                        }
                    }), 500);
                }
            }
        }
    }

    /**
     * Saves a note stamped with the current time, using the slip topic as the title and the full
     * slip as a <br>-separated note body.
     */
    private void saveAsNote(int color) {
        EcalendarTableNoteBook bean = new EcalendarTableNoteBook();
        Calendar calendar = Calendar.getInstance();
        bean.color = color;
        bean.startYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to store 1 to 12.
        bean.startMonth = (calendar.get(Calendar.MONTH) + 1);
        bean.startDate = calendar.get(Calendar.DATE);
        bean.startHour = calendar.get(Calendar.HOUR_OF_DAY);
        bean.startMinute = calendar.get(Calendar.MINUTE);
        bean.startYear = bean.startYear;
        bean.startMonth = bean.startMonth;
        bean.startDate = bean.startDate;
        bean.startHour = bean.startHour;
        bean.startMinute = bean.startMinute;
        bean.time = calendar.getTimeInMillis();
        bean.updateTime = System.currentTimeMillis();
        bean.isRing = 0;
        // A null topic becomes an empty title.
        bean.title = TextUtils.isEmpty(qianData.topic) ? "" : qianData.topic;
        bean.note = "黄大仙灵签  " + "第" + qianData.number + " " + dateText + "<br><br>" + "第" + qianData.number + " " + qianData.level +
                "签<br><br>签题：" + qianData.topic + "<br>签词：" + qianData.poem + "<br>签文背景：" + qianData.explanation + "<br>流年：" + qianData.details[0] + "<br>事业：" + qianData.details[1] + "<br>财富：" +
                qianData.details[2] + "<br>自身：" + qianData.details[3] + "<br>家庭：" + qianData.details[4] +
                "<br>姻缘：" + qianData.details[5] + "<br>移居：" + qianData.details[6] + "<br>命运：" + qianData.details[7] + "<br>健康：" + qianData.details[8] + "<br>友谊：" + qianData.details[9];
        saveNoteBook(bean);
    }

    /**
     * Marks the bean as a note (flag 5) that is not yet synced. It serializes the bean to JSON,
     * and tags it with the huangdaxianqian source string.
     */
    private void saveNoteBook(EcalendarTableNoteBook bean) {
        CalendarDatabase cdb = CalendarDatabase.getInstance(getApplicationContext());
        bean.flag = 5;
        bean.isSync = 0;
        bean.data = bean.toNoteJson();
        bean.otherData = "huangdaxianqian";
        long id = cdb.insertTableData(bean);
        // An insert that returns -1 skips the notice scheduling and the success toast, so a failed
        // save is silent.
        if (id != -1) {
            // The database row ID becomes the event ID that the refresh manager schedules the
            // notice against.
            bean.eventId = (int) id;
            CalendarRefreshManager.getInstance(getApplicationContext()).saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
            CalendarUtils.showToast(getApplicationContext(), "灵签保存到记录成功");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only launches from the home screen report a return event. Missing extras fall back to md
        // 1, c_id -1 and an empty pos.
        if (getIntent().getBooleanExtra("isFromHome", false)) {
            int md = getIntent().getIntExtra("md", 1);
            int cid = getIntent().getIntExtra("c_id", -1);
            String pos = getIntent().getStringExtra("pos");
            AdEventTracker.trackEvent("return", cid, md,
                    0, TextUtils.isEmpty(pos) ? "" : pos, "");
        }
        if (taskRunner != null) {
            taskRunner.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the passed draw time when it is positive, otherwise now. The result is the solar date
     * text followed by the lunar date text from the same bean.
     */
    private void buildDateText() {
        Calendar calendar = Calendar.getInstance();
        if (timeMillis > 0) {
            calendar.setTimeInMillis(timeMillis);
        }
        EcalendarTableDataBean dayBean = new EcalendarTableDataBean();
        dayBean.startYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added before the bean formats the date.
        dayBean.startMonth = calendar.get(Calendar.MONTH) + 1;
        dayBean.startDate = calendar.get(Calendar.DATE);
        dayBean.isNormal = 1;
        dateText = dayBean.getDateText() + " 农历" + dayBean.getLunarText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Draw-again always opens the draw screen with fromType 1 before the click event is
        // tracked. The locked case adds a second event after that.
        if (id == R.id.tv_one_more) {
            Intent intent = new Intent(context, WongTaiSinActivity.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            intent.putExtra("fromType", 1);
            startActivity(intent);
            AdEventTracker.trackEvent("click", -15122, 2, 0, "", "");
            if (locked && !qianInfo.isUnlocked()) {
                AdEventTracker.trackEvent("click", -15141, 2, 0, "", "");
                return;
            }
        } else if (id == R.id.tv_share_qian) {
            // Non-members with a locked slip that is not unlocked get only a tracked click.
            // Neither the share dialog nor a new draw opens.
            if (!isMember && locked && !qianInfo.isUnlocked()) {
                AdEventTracker.trackEvent("click", -15142, 2, 0, "", "");
                return;
            }
            // In share mode this opens the share dialog. Otherwise it opens the draw screen,
            // carrying the title but no fromType.
            if (needShare == 1) {
                showShareDialog();
            } else {
                Intent drawAgainIntent = new Intent(context, WongTaiSinActivity.class);
                if (!TextUtils.isEmpty(title)) {
                    drawAgainIntent.putExtra("title", title);
                }
                startActivity(drawAgainIntent);
            }
        }

    }

    /**
     * Reads the common ad data for slot 54 and shows only the first ad in the list. With no data
     * or an empty list, the ad block stays as laid out.
     */
    private void loadAdView() {
        peacockManager = PeacockManager.getInstance(ResultActivity.this, ThemeColors.adAppKey);
        AdListBean adBean = AdListBean.parse(peacockManager.getCommonADJSONData(ResultActivity.this, 54, "lingqian"), preferences);
        if (adBean != null && adBean.adList.size() > 0) {
            AdDex24Bean ad = adBean.adList.get(0);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setTongjiParams(ad.adId, 2, ad.limitHour);
            adLayout.setPosInfo("", "-3.1", "");
            adCover.loadImage(ad.iconUrl, R.drawable.blank);
            tvAdTitle.setText(ad.title);
            tvAdDesc.setText(ad.desc);
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both click targets behave the same. The URL is offered to handleUrl first,
                    // and only when handleUrl returns false is it opened in the in-app web view. A
                    // click is reported only when there is a URL.
                    if (!TextUtils.isEmpty(ad.actionUrl)) {
                        boolean result = CalendarUtils.handleUrl(context, ad.actionUrl);
                        if (!result) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", ad.actionUrl);
                            intent.putExtra("webTitle", ad.title);
                            startActivity(intent);
                        }
                        adLayout.reportClick();
                    }
                }
            });
            tvAdLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(ad.actionUrl)) {
                        boolean result = CalendarUtils.handleUrl(context, ad.actionUrl);
                        if (!result) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", ad.actionUrl);
                            intent.putExtra("webTitle", ad.title);
                            startActivity(intent);
                        }
                        adLayout.reportClick();
                    }
                }
            });
            // Reports the ad's on-screen position now, so an ad visible without any scrolling is
            // still counted.
            refreshLayout();
        }
    }

    private void loadNativeAd() {
        // Called from fillContent only once the full slip is shown, never for a locked slip.
        adView.loadAd(31, "native_cesuan");
    }


    @Override
    protected void onResume() {
        super.onResume();

        AdEventTracker.trackEvent("page_view", -1512, 2, 0, "", "");
        // Each visibility check fires its view event on every resume, not just the first.
        if (tvOneMore.getVisibility() == View.VISIBLE)
            AdEventTracker.trackEvent("view", -15122, 2, 0, "", "");

        if (tvShareQian.getVisibility() == View.VISIBLE && needShare == 1)
            AdEventTracker.trackEvent("view", -15123, 2, 0, "", "");
        // The first resume skips this extra call, because views were just built. Later resumes
        // call refreshLayout here and again below.
        if (firstResume) {
            firstResume = false;
        } else {
            refreshLayout();
        }
        refreshLayout();

        // qianInfo may still be the empty initial record if the loader has not finished, so this
        // event depends on load timing.
        if (locked && qianInfo != null && !qianInfo.isUnlocked()) {
            AdEventTracker.trackEvent("page_view", -1514, 2, 0, "", "");
        }
    }

    /**
     * Passes the content area to the ad views: the screen width minus 46 dp, and the screen height
     * minus 50 dp. Both ad blocks then recompute what is on screen.
     */
    private void refreshLayout() {
        int contentWidth = CalendarUtils.getScreenWidth(context) - CalendarUtils.dipToPx(context, 46.0F);
        int contentHeight = ThemeColors.screenHeight - CalendarUtils.dipToPx(context, 50.0F);
        adLayout.onWindowPosition(contentWidth, contentHeight);
        adView.adjustAdLayouts();
    }
}
