package cn.ralvitor.ecalendar.tools.life;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;
import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.bean.MoldBean;
import cn.ralvitor.ecalendar.bean.PostDetailBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.Base64Helper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETIconTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshLayout;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.UrlBuilder;
import cn.ralvitor.ecalendar.event.CommentStatusEvent;
import cn.ralvitor.ecalendar.event.PostChangeEvent;
import cn.ralvitor.ecalendar.event.LongValueBean;
import cn.ralvitor.ecalendar.event.ShareSlot;
import cn.ralvitor.ecalendar.event.TimestampPairBean;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.VideoFullScreenEvent;
import cn.ralvitor.ecalendar.life.video.VideoPlayerManager;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardLabel;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.module.mine.ui.PraiseListActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.life.bean.ZanUserBean;
import cn.ralvitor.ecalendar.tools.life.widget.ZanAvatarView;
import cn.ralvitor.ecalendar.tools.read.CollectTipDialog;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.ralvitor.ecalendar.settings.CalendarSettings;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.PeacockManager;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import suishen.mobi.market.download.DownloadInfo;
import suishen.mobi.market.download.DownloadMarketService;
import suishen.mobi.market.download.DownloadUtils;

/**
 * 圈子内的某一条说说的详细内容
 */
public class LifeDetailsActivity extends EFragmentActivity implements CommentOperateDialog.CommentOperateListener {
    /**
     * Static, so one value is shared by every open instance. It comes from the "hasAdded" extra,
     * is rewritten by TimestampPairBean events (true when startTime is above zero) and is reset in
     * onDestroy. While it is true, the external page loads with "?alert=1" appended to its URL.
     */
    public static boolean hasAdded;
    /**
     * Static copy of the adItemId of whichever instance resumed last, written in every onResume.
     * When a TimestampPairBean event carries -1, onEvent compares this field with its own adItemId
     * to decide whether to reload its page.
     */
    public static long currentAdItemId = -1L;
    private Context appContext;
    /**
     * Supplies the imei, imsi and mac strings hashed into every request's devid, plus the city
     * name and key used when saving to the notebook.
     */
    private AppSettings phoneInfo;
    /** True when the page is the first screen of its task, i.e. opened from outside the app. */
    private boolean launchedExternally;
    private WeRefreshLayout refreshLayout;
    private ETIconButtonTextView backButton;
    private TextView replyButton;
    private EditText commentEdit;
    private ETIconButtonTextView moreButton;
    private MyListView listView;
    private LoadingView loadingView;
    private View headerView;
    private RelativeLayout commentCountLayout;
    private LinearLayout noCommentLayout;
    private LinearLayout heightMoreLayout;
    private LinearLayout heightBtnLayout;
    private TextView nickText;
    private TextView timeText;
    private TextView zanCountText;
    private TextView commentCountText;
    private TextView cityText;
    private TextView heightMoreText;
    private ImageView heightArrowIcon;
    /**
     * Created lazily by initWebView and only for RTEXT and EXT_URL bodies. onDestroy destroys it
     * and sets it to null, so every handler case and callback that touches it checks for null
     * first.
     */
    private ETWebView webView;
    private LinearLayout remindLayout;
    private LoadingViewBottom footerLoadingView;
    /**
     * Read from the "ad_item_id" extra, with 0 when absent. bindDetail raises it to 1 for RTEXT
     * and EXT_URL posts when it is not positive. Several thresholds depend on it: the zan bar and
     * the "remind" tracking need a value above 0; the collect button needs a value above 1 (see
     * setCollectVisibility); and the local collection check needs a value other than 0.
     */
    private long adItemId;
    /**
     * Normal-order paging state, written only from normal-order comment responses. commentPage
     * defaults to 1 and commentTotalPage to 1 when the JSON omits them. The scroll listener asks
     * for commentPage + 1 while commentPage < commentTotalPage.
     */
    private int commentPage;
    private int commentTotalPage;
    private CommentAdapter commentAdapter;
    private SyncPrefs accountManager;
    private ShareDialog shareDialog;
    private String[] commentHints;
    private ImageView shareIcon;
    private ImageView commentIcon;
    private ImageView zanIcon;
    private LifeUrlTextView descText;
    private ETNetworkImageView avatarImage;
    private ImageView genderIcon;
    private ImageView daRenIcon;
    private GifImageView vipIcon;
    private LinearLayout titleLayout;
    private LinearLayout pictureLayout;
    private LinearLayout webLayout;
    private LinearLayout lifeTimeLayout;
    private TextView yearText;
    private TextView dateText;
    private TextView lunarYearText;
    private TextView weekText;
    private TextView lunarText;
    private TextView lifeTimeDescText;
    private TextView friendZanText;
    private LinearLayout zanCenterLayout;
    private LinearLayout zanListLayout;
    private LinearLayout dislikeLayout;
    private LinearLayout praiseListLayout;
    private RelativeLayout zanBarLayout;
    private TextView zanCenterText;
    private ETIconTextView zanCenterIcon;
    /**
     * Shared CommentActionManager singleton. It runs comment praise, report and delete requests
     * and answers through callbacks, and those callbacks post to handler.
     */
    private CommentActionManager commentManager;
    private LinearLayout hotCommentLayout;
    private HotCommentView hotCommentView;
    private LinearLayout mediaLayout;
    private ETMediaView mediaPlayer;
    private ETNetworkImageView mediaUserImage;
    private TextView mediaUserText;
    private TextView mediaTitleText;
    private FrameLayout fullScreenLayout;
    private RelativeLayout rootTitleLayout;
    /**
     * resumeTime is stamped in onResume. onPause adds the time since then to stayDuration, so the
     * total counts only visible time across several pause and resume cycles. onDestroy reports the
     * total as "t" in the "return" event.
     */
    private long resumeTime;
    private long stayDuration;
    private LinearLayout innerShareLayout;
    private ETNetworkImageView innerShareImage;
    private ImageView videoFlagIcon;
    private TextView innerShareTitle;
    private TextView innerShareDesc;
    private ETADLayout adBannerLayout;
    private View keyboardMaskView;
    /**
     * Two thirds of ThemeColors.screenHeight; for example a height of 1920 gives 1280. It is the
     * WebView container's minimum height, and it is the line below which a reported page height is
     * treated as provisional and measured again.
     */
    private int halfScreenHeight;
    /**
     * Screen height multiplied by preferences.getPageDetailHeight(). Web content taller than this
     * is clipped to it and the "more" bar is shown. The scroll listener also sets userScrolled
     * once the header has moved this far.
     */
    private int screenHeightLimit;
    private TextView commentBtn;
    private KeyboardListenRelativeLayout inputLayout;
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    private LinearLayout bottomActionLayout;
    private ImageView titleLineIcon;
    private LinearLayout relatedLayout;
    private RelatedReadView relatedHelper;
    private ETIconButtonTextView collectButton;
    /**
     * Pixel offset passed to setSelectionFromTop when jumping to the comments: 46dp plus the
     * current height of the hot-comment block. It is recomputed on every comment-icon click
     * because the hot block's height changes.
     */
    private int commentScrollTop;
    /**
     * Where the video view lived before going fullscreen: its parent, its index in that parent and
     * its layout params. The VideoFullScreenEvent handler and onKeyDown use them to put the view
     * back in the same place.
     */
    private ViewGroup videoParent;
    private int videoIndex;
    private ViewGroup.LayoutParams videoLayoutParams;
    private View videoView;
    /**
     * First ad returned for the bottom slot by loadBottomAd. AdClickListener reads it when the
     * clicked URL is not an APK.
     */
    private AdDex24Bean adBean;
    private ETNetworkImageView kuaimaAdImage;
    private LinearLayout urlTitleLayout;
    private TextView urlTitleText;
    private TextView urlText;
    private long collectionId;
    private AdjustFontDialog textZoomDialog;
    private int extraLifeFrom;
    private CommentOperateDialog commentOperateDialog;
    /**
     * Message codes handled by MainHandler. Background threads never touch views; they send one of
     * these codes instead. Code 103 is used as a bare literal for reloading the external page
     * after a TimestampPairBean event.
     */
    private final int MSG_SHOW_DETAIL = 1;
    private final int MSG_COMMENT_RESULT = 2;
    private final int MSG_COMMENTS_FIRST_PAGE = 3;
    private final int MSG_COMMENTS_MORE = 4;
    private final int MSG_REFRESH_DETAIL = 5;
    private final int MSG_TOAST = 6;
    private final int MSG_DELETE_POST_SUCCESS = 7;
    private final int MSG_DELETE_COMMENT_SUCCESS = 8;
    private final int MSG_POST_DELETED = 9;
    private final int MSG_NOTIFY_COMMENTS = 10;
    private final int MSG_LOAD_FAILED = 11;
    private final int MSG_RELATED_LOADED = 12;
    private final int MSG_COLLECTED = 13;
    /**
     * Codes 101 to 107 cover the credits toast, the web height probe, hot comments, praise users
     * and the collect result. 103 sits in this range but has no named constant.
     */
    private final int MSG_TASK_CREDITS = 101;
    private final int MSG_MEASURE_WEB_HEIGHT = 102;
    private final int MSG_HOT_COMMENTS = 104;
    private final int MSG_PRAISE_USERS = 105;
    private final int MSG_COLLECT_SUCCESS = 106;
    private final int MSG_COLLECT_FAILED = 107;
    private int statusBarHeight = 0;
    private String postId = null;
    private String objString = null;
    private boolean forbidden = false;
    /**
     * Defaults to 7 unless the "md" extra overrides it. It is the source argument of nearly every
     * AdEventTracker call made here, and it is also passed to the share dialog's stats.
     */
    private int sourceMode = 7;
    private int anchorFlag = 0;
    /**
     * Tracking strings from the "pos", "args" and "c_m" extras, each turned into "" when missing
     * or empty. onDestroy parses trackArgs as a JSON object when it is not empty.
     */
    private String trackPos = "";
    private String trackArgs = "";
    private String trackCm = "";
    private boolean showSoftKeyboard = false;
    /**
     * Starts as an empty bean and is filled in place by background threads through parseDetailJson
     * and parseDetailData. Views read it only after MSG_SHOW_DETAIL has arrived.
     */
    private PostDetailBean detailBean = new PostDetailBean();
    /**
     * Normal-order comments backing CommentAdapter. It is changed only on the main thread, by the
     * MainHandler cases and the hot-comment listener.
     */
    private ArrayList<CommentBean> commentList = new ArrayList<>();
    /**
     * Starts true, so the scroll listener cannot ask for a next page before any comment request
     * has completed. Each requestComments run sets it to true when it starts and back to false
     * when it finishes.
     */
    private boolean commentsLoading = true;
    private int firstVisibleIndex = 0;
    /**
     * First visible item index plus the visible count, with the header included. When it reaches
     * commentList.size(), the footer is on screen and the next page may be requested.
     */
    private int lastVisibleIndex = 0;
    private String titleExtra = "";
    private String shareTitle = "";
    /**
     * MSG_SHOW_DETAIL fetches the comments only while this is true, and it is cleared after the
     * first show. When the "is_feedback" extra is present, it starts false and initViews requests
     * the first page directly.
     */
    private boolean firstLoad = true;
    private boolean isFeedback = false;
    /**
     * Re-entry guards checked and set inside the worker threads. A second praise or comment
     * started while one is running returns without doing anything.
     */
    private boolean praiseBusy = false;
    private boolean commentBusy = false;
    /**
     * Passed as the commentTo argument of submitComment. It is cleared, and a new random hint
     * chosen, when Delete is pressed on an empty field or a publish result comes back.
     */
    private String replyTarget = "";
    /**
     * Holds the latest counts and state of this post. MSG_REFRESH_DETAIL sets action 1 and
     * MSG_DELETE_POST_SUCCESS sets action 2. beforeFinish posts it only when action is non-zero
     * and postId is positive.
     */
    private CommentStatusEvent statusEvent = new CommentStatusEvent();
    /**
     * Becomes true once the header's top has scrolled screenHeightLimit or more, and is never
     * reset. After that, "webh:" height reports are ignored so the WebView is not resized under
     * the reader.
     */
    private boolean userScrolled = false;
    private boolean isResumed = false;
    /**
     * Set only for EXT_URL web loads. It lets onProgressChanged show the loading view while
     * progress is below 80; RTEXT bodies hide the loading view and never show it again.
     */
    private boolean webLoading = false;
    /**
     * Once the body has been shown, MSG_LOAD_FAILED leaves the page as it is. A failed refresh
     * therefore does not replace content already on screen with the error layout.
     */
    private boolean detailShown = false;
    /**
     * Related-reading groups. loadRelatedMolds clears and refills it on a worker thread,
     * refreshRelated renders it, and TimestampPairBean events patch addedState on its items.
     */
    private ArrayList<MoldBean> moldList = new ArrayList<>();
    private boolean fromLifeList = false;
    /**
     * Set when onPause pauses the WebView, so onResume calls the WebView's onResume only after a
     * pause.
     */
    private boolean webPaused = false;
    private ArrayList<CommentBean> hotCommentList = new ArrayList<>();
    /**
     * Set from the hot-order response when its "total" is above its "page", and shown as the "see
     * all" link of the hot block.
     */
    private boolean hasMoreHotComments = false;
    /**
     * Values sent as "order_type". requestComments branches on them: 1 fills the paged comment
     * list, 4 fills the hot comments.
     */
    private final int commentOrderNormal = 1;//评论排序，1普通评论，4热门评论
    private final int commentOrderHot = 4;//评论排序，1普通评论，4热门评论
    private boolean hasApi14 = false;
    /**
     * True between onResume and onPause. Fullscreen video events that arrive while this is false
     * are ignored.
     */
    private boolean visibleToUser = false;
    private boolean isVideoFullScreen = false;
    /**
     * Set by any SyncEvent. The next onResume clears it and refetches the body and both comment
     * orders.
     */
    private boolean needRefresh = false;
    /**
     * Set when an EXT_URL page starts loading. The first onPageFinished then loads the bottom ad
     * once, unless noAdFlag is set.
     */
    private boolean pendingAdShow = false;
    private boolean isFromLifeCircle = false;
    /**
     * Set in MSG_SHOW_DETAIL when the post's category is "27". bindDetail then draws the dated
     * card instead of the normal body.
     */
    private boolean isFunnyCard = false;//是否搞笑页面的卡片
    private String funnyText = "";
    private long funnyTime = 0L;
    /**
     * The two halves of a non-circle load. Each request thread sets its own flag under
     * synchronized(this) and reads the other flag in the same block. Whichever finishes second
     * sends MSG_SHOW_DETAIL, so the body binds once, with both halves parsed.
     */
    private boolean detailLoaded = false;
    private boolean extraLoaded = false;
    /**
     * Skips the delayed adjustAdLayout on the first onResume, because MSG_SHOW_DETAIL already
     * schedules one.
     */
    private boolean firstResume = true;
    /**
     * From the "isPlayVideo" extra. parseDetailData can only turn it on, from detailBean.autoPlay;
     * it never turns it off.
     */
    private boolean autoPlayVideo = false;
    private boolean fromFunnyCard = false;//是否搞笑页面的卡片跳进来的
    private String dislikeTags = "";
    private int headlineCategoryId = -1;
    private String userKey = "";
    private int rcmdTagType = 0;
    private String contactScheme = "";
    /**
     * Each picture view's tag holds its index, set in bindDetail. The click opens ImageViewer on
     * the full detailBean.pictures array at that index. A missing or non-numeric tag is caught and
     * only logged.
     */
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = Integer.valueOf(v.getTag().toString());
                Intent intent = new Intent(LifeDetailsActivity.this, ImageViewer.class);
                intent.putExtra("pic_paths", detailBean.pictures);
                intent.putExtra("position", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created on the thread that builds the activity, the main thread, so messages from worker
     * threads run on the UI thread.
     */
    MainHandler handler = new MainHandler();
    /**
     * Prevents a second notebook record during one visit; saveToNotebook sets it after a
     * successful insert.
     */
    private boolean notebookSaved = false;
    /**
     * One listener shared by the title buttons, the bottom bar and the header views. It dispatches
     * on view identity, so each view must be compared against the exact field it was assigned to.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @TargetApi(21)
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == keyboardMaskView) {
                hideCommentInput();
            } else if (v == moreButton) {
                share("", true);
                AdEventTracker.trackEvent("click", -201L, sourceMode, 0, "", "");
            } else if (v == replyButton) {
                // Empty or whitespace-only text shows a hint toast and sends nothing. In both
                // cases the input and its mask are hidden afterwards.
                String reply = commentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(reply)) {
                    commentEdit.setText("");
                    // A new random hint from life_comment_arr replaces the old one each time a
                    // comment is sent.
                    commentEdit.setHint(commentHints[new Random().nextInt(commentHints.length)]);
                    submitComment(LifeDetailsActivity.this, reply, "" + detailBean.postId, replyTarget);
                } else {
                    CalendarUtils.showToast(appContext, getResources().getString(R.string.life_msg_comment_temp));
                }
                hideCommentInput();
            } else if (v == zanIcon || v == zanCountText) {
                togglePraisePost();
            } else if (v == commentIcon || v == commentCountText) {
                // Scrolls so that the first comment lands under the title bar, with the
                // hot-comment block above it still visible.
                commentScrollTop = CalendarUtils.dipToPx(appContext, 46F) + hotCommentLayout.getHeight();
                int[] location = new int[2];
                headerView.getLocationOnScreen(location);
                // In both branches the result works out to header height plus the header's
                // on-screen top, minus 112dp and the hot-block height. Example: a header 3000 px
                // tall with its top at -500, 112dp = 336 px and a hot block of 600 gives 3000 -
                // 500 - 336 - 600 = 1564.
                int distanceTitle = Math.abs(location[1]);
                int distance;
                if (location[1] > 0) {
                    distance = headerView.getHeight() + distanceTitle - CalendarUtils.dipToPx(appContext, 112F) - hotCommentLayout.getHeight();
                } else {
                    distance = headerView.getHeight() - distanceTitle - CalendarUtils.dipToPx(appContext, 112F) - hotCommentLayout.getHeight();
                }
                // Integer division makes this 150 ms per whole 1000 px, with a floor of 500 ms. A
                // distance of 1564 gives 1 × 150 = 150, raised to 500, and any distance below 4000
                // comes out at 500 ms.
                int duration = Math.max(Math.abs(distance) / 1000 * 150, 500);
                if (duration < 200) {
                    duration = 200;
                }
                // Long distances jump at once. Shorter ones scroll smoothly, and then
                // setSelectionFromTop runs after the same duration, so the list ends exactly at
                // the header's comment anchor even if the smooth scroll falls short.
                if (Math.abs(distance) >= 4000) {
                    listView.setSelectionFromTop(listView.getHeaderViewsCount(), commentScrollTop);
                } else {
                    listView.smoothScrollBy(distance, duration);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelectionFromTop(listView.getHeaderViewsCount(), commentScrollTop);
                        }
                    }, duration);
                }
                UmengEventHelper.onPostDetail(LifeDetailsActivity.this, "comment", "click2comment");
            } else if (v == shareIcon) {
                share("", false);
                AdEventTracker.trackEvent("click", -202L, sourceMode, 0, "", "");
            } else if (v == commentBtn || v == noCommentLayout) {
                // Commenting needs a login. The publish screen is started for a result, and
                // onActivityResult with PUBLISH_REQUEST_CODE reloads the comments when it returns
                // RESULT_OK.
                if (AccountUtils.isLogin(appContext)) {
                    Intent intent = new Intent(getApplicationContext(), LifePublishActivity.class);
                    intent.putExtra("Show_Fishpool", isExtUrl());
                    intent.putExtra("flag", 3);
                    intent.putExtra("post_id", postId);
                    intent.putExtra("extra_life_from", extraLifeFrom);
                    // For external-URL posts, the share link travels with the request, together
                    // with the optional ad item, category and user key extras below.
                    if (detailBean != null && "EXT_URL".equalsIgnoreCase(detailBean.type)
                            && !TextUtils.isEmpty(detailBean.shareLink)) {
                        intent.putExtra("share_link", detailBean.shareLink);
                    }
                    if (adItemId > 0) {
                        intent.putExtra("ad_item_id", adItemId);
                    }
                    if (headlineCategoryId > 0) {
                        intent.putExtra("headline_category_id", headlineCategoryId);
                    }
                    if (!TextUtils.isEmpty(userKey)) {
                        intent.putExtra("userKey", userKey);
                    }
                    startActivityForResult(intent, PUBLISH_REQUEST_CODE);
                } else {
                    LoginTransActivity.start(LifeDetailsActivity.this, getResources().getString(R.string.please_login));
                }
            } else if (v == collectButton) {
                collectPost();
            } else if (v == zanCenterLayout) {
                // The centre praise button reuses the bottom-bar path by calling this same
                // listener with zanIcon.
                onClick(zanIcon);
            } else if (v == innerShareLayout) {
                try {
                    // An inner-share URL is first offered to CalendarUtils.handleUrl. Only when
                    // that returns false does it open in WebViewActivity. Any exception here is
                    // swallowed, so a bad link does nothing.
                    if (!TextUtils.isEmpty(detailBean.innerShare.url)
                            && !CalendarUtils.handleUrl(LifeDetailsActivity.this, detailBean.innerShare.url)) {
                        Intent intent = new Intent(LifeDetailsActivity.this, WebViewActivity.class);
                        intent.putExtra("webUrl", detailBean.innerShare.url);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            } else if (v == zanListLayout) {
                // Tapping the avatar strip praises the post only when no praise users are listed.
                // Otherwise the avatars and the "more" image handle the taps themselves.
                if (detailBean.praiseUsers.size() <= 0) {
                    togglePraisePost();
                }
            } else if (v == noDataLayout) {
                // Retry from the error layout. It repeats the same load route onCreate took: one
                // detail request for circle posts, or the paired info and extra requests.
                noDataLayout.setVisibility(View.GONE);
                loadingView.showLoading();
                if (isFromLifeCircle)
                    requestPostDetail(postId, 0);
                else {
                    requestPostInfo(postId);
                    requestPostExtra(postId);
                }
            } else if (v == dislikeLayout) {
                // Opens the dislike dialog with the tags from the "transDislikeTags" extra and
                // this post's adItemId.
                PublishDialog publishDialog = new PublishDialog(LifeDetailsActivity.this);
                publishDialog.setData(dislikeTags, adItemId);
                publishDialog.show();
            } else if (v == heightMoreLayout) {
                // Expands a clipped WebView. The height becomes WRAP_CONTENT, the "more" bar is
                // hidden and the zan bar comes back when adItemId is positive.
                heightMoreLayout.setVisibility(View.GONE);
                if (adItemId > 0 && !fromFunnyCard)
                    zanBarLayout.setVisibility(View.VISIBLE);
                else
                    zanBarLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                webView.setLayoutParams(lp);
                webView.requestLayout();
            }
        }
    };
    /**
     * The tag on each clickable child holds the comment's position in commentList. The "more" icon
     * opens the operate dialog, and the zan area toggles that comment's praise. Parse and index
     * errors are only logged.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.imageView_more) {
                    int position = Integer.valueOf(v.getTag().toString());
                    // parseLong on postId throws on an empty or non-numeric id. The surrounding
                    // catch then means no dialog opens.
                    commentOperateDialog.setData(commentList.get(position), position, Long.parseLong(postId));
                    if (!isFinishing())
                        commentOperateDialog.show();
                } else if (id == R.id.ll_zan) {
                    int position = Integer.valueOf(v.getTag().toString());
                    togglePraiseComment(position, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 通过伪造点击 "webh:高度" 链接把页面高度回传给 shouldOverrideUrlLoading
    private String heightScript = "javascript:var a=document.createElement('a');a.href='webh:'+document.body.scrollHeight;setTimeout(function() {var e = document.createEvent('MouseEvents');e.initEvent('click', true, true);a.dispatchEvent(e);}, 100);";
    /**
     * -1 means no provisional small height is waiting. The first small "webh:" report only
     * schedules another probe 500 ms later. The next small report applies the height and stores it
     * here, and a later tall report resets it to -1.
     */
    private int lastWebHeight = -1;
    /**
     * Counts a share locally by raising shareNum, and sends "share_success" only for ad items.
     * onResume calls onSuccess itself when ShareHelper.shareSucceeded was set while the page was
     * in the background.
     */
    private ShareDialog.ShareCallback shareCallback = new ShareDialog.ShareCallback() {
        @Override
        public void onSuccess() {
            detailBean.shareNum++;
            if (adItemId > 0) {
                AdEventTracker.trackEventWithCm("share_success", adItemId, sourceMode, 0, trackPos, "", trackCm);
            }
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onComplete() {
        }
    };
    /**
     * Request code for LifePublishActivity. It is also handed to the comment holders and the
     * hot-comment view so that replies started from them come back to onActivityResult.
     */
    private final int PUBLISH_REQUEST_CODE = 1000;
    /**
     * Given to every normal-list comment holder. When a sub-reply is deleted there, it removes the
     * matching sub-reply from the hot-comment copy and redraws the hot block. It stops at the
     * first match, and it does nothing when the hot list is empty.
     */
    private CommentViewHolder.DeleteListener hotCommentCallback = new CommentViewHolder.DeleteListener() {
        @Override
        public void onReplyDeleted(int commentId, int subCommentId) {
            if (hotCommentList != null && hotCommentList.size() > 0) {
                for (int i = 0; i < hotCommentList.size(); i++) {
                    CommentBean bean = hotCommentList.get(i);
                    if (bean.id == commentId) {
                        for (int j = 0; j < bean.subList.size(); j++) {
                            if (bean.subList.get(j).id == subCommentId) {
                                bean.subList.remove(j);
                                handler.sendEmptyMessage(MSG_HOT_COMMENTS);
                                return;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * 0 is idle or finished, 1 is downloading, 2 is failed. loadBottomAd will not start a second
     * automatic download while it is 1. AdClickListener refuses while it is 1 and deletes the
     * partial APK file when it is 2.
     */
    private int downloadState = 0;
    private DownloadMarketService.DownloadListener downloadListener = new DownloadMarketService.DownloadListener() {
        @Override
        public void onStart(DownloadInfo info) {
            downloadState = 1;
        }

        @Override
        public void onSuccess(String path, String url) {
            downloadState = 0;
            // Storing the finished file path lets isApkDownloaded check later that the cached APK
            // belongs to the same URL.
            preferences.setLifeDetailKuaiMaApkPath(path);
        }

        @Override
        public void onFail(String url) {
            downloadState = 2;
            // A failed task is removed, so the next startDownload for the same URL starts fresh.
            DownloadUtils.removeTask(url);
        }

        @Override
        public void onPause(String url) {
        }

        @Override
        public void onCancel(String url) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes screen width. The video size and the related-reading block are
        // therefore recomputed for the new orientation.
        super.onConfigurationChanged(newConfig);
        adjustWebVideoLayout();
        refreshRelated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // After ApplicationManager.sessionStarted is set, the page can be shown on top of the lock
        // screen.
        if (ApplicationManager.sessionStarted) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // The page is locked to portrait. Fullscreen video switches to landscape explicitly and
        // switches back to portrait when it exits.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hasApi14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        setContentView(R.layout.life_details_activity);
        // Clears any share flag left by another page, so onResume counts only shares started from
        // this one.
        ShareHelper.shareSucceeded = false;
        appContext = getApplicationContext();
        phoneInfo = AppSettings.getInstance(appContext);
        launchedExternally = isTaskRoot();
        // Example: a 1920 px tall screen gives 1920 × 2 / 3 = 1280.
        halfScreenHeight = ThemeColors.screenHeight * 2 / 3;
        screenHeightLimit = (int) (ThemeColors.screenHeight * preferences.getPageDetailHeight());
        statusBarHeight = CalendarUtils.getStatusBarHeight(getApplicationContext());
        titleExtra = getIntent().getStringExtra("title");
        postId = getIntent().getStringExtra("tid");
        sourceMode = getIntent().getIntExtra("md", sourceMode);
        autoPlayVideo = getIntent().getBooleanExtra("isPlayVideo", autoPlayVideo);
        long statId = 0L;
        adItemId = getIntent().getLongExtra("ad_item_id", 0L);
        anchorFlag = getIntent().getIntExtra("is_anchor", anchorFlag);
        objString = getIntent().getStringExtra("objstring");
        forbidden = getIntent().getBooleanExtra("isForbiden", false);
        isFromLifeCircle = getIntent().getBooleanExtra("isFromLifeCircle", false);
        showSoftKeyboard = getIntent().getBooleanExtra("showSoftKeyboard", false);
        fromLifeList = getIntent().getBooleanExtra("fromLifeList", false);
        hasAdded = getIntent().getBooleanExtra("hasAdded", false);
        fromFunnyCard = getIntent().getBooleanExtra("isFromFunnyCard", false);
        collectionId = getIntent().getLongExtra("coll_id", -1L);
        rcmdTagType = getIntent().getIntExtra("rcmd_tag_type", 0);
        contactScheme = getIntent().getStringExtra("contact_scheme");
        extraLifeFrom = getIntent().getIntExtra("extra_life_from", -1);
        // A missing "tid" becomes "", so string requests still get a value. Where parseLong runs
        // on it, it throws and the surrounding catches handle it.
        if (postId == null)
            postId = "";
        // The presence of the "is_feedback" extra alone switches off the first-show comment fetch.
        // Its value decides only whether initViews fetches page 1 directly and whether the zan bar
        // is hidden.
        if (getIntent().hasExtra("is_feedback")) {
            isFeedback = getIntent().getIntExtra("is_feedback", 0) == 1;
            firstLoad = false;
        }

        trackPos = getIntent().getStringExtra("pos");
        if (TextUtils.isEmpty(trackPos))
            trackPos = "";
        trackArgs = getIntent().getStringExtra("args");
        if (TextUtils.isEmpty(trackArgs))
            trackArgs = "";
        trackCm = getIntent().getStringExtra("c_m");
        if (TextUtils.isEmpty(trackCm))
            trackCm = "";
        dislikeTags = getIntent().getStringExtra("transDislikeTags");
        headlineCategoryId = getIntent().getIntExtra("headline_category_id", -1);
        // Read through CalendarUtils.getBundleString and only when the intent has extras.
        // Otherwise the field keeps "".
        if (getIntent().getExtras() != null) {
            userKey = CalendarUtils.getBundleString(getIntent().getExtras(), "userKey");
        }
        accountManager = SyncPrefs.getInstance(appContext);
        commentHints = getResources().getStringArray(R.array.life_comment_arr);
        // This activity is the dialog's listener. copyText, deleteComment, reply and report below
        // are its callbacks.
        commentOperateDialog = new CommentOperateDialog(this);
        commentOperateDialog.setListener(this);
        // Registers the onEvent methods for TimestampPairBean, VideoFullScreenEvent and SyncEvent.
        // The matching unregister happens in beforeFinish.
        EventBus.getDefault().register(this);
        // Must come after every intent field has been read, because initViews starts the first
        // network requests based on them.
        initViews();
        setupRootView((ViewGroup) findViewById(R.id.rl_root));
        commentManager = CommentActionManager.getInstance();
        // The exit statistic uses the numeric post id for circle posts and adItemId otherwise. A
        // post id that does not parse leaves it at 0.
        if (isFromLifeCircle) {
            try {
                statId = Long.parseLong(postId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            statId = adItemId;
        }
        setExitStatParams("exit", statId, sourceMode, 0, trackPos, trackArgs, trackCm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visibleToUser = true;
        isResumed = true;
        resumeTime = System.currentTimeMillis();
        // Marks this page as the most recently resumed one for the TimestampPairBean check in
        // other instances.
        currentAdItemId = adItemId;
        if (ShareHelper.shareSucceeded) {
            ShareHelper.shareSucceeded = false;
            shareCallback.onSuccess();
        }
        try {
            // WebView.onResume is called by reflection, and only after onPause has paused it.
            if (webView != null && webPaused) {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A sync event received while paused triggers one full reload here: the body on its load
        // route and both comment orders.
        if (needRefresh) {
            needRefresh = false;
            if (isFromLifeCircle)
                requestPostDetail(postId, 0);
            else {
                requestPostInfo(postId);
                requestPostExtra(postId);
            }
            requestComments(postId, 1, commentOrderHot);
            requestComments(postId, 1, commentOrderNormal);
        }
        if (firstResume) {
            firstResume = false;
        } else {
            // On later resumes, ad exposure is checked again after 500 ms, once the layout has
            // settled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustAdLayout();
                }
            }, 500L);
        }
        // Only one "page_view" is sent per resume. An external launch sends code -6 with the
        // content id, a funny card sends -3, and everything else sends -2 with the caller's pos
        // and args.
        if (launchedExternally) {
            JSONObject args = new JSONObject();
            try {
                args.put("content_id", postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventTracker.trackEvent("page_view", -6L, 28, 0, "", "" + args);
        } else if (isFunnyCard) {
            AdEventTracker.trackEvent("page_view", -3L, 10, 0, "", "");
        } else {
            AdEventTracker.trackEvent("page_view", -2L, sourceMode, 0, trackPos, "" + trackArgs);
        }
        // relatedHelper exists only after related items have been rendered once.
        if (relatedHelper != null)
            relatedHelper.onShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the matching onResume.
        stayDuration += System.currentTimeMillis() - resumeTime;
        visibleToUser = false;
        try {
            if (webView != null) {
                // Pauses the WebView by reflection and records that it was paused. Any playing
                // video is paused through the shared VideoPlayerManager.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                webPaused = true;
            }
            if (mediaPlayer != null) {
                VideoPlayerManager.getInstance().pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void copyText(String text) {
        // Copies the text of a comment chosen in the operate dialog. No toast is shown when the
        // clipboard service is unavailable.
        ClipboardManager clipboard = (ClipboardManager) ApplicationManager.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            CalendarUtils.showToast(this, getResources().getString(R.string.copy_success_str));
        }
    }

    @Override
    public void deleteComment(final int commentId, final int position) {
        // Confirms before deleting. Only the delete button calls doDeleteComment; cancel has no
        // listener.
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setMessageRes(R.string.delete_my_comment_notice);
        dialog.setFirstButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDeleteComment(commentId, position);
            }
        });
        dialog.setSecondButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void reply(long postId, int commentId, String toNick, int baseCommentId) {
        if (!AccountUtils.isLogin(this)) {
            LoginTransActivity.start(this, getResources().getString(R.string.please_login));
            return;
        }
        Intent intent = new Intent(this, LifePublishActivity.class);
        intent.putExtra("flag", 3);
        intent.putExtra("Show_Fishpool", isExtUrl());
        intent.putExtra("post_id", "" + postId);
        intent.putExtra("reply_to_comment_id", "" + commentId);
        intent.putExtra("reply_to_nick", toNick);
        intent.putExtra("base_comment_id", "" + baseCommentId);
        startActivityForResult(intent, PUBLISH_REQUEST_CODE);
    }

    @Override
    public void report(String id) {
        // Reports the comment chosen in the operate dialog. The server's message comes back as a
        // toast through reportComment.
        reportComment(id);
    }

    private void refreshRelated() {
        // The block is hidden for funny cards or when no groups were loaded. Otherwise it is
        // rebuilt on every call: the old child is removed and the same helper is re-filled and
        // added back.
        if (isFunnyCard) {
            relatedLayout.setVisibility(View.GONE);
        } else if (moldList.size() == 0) {
            relatedLayout.setVisibility(View.GONE);
        } else {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedLayout.removeAllViews();
            if (relatedHelper == null)
                relatedHelper = new RelatedReadView(this, isFromLifeCircle);
            relatedHelper.setData(moldList, postId, adItemId);
            relatedLayout.addView(relatedHelper.getContainer(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so the next detail page starts without it.
        hasAdded = false;
        if (shareDialog != null)
            shareDialog.dismiss();
        isResumed = false;
        long statId = -1L;
        try {
            // The "return" event is keyed by adItemId when it is positive, otherwise by the
            // numeric post id, otherwise -1.
            if (adItemId > 0) {
                statId = adItemId;
            } else if (!TextUtils.isEmpty(postId)) {
                statId = Long.parseLong(postId);
            }
            JSONObject args;
            if (TextUtils.isEmpty(trackArgs)) {
                args = new JSONObject();
            } else {
                // trackArgs must hold JSON object text. Text that does not parse is caught, and no
                // "return" event is sent.
                args = new JSONObject(trackArgs);
            }
            args.put("t", stayDuration);
            AdEventTracker.trackEventWithCm("return", statId, sourceMode, 0, trackPos, "" + args, trackCm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The WebView is detached from its parent, stopped and stripped of its clients before
            // destroy(), then set to null so callbacks and handler cases see that it is gone.
            if (webView != null) {
                ((LinearLayout) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
            if (relatedHelper != null)
                relatedHelper.onHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the shared video player as this page goes away.
        VideoPlayerManager.getInstance().release();
        super.onDestroy();
        System.gc();
    }

    /**
     * endTime is compared with item ids, and the sign of startTime gives the added state. When the
     * event targets this page's own item while the window lacks focus, hasAdded is set and code
     * 103 reloads the page. Otherwise the matching related item gets addedState and the block is
     * redrawn. break leaves only the inner loop, so the scan goes on through later groups.
     */
    public void onEvent(TimestampPairBean event) {
        try {
            if (event.endTime != -1L) {
                if (!hasWindowFocus() && event.endTime == adItemId) {
                    hasAdded = event.startTime > 0L;
                    handler.sendEmptyMessage(103);
                } else {
                    for (int i = 0; i < moldList.size(); i++) {
                        for (int j = 0; j < moldList.get(i).items.size(); j++) {
                            LifeItemBean item = moldList.get(i).items.get(j);
                            if (item.id == event.endTime) {
                                item.addedState = event.startTime;
                                refreshRelated();
                                break;
                            }
                        }
                    }
                }
            } else if (!hasWindowFocus() && currentAdItemId == adItemId) {
                hasAdded = event.startTime > 0L;
                handler.sendEmptyMessage(103);
            } else {
                for (int i = 0; i < moldList.size(); i++) {
                    for (int j = 0; j < moldList.get(i).items.size(); j++) {
                        LifeItemBean item = moldList.get(i).items.get(j);
                        if (item.id == event.endTime) {
                            item.addedState = event.startTime;
                            refreshRelated();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for posts whose type is "EXT_URL", with case ignored. Publish intents and comment
     * holders use it to attach share data.
     */
    private boolean isExtUrl() {
        return detailBean != null && "EXT_URL".equalsIgnoreCase(detailBean.type);
    }

    /**
     * Returns the share link for external-URL posts, and "" for every other type.
     */
    private String getExtUrl() {
        if (detailBean != null && "EXT_URL".equalsIgnoreCase(detailBean.type))
            return detailBean.shareLink;
        return "";
    }

    private void showCommentInput() {
        // The mask view covers the page while typing; tapping it calls hideCommentInput.
        CalendarUtils.showSoftKeyboard(commentEdit);
        keyboardMaskView.setVisibility(View.VISIBLE);
    }

    private void hideCommentInput() {
        CalendarUtils.hideSoftKeyboard(commentEdit);
        keyboardMaskView.setVisibility(View.GONE);
    }

    /**
     * The star icon is flipped before the request, so the tap shows at once. The thread then calls
     * the add or cancel URL based on the current isCollected value. MSG_COLLECT_SUCCESS or
     * MSG_COLLECT_FAILED later updates isCollected and the local collection table.
     */
    private void collectPost() {
        if (detailBean == null) {
            return;
        }
        if (detailBean.isCollected == 0) {
            collectButton.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_black_filled), ThemeColors.themeColor));
        } else {
            collectButton.setImageResource(R.drawable.icon_star_black);
        }
        // A new cached pool is created for each tap and runs this single task.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> hashParams = new Hashtable<>();
                NetworkManager.addCommonParams(appContext, hashParams);
                JSONObject body = new JSONObject();
                try {
                    body.put("type", "post");
                    // The server identifies the collected post by adItemId, not by postId.
                    body.put("value", "" + adItemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = detailBean.isCollected == 0 ? ApiUrls.ADD_COLLECT_URL : ApiUrls.CANCEL_COLLECT_URL;
                String result = NetworkManager.getInstance().doPostBody(url, hashParams, "" + body);
                CalendarUtils.log("result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Only status 1000 counts as success. An empty response or a JSON error is
                        // reported as a failure.
                        if (new JSONObject(result).optInt("status") == 1000) {
                            handler.sendEmptyMessage(MSG_COLLECT_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(MSG_COLLECT_FAILED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_COLLECT_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_COLLECT_FAILED);
                }
            }
        });
    }

    private void initViews() {
        // Builds every view, attaches listeners, adds the header and footer to the list, and then
        // starts the first data load. That is why it runs last in onCreate.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        refreshLayout = (WeRefreshLayout) findViewById(R.id.life_refresh_layout);
        urlText = (TextView) findViewById(R.id.life_url_txt);

        backButton = (ETIconButtonTextView) findViewById(R.id.button1);
        backButton.setOnClickListener(mainClickListener);
        moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(mainClickListener);
        moreButton.setVisibility(View.GONE);

        urlTitleLayout = (LinearLayout) findViewById(R.id.ll_nav_title);
        urlTitleText = (TextView) findViewById(R.id.tv_nav_title);

        keyboardMaskView = findViewById(R.id.v_forkeyboard);
        keyboardMaskView.setOnClickListener(mainClickListener);
        collectButton = (ETIconButtonTextView) findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(mainClickListener);
        setCollectVisibility(View.GONE);
        rootTitleLayout = (RelativeLayout) findViewById(R.id.rl_1);
        // With a transparent status bar, the title area grows by the status bar height so the
        // buttons sit below it.
        if (statusBarEnabled) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight + getResources().getDimensionPixelSize(R.dimen.titlebar_height));
            rootTitleLayout.setLayoutParams(rl);
        }
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rl_root);
        RelativeLayout rlRootNochange = (RelativeLayout) findViewById(R.id.rl_root_nochange);
        boolean disableHardware = false;
        String model = Build.MODEL;
        // Devices whose model name starts with the prefix checked here render the root in a
        // software layer. The layer type can only be set from API 11 onward.
        if (!TextUtils.isEmpty(model)) {
            if (model.toLowerCase().startsWith("mi 2")) {
                disableHardware = true;
            }
        }
        if (disableHardware && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The player starts hidden at full screen width and 16:9. A 1080 px wide screen gives 1080
        // × 9 / 16 = 607 px.
        if (hasApi14) {
            fullScreenLayout = (FrameLayout) findViewById(R.id.fl_full_screen);
            fullScreenLayout.setVisibility(View.GONE);
            mediaPlayer = (ETMediaView) findViewById(R.id.mediaView);
            mediaPlayer.setVisibility(View.GONE);
            int width, height;
            width = ThemeColors.screenWidth;
            height = width * 9 / 16;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            mediaPlayer.setLayoutParams(lp);
        }
        listView = (MyListView) findViewById(R.id.listView1);
        listView.setOnRefreshListener(null);
        // Every up or down swipe of the list is reported to the Peacock SDK as "scr-swipe", with
        // orient 4 for direction 0 and 3 for any other direction.
        listView.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int scrollDirection) {
                JSONObject arg = new JSONObject();
                try {
                    arg.put("path", "cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity");
                    arg.put("orient", scrollDirection == 0 ? 4 : 3);
                    arg.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CalendarUtils.log("peacock---->args:" + arg);
                PeacockManager.getInstance(LifeDetailsActivity.this, ThemeColors.peacockAppKey).onEvent(LifeDetailsActivity.this, "scr-swipe", arg);
            }
        });
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        noDataLayout.setOnClickListener(mainClickListener);

        noDataText = (TextView) findViewById(R.id.tv_nodata);
        bottomActionLayout = (LinearLayout) findViewById(R.id.action_bottom);
        titleLineIcon = (ImageView) findViewById(R.id.imageView_line_title);
        commentBtn = (TextView) findViewById(R.id.tv_comment);
        commentBtn.setOnClickListener(mainClickListener);
        inputLayout = (KeyboardListenRelativeLayout) findViewById(R.id.rl_comment_input);
        inputLayout.setFocusable(true);
        // State -2 is the keyboard closing. The edit loses focus, the mask goes away, and for
        // postMode 0 the whole input bar hides again.
        inputLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -2:
                        commentEdit.clearFocus();
                        if (detailBean.postMode == 0)
                            inputLayout.setVisibility(View.GONE);
                        keyboardMaskView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        replyButton = (TextView) findViewById(R.id.button_reply);
        replyButton.setOnClickListener(mainClickListener);
        commentEdit = (EditText) findViewById(R.id.editText1);
        // A random entry of life_comment_arr is used as the first hint.
        commentEdit.setHint(commentHints[new Random().nextInt(commentHints.length)]);
        // Inflated without a parent and then added as the list's only header. The body, the praise
        // bar, hot comments and related reading all scroll with the comments.
        headerView = getLayoutInflater().inflate(R.layout.life_details_activity_headview, null);
        mediaLayout = (LinearLayout) headerView.findViewById(R.id.ll_root_media);
        mediaUserImage = (ETNetworkImageView) headerView.findViewById(R.id.img_media_user);
        mediaUserText = (TextView) headerView.findViewById(R.id.tv_media_user);
        mediaTitleText = (TextView) headerView.findViewById(R.id.tv_media_title);
        mediaLayout.setVisibility(View.GONE);

        nickText = (TextView) headerView.findViewById(R.id.textView_nick);
        cityText = (TextView) headerView.findViewById(R.id.textView_city);
        descText = (LifeUrlTextView) headerView.findViewById(R.id.textView_desc);
        timeText = (TextView) headerView.findViewById(R.id.textView_time);
        avatarImage = (ETNetworkImageView) headerView.findViewById(R.id.imageView2);
        avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        genderIcon = (ImageView) headerView.findViewById(R.id.iv_gender);

        pictureLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout_picture);
        webLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout_webview);
        heightMoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_height_more);
        heightBtnLayout = (LinearLayout) headerView.findViewById(R.id.ll_height_btn);
        heightMoreText = (TextView) headerView.findViewById(R.id.tv_height_more);
        heightArrowIcon = (ImageView) headerView.findViewById(R.id.iv_height_arrow);

        heightMoreLayout.setOnClickListener(mainClickListener);
        CalendarUtils.setRoundBackground(heightBtnLayout, CalendarUtils.dipToPx(appContext, 1F), CalendarUtils.colorWithAlpha(127, ThemeColors.themeColor), CalendarUtils.colorWithAlpha(127, ThemeColors.themeColor), CalendarUtils.colorWithAlpha(30, ThemeColors.themeColor), CalendarUtils.colorWithAlpha(30, ThemeColors.themeColor), CalendarUtils.dipToPx(appContext, 22F));

        heightMoreText.setTextColor(ThemeColors.themeTextColor);
        heightArrowIcon.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_arrow_down), ThemeColors.themeColor));

        lifeTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_life_time_picture);
        yearText = (TextView) headerView.findViewById(R.id.tv_year);
        dateText = (TextView) headerView.findViewById(R.id.tv_date);
        lunarYearText = (TextView) headerView.findViewById(R.id.tv_nongli_year);
        weekText = (TextView) headerView.findViewById(R.id.tv_week);
        lunarText = (TextView) headerView.findViewById(R.id.tv_nongli);
        lifeTimeDescText = (TextView) headerView.findViewById(R.id.tv_time_picture_desc);
        zanCenterLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_zan);
        friendZanText = (TextView) headerView.findViewById(R.id.tv_dianzan_friend);
        CalendarUtils.setRoundBackground(zanCenterLayout, CalendarUtils.dipToPx(this, 1F), appContext.getResources().getColor(R.color.color_EAEAEA), appContext.getResources().getColor(R.color.color_EAEAEA), appContext.getResources().getColor(R.color.trans), appContext.getResources().getColor(R.color.light_grey), CalendarUtils.dipToPx(appContext, 35F));
        zanCenterLayout.setOnClickListener(mainClickListener);
        zanListLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_zan_list);
        zanListLayout.setOnClickListener(mainClickListener);
        dislikeLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_dislike);
        praiseListLayout = (LinearLayout) headerView.findViewById(R.id.ll_praise_list);
        CalendarUtils.setRoundBackground(dislikeLayout, CalendarUtils.dipToPx(this, 1F), appContext.getResources().getColor(R.color.color_EAEAEA), appContext.getResources().getColor(R.color.color_EAEAEA), appContext.getResources().getColor(R.color.trans), appContext.getResources().getColor(R.color.light_grey), CalendarUtils.dipToPx(appContext, 35F));

        dislikeLayout.setOnClickListener(mainClickListener);
        zanCenterText = (TextView) headerView.findViewById(R.id.tv_center_zan);
        zanCenterIcon = (ETIconTextView) headerView.findViewById(R.id.ettv_center_zan);
        zanBarLayout = (RelativeLayout) headerView.findViewById(R.id.rl_center_zan_layout);

        relatedLayout = (LinearLayout) headerView.findViewById(R.id.ll_related);

        commentCountLayout = (RelativeLayout) headerView.findViewById(R.id.rl_comment_num);
        noCommentLayout = (LinearLayout) headerView.findViewById(R.id.ll_no_comment);
        noCommentLayout.setOnClickListener(mainClickListener);
        titleLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout_title);
        titleLayout.setOnClickListener(mainClickListener);
        commentIcon = (ImageView) findViewById(R.id.ettv_coment);
        zanIcon = (ImageView) findViewById(R.id.ettv_zan);
        shareIcon = (ImageView) findViewById(R.id.ettv_share);
        zanCountText = (TextView) findViewById(R.id.tv_zan);
        commentCountText = (TextView) findViewById(R.id.tv_comment_num);
        CalendarUtils.setRoundBackground(commentCountText, CalendarUtils.dipToPx(this, 1F), getResources().getColor(R.color.white), getResources().getColor(R.color.white), ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(this, 50F));
        CalendarUtils.setRoundBackground(zanCountText, CalendarUtils.dipToPx(this, 1F), getResources().getColor(R.color.white), getResources().getColor(R.color.white), ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(this, 50F));
        commentIcon.setOnClickListener(mainClickListener);
        zanIcon.setOnClickListener(mainClickListener);
        shareIcon.setOnClickListener(mainClickListener);
        zanCountText.setOnClickListener(mainClickListener);
        commentCountText.setOnClickListener(mainClickListener);
        remindLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout_remind_me);
        hotCommentLayout = (LinearLayout) headerView.findViewById(R.id.ll_hot_comment);
        daRenIcon = (ImageView) headerView.findViewById(R.id.iv_daren);
        daRenIcon.setOnClickListener(mainClickListener);
        vipIcon = (GifImageView) headerView.findViewById(R.id.iv_vip);

        innerShareLayout = (LinearLayout) headerView.findViewById(R.id.ll_inner_share);
        innerShareLayout.setOnClickListener(mainClickListener);
        innerShareImage = (ETNetworkImageView) headerView.findViewById(R.id.iv_inner_share_img);
        videoFlagIcon = (ImageView) headerView.findViewById(R.id.iv_video);
        innerShareTitle = (TextView) headerView.findViewById(R.id.tv_inner_share_title);
        innerShareDesc = (TextView) headerView.findViewById(R.id.tv_inner_share_desc);

        adBannerLayout = (ETADLayout) headerView.findViewById(R.id.et_kuaima_ad);
        kuaimaAdImage = (ETNetworkImageView) headerView.findViewById(R.id.iv_kuaima_ad);
        kuaimaAdImage.setAdjustViewBounds(true);

        // Kept invisible until bindDetail has data to show.
        headerView.setVisibility(View.INVISIBLE);
        // The footer's progress becomes visible only while more normal comment pages remain.
        footerLoadingView = new LoadingViewBottom(appContext);
        footerLoadingView.setBackground(R.drawable.blank);
        footerLoadingView.setProgressVisibility(View.GONE);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerLoadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, ad exposure is checked again. The next normal page is
                // requested only when the footer is reached, more pages remain and no comment
                // request is running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    adjustAdLayout();
                    if ((lastVisibleIndex >= commentList.size()) && (commentPage < commentTotalPage) && !commentsLoading) {
                        requestComments(postId, commentPage + 1, commentOrderNormal);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                // Crossing screenHeightLimit marks the reader as having scrolled into the page,
                // which stops any later automatic resizing of the WebView.
                if (headerView != null && Math.abs(headerView.getTop()) >= screenHeightLimit) {
                    userScrolled = true;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header. With one header, position 3 is commentList
                // index 2, and a tap on the header or footer falls outside the range and is
                // ignored.
                int realPosition = position - listView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < commentList.size()) {
                    if (AccountUtils.isLogin(appContext)) {
                        CommentBean bean = commentList.get(realPosition);
                        Intent intent = new Intent(getApplicationContext(), LifePublishActivity.class);
                        intent.putExtra("Show_Fishpool", isExtUrl());
                        intent.putExtra("flag", 3);
                        intent.putExtra("post_id", postId);
                        intent.putExtra("reply_to_comment_id", "" + bean.id);
                        intent.putExtra("reply_to_nick", bean.user_nick);
                        intent.putExtra("base_comment_id", "" + bean.id);
                        // For external-URL posts, a reply also carries the share link, the
                        // category id, the ad item and the optional user key.
                        if (isExtUrl() && !TextUtils.isEmpty(detailBean.shareLink)) {
                            intent.putExtra("share_link", detailBean.shareLink);
                            intent.putExtra("major_tag_id", headlineCategoryId);
                            intent.putExtra("ad_item_id", adItemId);
                            if (!TextUtils.isEmpty(userKey)) {
                                intent.putExtra("userKey", userKey);
                            }
                        }
                        startActivityForResult(intent, PUBLISH_REQUEST_CODE);
                    } else {
                        LoginTransActivity.start(LifeDetailsActivity.this, getResources().getString(R.string.please_login));
                    }
                }
            }
        });

        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Delete on an empty field drops the reply target, so the next comment
                // goes to the post itself. Returning false lets the key reach the EditText as
                // usual.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && TextUtils.isEmpty(commentEdit.getText().toString())) {
                    replyTarget = "";
                    commentEdit.setHint(commentHints[new Random().nextInt(commentHints.length)]);
                }
                return false;
            }
        });

        commentAdapter = new CommentAdapter();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int realPosition = position - listView.getHeaderViewsCount();
                // A long press on a comment row opens the operate dialog. Returning true stops a
                // normal click from following it.
                if (realPosition >= 0 && realPosition < commentList.size()) {
                    commentOperateDialog.setData(commentList.get(realPosition), realPosition, Long.parseLong(postId));
                    if (!isFinishing())
                        commentOperateDialog.show();
                }
                return true;
            }
        });
        listView.setAdapter(commentAdapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // A pull refreshes both comment orders and the counts: circle posts through the
                // detail request (type 1), others through the extra request. The spinner closes
                // after 500 ms whether or not the requests have returned.
                requestComments(postId, 1, commentOrderHot);
                requestComments(postId, 1, commentOrderNormal);
                if (isFromLifeCircle)
                    requestPostDetail(postId, 1);
                else
                    requestPostExtra(postId);
                refreshLayout.finishRefresh(500);
            }
        });
        if (isFromLifeCircle) {
            // Posts handed over as JSON in "objstring" are parsed on the main thread and shown
            // without a detail request.
            if (!TextUtils.isEmpty(objString)) {
                parseDetailJson(objString);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SHOW_DETAIL;
                handler.sendMessage(msg);
            } else {
                requestPostDetail(postId, 0);
            }
        } else {
            requestPostInfo(postId);
            requestPostExtra(postId);
        }
        if (isFeedback) {
            // For feedback posts, page 1 is fetched here, because firstLoad was cleared in
            // onCreate.
            requestComments(postId, 1, commentOrderNormal);
        }

        if (showSoftKeyboard) {
            inputLayout.setVisibility(View.VISIBLE);
            // Opening with the keyboard up also jumps the list to position 2, past the header, so
            // the comments are in view.
            listView.setSelection(2);
            showCommentInput();
        }
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(moreButton, this);
    }

    private void bindDetail() {
        // Runs on the main thread after MSG_SHOW_DETAIL. It chooses the body layout from
        // isFunnyCard and detailBean.type, then refreshes the praise bar, the collect state, the
        // reminders and the bottom bar. Calling it again re-binds the same views.
        webLoading = false;
        headerView.setVisibility(View.VISIBLE);
        avatarImage.loadImage(detailBean.avatar, R.drawable.person_default);
        // gender 1 shows the male icon and 0 the female icon. Any other value hides the icon.
        if (detailBean.gender == 1) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.icon_sex_male);
        } else if (detailBean.gender == 0) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.icon_sex_female);
        } else {
            genderIcon.setVisibility(View.GONE);
        }
        nickText.setText(detailBean.nick);
        if (detailBean.showTime == 1) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(detailBean.timeText);
        } else {
            timeText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(detailBean.city)) {
            cityText.setVisibility(View.GONE);
        } else {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(detailBean.city);
        }

        daRenIcon.setVisibility(detailBean.isDaren ? View.VISIBLE : View.GONE);
        vipIcon.setVisibility(detailBean.isVip ? View.VISIBLE : View.GONE);
        // The block after the type branches sets zanBarLayout again from adItemId and
        // fromFunnyCard alone, so the value set here is replaced before the method returns.
        if (!isFeedback && detailBean.postMode == 0) {
            if (adItemId > 0 && !fromFunnyCard)
                zanBarLayout.setVisibility(View.VISIBLE);
            else
                zanBarLayout.setVisibility(View.GONE);
        } else
            zanBarLayout.setVisibility(View.GONE);

        // An inner share with a description uses an 18dp one-line title above the description.
        // Without one, the title alone takes up to two 14dp lines.
        if (detailBean.innerShare != null) {
            innerShareLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(detailBean.innerShare.imageUrl))
                innerShareImage.loadImage(detailBean.innerShare.imageUrl, R.drawable.blank);
            else
                innerShareImage.setImageResource(R.drawable.fish_pic_link);
            videoFlagIcon.setVisibility(detailBean.innerShare.isVideo ? View.VISIBLE : View.GONE);
            innerShareTitle.setText(detailBean.innerShare.title);
            if (!TextUtils.isEmpty(detailBean.innerShare.desc)) {
                innerShareTitle.setTextColor(getResources().getColor(R.color.color_222222));
                innerShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                innerShareTitle.setMaxLines(1);
                innerShareDesc.setVisibility(View.VISIBLE);
                innerShareDesc.setText(detailBean.innerShare.desc);
            } else {
                innerShareTitle.setTextColor(getResources().getColor(R.color.gray5));
                innerShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                innerShareTitle.setMaxLines(2);
                innerShareDesc.setVisibility(View.GONE);
            }
        } else
            innerShareLayout.setVisibility(View.GONE);

        // A funny card hides the normal body and shows a date panel. The date is taken from
        // funnyTime, or from now when funnyTime is 0.
        if (isFunnyCard) {
            loadingView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.GONE);
            relatedLayout.setVisibility(View.GONE);
            if (adItemId > 0 && !fromFunnyCard)
                zanBarLayout.setVisibility(View.VISIBLE);
            else
                zanBarLayout.setVisibility(View.GONE);

            lifeTimeLayout.setVisibility(View.VISIBLE);

            Calendar now = Calendar.getInstance();
            if (funnyTime > 0)
                now.setTimeInMillis(funnyTime);
            int curYear = now.get(Calendar.YEAR);
            int curMonth = now.get(Calendar.MONTH) + 1;
            int curDay = now.get(Calendar.DAY_OF_MONTH);

            // The year text reads year "." two-digit month; for example 5 March 2024 gives
            // "2024.03", and the day text gives "05".
            yearText.setText(CalendarUtils.formatTwoDigits(curYear) + "." + CalendarUtils.formatTwoDigits(curMonth));
            dateText.setText(CalendarUtils.formatTwoDigits(curDay));
            weekText.setText(CalendarUtils.getWeekText(curYear, curMonth, curDay, 1));

            CnNongLiManager manager = new CnNongLiManager();
            // Indexes into the converter's result: [1] and [2] select the month and day names
            // (1-based, hence the minus one), [0] selects the animal, [3] feeds cyclicalm, and a
            // [6] of 1 puts the R.string.run text in front.
            long[] day = manager.calGongliToNongli(curYear, curMonth, curDay);
            String lunar = (day[6] == 1 ? appContext.getString(R.string.run) : "") + CnNongLiManager.lunarMonth[(int) day[1] - 1] + CnNongLiManager.lunarDate[(int) day[2] - 1];
            String animal = manager.AnimalsYear((int) day[0]);
            String lunarYear = manager.cyclicalm((int) day[3]) + animal + appContext.getString(R.string.str_year);

            lunarYearText.setText(lunarYear);
            lunarText.setText(lunar);
            if (!TextUtils.isEmpty(funnyText))
                lifeTimeDescText.setText(funnyText);

        } else if (detailBean.type.equals("RTEXT")) {
            // An RTEXT body always counts as an ad item from here on, so the zan bar shows and the
            // collect icon is refreshed.
            if (adItemId <= 0)
                adItemId = 1;
            // For displayType -1 with ads allowed, the title row and time are hidden. The bottom
            // ad and the source title load 300 ms later.
            if (detailBean.displayType == -1 && detailBean.noAdFlag == 0) {
                titleLayout.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBottomAd();
                        refreshUrlTitle();
                    }
                }, 300);
            } else
                titleLayout.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            initWebView();
            if (webView != null) {
                webView.openInNewPage = false;
                webView.interceptTouch = false;
                webView.resetStatus();
                // Wraps the HTML body in a mobile viewport and scales images to fit. The script
                // replaces every br with a 4 px div on load. The live collection shrinks after
                // each replacement, so replacing element 0 once per original br covers them all,
                // and the page's own onload still runs afterwards.
                StringBuffer storeHtmlResult = new StringBuffer();
                storeHtmlResult.append("<html><head>").append("<meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\" />").append("<style>img{max-width:100%;height:auto !important;}</style>");
                storeHtmlResult.append("</head><body>").append(detailBean.content)
                        .append("<script>\n" +
                                "        var old = window.onload;\n" +
                                "        window.onload = function() {\n" +
                                "            var br_col = document.getElementsByTagName('br');\n" +
                                "            for (var i = 0, len = br_col.length; i < len; i++) {\n" +
                                "                br_col[0].outerHTML = '<div class=\"br\" style=\"height:4px;\"></div>';\n" +
                                "            }\n" +
                                "            old && old();\n" +
                                "        }\n" +
                                "    </script>").append("</body></html>");
                // Loaded with an empty base URL, so the content has no origin to resolve relative
                // links against.
                webView.loadDataWithBaseURL("", storeHtmlResult.toString(), "text/html", "UTF-8", null);
            }
            loadingView.setVisibility(View.GONE);
        } else if (detailBean.type.equals("EXT_URL")) {
            if (adItemId <= 0)
                adItemId = 1;
            timeText.setVisibility(View.GONE);
            // External posts with a video use the native player instead of the WebView. Playback
            // starts on its own only when the network type is "WIFI".
            if (!TextUtils.isEmpty(detailBean.videoUrl) && hasApi14) {
                adjustWebVideoLayout();
                moreButton.setVisibility(View.GONE);
                setCollectVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                pictureLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.GONE);
                mediaLayout.setVisibility(View.VISIBLE);
                mediaPlayer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                mediaUserImage.loadImage(detailBean.avatar, -1);
                mediaUserText.setText(detailBean.nick);
                mediaTitleText.setText(detailBean.title);
                mediaPlayer.setVideoData(detailBean.videoUrl, detailBean.coverImage, detailBean.title, "", false);
                if (CalendarUtils.getNetworkType(appContext).equals("WIFI")) {
                    mediaPlayer.play();
                }
            } else {
                // For external web pages, the loading view follows page progress. The bottom ad
                // waits for onPageFinished, and the source title row shows the author nick and the
                // page host.
                webLoading = true;
                pendingAdShow = true;
                titleLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                pictureLayout.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);
                initWebView();
                if (webView != null) {
                    webView.openInNewPage = false;
                    webView.interceptTouch = false;
                    webView.resetStatus();
                    // With hasAdded set, the page is asked for its alert state through the
                    // "?alert=1" suffix. Handler code 103 reloads the same way.
                    if (hasAdded)
                        webView.loadUrl(detailBean.url + "?alert=1");
                    else
                        webView.loadUrl(detailBean.url);
                }

                refreshUrlTitle();
            }
        } else {
            // Plain posts show their formatted text and topics plus one full-width picture per
            // URL. The first picture has a 15dp top margin and the rest 10dp, and each is tagged
            // with its index for picClickListener.
            titleLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(detailBean.content)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(ContentFormatter.formatContent(detailBean.content, detailBean.topics, true));
            } else {
                descText.setVisibility(View.GONE);
            }
            if (detailBean.pictures != null && detailBean.pictures.length > 0) {
                pictureLayout.removeAllViews();
                pictureLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < detailBean.pictures.length; i++) {
                    ETNetworkCustomView customView = new ETNetworkCustomView(this);
                    customView.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tempParams.topMargin = CalendarUtils.dipToPx(this, i == 0 ? 15F : 10F);
                    customView.loadImage(detailBean.pictures[i], R.drawable.life_pic_default);
                    pictureLayout.addView(customView, tempParams);
                    customView.setTag(Integer.valueOf(i));
                    customView.setOnClickListener(picClickListener);
                }
            } else {
                pictureLayout.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }
        if (adItemId > 0 && !fromFunnyCard)
            zanBarLayout.setVisibility(View.VISIBLE);
        else
            zanBarLayout.setVisibility(View.GONE);

        refreshPraiseArea();
        // The collect state comes from the local collection table, keyed by adItemId.
        if (adItemId != 0)
            checkCollected();
        refreshCollectIcon();

        // postMode 1 keeps the comment input bar permanently visible.
        if (detailBean.postMode == 1) {
            inputLayout.setVisibility(View.VISIBLE);
        }
        try {
            remindLayout.removeAllViews();
            // Each element of eventsJson becomes a reminder row. A malformed array is swallowed,
            // and any rows already added stay.
            if (!TextUtils.isEmpty(detailBean.eventsJson)) {
                remindLayout.setVisibility(View.VISIBLE);
                JSONArray eventArr = new JSONArray(detailBean.eventsJson);
                for (int i = 0; i < eventArr.length(); i++) {
                    JSONObject json = (JSONObject) eventArr.get(i);
                    LifeEvent event = new LifeEvent(json);
                    RemindItemView remindItemView = new RemindItemView(this, event, detailBean.shareLink);
                    remindLayout.addView(remindItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else
                remindLayout.setVisibility(View.GONE);
        } catch (JSONException e) {
        }
        bottomActionLayout.setVisibility(View.VISIBLE);
        // Forbidden posts keep their layout but hide the action bar, the title line and the
        // comment count.
        if (forbidden) {
            bottomActionLayout.setVisibility(View.INVISIBLE);
            titleLineIcon.setVisibility(View.INVISIBLE);
            commentCountLayout.setVisibility(View.GONE);
        }
    }

    private void adjustWebVideoLayout() {
        // Only posts with a video URL, on API 14 and above, are resized. The width is the screen
        // width, or half of it on large screens; the height is 16:9 plus the status bar. Example:
        // 1080 wide gives 607 + statusBarHeight.
        if (detailBean != null && !TextUtils.isEmpty(detailBean.videoUrl) && hasApi14) {
            rootTitleLayout.setBackgroundColor(0xffff0000);
            int width, height;
            width = ThemeColors.screenWidth;
            if (CalendarSettings.isLargeScreen())
                width = width / 2;
            height = width * 9 / 16;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaPlayer.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (lp != null) {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.width = width;
                    lp.height = statusBarHeight + height;
                }
            } else {
                if (lp != null) {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.width = width;
                    lp.height = statusBarHeight + height;
                }
            }
        }
    }

    private void initWebView() {
        // Created once and reused. The text zoom comes from the saved web font size, and the
        // container's minimum height starts at halfScreenHeight.
        if (webView == null) {
            try {
                webView = new ETWebView(this);
                webView.setIsNeedReceive(true);
                webLayout.setMinimumHeight(halfScreenHeight);
                webView.bindActivity(this, true);
                webLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                webView.getSettings().setTextZoom(AppPreferences.getInstance(appContext).getWebViewSize());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!TextUtils.isEmpty(url)) {
                            // The share scheme passes everything after the first "=" to share() as
                            // the channel. For example "…share?t=wx" opens the "wx" share, and a
                            // URL without "=" opens the share dialog.
                            if (url.contains("zhwnl://tools/share")) {
                                String showComment = url.contains("=")
                                        ? TextUtils.substring(url, TextUtils.indexOf(url, "=") + 1, url.length()) : "";
                                share(showComment, false);
                                return true;
                            }
                            // Height reports come from heightScript in CSS pixels and are turned
                            // into device pixels with dipToPx. For example, 300 at density 3 gives
                            // 900.
                            if (url.startsWith("webh:")) {
                                CalendarUtils.log("theHeight url:" + url);
                                try {
                                    if (!userScrolled) {
                                        int height = Integer.valueOf(url.trim().replace("webh:", ""));
                                        int theHeight = CalendarUtils.dipToPx(appContext, (float) height);
                                        CalendarUtils.log("theHeight:" + theHeight);
                                        heightMoreLayout.setVisibility(View.GONE);
                                        if (adItemId > 0 && !fromFunnyCard)
                                            zanBarLayout.setVisibility(View.VISIBLE);
                                        else
                                            zanBarLayout.setVisibility(View.GONE);
                                        // Below halfScreenHeight, the first report only asks again
                                        // 500 ms later, since the page may still be growing. The
                                        // next one applies the height, with anything under 150 px
                                        // raised to halfScreenHeight. With halfScreenHeight 1280,
                                        // reports of 900 and then 900 set the WebView to 900.
                                        if (theHeight < halfScreenHeight) {
                                            if (lastWebHeight == -1) {
                                                if (handler.hasMessages(MSG_MEASURE_WEB_HEIGHT))
                                                    handler.removeMessages(MSG_MEASURE_WEB_HEIGHT);
                                                handler.sendEmptyMessageDelayed(MSG_MEASURE_WEB_HEIGHT, 500);
                                            } else {
                                                if (theHeight < 150) {
                                                    theHeight = halfScreenHeight;
                                                }
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                                                lp.height = theHeight;
                                                webView.setLayoutParams(lp);
                                                webLayout.setMinimumHeight(theHeight);
                                                webView.requestLayout();
                                            }
                                            lastWebHeight = theHeight;
                                        } else {
                                            // Content taller than the limit is clipped to it, and
                                            // the "more" bar replaces the zan bar. Content that
                                            // grew more than 30 px past the last small height goes
                                            // back to WRAP_CONTENT with half that height as its
                                            // minimum.
                                            if (theHeight > screenHeightLimit && screenHeightLimit > 0) {
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                                                lp.height = screenHeightLimit;
                                                webView.setLayoutParams(lp);
                                                webLayout.setMinimumHeight(screenHeightLimit);
                                                webView.requestLayout();
                                                heightMoreLayout.setVisibility(View.VISIBLE);
                                                zanBarLayout.setVisibility(View.GONE);
                                            } else if (lastWebHeight != -1 && theHeight > lastWebHeight + 30) {
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
                                                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                webView.setLayoutParams(lp);
                                                webView.setMinimumHeight(theHeight / 2);
                                                webView.requestLayout();
                                            }
                                            lastWebHeight = -1;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                return true;
                            }
                            // App-scheme links are handled by dispatchAppScheme. Only a true
                            // result stops normal handling.
                            if (url.startsWith(CalendarUtils.appSchemePrefix) && CalendarUtils.dispatchAppScheme(LifeDetailsActivity.this, url, adItemId)) {
                                return true;
                            }
                            // In new-page mode, links leave this page: an "adddata" link on an ad
                            // item is tracked as "remind", and anything handleUrl does not claim
                            // opens in WebViewActivity.
                            if (webView.openInNewPage) {
                                if (url.startsWith("zhwnl://main/adddata") && adItemId > 0) {
                                    AdEventTracker.trackEvent("remind", adItemId, 1, 0, "", "");
                                }
                                if (!CalendarUtils.handleUrl(LifeDetailsActivity.this, url)) {
                                    Intent intent = new Intent(LifeDetailsActivity.this, WebViewActivity.class);
                                    intent.putExtra("webUrl", url);
                                    startActivity(intent);
                                }
                                return true;
                            }
                            // Other links load in place. Returning true keeps every navigation
                            // under this client's control.
                            view.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The first finished external page loads the bottom ad once. Every page
                        // finished in in-page mode triggers a new height probe, and any pending
                        // probe is cancelled first.
                        if (pendingAdShow && detailBean.noAdFlag == 0) {
                            loadBottomAd();
                            pendingAdShow = false;
                        }
                        if (webView != null && !webView.openInNewPage) {
                            if (handler.hasMessages(MSG_MEASURE_WEB_HEIGHT))
                                handler.removeMessages(MSG_MEASURE_WEB_HEIGHT);
                            handler.sendEmptyMessage(MSG_MEASURE_WEB_HEIGHT);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // A DNS failure or a 404 is treated as a deleted article. The non-null obj
                        // makes MSG_POST_DELETED show article_deleted and turn off tap-to-retry.
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == 404) {
                            handler.obtainMessage(MSG_POST_DELETED, Integer.valueOf(1)).sendToTarget();
                        }
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The loading view hides at 80 percent progress. It reappears below that
                        // only while an external page is loading.
                        if (newProgress >= 80) {
                            loadingView.setVisibility(View.GONE);
                        } else if (webLoading) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshPraiseArea() {
        // Rebuilt from scratch on every call. It is safe to call again after any count change, and
        // MSG_PRAISE_USERS does so when a refreshed user list arrives.
        zanListLayout.setVisibility(View.VISIBLE);
        zanListLayout.removeAllViews();
        if (detailBean.praiseNum < 1) {
            zanCountText.setVisibility(View.GONE);
            zanCenterText.setText("\u8d5e");
            // With no praise and no ad item, the empty text replaces the avatar strip.
            if (adItemId <= 0)
                showEmptyPraise();
        } else {
            zanCountText.setVisibility(View.VISIBLE);
            zanCountText.setText(CalendarUtils.formatCount((long) detailBean.praiseNum));
            zanCenterText.setText(CalendarUtils.formatCount((long) detailBean.praiseNum) + "\u8d5e");
            if (detailBean.praiseUsers.size() > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CalendarUtils.dipToPx(appContext, 30F), LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(CalendarUtils.dipToPx(appContext, 5F), 0, CalendarUtils.dipToPx(appContext, 5F), 0);
                // At most as many avatars as fit, and never more than the users returned. Each one
                // opens that user's homepage.
                int count = getPraiseAvatarCount();
                int zanSize = detailBean.praiseUsers.size();
                if (count > zanSize)
                    count = zanSize;
                if (count > 0) {
                    praiseListLayout.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < count; i++) {
                    ZanAvatarView avatarView = new ZanAvatarView(this);
                    final ZanUserBean user = detailBean.praiseUsers.get(i);
                    avatarView.setAvatar(user.avatar);
                    avatarView.getContentView().setLayoutParams(lp);
                    avatarView.getContentView().setOnClickListener((v) -> {
                        Intent intent = new Intent(this, PerHomepageActivity.class);
                        intent.putExtra("fromPage", "wenzhang");
                        intent.putExtra("userKey", user.userKey);
                        startActivity(intent);
                    });
                    zanListLayout.addView(avatarView.getContentView());
                }
                // Shown after the avatars. It opens the praise list when users exist, and
                // otherwise praises the post.
                ImageView seeMore = new ImageView(appContext);
                seeMore.setLayoutParams(lp);
                seeMore.setImageResource(R.drawable.yutang_button_morezan);
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject args = new JSONObject();
                        try {
                            args.put("host_id", postId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reports the tap with code -1203 and host_id set to the post id.
                        AdEventTracker.trackEvent("click", -1203L, 7, 0, "", args.toString());
                        if (detailBean.praiseUsers.size() > 0) {
                            Intent intent = new Intent(LifeDetailsActivity.this, PraiseListActivity.class);//赞列表
                            intent.putExtra("postId", detailBean.postId);
                            startActivity(intent);
                        } else {
                            togglePraisePost();
                        }
                    }
                });
                zanListLayout.addView(seeMore);
            } else {
                showEmptyPraise();
            }
        }
        if (detailBean.commentNum < 1) {
            commentCountText.setVisibility(View.GONE);
        } else {
            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText(CalendarUtils.formatCount((long) detailBean.commentNum));
        }
        try {
            // The big like icon is drawn in the theme colour once the post is praised. Decoding
            // failures are only logged.
            if (detailBean.hasPraised == 0) {
                zanIcon.setImageResource(R.drawable.comment_icon_like_big_default);
            } else
                zanIcon.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_icon_like_big_selected), ThemeColors.themeColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The centre button's glyph and text colour follow hasPraised in the same way.
        zanCenterIcon.setTextColor(detailBean.hasPraised == 0 ? getResources().getColor(R.color.color_333333) : ThemeColors.themeTextColor);
        zanCenterIcon.setText(detailBean.hasPraised == 0 ? "\ue609" : "\ue611");
        zanCenterText.setTextColor(detailBean.hasPraised == 0 ? getResources().getColor(R.color.color_333333) : ThemeColors.themeTextColor);
        refreshCommentCount();
    }

    /**
     * Adds the zanlist_empty_text label into the avatar strip.
     */
    private void showEmptyPraise() {
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setTextColor(getResources().getColor(R.color.color_999999));
        emptyView.setTextSize(14F);
        emptyView.setText(R.string.zanlist_empty_text);
        zanListLayout.addView(emptyView);
    }

    private void refreshCollectIcon() {
        // Does nothing when adItemId is 0, since collecting is keyed by it.
        if (detailBean != null && adItemId != 0) {
            if (detailBean.isCollected == 0) {
                collectButton.setImageResource(R.drawable.icon_star_black);
            } else
                collectButton.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_black_filled), ThemeColors.themeColor));
        }
    }

    private void setCollectVisibility(int visibility) {
        // The button shows only for ad items above 1. Posts whose adItemId was forced to 1 in
        // bindDetail never show it.
        if (adItemId > 1)
            collectButton.setVisibility(visibility);
        else
            collectButton.setVisibility(View.GONE);
    }

    private void refreshCommentCount() {
        // The count header is only ever shown here, never hidden. The empty-comment prompt follows
        // commentList, not commentNum.
        if (detailBean.commentNum > 0) {
            commentCountLayout.setVisibility(View.VISIBLE);
        }
        noCommentLayout.setVisibility(commentList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void requestPostDetail(final String postId, final int type) {
        // type 0 shows the body through MSG_SHOW_DETAIL; any other type only redraws the praise
        // area. Status 4010 means the post is gone, and every other failure, including an
        // exception, becomes MSG_LOAD_FAILED.
        new Thread() {
            @Override
            public void run() {
                int result = 0;
                try {
                    JSONObject js = new JSONObject();
                    js.put("acctk", accountManager.getSyncPassword());
                    js.put("up", "ANDROID");
                    js.put("device", accountManager.getDevice());
                    // The auth token is the Base64 of a small JSON object holding the sync
                    // password, the platform and the device.
                    String tokenString = Base64Helper.encode(js.toString().getBytes());
                    // devid is the MD5 hex of the imei, imsi and mac strings joined in that order.
                    String deviceTokenString = CalendarUtils.md5Hex((phoneInfo.getImei() + phoneInfo.getImsi() + phoneInfo.getMac()).getBytes());
                    String localSvcVersion = "" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", "" + System.currentTimeMillis());
                    hashParams.put("devid", deviceTokenString);
                    hashParams.put("local_svc_version", localSvcVersion);
                    hashParams.put("auth_token", tokenString);
                    hashParams.put("uid", accountManager.getSyncAccount());
                    hashParams.put("post_id", postId);
                    hashParams.put("locale", "zh_CN");
                    hashParams.put("vercode", "" + new DeviceInfo(getApplicationContext()).getVersionCode());
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashParams);
                    String response = NetworkManager.getInstance().doGet(ApiUrls.POST_DETAIL_URL, hashParams);
                    JSONObject json = new JSONObject(response);
                    result = json.optInt("status", 0);
                    CalendarUtils.log("details desc=" + json.optString("desc"));
                    if (result == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // The JSON is parsed into detailBean here, on the worker thread,
                            // before the UI is told.
                            parseDetailJson(data.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == 4010) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_POST_DELETED;
                    handler.sendMessage(msg);
                } else if (result == 1000) {
                    if (type == 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SHOW_DETAIL;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MSG_PRAISE_USERS);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    private void parseDetailJson(String response) {
        // Parses a full detail object into detailBean, creating it if needed, and copies
        // shareTitle out. It runs on whichever thread calls it.
        if (detailBean == null) {
            detailBean = new PostDetailBean();
        }
        detailBean.parse(response);
        shareTitle = detailBean.shareTitle;
    }

    private void checkCollected() {
        // Reads the local collection table for type "post" and adItemId, and writes 1 or 0 into
        // isCollected.
        if (CalendarDatabase.getInstance(appContext).isCollected("post", "" + adItemId))
            detailBean.isCollected = 1;
        else
            detailBean.isCollected = 0;
    }

    private void parseDetailData(int type, String data) {
        // Locked on the activity because the info and extra threads can both parse into the same
        // bean. type 0 is the info data and 1 the extra data.
        synchronized (this) {
            if (detailBean == null) {
                detailBean = new PostDetailBean();
            }
            detailBean.parse(type, data);
            shareTitle = detailBean.shareTitle;
            if (!autoPlayVideo)
                autoPlayVideo = detailBean.autoPlay;
        }
    }

    private void requestPostInfo(final String postId) {
        // Fetches the main post data for the non-circle route. A 4010 status shows the deleted
        // page, and any other failure shows the load error.
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("id", postId);
                    String result = NetworkManager.getInstance().doGet(ApiUrls.POST_INFO_URL, hashParams);
                    JSONObject json = new JSONObject(result);
                    status = json.optInt("status", 0);
                    if (status == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            parseDetailData(0, data.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (status == 4010) {
                    detailLoaded = false;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_POST_DELETED;
                    handler.sendMessage(msg);
                } else if (status == 1000) {
                    // The flag is set and the other one read in the same locked block, so exactly
                    // one of the two threads sees both done and shows the body.
                    boolean bothLoaded;
                    synchronized (LifeDetailsActivity.this) {
                        detailLoaded = true;
                        bothLoaded = extraLoaded;
                    }
                    if (bothLoaded)
                        handler.sendEmptyMessage(MSG_SHOW_DETAIL);
                } else {
                    detailLoaded = false;
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    private void requestPostExtra(final String postId) {
        // Used both for the first load and for refreshing counts after actions. A failure here
        // sends no error message, and the page keeps what it has.
        new Thread() {
            @Override
            public void run() {
                int result = 0;
                try {
                    JSONObject js = new JSONObject();
                    js.put("acctk", accountManager.getSyncPassword());
                    js.put("up", "ANDROID");
                    js.put("device", accountManager.getDevice());
                    String tokenString = Base64Helper.encode(js.toString().getBytes());
                    String deviceTokenString = CalendarUtils.md5Hex((phoneInfo.getImei() + phoneInfo.getImsi() + phoneInfo.getMac()).getBytes());
                    String localSvcVersion = "" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", "" + System.currentTimeMillis());
                    hashParams.put("devid", deviceTokenString);
                    hashParams.put("local_svc_version", localSvcVersion);
                    hashParams.put("auth_token", tokenString);
                    hashParams.put("uid", accountManager.getSyncAccount());
                    hashParams.put("post_id", postId);
                    hashParams.put("locale", "zh_CN");
                    hashParams.put("vercode", "" + new DeviceInfo(getApplicationContext()).getVersionCode());
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashParams);
                    String response = NetworkManager.getInstance().doGet(ApiUrls.POST_EXTRA_URL, hashParams);
                    JSONObject json = new JSONObject(response);
                    result = json.optInt("status", 0);
                    CalendarUtils.log("details desc=" + json.optString("desc"));
                    if (result == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            parseDetailData(1, data.toString());
                        }
                        boolean infoLoaded;
                        synchronized (LifeDetailsActivity.this) {
                            extraLoaded = true;
                            infoLoaded = detailLoaded;
                        }
                        // On the first load, whichever of the two threads finishes second shows
                        // the body.
                        if (infoLoaded) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SHOW_DETAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once the info half is already in, each successful extra load also redraws the
                // praise area with the new users and counts.
                if (result == 1000 && detailLoaded) {
                    handler.sendEmptyMessage(MSG_PRAISE_USERS);
                }
            }
        }.start();
    }

    private void requestComments(final String postId, final int page, final int order) {
        // Order 1 loads page `page` of the normal comments: page 1 replaces the list and later
        // pages append. Order 4 replaces the hot comments only when the result is non-empty. A
        // failed request yields an empty list, so a failed normal page 1 clears the visible
        // comments.
        new Thread() {
            @Override
            public void run() {
                ArrayList<CommentBean> nList = new ArrayList<>();
                try {
                    commentsLoading = true;
                    JSONObject js = new JSONObject();
                    js.put("acctk", accountManager.getSyncPassword());
                    js.put("up", "ANDROID");
                    js.put("device", accountManager.getDevice());
                    String tokenString = Base64Helper.encode(js.toString().getBytes());
                    String deviceTokenString = CalendarUtils.md5Hex((phoneInfo.getImei() + phoneInfo.getImsi() + phoneInfo.getMac()).getBytes());
                    String localSvcVersion = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", "" + System.currentTimeMillis());
                    hashParams.put("auth_token", tokenString);
                    hashParams.put("uid", accountManager.getSyncAccount());
                    hashParams.put("devid", deviceTokenString);
                    hashParams.put("local_svc_version", localSvcVersion);
                    hashParams.put("post_id", postId);
                    hashParams.put("order_type", "" + order);
                    hashParams.put("page", "" + page);
                    hashParams.put("locale", "zh_CN");
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashParams);
                    String response = NetworkManager.getInstance().doGet(ApiUrls.COMMENT_LIST_URL, hashParams);
                    JSONObject cJson = new JSONObject(response);
                    if (cJson.optInt("status") == 1000) {
                        if (order == commentOrderNormal) {
                            commentPage = cJson.optInt("page", 1);
                            commentTotalPage = cJson.optInt("total", 1);
                        } else if (order == commentOrderHot) {
                            // Example: total 5 and page 1 gives true, so the hot block shows "see
                            // all".
                            hasMoreHotComments = cJson.optInt("total", 1) > cJson.optInt("page", 1);
                        }
                        JSONArray data = cJson.optJSONArray("data");
                        int size = data != null ? data.length() : 0;
                        for (int i = 0; i < size; i++) {
                            JSONObject json = data.getJSONObject(i);
                            CommentBean bean = new CommentBean();
                            bean.jsonToBean(json);
                            nList.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting the list through the handler keeps commentList changes on the main
                // thread.
                if (order == commentOrderNormal) {
                    if (page < 2) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_COMMENTS_FIRST_PAGE;
                        msg.obj = nList;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_COMMENTS_MORE;
                        msg.obj = nList;
                        handler.sendMessage(msg);
                    }
                } else if (order == commentOrderHot && nList.size() > 0) {
                    hotCommentList = nList;
                    handler.sendEmptyMessage(MSG_HOT_COMMENTS);
                }
                commentsLoading = false;
            }
        }.start();
    }

    private void submitComment(final Context context, final String reply, final String toPostId, final String commentTo) {
        // Sends one comment and reports the status through MSG_COMMENT_RESULT. On 1000 it also
        // raises commentNum, refreshes the counts and, when the response carries credits above 0,
        // sends a task toast.
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    // A comment already in flight makes this call return without sending anything.
                    if (commentBusy)
                        return;
                    commentBusy = true;
                    String result = ContentFormatter.getInstance().publishComment(context, reply, toPostId, commentTo, "");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        status = json.optInt("status");
                        if (status == 1000) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_COMMENT_RESULT;
                            msg.arg1 = 1000;
                            handler.sendMessage(msg);
                            detailBean.commentNum++;
                            handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                            commentBusy = false;
                            JSONObject task = json.optJSONObject("data");
                            if (task != null) {
                                String name = task.optString("task_name");
                                int credits = task.optInt("credits");
                                if (credits > 0) {
                                    handler.obtainMessage(MSG_TASK_CREDITS, credits, credits, name).sendToTarget();
                                }
                            }
                            return;
                        }
                    } else {
                        status = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_COMMENT_RESULT;
                msg.arg1 = status;
                handler.sendMessage(msg);
                commentBusy = false;
            }
        }.start();
    }

    private void togglePraisePost() {
        // Without a network, it toasts checknet and stops before touching any state.
        if (!NetworkManager.isNetworkAvailable(appContext)) {
            CalendarUtils.showToast(appContext, appContext.getString(R.string.checknet));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Praise is optimistic. The bean and the icons change before the request, and a
                // failure reverses exactly that change. Praising also clears an existing dislike
                // and lowers dislikeNum.
                if (praiseBusy)
                    return;
                praiseBusy = true;
                boolean isPraise = detailBean.hasPraised == 0;
                int originDislike = detailBean.hasDisliked;
                if (isPraise) {
                    detailBean.hasPraised = 1;
                    detailBean.praiseNum++;
                    if (detailBean.hasDisliked == 1) {
                        detailBean.hasDisliked = 0;
                        detailBean.dislikeNum--;
                    }
                } else {
                    detailBean.hasPraised = 0;
                    detailBean.praiseNum--;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detailBean == null)
                            return;
                        try {
                            refreshPraiseArea();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                boolean success;
                try {
                    // The server call receives the post id, the user key, the direction and
                    // adItemId. Only status 1000 counts as success.
                    String resultJson = ContentFormatter.getInstance().praisePost(appContext, "" + detailBean.postId, userKey, isPraise, adItemId, true);
                    success = !TextUtils.isEmpty(resultJson) && new JSONObject(resultJson).optInt("status", 0) == 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                if (success) {
                    handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                } else {
                    // On failure, the toast names the direction that failed, the counts are
                    // reversed, and a dislike cleared by this praise is restored before the
                    // refresh.
                    if (isPraise) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TOAST;
                        msg.obj = appContext.getString(R.string.praise_failed);
                        handler.sendMessage(msg);
                        detailBean.hasPraised = 0;
                        detailBean.praiseNum--;
                        if (originDislike == 1) {
                            detailBean.hasDisliked = 1;
                            detailBean.dislikeNum++;
                        }
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TOAST;
                        msg.obj = appContext.getString(R.string.unpraise_failed);
                        handler.sendMessage(msg);
                        detailBean.hasPraised = 1;
                        detailBean.praiseNum++;
                    }
                    handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                }
                praiseBusy = false;
            }
        }.start();
    }

    private void reportPost() {
        // Reports the post with reason 6. The toast maps status 1000, 1005 and 4010 to success,
        // already reported and deleted thread, and anything else to failed.
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                try {
                    String result = ContentFormatter.getInstance().reportPost(appContext, "" + detailBean.postId, 6);
                    if (!TextUtils.isEmpty(result)) {
                        status = new JSONObject(result).optInt("status", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_TOAST;
                msg.obj = status == 1000 ? appContext.getString(R.string.jubao_success) :
                        (status == 1005 ? appContext.getString(R.string.jubao_exist) :
                                (status == 4010 ? appContext.getString(R.string.jubao_thread_delete) :
                                        appContext.getString(R.string.jubao_failed)));
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void togglePraiseComment(int position, boolean hot) {
        // hot selects the list that position indexes. Counts change only after the manager reports
        // success. A praise made in the normal list is copied to the same comment in the hot list,
        // and a hot-list praise reaches the normal list through onPraised.
        final CommentBean target;
        if (hot) {
            target = hotCommentList.get(position);
        } else {
            target = commentList.get(position);
        }
        commentManager.togglePraise(appContext, target, new CommentActionManager.PraiseCallback() {
            @Override
            public void onResult(boolean success, boolean toPraise) {
                if (success) {
                    if (toPraise) {
                        target.has_praised = 1;
                        target.praise_num++;
                    } else {
                        target.has_praised = 0;
                        target.praise_num--;
                    }
                    if (hot) {
                        handler.sendEmptyMessage(MSG_HOT_COMMENTS);
                    } else {
                        handler.sendEmptyMessage(MSG_NOTIFY_COMMENTS);
                        if (hotCommentList != null && hotCommentList.size() > 0) {
                            for (int i = 0; i < hotCommentList.size(); i++) {
                                CommentBean bean = hotCommentList.get(i);
                                if (bean.id == target.id) {
                                    if (toPraise) {
                                        bean.has_praised = 1;
                                        bean.praise_num++;
                                    } else {
                                        bean.has_praised = 0;
                                        bean.praise_num--;
                                    }
                                    handler.sendEmptyMessage(MSG_HOT_COMMENTS);
                                    return;
                                }
                            }
                        }
                    }
                } else if (toPraise) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TOAST;
                    msg.obj = appContext.getString(R.string.praise_failed);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TOAST;
                    msg.obj = appContext.getString(R.string.unpraise_failed);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void deletePost() {
        // Deletes the post, passing whether postMode is 1. Success closes the page through
        // MSG_DELETE_POST_SUCCESS, and failure toasts.
        new Thread() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String result = ContentFormatter.getInstance().deletePost(appContext, "" + detailBean.postId, detailBean.postMode == 1);
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status", 0) == 1000) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                if (success) {
                    msg.what = MSG_DELETE_POST_SUCCESS;
                } else {
                    msg.what = MSG_TOAST;
                    msg.obj = appContext.getString(R.string.delete_my_thread_failed);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void reportComment(final String commentId) {
        // Shows whatever text the manager returns as a toast.
        commentManager.reportComment(appContext, commentId, new CommentActionManager.ReportCallback() {
            @Override
            public void onResult(String resultTxt) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_TOAST;
                msg.obj = resultTxt;
                handler.sendMessage(msg);
            }
        });
    }

    private void doDeleteComment(final int commentId, final int position) {
        // On success, removal happens in MSG_DELETE_COMMENT_SUCCESS, commentNum drops by one, the
        // counts are refreshed and a PostChangeEvent with index 1 names this post.
        commentManager.deleteThread(appContext, commentId, new CommentActionManager.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
                Message msg = handler.obtainMessage();
                if (success) {
                    msg.what = MSG_DELETE_COMMENT_SUCCESS;
                    msg.arg1 = position;
                    msg.arg2 = commentId;
                    handler.sendMessage(msg);
                    detailBean.commentNum--;
                    handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                    PostChangeEvent refreshEvent = new PostChangeEvent();
                    refreshEvent.index = 1;
                    refreshEvent.name = postId;
                    EventBus.getDefault().post(refreshEvent);
                } else {
                    msg.what = MSG_TOAST;
                    msg.obj = appContext.getString(R.string.delete_my_thread_failed);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void saveToNotebook() {
        // Saves the post as a notebook record stamped with the current time. A second call in the
        // same visit only toasts.
        if (notebookSaved) {
            CalendarUtils.showToast(appContext, "您已保存，无需重复操作");
            return;
        }
        EcalendarTableNoteBook item = new EcalendarTableNoteBook();
        item.lineType = 5;
        item.lineType = 0;
        // The "title" extra wins over the post title, and a missing title becomes "".
        item.title = TextUtils.isEmpty(titleExtra) ? (TextUtils.isEmpty(detailBean.title) ? "" : detailBean.title) : titleExtra;
        // External posts also store their URL as a link after the content.
        if (detailBean.type.equals("EXT_URL")) {
            item.note = "<div suishen-format='full'>" + detailBean.content + "</br>" + "<a href=\"" + detailBean.url + "\">" + detailBean.url + "</a></div>";
        } else {
            item.note = "<div suishen-format='full'>" + detailBean.content + "</div>";
        }
        item.isRing = 0;
        Calendar c = Calendar.getInstance();
        item.isNormal = 1;
        item.startYear = c.get(Calendar.YEAR);
        item.startMonth = c.get(Calendar.MONTH) + 1;
        item.startDate = c.get(Calendar.DAY_OF_MONTH);
        item.startHour = c.get(Calendar.HOUR_OF_DAY);
        item.startMinute = c.get(Calendar.MINUTE);
        item.nextYear = item.startYear;
        item.nextMonth = item.startMonth;
        item.nextDate = item.startDate;
        item.nextHour = item.startHour;
        item.nextMinute = item.startMinute;
        item.advanceMillis = 0L;
        item.time = c.getTimeInMillis();
        item.catId = -1;
        item.updateTime = System.currentTimeMillis();
        // Only PHOTO posts copy their picture URLs, each as a media entry with action "A".
        if (detailBean.type.equals("PHOTO") && detailBean.pictures != null) {
            if (item.pictures == null)
                item.pictures = new ArrayList<>();
            for (String url : detailBean.pictures) {
                MediaBean mb = new MediaBean();
                mb.path = url;
                mb.action = "A";
                item.pictures.add(mb);
            }
        }
        item.city = phoneInfo.getCityName();
        try {
            // Today's forecast from the cached weather adds the high and low temperatures, plus
            // the day or night weather depending on CalendarUtils.isDaytime. Any error leaves
            // those fields unset.
            String cityKey = phoneInfo.getCityKey();
            if (!TextUtils.isEmpty(cityKey)) {
                WeatherInfo info = WeatherLoader.getCachedWeather(appContext, cityKey);
                int todayIndex = info.getTodayIndex();
                if (todayIndex > -1 && todayIndex < info.forecast15.size()) {
                    WeatherDay wd = info.forecast15.get(todayIndex);
                    boolean isDay = CalendarUtils.isDaytime(wd);
                    item.tempHigh = wd.high;
                    item.tempLow = wd.low;
                    item.weather = isDay ? wd.dayWeather : wd.nightWeather;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.data = item.toJson();
        // The new row id is used to register the record's notice with CalendarRefreshManager.
        int id = (int) CalendarDatabase.getInstance(appContext).insertTableData(item);
        CalendarRefreshManager.getInstance(appContext).saveNotice(id, item.lineType, item.cycle, item.cycleWeek);
        notebookSaved = true;
        CalendarUtils.showToast(appContext, "已保存到记事");
        // When the post is not yet collected, saving also records it as a favourite on the server
        // through recordView.
        if (detailBean.isCollected == 0) {
            recordView();
        }
    }

    @Override
    protected void beforeFinish() {
        EventBus.getDefault().unregister(this);
        if (statusEvent.action != 0 && statusEvent.postId > 0)
            EventBus.getDefault().post(statusEvent);
        if (collectionId > 0 && detailBean != null && detailBean.isCollected == 0) {
            EventBus.getDefault().post(new LongValueBean(collectionId));
        }
        CalendarUtils.hideSoftKeyboard(commentEdit);
        super.beforeFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // A screen state of 1 means fullscreen video. Back then puts the view back into
                // its saved parent, index and params, and switches to portrait instead of leaving
                // the page.
                if (VideoPlayerManager.getInstance().getScreenState() == 1) {
                    if (videoView == null) {
                        return true;
                    }
                    isVideoFullScreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenLayout.removeAllViews();
                    fullScreenLayout.setVisibility(View.GONE);
                    videoParent.addView(videoView, videoIndex, videoLayoutParams);
                    VideoPlayerManager.getInstance().setScreenState(0);
                    ((ETMediaView) videoView).exitFullScreen();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Back always goes through goBack, so a page opened alone falls back to the main
            // screen.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // When this is the only activity, the main screen is opened first, with extras naming this
        // page and asking it to scroll to the bottom.
        if (appManager.getActivityCount() > 1) {
            close();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from_where", LifeDetailsActivity.class.getSimpleName());
            intent.putExtra("scroll_to_bottom", true);
            startActivity(intent);
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful publish raises commentNum locally, posts a PostChangeEvent (index 0) and a
        // CardLabel with the new count, and reloads both comment orders.
        if (resultCode == RESULT_OK && requestCode == PUBLISH_REQUEST_CODE) {
            CardLabel cardLabel = new CardLabel();
            PostChangeEvent refreshEvent = new PostChangeEvent();
            refreshEvent.index = 0;
            refreshEvent.name = postId;
            EventBus.getDefault().post(refreshEvent);
            if (detailBean != null)
                detailBean.commentNum++;
            cardLabel.count = detailBean.commentNum;
            cardLabel.text = postId;
            EventBus.getDefault().post(cardLabel);
            replyTarget = "";
            // The reply target is cleared and a new random hint set, because the published comment
            // may have been a reply.
            commentEdit.setHint(commentHints[new Random().nextInt(commentHints.length)]);
            ((InputMethodManager) ApplicationManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            requestComments(postId, 1, commentOrderHot);
            requestComments(postId, 1, commentOrderNormal);
            EventBus.getDefault().post(new ShareSlot());
        }
    }

    public void adjustAdLayout() {
        // titleHeight and bottomLimit mark the visible band between the title bar and the bottom
        // bar. Related items and the banner check their exposure against it. Example: a 72 px
        // status bar and 48dp = 144 px give 288, and a 1920 px screen with 50dp = 150 px gives
        // 1770.
        try {
            int titleHeight = CalendarUtils.getStatusBarHeight(this) + CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 48F);
            int bottomLimit = ThemeColors.screenHeight - CalendarUtils.dipToPx(this, 50F);
            AdLayoutUtils.checkExposure(relatedLayout, titleHeight, bottomLimit);
            if (adBannerLayout.getVisibility() == View.VISIBLE)
                adBannerLayout.onWindowPosition(titleHeight, bottomLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRelatedMolds() {
        // Loads related-reading groups with item and device details. Items whose source is "gdt"
        // are kept only when sync is off and ads are not blocked. The handler is told only when
        // the data array is non-empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject js = new JSONObject();
                    js.put("acctk", accountManager.getSyncPassword());
                    js.put("up", "ANDROID");
                    js.put("device", accountManager.getDevice());
                    String tokenString = Base64Helper.encode(js.toString().getBytes());
                    String deviceTokenString = CalendarUtils.md5Hex((phoneInfo.getImei() + phoneInfo.getImsi() + phoneInfo.getMac()).getBytes());
                    String localSvcVersion = "" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", "" + System.currentTimeMillis());
                    hashParams.put("devid", deviceTokenString);
                    hashParams.put("local_svc_version", localSvcVersion);
                    hashParams.put("auth_token", tokenString);
                    hashParams.put("uid", accountManager.getSyncAccount());
                    if (adItemId != 0L) {
                        hashParams.put("item_id", "" + adItemId);
                    } else {
                        hashParams.put("item_id", "");
                    }
                    hashParams.put("post_id", postId);
                    hashParams.put("channel", DeviceInfo.getChannel(ApplicationManager.appContext));
                    hashParams.put("platform", "ANDROID");
                    hashParams.put("locale", "zh_CN");
                    hashParams.put("vercode", "" + new DeviceInfo(appContext.getApplicationContext()).getVersionCode());
                    hashParams.put("os_version", "" + CalendarUtils.getOsVersion());
                    hashParams.put("carrier", String.valueOf(CalendarUtils.getCarrier(ApplicationManager.appContext)));
                    hashParams.put("network", String.valueOf(CalendarUtils.getNetworkType(ApplicationManager.appContext)));
                    hashParams.put("sim_count", String.valueOf(CalendarUtils.getSimCount(ApplicationManager.appContext)));
                    hashParams.put("root", RootChecker.isRooted() ? String.valueOf(1) : String.valueOf(0));
                    hashParams.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashParams);
                    String response = NetworkManager.getInstance().doGet(ApiUrls.RELATED_READ_URL, hashParams);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("status") == 1000) {
                                JSONArray data = json.optJSONArray("data");
                                // moldList is cleared and refilled on this worker thread before
                                // MSG_RELATED_LOADED is sent.
                                moldList.clear();
                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject moldJson = data.optJSONObject(i);
                                        MoldBean mold = new MoldBean();
                                        mold.hasMore = moldJson.optInt("hasMore", 0) == 1;
                                        mold.moldId = moldJson.optInt("mold_id");
                                        mold.moldName = moldJson.optString("mold_name");
                                        JSONArray list = moldJson.optJSONArray("list");
                                        if (list != null && list.length() > 0) {
                                            for (int j = 0; j < list.length(); j++) {
                                                JSONObject itemJson = list.optJSONObject(j);
                                                LifeItemBean item = new LifeItemBean();
                                                item.parse(itemJson);
                                                if (item.source.equals("gdt")) {
                                                    if (!AppInfoManager.getInstance().isSyncEnabled()
                                                            && !CalendarUtils.isAdBlocked()) {
                                                        mold.items.add(item);
                                                    }
                                                } else {
                                                    mold.items.add(item);
                                                }
                                            }
                                        }
                                        moldList.add(mold);
                                    }
                                    handler.obtainMessage(MSG_RELATED_LOADED).sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void recordView() {
        // Adds the post to the server favourites. On status 1000, MSG_COLLECTED marks it collected
        // and refreshes the counts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject js = new JSONObject();
                try {
                    js.put("acctk", accountManager.getSyncPassword());
                    js.put("up", "ANDROID");
                    js.put("device", accountManager.getDevice());
                    String tokenString = Base64Helper.encode(js.toString().getBytes());
                    String deviceTokenString = CalendarUtils.md5Hex((phoneInfo.getImei() + phoneInfo.getImsi() + phoneInfo.getMac()).getBytes());
                    String localSvcVersion = "" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", "" + System.currentTimeMillis());
                    hashParams.put("devid", deviceTokenString);
                    hashParams.put("local_svc_version", localSvcVersion);
                    hashParams.put("auth_token", tokenString);
                    hashParams.put("uid", accountManager.getSyncAccount());
                    hashParams.put("post_id", postId);
                    hashParams.put("locale", "zh_CN");
                    hashParams.put("vercode", "" + new DeviceInfo(appContext.getApplicationContext()).getVersionCode());
                    NetworkManager.addCommonParams(ApplicationManager.appContext, hashParams);
                    String response = NetworkManager.getInstance().doPost(ApiUrls.ADD_POST_FAVORITE_URL, hashParams);
                    if (!TextUtils.isEmpty(response) && new JSONObject(response).optInt("status") == 1000) {
                        handler.obtainMessage(MSG_COLLECTED).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void share(String shareType, boolean withActions) {
        // A new dialog is built on every call. prepareShare runs once with no content and again
        // after the content is set.
        this.shareDialog = new ShareDialog(this);
        this.shareDialog.setShareCallback(shareCallback);
        this.shareDialog.prepareShare();
        this.shareDialog.dismiss();
        this.shareDialog.initShareChannels();
        this.shareDialog.setStatsInfo("share", detailBean.postId, sourceMode);
        String imageUrl = "";
        // The thumbnail width defaults to a third of the usable width. Example: 1080 - 36dp (108
        // px) = 972, giving 324. Posts with one or two pictures use the first picture view's width
        // instead.
        int width = ThemeColors.screenWidth - CalendarUtils.dipToPx(appContext.getApplicationContext(), 36F);
        int imageWidth = width / 3;
        if (pictureLayout.getChildCount() > 0 && detailBean.pictures.length <= 2) {
            try {
                imageWidth = ((ETNetworkImageView) pictureLayout.getChildAt(0)).getViewWidth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String firstImage = "";
        // The first picture wins, and the cover image is the fallback. The shared image URL is a
        // resized copy at imageWidth.
        if (detailBean.pictures != null && detailBean.pictures.length > 0) {
            firstImage = detailBean.pictures[0];
            imageUrl = AdImageManager.getInstance(appContext).getResizedImageUrl(detailBean.pictures[0], imageWidth);
        } else if (!TextUtils.isEmpty(detailBean.coverImage)) {
            firstImage = detailBean.coverImage;
            imageUrl = AdImageManager.getInstance(appContext).getResizedImageUrl(detailBean.coverImage, imageWidth);
        }
        // Non-photo posts share "title\nlink" with the link, and their text ends with
        // share_from_zhwnl. Photo posts use the share title, with a fallback drawable when no
        // image exists.
        if (!detailBean.type.equals("PHOTO")) {
            String link = detailBean.shareLink;
            String title = this.shareTitle;
            this.shareDialog.setShareContent(title + "\n" + link, "", imageUrl, link);
            this.shareDialog.setShareText(title + getString(R.string.share_from_zhwnl));
        } else {
            if (!TextUtils.isEmpty(imageUrl)) {
                this.shareDialog.setShareContent(this.shareTitle, getString(R.string.share_from_lifecircle), imageUrl, detailBean.shareLink);
            } else {
                this.shareDialog.setShareContent(this.shareTitle, getString(R.string.share_from_lifecircle), R.drawable.share_comment, detailBean.shareLink);
            }
            this.shareDialog.setShareText(this.shareTitle);
        }
        if (!TextUtils.isEmpty(firstImage)) {
            ShareDialog.shareManager.setImageUrl(firstImage);
        }
        this.shareDialog.prepareShare();
        // Only the title-bar "more" button adds the extra actions; the bottom share icon passes
        // false.
        if (withActions) {
            setupShareActions();
        }
        // A known channel shares straight away without showing the dialog. An empty or unknown
        // type shows the dialog and sends a "view" event with code -210.
        switch (shareType) {
            case "wx":
                ShareDialog.shareManager.shareTo("wx");
                break;
            case "pyq":
                ShareDialog.shareManager.shareTo("pyq");
                break;
            case "weibo":
                ShareDialog.shareManager.shareTo("weibo");
                break;
            case "qq":
                ShareDialog.shareManager.shareTo("qq");
                break;
            case "qzone":
                ShareDialog.shareManager.shareTo("qq_zone");
                break;
            case "copy":
                ShareDialog.shareManager.shareTo("cpty_2_clip");
                break;
            default:
                this.shareDialog.show();
                AdEventTracker.trackEvent("view", -210L, 28, 0, "", "");
                break;
        }
    }

    private void setupShareActions() {
        // Owners get actions 2 and 3. Other users get 1 and 11 on ad items, and 1 and 3 otherwise.
        // The listener below also handles 10.
        int[] actions = detailBean != null ? (detailBean.isOwner == 1 ? new int[]{2, 3} : (adItemId > 0L ? new int[]{1, 11} : new int[]{1, 3})) : null;
        shareDialog.setMoreShareItems(actions, new ShareActions.ShareItemListener() {
            @Override
            public void onItemClick(View view, int action) {
                switch (action) {
                    case 1:
                        reportPost();
                        break;
                    // Delete asks for confirmation first, and only the delete button calls
                    // deletePost.
                    case 2: {
                        NoticeDialog2 dialog = new NoticeDialog2(LifeDetailsActivity.this);
                        dialog.setMessageRes(R.string.delete_my_thread_notice);
                        dialog.setFirstButton(R.string.btn_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePost();
                            }
                        });
                        dialog.setSecondButton(R.string.btn_cancel, null);
                        dialog.show();
                        break;
                    }
                    case 3:
                        saveToNotebook();
                        break;
                    case 10:
                        ShareDialog.shareManager.shareTo("other_share_type");
                        break;
                    case 11:
                        // The font dialog is created once. Each change applies the zoom to the
                        // WebView and saves it as the shared web font size.
                        if (textZoomDialog == null) {
                            textZoomDialog = new AdjustFontDialog(LifeDetailsActivity.this, new AdjustFontDialog.OnFontSizeChangedListener() {
                                @Override
                                public void onFontSizeChanged(int zoom) {
                                    if (webView != null) {
                                        WebSettings settings = webView.getSettings();
                                        settings.setSupportZoom(true);
                                        settings.setTextZoom(zoom);
                                        AppPreferences.getInstance(appContext).setWebViewSize(zoom);
                                    }
                                }
                            });
                        }
                        // The dialog starts from the WebView's current zoom when a WebView exists.
                        if (webView != null) {
                            WebSettings settings = webView.getSettings();
                            textZoomDialog.setFontSize(settings.getTextZoom());
                        }
                        AdEventTracker.trackEvent("click", -211L, 28, 0, "", "");
                        AdEventTracker.trackEvent("view", -212L, 28, 0, "", "");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onEvent(VideoFullScreenEvent event) {
        // State 1 moves the player view out of its parent into fullScreenLayout in landscape and
        // records where it came from. State 0 puts it back at the same index with the same params,
        // in portrait. Events with no view, or received while the page is not visible, are
        // ignored.
        try {
            videoView = event.view;
            if (videoView == null)
                return;
            if (!visibleToUser)
                return;
            if (event.state == 0) {
                isVideoFullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullScreenLayout.removeAllViews();
                fullScreenLayout.setVisibility(View.GONE);
                videoParent.addView(videoView, videoIndex, videoLayoutParams);
            } else if (event.state == 1) {
                isVideoFullScreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoParent = (ViewGroup) videoView.getParent();
                videoLayoutParams = videoView.getLayoutParams();
                videoIndex = videoParent.indexOfChild(videoView);
                videoParent.removeView(videoView);
                fullScreenLayout.removeAllViews();
                fullScreenLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fullScreenLayout.addView(videoView, lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isVideoFullScreen = false;
        }
    }

    public void onEvent(SyncEvent event) {
        // Only marks the page for a reload on the next onResume, so no request runs while it is in
        // the background.
        if (event != null)
            needRefresh = true;
    }

    private int getPraiseAvatarCount() {
        // Example: a 1080 px screen at density 3 gives (1080 - 300) / 120 = 6, and min(7, 6) = 6
        // avatars.
        int avatarWidth = CalendarUtils.dipToPx(appContext, 40F);
        return Math.min(7, (ThemeColors.screenWidth - CalendarUtils.dipToPx(appContext, 100F)) / avatarWidth);
    }

    private void loadBottomAd() {
        // Skipped below API 19. Otherwise it takes the first ad of slot 45 "bottom" and shows the
        // banner only after its image loads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        AdListBean bean = AdListBean.parse(PeacockManager.getInstance(this, ThemeColors.peacockAppKey).getCommonADJSONData(this, 45, "bottom"), preferences);
        if (bean != null && bean.adList != null && bean.adList.size() > 0) {
            adBean = bean.adList.get(0);
        }
        if (adBean != null && !TextUtils.isEmpty(adBean.imageUrl)) {
            String pkgName = "";
            try {
                // The ad's extra JSON may name a package. The click listener launches that package
                // when it is installed.
                pkgName = new JSONObject(adBean.extraJson).optString("pkg");
            } catch (Exception e) {
            }
            JSONObject args = new JSONObject();
            try {
                args.put("host_id", postId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adBannerLayout.setEventParams(adBean.adId, sourceMode, adBean.isAnchor);
            adBannerLayout.setPosInfo("", "", args.toString());
            kuaimaAdImage.setOnClickListener(new AdClickListener(adBean.title, adBean.downloadUrl, pkgName, adBean.adId));
            kuaimaAdImage.loadImage(adBean.imageUrl, R.drawable.blank, new ETNetImageView.ImageLoadListener() {
                @Override
                public void onLoadSuccess(ETNetImageView view) {
                    adBannerLayout.setVisibility(View.VISIBLE);
                    int titleHeight = CalendarUtils.getStatusBarHeight(appContext) + CalendarUtils.getStatusBarHeight(appContext) + CalendarUtils.dipToPx(appContext, 48F);
                    int bottomLimit = ThemeColors.screenHeight - CalendarUtils.dipToPx(appContext, 50F);
                    adBannerLayout.onWindowPosition(titleHeight, bottomLimit);
                }

                @Override
                public void onLoadFailed(ETNetImageView view, String url) {
                    adBannerLayout.setVisibility(View.GONE);
                }
            });
        }
        if (downloadState == 1) {
            return;
        }
        // On Wi-Fi, with no download already running, an APK ad is downloaded in advance unless
        // the same file is already cached.
        if (NetworkManager.isNetworkAvailable(this) && NetworkManager.isWifi(this) && adBean != null && !TextUtils.isEmpty(adBean.downloadUrl) && !isApkDownloaded(adBean.downloadUrl) && adBean.downloadUrl.contains(".apk")) {
            DownloadMarketService.addListener(downloadListener);
            DownloadMarketService.startDownload(this, TextUtils.isEmpty(adBean.title) ? "快马小报" : adBean.title, false, "", adBean.downloadUrl, "", true);
        }
    }

    private boolean isApkDownloaded(String apkUrl) {
        // Counts as downloaded only when the saved path is the one this URL maps to and that file
        // still exists.
        if (TextUtils.isEmpty(apkUrl))
            return false;
        if (TextUtils.isEmpty(preferences.getLifeDetailKuaiMaApkPath())) {
            return false;
        }
        String path = DownloadUtils.getApkFilePath(apkUrl);
        if (!TextUtils.equals(preferences.getLifeDetailKuaiMaApkPath(), path))
            return false;
        return new File(path).exists();
    }

    private void refreshUrlTitle() {
        // Shows the author nick and the page host in the source row. It is hidden for funny-card
        // entries or when there is no nick.
        if (!TextUtils.isEmpty(detailBean.nick) && !fromFunnyCard) {
            urlTitleLayout.setVisibility(View.VISIBLE);
            urlTitleText.setText(detailBean.nick);
            urlText.setText(getString(R.string.life_url_title, UrlBuilder.getHost(detailBean.url)));
        } else {
            urlTitleLayout.setVisibility(View.GONE);
            urlText.setText("");
        }
    }

    public int getSwipeMode() {
        return 8;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Click handler for the bottom banner. APK links install or launch the app, and other links go
     * through the ad layout.
     */
    private class AdClickListener implements View.OnClickListener {
        private String title;
        private String url;
        private String packageName;
        private long adId;

        AdClickListener(String title, String url, String packageName, long adId) {
            this.title = title;
            this.url = url;
            this.packageName = packageName;
            this.adId = adId;
        }

        @Override
        public void onClick(View v) {
            // APK flow, in order: track the click, refuse while downloading, drop a failed partial
            // file, launch the app if installed, install a cached APK, and otherwise download. Off
            // Wi-Fi it asks the user first.
            if (url.contains(".apk")) {
                JSONObject args = new JSONObject();
                try {
                    args.put("host_id", postId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventTracker.trackEvent("click", adId, sourceMode, 0, "", args.toString());
                if (downloadState == 1) {
                    CalendarUtils.showToast(LifeDetailsActivity.this, "正在下载中,请稍后");
                    return;
                }
                if (downloadState == 2) {
                    try {
                        new File(DownloadUtils.getApkFilePath(url)).delete();
                    } catch (Exception e) {
                    }
                }
                if (!TextUtils.isEmpty(packageName) && CalendarUtils.isAppInstalled(LifeDetailsActivity.this, packageName)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                } else if (isApkDownloaded(url)) {
                    CalendarSettings.installApk(getApplicationContext(), DownloadUtils.getApkFilePath(url));
                } else if (!TextUtils.isEmpty(url)) {
                    // Without a network, it toasts netException and starts nothing.
                    if (!NetworkManager.isNetworkAvailable(LifeDetailsActivity.this)) {
                        CalendarUtils.showToast(LifeDetailsActivity.this, getString(R.string.netException));
                        return;
                    }
                    if (NetworkManager.isWifi(LifeDetailsActivity.this)) {
                        DownloadMarketService.startDownload(LifeDetailsActivity.this, TextUtils.isEmpty(title) ? "快马小报" : title, false, "", url, "", false);
                    } else {
                        NoticeDialog2 dialog = new NoticeDialog2(LifeDetailsActivity.this);
                        dialog.setTitle(R.string.notice2);
                        dialog.setMessageRes(R.string.str_downlod_dialog_msg);
                        dialog.setFirstButton(getString(R.string.str_downlod), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DownloadMarketService.startDownload(LifeDetailsActivity.this, TextUtils.isEmpty(title) ? "快马小报" : title, false, "", url, "", false);
                            }
                        });
                        dialog.setSecondButton(getString(R.string.btn_cancel), null);
                        dialog.show();
                    }
                }
            } else if (adBean != null) {
                adBannerLayout.openAdKeepTask(adBean, false);
            }
        }
    }

    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                CommentBean commentBean = commentList.get(position);
                CommentViewHolder holder;
                if (view != null) {
                    holder = (CommentViewHolder) view.getTag();
                } else {
                    holder = new CommentViewHolder(LifeDetailsActivity.this);
                    view = holder.getItemView();
                    holder.setShowPraise(detailBean.postMode != 1);
                    holder.setRequestCode(PUBLISH_REQUEST_CODE);
                    holder.setShowBottomLine(true);
                    holder.setUserKey(detailBean.userKey);
                    holder.setDeleteListener(hotCommentCallback);
                    view.setTag(holder);
                }
                if (isExtUrl()) {
                    holder.setShareInfo(detailBean.shareLink, headlineCategoryId, detailBean.userKey);
                }
                holder.bind(commentBean, position, commentClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class MainHandler extends Handler {
        /**
         * Runs every UI change that follows background work. Messages that arrive while the
         * activity is finishing are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            switch (msg.what) {
                case MSG_SHOW_DETAIL:
                    // Marks the body as shown, so later load failures leave it in place. Category
                    // "27" turns the post into a funny card before binding.
                    detailShown = true;
                    if (TextUtils.equals(detailBean.category, "27")) {
                        isFunnyCard = true;
                        funnyText = detailBean.content;
                        funnyTime = detailBean.publishTime;
                        AdEventTracker.trackEvent("page_view", -3L, 10, 0, "", "");
                    }
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    bottomActionLayout.setVisibility(forbidden ? View.GONE : View.VISIBLE);
                    titleLineIcon.setVisibility(!forbidden ? View.VISIBLE : View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                    setCollectVisibility(View.VISIBLE);
                    bindDetail();
                    // Comments load only on the first show. When the page was opened from the post
                    // list, the comment-icon click is replayed after 500 ms to scroll to the
                    // comments.
                    if (firstLoad) {
                        firstLoad = false;
                        requestComments(postId, 1, commentOrderHot);
                        requestComments(postId, 1, commentOrderNormal);
                        if (fromLifeList) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainClickListener.onClick(commentCountText);
                                }
                            }, 500L);
                        }
                    }
                    // Related reading is requested only for normal, non-feedback posts that allow
                    // ads.
                    if (!isFeedback && detailBean.postMode == 0 && detailBean.noAdFlag == 0) {
                        loadRelatedMolds();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustAdLayout();
                        }
                    }, 500L);
                    break;
                case MSG_COMMENT_RESULT:
                    // 1000 toasts success, hides the keyboard and reloads both comment orders.
                    // Codes 4000, 4001, 4002, 4010 and 4011 map to their own publish errors, and
                    // anything else shows life_msg_reply_fail.
                    if (msg.arg1 == 1000) {
                        CalendarUtils.showToast(LifeDetailsActivity.this, "回复成功");
                        ((InputMethodManager) ApplicationManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        requestComments(postId, 1, commentOrderHot);
                        requestComments(postId, 1, commentOrderNormal);
                        EventBus.getDefault().post(new ShareSlot());
                    } else {
                        String desc;
                        switch (msg.arg1) {
                            case 4000:
                                desc = appContext.getString(R.string.life_publish_error_5);
                                break;
                            case 4001:
                                desc = appContext.getString(R.string.life_publish_error_2);
                                break;
                            case 4002:
                                desc = appContext.getString(R.string.life_publish_error_3);
                                break;
                            case 4010:
                                desc = appContext.getString(R.string.life_publish_error_6);
                                break;
                            case 4011:
                                desc = appContext.getString(R.string.life_publish_error_7);
                                break;
                            default:
                                desc = appContext.getString(R.string.life_msg_reply_fail);
                                break;
                        }
                        CalendarUtils.showToast(LifeDetailsActivity.this, desc);
                    }
                    break;
                case MSG_COMMENTS_FIRST_PAGE:
                    try {
                        // Page 1 replaces the whole list, and the footer spinner shows only while
                        // more pages remain.
                        commentList.clear();
                        commentList.addAll((ArrayList<CommentBean>) msg.obj);
                        commentAdapter.notifyDataSetChanged();
                        if (commentPage < commentTotalPage)
                            footerLoadingView.setProgressVisibility(View.VISIBLE);
                        else
                            footerLoadingView.setProgressVisibility(View.GONE);
                        refreshCommentCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_COMMENTS_MORE:
                    try {
                        // Later pages are appended in arrival order, and the footer state is
                        // updated again.
                        commentList.addAll((ArrayList<CommentBean>) msg.obj);
                        commentAdapter.notifyDataSetChanged();
                        if (commentPage < commentTotalPage)
                            footerLoadingView.setProgressVisibility(View.VISIBLE);
                        else
                            footerLoadingView.setProgressVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_REFRESH_DETAIL:
                    // Refetches the counts from the server, then copies the current bean values
                    // into statusEvent. The snapshot is taken before the refetch returns.
                    if (isFromLifeCircle) {
                        requestPostDetail(postId, 1);
                    } else {
                        requestPostExtra(postId);
                    }
                    statusEvent.action = 1;
                    statusEvent.postId = detailBean.postId;
                    statusEvent.hasPraised = detailBean.hasPraised;
                    statusEvent.hasDisliked = detailBean.hasDisliked;
                    statusEvent.praiseNum = detailBean.praiseNum;
                    statusEvent.dislikeNum = detailBean.dislikeNum;
                    statusEvent.commentNum = detailBean.commentNum;
                    statusEvent.isCollected = detailBean.isCollected;
                    break;
                case MSG_TOAST:
                    try {
                        String resultString = (String) msg.obj;
                        CalendarUtils.showToast(appContext, resultString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DELETE_POST_SUCCESS:
                    // Marks the post as deleted for listeners, toasts and closes the page.
                    statusEvent.action = 2;
                    statusEvent.postId = detailBean.postId;
                    CalendarUtils.showToast(LifeDetailsActivity.this, R.string.delete_my_thread_success);
                    EventBus.getDefault().post(new ShareSlot());
                    close();
                    break;
                case MSG_DELETE_COMMENT_SUCCESS: {
                    // The comment is found by id (arg2), not by position. It is removed from the
                    // hot list when present there, and its first match is removed from the normal
                    // list.
                    int commentId = msg.arg2;
                    if (hotCommentList != null && hotCommentList.size() > 0) {
                        int hotIndex = -1;
                        for (int i = 0; i < hotCommentList.size(); i++) {
                            if (hotCommentList.get(i).id == commentId) {
                                hotIndex = i;
                                break;
                            }
                        }
                        if (hotIndex > -1) {
                            hotCommentList.remove(hotIndex);
                            handler.sendEmptyMessage(MSG_HOT_COMMENTS);
                        }
                    }
                    for (int i = 0; i < commentList.size(); i++) {
                        if (commentList.get(i).id == commentId) {
                            commentList.remove(i);
                            break;
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                    CalendarUtils.showToast(LifeDetailsActivity.this, R.string.delete_my_thread_success);
                    EventBus.getDefault().post(new ShareSlot());
                    break;
                }
                case MSG_POST_DELETED:
                    // A non-null obj comes from a WebView error. It shows article_deleted and
                    // turns off tap-to-retry, while a server 4010 keeps the retry.
                    if (msg.obj != null) {
                        noDataText.setText(R.string.article_deleted);
                        noDataLayout.setOnClickListener(null);
                    } else {
                        noDataText.setText(R.string.life_publish_error_6);
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    bottomActionLayout.setVisibility(View.GONE);
                    titleLineIcon.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                    setCollectVisibility(View.GONE);
                    CalendarUtils.showToast(LifeDetailsActivity.this, R.string.life_publish_error_6);
                    break;
                case MSG_NOTIFY_COMMENTS:
                    commentAdapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_FAILED:
                    // A failure before anything is shown replaces the page with the retry layout.
                    if (!detailShown) {
                        moreButton.setVisibility(View.GONE);
                        noDataText.setText(R.string.getDataFailed2);
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        bottomActionLayout.setVisibility(View.GONE);
                        titleLineIcon.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        setCollectVisibility(View.GONE);
                    }
                    break;
                case MSG_RELATED_LOADED:
                    // Redraws related reading once the worker thread has filled moldList.
                    refreshRelated();
                    break;
                case MSG_COLLECTED:
                    // The server favourite was added by recordView, so the state, the icon and the
                    // counts follow.
                    detailBean.isCollected = 1;
                    refreshCollectIcon();
                    sendEmptyMessage(MSG_REFRESH_DETAIL);
                    break;
                case MSG_TASK_CREDITS:
                    // Shows the task name, the completion text and the number of credits earned.
                    CalendarUtils.showToast(appContext, msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
                    break;
                case MSG_MEASURE_WEB_HEIGHT:
                    // Runs heightScript, whose synthetic click reports the height back as a
                    // "webh:" URL.
                    if (webView != null)
                        webView.loadUrl(heightScript);
                    break;
                case 103:
                    // Reloads the external page after a TimestampPairBean event, with the alert
                    // suffix when hasAdded is set.
                    if (webView == null)
                        break;
                    if (hasAdded)
                        webView.loadUrl(detailBean.url + "?alert=1");
                    else
                        webView.loadUrl(detailBean.url);
                    break;
                case MSG_HOT_COMMENTS:
                    if (hotCommentList.size() >= 0) {
                        // The hot-comment view is built and wired once. Later messages only reset
                        // its comments and its "see all" state.
                        if (hotCommentView == null) {
                            hotCommentView = new HotCommentView(LifeDetailsActivity.this);
                            hotCommentView.setRequestCode(PUBLISH_REQUEST_CODE);
                            hotCommentView.setUserKey(detailBean.userKey);
                            hotCommentView.setShareInfo(isExtUrl(), getExtUrl());
                            hotCommentView.setActionListener(new HotCommentView.ActionListener() {
                                @Override
                                public void onDeleted(int commentId) {
                                    int position = -1;
                                    for (int i = 0; i < commentList.size(); i++) {
                                        if (commentList.get(i).id == commentId) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    if (position > -1) {
                                        commentList.remove(position);
                                        Message message = handler.obtainMessage();
                                        message.what = MSG_DELETE_COMMENT_SUCCESS;
                                        message.arg1 = position;
                                        message.arg2 = commentId;
                                        detailBean.commentNum--;
                                        message.sendToTarget();
                                    }
                                }

                                @Override
                                public void onPraised(int id, boolean toPraise) {
                                    if (commentList != null && commentList.size() > 0) {
                                        for (int i = 0; i < commentList.size(); i++) {
                                            CommentBean bean = commentList.get(i);
                                            if (bean.id == id) {
                                                if (toPraise) {
                                                    bean.has_praised = 1;
                                                    bean.praise_num++;
                                                } else {
                                                    bean.has_praised = 0;
                                                    bean.praise_num--;
                                                }
                                                handler.sendEmptyMessage(MSG_NOTIFY_COMMENTS);
                                                return;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onItemAction(int id, int subCommentId) {
                                    if (commentList != null && commentList.size() > 0) {
                                        for (int i = 0; i < commentList.size(); i++) {
                                            CommentBean bean = commentList.get(i);
                                            if (bean.id == id) {
                                                for (int j = 0; j < bean.subList.size(); j++) {
                                                    if (bean.subList.get(j).id == subCommentId) {
                                                        bean.subList.remove(j);
                                                        handler.sendEmptyMessage(MSG_NOTIFY_COMMENTS);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            hotCommentView.setLongClickListener(new HotCommentView.LongClickCallback() {
                                @Override
                                public void onCommentLongClick(View v) {
                                    // The long-pressed view's tag is its index in hotCommentList.
                                    int position = Integer.valueOf(v.getTag().toString());
                                    commentOperateDialog.setData(hotCommentList.get(position), position, Long.parseLong(postId));
                                    if (!isFinishing())
                                        commentOperateDialog.show();
                                }
                            });
                            hotCommentView.setMoreClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        int id = v.getId();
                                        if (id == R.id.imageView_more) {
                                            int position = Integer.valueOf(v.getTag().toString());
                                            commentOperateDialog.setData(hotCommentList.get(position), position, Long.parseLong(postId));
                                            if (!isFinishing())
                                                commentOperateDialog.show();
                                        } else if (id == R.id.ll_zan) {
                                            int position = Integer.valueOf(v.getTag().toString());
                                            togglePraiseComment(position, true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            hotCommentLayout.addView(hotCommentView.getView());
                        }
                        hotCommentView.setSeeAllVisible(hasMoreHotComments);
                        hotCommentView.setComments(hotCommentList, Long.parseLong(postId));
                        hotCommentLayout.setVisibility(View.VISIBLE);
                    } else {
                        hotCommentLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_PRAISE_USERS:
                    // Keeps the refreshed praise users in statusEvent and redraws the praise area.
                    statusEvent.praiseUsers = detailBean.praiseUsers;
                    refreshPraiseArea();
                    break;
                case MSG_COLLECT_SUCCESS:
                    // A confirmed add marks the post collected, shows the tip dialog or a toast,
                    // and adds it to the local collection table. A confirmed cancel clears it both
                    // locally and in the table.
                    if (detailBean != null) {
                        if (detailBean.isCollected == 0) {
                            detailBean.isCollected = 1;
                            if (preferences.isNeedShowCollectSuccessDialog()) {
                                new CollectTipDialog(LifeDetailsActivity.this).show();
                            } else {
                                CalendarUtils.showToast(appContext, R.string.collect_success);
                            }
                            CalendarDatabase.getInstance(appContext).addCollection("post", "" + adItemId, "");
                        } else {
                            detailBean.isCollected = 0;
                            CalendarUtils.showToast(appContext, R.string.cancel_collect_success);
                            CalendarDatabase.getInstance(appContext).deleteCollection("post", "" + adItemId);
                        }
                    }
                    break;
                case MSG_COLLECT_FAILED:
                    if (detailBean != null) {
                        // A failed add restores the unfilled star. A failed cancel marks the post
                        // uncollected and removes it from the local table, which matches the icon
                        // collectPost already showed.
                        if (detailBean.isCollected == 0) {
                            refreshCollectIcon();
                        } else {
                            detailBean.isCollected = 0;
                            CalendarDatabase.getInstance(appContext).deleteCollection("post", "" + adItemId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
