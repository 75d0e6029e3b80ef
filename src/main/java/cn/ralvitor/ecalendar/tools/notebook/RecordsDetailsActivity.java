/*
 * Shows one calendar record in a zoomable header-and-content screen, with actions for its
 * reminder, sharing, deleting, regrouping and home-screen shortcuts. onCreate reads the intent,
 * builds the views and then loads the record into the shared recordBean. The record comes from the
 * local database by noteId, from a parcelled bean in recover mode, or from the system calendar
 * event held in AppState. refreshContent picks a layout variant from lineType and subCatId, and
 * every renderer reads recordBean. computeRemindTime writes the reminder target into the calendar
 * field, and a Handler message that posts itself redraws the countdown from that target every
 * second.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.GroupNameUtils;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.event.IntPairBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.Peoples;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.service.ShortcutReceiver;
import cn.ralvitor.ecalendar.settings.skin.SkinManager;
import cn.ralvitor.ecalendar.tools.album.component.model.NoteBookItem;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;
import cn.ralvitor.ecalendar.tools.life.LifeUrlTextView;
import cn.ralvitor.ecalendar.tools.life.UrlClickableSpan;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.task.util.TaskBean;
import cn.ralvitor.ecalendar.tools.task.util.TaskCallback;
import cn.ralvitor.ecalendar.tools.task.util.TaskLoader;
import cn.ralvitor.ecalendar.tools.task.util.TaskUtils;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks, long clicks, attachment taps and scroll changes all come back to this one activity.
 * onClick tells its sources apart by comparing the view reference against the stored fields, so
 * each clickable view has to be kept in a field for its branch to ever match.
 */
public class RecordsDetailsActivity extends EFragmentActivity implements View.OnClickListener, View.OnLongClickListener,
        RecordAttachmentView.AttachmentListener, PullToZoomScrollViewEx.ScrollViewListener {
    /**
     * The one mutable record that every renderer reads. It is filled by loadRecordById,
     * copyFromBean, initLocalCalendar or the system event callback. The private subclass adds the
     * reminder fields that computeRemindFields writes and computeRemindTime reads.
     */
    private RecordsDetialsEcalendarTableDataRecordBean recordBean = new RecordsDetialsEcalendarTableDataRecordBean();
    /**
     * Taken from the intent. It selects the system calendar loading path, the edit target and the
     * shorter set of share items without the group action.
     */
    private boolean isSysCalendar = false;
    private SystemCalendarEvent systemEvent;
    /**
     * Created only in initSystemCalendar. Both the msgSystemEventLoad message and the system
     * delete share item rely on that path having run first.
     */
    private TaskLoader eventLoader;
    private String alreadyPassedText;
    /**
     * Handler what-codes. msgRefresh redraws, msgReloadAfterEdit re-reads the database row first,
     * msgSystemEventLoad re-queries the system event, msgSetMinHeight carries a pixel height in
     * obj, and msgMinHeight is the one-second countdown tick.
     */
    private final int msgRefresh = 2000;
    private final int msgReloadAfterEdit = 2001;
    private final int msgSystemEventLoad = 2002;
    private final int msgSetMinHeight = 2003;
    private final int msgMinHeight = 2004;
    /**
     * Request code for the group picker. onActivityResult reads the "catid" and "labelName" extras
     * back from its result.
     */
    private final int requestGroup = 1003;
    /**
     * Created lazily on the first share-dialog request and reused for later ones.
     */
    private ShareDialog shareDialog;
    /**
     * True when getDisplayMode returns 1. In that case initHeader skips setting the default
     * birthday picture.
     */
    private boolean isLunar;
    private Context activityContext;
    private boolean fromDataRecover = false;
    /**
     * The row index of the record in the caller's list in recover mode. It is posted back with the
     * recover or delete IntPairBean, and it is -1 when the extra is absent.
     */
    private int listPosition;
    private RelativeLayout navBar;
    private PullToZoomScrollViewEx zoomScrollView;
    private ETNetworkImageView headerImage;
    private ETIconButtonTextView backButton, editButton, moreButton;
    private TextView calendarTextView, titleView, titleDetailView;
    private LifeUrlTextView topicTextView;
    private LinearLayout copyContainer, peopleShowContainer, detailsMessageContainer, oldDataContainer, fragmentContainer;
    private ImageView remindIcon;
    /**
     * Paths of the media items with type 1, collected by showOldRecordView or updateAttachments.
     * The first one becomes the share image, and openImageViewer looks up a tapped path in this
     * list to get the start index.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    private OldDataView oldRecordView;
    private TextView inviteePeopleView, addressDetailView, dateView, replyView, noticeTypeView, deleteView, recoveryView, groupNameView;
    /**
     * nongliManager is built once and used for today's lunar date in computeRemindTime.
     * nongliHelper is created lazily by updateDateText for converting end dates.
     */
    private CnNongLiManager nongliManager, nongliHelper;
    private CalendarDatabase dbManager;
    /**
     * Rebuilt from recordData.peoples each time updateAddressAndPeople runs. The list is cleared
     * first, so entries do not pile up across refreshes.
     */
    private ArrayList<Peoples> peoples = new ArrayList<>();
    private RecordAttachmentView attachmentView;
    /**
     * Target time of the next reminder, set by computeRemindTime. updateCountdown subtracts the
     * current time from it on every tick.
     */
    private Calendar calendar = Calendar.getInstance();
    private Vibrator vibrator;
    /**
     * noteId stays -1 unless the intent supplies one, and loadRecordData treats -1 as having no
     * database row to load.
     */
    private int subCatId, lineType, noteId = -1, navHeightPx;
    /**
     * countdownHour and countdownMinute hold the two numbers of the last countdown text. Both
     * start as "00" and are overwritten on each tick in which the reminder is still ahead.
     */
    private String dayText, hourText, minuteText, secondText, countdownHour = "00", countdownMinute = "00", hourAbbrText;
    /**
     * Mirrors the reminder icon. It is set from isRing by updateRemindState and flipped by a tap
     * on the icon, and updateCountdown shows the no-notice text while it is false.
     */
    private boolean remindOn;
    private RelativeLayout rootLayout,rootLayout2;
    private View contentView, headerView, addressRow, divider1, addressPeopleContainer, attachmentContainer,
            dividerView, showTitleDetailView;
    private ImageView toViewIcon;
    private LinearLayout recoveryDeleteParent;
    private ScrollView detailScrollView;

    /**
     * The refer name, URL and picture URL from the record's data JSON, filled by parseReferJson. A
     * tap on the header image opens referUrl when it is not empty.
     */
    private String referName = "";
    private String referUrl = "";
    private String referPicUrl = "";
    /**
     * Analytics suffix key computed in loadRecordData from subCatId and data. Every later
     * analytics event on this screen reuses it.
     */
    private String analyticsKey = "";
    private boolean fromRemind = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register for onEventMainThread callbacks
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The context has to be stored before readIntentExtras runs, because that method passes it
        // to CalendarDatabase.getInstance.
        this.activityContext = this;
        // The intent is read before the views are built: initViews depends on fromRemind, and
        // loadBackground depends on subCatId.
        this.readIntentExtras();
        this.setContentView(R.layout.activity_records_detials);
        this.initViews();
        // Runs after initViews because every loading path writes straight into the views found
        // there.
        this.loadRecordData();
        // One second later the back button style is decided again, this time from
        // isOnlyScreen() instead of hasMainScreen(). A reminder-launched screen with
        // nothing beneath it shows today's day number and button type 13.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fromRemind && isOnlyScreen()) {
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    calendarTextView.setVisibility(View.VISIBLE);
                    calendarTextView.setText(CalendarUtils.formatTwoDigits(day));
                    backButton.setButtonType(13);
                } else {
                    calendarTextView.setVisibility(View.GONE);
                    backButton.setButtonType(2);
                }
            }
        }, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown tick so that no further updateCountdown calls run against a
        // destroyed screen.
        handler.removeMessages(msgMinHeight);
        // Pairs with the register call in onCreate. After this, NoteChangeEvent posts no longer
        // reach onEventMainThread.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void readIntentExtras(){
        // The status bar height in pixels. initViews adds it to 46dp to size the navigation bar
        // when the status bar is translucent.
        this.navHeightPx = CalendarUtils.getStatusBarHeight(this.getApplicationContext());
        this.isSysCalendar = this.getIntent().getBooleanExtra("isSysCalendar", false);
        // sub_catid and line_type fall back to the fields' current values, which are 0 in a new
        // instance. isNoteTheme reads these intent values rather than the loaded record.
        this.subCatId = this.getIntent().getIntExtra("sub_catid", this.subCatId);
        this.lineType = this.getIntent().getIntExtra("line_type", this.lineType);
        this.fromRemind = this.getIntent().getBooleanExtra("isComeRemind", false);
        this.noteId = this.getIntent().getIntExtra("noteId", -1);
        this.fromDataRecover = this.getIntent().getBooleanExtra("isFromDataRecover",false);

        // Gets the shared database helper. Reminder toggles, deletes, regrouping and
        // loadRecordById all write or read through it.
        this.dbManager = CalendarDatabase.getInstance(this.activityContext);
        this.nongliManager = new CnNongLiManager();
        // The unit words are read once here, and updateCountdown joins them with the two numbers
        // on every tick.
        this.dayText = this.getResources().getString(R.string.day);
        this.hourText = this.getResources().getString(R.string.hour);
        this.minuteText = this.getResources().getString(R.string.min);
        this.secondText = this.getResources().getString(R.string.sec);
        this.hourAbbrText = this.getResources().getString(R.string.hou);
        this.alreadyPassedText = this.getResources().getString(R.string.alreadypassed);
    }

    private void initViews() {
        // A snapshot of the base class's status bar flag, which decides below whether the
        // navigation bar is resized.
        boolean translucentStatusBar = this.statusBarEnabled;

        this.rootLayout = (RelativeLayout) this.findViewById(R.id.rl_root);
        this.titleDetailView = (TextView) this.findViewById(R.id.title_detail_view);
        this.detailScrollView = (ScrollView) this.findViewById(R.id.title_detail_container);
        this.detailScrollView.setOnClickListener(this);
        this.titleDetailView.setOnClickListener(this);
        this.recoveryDeleteParent = (LinearLayout) this.findViewById(R.id.ugc_recovery_delete_parent);
        this.dividerView = this.findViewById(R.id.view_divider);
        this.deleteView = (TextView) this.findViewById(R.id.tv_delete);
        this.recoveryView = (TextView) this.findViewById(R.id.tv_recovery);
        this.recoveryView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        this.recoveryView.setTextColor(ThemeColors.accentColor);

        // The root takes the theme colour. The record player turns it dark while playing and calls
        // applyThemeBackground again when it closes.
        this.applyThemeBackground(this.rootLayout);

        this.rootLayout2 = (RelativeLayout) this.findViewById(R.id.rl_root_2);
        this.fitStatusBarPadding(this.rootLayout2);

        this.zoomScrollView = (PullToZoomScrollViewEx) this.findViewById(R.id.zoomsl_detials);
        this.backButton = (ETIconButtonTextView) this.findViewById(R.id.btn_back);
        this.calendarTextView = (TextView) this.findViewById(R.id.text_calendar);
        // The first guess at the back button style uses hasMainScreen. The delayed runnable in
        // onCreate decides again one second later using isOnlyScreen.
        if (this.fromRemind && !hasMainScreen()) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            calendarTextView.setVisibility(View.VISIBLE);
            calendarTextView.setText(CalendarUtils.formatTwoDigits(day));
            backButton.setButtonType(13);
        } else {
            calendarTextView.setVisibility(View.GONE);
            backButton.setButtonType(2);
        }
        backButton.setOnClickListener(this);

        this.moreButton = (ETIconButtonTextView) this.findViewById(R.id.btn_more);
        this.moreButton.setOnClickListener(this);

        // The content view is inflated with no parent and handed to the zoom scroll view in
        // initHeader. That is why its children are looked up on contentView, while the navigation
        // bar widgets are looked up on the activity.
        this.contentView = LayoutInflater.from(this).inflate(R.layout.activity_records_detials_content, null);
        this.dateView = (TextView) contentView.findViewById(R.id.date_view);
        this.addressPeopleContainer = contentView.findViewById(R.id.address_people_container);
        this.toViewIcon = (ImageView) contentView.findViewById(R.id.to_view);
        this.inviteePeopleView = (TextView) contentView.findViewById(R.id.invite_people_view);
        this.attachmentView = (RecordAttachmentView) contentView.findViewById(R.id.attachment_view);
        this.attachmentView.setListener(this);
        this.attachmentContainer = contentView.findViewById(R.id.attachment_container);

        this.editButton = (ETIconButtonTextView) this.findViewById(R.id.btn_edit);
        this.editButton.setOnClickListener(this);
        this.oldDataContainer = (LinearLayout) this.findViewById(R.id.ll_records_olddata);
        this.addressRow = contentView.findViewById(R.id.ll_address);
        this.divider1 = contentView.findViewById(R.id.div_view_1);
        this.addressRow.setOnClickListener(this);
        this.addressDetailView = (TextView) contentView.findViewById(R.id.text_address_detials);
        this.replyView = (TextView) contentView.findViewById(R.id.text_reply);
        this.noticeTypeView = (TextView) contentView.findViewById(R.id.text_notice_type);
        this.peopleShowContainer = (LinearLayout) contentView.findViewById(R.id.ll_people_show);
        this.detailsMessageContainer = (LinearLayout) contentView.findViewById(R.id.ll_detials_message);
        this.remindIcon = (ImageView) contentView.findViewById(R.id.imageView_remind);
        this.remindIcon.setOnClickListener(this);
        this.fragmentContainer = (LinearLayout) this.findViewById(R.id.ll_record_old);
        this.navBar = (RelativeLayout) this.findViewById(R.id.rl_navbar);
        // With a translucent status bar, the bar is made status-bar height plus 46dp tall. For
        // example, a 72px status bar with 46dp equal to 138px gives a 210px bar.
        if (translucentStatusBar) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ThemeColors.screenWidth, this.navHeightPx + CalendarUtils.dipToPx(this.activityContext, 46.0F));
            this.navBar.setLayoutParams(params);
        }
        this.isLunar = (getDisplayMode() == 1);
        // The bar gets the theme colour but starts with alpha 0, fully transparent.
        // onScrollChanged raises the alpha as the header scrolls away.
        this.navBar.setBackgroundColor(ThemeColors.navBarColor);
        if (this.navBar.getBackground() != null) {
            this.navBar.getBackground().setAlpha(0);
        }

        // initHeader needs zoomScrollView and contentView to exist already, because it installs
        // the zoom view, the header and the scroll content into the scroll view.
        this.initHeader();
        CalendarUtils.applyTitleTheme(this.backButton, this);
        CalendarUtils.applyTitleTheme(this.editButton, this);
        CalendarUtils.applyTitleTheme(moreButton, this);
        CalendarUtils.applyTitleTheme(this.calendarTextView, this);

        // Has to follow initHeader, since headerImage is only created there.
        this.loadBackground();
    }

    private void loadBackground() {
        // The theme name is lowercased before the prefix check, so a mixed-case name still counts
        // as a skin theme.
        String token = AppSettings.getInstance(this).getThemeName().toLowerCase();
        int defaultImg;
        // The default picture depends on subCatId: 1005 uses the countdown drawable, 1004 the
        // anniversary drawable, and every other value the birthday drawable.
        if (this.subCatId == 1005) {
            defaultImg = R.drawable.bg_details_countdown;
        } else if (this.subCatId == 1004) {
            defaultImg = R.drawable.bg_details_anniversary;
        } else {
            defaultImg = R.drawable.bg_details_birthday;
        }
        // For skin themes, the skin's header picture is loaded when its path resolves to a
        // non-empty string, with the default drawable passed along. Otherwise the default drawable
        // is shown directly.
        if (token.startsWith("bg_skin_")) {
            //主题
            String headerBg = SkinManager.getSkinPath(this, "skin_img_avatar_bg.jpg");
            if(!TextUtils.isEmpty(headerBg)){
                this.headerImage.loadImage(headerBg,defaultImg);
            }else{
                this.headerImage.setImageResource(defaultImg);
            }
        } else {
            this.headerImage.setImageResource(defaultImg);
        }
    }

    private void loadRecordData() {
        // There are three local sources. A noteId takes priority over recover mode, and when
        // neither is present the screen is closed.
        if (!this.isSysCalendar) {
            if (this.noteId != -1) {
                this.loadRecordById(this.noteId);
                // The database path renders right away through refreshContent. The recover path
                // renders through showRecordState instead, which also shows the recover and delete
                // bar.
                this.refreshContent();
            } else if (this.fromDataRecover){
                listPosition = getIntent().getIntExtra("position", -1);
                // The bean is only copied and shown when the parcelable extra is present.
                EcalendarTableDataBean parcelableExtra = getIntent().getParcelableExtra("EcalendarTableDataBean");
                if (parcelableExtra != null){
                    this.copyFromBean(parcelableExtra);
                    this.showRecordState(parcelableExtra);
                }
            } else{
                this.close();
            }
        } else {
            // System calendar events have no local reminder toggle, so the icon is hidden before
            // loading starts.
            this.remindIcon.setVisibility(View.GONE);
            this.systemEvent = new SystemCalendarEvent();
            // From Ice Cream Sandwich on, the event is queried asynchronously through TaskLoader.
            // Older versions build recordBean at once from the event held in AppState.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.initSystemCalendar();
            } else {
                this.initLocalCalendar();
            }
        }
        // The analytics key is derived from whatever recordBean holds at this point, so for the
        // asynchronous system path it reflects the bean before the query returns.
        analyticsKey = UmengEventHelper.getStartTypeName(recordBean.subCatId, recordBean.data);
        UmengEventHelper.onEventsStartWithSuffix(this.getApplicationContext(), "detail", analyticsKey, "View");

        this.parseReferJson();
        // Runs once here so the countdown view gets its first text. computeRemindTime later starts
        // the repeating tick when a reminder is on.
        this.updateCountdown();
    }

    private void parseReferJson() {
        // Reads the "refer" object from the data JSON. optString returns an empty string for
        // absent keys, and malformed JSON is caught, leaving all three fields at their empty
        // defaults.
        if(!TextUtils.isEmpty(recordBean.data)){
            try {
                JSONObject dataJson = new JSONObject(recordBean.data);
                JSONObject referJson = dataJson.optJSONObject("refer");
                if(referJson != null) {
                    referName = referJson.optString("name");
                    referUrl = referJson.optString("url");
                    referPicUrl = referJson.optString("picurl");
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private TextView countdownView;
    private void initHeader() {
        // The header overlay and the header image are inflated separately. The image becomes the
        // zoom view that stretches on pull, and the header sits on top of it.
        this.headerView = LayoutInflater.from(this).inflate(R.layout.activity_records_detials_header, null);
        this.headerImage = (ETNetworkImageView) LayoutInflater.from(this).inflate(R.layout.header_records_detials_image, null);

        if (!this.isLunar) {
            this.headerImage.setImageResource(R.drawable.bg_details_birthday);
        }
        // The image is at least two thirds of the screen width tall: a 1080px-wide screen gives
        // 720px.
        this.headerImage.setMinimumHeight(ThemeColors.screenWidth * 2 / 3);
        this.titleView = (TextView) this.headerView.findViewById(R.id.text_title);
        showTitleDetailView = this.headerView.findViewById(R.id.show_title_detail_view);
        int cornerRadius = CalendarUtils.dipToPx(this, 2.0F);
        // Gives the expand button a white background with 2dp rounded corners on all four sides.
        CalendarUtils.setRoundBackground(showTitleDetailView, 1, Color.WHITE, -1, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        this.topicTextView = (LifeUrlTextView) this.headerView.findViewById(R.id.text_detials_title);
        // Only logs an analytics event when a link in the topic text is opened. The link itself is
        // opened by the span.
        topicTextView.setCustomClickListener(new UrlClickableSpan.LinkOpenedListener() {
             public void onLinkOpened() {
                 UmengEventHelper.onEventsStartWithSuffix(RecordsDetailsActivity.this.getApplicationContext(), "detail", analyticsKey, "LinkClick");
             }
         });
        countdownView = (TextView)this.headerView.findViewById(R.id.tv_haiyou);
        this.groupNameView = (TextView) this.headerView.findViewById(R.id.group_name_view);
        this.copyContainer = (LinearLayout) this.headerView.findViewById(R.id.ll_text_copy);
        // A long press on the text area copies the topic text; see onLongClick.
        this.copyContainer.setOnLongClickListener(this);

        this.headerImage.setOnClickListener(this);

        this.zoomScrollView.setZoomView(this.headerImage);
        this.zoomScrollView.setHeaderView(this.headerView);
        // The header box is screen width by two thirds of it, computed in float and then
        // truncated: 1080 gives 720.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ThemeColors.screenWidth,
                (int)((float)ThemeColors.screenWidth/3 * 2));
        this.zoomScrollView.setHeaderLayoutParams(params);
        this.zoomScrollView.setScrollViewListener(this);
        // Parallax is turned off, so the header image does not move at a different speed from the
        // content while scrolling.
        this.zoomScrollView.setParallax(false);
        this.zoomScrollView.setScrollContentView(contentView);
        showTitleDetailView.setOnClickListener(this);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The navigation bar fades in as the header scrolls away. The alpha is the previous offset
        // divided by the header height minus the bar height. With a 720px header and a 210px bar,
        // an offset of 255 gives 0.5 and alpha 127. An offset of 51 gives 0.1, which falls at or
        // below 0.12 and snaps to 0. Ratios above 1 are capped, giving alpha 255.
        float percentage = (float)oldt/(this.headerImage.getHeight()- this.navBar.getHeight());
        if(percentage > 1){
            percentage = 1;
        } else if(percentage <= 0.12f){
            percentage = 0;
        }
        if(this.navBar.getBackground() != null) {
            this.navBar.getBackground().setAlpha((int) (percentage * 255));
        }
    }

    @Override
    public void onClick(View v) {
        if(v == this.headerImage){
            // A non-empty refer URL is first offered to CalendarUtils.handleUrl. Only when that
            // returns false is it opened in WebViewActivity, titled with the refer name.
            if(!TextUtils.isEmpty(referUrl) && !CalendarUtils.handleUrl(this.getApplicationContext(), referUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webUrl", referUrl);
                intent.putExtra("webTitle", referName);
                startActivity(intent);
            }
        }else if(v == this.backButton){
            // When nothing of the app lies beneath this screen, the main screen is started first
            // so that leaving does not exit the app. The EXTRA_FROM value is passed through
            // unchanged.
            if(isOnlyScreen()) {
                Intent intent = new Intent(this, ECalendar.class);
                intent.putExtra(ECalendar.EXTRA_FROM, getIntent().getStringExtra(ECalendar.EXTRA_FROM));
                startActivity(intent);
            }
            this.close();
        } else if (v == this.moreButton) {
            // -1 is the value that makes showShareDialog actually show the dialog rather than only
            // configure it.
            showShareDialog(-1);
        } else if (v == this.editButton) {
            Intent editIntent;
            // The edit target depends on the source. A system event returns with
            // requestSystemEdit, and the event is then re-queried. A record with lineType other
            // than 1 returns with 1000, and the row is reloaded. A lineType 1 record goes out with
            // requestEditDeletable, and its result may report that the record was deleted.
            if (this.isSysCalendar) {
                editIntent = new Intent(this, UGCDataAddActivity.class);
                editIntent.putExtra("selectType", 1);
                editIntent.putExtra("isSysCalendar", this.isSysCalendar);
                editIntent.putExtra("startMillis", this.systemEvent.startMillis);
                editIntent.putExtra("eventId", this.systemEvent.eventId);
                this.startActivityForResult(editIntent, requestSystemEdit);
            } else {
                if (this.recordBean.lineType != 1) {
                    editIntent = new Intent(this, UGCDataAddActivity.class);
                    editIntent.putExtra("data_id", this.recordBean.eventId);
                    // subCatId 8002 opens the add screen with selectType 0; every other subCatId
                    // uses 1.
                    if(recordBean.subCatId == 8002){
                        editIntent.putExtra("selectType", 0);
                    } else {
                        editIntent.putExtra("selectType", 1);
                    }
                    this.startActivityForResult(editIntent, 1000);
                } else if (recordBean.subtitle.contains("suishen-format='full'")) {
                    CalendarUtils.showToast(this, R.string.notice_cannotedit);
                } else {
                    editIntent = new Intent(this, UGCDataAddActivity.class);
                    editIntent.putExtra("selectType", 0);
                    editIntent.putExtra("data_id", this.recordBean.eventId);
                    this.startActivityForResult(editIntent, requestEditDeletable);
                }
            }
        } else if (v == this.remindIcon) {
            // Every toggle sets flag 6 and isSync 0 before writing. The ring value stored is 0
            // when turning off and 2 when turning on. saveNotice then passes the same flag to the
            // refresh manager.
            recordBean.flag = 6;
            recordBean.isSync = 0;
            if (this.remindOn) {
                this.remindOn = false;
                this.remindIcon.setImageResource(R.drawable.btn_ic_remind_off);
                this.noticeTypeView.setText(R.string.noNotice);
                this.dbManager.updateFlagSyncRing(this.recordBean.eventId, recordBean.flag, recordBean.isSync, 0);
                UmengEventHelper.onEventsStartWithSuffix(this.getApplicationContext(), "detail", analyticsKey, "AlertOff");
                countdownView.setText(R.string.noNotice);
                // Turning the reminder off stops the tick. Turning it back on restarts it, because
                // computeRemindTime sends msgMinHeight again.
                handler.removeMessages(msgMinHeight);
            } else {
                this.remindOn = true;
                this.remindIcon.setImageResource(R.drawable.btn_ic_remind_on);
                this.noticeTypeView.setText(NoteTextHelper.getReminderSummary(recordBean));
                this.computeRemindTime();
                this.dbManager.updateFlagSyncRing(this.recordBean.eventId, recordBean.flag, recordBean.isSync, 2);
                UmengEventHelper.onEventsStartWithSuffix(this.getApplicationContext(), "detail", analyticsKey, "AlertOn");
            }
            CalendarRefreshManager.getInstance(this).saveNotice(this.recordBean.eventId, this.recordBean.flag, this.recordBean.lineType, this.recordBean.subCatId);
        } else if (v == this.addressRow) {
            // The place comes from the data JSON. When both x and y are present, the map opens at
            // "geo:x,y?q=name", with x placed first. With only a name, it opens "geo:0,0?q=name".
            // With neither, nothing happens. Any exception, such as no app handling the intent, is
            // caught and printed.
            if (!TextUtils.isEmpty(this.recordBean.data)) {
                try {
                    JSONObject recordData = new JSONObject(this.recordBean.data);
                    JSONObject place = recordData.optJSONObject("place");
                    if (place != null) {
                        String y = place.optString("y");
                        String x = place.optString("x");
                        String name = place.optString("name");
                        if (!TextUtils.isEmpty(y) && !TextUtils.isEmpty(x)) {
                            Uri mapUri = Uri.parse("geo:" + x + "," + y + "?q=" + name);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                            startActivity(mapIntent);
                        } else if (!TextUtils.isEmpty(name)) {
                            Uri mapUri = Uri.parse("geo:0,0?q=" + name);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                            startActivity(mapIntent);
                        }
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }else if(v == showTitleDetailView){
            // The full-title overlay opens from the header button. A tap on its text or the back
            // key hides it again.
            detailScrollView.setVisibility(View.VISIBLE);
        }else if(v == titleDetailView){
            detailScrollView.setVisibility(View.GONE);
        }else if (v == deleteView){
            // Recover-mode delete asks for confirmation first. It then posts IntPairBean with 2
            // and the list position for the caller to act on, and finishes without touching the
            // database here.
            final NoticeDialog2 dialog = new NoticeDialog2(this);
            dialog.setTitle(R.string.delete_notice);
            dialog.setFirstButton(R.string.delete, view -> {
                de.greenrobot.event.EventBus.getDefault().post(new IntPairBean(2, listPosition));
                AdEventTracker.trackEvent("click", -1502L, 57, 0, "", "");
                finish();
            });
            dialog.setSecondButton(R.string.cancel, view -> {
                dialog.dismiss();
            });
            dialog.show();
        }else if (v == recoveryView){
            // Recovery posts IntPairBean with 1 and the list position, with no confirmation, and
            // finishes.
            de.greenrobot.event.EventBus.getDefault().post(new IntPairBean(1, listPosition));
            AdEventTracker.trackEvent("click", -1501L, 57, 0, "", "");
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == this.copyContainer) {
            // The vibrator service is fetched on the first long press and reused after that.
            if (vibrator == null) {
                vibrator = (Vibrator) activityContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(100);
            try {
                // Before Honeycomb only the text ClipboardManager exists. Later versions put a
                // plain-text ClipData on the content ClipboardManager. The copied text is trimmed
                // in both cases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clip = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(this.topicTextView.getText().toString().trim());
                } else {
                    android.content.ClipboardManager clip = (android.content.ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText(null, this.topicTextView.getText().toString().trim()));
                }
                CalendarUtils.showToast(activityContext, R.string.hasCopy2Clipborad);
                // Returning true consumes the long press so that no click follows it. An exception
                // from either clipboard returns false, and no toast is shown.
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The what-code for the group name text. It shares the value 1000 with an edit request code,
     * but what-codes and request codes are never compared with each other.
     */
    private final int msgUpdateText = 1000;
    /**
     * Created when the activity instance is constructed on the main thread, so messages run on the
     * main thread, one after another. Posting lets callers in showNormalContent and
     * updateDisplayText defer view changes to the next pass of the message loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgRefresh:
                    refreshContent();
                    break;
                case msgSetMinHeight:
                    // obj is the boxed pixel height sent by showNormalContent: 100dp in pixels
                    // when the reminder is off, or 0 when it is on.
                    Integer minHeight = (Integer) msg.obj;
                    topicTextView.setMinHeight(minHeight);
                    break;
                case msgUpdateText:
                    groupNameView.setText((String)msg.obj);
                    break;
                // Self-rescheduling tick: each run updates the countdown and posts itself again
                // one second later. The remind-off branch of onClick and onDestroy remove it.
                case msgMinHeight:
                    updateCountdown();
                    sendEmptyMessageDelayed(msgMinHeight, 1000);
                    break;
                case msgReloadAfterEdit:
                    // After an edit returns, the row is re-read by its id before redrawing, so the
                    // screen shows the saved values.
                    loadRecordById(recordBean.eventId);
                    refreshContent();
                    break;
                case msgSystemEventLoad:
                    // Re-queries the edited system event with the id and start time kept from the
                    // first load. Its callback then posts msgRefresh.
                    eventLoader.loadByEvent(systemEventCallback, systemEvent.eventId, systemEvent.startMillis);
                    break;
            }
        }
    };

    private final int requestEditDeletable = 1001;
    private final int requestSystemEdit = 1002;
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void refreshContent() {
        if (this.recordBean.lineType == 1||this.recordBean.subCatId == 8002) {
            this.showOldRecordView();
        } else if (this.recordBean.lineType == 8 || this.recordBean.lineType == 3 ||
                (recordBean.lineType == 5 && (recordBean.subCatId != 5019 && recordBean.subCatId != 5017))) {
            this.showNormalContent();
        } else if (this.recordBean.lineType == 5) {
            if (recordBean.subCatId == 5019) {
                this.showLoopContent();
                // For the loop variant, the topic text is replaced by the formatted start date, in
                // the solar or lunar form according to isNormal.
                topicTextView.setText(NoteTextHelper.formatDate(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1));
                this.updateTitleText();
            } else {
                this.showRepeatContent();
            }
        }
        this.updateDisplayText(recordBean.catId);
    }

    /**
     * Adds the computed reminder occurrence to the record. remindFlag is element 0 of the
     * calcRepeatDate result, and computeRemindTime checks it against 0.
     */
    private class RecordsDetialsEcalendarTableDataRecordBean extends EcalendarTableDataRecordBean {
        public int remindFlag = 0;
        public int remindYear = 0;
        public int remindMonth = 0;
        public int remindDay = 0;
        public int remindHour = 0;
        public int remindMinute = 0;
    }

    /**
     * Used only in recover mode. Old-style records get an OldDataView built from the bean, and
     * lineType 8 records get the normal content with the reminder icon disabled. Both hide edit
     * and more and show the recover and delete bar.
     */
    private void showRecordState(EcalendarTableDataBean record) {
        if (record.lineType == 1||record.subCatId == 8002) {
            if (record == null) {
                this.close();
                return;
            }
            this.zoomScrollView.setVisibility(View.GONE);
            this.oldDataContainer.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
            this.oldDataContainer.removeAllViews();
            oldRecordView = new OldDataView(this, record);
            oldRecordView.setOnRecordClickListener(new OldDataView.RecordListener() {
                public void playRecord(String filePath) {
                    RecordsDetailsActivity.this.playRecord2(filePath);
                }
            });
            this.oldDataContainer.setBackgroundColor(Color.RED);
            this.oldDataContainer.addView(oldRecordView.getOldView());
            this.editButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
            recoveryDeleteParent.setVisibility(View.VISIBLE);
        }else if (record.lineType == 8) {
            this.showNormalContent();
            this.editButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
            recoveryDeleteParent.setVisibility(View.VISIBLE);
            remindIcon.setClickable(false);
            remindIcon.setEnabled(false);
        }

        // The zoom view and the second root both get a bottom margin of the common 98px dimension.
        // This keeps their content clear of the recover and delete bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.zoomScrollView.getLayoutParams();
        params.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.common_len_98px);
        this.zoomScrollView.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)this.rootLayout2.getLayoutParams();
        params2.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.common_len_98px);
        rootLayout2.setLayoutParams(params2);
    }

    private void showOldRecordView() {
        // Old-style records hide the zoom layout completely and show OldDataView in its own
        // container.
        this.zoomScrollView.setVisibility(View.GONE);
        if (this.recordBean.recordData != null && this.recordBean.recordData.medias != null) {
            // Only media items with type 1 are collected, so sharing and the image viewer see
            // pictures and not recordings.
            int picCount = this.recordBean.recordData.medias.size();
            this.picPaths.clear();
            for (int i = 0; i < picCount; i++) {
                if (this.recordBean.recordData.medias.get(i).type == 1) {
                    this.picPaths.add(this.recordBean.recordData.medias.get(i).path);
                }
            }
        }
        this.oldDataContainer.setVisibility(View.VISIBLE);
        this.oldDataContainer.removeAllViews();
        // Built from the event id, so OldDataView does its own loading. Taps on recordings are
        // routed to playRecord2.
        oldRecordView = new OldDataView(this, this.recordBean.eventId);
        oldRecordView.setOnRecordClickListener(new OldDataView.RecordListener() {
            public void playRecord(String filePath) {
                RecordsDetailsActivity.this.playRecord2(filePath);
            }
        });
        this.oldDataContainer.setBackgroundColor(Color.RED);
        this.oldDataContainer.addView(oldRecordView.getOldView());
    }

    private void showNormalContent() {
        this.oldDataContainer.setVisibility(View.GONE);
        this.copyContainer.setVisibility(View.VISIBLE);
        // For subCatId 8002 the details block is shown only when the reminder is on. Otherwise it
        // is hidden, and the topic text gets a 100dp minimum height to fill the space. The height
        // goes through the Handler.
        if (recordBean.subCatId == 8002) {
            if(this.recordBean.isRing == 0){
                handler.obtainMessage(msgSetMinHeight, CalendarUtils.dipToPx(activityContext, 100.0F)).sendToTarget();
                this.detailsMessageContainer.setVisibility(View.GONE);
            }else{
                handler.obtainMessage(msgSetMinHeight, 0).sendToTarget();
                this.detailsMessageContainer.setVisibility(View.VISIBLE);
            }
        }else{
            this.detailsMessageContainer.setVisibility(View.VISIBLE);
        }
        // The reminder state is set before the text, because it also computes the reminder time
        // that drives the countdown.
        this.updateRemindState();
        this.updateTopicText();

        // With recordData present, the cycle text includes the stop date, and the date range,
        // attachments, address and people are drawn. Without it, those containers are hidden and a
        // single start date is shown.
        if (recordBean.recordData != null) {
            this.replyView.setText(NoteTextHelper.formatAdvanceDateTime(this.recordBean.cycle,
                    recordBean.cycleWeek, recordBean.recordData.stop_date, recordBean.isNormal));
            this.updateDateText(recordBean.recordData.end_date, recordBean.recordData.is_allday == 1);
            this.updateAttachments();
            this.updateAddressAndPeople();
        } else {
            this.addressPeopleContainer.setVisibility(View.GONE);
            this.attachmentContainer.setVisibility(View.GONE);
            replyView.setText(CalendarUtils.getCycleText(recordBean));
            this.updateDateText(0, false);
        }
    }

    /**
     * The loop variant hides people, attachments, address and edit, and shows only the reminder,
     * the cycle text and the start date.
     */
    private void showLoopContent() {
        this.oldDataContainer.setVisibility(View.GONE);
        this.detailsMessageContainer.setVisibility(View.VISIBLE);
        this.peopleShowContainer.setVisibility(View.GONE);
        this.attachmentContainer.setVisibility(View.GONE);
        this.addressRow.setVisibility(View.GONE);
        this.editButton.setVisibility(View.GONE);
        this.updateRemindState();

        replyView.setText(CalendarUtils.getCycleText(recordBean));
        this.updateDateText(0, false);
    }

    /**
     * The repeat variant hides the same rows as the loop variant. It then rebuilds the topic from
     * the title, or from the note when the title is empty, by formatting each extracted topic
     * piece.
     */
    private void showRepeatContent() {
        this.oldDataContainer.setVisibility(View.GONE);
        this.copyContainer.setVisibility(View.VISIBLE);
        this.detailsMessageContainer.setVisibility(View.VISIBLE);
        this.peopleShowContainer.setVisibility(View.GONE);
        this.addressRow.setVisibility(View.GONE);
        this.peopleShowContainer.setVisibility(View.GONE);
        this.attachmentContainer.setVisibility(View.GONE);
        this.editButton.setVisibility(View.GONE);
        this.updateRemindState();

        this.titleView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(recordBean.title)) {
            ArrayList<CharSequence> list = new ArrayList<>();
            ArrayList<CharSequence> titleList = ContentFormatter.extractTopics(ApplicationManager.appContext, recordBean.title, null, "", "", true);
            if (titleList != null && titleList.size() > 0) {
                for (CharSequence spantext2 : titleList) {
                    list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, spantext2.toString(), "", -1, -1));
                }
            } else {
                list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, recordBean.title, "", -1, -1));
            }
            this.topicTextView.setText(list);
        } else {
            ArrayList<CharSequence> list = new ArrayList<>();
            ArrayList<CharSequence> titleList = ContentFormatter.extractTopics(ApplicationManager.appContext, recordBean.note, null, "", "", true);
            if (titleList != null && titleList.size() > 0) {
                for (CharSequence spantext2 : titleList) {
                    list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, spantext2.toString(), "", -1, -1));
                }
            } else {
                list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, recordBean.note, "", -1, -1));
            }
            this.topicTextView.setText(list);
        }
        // times is a comma-separated list of minutes since midnight. "480,1230" becomes the
        // every-day label followed by formatTime(8,0) and formatTime(20,30), joined by commas,
        // with the trailing comma removed. A non-numeric entry makes parseInt throw.
        if(this.recordBean.moreTimesData != null){
            String[] times = this.recordBean.moreTimesData.times.split(",");
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.every_day) + " ");
            for(String time : times){
                int intTime = Integer.parseInt(time);
                builder.append(CalendarUtils.formatTime(intTime / 60, intTime % 60));
                builder.append(",");
            }
            dateView.setText(builder.substring(0,builder.length() - 1));
        }

        // The repeat text is fixed to the every-day string, whatever the cycle fields hold.
        this.replyView.setText(R.string.recordsDetials_everyday);
        this.updateTitleText();
    }

    private void updateTitleText() {
        // The line count is only known after layout, so the check is posted to the view. Three or
        // more lines show the expand button.
        topicTextView.post(new Runnable(){
            public void run() {
                showTitleDetailView.setVisibility(topicTextView.getLineCount() < 3 ? View.GONE : View.VISIBLE);
            }
        });

        // The full-title overlay gets the same text as the topic view, spans included.
        titleDetailView.setText(topicTextView.getText());
    }

    private void updateRemindState() {
        // isRing 0 means no reminder: the icon is set to off and the no-notice text is shown. Any
        // other value turns the icon on, writes a summary of the reminder and computes its next
        // time.
        if (recordBean.isRing == 0) {
            this.remindOn = false;
            this.remindIcon.setImageResource(R.drawable.btn_ic_remind_off);
            this.noticeTypeView.setText(R.string.noNotice);
        } else {
            this.remindOn = true;
            this.remindIcon.setImageResource(R.drawable.btn_ic_remind_on);

            this.noticeTypeView.setText(NoteTextHelper.getReminderSummary(this.recordBean));
            this.computeRemindTime();
        }
    }

    /**
     * Fills the title and topic views with text spans. For subCatId 8002, a title gives a separate
     * title row over gray2 note text, and no title gives gray1 note text alone. Other lineType 8
     * records prefer the title over the note and add a fixed link label when a URL is found. All
     * other lineTypes show the plain title, or the note when the title is empty.
     */
    private void updateTopicText() {
        int colorTitle = Color.parseColor("#FFFFFF");
        int colorUrl = Color.parseColor("#FFFFFF");
        String url;
        if (this.recordBean.lineType == 8) {
            if (this.recordBean.subCatId == 8002) {
                if (!TextUtils.isEmpty(recordBean.title)) {
                    this.titleView.setVisibility(View.VISIBLE);
                    this.topicTextView.setTextColor(getResources().getColor(R.color.gray2));
                    this.titleView.setText(recordBean.title);
                    if(!TextUtils.isEmpty(this.recordBean.note)){
                        this.topicTextView.setVisibility(View.VISIBLE);
                        ArrayList<CharSequence> list = new ArrayList<>();
                        ArrayList<CharSequence> titleList = ContentFormatter.extractTopics(ApplicationManager.appContext, recordBean.note, null, "", "", true);
                        if (titleList != null && titleList.size() > 0) {
                            for (CharSequence spantext2 : titleList) {
                                list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, spantext2.toString(), "", colorTitle, colorUrl));
                            }
                        } else {
                            list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, recordBean.note, "", colorTitle, colorUrl));
                        }
                        this.topicTextView.setText(list);
                    }else{
                        this.topicTextView.setVisibility(View.GONE);
                    }
                } else {
                    this.titleView.setVisibility(View.GONE);
                    this.topicTextView.setTextColor(getResources().getColor(R.color.gray1));
                    if(!TextUtils.isEmpty(this.recordBean.note)){
                        this.topicTextView.setVisibility(View.VISIBLE);
                        ArrayList<CharSequence> list = new ArrayList<>();
                        ArrayList<CharSequence> titleList = ContentFormatter.extractTopics(ApplicationManager.appContext, recordBean.note, null, "", "", true);
                        if (titleList != null && titleList.size() > 0) {
                            for (CharSequence spantext2 : titleList) {
                                list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, spantext2.toString(), "", colorTitle, colorUrl));
                            }
                        } else {
                            list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, recordBean.note, "", colorTitle, colorUrl));
                        }
                        this.topicTextView.setText(list);
                    }else{
                        this.topicTextView.setVisibility(View.GONE);
                    }
                }
            } else {
                this.titleView.setVisibility(View.GONE);
                if(TextUtils.isEmpty(this.recordBean.note) && TextUtils.isEmpty(recordBean.title)){
                    this.topicTextView.setVisibility(View.GONE);
                }else{
                    this.topicTextView.setVisibility(View.VISIBLE);
                    String tips = recordBean.title;
                    if (TextUtils.isEmpty(recordBean.title)) {
                        tips = recordBean.note;
                    }
                    boolean isFormated = false;
                    try {
                        // A refer URL in recordData wins. When recordData has a refer without a
                        // URL, the text is formatted with no link and isFormated stays false, so
                        // the otherData check below still runs and may set the text again.
                        if (recordBean.recordData != null && recordBean.recordData.refer != null) {
                            ReferItem refer = recordBean.recordData.refer;
                            url = refer.url;
                            if(!TextUtils.isEmpty(url)) {
                                this.topicTextView.setText(ContentFormatter.getInstance().formatContentWithLink(activityContext, tips, url, refer.postid, "查看详情", colorTitle, colorUrl));
                                isFormated = true;
                            } else {
                                this.topicTextView.setText(ContentFormatter.getInstance().formatContent(activityContext, tips, "", colorTitle, colorUrl));
                            }
                        }
                        if (!isFormated) {
                            if (!TextUtils.isEmpty(this.recordBean.otherData)) {
                                // otherData is read for a "url" key. getString throws when the key
                                // is absent, and the catch then falls back to plain formatting of
                                // tips.
                                JSONObject json = new JSONObject(this.recordBean.otherData);
                                if (json != null && !TextUtils.isEmpty(json.getString("url"))) {
                                    this.topicTextView.setText(ContentFormatter.getInstance().formatContentWithLink(activityContext, this.recordBean.note, json.getString("url"), "", "查看详情", colorTitle, colorUrl));
                                } else {
                                    this.topicTextView.setText(ContentFormatter.getInstance().formatContent(activityContext, tips, "", colorTitle, colorUrl));
                                }
                            } else {
                                ArrayList<CharSequence> list = new ArrayList<>();
                                ArrayList<CharSequence> titleList = ContentFormatter.extractTopics(ApplicationManager.appContext, tips, null, "", "", true);
                                if (titleList != null && titleList.size() > 0) {
                                    for (CharSequence spantext2 : titleList) {
                                        // Topic pieces that are already SpannableString keep their
                                        // spans unchanged. Only plain pieces are run through
                                        // formatContent.
                                        if (spantext2 instanceof SpannableString) {
                                            list.add(spantext2);
                                        } else {
                                            list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, spantext2.toString(), "", colorTitle, colorUrl));
                                        }
                                    }
                                } else {
                                    list.addAll(ContentFormatter.getInstance().formatContent(ApplicationManager.appContext, tips, "", colorTitle, colorUrl));
                                }
                                this.topicTextView.setText(list);
                            }
                        }
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        this.topicTextView.setText(ContentFormatter.getInstance().formatContent(activityContext, tips, "", colorTitle, colorUrl));
                    }
                }
            }
        } else {
            this.titleView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(recordBean.title) && TextUtils.isEmpty(recordBean.note)) {
                this.topicTextView.setVisibility(View.GONE);
            } else {
                this.topicTextView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(recordBean.title)) {
                    this.topicTextView.setText(ContentFormatter.getInstance().formatContent(activityContext, recordBean.title, "", colorTitle, colorUrl));
                } else {
                    this.topicTextView.setText(ContentFormatter.getInstance().formatContent(activityContext, recordBean.note, "", colorTitle, colorUrl));
                }
            }
        }
        this.updateTitleText();
    }

    /**
     * Builds the date text. With an end time, the start date is compared with the end date, each
     * converted to lunar when isNormal is not 1. The same day with times 09:00 and 10:30 gives the
     * date, a newline and "09:00", a full-width tilde and "10:30". The same day and the same time
     * gives the date alone. Different days put each date with its time on its own line and show
     * the arrow icon.
     */
    private void updateDateText(long end_time, boolean isAllDay) {
        this.toViewIcon.setVisibility(View.GONE);
        String dateStr;
        if (end_time > 0) {//结束时间>0
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(end_time);
            String endTime;
            if (recordBean.isNormal == 1) {
                endTime = NoteTextHelper.formatDateWithYear(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), recordBean.isNormal == 1, true) + " " +
                        NoteTextHelper.getWeekdayName(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), recordBean.isNormal == 1);
            } else {
                if (nongliHelper == null) {
                    nongliHelper = new CnNongLiManager();
                }
                // End times are stored as solar milliseconds, so a lunar record converts the end
                // day with calGongliToNongli, taking year, month and day from elements 0 to 2. The
                // start fields are already in the record's own calendar system.
                long[] endNl = nongliHelper.calGongliToNongli(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
                endTime = NoteTextHelper.formatDateWithYear((int) endNl[0], (int) endNl[1], (int) endNl[2], recordBean.isNormal == 1, true) + " " +
                        NoteTextHelper.getWeekdayName((int) endNl[0], (int) endNl[1], (int) endNl[2], recordBean.isNormal == 1);
            }
            String startTime = NoteTextHelper.formatDateWithYear(this.recordBean.startYear, recordBean.startMonth, this.recordBean.startDate, recordBean.isNormal == 1, true) + " " +
                    NoteTextHelper.getWeekdayName(this.recordBean.startYear, recordBean.startMonth, this.recordBean.startDate, recordBean.isNormal == 1);
            String startHour = CalendarUtils.formatTwoDigits(this.recordBean.startHour) + ":" +
                    CalendarUtils.formatTwoDigits(this.recordBean.startMinute);
            String endHour = CalendarUtils.formatTwoDigits(end.get(Calendar.HOUR_OF_DAY)) + ":" +
                    CalendarUtils.formatTwoDigits(end.get(Calendar.MINUTE));
            if (endTime.equals(startTime)) {
                if (!startHour.equals(endHour)) {//同一天
                    dateStr = startTime + "\n" + startHour + "\uFF5E" + endHour;
                } else {
                    dateStr = startTime;
                }
            } else {
                dateStr = startTime + " " + startHour + "\n" + endTime + " " + endHour;
                this.toViewIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an end time only the start date and weekday are shown. A time suffix is
            // added when the record is not all-day.
            dateStr = NoteTextHelper.formatDateWithYear(this.recordBean.startYear, recordBean.startMonth, this.recordBean.startDate, recordBean.isNormal == 1, true) + " " +
                    NoteTextHelper.getWeekdayName(this.recordBean.startYear, recordBean.startMonth, this.recordBean.startDate, recordBean.isNormal == 1);
            if (!isAllDay) {
                dateStr += CalendarUtils.formatTimeSuffix(recordBean.startHour, recordBean.startMinute);
            }
        }
        this.dateView.setText(dateStr);
    }

    private void updateAttachments() {
        List<MediaItem> medias = recordBean.recordData.medias;
        // The attachment row is shown only when the media list is non-empty. Null items are
        // skipped when collecting picture paths, but the whole list is still passed to the
        // attachment view.
        boolean haveItems = medias != null && medias.size() > 0;
        this.attachmentContainer.setVisibility(haveItems ? View.VISIBLE : View.GONE);
        if (haveItems) {
            this.picPaths.clear();
            for (int i = 0; i < medias.size(); i++) {
                MediaItem item = medias.get(i);
                if(item != null){
                    if(item.type == 1){
                        this.picPaths.add(item.path);
                    }
                }
            }
            attachmentView.setAttachments(medias);
        }
    }

    private void updateAddressAndPeople() {
        // Address and place name are joined with no separator. Either one alone is enough to show
        // the address row.
        String address = "";
        if (!TextUtils.isEmpty(recordBean.recordData.place.address)) {
            address = recordBean.recordData.place.address;
        }
        if (!TextUtils.isEmpty(recordBean.recordData.place.name)) {
            address += recordBean.recordData.place.name;
        }
        StringBuffer stringBuffer = new StringBuffer("");
        // Invitee names are joined by commas with no trailing comma: three people give "A,B,C".
        // Each copy is stored with type 2.
        if (recordBean.recordData.peoples != null && recordBean.recordData.peoples.size() > 0) {
            int peopleCount = recordBean.recordData.peoples.size();
            this.peoples.clear();
            for (int i = 0; i < peopleCount; i++) {
                Peoples people = new Peoples();
                people.phone = recordBean.recordData.peoples.get(i).phone;
                people.icon = recordBean.recordData.peoples.get(i).icon;
                people.name = recordBean.recordData.peoples.get(i).name;
                people.type = 2;
                stringBuffer.append(people.name);
                if (i != peopleCount - 1) {
                    stringBuffer.append(",");
                }
                this.peoples.add(people);
            }
        }
        boolean hasAddress = !TextUtils.isEmpty(address);
        this.addressRow.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        this.addressDetailView.setText(address);

        String invitedPeoples = stringBuffer.toString();
        boolean hasPeople = !TextUtils.isEmpty(invitedPeoples);
        this.inviteePeopleView.setText(invitedPeoples);
        this.peopleShowContainer.setVisibility(hasPeople ? View.VISIBLE : View.GONE);
        // The divider between address and people appears only when both are shown. The container
        // is hidden when neither is.
        this.divider1.setVisibility(hasPeople && hasAddress ? View.VISIBLE : View.GONE);

        this.addressPeopleContainer.setVisibility(hasAddress || hasPeople ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies a recovered bean field by field. A "title" key in the data JSON overrides the bean's
     * title. Malformed data JSON is caught, and the bean's own title is kept.
     */
    private void copyFromBean(EcalendarTableDataBean record) {
        recordBean.eventId = record.eventId;
        recordBean.serverId = record.serverId;
        recordBean.flag = record.flag;
        recordBean.isSync = record.isSync;
        recordBean.txTime = record.txTime;
        recordBean.lineType = record.lineType;
        recordBean.title = record.title;
        try {
            JSONObject jsonObject = new JSONObject(record.data);
            if (jsonObject.has("title")) {
                recordBean.title = jsonObject.optString("title");
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        recordBean.note = record.note;
        recordBean.catId = record.catId;
        recordBean.isRing = record.isRing;
        recordBean.isNormal = record.isNormal;

        recordBean.startYear = record.startYear;
        recordBean.startMonth = record.startMonth;
        recordBean.startDate = record.startDate;
        recordBean.startHour = record.startHour;
        recordBean.startMinute = record.startMinute;
        recordBean.nextYear = record.nextYear;
        recordBean.nextMonth = record.nextMonth;
        recordBean.nextDate = record.nextDate;
        recordBean.nextHour = record.nextHour;
        recordBean.nextMinute = record.nextMinute;
        recordBean.advanceMillis = record.advanceMillis;
        recordBean.cycle = record.cycle;
        recordBean.cycleWeek = record.cycleWeek;
        recordBean.data = record.data;
        recordBean.otherData = record.otherData;
        recordBean.updateTime = record.updateTime;
        recordBean.subCatId = record.subCatId;
        recordBean.formatVersion = record.formatVersion;

        // Same post-processing as loadRecordById: the extra data is parsed from the data string,
        // and subtitle gets the title before formatTextWithoutTitle runs. The edit check in
        // onClick searches subtitle for its marker.
        recordBean.applyExtraData(recordBean.data);
        recordBean.subtitle = recordBean.title;
        recordBean.formatTextWithoutTitle();
    }

    private void loadRecordById(int noteId) {
        // Columns are read by position, so the query's column order has to match these indices;
        // index 10 is not read. A null or empty cursor shows the note-deleted toast and closes the
        // screen. The cursor is closed on both paths.
        Cursor cursor = this.dbManager.queryUnfinishedTableDataById(noteId);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                recordBean.eventId = cursor.getInt(0);
                recordBean.serverId = cursor.getString(1);
                recordBean.flag = cursor.getInt(2);
                recordBean.isSync = cursor.getInt(3);
                recordBean.txTime = cursor.getLong(4);
                recordBean.lineType = cursor.getInt(5);
                recordBean.title = cursor.getString(6);
                recordBean.note = cursor.getString(7);
                recordBean.catId = cursor.getInt(8);
                recordBean.isRing = cursor.getInt(9);
                recordBean.isNormal = cursor.getInt(11);

                recordBean.startYear = cursor.getInt(12);
                recordBean.startMonth = cursor.getInt(13);
                recordBean.startDate = cursor.getInt(14);
                recordBean.startHour = cursor.getInt(15);
                recordBean.startMinute = cursor.getInt(16);
                recordBean.nextYear = cursor.getInt(17);
                recordBean.nextMonth = cursor.getInt(18);
                recordBean.nextDate = cursor.getInt(19);
                recordBean.nextHour = cursor.getInt(20);
                recordBean.nextMinute = cursor.getInt(21);
                recordBean.advanceMillis = cursor.getInt(22);
                recordBean.cycle = cursor.getInt(23);
                recordBean.cycleWeek = cursor.getInt(24);
                recordBean.data = cursor.getString(25);
                recordBean.otherData = cursor.getString(26);
                recordBean.updateTime = cursor.getLong(27);
                recordBean.subCatId = cursor.getInt(28);
                recordBean.formatVersion = cursor.getInt(29);

                recordBean.applyExtraData(recordBean.data);
                recordBean.subtitle = recordBean.title;
                recordBean.formatTextWithoutTitle();
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            CalendarUtils.showToast(this, this.getResources().getString(R.string.note_deleted));
            this.close();
        }
    }

    private void computeRemindTime() {
        // Today is taken in both solar and lunar form. Element 6 of the lunar result equal to 1 is
        // passed on as the leap-month flag.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        long[] nongli = this.nongliManager.calGongliToNongli(year, month, date);
        this.computeRemindFields(year, month, date, (int) nongli[0], (int) nongli[1], (int) nongli[2], (nongli[6] == 1));

        // For a repeating record (cycle not 0 or 6) with remindFlag 0 whose start time of day is
        // at or before the current hour and minute, the fields are recomputed from the date
        // CalendarUtils.getCurrentDateTime() returns.
        if (recordBean.cycle != 0 &&
                recordBean.cycle != 6 && recordBean.remindFlag == 0 &&
                (recordBean.startHour < hour || (recordBean.startHour == hour && recordBean.startMinute <= minute))) {
            int[] today = CalendarUtils.getCurrentDateTime();
            nongli = this.nongliManager.calGongliToNongli(today[0], today[1], today[2]);
            this.computeRemindFields(today[0], today[1], today[2], (int) nongli[0], (int) nongli[1],
                    (int) nongli[2], (nongli[6] == 1));
        }
        // Solar reminder fields go straight into the calendar, with the month shifted to
        // zero-based. Lunar fields are first converted to a solar date with the leap flag set to
        // false.
        if (recordBean.isNormal == 1) {
            calendar.set(recordBean.remindYear, recordBean.remindMonth - 1, recordBean.remindDay,
                    recordBean.remindHour, recordBean.remindMinute, 0);
        } else {
            nongli = this.nongliManager.nongliToGongli(recordBean.remindYear, recordBean.remindMonth, recordBean.remindDay, false);
            calendar.set((int) nongli[0], (int) nongli[1] - 1, (int) nongli[2], recordBean.remindHour, recordBean.remindMinute, 0);
        }

        // Starts the one-second countdown tick, which keeps running until the reminder is turned
        // off or the screen is destroyed.
        handler.sendEmptyMessage(msgMinHeight);
    }

    private void computeRemindFields(int yangYear, int yangMonth, int yangDate, int nongYear, int nongMonth, int nongDate, boolean isRun) {
        int[] result;
        if (recordBean.isNormal == 1) {
            // calcRepeatDate returns the flag followed by the year, month and day of the next
            // occurrence. The hour and minute always come from the record's start time.
            result = EcalendarDateHelper.calcRepeatDate(true, yangYear, yangMonth, yangDate, false, recordBean.startYear,
                    recordBean.startMonth, recordBean.startDate, recordBean.cycle, recordBean.cycleWeek);
            recordBean.remindFlag = result[0];
            recordBean.remindYear = result[1];
            recordBean.remindMonth = result[2];
            recordBean.remindDay = result[3];
            recordBean.remindHour = recordBean.startHour;
            recordBean.remindMinute = recordBean.startMinute;
        } else {
            result = EcalendarDateHelper.calcRepeatDate(false, nongYear, nongMonth, nongDate, isRun, recordBean.startYear,
                    recordBean.startMonth, recordBean.startDate, recordBean.cycle, recordBean.cycleWeek);
            recordBean.remindFlag = result[0];
            recordBean.remindYear = result[1];
            recordBean.remindMonth = result[2];
            recordBean.remindDay = result[3];
            recordBean.remindHour = recordBean.startHour;
            recordBean.remindMinute = recordBean.startMinute;

            // A lunar result with year 0 is given the current lunar year.
            if (recordBean.remindYear == 0) {
                recordBean.remindYear = nongYear;
            }
        }
    }

    public void updateCountdown() {
        String timeLeft;
        Calendar now = Calendar.getInstance();
        // A reminder at least one day away shows days and hours, one under a day shows hours and
        // minutes, and one under an hour shows minutes and seconds. For 90,061,000 ms, the split
        // gives 1 day, 1 hour, 1 minute and 1 second, so the text is "01", the day word, "01", the
        // hour word and then the hour abbreviation. A negative difference shows the already-passed
        // text.
        long timeLeftMillis = calendar.getTimeInMillis() - now.getTimeInMillis();
        if (!this.remindOn) {
            timeLeft = this.getString(R.string.noNotice);
        } else if (timeLeftMillis < 0) {
            timeLeft = this.alreadyPassedText;
        } else {
            String suffix = this.hourAbbrText;

            int daysLeft = (int) (timeLeftMillis / 86400000L);
            timeLeftMillis = timeLeftMillis % 86400000L;
            int hoursLeft = (int) (timeLeftMillis / 3600000L);
            timeLeftMillis = timeLeftMillis % 3600000L;
            int minutesLeft = (int) (timeLeftMillis / 60000L);
            timeLeftMillis = timeLeftMillis % 60000L;
            int secondsLeft = (int) (timeLeftMillis / 1000);

            // show the two largest non-zero units
            String firstUnit;
            String secondUnit;
            if (daysLeft > 0) {
                firstUnit = this.dayText;
                secondUnit = this.hourText;
                this.countdownHour = CalendarUtils.formatTwoDigits(daysLeft);
                this.countdownMinute = CalendarUtils.formatTwoDigits(hoursLeft);
            } else if (hoursLeft > 0) {
                firstUnit = this.hourText;
                secondUnit = this.minuteText;
                this.countdownHour = CalendarUtils.formatTwoDigits(hoursLeft);
                this.countdownMinute = CalendarUtils.formatTwoDigits(minutesLeft);
            } else {
                firstUnit = this.minuteText;
                secondUnit = this.secondText;
                this.countdownHour = CalendarUtils.formatTwoDigits(minutesLeft);
                this.countdownMinute = CalendarUtils.formatTwoDigits(secondsLeft);
            }

            timeLeft = this.countdownHour + firstUnit + this.countdownMinute + secondUnit + suffix;
        }

        // Both numbers start as "00" and are only replaced, so the text is set on every tick,
        // including the no-notice and passed cases.
        if (!TextUtils.isEmpty(countdownHour) || !TextUtils.isEmpty(countdownMinute)) {
            this.countdownView.setText(timeLeft);
        }
    }

    private void createShortcut() {
        // From Android O, a pinned shortcut request is made with the id "note_shortcut_" plus the
        // event id, so the same record always asks for the same id. ShortcutReceiver gets the
        // callback broadcast. A launcher that cannot pin gets a toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (null != shortcutManager && ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                // The shortcut reopens this activity with noteId and the other extras set, so
                // loadRecordData takes the database path.
                Intent intentShortCut = new Intent(getApplicationContext(), RecordsDetailsActivity.class);
                intentShortCut.setAction(Intent.ACTION_MAIN);
                intentShortCut.putExtra("noteId", recordBean.eventId);
                intentShortCut.putExtra("isSysCalendar", this.isSysCalendar);
                intentShortCut.putExtra("sub_catid", recordBean.subCatId);
                intentShortCut.putExtra("line_type", recordBean.lineType);

                ShortcutInfo info = new ShortcutInfo.Builder(getApplicationContext(),"note_shortcut_"+recordBean.eventId)
                        .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.app_ic_notebook))
                        .setShortLabel(getShortcutTitle())
                        .setIntent(intentShortCut)
                        .build();

                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), 0, new Intent(getApplicationContext(), ShortcutReceiver.class), PendingIntent.FLAG_IMMUTABLE);

                shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
            } else {
                CalendarUtils.showToast(getApplicationContext(), getString(R.string.create_short_per));
            }
        } else {
            // Before O, the legacy install-shortcut broadcast is sent, and the success toast is
            // shown right away without any confirmation from the launcher.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutTitle());
            Intent shortcutIntent = new Intent(getApplicationContext(), RecordsDetailsActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra("noteId", recordBean.eventId);
            shortcutIntent.putExtra("isSysCalendar", this.isSysCalendar);
            shortcutIntent.putExtra("sub_catid", recordBean.subCatId);
            shortcutIntent.putExtra("line_type", recordBean.lineType);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_ic_notebook);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            getApplicationContext().sendBroadcast(shortcut);
            CalendarUtils.showToast(getApplicationContext(), getString(R.string.create_short_success));
        }
    }

    private String getShortcutTitle(){
        // Starts from the no-title string. For lineType 8, subCatId 8002 uses the title, and other
        // subCatIds prefer the note over the title. lineType 1 uses the title from OldDataView
        // when that view exists. Everything else uses the title.
        String title = activityContext.getResources().getString(R.string.no_title);
        if (this.recordBean.lineType == 8) {
            if (this.recordBean.subCatId == 8002) {
                if (!TextUtils.isEmpty(recordBean.title)) {
                    title = recordBean.title;
                }
            }else if(!TextUtils.isEmpty(recordBean.note)){
                title = recordBean.note;
            }else if (!TextUtils.isEmpty(recordBean.title)) {
                title = recordBean.title;
            }
        } else if (this.recordBean.lineType == 1) {
            if (this.oldRecordView != null && !TextUtils.isEmpty(oldRecordView.getNewTitle())) {
                title = oldRecordView.getNewTitle();
            }
        } else {
            if (!TextUtils.isEmpty(recordBean.title)) {
                title = recordBean.title;
            }
        }
        return title;
    }

    private void showDeleteDialog() {
        // Confirming deletes the record, logs the click and closes the screen. Cancel passes a
        // null listener and just dismisses the dialog.
        final NoticeDialog2 dialog = new NoticeDialog2(activityContext);
        dialog.setTitle(R.string.notice);
        dialog.setMessage(this.getResources().getString(R.string.isDel));
        dialog.setFirstButton(this.getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecord(recordBean);
                UmengEventHelper.onEventsStartWithSuffix(getApplicationContext(), "detail", analyticsKey, "DeleteClick");
                close();
            }
        });
        dialog.setSecondButton(this.getResources().getString(R.string.btn_cancel), null);
        dialog.show();
    }

    public void deleteRecord(EcalendarTableDataRecordBean dataRecord) {
        Logger.d("Delete ont note, id is [" + dataRecord.eventId + "]");
        // Listeners are told about the deletion before the database changes. A record with no
        // server id is deleted outright. A synced record is marked with flag 7 and isSync 0 so the
        // deletion can be synced later.
        de.greenrobot.event.EventBus.getDefault().post(new NoteBookItem(2, dataRecord.eventId));
        if (TextUtils.isEmpty(dataRecord.serverId)) {
            this.dbManager.deleteTableData(dataRecord.eventId);
        } else {
            dataRecord.flag = 7;
            dataRecord.isSync = 0;
            this.dbManager.updateFlagAndSync(dataRecord.eventId, dataRecord.flag, dataRecord.isSync, true);
        }
        CalendarRefreshManager.getInstance(this.getApplicationContext()).saveNotice(dataRecord.eventId, 7,
                dataRecord.lineType, dataRecord.subCatId);
    }

    public void updateGroup(int groupId) {
        // Writes the new category, notifies the refresh manager with the unchanged flag, and lets
        // an existing OldDataView re-read its group name.
        this.dbManager.updateTaskCategory(recordBean.eventId, groupId);
        CalendarRefreshManager.getInstance(this.getApplicationContext()).saveNotice(recordBean.eventId, this.recordBean.flag,
                this.recordBean.lineType, this.recordBean.subCatId);
        if (oldRecordView != null) {
            oldRecordView.refreshGroupName();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored. Each request code is handled by posting to
        // the Handler, by closing the screen, or by updating the group directly.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestEditDeletable) {
                boolean isDelete = false;
                if(data != null){
                    // A missing result intent is treated as "not deleted", so the screen just
                    // refreshes.
                    isDelete = data.getBooleanExtra("isDelete", false);
                }
                if(isDelete){
                    CalendarUtils.showToast(this, this.getResources().getString(R.string.note_deleted));
                    this.close();
                }else{
                    handler.sendEmptyMessage(msgRefresh);
                }
            } else if (requestCode == 1000) {
                handler.sendEmptyMessage(msgReloadAfterEdit);
            } else if (requestCode == requestSystemEdit) {
                handler.sendEmptyMessage(msgSystemEventLoad);
            } else if(requestCode == requestGroup){
                // The group picker returns "catid", which defaults to -1 when absent, and
                // "labelName", which is shown at once without waiting for the Handler.
                int groupId = data.getIntExtra("catid", -1);
                data.getStringExtra("image");
                final String labelName = data.getStringExtra("labelName");
                this.updateGroup(groupId);
                this.groupNameView.setText(labelName);
            }
        }
    }

    /**
     * Receives the asynchronous system calendar query results. Handler messages move the redraw
     * onto the main thread.
     */
    private TaskCallback systemEventCallback = new TaskCallback() {

        @Override
        public void onItemChanged(Cursor cursor, Uri uri, long id, long startTime, boolean isExists) {
            if (isExists) {
                // extractTitle fills recordBean from the cursor. An empty title skips the redraw,
                // and an event that no longer exists closes the screen.
                String title = TaskUtils.extractTitle(RecordsDetailsActivity.this, recordBean, cursor, id, startTime);
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                handler.sendEmptyMessage(msgRefresh);
            } else {
                close();
            }
        }


        @Override
        public void onRemindersLoaded(ArrayList<TaskBean.TaskReminder> reminders) {
            if (reminders != null && reminders.size() > 0) {
                // Only the first reminder is used. Its minutes are multiplied by 60, so 15 minutes
                // stores 900. With no reminders, the ring is turned off and the advance is set to
                // 0.
                int advanceMinutes = reminders.get(0).getMinutes();
                recordBean.advanceMillis = (advanceMinutes * 60);
            } else {
                recordBean.isRing = 0;
                recordBean.advanceMillis = 0;
            }
            handler.sendEmptyMessage(msgRefresh);
        }

        //用不到的情况，不作处理
        @Override
        public void onCursorLoaded(Cursor cursor) {
        }

        @Override
        public void onCursorClosed(Cursor cursor) {
        }

        @Override
        public void onBatchResult(int token, Object cookie, ContentProviderResult[] results) {
        }

        @Override
        public void onCursorChanged(Cursor cursor, boolean isExists) {
            // The edit button is visible only while the system event still exists.
            if (isExists) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
    };

    private void initSystemCalendar() {
        eventLoader = new TaskLoader(this);
        // The id, times, calendar id, title and description are copied from the event held in
        // AppState into the new systemEvent. With no held event, the loads below use the defaults
        // of a fresh SystemCalendarEvent.
        if (AppState.currentEvent != null) {
            systemEvent.startMillis = AppState.currentEvent.startMillis;
            systemEvent.eventId = AppState.currentEvent.eventId;
            systemEvent.endMillis = AppState.currentEvent.endMillis;
            systemEvent.calendarId = AppState.currentEvent.calendarId;
            systemEvent.title = AppState.currentEvent.title;
            systemEvent.description = AppState.currentEvent.description;
        }

        // Two queries are started, one by title and one by event id with start time. Their results
        // reach systemEventCallback, not this method.
        eventLoader.loadByUid(systemEventCallback, systemEvent.title);
        eventLoader.loadByEvent(systemEventCallback, systemEvent.eventId, systemEvent.startMillis);
    }

    private void initLocalCalendar() {
        // This local Calendar shadows the field, so building the record here does not change the
        // countdown target.
        Calendar calendar = Calendar.getInstance();
        if (AppState.currentEvent != null) {
            // Uses the AppState event object itself rather than a copy. The record gets lineType
            // 3, so refreshContent routes it to the normal content.
            this.systemEvent = AppState.currentEvent;
            recordBean.eventId = (int) systemEvent.eventId;
            recordBean.serverId = "";
            recordBean.flag = 5;
            recordBean.isSync = 1;
            recordBean.txTime = 0;
            recordBean.lineType = 3;
            // The title is set to the event's row id as text, and the note to the location, or an
            // empty string when the location is empty.
            recordBean.title = String.valueOf(systemEvent.rowId);
            recordBean.note = TextUtils.isEmpty(systemEvent.location) ? "" : systemEvent.location;
            recordBean.subCatId = 1000;
            recordBean.isRing = 1;

            recordBean.ring = "";
            recordBean.isNormal = 1;
            calendar.setTimeInMillis(systemEvent.startMillis);
            recordBean.startYear = calendar.get(Calendar.YEAR);
            recordBean.startMonth = calendar.get(Calendar.MONTH) + 1;
            recordBean.startDate = calendar.get(Calendar.DAY_OF_MONTH);
            recordBean.startHour = calendar.get(Calendar.HOUR_OF_DAY);
            recordBean.startMinute = calendar.get(Calendar.MINUTE);
            recordBean.updateTime = calendar.getTimeInMillis();

            recordBean.nextYear = recordBean.startYear;
            recordBean.nextMonth = recordBean.startMonth;
            recordBean.nextDate = recordBean.startDate;
            recordBean.nextHour = recordBean.startHour;
            recordBean.nextMinute = recordBean.startMinute;
            // All-day events end a whole number of days after the start: start day 100 and
            // end day 102 add 2 days. Zero or a negative difference leaves the end on the start
            // day. Timed events use endMillis directly.
            if (systemEvent.allDay) {
                // For all-day events, only a positive day difference moves the end date. For timed
                // events, the calendar is reset to endMillis.
                int days = systemEvent.endJulianDay - systemEvent.startJulianDay;
                if (days > 0) {
                    calendar.add(Calendar.DATE, days);
                }
            } else {
                calendar.clear();
                calendar.setTimeInMillis(systemEvent.endMillis);
            }
            DataRecordBean record = new DataRecordBean();
            record.end_date = calendar.getTimeInMillis();
            recordBean.advanceMillis = 0;
            recordBean.cycleWeek = 0;
            recordBean.recordData = record;

            recordBean.otherData = "";

            NoteTextHelper.fillSystemEvent(this.systemEvent.eventType, recordBean);

            // The data string is regenerated after fillSystemEvent so that it matches the filled
            // record.
            recordBean.data = recordBean.getDataStr();

            // Goes through the Handler, so the first redraw of a local system event happens after
            // onCreate returns.
            handler.sendEmptyMessage(msgRefresh);
        } else {
            this.close();
        }
    }

    private void showShareDialog(int noteid) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }

        String imgUrlPath = "";
        // The first collected picture becomes the share image. Without pictures, the icon chosen
        // by getShareIcon is used.
        if ((this.picPaths.size() > 0)) {
            imgUrlPath = picPaths.get(0);
            shareDialog.setShareContent(getShareTitle(), getShareDesc(recordBean),
                    CalendarUtils.getShareImagePath(activityContext, imgUrlPath, "", true), "");
        }else{
            shareDialog.setShareContent(getShareTitle(), getShareDesc(recordBean),
                    getShareIcon(), "");
        }

        shareDialog.setShareExtra(getShareTitle());

        shareDialog.setShareType(recordBean.eventId);
        shareDialog.setShareChannel(recordBean.serverId);
        shareDialog.setFinishedFlag();

        setupShareItems();

        // Only -1 shows the dialog. Any other value just configures the shared dialog.
        if(noteid == -1) {
            shareDialog.setShareDetail(this.analyticsKey);
            shareDialog.show();
        }
    }

    private void setupShareItems() {
        int[] channelIds;
        // System events offer items 2 and 5. Local records also offer item 4, which opens the
        // group picker.
        if (isSysCalendar) {
            channelIds = new int[]{2, 5};
        } else {
            channelIds = new int[]{2, 4, 5};
        }
        shareDialog.setMoreShareItems(channelIds, new ShareActions.ShareItemListener() {
            public void onItemClick(View v, int itemId) {
                switch (itemId) {
                    case 2:
                        // A system event is deleted through the loader, and finishRunnable closes
                        // the screen when that completes. Local records go through the
                        // confirmation dialog.
                        if (isSysCalendar) {
                            eventLoader.deleteSystemEvent(systemEvent, finishRunnable);
                            CalendarRefreshManager.getInstance(RecordsDetailsActivity.this.getApplicationContext()).saveNotice(recordBean.eventId, recordBean.flag, recordBean.lineType, recordBean.subCatId);

                        } else {
                            showDeleteDialog();
                        }
                        break;
                    case 4:
                        Intent intent = new Intent(RecordsDetailsActivity.this, NoteBookGroupActivity.class);
                        intent.putExtra("isAdd", true);
                        startActivityForResult(intent, requestGroup);
                        UmengEventHelper.onEventsStartWithSuffix(RecordsDetailsActivity.this.getApplicationContext(), "detail",  analyticsKey, "ShortcutClick");
                        break;
                    case 5:
                        createShortcut();
                        UmengEventHelper.onEventsStartWithSuffix(RecordsDetailsActivity.this.getApplicationContext(), "detail", analyticsKey, "ShortcutClick");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs after a system event is deleted. It clears the system calendar cache, returns RESULT_OK
     * and closes the screen.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            SystemCalendarManager.clearCache();
            setResult(RESULT_OK);
            close();
        }
    };

    private String getShareTitle(){
        // The title starts from a prefix string. subCatId 8002 and lineType 1 use the title read
        // after fillTitle(false) instead. Other cases append the start date, the weekday, a space
        // and the title or note. lineType 8 records with subCatId above 8001, other than 8002,
        // keep the prefix alone.
        String title = this.getString(R.string.records_detail_share_title);
        String week = NoteTextHelper.formatDateWithYear(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1, false) + NoteTextHelper.getWeekdayName(recordBean.startYear, recordBean.startMonth, recordBean.startDate, recordBean.isNormal == 1);
        if (recordBean.lineType == 8) {
            if (recordBean.subCatId == 8002) {
                recordBean.fillTitle(false);
                title = recordBean.title;
            } else if (recordBean.subCatId <= 8001) {
                title += week + " " + (TextUtils.isEmpty(recordBean.title) ? recordBean.note : recordBean.title);
            }
        } else if (recordBean.lineType == 1) {
            recordBean.fillTitle(false);
            title = recordBean.title;
        } else {
            title += week + " " + (TextUtils.isEmpty(recordBean.title) ? recordBean.note : recordBean.title);
        }
        return title;
    }

    private String getShareDesc(EcalendarTableDataBean record){
        // Note-style records, meaning lineType 1 or subCatId 8002, get the note description. All
        // others get the general description.
        if(record.lineType == 1){
            return activityContext.getString(R.string.note_share_desc);
        }else if(record.lineType == 8){
            if(record.subCatId == 8002){
                return activityContext.getString(R.string.note_share_desc);
            }else{
                return activityContext.getString(R.string.share_ugc_desc);
            }
        }else{
            return activityContext.getString(R.string.share_ugc_desc);
        }
    }

    private int getShareIcon(){
        // The calendar icon is the default. Note-style records get the note icon, and lineType 8
        // records with subCatId above 8001, other than 8002, get 0.
        int icon = R.drawable.share_calendar;
        if (recordBean.lineType == 8) {
            if (recordBean.subCatId == 8002) {
                icon = R.drawable.share_note;
            } else if (recordBean.subCatId > 8001) {
                icon = 0;
            }
        } else if (recordBean.lineType == 1) {
            icon = R.drawable.share_note;
        }
        return icon;
    }

    public boolean isNoteTheme() {
        // Reads the intent-supplied fields, so the result is known before any record is loaded.
        return (this.lineType == 1) || this.subCatId == 8002;
    }

    public int getNavigationMode() {
        // Returns 1 until an OldDataView has been created, and 8 after that.
        return oldRecordView == null ? 1 : 8;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes the full-title overlay. Otherwise the main screen is started when
            // this is the only screen and it was not opened from a reminder, and then the screen
            // closes. Both branches consume the key.
            if(detailScrollView.getVisibility() == View.VISIBLE){
                detailScrollView.setVisibility(View.GONE);
                return true;
            }else{
                if(!this.fromRemind && isOnlyScreen()) {
                    Intent intent = new Intent(this, ECalendar.class);
                    this.startActivity(intent);
                }
                this.close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // Lets OldDataView release its resources before the activity finishes.
        if (this.oldRecordView != null) {
            this.oldRecordView.prepareDestroy();
        }
    }

    private FragmentManager fragmentManager = null;
    private RecordPlayerFragment playerFragment = null;
    /**
     * The player fragment is created once and added to the old-record container. Later calls reuse
     * it and only prepare the new file. When prepare fails, the fragment is removed and cleared,
     * so the next call builds a fresh one.
     */
    private void playRecord2(String filePath) {
        if(fragmentManager == null){
            fragmentManager = this.getSupportFragmentManager();
        }
        if (playerFragment == null) {
            playerFragment = new RecordPlayerFragment();
            playerFragment.setListener(new RecordPlayerFragment.PlayerListener() {
                public void onClose() {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.commitAllowingStateLoss();
                    ft.remove(playerFragment);
                    playerFragment = null;
                    fragmentContainer.setVisibility(View.GONE);

                    applyThemeBackground(rootLayout);
                }

                public void onDownloading() {
                    CalendarUtils.showToast(activityContext, R.string.downloading_record);
                }

                public void onDownloaded(String filePath) {
                    // A finished download replays only while the activity is still active. The
                    // call comes back through this same method and reuses the existing fragment.
                    if(RecordsDetailsActivity.this.isActive) {
                        playRecord2(filePath);
                    }
                }

            });
            fragmentContainer.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction().add(R.id.ll_record_old, playerFragment).commitAllowingStateLoss();
        }
        // A successful prepare darkens the root and starts playback after 100 ms. The null check
        // covers a player that was closed within that delay.
        if (playerFragment.prepare(filePath)) {
            rootLayout.setBackgroundColor(this.getResources().getColor(R.color.color_4d4d4d));
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (playerFragment != null) {
                        playerFragment.play();
                    }
                }
            }, 100);
        } else {
            fragmentManager.beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            playerFragment = null;
        }
    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onImageClick(MediaItem item) {
        if(item == null){
            return;
        }
        // Type 1 opens the image viewer and type 2 plays a recording. Null items and other types
        // are ignored.
        switch (item.type){
            case 1:
                openImageViewer(item.path);
                break;
            case 2:
                playRecord2(item.path);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleteClick(MediaItem item) {

    }

    void openImageViewer(String path) {
        if (this.picPaths == null) {
            return;
        }
        // A path that is not among the collected picture paths opens nothing. Otherwise all
        // picture paths are passed, together with the tapped index as the start position.
        int index = this.picPaths.indexOf(path);
        if(index == -1){
            return;
        }
        String[] paths = new String[this.picPaths.size()];
        this.picPaths.toArray(paths);
        Intent intent = new Intent(this, ImageViewer.class);
        intent.putExtra("pic_paths", paths);
        intent.putExtra("position",index);
        startActivity(intent);
    }

    private void updateDisplayText(int catId) {
        // The group name is looked up now, and the text is set through the Handler.
        String groupName = GroupNameUtils.getGroupNameByType(this, catId, recordBean.lineType == 1);
        handler.obtainMessage(msgUpdateText,groupName).sendToTarget();
    }

    public void onEventMainThread(NoteChangeEvent ev) {
        // EventBus calls this on the main thread. Only a change to this record's category updates
        // the group label.
        if(this.recordBean.catId == ev.catId){
            this.groupNameView.setText(ev.groupName);
        }
    }

    /** True when this screen is the only one of the app that is open. */
    private boolean isOnlyScreen() {
        ApplicationManager manager = ApplicationManager.getInstance();
        // A missing manager counts as "only screen", so the back paths then start the main screen.
        return manager == null || manager.getTopActivityIndex() <= 0;
    }

    /** True when the main screen is open beneath this one. */
    private boolean hasMainScreen() {
        ApplicationManager manager = ApplicationManager.getInstance();
        return manager != null
                && manager.findActivity(cn.ralvitor.ecalendar.module.main.ui.MainActivity.class) != null;
    }

    /** The display mode of the application; 1 shows the header without the default picture. */
    private int getDisplayMode() {
        ApplicationManager manager = ApplicationManager.getInstance();
        // A missing manager yields 0, so isLunar stays false and the default header picture is
        // set.
        return manager == null ? 0 : manager.getDisplayMode();
    }

    /** Gives a layout the theme colour. */
    private void applyThemeBackground(android.view.ViewGroup layout) {
        if (layout != null) {
            layout.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    /** Under a translucent status bar, moves a layout's content below the bar. */
    private void fitStatusBarPadding(View layout) {
        if (statusBarEnabled && layout != null) {
            // Only the top padding is replaced by the status bar height; the other three paddings
            // are kept.
            layout.setPadding(layout.getPaddingLeft(), getStatusBarHeight(),
                    layout.getPaddingRight(), layout.getPaddingBottom());
        }
    }
}
