/*
 * Renders one splash ad, either a cached video or an image, into the given container, runs the
 * inherited skip countdown and handles taps on the ad. The constructor clamps the display time,
 * chooses video or image from the preloader's cached video URL, wires the skip controls and calls
 * showAd at once. showAd prepares the view and reaches startAdDisplay directly for video and
 * decodable local images, or through imageLoadListener after a network load. startAdDisplay begins
 * playback and the countdown and reports onAdShown. Countdown end and skip both lead to
 * stopAdPlayback, while a tap on the ad opens its target and finishes the activity.
 */
package cn.ralvitor.ecalendar.common.preload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.log.Logger;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.io.File;

public class SplashAdView extends SkipCountdownAd {
    /**
     * 显示时长
     */
    private long skipDuration = 3000;
    private String videoUrl;
    private boolean isVideoAd;
    /**
     * Set only on the local-file image path; recycleBitmap frees it.
     */
    private Bitmap splashBitmap;
    private ETNetworkCustomView splashImageView;
    private VideoPlayView splashVideoView;
    /**
     * Wall-clock ms when display began; skip and click events report the time elapsed since.
     */
    private long showTime;
    /**
     * Countdown end only stops playback. A skip also cancels pending ticks so onCountdownFinished
     * cannot follow, then logs how long the ad was up.
     */
    private SkipListener splashSkipListener = new SkipListener() {
        @Override
        public void onCountdownFinished() {
            stopAdPlayback();
        }

        @Override
        public void onSkipClicked() {
            stopCountdown();
            stopAdPlayback();
            UmengEventHelper.onSplashScreenShowClick(activity, "skipClick", "content", (int) (System.currentTimeMillis() - showTime));
        }
    };

    public SplashAdView(Activity activity, ViewGroup container, RelativeLayout skipContainer, AdDex24Bean adItem, PeacockManager analytics, SplashCallback callback) {
        super(activity, container, callback);
        this.adItem = adItem;
        this.analytics = analytics;
        // delayTime from 1 to 9999 ms is used as is, 10000 or more is capped at 10000, and zero or
        // negative keeps 3000; e.g. 12000 gives 10000.
        if (adItem.delayTime > 0 && adItem.delayTime < 10 * 1000) {
            skipDuration = adItem.delayTime;
        } else if (adItem.delayTime >= 10 * 1000) {
            skipDuration = 10 * 1000;
        }

        videoUrl = AdPreloader.getCachedVideoUrl(this.adItem);
        // A non-empty cached video URL makes this a video ad; otherwise the banner is shown as an
        // image.
        isVideoAd = !StringUtils.isEmptyOrNull(videoUrl);
        initSkip(skipContainer, skipDuration, splashSkipListener);
        if (isVideoAd) {
            setSkipTextView((TextView) container.findViewById(R.id.video_skip_txt));
        }
        // Runs last because it relies on isVideoAd and the skip wiring set above.
        showAd();
    }

    @Override
    void showAd() {
        splashImageView = container.findViewById(R.id.et_img_content);
        splashVideoView = container.findViewById(R.id.splash_video_view);
        if (adItem != null) {
            if (isVideoAd) {
                Logger.debug("开屏视频广告 mVideoUrl=" + videoUrl);
                splashImageView.setVisibility(View.GONE);
                if (callback != null) {
                    // onAdLoaded is raised only on the video path; image paths go straight to
                    // onAdShown or onError.
                    callback.onAdLoaded();
                }
                // Container and player are stretched to fill the parent; the casts assume both sit
                // in a RelativeLayout.
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(containerParams);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashVideoView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                splashVideoView.setLayoutParams(params);
                splashVideoView.setVolume(0.0F);
                splashVideoView.setRepeatMode(2);
                splashVideoView.setClearMode(true);
                splashVideoView.setVideoPath(videoUrl);
                splashVideoView.setScaleType(video.movieous.droid.player.core.video.scale.ScaleType.CENTER_CROP);
                splashVideoView.setCover(adItem.banner, ImageView.ScaleType.CENTER_CROP, false);
                startAdDisplay();
            } else if (adItem.banner.toLowerCase().endsWith(".gif")) {
                splashImageView.setIsAnimationShow(true);
                splashImageView.loadImage(adItem.banner, R.drawable.loading_default, imageLoadListener);
            } else {
                // A path starting with http: is loaded from the network like a GIF; anything else
                // is decoded as a local file.
                String imgPath = AdImageManager.getInstance(activity.getApplicationContext()).getCachedPath(adItem.banner, ThemeColors.screenWidth);
                if (!imgPath.startsWith("http:")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions and returns no bitmap.
                    options.inJustDecodeBounds = true;
                    splashBitmap = BitmapFactory.decodeFile(imgPath, options);
                    ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                    // Sample size is the smaller integer ratio: a 2160x3840 file with screen width
                    // 1080 and container height 1920 gives min(2, 2) = 2. An image no larger than
                    // the screen gives 0 or 1, which BitmapFactory treats as no downsampling.
                    int widthRatio = options.outWidth / ThemeColors.screenWidth;
                    int heightRatio = options.outHeight / containerParams.height;
                    options.inSampleSize = Math.min(heightRatio, widthRatio);
                    options.inJustDecodeBounds = false;
                    splashBitmap = BitmapFactory.decodeFile(imgPath, options);
                    if (splashBitmap != null) {
                        splashImageView.setImageBitmap(splashBitmap);
                        startAdDisplay();
                    } else {
                        File file = new File(imgPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        splashImageView.setIsAnimationShow(true);
                        splashImageView.loadImage(adItem.banner, R.drawable.loading_default, imageLoadListener);
                    }
                } else {
                    splashImageView.setIsAnimationShow(true);
                    splashImageView.loadImage(adItem.banner, R.drawable.loading_default, imageLoadListener);
                }
            }
        } else {
            // Without an ad item the callback gets an error and nothing is displayed.
            if (callback != null) {
                callback.onError("no data");
            }
        }
    }

    @Override
    void startAdDisplay() {
        if (isVideoAd) {
            // Without a video URI nothing starts: no countdown, no click handling and no
            // onAdShown.
            if (splashVideoView != null && splashVideoView.getVideoUri() != null) {
                // The skip text view is made visible only when there is description text;
                // otherwise ticks fall back to the skip layout unless that view was already
                // visible.
                if (!TextUtils.isEmpty(adItem.desc)) {
                    TextView adText = container.findViewById(R.id.tv_ad_text);
                    RelativeLayout.LayoutParams adTextParams = (RelativeLayout.LayoutParams) adText.getLayoutParams();
                    adTextParams.rightMargin = ApplicationManager.appContext.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
                    adTextParams.bottomMargin = ApplicationManager.appContext.getResources().getDimensionPixelSize(R.dimen.common_len_24px);
                    adText.setLayoutParams(adTextParams);
                    adText.setText(adItem.desc);
                    adText.setVisibility(View.VISIBLE);
                    ((TextView) container.findViewById(R.id.video_skip_txt)).setVisibility(View.VISIBLE);
                }
                splashVideoView.play();
                startCountdown();
                splashVideoView.setOnClickListener(adClickListener);
                showTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onAdShown();
                }
            }
        } else {
            // No readiness check is made here; this path is reached only after a bitmap is set or
            // a network load succeeded.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashImageView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            splashImageView.setLayoutParams(params);
            splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(adItem.desc)) {
                TextView adText = container.findViewById(R.id.tv_ad_text);
                adText.setText(adItem.desc);
                adText.setVisibility(View.VISIBLE);
            }
            startCountdown();
            splashImageView.setOnClickListener(adClickListener);
            showTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onAdShown();
            }
        }
    }

    @Override
    void stopAdPlayback() {
        // Only a playing video is paused; image ads just report onAdStopped.
        if (splashVideoView != null && splashVideoView.isPlaying()) {
            splashVideoView.pause();
        }
        if (callback != null) {
            callback.onAdStopped();
        }
    }

    @Override
    public void releaseAfterDelay() {
        // Posted on the countdown handler, so cleanup runs on the main looper a second later.
        // stopCountdown does not cancel it because it removes only message 1.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recycleBitmap();
                releaseVideo();
            }
        }, 1000);
    }

    private void recycleBitmap() {
        // The null and isRecycled checks make a second call do nothing.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
    }

    private void releaseVideo() {
        if (splashVideoView != null) {
            splashVideoView.release();
        }
    }

    View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_img_content:
                case R.id.splash_video_view:
                    // Only taps on the image or video view of an ad with a non-empty actionUrl
                    // act; anything else is ignored.
                    if (adItem != null && !TextUtils.isEmpty(adItem.actionUrl)) {
                        if (splashVideoView != null && splashVideoView.isPlaying()) {
                            splashVideoView.pause();
                        }
                        // Failures in click reporting are caught, so navigation still happens.
                        try {
                            ADEventBean clickEvent = new ADEventBean("click", System.currentTimeMillis(), adItem.adId, 3, adItem.limitHour);
                            clickEvent.tongji_type = 1;
                            clickEvent.tongji_url = adItem.clickOther;
                            analytics.addAdEventUGC(ApplicationManager.appContext, clickEvent);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        Intent intent = new Intent();
                        // When resolveActionUrl fills the intent and returns true, the activity
                        // starts only if the intent names a component class. Otherwise, if
                        // handleUrl also declines the URL, it opens in WebViewActivity with the
                        // ad's id, title and package.
                        if (CalendarUtils.resolveActionUrl(activity, adItem.actionUrl, intent)) {
                            try {
                                if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
                                    intent.putExtra("fromLoadingView", true);
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e2) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
                            }
                        } else if (!CalendarUtils.handleUrl(activity, adItem.actionUrl)) {
                            intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("fromLoadingView", true);
                            intent.putExtra("webUrl", adItem.actionUrl);
                            intent.putExtra("webTitle", adItem.title);
                            intent.putExtra("md", 3);
                            intent.putExtra("ad_item_id", adItem.adId);
                            intent.putExtra("is_anchor", adItem.limitHour);
                            intent.putExtra("domain", adItem.packageName);
                            activity.startActivity(intent);
                        }
                        // Ticks are cancelled before finishing so onCountdownFinished cannot fire
                        // after the click; onAdStopped is not raised on this path.
                        stopCountdown();
                        UmengEventHelper.onSplashScreenShowClick(activity, "postClick", "content", (int) (System.currentTimeMillis() - showTime));
                        activity.finish();
                        activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片下载监听器
     */
    private ETNetCustomView.LoadListener imageLoadListener = new ETNetCustomView.LoadListener() {
        @Override
        public void onLoadSuccess(ETNetCustomView view) {
            // Network-loaded ads start display only on success; on failure onError is raised and
            // no countdown starts.
            startAdDisplay();
        }

        @Override
        public void onLoadFailed(ETNetCustomView view, String error) {
            if (callback != null) {
                callback.onError(error);
            }
        }
    };
}
