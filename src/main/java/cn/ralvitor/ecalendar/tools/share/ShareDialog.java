/*
 * Builds a bottom share panel that ties a row of share targets to channel objects held by a static
 * ShareHelper, and reports results back through a Handler. The constructor points the helper's
 * handler at this dialog and sets every entry in shareStates to 0. Callers then adjust the states,
 * the content and the stats info. After that, show() or prepareShare() registers for EventBus
 * events, builds the channels from those states and refreshes the link-fetch tips. A tap in
 * onClick checks phone binding and app presence, calls share on the helper by key, logs stats and
 * dismisses the panel, while channel listeners post message codes that messageHandler turns into a
 * loading dialog, toasts or ShareCallback calls.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.album.component.widget.BindPhoneDialog;
import cn.ralvitor.ecalendar.tools.share.channel.ClipboardShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.LifeCircleShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.OtherShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.QqApiShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.QqShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.QzoneShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.ShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.ShareListener;
import cn.ralvitor.ecalendar.tools.share.channel.ShareUtils;
import cn.ralvitor.ecalendar.tools.share.channel.SmsShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.WechatApiShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.WeiboShareChannel;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so every ShareDialog instance uses the same helper; the most recently constructed
     * dialog becomes its handler target and its activity after prepareShare.
     */
    public static ShareHelper shareManager;

    /**
     * Static path of a saved screen image; setScreenshotMode reads it, and pages set it before
     * asking for a screenshot share.
     */
    public static String shareImagePath;

    /**
     * Application context used for toasts, resources, account prefs and the sync service; the
     * Activity is kept separately for dialogs, starting activities and database lookups.
     */
    private Context appContext;

    /**
     * Public so callers can hide or restyle individual targets; onClick identifies the tapped
     * target by comparing the view reference against these fields.
     */
    public LinearLayout copyToClipLayout;
    public LinearLayout wechatLayout;
    public LinearLayout wechatMomentsLayout;
    public LinearLayout sinaLayout;
    public LinearLayout qqLayout;
    public LinearLayout qzoneLayout;
    public LinearLayout otherLayout;
    public LinearLayout smsLifeLayout;
    private LinearLayout mainLayout;
    private LinearLayout moreLayout;
    private LinearLayout moreContentLayout;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    public TextView cancelText;
    private TextView smsLifeLabel;
    private ImageView smsLifeIcon;
    private ImageView otherIcon;
    private TextView otherLabel;
    public Button loginButton;
    public TextView fetchShareText;
    private RelativeLayout tipsLayout;
    /**
     * Loading dialog created on message 3 and dismissed on message 4; each message 3 replaces the
     * previous instance.
     */
    private Dialog progressDialog = null;

    private Activity activity;

    /**
     * Content type used to look up a sid in CalendarDatabase; -1 means none, which hides the tips
     * row and stops prepareShare from starting a sync.
     */
    private int shareType = -1;

    /**
     * Tracks EventBus registration so prepareShare registers at most once and unregisterEvents
     * unregisters only when registered.
     */
    private boolean eventRegistered = false;

    private boolean shareClicked = false;

    /**
     * Chooses between posting to the life circle and SMS for the combined slot, which changes both
     * the icon and label in updateFetchState and the channel built in initShareChannels.
     */
    private boolean lifeCircleMode = false;

    /**
     * Non-empty value enables the Umeng "detail" events sent on the WeChat, moments, Weibo, QQ and
     * QQ zone taps.
     */
    private String shareDetail = "";

    private boolean otherShareDisabled = false;

    /**
     * Passed to ShareHelper.setTitleAndContent just before WeChat, moments and Weibo shares; QQ
     * and QQ zone shares don't pass them.
     */
    private String shareTitle = "";
    private String shareContent = "";

    /**
     * Per-target state keyed by channel name; initShareStates puts all eight keys, and Hashtable
     * rejects null values, so get on those keys never returns null for unboxing.
     */
    private Hashtable<String, Integer> shareStates;

    /**
     * Ad event key; when empty, no AdEventTracker event is sent for any tap.
     */
    private String statsKey = "";

    private long shareStatId;
    private int shareStatType;

    /**
     * Set once an extra item of type 2 is added, and never reset for this dialog; while true, the
     * five social targets open BindPhoneDialog instead if CalendarUtils says binding is required.
     */
    private boolean needBindPhone = false;

    private final int shareItemLimit = 12;

    /**
     * Receives results only through messageHandler, so its methods run on the handler's thread,
     * not on the channel's.
     */
    private ShareCallback shareCallback = null;

    /**
     * Read only in show(); prepareShare runs either way.
     */
    private boolean showInDialog = true;

    public ShareDialog(Activity ctx) {
        super(ctx, R.style.no_background_bottom_in_dialog);
        this.appContext = ctx.getApplicationContext();
        this.activity = ctx;
        setContentView(R.layout.share_popwindow);

        // Creates the app directory up front, presumably so share channels can write image files
        // there; mkdirs does nothing if it already exists.
        String localDir = ThemeColors.appDir;
        File dir = new File(localDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        shareManager = ShareHelper.getInstance(ctx);
        // Resetting the shared helper stops state left by a previous dialog from leaking into this
        // one.
        shareManager.resetState();
        shareManager.handler = messageHandler;
        shareType = -1;
        initViews();
        initShareStates();
    }

    public void setLifeCircleMode(boolean lifeCircleMode) {
        this.lifeCircleMode = lifeCircleMode;
    }

    public void setShareDetail(String shareDetail) {
        this.shareDetail = shareDetail;
    }

    /**
     * Sets the flag on the shared helper, not on this dialog, so it affects whichever dialog uses
     * the helper next.
     */
    public void setReadyFlag() {
        shareManager.readyFlag = true;
    }

    public void setFinishedFlag() {
        shareManager.finishedFlag = true;
    }

    /**
     * Turns seven of the targets to state 1; "sms" is left as it is. In initShareChannels, state 1
     * picks the API channels for WeChat, moments, QQ and QQ zone. In onClick, it makes the
     * clipboard tap show "not supported" and lets the life-circle slot share.
     */
    public void enableAllShareStates() {
        if (shareStates == null) {
            return;
        }
        shareStates.put("wx", 1);
        shareStates.put("pyq", 1);
        shareStates.put("qq", 1);
        shareStates.put("qq_zone", 1);
        shareStates.put("weibo", 1);
        shareStates.put("life_circle", 1);
        shareStates.put("cpty_2_clip", 1);
    }

    public void setShareTitleAndContent(String title, String content) {
        this.shareTitle = title;
        this.shareContent = content;
    }

    /**
     * Stored for the AdEventTracker calls in onClick; the id and type are sent unchanged with
     * every tracked tap.
     */
    public void setStatsInfo(String key, long id, int type) {
        statsKey = key;
        shareStatId = id;
        shareStatType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full width, pinned to the bottom, with no dimming behind it, so the page stays visible
        // above the panel.
        Window w = getWindow();
        if (w != null) {
            w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.BOTTOM);
            w.setDimAmount(0.0f);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Runs once, from the constructor; every key starts at 0, which initShareChannels maps to the
     * non-API channel for WeChat, moments, QQ and QQ zone.
     */
    private void initShareStates() {
        if (shareStates == null) {
            shareStates = new Hashtable<String, Integer>();
        }
        shareStates.put("wx", 0);
        shareStates.put("pyq", 0);
        shareStates.put("qq", 0);
        shareStates.put("qq_zone", 0);
        shareStates.put("weibo", 0);
        shareStates.put("life_circle", 0);
        shareStates.put("sms", 0);
        shareStates.put("cpty_2_clip", 0);
    }

    /**
     * Copies only the seven keys tested below; other keys in the argument are ignored. A null or
     * empty table changes nothing. It has to be called before prepareShare, because the channels
     * are built from these states there.
     */
    public void updateShareStates(Hashtable<String, Integer> shareState) {
        if (shareState == null || shareState.size() == 0) {
            return;
        }
        if (shareState.containsKey("wx")) {
            shareStates.put("wx", shareState.get("wx"));
        }
        if (shareState.containsKey("pyq")) {
            shareStates.put("pyq", shareState.get("pyq"));
        }
        if (shareState.containsKey("qq")) {
            shareStates.put("qq", shareState.get("qq"));
        }
        if (shareState.containsKey("qq_zone")) {
            shareStates.put("qq_zone", shareState.get("qq_zone"));
        }
        if (shareState.containsKey("weibo")) {
            shareStates.put("weibo", shareState.get("weibo"));
        }
        if (shareState.containsKey("life_circle")) {
            shareStates.put("life_circle", shareState.get("life_circle"));
        }
        if (shareState.containsKey("sms")) {
            shareStates.put("sms", shareState.get("sms"));
        }
    }

    /**
     * Hides both rows of share targets; the extra-items row and the cancel text are left as they
     * are.
     */
    public void hideSecondaryLayouts() {
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * EventBus calls this for each posted PositionBean while the dialog is registered, i.e.
     * between prepareShare and dismiss.
     */
    @SuppressWarnings("unused")
    public void onEvent(PositionBean cityBean) {
        // Type 1 triggers a sid lookup, but only when the helper has neither a sid nor share text.
        // The tips are refreshed while shareType still holds the lookup key, and the key is
        // cleared afterwards so later events don't reload it.
        if (cityBean.typeId == 1) {
            if (TextUtils.isEmpty(shareManager.sid) & TextUtils.isEmpty(shareManager.shareText)) {
                shareManager.sid = CalendarDatabase.getInstance(activity).getSidById(shareType);
                updateFetchState();
            }
            shareType = -1;
        }
    }

    /**
     * Every share target, the background layout and the cancel text send taps to onClick, which
     * dismisses the panel after handling any of them.
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        copyToClipLayout = (LinearLayout) findViewById(R.id.ll_copy2clip);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wxpy);
        wechatMomentsLayout = (LinearLayout) findViewById(R.id.ll_wx_pyq);

        firstLayout = (LinearLayout) findViewById(R.id.share_first_layout);
        secondLayout = (LinearLayout) findViewById(R.id.share_sec_layout);

        cancelText = (TextView) findViewById(R.id.tv_cancel);

        sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        qzoneLayout = (LinearLayout) findViewById(R.id.ll_qzone);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        smsLifeLayout = (LinearLayout) findViewById(R.id.ll_sms_life);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        moreContentLayout = (LinearLayout) findViewById(R.id.ll_more_content);

        copyToClipLayout.setOnClickListener(this);

        wechatLayout.setOnClickListener(this);
        wechatMomentsLayout.setOnClickListener(this);

        // 取消按钮
        cancelText.setOnClickListener(this);

        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        smsLifeLayout.setOnClickListener(this);

        smsLifeIcon = (ImageView) findViewById(R.id.iv_sms_life);
        smsLifeLabel = (TextView) findViewById(R.id.tv_sms_life);

        tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
        loginButton = (Button) findViewById(R.id.btn_login);
        fetchShareText = (TextView) findViewById(R.id.tv_fetch_share_share);

        otherIcon = (ImageView) findViewById(R.id.iv_other);
        otherLabel = (TextView) findViewById(R.id.tv_other);
    }

    /**
     * Picks one of three tips states. With a sid, it shows success without a login button. With a
     * type but no sid, it tries the database when a user uid exists; otherwise it shows "can't get
     * URL" and a login button. With neither, the row is hidden. It also relabels the combined slot
     * as life circle or SMS.
     */
    private void updateFetchState() {
        if (!TextUtils.isEmpty(shareManager.sid)) {
            fetchShareText.setText(R.string.fetch_url_success);
            tipsLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else if (shareType != -1) {
            tipsLayout.setVisibility(View.VISIBLE);
            // A logged-in user may already have a synced sid for this type, so the database is
            // checked again; an empty result shows the "fetching" text until onEvent fills it in.
            if (!TextUtils.isEmpty(AccountPrefs.getInstance(appContext).getUserUid())) {
                shareManager.sid = CalendarDatabase.getInstance(activity).getSidById(shareType);
                if (!TextUtils.isEmpty(shareManager.sid)) {
                    fetchShareText.setText(R.string.fetch_url_success);
                    loginButton.setVisibility(View.GONE);
                } else {
                    fetchShareText.setText(R.string.fetch_url_ing);
                    loginButton.setVisibility(View.GONE);
                }
            } else {
                fetchShareText.setText(R.string.can_not_get_shareurl);
                loginButton.setVisibility(View.VISIBLE);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is opened from the Activity and the panel is dismissed, which also
                        // unregisters from EventBus.
                        activity.startActivity(new Intent(activity, LoginTransActivity.class));
                        dismiss();
                    }
                });
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        if (lifeCircleMode) {
            smsLifeIcon.setImageResource(R.drawable.icon_share_post);
            smsLifeLabel.setText(R.string.tool_life);
        } else {
            smsLifeIcon.setImageResource(R.drawable.icon_share_message);
            smsLifeLabel.setText(R.string.duanxin);
        }

    }

    /** false keeps the panel hidden: the dialog only prepares the channels that a page shares through. */
    public void setShowInDialog(boolean showInDialog) {
        this.showInDialog = showInDialog;
    }

    /**
     * prepareShare always runs, so with showInDialog false the channels are still built and
     * registered on the helper. The panel itself appears only if the activity is still alive.
     */
    @Override
    public void show() {
        prepareShare();
        if (!activity.isFinishing() && showInDialog) {
            ShareDialog.super.show();
        }
    }

    /**
     * Requires a constructed dialog because it reads shareStates and the tips views; it is safe to
     * repeat, since EventBus registration is guarded and the channels are simply registered again.
     */
    public void prepareShare() {
        if (!eventRegistered) {
            de.greenrobot.event.EventBus.getDefault().register(this);
            eventRegistered = true;
        }
        // With a type set but no sid or text, a sync is started; its result is expected to arrive
        // through onEvent.
        if (TextUtils.isEmpty(shareManager.shareText) && TextUtils.isEmpty(shareManager.sid) && shareType != -1) {
            SynService.startSyncService(appContext);
        }
        if (!activity.isFinishing()) {
            shareManager.activity = activity;
            initShareChannels();
            updateFetchState();
        }
    }

    /**
     * Unregisters before the showing check, so a dialog that was only prepared and never shown
     * still stops receiving events.
     */
    @Override
    public void dismiss() {
        unregisterEvents();
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void unregisterEvents() {
        if (eventRegistered) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
            eventRegistered = false;
        }
    }

    /**
     * Clears the static helper's data before writing, since the helper is shared across dialogs
     * and would otherwise keep fields from an earlier share.
     */
    public void setShareContent(String shareImage, String shareText, String urlTo, String url) {
        shareManager.clearShareData();
        shareManager.setShareContent(shareImage, shareText, urlTo, url);
    }

    /**
     * The image slot gets an empty string, and imageRes is set after clearShareData so that
     * clearing can't wipe it.
     */
    public void setShareContent(String title, String text, int imageRes, String url) {
        shareManager.clearShareData();
        shareManager.setShareContent(title, text, "", url);
        shareManager.imageRes = imageRes;
    }

    /**
     * Null becomes an empty string; the isEmpty checks in updateFetchState and prepareShare treat
     * both the same.
     */
    public void setShareSid(String sid) {
        shareManager.sid = sid == null ? "" : sid;
    }

    /** Shares the picture of the screen that the page saved at shareImagePath. */
    public void setScreenshotMode(boolean screenshot) {
        // False, or an empty shareImagePath, leaves the image path unchanged instead of clearing
        // it.
        if (screenshot && !TextUtils.isEmpty(shareImagePath)) {
            shareManager.setImagePath(shareImagePath);
        }
    }

    /**
     * The shareTitle argument goes into the fourth slot of setShareContent, the same slot that
     * other overloads fill with a URL.
     */
    public void setShareContentWithType(String shareImage, String shareText, int shareType, String shareTitle) {
        shareManager.clearShareData();
        shareManager.setShareContent(shareImage, shareText, "", shareTitle);
        shareManager.shareType = shareType;
    }

    public void setShareUrl(String url) {
        shareManager.shareUrl = url;
    }

    public void setShareChannel(String channel) {
        shareManager.setChannel(channel);
    }

    @Deprecated
    public void setShareText(String shareText) {
        shareManager.shareText = shareText;
    }

    public void setShareExtra(String shareTitle) {
        shareManager.shareExtra = shareTitle;
    }

    /**
     * Overrides Dialog.setTitle but stores the value on the helper and shows no title; the
     * concatenation turns a null argument into the text "null".
     */
    @Override
    @Deprecated
    public void setTitle(CharSequence shareTitle) {
        shareManager.title = shareTitle + "";
    }

    /**
     * Builds one channel per target key from shareStates and registers it on the helper. Any
     * previous registration with the same key is simply re-registered here. QQ, QQ zone and Weibo
     * get the full listener, while WeChat and moments get the simple one.
     */
    public void initShareChannels() {
        // Used by QQ, QQ zone and Weibo; maps onStart to 3 (show loading), onComplete to 4 then 1,
        // onResult to 4 then 0 or 2, and onMessage to 10 with the text in the bundle.
        ShareListener shareListener = new ShareListener() {
            @Override
            public void onStart() {
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete() {
                messageHandler.sendEmptyMessage(4);
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResult(int code, String msg) {
                messageHandler.sendEmptyMessage(4);
                // Code 0 becomes ShareCallback.onSuccess; any other code, for example -1, becomes
                // onFailure.
                if (code == 0) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onMessage(String msg) {
                Message message = messageHandler.obtainMessage(10);
                message.getData().putString("msg", msg);
                messageHandler.sendMessage(message);
            }
        };

        // Used by WeChat and moments. No loading dialog is shown; onResult only turns its message
        // into a toast through code 10, so ShareCallback.onSuccess and onFailure are never called
        // for these two.
        ShareListener simpleShareListener = new ShareListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                messageHandler.sendEmptyMessage(4);
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResult(int code, String msg) {
                Message message = messageHandler.obtainMessage(10);
                message.getData().putString("msg", msg);
                messageHandler.sendMessage(message);
            }

            @Override
            public void onMessage(String msg) {

            }
        };

        ShareUtils wechatShareHelper;
        WechatApiShareChannel WechatShareHelper;
        QqShareChannel qqShareHelper;
        QzoneShareChannel qzoneShareHelper;
        WeiboShareChannel weiboShareHelper;
        QqApiShareChannel qqApiShareHelper;
        ShareChannel shareHelper;
        // Local variable that shadows the shareType field; here it holds each target's state value
        // and is also passed to the channel constructors.
        int shareType;

        // State 2 selects ShareUtils with mode 2, 1 selects the API channel with mode 0, and 0
        // selects ShareUtils with mode 0. Any other value registers nothing, so a tap on WeChat
        // finds no channel for "wx".
        shareType = shareStates.get("wx");
        if (shareType == 2) {
            wechatShareHelper = new ShareUtils(2, shareManager, shareType);
            shareHelper = wechatShareHelper.withListener(simpleShareListener);
        } else if (shareType == 1) {
            WechatShareHelper = new WechatApiShareChannel(0, shareManager, shareType);
            shareHelper = WechatShareHelper.withListener(simpleShareListener);
        } else if (shareType == 0) {
            wechatShareHelper = new ShareUtils(0, shareManager, shareType);
            shareHelper = wechatShareHelper.withListener(simpleShareListener);
        } else {
            shareHelper = null;
        }
        if (shareHelper != null) {
            shareManager.registerChannel("wx", shareHelper);
        }

        // The first constructor argument, 1, marks moments as opposed to WeChat chat (0). There is
        // no state-2 branch here, so state 2 registers nothing.
        shareType = shareStates.get("pyq");
        if (shareType == 1) {
            WechatShareHelper = new WechatApiShareChannel(1, shareManager, shareType);
            shareHelper = WechatShareHelper.withListener(simpleShareListener);
        } else if (shareType == 0) {
            wechatShareHelper = new ShareUtils(1, shareManager, shareType);
            shareHelper = wechatShareHelper.withListener(simpleShareListener);
        } else {
            shareHelper = null;
        }
        if (shareHelper != null) {
            shareManager.registerChannel("pyq", shareHelper);
        }

        // State 1 uses QqApiShareChannel with mode 0, and state 0 uses QqShareChannel.
        shareType = shareStates.get("qq");
        if (shareType == 1) {
            qqApiShareHelper = new QqApiShareChannel(0, shareManager, shareType);
            shareHelper = qqApiShareHelper.withListener(shareListener);
        } else if (shareType == 0) {
            qqShareHelper = new QqShareChannel(shareManager, shareType);
            shareHelper = qqShareHelper.withListener(shareListener);
        } else {
            shareHelper = null;
        }
        if (shareHelper != null) {
            shareManager.registerChannel("qq", shareHelper);
        }

        // QQ zone reuses QqApiShareChannel with mode 1 for state 1. The resulting shareHelper is
        // what the life-circle registration below checks.
        shareType = shareStates.get("qq_zone");
        if (shareType == 1) {
            qqApiShareHelper = new QqApiShareChannel(1, shareManager, shareType);
            shareHelper = qqApiShareHelper.withListener(shareListener);
        } else if (shareType == 0) {
            qzoneShareHelper = new QzoneShareChannel(shareManager, shareType);
            shareHelper = qzoneShareHelper.withListener(shareListener);
        } else {
            shareHelper = null;
        }
        if (shareHelper != null) {
            shareManager.registerChannel("qq_zone", shareHelper);
        }

        // In life-circle mode, a state of 1 gives the life-circle channel and any other state
        // leaves the helper null. Outside that mode, the key "life_circle" holds the SMS channel,
        // which the SMS tap in onClick relies on.
        ShareChannel lifeCircleHelper = null;
        if (shareStates.get("life_circle") == 1 && lifeCircleMode) {
            lifeCircleHelper = new LifeCircleShareChannel(shareManager);
        } else if (!lifeCircleMode) {
            lifeCircleHelper = new SmsShareChannel(shareManager);
        }
        // registered only when the QQ zone channel above was created
        if (shareHelper != null) {
            shareManager.registerChannel("life_circle", lifeCircleHelper);
        }

        // Weibo is registered regardless of its state; the state is only passed to the channel.
        shareType = shareStates.get("weibo");
        weiboShareHelper = new WeiboShareChannel(shareManager, shareType);
        shareHelper = weiboShareHelper.withListener(shareListener);
        shareManager.registerChannel("weibo", shareHelper);

        ClipboardShareChannel copyShareHelper = new ClipboardShareChannel(shareManager);
        shareManager.registerChannel("cpty_2_clip", copyShareHelper);

        OtherShareChannel otherShareHelper = new OtherShareChannel(shareManager);
        shareManager.registerChannel("other_share_type", otherShareHelper);

        // In life-circle mode, the SMS channel is registered under the "other" key after
        // OtherShareChannel, using the same key.
        if (lifeCircleMode) {
            SmsShareChannel smsHelper = new SmsShareChannel(shareManager);
            shareManager.registerChannel("other_share_type", smsHelper);
        }
    }

    /**
     * Fills the extra row with up to four items. For example, five types show only the first four,
     * each one screenWidth / 4 wide, so a 1080-pixel screen gives 270 pixels each. A null or empty
     * array hides the row.
     */
    public void setMoreShareItems(int[] types, ShareActions.ShareItemListener l) {
        if (types == null || types.length <= 0) {
            moreLayout.setVisibility(View.GONE);
            return;
        }

        moreLayout.setVisibility(View.VISIBLE);
        // Clears earlier items so that calling this again replaces the row instead of adding to
        // it.
        moreContentLayout.removeAllViews();
        for (int i = 0; i < 4 && i < types.length; i += 1) {
            View itemView = getLayoutInflater().inflate(R.layout.share_more_item_view, null);
            final int type = types[i];
            if (type == 2) {
                this.needBindPhone = true;
            }
            final LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ImageView icon = itemView.findViewById(R.id.iv_item);
            // Icons and labels are looked up by type in ShareActions' maps, so each type passed
            // here needs an entry in both.
            icon.setImageResource(ShareActions.iconMap.get(type));

            TextView label = itemView.findViewById(R.id.tv_item);
            label.setText(ShareActions.labelMap.get(type));

            // The listener runs before dismiss, so it still gets the item view while the panel is
            // showing.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onItemClick(itemLayout, type);
                    }
                    dismiss();
                }
            });
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ThemeColors.screenWidth / 4, LayoutParams.WRAP_CONTENT);
            moreContentLayout.addView(itemView, llp);
        }
    }

    /**
     * Every branch that doesn't return early, and taps on the background or cancel text, which
     * have no branch of their own, fall through to the dismiss at the end.
     */
    @Override
    public void onClick(View v) {
        if (v == wechatLayout) {
            // When binding is needed, the bind dialog replaces the share: the panel is closed and
            // the method returns before any share or stats call.
            if (CalendarUtils.isPhoneBindRequired(activity) && this.needBindPhone) {
                new BindPhoneDialog(activity).show();
                dismiss();
                return;
            }
            shareClicked = true;
            // The title and content go to a static ShareHelper method just before sharing, so they
            // reflect this dialog's values at tap time.
            ShareHelper.setTitleAndContent(shareTitle, shareContent);
            shareManager.share("wx");
            if (!TextUtils.isEmpty(shareDetail)) {
                UmengEventHelper.onEventsStartWithSuffix(appContext, "detail", shareDetail, "Sharewx");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                // The stats payload is a one-key JSON object, here {"share_to":"weixin"}. Its
                // toString is passed as the last argument, and the same pattern with other values
                // is used in each branch below.
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "weixin");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == wechatMomentsLayout) {
            if (CalendarUtils.isPhoneBindRequired(activity) && this.needBindPhone) {
                new BindPhoneDialog(activity).show();
                dismiss();
                return;
            }
            shareClicked = true;
            ShareHelper.setTitleAndContent(shareTitle, shareContent);
            shareManager.share("pyq");
            if (!TextUtils.isEmpty(shareDetail)) {
                UmengEventHelper.onEventsStartWithSuffix(appContext, "detail", shareDetail, "Sharepyq");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "weixin_moments");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == sinaLayout) {
            if (CalendarUtils.isPhoneBindRequired(activity) && this.needBindPhone) {
                new BindPhoneDialog(activity).show();
                dismiss();
                return;
            }
            // Weibo is the only target checked for an installed app; if it is missing, a toast is
            // shown and the method returns before dismiss, so the panel stays open.
            if (!CalendarUtils.isAppInstalled(activity, "com.sina.weibo")) {
                CalendarUtils.showToast(activity, R.string.weibo_not_installed);
                return;
            }
            shareClicked = true;
            ShareHelper.setTitleAndContent(shareTitle, shareContent);
            shareManager.share("weibo");
            if (!TextUtils.isEmpty(shareDetail)) {
                UmengEventHelper.onEventsStartWithSuffix(appContext, "detail", shareDetail, "Sharewb");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "weibo");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == qqLayout) {
            if (CalendarUtils.isPhoneBindRequired(activity) && this.needBindPhone) {
                new BindPhoneDialog(activity).show();
                dismiss();
                return;
            }
            shareClicked = true;
            shareManager.share("qq");
            if (!TextUtils.isEmpty(shareDetail)) {
                UmengEventHelper.onEventsStartWithSuffix(appContext, "detail", shareDetail, "Shareqqf");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "QQ_friend");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == qzoneLayout) {
            if (CalendarUtils.isPhoneBindRequired(activity) && this.needBindPhone) {
                new BindPhoneDialog(activity).show();
                dismiss();
                return;
            }
            shareClicked = true;
            shareManager.share("qq_zone");
            if (!TextUtils.isEmpty(shareDetail)) {
                UmengEventHelper.onEventsStartWithSuffix(appContext, "detail", shareDetail, "Shareqqz");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "QQ_zone");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == copyToClipLayout) {
            shareClicked = false;
            // A state of 1 shows "not supported" instead of copying; the stats event is still sent
            // in both cases.
            if (shareStates.get("cpty_2_clip") == 1) {
                CalendarUtils.showToast(appContext, R.string.share_not_support);
            } else {
                shareManager.share("cpty_2_clip");
            }
            if (!TextUtils.isEmpty(statsKey)) {
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("share_to", "link");
                } catch (JSONException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
            }
        } else if (v == otherLayout) {
            // otherShareDisabled starts false, so the "other" share runs unless that flag is set.
            if (!otherShareDisabled) {
                shareClicked = false;
                shareManager.share("other_share_type");
                if (!TextUtils.isEmpty(statsKey)) {
                    JSONObject eventObject = new JSONObject();
                    try {
                        eventObject.put("share_to", "other");
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
                }
            } else {
                CalendarUtils.showToast(appContext, R.string.share_not_support);
            }
        } else if (v == smsLifeLayout) {
            shareClicked = false;
            // In life-circle mode, a state of 1 allows the post. Outside that mode the logic is
            // reversed: an SMS state of 1 shows "not supported", and 0 shares through the SMS
            // channel stored under the "life_circle" key.
            if (lifeCircleMode) {
                if (shareStates.get("life_circle") == 1) {
                    shareManager.share("life_circle");
                } else {
                    CalendarUtils.showToast(appContext, R.string.share_not_support);
                }
            } else {
                if (shareStates.get("sms") == 1) {
                    CalendarUtils.showToast(appContext, R.string.share_not_support);
                } else {
                    shareManager.share("life_circle");
                }
                // Stats are sent only for the SMS side of this slot; life-circle posts send none.
                if (!TextUtils.isEmpty(statsKey)) {
                    JSONObject eventObject = new JSONObject();
                    try {
                        eventObject.put("share_to", "message");
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    AdEventTracker.trackEvent(statsKey, shareStatId, shareStatType, 0, "", eventObject + "");
                }
            }
        }
        dismiss();
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    //分享回调，用户处理返回结果
    public interface ShareCallback {
        void onSuccess();

        void onComplete();

        void onFailure();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the dialog. Channel callbacks can post to it from anywhere, and every UI change happens on
     * that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //显示正在分享动画
                case 3:
                    // Creates a new loading dialog on each start. Cancelling it cancels the share
                    // and clears the helper's activity, so a later share from the same helper
                    // needs prepareShare to set the activity again.
                    progressDialog = CalendarUtils.createLoadingDialog(activity, appContext.getResources().getString(R.string.share_now), true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (shareManager != null) {
                                CalendarUtils.log("share progress cancel");
                                shareManager.cancelShare();
                                shareManager.activity = null;
                            }
                        }
                    });
                    // onClick dismisses the panel right after starting the share, so if the panel
                    // is already closed when this arrives, the loading dialog is built but not
                    // shown.
                    if (!activity.isFinishing() && isShowing()) {
                        progressDialog.show();
                    }
                    break;
                //取消分享动画
                case 4:
                    // Dismisses only while the panel is still showing; otherwise the loading
                    // dialog is left as it is.
                    if ((progressDialog != null && progressDialog.isShowing())) {
                        if (isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case 0:
                    if (shareCallback != null) {
                        shareCallback.onSuccess();
                    }
                    break;
                case 1:
                    if (shareCallback != null) {
                        shareCallback.onComplete();
                    }
                    break;
                case 2:
                    if (shareCallback != null) {
                        shareCallback.onFailure();
                    }
                    break;
                case 6:
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.more_share_23),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    CalendarUtils.showToast(appContext, R.string.no_app_can_use);
                    // falls through to case 10
                case 10:
                    String error = msg.getData().getString("msg");
                    if (!TextUtils.isEmpty(error)) {
                        CalendarUtils.showToast(activity, error);
                    }
                    break;
                case 11:
                    // Shows obj as a task name followed by arg1 as a coin count, each joined with
                    // localized text, e.g. obj "Sign in" with arg1 5.
                    CalendarUtils.showToast(activity, (String) msg.obj + activity.getString(R.string.sign_task_complete) + msg.arg1 + activity.getString(R.string.sign_coins));
                    break;
            }
        }
    };

    /**
     * Posts code 4 rather than dismissing directly, so it can be called from any thread and the
     * dismiss still runs on the handler's thread.
     */
    public void dismissProgress() {
        messageHandler.sendEmptyMessage(4);
    }
}
