/*
 * Shows one feed ad on the weather screen and stays hidden until an ad arrives. loadAd looks up
 * the ad config that WeatherDataCache holds for a key and starts a FeedLoader request. The loader
 * then calls back either openAd, which shows the view and fills it through bindAdData, or
 * reportAdEvent, which hides the view if nothing has opened yet. The close button either hides the
 * view at once or first shows a VipGuideDialog, depending on login and sync state. updateTopMargin
 * only acts once loadAd has found an ad config.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipGuideDialog;
import cn.ralvitor.ecalendar.module.weather.cache.WeatherDataCache;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ad.FeedLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;

import java.util.List;

public class WeatherBigAdLayout extends LinearLayout implements FeedLoader.FeedCallback {
    private Context context;
    @BindView(R.id.ad_img)
    ETNetworkImageView mAdImg;
    @BindView(R.id.ad_logo_img)
    ETNetworkImageView mAdLogoImg;
    @BindView(R.id.ad_close_img)
    ImageView mAdCloseImg;
    @BindView(R.id.ad_txt)
    TextView mAdTxt;
    @BindView(R.id.ad_layout)
    ETADLayout mAdLayout;
    @BindView(R.id.native_ad_container)
    FrameLayout mNativeAdContainer;
    @BindView(R.id.ad_tag_txt)
    TextView mAdTagTxt;
    private FeedLoader adLoader;
    private AdDex24Bean adInfo;
    /**
     * Key passed to the last loadAd call; the close handler compares it to pick the dialog's event
     * info.
     */
    private String weatherKey;
    /**
     * Set by the first openAd and never cleared, so reportAdEvent calls after that no longer hide
     * the view.
     */
    private boolean adLoaded;

    public WeatherBigAdLayout(Context context) {
        this(context, null);
    }

    public WeatherBigAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherBigAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_weather_big_feed_ad, this, true));

        // The cast throws ClassCastException unless the context is an Activity, so this view can
        // only be built inside an Activity.
        adLoader = new FeedLoader((Activity) context);
        // mAdImg's parent in the layout must be a RelativeLayout for this cast to hold. The image
        // takes 67% of the screen width, truncated: a 1080 px screen gives 723 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdImg.getLayoutParams();
        params.width = (int) (ThemeColors.screenWidth * 0.67f);

        // Hidden until openAd reports a loaded ad.
        setVisibility(GONE);
    }

    public void loadAd(String from) {
        weatherKey = from;
        // When AppInfoManager reports isSyncValid, no ad is requested and the view stays hidden.
        if (AppInfoManager.getInstance().isSyncValid()) {
            setVisibility(GONE);
        } else {
            adInfo = WeatherDataCache.getAd(weatherKey);
            // With no cached config for this key, nothing is requested and the view keeps whatever
            // visibility it already had.
            if (adInfo != null) {
                mAdLayout.setTongjiParams(adInfo.adId, 13, adInfo.limitHour);
                adLoader.loadFeed(adInfo);
                adLoader.setCallback(this);
            }
        }
    }

    @Override
    public void openAd(AdBean adBean) {
        adLoaded = true;
        setVisibility(VISIBLE);
        if (adBean instanceof AdTextBean) {
            bindAdData((AdTextBean) adBean);
        }
    }

    /**
     * Any event reported before an ad opens hides the view, so a load that delivers nothing leaves
     * no empty card.
     */
    @Override
    public void reportAdEvent(String event, String msg) {
        if (!adLoaded) {
            setVisibility(GONE);
        }
    }

    private void bindAdData(final AdTextBean ad) {
        if (ad != null) {
            // The first URL of the image list wins; the single image URL is used when the list is
            // null or empty.
            List<String> img_url = ad.getImageUrls();
            if (img_url != null && !img_url.isEmpty()) {
                mAdImg.loadImage(img_url.get(0), R.drawable.shape_common_img_bg);
            } else {
                mAdImg.loadImage(ad.getImgUrl(), R.drawable.shape_common_img_bg);
            }
            mAdTxt.setText(ad.getDesc());

            // A null or empty source icon falls back to the bundled logo drawable.
            if (StringUtils.isEmptyOrNull(ad.getSourceIcon())) {
                mAdLogoImg.setImageResource(R.drawable.logo_liyue);
            } else {
                mAdLogoImg.loadImage(ad.getSourceIcon(), R.drawable.blank);
            }

            mAdLayout.adBean = ad;
            mAdTagTxt.setText(ad.isAPP() ? R.string.app_download : R.string.ad);

            // Each bind replaces the previous listener, so a tap reaches only the latest ad, and
            // then reportClick is called on the layout.
            mAdLayout.setOnClickListener(v -> {
                ad.onClicked(v);
                mAdLayout.reportClick();
            });
        }
    }

    @OnClick({R.id.ad_close_img})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ad_close_img) {
            // A logged-in user with sync enabled sees the card hide at once; anyone else gets the
            // guide dialog, and the card hides only when that dialog closes.
            if (!AccountUtils.isLogin(context) || !AppInfoManager.getInstance().isSyncEnabled()) {
                VipGuideDialog dialog = new VipGuideDialog(context, 0);
                if (StringUtils.isEqual("weather_sunrise_sunset", weatherKey)) {
                    dialog.setEventInfo(-11, 57, 4);
                } else {
                    dialog.setEventInfo(-11, 57, 3);
                }
                dialog.setVipFrom("weather");
                dialog.setOnCloseListener(() -> {
                    setVisibility(GONE);
                });
                dialog.show();
            } else {
                setVisibility(GONE);
            }
        }
    }

    public void updateTopMargin() {
        // status bar height plus the 44dp title bar
        int margin = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 44.0f);
        // adInfo stays null until loadAd finds a config, and until then the margin is left
        // untouched.
        if (adInfo != null) {
            AdLayoutUtils.setTopMargin(mAdLayout, margin, ThemeColors.density);
        }
    }
}
