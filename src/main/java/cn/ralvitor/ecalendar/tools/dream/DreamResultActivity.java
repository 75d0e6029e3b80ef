/*
 * Shows the interpretation text for one dream entry from a local dream database, and downloads or
 * updates that database package when needed. onCreate reads the entry id, name and share flag from
 * the intent, then initViews picks a path. If a database version is stored and the database
 * reports ready, it shows the content, queries the entry on a worker thread and checks for a newer
 * package. Otherwise it shows a loading state and fetches package info, asking before a download
 * off Wi-Fi. Worker results reach handlerMessage as messages through the channel handler.
 * loadState decides which texts, dialogs and callback branches apply.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.net.DreamDownLoadInfoBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.DreamDbManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.widget.BannerAndItemPoffAdView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import suishen.mobi.market.download.DownloadMarketService;
import suishen.mobi.market.download.DownloadProgress;

/**
 * Every button click goes through onClick, which tells the buttons apart by comparing view
 * references. Worker-thread results and scroll polling arrive at handlerMessage.
 */
public class DreamResultActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {

    private Activity activity;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton, shareButton;
    private TextView titleText, aboutText, resultText;
    private LinearLayout loadingLayout, loadFailedLayout, shareLayout, bottomLayout;
    private ImageView loadingImage;
    private TextView loadingText, reloadText;
    private RelativeLayout lockLayout;
    private ETADLayout adLayout;
    private ETNetworkImageView adCover;
    private TextView shareDreamText;
    private TextView adTitle, adDesc, adLook;
    private DreamDataLoader loader;
    private BannerAndItemPoffAdView bannerAdView;

    /**
     * dreamName, dreamType and resultContent are written by the loadDream worker and then read
     * when MSG_LOAD_DONE is handled.
     */
    private String dreamName = "", resultContent;
    private int dreamId, dreamType;
    private int needShare = 0;
    /**
     * STATE_IDLE means no usable local database yet, so a missing package is an error. STATE_READY
     * means one is installed and the network is only used to check for updates.
     */
    private int loadState;
    private final int STATE_IDLE = 0;
    private final int STATE_READY = 1;
    private Executor executor;
    private PeacockManager peacockManager;
    // 分享图标
    private final String shareImageUrl = "http://static.dreamcal.example/apps/dream/imgs/dreamshare.png";
    // 是否锁定完整解梦结果，以及是否已解锁
    private boolean locked = false, rewardUnlocked = false;
    private boolean hasCache;
    /**
     * Cache rows are keyed as this prefix plus the id, so id 42 looks up "dream_info_42".
     */
    private final String cacheKeyPrefix = "dream_info_";
    private ETScrollView scrollView;
    /**
     * Zero means no scroll poll is pending; any other value is the last sampled scroll offset.
     */
    private int lastScrollY = 0;
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private final int MSG_LOAD_DONE = 100;
    private final int MSG_SCROLL_CHECK = 200;
    private ShareDialog shareDialog;
    private boolean firstResume = true;
    private DreamInfoRequest downloadHelper;
    /**
     * Passed to DreamInfoRequest, which fills it. Its data.url and data.version_id are read by the
     * reload, update and download steps.
     */
    private DreamDownLoadInfoBean downloadInfo = new DreamDownLoadInfoBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dream_second);
        this.activity = this;
        // A missing extra yields id 0 and share flag 0. A missing name yields null, which the
        // TextUtils.isEmpty check in initViews handles.
        dreamId = getIntent().getIntExtra("secondId", 0);
        dreamName = getIntent().getStringExtra("secondName");
        this.needShare = getIntent().getIntExtra("is_need_share", 0);
        // Each loadDream call runs as a separate task on this pool.
        executor = Executors.newCachedThreadPool();
        hasCache = AppInfoManager.getInstance().isSyncValid();
        if (!hasCache)
            locked = false;
        // checkCache must run before initViews, because initViews reads locked to set the share
        // button and the bottom text.
        checkCache();
        initViews();
    }

    /**
     * Any existing cache row for this id clears locked. An empty or null cursor leaves it
     * unchanged.
     */
    private void checkCache() {
        Cursor cursor = CacheManager.getInstance(getApplicationContext()).queryCache(cacheKeyPrefix + dreamId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                locked = false;
            }
            cursor.close();
        }
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ll_dreamsecond_root);
        setupRootView(rootLayout);

        titleText = (TextView) findViewById(R.id.tv_title);

        backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        shareButton = (ETIconButtonTextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        if (locked)
            shareButton.setVisibility(View.GONE);

        bannerAdView = (BannerAndItemPoffAdView) findViewById(R.id.dream_result_ad_view);
        scrollView = (ETScrollView) findViewById(R.id.sv_dream);
        // Only the first scroll movement while no poll is pending starts the MSG_SCROLL_CHECK
        // loop. Scroll events during a poll are ignored because lastScrollY is then nonzero.
        scrollView.setScrollViewListener(new ETScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldLeft, int oldTop) {
                if (lastScrollY == 0 && t != oldTop)
                    handler.sendEmptyMessage(MSG_SCROLL_CHECK);
            }
        });
        adLayout = (ETADLayout) findViewById(R.id.et_ad);
        adCover = (ETNetworkImageView) findViewById(R.id.iv_ad_cover);
        adCover.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        adTitle = (TextView) findViewById(R.id.tv_ad_title);
        adDesc = (TextView) findViewById(R.id.tv_ad_desc);
        adLook = (TextView) findViewById(R.id.tv_ad_look);
        adLook.setTextColor(ThemeColors.themeColor);
        CalendarUtils.setThemeStrokeBackground(adLook);
        adLayout.setVisibility(View.GONE);
        aboutText = (TextView) findViewById(R.id.tv_about);
        aboutText.setMaxWidth(ThemeColors.screenWidth - CalendarUtils.dipToPx(this, 80.0f));
        resultText = (TextView) findViewById(R.id.tv_dream_result);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadFailedLayout = (LinearLayout) findViewById(R.id.ll_load_failed);
        reloadText = (TextView) findViewById(R.id.tv_reload);
        CalendarUtils.setRoundBackground(reloadText);
        reloadText.setOnClickListener(this);
        lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        DreamShareView shareUtils = new DreamShareView(this);
        shareLayout.addView(shareUtils.getRoot());
        shareDreamText = (TextView) findViewById(R.id.tv_share_dream);
        // Share flag 1, as sent by the search screen, offers sharing. Any other value offers a
        // link back to the dream home screen.
        shareDreamText.setText(needShare == 1 ? R.string.share_dream_think : R.string.look_my_dream);
        if (locked) {
            shareDreamText.setText(R.string.reward_video_unlock);
        }
        shareDreamText.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        if (!TextUtils.isEmpty(dreamName)) {
            aboutText.setText(getString(R.string.dream_about_, dreamName));
            titleText.setText(dreamName);
        }
        // 数据包已下载时直接显示结果，并检查更新
        if (this.preferences.getDreamDatabaseVercode() > 0 && DreamDbManager.isDatabaseReady()) {
            loadState = STATE_READY;
            showContent();
            loadDream(dreamId);
            loadPeacockAd();
            // Passing false makes a successful info request only compare versions and offer an
            // update. It does not start a download.
            downloadData(false);
        } else {
            // 否则，下载数据包
            loadState = STATE_IDLE;
            showLoading();
            if (NetworkManager.isNetworkAvailable(activity)) {
                // On Wi-Fi the package info is fetched at once. On other networks the user
                // confirms first through the dialog.
                if (NetworkManager.isWifi(activity))
                    downloadData(true);
                else
                    showDownloadDialog();
            } else {
                CalendarUtils.showToast(activity, getString(R.string.netException));
                showLoadFailed();
            }
        }
        // The loader runs after a one-second delay, on whichever path was taken above.
        startLoader();
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(shareButton, this);
        CalendarUtils.applyTitleTheme(titleText, this);
    }

    private void loadNativeAd() {
        bannerAdView.loadAd(31, "native_cesuan");
    }

    private void startLoader() {
        loader = new DreamDataLoader();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loader.load(DreamResultActivity.this, dreamId);
            }
        }, 1000);
    }

    @Override
    public void handlerMessage(Message msg) {
        // When locked and the text is longer than 50 characters, only a preview shows. For
        // example, a 120-character result displays characters 0 to 49, capped at two lines, with
        // the lock overlay. Otherwise the full text shows and the native banner ad loads.
        switch (msg.what) {
            case MSG_LOAD_DONE:
                if (locked && !StringUtils.isEmptyOrNull(resultContent) && resultContent.length() > 50) {
                    lockLayout.setVisibility(View.VISIBLE);
                    resultText.setText(resultContent.substring(0, 50));
                    resultText.setMaxLines(2);
                } else {
                    lockLayout.setVisibility(View.GONE);
                    resultText.setText(resultContent);
                    loadNativeAd();
                }
                // Type 12 entries use the name itself as the about text and a fixed title. Other
                // types put the name into the formatted about string.
                if (dreamType != 12) {
                    aboutText.setText(getString(R.string.dream_about_, dreamName));
                    titleText.setText(dreamName);
                } else {
                    aboutText.setText(dreamName);
                    titleText.setText("梦的百科");
                }
                break;
            case MSG_SCROLL_CHECK:
                // 滚动停止后再调整广告位置
                int y = scrollView.getScrollY();
                if (y == lastScrollY) {
                    lastScrollY = 0;
                    adjustLayout();
                } else {
                    lastScrollY = y;
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_CHECK, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The id becomes the query value, so id 42 yields a link ending in "?id=42". This link is
     * shared alongside the result text.
     */
    public String getDreamUrl() {
        return "http://yun.dreamcal.example/jiemeng/main.html?id=" + dreamId;
    }

    /**
     * Columns 1, 2 and 3 of the row are the name, type and result text. MSG_LOAD_DONE is sent only
     * when a row exists, so a missing id leaves the screen unchanged. The cursor is closed in both
     * cases.
     */
    public void loadDream(final int dreamId) {
        executor.execute(new Runnable() {

            @Override
            public void run() {

                Cursor dreamCursor = DreamDbManager.getInstance(DreamResultActivity.this).queryDream(
                        dreamId);
                if (dreamCursor != null && dreamCursor.moveToFirst()) {
                    dreamName = dreamCursor.getString(1);
                    dreamType = dreamCursor.getInt(2);
                    resultContent = dreamCursor.getString(3);
                    handler.sendEmptyMessage(MSG_LOAD_DONE);
                }
                if (dreamCursor != null)
                    dreamCursor.close();
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The share button and the share text build the same dialog. It is created once and then
     * reused with refreshed content.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
                shareDialog.setStatsInfo("share", -15321L, 2);
            }
            // A null result, before loading finishes, becomes "" so the share content is never
            // null.
            if (resultContent == null)
                resultContent = "";
            shareDialog.setShareContent(getString(R.string.mr_zhou_by_zhwnl), resultContent,
                    shareImageUrl, getDreamUrl());
            shareDialog.setShareExtra(getString(R.string.mr_zhou_by_zhwnl));
            shareDialog.show();
        } else if (v == shareDreamText) {
            if (needShare == 1) {
                // While locked and not yet unlocked, a tap only records a click event. No share
                // dialog opens.
                if (locked && !rewardUnlocked) {
                    AdEventTracker.trackEvent("click", -15321L, 2, 0, "", "");
                } else {
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                        shareDialog.setStatsInfo("share", -15321L, 2);
                    }
                    if (resultContent == null)
                        resultContent = "";
                    shareDialog.setShareContent(getString(R.string.mr_zhou_by_zhwnl), resultContent, shareImageUrl, getDreamUrl());
                    shareDialog.setShareExtra(getString(R.string.mr_zhou_by_zhwnl));
                    shareDialog.show();
                }
            } else {
                // Without the share flag, this text opens the dream home screen and records a
                // separate click event.
                Intent intent = new Intent(this, DreamActivity.class);
                startActivity(intent);
                AdEventTracker.trackEvent("click", -15323L, 2, 0, "", "");
            }
        } else if (v == reloadText) {
            // With no package URL yet, the info request is repeated with fromLoading true, so its
            // success starts the download. With a URL, the package download is retried directly.
            if (TextUtils.isEmpty(downloadInfo.data.url)) {
                showLoading();
                downloadData(true);
            } else {
                startDownload();
            }
        }
    }

    /**
     * Only the first ad in the parsed list is shown. The row and its "look" button share one
     * action: try handleUrl, fall back to WebViewActivity, then report the click. Taps do nothing
     * when the action URL is empty. Nothing shows when the list is null or empty.
     */
    private void loadPeacockAd() {
        peacockManager = PeacockManager.getInstance(this, ThemeColors.peacockKey);
        AdListBean adListBean = AdListBean.parse(
                peacockManager.getCommonADJSONData(this, 54, "jiemeng"),
                preferences);
        if (adListBean != null && adListBean.adList.size() > 0) {
            final AdDex24Bean item = adListBean.adList.get(0);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setTongjiParams(item.adId, 2, item.isAnchor);
            adLayout.setPosInfo("", "-3.3", "");
            adCover.loadImage(item.iconUrl, R.drawable.blank);
            adTitle.setText(item.title);
            adDesc.setText(item.desc);
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.actionUrl)) {
                        if (!CalendarUtils.handleUrl(activity, item.actionUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", item.actionUrl);
                            intent.putExtra("webTitle", item.title);
                            activity.startActivity(intent);
                        }
                        adLayout.reportClick();
                    }
                }
            });
            adLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.actionUrl)) {
                        if (!CalendarUtils.handleUrl(activity, item.actionUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", item.actionUrl);
                            intent.putExtra("webTitle", item.title);
                            activity.startActivity(intent);
                        }
                        adLayout.reportClick();
                    }
                }
            });
            adjustLayout();
        }
    }

    /**
     * The first resume is skipped. Later resumes, such as returning from another screen, re-run ad
     * positioning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -1532L, 2, 0, "", "");
        if (firstResume)
            firstResume = false;
        else
            adjustLayout();
    }

    /**
     * For example, a 1080 px wide screen at density 3 gives 1080 − 138 = 942 for the right
     * distance. The bottom distance is the stored screen height minus 50 dp, i.e. 150 px at that
     * density.
     */
    private void adjustLayout() {
        int rightDistance = CalendarUtils.getScreenWidth(activity)
                - CalendarUtils.dipToPx(activity, 46);
        int bottomDistance = ThemeColors.screenHeight
                - CalendarUtils.dipToPx(activity, 50);
        adLayout.onWindowPosition(rightDistance, bottomDistance);
        bannerAdView.adjustAdLayouts();
    }

    /**
     * The request and its listener are built only on the first call, so the listener keeps that
     * first call's fromLoading value. Later calls only re-execute the same request.
     */
    private void downloadData(final boolean fromLoading) {
        if (downloadHelper == null) {
            downloadHelper = new DreamInfoRequest(downloadInfo);
            downloadHelper.setListener(new Callbacks.ExtendedListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object result) {
                    if (activity.isFinishing())
                        return;
                    // When a package is installed and this is an update check, the dialog appears
                    // only for a newer server version. For example, server 5 against stored 3
                    // offers the update; 3 against 3 does nothing. On the loading path, the
                    // download starts at once.
                    if (loadState != STATE_IDLE && !fromLoading) {
                        int versionNow = preferences.getDreamDatabaseVercode();
                        if (downloadInfo.data.version_id > versionNow)
                            showDownloadDialog();
                    } else {
                        startDownload();
                    }
                }

                @Override
                public void onFailure(Object result) {
                    if (activity.isFinishing())
                        return;
                    // Failures are shown only while no package is installed. A failed update check
                    // leaves the content as it is.
                    if (loadState == STATE_IDLE) {
                        CalendarUtils.showToast(activity, getString(R.string.download_failed));
                        showLoadFailed();
                    }
                }

                @Override
                public void onCancel(Object result) {

                }

                @Override
                public void onPause(Object result) {

                }

                @Override
                public void onResume(Object result) {

                }

            });
        }
        downloadHelper.execute(this);
    }

    /**
     * With no package, the dialog warns about mobile data, and "continue" fetches the info and
     * then downloads. With a package installed, it offers the update, and "update" downloads at
     * once because the info is already fetched. "Stop" shows the failed state only in the first
     * case.
     */
    private void showDownloadDialog() {
        NoticeDialog2 dialog = new NoticeDialog2(activity);
        dialog.setTitleText(getString(loadState == STATE_IDLE ? R.string.load_dream_data_package
                : R.string.data_package_update));
        dialog.setMessage(loadState == STATE_IDLE ? getString(R.string.dream_using_4g_tips)
                : getString(R.string.dream_update_tips));
        dialog.setFirstButton(getString(loadState == STATE_IDLE ? R.string.manager_continue
                : R.string.str_user_center_update), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadState == STATE_IDLE)
                    downloadData(true);
                else
                    startDownload();
            }
        });
        dialog.setSecondButton(activity.getString(R.string.stop), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadState == STATE_IDLE) {
                    showLoadFailed();
                }
            }
        });
        dialog.show();
    }

    /**
     * mkdir creates only the last directory level, so the parent of downloadDir has to exist
     * already.
     */
    private void startDownload() {
        showLoading();

        File downloadFile = new File(ThemeColors.downloadDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }
        DownloadMarketService.setDownloadListener(new DownloadMarketService.DownloadListener() {
            @Override
            public void onDownloadSuccess(String filePath, final String fileName) {
                // The new version is stored before the finishing check, so a completed download is
                // recorded even if the screen has closed.
                preferences.setDreamDatabaseVercode(downloadInfo.data.version_id);
                if (activity.isFinishing())
                    return;
                // UI work is posted with runOnUiThread so it runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(activity, getString(R.string.download_success));
                        showContent();
                        loadDream(dreamId);
                        // The ad is loaded here only on the first-download path, because the
                        // installed path already loaded it in initViews.
                        if (loadState == STATE_IDLE) {
                            loadPeacockAd();
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(String filePath) {
                if (activity.isFinishing())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(activity, getString(R.string.netException));
                        showLoadFailed();
                    }
                });
            }

            @Override
            public void onProgress(DownloadProgress v) {
            }

            @Override
            public void onDownloadStart(String s) {

            }

            @Override
            public void onDownloadCancel(String s) {
            }

        });
        DownloadMarketService.startDownload(activity,
                getString(R.string.icon4), true, ThemeColors.downloadDir, downloadInfo.data.url, "", true);
    }

    private void showLoading() {
        bottomLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        // The loading text differs between a first download and an update download, based on
        // loadState.
        loadingText.setText(loadState == STATE_IDLE ? R.string.first_down_tips : R.string.update_download_tips);
        loadFailedLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        loadFailedLayout.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        scrollView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ten turns over 10 seconds means one turn per second. A repeat count of 10 plays the
     * animation 11 times, about 110 seconds in total, unless it is cancelled sooner.
     */
    private void startLoadingAnimation() {
        RotateAnimation mAnimation = new RotateAnimation(0f, 360 * 10, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1000 * 10);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(10);
        loadingImage.startAnimation(mAnimation);
    }

    private void stopLoadingAnimation() {
        Animation animation = loadingImage.getAnimation();
        if (animation != null)
            animation.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database instance shared through DreamDbManager when this screen is
        // destroyed.
        DreamDbManager.getInstance(activity).close();
    }
}
