/*
 * Runs a compose screen that publishes a community post, a feedback entry or a comment, chosen by
 * the flag extra that readExtras stores in publishType. onCreate reads the extras, builds the
 * views and seeds the picture list. Taps reach clickListener, which validates the input and starts
 * publishLife or publishFeedback on a worker thread. Those threads upload local pictures, submit
 * the text (posts and comments also send location data) and report each outcome to handler, which
 * updates the loading view, shows toasts and closes on success. The pictures list is shared by the
 * grid, the pickers and the upload threads, and is kept with a trailing empty entry that the grid
 * renders as the add-picture tile.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.NickUpdateBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.RenameDialog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.ShareSlot;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.FeedBackListActivity;
import cn.ralvitor.ecalendar.settings.FeedbackTypeSelector;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.tools.life.bean.InnerShareBean;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.tools.notebook.CommunityApi;
import cn.ralvitor.ecalendar.tools.notebook.LifeCommunityApi;
import cn.ralvitor.ecalendar.tools.notebook.ImageItemView;
import cn.ralvitor.ecalendar.tools.notebook.ImageLoader;
import cn.ralvitor.ecalendar.tools.notebook.PictureGridView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.share.QZoneShareActivity;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EFragmentActivity and uses members inherited from it: preferences, statusBarEnabled,
 * setupRootView, close and beforeFinish.
 */
public class LifePublishActivity extends EFragmentActivity {
    private EditText contentEdit;
    private ImageView weiboIcon;
    private ImageView qzoneIcon;
    private LoadingView loadingView;
    private TextView lifeTitle;
    private TextView titleText;
    private TextView addressText;
    private ViewGroup shareGroup;
    private ImageView fishIcon;
    private LinearLayout picturesLayout;
    private PictureGridView picturesView;
    private LinearLayout titleLayout;
    private TextView okButton;
    private ETIconButtonTextView backButton;
    private RelativeLayout addressLayout; // 地址选择布局
    private RelativeLayout rootLayout;
    private LinearLayout feedbackTypeLayout;
    private EditText phoneEdit;
    private RelativeLayout phoneLayout;
    private LinearLayout innerShareLayout;
    private ETNetworkImageView innerShareImage;
    private TextView innerShareTitle;
    private TextView innerShareDesc;
    private CacheManager dataCache;
    private AppSettings appSettings;
    private CommunityApi feedbackTypeHelper;
    private FeedbackTypeSelector feedbackTypeView;

    private LoginPromptDialog loginDialog;
    private ImageUploader imageUploader;
    private AccountPrefs syncUser;

    private boolean isBound;                        // 微博是否绑定
    private String address = "";                    // 地址
    private String cityKey = "";                    // 城市key
    private String latitude;                        // 纬度
    private String longitude;                    // 经度

    private String shareContent;
    private String shareImgPath;


    private final int msgRefresh = 10;            // 刷新
    private final int msgPublishOk = 1000;        // 发布成功
    private final int msgDelPicture = 1005;        // 删除图片
    private final int msgPickAddress = 1001;        // 选择位置
    private final int msgPublishExtra = 2000;

    /**
     * Holds local paths or URLs in grid order, then one empty entry for the add tile, so the real
     * picture count is size() - 1. For example, two chosen pictures give ["a.jpg", "b.jpg", ""].
     * The upload threads replace each uploaded local path with its returned URL in place.
     */
    private ArrayList<String> pictures = new ArrayList<>();    //插入的照片数据

    private final int maxComments = 3;
    /**
     * Passed both to the picture grid and to SelectLocalPicturesActivity as the selectable total.
     */
    private final int maxPictures = 9;    // 最大照片数

    /**
     * Size handed to ImageLoader.downloadImage when a picked picture is a network path.
     */
    private int picWidth = 320;    // 图片宽

    /**
     * Set to true inside the publish threads and cleared by the failure and success paths in
     * handler or in runOnUiThread. While it is true, the OK button, the address row and the add
     * tile ignore taps.
     */
    private boolean submitting = false;              // 是否正在提交
    /**
     * Becomes true once a type list is shown, either from the cache or from the network. onEmpty
     * hides the type row only while this is still false, so a cached list stays visible when the
     * fetch fails.
     */
    private boolean hasFeedbackTypes = false;
    /**
     * True while addPictures processes new images on its worker thread. msgRefresh clears it.
     * Until then the add tile does not open the picker again.
     */
    private boolean picLoading = false;

    /**
     * Set only by msgPublishOk. When it is true, beforeFinish posts a ShareSlot event as the
     * screen closes.
     */
    private boolean published = false;                // 是否发布
    /**
     * 发表类型：0表示发表生活信息，1表示意见反馈，3表示评论
     */
    private int publishType = 0;
    private int fromSource = 0;                    // 数据来源，配合发布类型区别处理
    private long adItemId;                            // 广告id
    private String postId = "";                    // 生活id
    private String replyCommentId = "";            // 回复的评论id
    private String replyNick = "";            // 回复的评论nick
    private String baseCommentId = "";            // 引用id
    private String userKey = "";
    private String shareLink = "";                // 分享链接
    private int headlineCategoryId = -1;            // 热点新闻类别id
    /**
     * Set to -1 when the extra is absent. A value of 1 switches the comment hint to the picture
     * hint and tags the picker click event with from 1 instead of 2.
     */
    private int lifeFrom;
    /**
     * Above 0, defaultShareContent prefills the editor and the parsed innerShareData is used. For
     * a life post that has the card, the card replaces the picture grid and its JSON is sent with
     * the post.
     */
    private int innerShareType = 0;
    private String defaultShareContent;
    private InnerShareBean innerShareData;
    /**
     * Handed to FeedbackTypeSelector as the initially selected type.
     */
    private int feedBackSelectId = -1;

    private boolean weiboChecked = false;            // 是否选中微博分享
    private boolean qzoneChecked = false;            // 是否选中qzone分享
    private boolean fishChecked = false;                // 是否选中鱼塘分享

    private boolean isLifeShare = false;            // 是否是生活分享
    /**
     * Holds the flag returned by AddressSelectActivity. A value of 1 keeps addressShow empty in
     * publishLife while addressReal is still sent. It is also passed back to the picker, so the
     * picker opens with the current choice.
     */
    private int addressFlag = 0;                    // 位置标记

    /**
     * The application context. It is used for toasts, helpers and resources rather than the
     * activity itself.
     */
    private Context context;


    private final int msgSignTask = 6001;
    private final int msgNetError = 4004;
    /**
     * Cache key under which the feedback type list is stored as Gson JSON and read back by
     * loadFeedbackType.
     */
    private final String feedbackTypeListKey = "feedbacktypelist";
    private ArrayList<CommunityApi.Tag> feedbackTypes;
    /**
     * Gates the fish-share default. The saved last choice can turn fishChecked on at start only
     * when this is true.
     */
    private boolean showFishpool = false;
    /**
     * Copied from the inherited statusBarEnabled. When it is true, the status bar height is
     * subtracted from the space measured in initViews.
     */
    private boolean navBarVisible;


    /**
     * Copies launch extras into fields. It must run before initViews, which branches on
     * publishType, isLifeShare and innerShareType. Some values come straight from getIntent() with
     * their own defaults of -1 or 0. feedBackSelectId is read with getInt and no default, so an
     * absent key gives 0. The share text and image path are read only for a life share, and the
     * inner share JSON only when innerShareType is above 0.
     */
    public void readExtras(Bundle extras) {
        showFishpool = extras.getBoolean("Show_Fishpool", false);
        publishType = extras.getInt("flag", 0);
        fromSource = extras.getInt("from", 0);
        postId = CalendarUtils.getBundleString(extras, "post_id");
        adItemId = getIntent().getLongExtra("ad_item_id", -1);
        userKey = CalendarUtils.getBundleString(extras, "userKey");
        replyCommentId = CalendarUtils.getBundleString(extras, "reply_to_comment_id");
        replyNick = CalendarUtils.getBundleString(extras, "reply_to_nick");
        shareLink = CalendarUtils.getBundleString(extras, "share_link");
        headlineCategoryId = getIntent().getIntExtra("headline_category_id", -1);
        baseCommentId = CalendarUtils.getBundleString(extras, "base_comment_id");

        isLifeShare = extras.getBoolean("isLifeShare", false);
        if (isLifeShare) {
            shareContent = CalendarUtils.getBundleString(extras, "shareContent");
            shareImgPath = CalendarUtils.getBundleString(extras, "shareImgPath");
        }
        feedBackSelectId = extras.getInt("feedBackSelectId");
        lifeFrom = getIntent().getIntExtra("extra_life_from", -1);
        innerShareType = getIntent().getIntExtra("innerShareType", 0);
        if (innerShareType > 0) {
            defaultShareContent = getIntent().getStringExtra("defaultShareContent");
            String shareJson = getIntent().getStringExtra("shareJson");
            if (!TextUtils.isEmpty(shareJson)) {
                try {
                    innerShareData = new InnerShareBean();
                    // Parse failures are only printed. The bean was already created before
                    // parsing, so innerShareData is not null even when the JSON cannot be read.
                    innerShareData.parse(new JSONObject(shareJson));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                readExtras(extras);
            }
        }
        // isBound decides whether tapping the weibo icon simply toggles sharing or first opens
        // authorization, which returns through msgPickFriends.
        isBound = new SnsAccountManager(this).isFlagEnabled(SnsAccountManager.FLAG_LOGIN);
        // The layout must be inflated before ButterKnife binds and before initViews looks views up
        // by id.
        setContentView(R.layout.life_publish_activity);
        ButterKnife.bind(this);
        context = getApplicationContext();
        appSettings = AppSettings.getInstance(context);
        imageUploader = new ImageUploader(context);
        syncUser = AccountPrefs.getInstance(this);
        dataCache = CacheManager.getInstance(context);
        // initViews must run before initPictures, which uses picturesLayout and fishIcon and calls
        // refreshPublishButton on contentEdit.
        initViews();
        initPictures();
        // The rename check runs 500 ms after creation, posted to the editor's queue, so any rename
        // dialog appears over the already shown compose screen.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPendingRename();
            }
        }, 500);
    }

    /**
     * Seeds the picture list, sets the fish default, builds the first grid and starts a location
     * request whose results arrive in locationListener. For a life share, the shared image goes
     * first and the add-tile entry after it, giving [shareImgPath, ""]. Without one the list is
     * just [""].
     */
    private void initPictures() {
        if (isLifeShare) {
            pictures.add(shareImgPath);
        }
        pictures.add(""); // 添加一条空数据，用以制造加图按钮
        picturesLayout.removeAllViews();
        fishIcon.setVisibility(View.GONE);

        // The fish choice saved by the fish icon's click handler is restored only when this screen
        // was asked to show the fish option.
        if (preferences.isLastFishPoolAutoShare() && showFishpool) { // 是否默认选中鱼塘分享
            fishChecked = true;
            fishIcon.setImageResource(R.drawable.fish_icon_share_enable);
        } else {
            fishChecked = false;
            fishIcon.setImageResource(R.drawable.fish_icon_share_disable);
        }

        // msgRefresh repeats these same steps each time the picture list changes, so the two must
        // stay in step.
        picturesView = new PictureGridView(this);
        picturesLayout.addView(picturesView.getRecordsPicturesView());
        picturesView.setData(3, pictures, maxPictures, true);
        picturesView.setRecordsPicturesListener(picturesListener);
        // The class name is passed together with locationListener, which stores the coordinates
        // and shows the city.
        LocationHelper.getInstance(context)
                .requestLocation(getClass().getName(), locationListener);
        refreshPublishButton();
    }

    /**
     * Looks up the views and wires clickListener. Labels are then set per publishType: 0 shows the
     * publish-to header and a random hint, 1 sets the feedback texts and the type selector, 3 sets
     * the comment hint and shows lifeTitle. The picture and address rows start hidden, and
     * msgInitLayout later decides what becomes visible and how tall the editor is.
     */
    private void initViews() {
        navBarVisible = statusBarEnabled;
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        lifeTitle = (TextView) findViewById(R.id.life_title_txt);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        CalendarUtils.applyTitleTheme(backButton, context);
        backButton.setOnClickListener(clickListener);
        okButton = (TextView) findViewById(R.id.btn_ok);
        CalendarUtils.applyTitleTheme(okButton, context);
        okButton.setOnClickListener(clickListener);
        contentEdit = (EditText) findViewById(R.id.editText_content);
        picturesLayout = (LinearLayout) findViewById(R.id.ll_detials_picture);
        picturesLayout.setVisibility(View.GONE);
        addressText = (TextView) findViewById(R.id.text_address);
        addressText.setText(R.string.findLocing);
        titleText = (TextView) findViewById(R.id.tv_title);
        CalendarUtils.applyTitleTheme(titleText, context);
        addressLayout = (RelativeLayout) findViewById(R.id.ll_address);
        addressLayout.setVisibility(View.GONE);
        addressLayout.setOnClickListener(clickListener);
        shareGroup = (ViewGroup) findViewById(R.id.vg_share);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setOnClickListener(null);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
        qzoneIcon = (ImageView) findViewById(R.id.iv_qzone);
        weiboIcon.setOnClickListener(clickListener);
        qzoneIcon.setOnClickListener(clickListener);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_feed_phone);
        feedbackTypeLayout = (LinearLayout) findViewById(R.id.ll_feed_type);
        phoneEdit = (EditText) findViewById(R.id.et_feed_phone);
        fishIcon = (ImageView) findViewById(R.id.iv_fish);
        fishIcon.setOnClickListener(clickListener);
        innerShareLayout = (LinearLayout) findViewById(R.id.ll_inner_share);
        innerShareImage = (ETNetworkImageView) findViewById(R.id.iv_inner_share_img);
        innerShareTitle = (TextView) findViewById(R.id.tv_inner_share_title);
        innerShareDesc = (TextView) findViewById(R.id.tv_inner_share_desc);
        initWindow();

        if (publishType == 0) {
            // 发表社区生活信息
            if (isLifeShare) {
                // 添加分享的信息
                contentEdit.setText(shareContent);
                // The cursor goes after the trimmed length, so trailing whitespace stays to the
                // right of it. For example, "abc  " puts the cursor at 3.
                contentEdit.setSelection(shareContent.trim().length());
            }
            titleLayout = (LinearLayout) findViewById(R.id.ll_title);
            final TextView publishToView = (TextView) findViewById(R.id.tv_publish_to);
            CalendarUtils.applyTitleTheme(publishToView, context);
            final ETIconButtonTextView arrowView =
                    (ETIconButtonTextView) findViewById(R.id.tv_arrow_down);
            CalendarUtils.applyTitleTheme(arrowView, context);
            titleLayout.setOnClickListener(clickListener);

            publishToView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            lifeTitle.setVisibility(View.GONE);
            setRandomHint();
        } else if (publishType == 1) {
            // 设置页的意见反馈
            feedbackTypeHelper = CommunityApi.getInstance();
            titleText.setText(R.string.settings_feedback_title);
            okButton.setText(getResources().getString(R.string.finish));
            contentEdit.setHint(R.string.settings_feedback_edit_hint);
            lifeTitle.setVisibility(View.GONE);
            feedbackTypeView = new FeedbackTypeSelector(context, feedBackSelectId);
            // The cached list is shown first without waiting. fetchFeedbackTypes then refreshes it
            // from the network and rewrites the cache.
            loadFeedbackType();
            fetchFeedbackTypes();
            feedbackTypeLayout.addView(feedbackTypeView.getRoot());
        } else if (publishType == 3) {
            titleText.setText(R.string.comment);
            // Hint precedence is the reply nick, then the picture hint when lifeFrom is 1, then
            // the generic comment hint.
            if (!TextUtils.isEmpty(replyNick)) {
                contentEdit.setHint(getString(R.string.life_msg_reply) + replyNick);
            } else if (lifeFrom == 1) {
                contentEdit.setHint(getString(R.string.life_comment_pic_hint));
            } else {
                contentEdit.setHint(getString(R.string.life_comment_hint));
            }
            lifeTitle.setVisibility(View.VISIBLE);
        }

        // This applies to every publishType. For a life share that also has an inner share, it
        // replaces the shareContent text set above.
        if (innerShareType > 0 && !TextUtils.isEmpty(defaultShareContent)) {
            contentEdit.setText(defaultShareContent);
            contentEdit.setSelection(defaultShareContent.length());
        }
        // Every edit re-evaluates whether OK is enabled. The null check only skips a null
        // sequence.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    refreshPublishButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Waits 100 ms so the window reports a visible frame, then sends msgInitLayout with the
        // height left for the editor. That height is the visible bottom minus 46 dp, minus the
        // status bar height when navBarVisible is true. A bottom of 0 falls back to
        // ThemeColors.screenWidth. At density 3, with a 1920 px bottom and a 72 px status bar,
        // this gives 1920 - 138 - 72 = 1710 px.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = rect.bottom > 0 ? rect.bottom : ThemeColors.screenWidth; // 可见区域的高度
                handler.obtainMessage(msgInitLayout,
                        height - CalendarUtils.dipToPx(context, 46) - (
                                navBarVisible ? CalendarUtils.getStatusBarHeight(context) : 0))
                        .sendToTarget();
            }
        }, 100);
    }

    /**
     * Sets a white window background, hands rootLayout to the inherited setupRootView, makes the
     * status bar transparent and sizes the OK button from the ThemeColors button dimensions.
     */
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.white);
        }
        setupRootView(rootLayout);
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);

        CalendarUtils.setButtonSize(okButton, CalendarUtils.dipToPx(this, 50), ThemeColors.buttonWidth,
                ThemeColors.buttonHeight);
    }

    /**
     * 设置随机的hint
     */
    private void setRandomHint() {
        String[] hints = getResources().getStringArray(R.array.life_publish_arr);
        // The index always falls in 0..length-1 because Math.random() is below 1. For example,
        // with 5 hints a random value of 0.73 gives index 3.
        int index = (int) (Math.random() * hints.length);
        contentEdit.setHint(hints[index]);
    }


    /**
     * 刷新分享状态图标
     */
    private void refreshShareIcons() {
        // Brings the three share icons in line with weiboChecked, qzoneChecked and fishChecked.
        // Every toggle calls it after changing a flag.
        if (weiboChecked) {
            weiboIcon.setImageResource(R.drawable.iv_weibo_sel);
        } else {
            weiboIcon.setImageResource(R.drawable.iv_weibo);
        }
        if (qzoneChecked) {
            qzoneIcon.setImageResource(R.drawable.iv_qzone_sel);
        } else {
            qzoneIcon.setImageResource(R.drawable.iv_qzone);
        }
        if (fishChecked) {
            fishIcon.setImageResource(R.drawable.fish_icon_share_enable);
        } else {
            fishIcon.setImageResource(R.drawable.fish_icon_share_disable);
        }
    }

    /**
     * 发布后的分享
     */
    private boolean shareAfterPublish() {
        // Called only from msgPublishOk, for comments, before close. The title is city_share_title
        // plus the typed text. The weibo branch appends the comment description, shareLink and a
        // fixed handle, so when both shares are checked the qzone share receives that longer
        // title. Qzone uses the first picture when a real one exists, otherwise
        // ThemeColors.defaultSharePicture. The return value is always false.
        String sharePicture = ThemeColors.defaultSharePicture;
        String shareTitle = getString(R.string.city_share_title) + contentEdit.getText().toString();
        if (weiboChecked) {
            shareTitle =
                    shareTitle + "\n" + getString(R.string.comment_share_desc) + shareLink + " @示例账号";
            WeiBoShareActivity.launchShare(this, shareTitle, sharePicture);
        }
        if (qzoneChecked) {
            // qzone分享
            if (pictures != null && pictures.size() > 1) {
                sharePicture = pictures.get(0); // 有图片的话，选择第一张为分享图片
            }
            Intent intent = new Intent();
            intent.putExtra("share", true);
            intent.putExtra("share_content", shareTitle);
            intent.putExtra("share_des", getString(R.string.comment_share_desc) + shareLink);
            intent.putExtra("share_drawable_id", R.drawable.share_comment);
            intent.putExtra("share_pic", sharePicture);
            intent.putExtra("share_link", shareLink);
            QZoneShareActivity.launchShare(this, intent);
            // This replaces the plain RESULT_OK set just before in msgPublishOk, so the caller
            // receives the share extras as result data.
            setResult(RESULT_OK, intent);
        }
        return false;
    }

    /**
     * 发布生活信息
     */
    public void publishLife() {
        // Serves both life posts (0) and comments (3). On a worker thread it shows the loading
        // view, uploads each local picture, chooses the location fields, submits and maps the
        // response to handler messages. Each early return after a failure has already sent the
        // matching error message.
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(msgLoadData);
                    submitting = true;
                    // Excludes the trailing add-tile entry. For example, ["a", "b", ""] gives 2
                    // pictures to send.
                    int count = pictures.size() - 1;

                    // 上传图片信息
                    String img = "";
                    String imgUrl = "";
                    String imgWidth = "";
                    String imgHeight = "";

                    if (count > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            //检查图片，并将图片存入jsonarray
                            for (int i = 0; i < count; i++) {
                                if (pictures.get(i).startsWith("http://")) {
                                    jsonArray.put(pictures.get(i));
                                } else {
                                    // An upload counts only when its JSON has status 1000 and a
                                    // non-empty url. Otherwise the whole publish stops with
                                    // msgServerError, and pictures uploaded earlier in the loop
                                    // keep their new URLs in the list.
                                    JSONObject jsonUploadMyImg = imageUploader.upload(pictures.get(i));
                                    if (!jsonUploadMyImg.has("status")
                                            || jsonUploadMyImg.getInt("status") != 1000) {
                                        handler.sendEmptyMessage(msgServerError);
                                        return;
                                    }
                                    if (!jsonUploadMyImg.has("url") || TextUtils
                                            .isEmpty(jsonUploadMyImg.getString("url"))) {
                                        handler.sendEmptyMessage(msgServerError);
                                        return;
                                    }
                                    // Only the first picture supplies the cover URL and the width
                                    // and height sent alongside the array.
                                    if (i == 0) {
                                        imgUrl = jsonUploadMyImg.getString("url"); // 第一张图片作为图文列表的图
                                        imgHeight = jsonUploadMyImg.optString("height");
                                        imgWidth = jsonUploadMyImg.optString("width");
                                    }
                                    jsonArray.put(jsonUploadMyImg.getString("url"));
                                    pictures.set(i, jsonUploadMyImg.getString("url"));
                                }
                            }
                            // 将jsonarray存入jsonobj
                            if (publishType == 3) {
                                img = jsonArray.toString();
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("img", jsonArray);
                                img = jsonObject.toString();
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(msgException);
                            ThrowableExtension.printStackTrace(e);
                            return;
                        }
                    }

                    String addressReal = "";
                    String addressShow = "";
                    String cityKey2 = "";
                    String lat = "";
                    String lon = "";

                    // An empty cityKey means neither locationListener nor the address picker
                    // supplied a place. Posts and feedback then fall back to the location stored
                    // in appSettings, while comments send every location field empty.
                    if (TextUtils.isEmpty(cityKey)) {
                        if (publishType == 0 || publishType == 1) {
                            JSONObject syncLoc = appSettings.getLocationDetails();
                            // An addressFlag of 1 hides the address from display: addressShow
                            // stays empty while addressReal still carries the address.
                            if (addressFlag != 1) {
                                addressShow = syncLoc.optString("address");
                            }
                            addressReal = syncLoc.optString("address");
                            cityKey2 = syncLoc.optString("cityKey2");
                            lat = syncLoc.optString("lat");
                            lon = syncLoc.optString("lon");
                        }
                    } else {
                        if (addressFlag != 1) {
                            addressShow = address;
                        }
                        addressReal = address;
                        cityKey2 = cityKey;
                        lat = latitude;
                        lon = longitude;
                    }

                    String json;
                    if (publishType == 3) {
                        // replyCommentId is sent as an empty string when absent, and shareLink
                        // only when fish sharing is checked.
                        json = ContentFormatter.getInstance().submitComment(context,
                                contentEdit.getText().toString().trim(), postId,
                                TextUtils.isEmpty(replyCommentId) ? "" : replyCommentId, img, lat, lon,
                                addressReal, addressShow, cityKey2, baseCommentId, adItemId,
                                fishChecked ? shareLink : "", headlineCategoryId, userKey);
                    } else {
                        String innerShareJson = "";
                        // The inner share card's JSON is sent only when a card was parsed.
                        // Otherwise the last argument stays empty.
                        if (innerShareType > 0 && innerShareData != null) {
                            innerShareJson = innerShareJson + innerShareData.toJsonString();
                        }
                        json = LifeCommunityApi.getInstance().submitPhotoThread(LifePublishActivity.this, img,
                                imgUrl, imgWidth, imgHeight, contentEdit.getText().toString().trim(), lat, lon,
                                addressReal, addressShow, cityKey2, "", "", "", innerShareJson);
                    }

                    // An empty response is treated as a network failure. A response without a
                    // status key sends no message at all.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject data = new JSONObject(json);
                        final String desc = data.optString("desc");
                        if (data.has("status")) {
                            if (data.getInt("status") == 1000) {
                                // msgPublishOk closes the screen. The credit toast below is queued
                                // after it and still shows through the application context.
                                handler.sendEmptyMessage(msgPublishOk);

                                // 是否完成签到任务
                                JSONObject dataObj = data.optJSONObject("data");
                                if (dataObj != null) {
                                    String task_name = dataObj.optString("task_name");
                                    int credits = dataObj.optInt("credits");
                                    // Only a positive credits value triggers msgSignTask, which
                                    // carries the credits in arg1 and the task name as obj.
                                    if (credits > 0) {
                                        handler.obtainMessage(msgSignTask, credits, credits, task_name)
                                                .sendToTarget();
                                    }
                                }
                            } else if (data.getInt("status") == 1204) {
                                // For status 1204 the UI is reset on the main thread, the server's
                                // desc or a fallback is toasted, and BindPhoneActivity is started
                                // with fromBind. The compose screen itself stays open.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitting = false;
                                        loadingView.setVisibility(View.GONE);
                                        if (!StringUtils.isEmptyOrNull(desc)) {
                                            CalendarUtils.showToast(context, desc);
                                        } else {
                                            CalendarUtils.showToast(context,
                                                    getResources().getString(R.string.life_publish_fail));
                                        }
                                    }
                                });
                                Intent bindIntent = new Intent(LifePublishActivity.this, BindPhoneActivity.class);
                                bindIntent.putExtra("fromBind", true);
                                startActivity(bindIntent);
                            } else {
                                // Any other status resets the UI and shows the server's desc, or
                                // life_publish_fail when desc is empty.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitting = false;
                                        loadingView.setVisibility(View.GONE);
                                        if (!StringUtils.isEmptyOrNull(desc)) {
                                            CalendarUtils.showToast(context, desc);
                                        } else {
                                            CalendarUtils.showToast(context,
                                                    getResources().getString(R.string.life_publish_fail));
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(msgNetErr);
                    }
                } catch (JSONException e) {
                    // A malformed response JSON ends up in msgException, which resets the loading
                    // state.
                    ThrowableExtension.printStackTrace(e);
                    handler.sendEmptyMessage(msgException);
                }
            }
        }.start();
    }

    /**
     * Reads the cached type list: the first row's column 2 holds the Gson JSON of the Tag list. A
     * non-empty value fills the selector and shows the row, and an empty value hides it. With no
     * row at all, the row keeps whatever state it had. Errors are only printed, and the cursor is
     * closed whenever one was returned.
     */
    private void loadFeedbackType() {
        Cursor cursor = null;
        try {
            Gson gson = new Gson();
            cursor = dataCache.queryCache(feedbackTypeListKey);
            if (cursor != null && cursor.moveToNext()) {
                String json = cursor.getString(2);
                if (!TextUtils.isEmpty(json)) {
                    feedbackTypes = gson.fromJson(json,
                            new TypeToken<ArrayList<CommunityApi.Tag>>() { }.getType());
                    feedbackTypeView.setType(feedbackTypes);
                    hasFeedbackTypes = true;
                    feedbackTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    hasFeedbackTypes = false;
                    feedbackTypeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fetches the feedback types from the network. A loaded list replaces whatever the cache
     * showed, makes the row visible and is saved under feedbackTypeListKey with the current time,
     * so the next screen starts from it.
     */
    private void fetchFeedbackTypes() {
        feedbackTypeHelper.loadTags(new CommunityApi.TagListener() {
            @Override
            public void onLoaded(ArrayList<CommunityApi.Tag> tags) {
                if (!hasFeedbackTypes) {
                    hasFeedbackTypes = true;
                }
                feedbackTypeLayout.setVisibility(View.VISIBLE);
                feedbackTypes = tags;
                feedbackTypeView.setType(feedbackTypes);
                Gson gson = new Gson();
                String json = gson.toJson(feedbackTypes);
                dataCache.saveCache(feedbackTypeListKey, json, System.currentTimeMillis());
            }

            @Override
            public void onEmpty() {
                // The network error is toasted on every empty result. The row is hidden only when
                // no cached list was shown.
                if (!hasFeedbackTypes) {
                    feedbackTypeLayout.setVisibility(View.GONE);
                }
                CalendarUtils.showToast(context, getString(R.string.net_error));
            }
        });
    }

    /**
     * 发布意见反馈
     */
    private void publishFeedback() {
        new Thread() {
            @Override
            public void run() {
                try {
                    int typeId = feedbackTypeView.getSelect();
                    if (typeId == -1) {
                        handler.sendEmptyMessage(msgNetError);
                        return;
                    }
                    handler.sendEmptyMessage(msgLoadData);
                    submitting = true;
                    // Same counting as in publishLife: the add-tile entry is excluded.
                    int count = pictures.size() - 1;

                    // 上传图片信息
                    String img = "";
                    String imgUrl = "";
                    String imgWidth = "";
                    String imgHeight = "";
                    if (count > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < count; i++) {
                                if (!pictures.get(i).startsWith("http://")) {
                                    JSONObject jsonUploadMyImg = imageUploader.upload(pictures.get(i));
                                    if (!jsonUploadMyImg.has("status")
                                            || jsonUploadMyImg.getInt("status") != 1000) {
                                        handler.sendEmptyMessage(msgServerError);
                                        return;
                                    }
                                    if (!jsonUploadMyImg.has("url") || TextUtils
                                            .isEmpty(jsonUploadMyImg.getString("url"))) {
                                        handler.sendEmptyMessage(msgServerError);
                                        return;
                                    }
                                    if (i == 0) {
                                        imgUrl = jsonUploadMyImg.getString("url"); // 第一张图片作为图文列表的图
                                        imgHeight = jsonUploadMyImg.optString("height");
                                        imgWidth = jsonUploadMyImg.optString("width");
                                    }
                                    jsonArray.put(jsonUploadMyImg.getString("url"));
                                    pictures.set(i, jsonUploadMyImg.getString("url"));
                                }
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("img", jsonArray);
                            img = jsonObject.toString();
                        } catch (Exception e) {
                            handler.sendEmptyMessage(msgException);
                            ThrowableExtension.printStackTrace(e);
                            return;
                        }
                    }
                    String phoneNum = phoneEdit.getText().toString().trim();
                    String description = contentEdit.getText().toString().trim();
                    // The img JSON and the description are copied to the clipboard before
                    // submitting. For example, one upload and "text" give {"img":["u1"]} text, and
                    // with no pictures the copied string is " text".
                    CalendarUtils.copyToClipboard(img + " " + description);
                    String json = feedbackTypeHelper
                            .submitFeedback(context, description, imgUrl, imgWidth, imgHeight, img, "", typeId,
                                    phoneNum);
                    // An empty response toasts checknet. A status of 1000 opens the feedback list
                    // or returns a result, depending on fromSource. Any other status shows desc or
                    // a fallback toast.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject data = new JSONObject(json);
                        final String desc = data.optString("desc");
                        if (data.has("status")) {
                            if (data.getInt("status") == 1000) {
                                handler.sendEmptyMessage(msgPublishOk);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitting = false;
                                        loadingView.setVisibility(View.GONE);
                                        if (!StringUtils.isEmptyOrNull(desc)) {
                                            CalendarUtils.showToast(context, desc);
                                        } else {
                                            CalendarUtils.showToast(context,
                                                    getResources().getString(R.string.life_publish_fail));
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(msgNetErr);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    handler.sendEmptyMessage(msgException);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so cancelling the picker, the viewer, the
        // address screen or authorization leaves every field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == msgAddPictures) {
            // Picked paths, their orientations and the action type come from SelectLocalPicturesActivity.
            addPictures(data.getStringArrayListExtra("pictures"), data.getIntegerArrayListExtra("orientation"),
                    data.getIntExtra("actionType", 0));
        } else if (requestCode == msgDelPicture) {
            // Positions are removed one at a time in the order received, then msgRefresh rebuilds
            // the grid from the updated list.
            ArrayList<Integer> Dels = data.getIntegerArrayListExtra("DelPositionArray");
            if (Dels != null && Dels.size() > 0) {
                for (int i = 0, size = Dels.size(); i < size; i++) {
                    pictures.remove(Dels.get(i).intValue());
                }
                handler.sendEmptyMessage(msgRefresh);
            }
        } else if (requestCode == msgPickAddress) {
            // A flag of 0 reuses a known address or, when none is known, shows the searching text
            // and requests the location again. A flag of 1 shows city_no_address. Any other value
            // takes the picked name, cityKey and coordinates, which publishLife then prefers over
            // the stored location.
            addressFlag = data.getIntExtra("address_flag", 0);
            if (addressFlag == 0) {
                if (!TextUtils.isEmpty(address)) {
                    handler.sendEmptyMessage(msgPickAddressFinish);
                } else {
                    addressText.setText(R.string.findLocing);
                    setLocationIcon(false);
                    LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
                }
            } else if (addressFlag == 1) {
                addressText.setText(R.string.city_no_address);
                setLocationIcon(false);
            } else {
                address = data.getStringExtra("name");
                cityKey = data.getStringExtra("cityKey");
                latitude = data.getStringExtra("lat");
                longitude = data.getStringExtra("lon");
                handler.sendEmptyMessage(msgPickAddressFinish);
            }
        } else if (requestCode == msgPickFriends) {
            // Reached when authorization returns OK. The account is treated as bound and weibo
            // sharing is switched on at once.
            weiboChecked = true;
            isBound = true;
            refreshShareIcons();
        }
    }

    /**
     * 添加图片，只会添加newImage
     *
     * @param newImage 新增的图片
     * @param type     类型
     */
    private void addPictures(final ArrayList<String> newImage, final ArrayList<Integer> orientations, int type) {
        // A null or empty list is ignored. A worker thread turns each path into one to show. http
        // paths are downloaded to ThemeColors.imageCacheDir, falling back to the URL when the
        // download returns an empty first element. Paths ending in gif are kept as they are. Other
        // paths go through saveNotebookPicture with their orientation and are dropped when it
        // returns an empty result.
        if (newImage == null || newImage.size() <= 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                picLoading = true;
                BitmapUtils bitmapUtils = new BitmapUtils();
                String imgPath;
                final ArrayList<String> added = new ArrayList<>();
                int orientation = 0;
                for (int i = 0; i < newImage.size(); i++) {
                    // When orientations is shorter than newImage, the later images reuse the last
                    // orientation read. With a null list they all use 0.
                    if (orientations != null) {
                        if (i < orientations.size()) {
                            orientation = orientations.get(i);
                        }
                    }
                    imgPath = newImage.get(i);
                    if (!TextUtils.isEmpty(imgPath)) {
                        if (imgPath.startsWith("http")) {  // 显示网络图片
                            String[] bmp = ImageLoader.getInstance()
                                    .downloadImage(imgPath, ThemeColors.imageCacheDir, picWidth);
                            added.add(TextUtils.isEmpty(bmp[0]) ? imgPath : bmp[0]);
                        } else if (imgPath.endsWith("gif")) {
                            added.add(imgPath);
                        } else {
                            if (!TextUtils.isEmpty(
                                    bitmapUtils.saveNotebookPicture(imgPath, orientation, false))) {
                                added.add(bitmapUtils.saveNotebookPicture(imgPath, orientation, false));
                            }
                        }
                    }

                }
                // The list is changed on the main thread. The add-tile entry is removed, the new
                // paths are appended and a fresh empty entry is added. For example, ["a", ""] plus
                // ["b", "c"] gives ["a", "b", "c", ""]. msgRefresh then clears picLoading and
                // rebuilds the grid.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pictures.size() > 0) {
                            pictures.remove(pictures.size() - 1); // 删除最后一条数据,即空数据（加图按钮）
                        }
                        pictures.addAll(added);
                        pictures.add("");    // 添加空字符串, 用以制造发图按钮
                        handler.sendEmptyMessage(msgRefresh);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLifeShare && TextUtils.isEmpty(shareImgPath)) {
            // 删除分享过来的图片
            File file = new File(shareImgPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page-view events are sent on every resume, with one more for the feedback screen.
        AdEventTracker.trackEvent("page_view", -1032L, 7, 0, "", "");
        AdEventTracker.trackEvent("view", -10321L, 7, 0, "", "");
        if (publishType == 1) {
            AdEventTracker.trackEvent("page_view", -3052L, 15, 0, "", "");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through confirmExit, so unsaved text or pictures prompt
        // before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void beforeFinish() {
        // The ShareSlot event is posted only after a successful publish. The keyboard is hidden
        // before the inherited finishing steps run.
        if (published) {
            EventBus.getDefault().post(new ShareSlot());
        }
        CalendarUtils.hideSoftKeyboard(contentEdit);
        super.beforeFinish();
    }

    /**
     * 确认退出编辑界面
     */
    private void confirmExit() {
        // Closes at once when the trimmed text is empty and no real picture exists. Otherwise a
        // dialog asks first: the exit button calls close, and the continue button has no listener.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && (pictures.size() - 1 <= 0)) {
            close();
        } else {
            NoticeDialog2 noticeDialog = new NoticeDialog2(this);
            noticeDialog.setTitleText(getResources().getString(R.string.wenxintishi));
            noticeDialog.setMessage(getResources().getString(R.string.is_exit_edit));
            noticeDialog.setFirstButton(getResources().getString(R.string.menu_exit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
            noticeDialog.setSecondButton(getResources().getString(R.string.manager_continue),
                    null);
            noticeDialog.show();
        }
    }

    /**
     * Routes every tap on the screen's controls. OK validates and publishes, back asks before
     * leaving, the address row opens the picker, and the three share icons toggle their flags.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) { // 返回
                CalendarUtils.hideSoftKeyboard(contentEdit);
                confirmExit();
            } else if (v == okButton) { // 发布
                // A tap during a running submit is dropped, so one thread publishes at a time once
                // submitting is set.
                if (submitting) {
                    return;
                }
                AdEventTracker.trackEvent("click", -10321L, 7, 0, "", "");
                // Login is required for posts and comments. Feedback may be sent without it.
                if (AccountUtils.isLogin(getApplicationContext()) || publishType == 1) {
                    String description = contentEdit.getText().toString().trim();
                    // Checks run in a fixed order. Feedback under 10 characters is rejected first,
                    // even when it has pictures.
                    if (publishType == 1 && description.length() < 10) {
                        CalendarUtils.showToast(context,
                                getResources().getString(R.string.feed_back_error));
                    } else if ((publishType == 3) && TextUtils.isEmpty(description) && pictures
                            .isEmpty()) {
                        CalendarUtils.showToast(context, getString(R.string.canNotNull));
                    } else if (pictures.size() > 1 || publishType == 3) {
                        if (!CalendarUtils.isNetworkAvailable(context)) {
                            handler.sendEmptyMessage(msgNetErr);
                        } else {
                            CalendarUtils.hideSoftKeyboard(contentEdit);
                            if (publishType == 0 || publishType == 3) {
                                publishLife();
                            } else if (publishType == 1) {
                                publishFeedback();
                            }
                        }
                    } else if (TextUtils.isEmpty(description)) {
                        CalendarUtils.showToast(context,
                                getResources().getString(R.string.canNotNull));
                    } else if (description.length() < 10 && publishType == 0) {
                        int info = R.string.life_publish_error;
                        CalendarUtils.showToast(context, getResources().getString(info));
                    } else if (!CalendarUtils.isNetworkAvailable(context)) {
                        handler.sendEmptyMessage(msgNetErr);
                    } else {
                        CalendarUtils.hideSoftKeyboard(contentEdit);
                        if (publishType == 0 || publishType == 3) {
                            publishLife();
                        } else if (publishType == 1) {
                            publishFeedback();
                        }
                    }
                } else {
                    // The login prompt is created on first need and then reused. Confirming it
                    // opens LoginTransActivity.
                    if (loginDialog == null) {
                        loginDialog = new LoginPromptDialog(LifePublishActivity.this);
                        loginDialog.setOnConfirmListener(new LoginPromptDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                startActivity(
                                        new Intent(getApplicationContext(), LoginTransActivity.class));
                            }
                        });
                    }
                    loginDialog.show();
                }
            } else if (v == addressLayout) { // 选择城市
                // Blocked while submitting. The current addressFlag is passed so the picker opens
                // with the present choice, and its result returns to onActivityResult under
                // msgPickAddress.
                if (submitting) {
                    return;
                }
                CalendarUtils.hideSoftKeyboard(contentEdit);
                Intent intent =
                        new Intent(getApplicationContext(), AddressSelectActivity.class);
                intent.putExtra("life_flag", 1);
                intent.putExtra("address_flag", addressFlag);
                startActivityForResult(intent, msgPickAddress);
            } else if (v == weiboIcon) {

                // Without a bound account, the OAuth screen opens with oauthType 1, and only a
                // RESULT_OK return turns sharing on.
                if (isBound) {
                    // 已经绑定了微博
                    weiboChecked = !weiboChecked;
                    refreshShareIcons();
                } else {
                    CalendarUtils.hideSoftKeyboard(contentEdit);
                    Intent intent = new Intent(LifePublishActivity.this, OauthManagerActivity.class);
                    intent.putExtra("oauthType", 1);
                    startActivityForResult(intent, msgPickFriends);
                }
            } else if (v == qzoneIcon) {
                qzoneChecked = !qzoneChecked;
                refreshShareIcons();
            } else if (v == fishIcon) {
                // The fish choice is saved right away, so the next screen starts from it when
                // showFishpool is set.
                fishChecked = !fishChecked;
                preferences.setLastFishPoolAutoShare(fishChecked);
                refreshShareIcons();
            }
        }
    };

    /**
     * These are handler message codes. The request codes given to startActivityForResult are
     * matched only in onActivityResult, so a request code sharing a value with a message code does
     * not reach this handler.
     */
    private static final int msgException = 1001;        // 异常消息
    private static final int msgServerError = 1002;    // 图片上传失败
    private static final int msgNetErr = 1003;
    private static final int msgLoadData = 1004;    // 加载消息
    private static final int msgPickAddressFinish = 2;    // 选择地址完成
    private static final int msgLocateFailed = 3;    // 定位失败
    private static final int msgPublishError = 4000;
    private static final int msgInitLayout = 6000;    // 根据可见高度调整布局

    private static final int msgPickFriends = 1002;        // 微博授权
    /**
     * Request code for SelectLocalPicturesActivity.
     */
    private static final int msgAddPictures = 1000;        // 添加照片

    /**
     * Created with the activity on the main thread, so each case runs on the UI thread and may
     * touch views. The worker threads report only through it or through runOnUiThread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only when no feedback type is selected. The loading view was never shown,
                // so only the toast is needed.
                case msgNetError:
                    CalendarUtils.showToast(context, getString(R.string.feed_choose_toast));
                    break;
                case msgPublishError:
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (publishType == 0) {
                        CalendarUtils.showToast(context, getResources().getString(R.string.life_publish_error_1));
                    } else if (publishType == 1) {
                        CalendarUtils.showToast(context, getResources().getString(R.string.feed_back_error_1));
                    } else if (publishType == 3) {
                        CalendarUtils.showToast(context,
                                getResources().getString(R.string.city_life_publish_error_1));
                    }
                    break;
                case msgPickAddressFinish:
                    // Shows the city from locationListener or the place from the address picker,
                    // and switches the pin to the located icon.
                    addressText.setText(address);
                    setLocationIcon(true);
                    break;
                case msgServerError:
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                    CalendarUtils.showToast(context, getResources().getString(R.string.server_error));
                    break;
                case msgException:
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                    CalendarUtils.showToast(context, getResources().getString(R.string.life_publish_fail));
                    break;
                case msgLocateFailed:
                    addressText.setText(R.string.findLocretry);
                    setLocationIcon(false);
                    break;
                // The loading text depends on the publish type, and the loading view then covers
                // the screen until an outcome message hides it.
                case msgLoadData:
                    if (publishType == 0) {
                        loadingView.setText(R.string.life_publish_loading);
                    } else if (publishType == 3) {
                        loadingView.setText(R.string.life_publish_loading);
                    } else if (publishType == 1) {
                        loadingView.setText(R.string.feed_back_loading);
                    }
                    loadingView.showLoading();
                    break;
                case msgNetErr:
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                    CalendarUtils.showToast(context, getResources().getString(R.string.checknet));
                    break;
                case msgPublishOk:
                    // Success resets the loading state first. Posts return RESULT_OK. Feedback
                    // from the settings page (fromSource 0) opens FeedBackListActivity, and other
                    // feedback sources return RESULT_OK. Comments return RESULT_OK and may start a
                    // share. Every type then closes the screen.
                    published = true;
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (publishType == 0) {
                        setResult(RESULT_OK);
                        CalendarUtils.showToast(context, getResources().getString(R.string.life_publish_success));
                    } else if (publishType == 1) {
                        if (fromSource == 0) {
                            // 设置页过来
                            Intent intent = new Intent(context, FeedBackListActivity.class);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK);
                        }
                        CalendarUtils.showToast(context,
                                getResources().getString(R.string.feed_back_success));
                    } else if (publishType == 3) {
                        CalendarUtils.showToast(context,
                                getResources().getString(R.string.life_msg_reply_success));
                        setResult(RESULT_OK);
                        if (weiboChecked || qzoneChecked) {
                            // Sharing starts before close, and only for comments.
                            shareAfterPublish();
                        }

                        AdEventTracker.trackEvent("view", -30304L, 7, 0, "", "");
                    }
                    close();
                    break;
                case msgRefresh:
                    // The whole grid is rebuilt from the list instead of updated in place.
                    // picLoading is cleared here because addPictures ends by sending this message.
                    picLoading = false;
                    picturesLayout.setVisibility(View.VISIBLE);
                    picturesLayout.removeAllViews();
                    picturesView = new PictureGridView(LifePublishActivity.this);
                    picturesLayout.addView(picturesView.getRecordsPicturesView());
                    picturesView.setData(3, pictures, maxPictures, true);
                    picturesView.setRecordsPicturesListener(picturesListener);
                    refreshPublishButton();
                    break;
                case msgSignTask:
                    // The toast reads task name, then sign_task_complete, then the credits from
                    // arg1, then sign_coins.
                    CalendarUtils.showToast(context,
                            msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(
                                    R.string.sign_coins));
                    break;
                // Sizes the editor and decides the row visibility per type. Comments get a fixed
                // height and, unless fromSource is 2, the share and picture rows. Feedback gets 80
                // dp and the phone row. Posts show either the inner share card or the picture
                // grid. The result is clamped to 80 to 200 dp.
                case msgInitLayout:
                    int height = (Integer) msg.obj;
                    picturesLayout.setVisibility(View.VISIBLE);
                    // One grid cell width plus 8 px. For example, at density 3 on a 1080 px screen
                    // this is (1080 - 96) / 3 + 8 = 336.
                    int width = (ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 32)) / 3 + 8;
                    if (publishType == 3) { // 评论
                        if (fromSource == 2) {
                            shareGroup.setVisibility(View.GONE);
                            picturesLayout.setVisibility(View.GONE);
                        } else {
                            shareGroup.setVisibility(View.VISIBLE);
                            picturesLayout.setVisibility(View.VISIBLE);
                        }
                        height = getResources().getDimensionPixelSize(R.dimen.common_len_184px);
                        addressLayout.setVisibility(View.VISIBLE);
                    } else if (publishType == 1) { // 意见反馈
                        addressLayout.setVisibility(View.GONE);
                        shareGroup.setVisibility(View.GONE);
                        height = CalendarUtils.dipToPx(context, 80);
                        phoneLayout.setVisibility(View.VISIBLE);
                    } else { // 生活
                        addressLayout.setVisibility(View.VISIBLE);
                        shareGroup.setVisibility(View.GONE);
                        if (innerShareType > 0 && innerShareData != null) {
                            height = height - CalendarUtils.dipToPx(context, 68);
                            picturesLayout.setVisibility(View.GONE);
                            innerShareLayout.setVisibility(View.VISIBLE);
                            innerShareTitle.setText(innerShareData.title);
                            innerShareDesc.setText(innerShareData.desc);
                            if (!TextUtils.isEmpty(innerShareData.imageUrl)) {
                                innerShareImage.loadImage(innerShareData.imageUrl, R.drawable.icon);
                            } else {
                                innerShareImage.setImageResource(R.drawable.icon);
                            }
                        } else {
                            // Leaves room for one row of the grid. Continuing the 1710 px example:
                            // 1710 - 336 - 159 = 1215, which the clamp below lowers to 600 px (200
                            // dp).
                            height = height - width - CalendarUtils.dipToPx(context, 53);
                            picturesLayout.setVisibility(View.VISIBLE);
                            innerShareLayout.setVisibility(View.GONE);
                        }
                    }
                    // Bounds the minimum height to 80..200 dp, so tiny or very tall windows still
                    // give a usable editor.
                    if (height < CalendarUtils.dipToPx(context, 80)) {
                        height = CalendarUtils.dipToPx(context, 80);
                    } else if (height > CalendarUtils.dipToPx(context, 200)) {
                        height = CalendarUtils.dipToPx(context, 200);
                    }
                    contentEdit.setMinHeight(height);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives results of the request started in initPictures or after the address picker. The
     * coordinates and cityKey stored here take precedence over appSettings in publishLife.
     */
    LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationChanged(String provinceName, String cityName, String districtName, String cityKey2,
                              String lon, String lat, String address1) {
            // Only stored, with no UI change. The city text comes from onCityChanged.
            cityKey = cityKey2;
            latitude = lat;
            longitude = lon;
        }

        @Override
        public void onCityChanged(CityBean cityBean) {
            if (cityBean != null) {
                // The address is the province followed by the city name. Only posts and comments
                // show it or report failure, since feedback hides the address row.
                address = cityBean.province + cityBean.name;
                if (publishType == 0 || publishType == 3) {
                    if (!TextUtils.isEmpty(address)) {
                        handler.sendEmptyMessage(msgPickAddressFinish);
                    } else {
                        handler.sendEmptyMessage(msgLocateFailed);
                    }
                }
            }
        }

        @Override
        public void onLocationError() {
            if (publishType == 0 || publishType == 3) {
                handler.sendEmptyMessage(msgLocateFailed);
            }
        }
    };

    //-------------------------------------------------------------------------------------
    // 图片相关操作
    PictureGridView.RecordsPicturesListener picturesListener = new PictureGridView.RecordsPicturesListener() {
        // Removes by the index the grid passes as arraywidth and refreshes the OK state. The grid
        // has already dropped the tile itself, so it is not rebuilt.
        @Override
        public void onPictureDeleted(String deletePictureName, ImageItemView view,
                                     int arraywidth) {
            if (pictures != null) {
                pictures.remove(arraywidth);
                refreshPublishButton();
            }
        }

        @Override
        public void onPictureClicked(String pictureName, ImageItemView view) {
            // An empty name is the add tile. It opens the picture picker unless a submit or an
            // image load is running.
            if (TextUtils.isEmpty(pictureName)) {
                if (submitting || picLoading) {
                    return;
                }
                CalendarUtils.hideSoftKeyboard(contentEdit);
                // The count already inserted excludes the add-tile entry, so the picker can limit
                // choices against maxPictures.
                int imageNums = pictures.size() - 1;
                Intent intent = new Intent(LifePublishActivity.this, SelectLocalPicturesActivity.class);
                intent.putExtra("actionType", 2); // 照片来自相册
                intent.putExtra("needNumHint", publishType == 3 ? true : false);
                intent.putExtra("imagesNum", imageNums); // 已经插入的照片数目
                intent.putExtra("canselectPicNums", maxPictures); // 允许选择的照片数目
                startActivityForResult(intent, msgAddPictures);

                try {
                    JSONObject obj = new JSONObject();
                    // The tracking payload tags the click with from 1 when lifeFrom is 1,
                    // otherwise with from 2.
                    if (lifeFrom == 1) {
                        obj.put("from", 1);
                    } else {
                        obj.put("from", 2);
                    }
                    AdEventTracker.trackEvent("click", -30303L, 7, 0, "", obj.toString());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            } else if (pictures != null) {
                // Builds the viewer array from the real pictures only. The last path containing
                // pictureName gives the position, and if none matches nothing opens.
                int count = pictures.size() - 1;
                String[] picPaths = new String[count];
                int position = -1;
                for (int i = 0; i < count; i++) {
                    picPaths[i] = pictures.get(i);
                    if (picPaths[i].contains(pictureName)) {
                        position = i;
                    }
                }
                if (position == -1) {
                    return;
                }
                CalendarUtils.hideSoftKeyboard(contentEdit);
                Intent intent = new Intent(LifePublishActivity.this, ImageViewer.class);
                intent.putExtra("pic_paths", picPaths); // 照片地址
                intent.putExtra("isAddData", true); // 允许添加照片
                intent.putExtra("position", position); // 点击时照片索引
                // The viewer returns the removed positions as DelPositionArray, which
                // onActivityResult applies under msgDelPicture.
                startActivityForResult(intent, msgDelPicture);
            }
        }
    };


    /**
     * Offers a rename only to a synced account whose nick is marked forbidden, when the rename
     * flag is set and the screen is not feedback. The flag is cleared before the dialog shows, so
     * it appears once even if the user dismisses it.
     */
    private void checkPendingRename() {
        String account = SyncPrefs.getInstance(context).getSyncAccount();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        boolean requestRename = preferences.isNeedShowRenameDialog();
        boolean forbiddened = syncUser.isNickForbidden();
        if (requestRename && forbiddened && publishType != 1) {
            preferences.setNeedShowRenameDialog(false);
            // 显示重命名对话框
            showRenameDialog();
        }
    }

    /**
     * 显示重命名对话框
     */
    public void showRenameDialog() {
        // The nick captured when the dialog opens is compared with the confirmed one. A different
        // nick is sent with the account uid and access token.
        final String currentNick = syncUser.getUserNick();
        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setOnNameConfirmListener(new RenameDialog.OnNameConfirmListener() {
            @Override
            public void onConfirm(String nick) {
                if (nick.equals(currentNick)) {
                    // 没有变化
                    return;
                }
                // 向服务器请求与后台同步
                final NickUpdateBean bean = new NickUpdateBean();
                bean.updateNick = true;
                bean.nick = nick;
                bean.uid = syncUser.getUserUid();
                bean.accessToken = syncUser.getUserAccessToken();
                uploadNickname(bean);
            }
        });
        renameDialog.show();
    }

    /**
     * AccountApi.updateNick runs from a new thread. On success the nick is stored locally before
     * the toast. Both callbacks return to the main thread to show their toasts.
     */
    private void uploadNickname(final NickUpdateBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountApi.updateNick(bean, new AccountApi.UpdateCallback() {
                    @Override
                    public void onSuccess() {
                        syncUser.setUserNick(bean.nick);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CalendarUtils.showToast(context,
                                        getString(R.string.rename_nice_success));
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CalendarUtils.showToast(context, getString(R.string.net_error));
                            }
                        });
                    }
                }, context);
            }
        }).start();
    }

    private void setLocationIcon(boolean locationOK) {
        int res = locationOK ? R.drawable.publish_icon_location_selected : R.drawable.publish_icon_location;
        Drawable drawable = ContextCompat.getDrawable(this, res);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // minimum size first, or the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addressText.setCompoundDrawables(drawable, null, null, null);
            addressText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.common_len_10px));
        }
    }

    /**
     * OK is enabled when the text is not empty or, for posts and comments, when the list holds a
     * non-empty picture entry. Feedback ignores pictures here, so it needs text. The alpha of 0.2
     * marks the disabled state.
     */
    private void refreshPublishButton() {
        boolean picNotEmpty = false;
        String text = contentEdit.getText().toString();

        if ((publishType == 0 || publishType == 3)
                && pictures != null && !pictures.isEmpty()) {
            for (String p : pictures) {
                if (!StringUtils.isEmptyOrNull(p)) {
                    picNotEmpty = true;
                    break;
                }
            }
        }

        boolean enabled = true;
        if (StringUtils.isEmptyOrNull(text) && !picNotEmpty) {
            enabled = false;
        }
        okButton.setEnabled(enabled);
        okButton.setAlpha(enabled ? 1.0f : 0.2f);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isFloatingWindowEnabled() {
        return false;
    }

}
