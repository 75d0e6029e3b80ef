/*
 * Shows a card listing activities, each row with a button that adds or removes a local calendar
 * reminder for that activity. setBindData accepts a CalendarCardBean once and fills the title and
 * action text. It then calls setViewData, which rebuilds one row per LifeItem that holds a
 * LifeItemBean. Tapping a row's button flips the item's focusState. Adding writes a record through
 * CalendarDatabase, notifies CalendarRefreshManager and posts a TimestampPairBean on EventBus.
 * Removing deletes that record by remindId, and both directions log an ad event and send the new
 * focus state to the server on a background thread. The time and button views are kept in
 * remindViews so reportCardView can reapply theme colors to them.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.event.TimestampPairBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardActivityBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.PlaceItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CalendarActivityRemindCard extends ETADLayout {

    @BindView(R.id.calendar_activity_remind_title_img)
    View calendarActivityRemindTitleImg;
    @BindView(R.id.calendar_remind_parent)
    LinearLayout calendarRemindParent;
    @BindView(R.id.cl_parent)
    ConstraintLayout mConstraintLayout;
    @BindView(R.id.calendar_activity_remind_title_tv)
    TextView mConstraintActivityRemindTitle;
    @BindView(R.id.calendar_more_tv)
    TextView mCalendarMoreTv;
    /**
     * Used for every resource and database lookup; reportCardView and setViewData return early
     * when it is null.
     */
    private Context mContext;
    private PeacockManager peacockManager;
    private CalendarCardBean cardBean;
    /**
     * Version code as a decimal string, sent as local_svc_version; stays null if the package
     * lookup fails.
     */
    protected String appVersion;
    /**
     * Holds two views per rendered row, the time text and then the notice button, and is cleared
     * on each rebuild.
     */
    private ArrayList<TextView> remindViews = new ArrayList<>();
    private SyncPrefs syncManager;//同步相关管理器

    public CalendarActivityRemindCard(Context context) {
        this(context, null);
    }

    public CalendarActivityRemindCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarActivityRemindCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this card, so
        // ButterKnife can bind the fields before reportCardView uses the title image.
        View item = LayoutInflater.from(context).inflate(R.layout.layout_calendar_activity_remind_card, this, true);
        ButterKnife.bind(this, item);
        this.mContext = context;
        peacockManager = PeacockManager.getInstance(mContext, ThemeColors.peacockAppKey);
        syncManager = SyncPrefs.getInstance(mContext);
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = "" + packageInfo.versionCode;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // At construction remindViews is still empty, so this call only rounds the title image's
        // background.
        reportCardView();
    }

    /**
     * Can be rerun after setViewData, when remindViews holds the row views, to restyle them with
     * the current ThemeColors.
     */
    public void reportCardView() {
        if (mContext == null) {
            return;
        }
        CalendarUtils
            .setRoundBackground(calendarActivityRemindTitleImg, (float) mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
        for (int i = 0; i < remindViews.size(); i++) {
            TextView textView = remindViews.get(i);
            // Notice buttons still showing remind_me get the outlined rounded background, while
            // time views and already-added buttons only get their text color.
            if (StringUtils.isEqual(textView.getText().toString(),
                mContext.getResources().getString(R.string.remind_me))) {
                CalendarUtils.setRoundBackground(textView, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_1px),
                    ThemeColors.accentColor, ThemeColors.accentColor, mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimensionPixelSize(R.dimen.common_len_4px));
                textView.setTextColor(ThemeColors.themeColor);
            } else {
                textView.setTextColor(ThemeColors.themeColor);
            }
        }
    }

    /**
     * The hasBindData flag is set only after setViewData, so a null bean or one already bound does
     * nothing, and each bean renders once even when the card is bound again.
     */
    public void setBindData(CalendarCardBean bean) {
        if (bean != null && !bean.hasBindData) {
            this.cardBean = bean;

            // Empty or null names keep the text the layout already shows.
            if (!StringUtils.isEmptyOrNull(bean.module_name)) {
                mConstraintActivityRemindTitle.setText(bean.module_name);
            }
            if (!StringUtils.isEmptyOrNull(bean.action_name)) {
                mCalendarMoreTv.setText(bean.action_name);
            }

            setViewData(bean);
            bean.hasBindData = true;
        }
    }

    private void setViewData(CalendarCardBean bean) {
        if (mContext == null) {
            return;
        }
        if (bean.data instanceof CalendarCardActivityBean) {
            CalendarCardActivityBean activityRemindBean = (CalendarCardActivityBean) bean.data;
            // A null or empty list returns before the container is made visible, leaving any
            // earlier rows and visibility as they were.
            if (activityRemindBean.getActivity_list() == null || activityRemindBean.getActivity_list().size() <= 0) {
                return;
            }
            // setBindData stores cardBean just before calling here, so the tracking call carries
            // the module type.
            sendRemindTask();
            mConstraintLayout.setVisibility(VISIBLE);
            // Shows month-day and 24-hour time without the year.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            // Old rows and collected views are dropped first so rebinding does not duplicate them.
            calendarRemindParent.removeAllViews();
            remindViews.clear();
            for (int i = 0; i < activityRemindBean.getActivity_list().size(); i++) {
                LifeItem calendarItem = (LifeItem) activityRemindBean.getActivity_list().get(i);
                // Rows are built only when the context is an Activity and the entry holds a
                // LifeItemBean; other entries are skipped but still use up an index i.
                if (mContext instanceof Activity && calendarItem.data instanceof LifeItemBean) {
                    LifeItemBean item = (LifeItemBean) calendarItem.data;
                    View view =
                        LayoutInflater.from(mContext).inflate(R.layout.item_activity_remind_view, calendarRemindParent,
                            false);
                    TextView tv_title = view.findViewById(R.id.tv_title);
                    TextView tv_content = view.findViewById(R.id.tv_content);
                    TextView tv_time = view.findViewById(R.id.tv_time);
                    RoundedImageView img_cover = view.findViewById(R.id.img_cover);
                    TextView tv_notice = view.findViewById(R.id.tv_notice);
                    tv_title.setText(item.title);
                    // The place name is preferred, with the description used when it is empty.
                    if (!TextUtils.isEmpty(item.activityInfo.placeName)) {
                        tv_content.setText(item.activityInfo.placeName);
                    } else {
                        tv_content.setText(item.activityInfo.description);
                    }
                    // A positive remindId means a saved record exists, and focusState mirrors it
                    // so the click handler knows which way to toggle.
                    if (item.remindId > 0) {
                        item.focusState = 1;
                        tv_notice.setText(mContext.getResources().getString(R.string.yi_tianjia));
                        tv_notice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_already_remind_btn));
                        tv_notice.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        item.focusState = 0;
                        CalendarUtils.setRoundBackground(tv_notice, mContext.getResources()
                                .getDimensionPixelSize(R.dimen.common_len_1px), ThemeColors.accentColor, ThemeColors.accentColor,
                            mContext.getResources().getColor(R.color.white),
                            mContext.getResources().getColor(R.color.white),
                            mContext.getResources().getDimensionPixelSize(R.dimen.common_len_4px));
                        tv_notice.setTextColor(ThemeColors.themeColor);
                    }

                    tv_notice.setOnClickListener(v -> {
                        if (item.focusState == 0) {
                            // focusState is set before uploadRemindFocus because its thread reads
                            // item.focusState when it runs, so the server receives the new value.
                            item.focusState = 1;
                            ADEventBean eventBean = new ADEventBean("remind", System.currentTimeMillis(), item.itemId, 1,
                                item.eventArgs);
                            peacockManager.addAdEventUGC(ApplicationManager.appContext, eventBean);

                            uploadRemindFocus(item);
                            // The insert returns the new row id, and any value above zero counts
                            // as success.
                            long remindId = saveRemindRecord(item);
                            if (remindId > 0) {
                                item.remindId = remindId;
                                // The 8 and 8001 passed here match the lineType and subCatId that
                                // saveRemindRecord writes.
                                CalendarRefreshManager.getInstance(mContext)
                                    .saveNotice((int) remindId, 5, 8, 8001);
                                item.remindCount++;
                                TimestampPairBean timestampPairBean = new TimestampPairBean();
                                // The event pairs the new record id with the item id; the cancel
                                // path sends -1 in its place.
                                timestampPairBean.startTime = remindId;
                                timestampPairBean.endTime = item.itemId;
                                EventBus.getDefault().post(timestampPairBean);
                                tv_notice.setText(mContext.getResources().getString(R.string.yi_tianjia));
                                tv_notice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_already_remind_btn));
                                tv_notice.setTextColor(mContext.getResources().getColor(R.color.white));
                            } else {
                                // On failure the button keeps its unadded style and the user is
                                // asked to retry.
                                CalendarUtils.showToast(mContext, "未保存成功，请重试");
                            }
                        } else {
                            item.focusState = 0;
                            ADEventBean eventBean = new ADEventBean("remind_cancel", System.currentTimeMillis(), item.itemId,
                                1, item.eventArgs);
                            peacockManager.addAdEventUGC(ApplicationManager.appContext, eventBean);
                            uploadRemindFocus(item);
                            // The delete uses item.remindId, so it must run before remindId is
                            // reset to -1 below.
                            int status = getRemindStatus(item);

                            tv_notice.setText(mContext.getResources().getString(R.string.remind_me));
                            CalendarUtils
                                .setRoundBackground(tv_notice, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_1px),
                                    ThemeColors.accentColor, ThemeColors.accentColor, mContext.getResources().getColor(R.color.white),
                                    mContext.getResources().getColor(R.color.white),
                                    mContext.getResources().getDimensionPixelSize(R.dimen.common_len_4px));
                            tv_notice.setTextColor(ThemeColors.themeColor);

                            item.remindId = -1;
                            // The notice and the event are only sent when the delete reports a
                            // positive result.
                            if (status > 0) {
                                CalendarRefreshManager.getInstance(mContext).saveNotice(-1, 7, 8,
                                    8001);
                                TimestampPairBean timestampPairBean = new TimestampPairBean();
                                timestampPairBean.startTime = -1;
                                timestampPairBean.endTime = item.itemId;
                                EventBus.getDefault().post(timestampPairBean);
                            }
                        }
                    });

                    // Loads the first image URL, or an empty string when the list is null or
                    // empty.
                    ImageLoader.getInstance().loadImage(mContext, img_cover, item.imageUrls != null && item.imageUrls.size() > 0 ? item.imageUrls.get(0) : "");
                    tv_time.setText(format.format(new Date(item.activityInfo.startTime)));
                    tv_time.setTextColor(ThemeColors.themeColor);
                    // Both views are added for every rendered row, in time-then-button order.
                    remindViews.add(tv_time);
                    remindViews.add(tv_notice);
                    // Tapping anywhere else on the row opens the item through the inherited
                    // openLifeItemWithListener.
                    view.setOnClickListener(v -> openLifeItemWithListener(item, null));
                    calendarRemindParent.addView(view);
                    // Adds a 1px divider with 30px side margins between rows, skipped only after
                    // the last list index.
                    if (i < activityRemindBean.getActivity_list().size() - 1) {
                        View divider = new View(mContext);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            mContext.getResources().getDimensionPixelSize(R.dimen.common_len_1px));
                        layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
                        layoutParams.rightMargin = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.common_len_30px);
                        divider.setLayoutParams(layoutParams);
                        divider.setBackgroundColor(mContext.getResources().getColor(R.color.color_efefef));
                        calendarRemindParent.addView(divider);
                    }
                }
            }
        }
    }

    /**
     * Builds tracking args of the form {"task": module_type} when a card bean exists, and
     * otherwise falls back to setEventParams without args.
     */
    private void sendRemindTask() {
        JSONObject tracJson = null;
        try {
            if (cardBean != null) {
                tracJson = new JSONObject();
                tracJson.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (tracJson != null) {
            setEventParamsWithArgs(-1, 88, 0, tracJson.toString());
        } else {
            setEventParams(-1, 88, 0);
        }
    }

    /**
     * Deletes the saved record by remindId, cast to int, and returns deleteTableData's result,
     * which the caller treats as success when above zero.
     */
    private int getRemindStatus(LifeItemBean item) {

        return CalendarDatabase.getInstance(mContext).deleteTableData((int) item.remindId);
    }

    /**
     * Turns an activity into a one-off local record and returns the inserted row id, or -1 when
     * the bean or its activityInfo is null.
     */
    private long saveRemindRecord(LifeItemBean lifeItemBean) {
        if (lifeItemBean == null || lifeItemBean.activityInfo == null) {
            return -1;
        }
        EcalendarTableDataRecordBean data = new EcalendarTableDataRecordBean();
        DataRecordBean record = new DataRecordBean();
        CalendarDatabase db = CalendarDatabase.getInstance(mContext);
        Calendar mCalendar = Calendar.getInstance();
        data.lineType = 8;
        data.serverId = "";
        data.catId = -1;
        data.subCatId = 8001;
        data.title = lifeItemBean.activityInfo.remindTitle;
        data.isRing = 2;
        // The value is in seconds and is multiplied by 1000 below; advanceSeconds must be a
        // numeric string, otherwise parseLong throws out of the click handler.
        data.advanceMillis = Long.parseLong(lifeItemBean.activityInfo.advanceSeconds);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", lifeItemBean.itemId);
            jsonObject.put("url", lifeItemBean.activityInfo.url);
        } catch (JSONException e) {
            Logger.log(e.getMessage());
        }
        data.otherData = jsonObject.toString();
        // Start fields come from the activity start; the month gets +1 because Calendar.MONTH
        // counts from zero.
        mCalendar.setTimeInMillis(lifeItemBean.activityInfo.startTime);
        data.startYear = mCalendar.get(Calendar.YEAR);
        data.startMonth = mCalendar.get(Calendar.MONTH) + 1;
        data.startDate = mCalendar.get(Calendar.DAY_OF_MONTH);
        data.startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        data.startMinute = mCalendar.get(Calendar.MINUTE);
        mCalendar.setTimeInMillis(lifeItemBean.activityInfo.startTime);
        // 提醒时间 = 活动时间 - 提前秒数
        mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - data.advanceMillis * 1000);
        data.nextYear = mCalendar.get(Calendar.YEAR);
        data.nextMonth = mCalendar.get(Calendar.MONTH) + 1;
        data.nextDate = mCalendar.get(Calendar.DAY_OF_MONTH);
        data.nextHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        data.nextMinute = mCalendar.get(Calendar.MINUTE);
        // repeatType and repeatValue must also be numeric strings, because parseInt throws
        // otherwise.
        data.cycle = Integer.parseInt(lifeItemBean.activityInfo.repeatType);
        data.cycleWeek = Integer.parseInt(lifeItemBean.activityInfo.repeatValue);
        record.end_date = lifeItemBean.activityInfo.endTime;
        record.is_allday = 0;
        record.medias = null;
        record.peoples = null;
        PlaceItem place = new PlaceItem();
        place.x = "";
        place.y = "";
        place.name = lifeItemBean.activityInfo.placeName;
        place.address = "";
        record.place = place;
        ReferItem refer = new ReferItem();
        refer.name = lifeItemBean.title;
        // The activity URL is preferred, with the item's linkUrl used when it is empty.
        if (TextUtils.isEmpty(lifeItemBean.activityInfo.url)) {
            refer.url = lifeItemBean.linkUrl;
        } else {
            refer.url = lifeItemBean.activityInfo.url;
        }
        refer.postid = "" + lifeItemBean.postId;
        // Falls back to the first image when picUrl is empty, and leaves picurl unset when there
        // are no images either.
        if (!TextUtils.isEmpty(lifeItemBean.activityInfo.picUrl)) {
            refer.picurl = lifeItemBean.activityInfo.picUrl;
        } else if (lifeItemBean.imageUrls != null && lifeItemBean.imageUrls.size() > 0) {
            refer.picurl = lifeItemBean.imageUrls.get(0);
        }

        record.refer = refer;
        data.recordData = record;
        // last_happen_date is only computed when stop_date is nonzero.
        if (data.recordData.stop_date != 0) {
            data.recordData.last_happen_date = EcalendarDateHelper.getRecordMillis(data);
        }
        data.recordData.advances = null;
        // Serialization runs after recordData is fully filled, so any field set after this line is
        // missing from data.data.
        data.data = data.getDataStr();
        data.updateTime = System.currentTimeMillis();
        // The time is rebuilt from the start fields; seconds and milliseconds are left from the
        // reminder instant computed above.
        mCalendar.set(data.startYear, data.startMonth - 1, data.startDate, data.startHour, data.startMinute);
        data.time = mCalendar.getTimeInMillis();
        data.isSync = 0;
        data.flag = 5;
        return db.insertTableData(data);
    }

    /**
     * 上传id
     */
    private void uploadRemindFocus(LifeItemBean item) {
        // Each call starts its own thread so the request stays off the UI thread, and any
        // exception is caught and printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Hashtable rejects null values, so a null account, password, token or
                    // appVersion throws inside the try and the request is skipped.
                    Hashtable<String, String> hst = new Hashtable<>();
                    hst.put("app_key", "YOUR_APP_KEY");
                    hst.put("app_ts", "" + System.currentTimeMillis());
                    hst.put("uid", syncManager.getSyncAccount());
                    hst.put("acctk", syncManager.getSyncPassword());
                    hst.put("up", "android");
                    String token = CalendarUtils.getAuthToken();
                    hst.put("auth_token", token);
                    hst.put("device", syncManager.getChannel());
                    hst.put("item_id", "" + item.itemId);
                    // Sends 1 when adding and 0 when cancelling, read when the thread runs.
                    hst.put("is_focus", "" + item.focusState);
                    hst.put("local_svc_version", appVersion);
                    // Shared parameters are merged in after the item-specific ones, just before
                    // the GET.
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hst);
                    NetworkManager.getInstance().doGet(ApiUrls.itemFocusUrl, hst);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }.start();
    }

    /**
     * Wired through the view binding class, which debounces rapid repeated taps; logs a click
     * event before starting the intent.
     */
    @OnClick(R.id.calendar_more_tv)
    public void onViewClicked() {
        AdEventTracker.trackEvent("click", -111, 88, 0,"","");
        CalendarUtils.startIntent(mContext, new Intent());
    }
}
