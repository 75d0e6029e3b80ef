/*
 * Shows a smaller feed ad on the weather screen and stays hidden until an ad arrives. loadAd looks
 * up the ad config that WeatherDataCache holds for a key and starts a FeedLoader request. The
 * loader's openAd callback shows the view and binds the ad, while reportAdEvent hides it if
 * nothing has opened yet. bindAdData chooses between a single-image row and a three-picture block
 * by how many image URLs the ad has. Both close buttons lead to the same flow, which either hides
 * the card or shows a guide dialog first.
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

public class WeatherSmallAdLayout extends LinearLayout implements FeedLoader.FeedCallback {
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
     * Set by the first openAd and never reset, so events after that leave visibility alone.
     */
    private boolean adLoaded;

    @BindView(R.id.ll_three_pic_parent)
    LinearLayout mLlThreePicParent;
    @BindView(R.id.tv_three_pic_ad_title)
    TextView mTvThreePicAdTitle;
    @BindView(R.id.ad_logo_three_pic_img)
    ETNetworkImageView mAdLogoThreePicImg;
    @BindView(R.id.big_ad_tag_txt)
    TextView mBigAdTagTxt;
    @BindView(R.id.et_img1)
    ETNetworkImageView mEtImg1;
    @BindView(R.id.et_img2)
    ETNetworkImageView mEtImg2;
    @BindView(R.id.et_img3)
    ETNetworkImageView mEtImg3;
    @BindView(R.id.ad_one_pic_layout)
    RelativeLayout mAdOnePicLayout;

    public WeatherSmallAdLayout(Context context) {
        this(context, null);
    }

    public WeatherSmallAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherSmallAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_weather_small_feed_ad, this, true));

        // The context must be an Activity, or this cast throws ClassCastException.
        adLoader = new FeedLoader((Activity) context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdImg.getLayoutParams();
        // The cast needs mAdImg's parent to be a RelativeLayout. The single image gets 26% of the
        // screen width, truncated: a 1080 px screen gives 280 px.
        params.width = (int) (ThemeColors.screenWidth * 0.26f);

        setVisibility(GONE);
    }

    public void loadAd(String from) {
        // When isSyncValid is true, nothing is requested and the card stays hidden.
        if (AppInfoManager.getInstance().isSyncValid()) {
            setVisibility(GONE);
        } else {
            adInfo = WeatherDataCache.getAd(from);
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

    @Override
    public void reportAdEvent(String event, String msg) {
        // An event that arrives before any openAd hides the card.
        if (!adLoaded) {
            setVisibility(GONE);
        }
    }

    private void bindAdData(final AdTextBean ad) {
        if (ad != null) {
            List<String> imgUrls = ad.getImageUrls();
            // A null list or fewer than three URLs selects the single-image layout. Three or more
            // show the first three in the three-picture block, and any further URLs are ignored.
            if (imgUrls == null || imgUrls.size() < 3) {
                mLlThreePicParent.setVisibility(GONE);
                mAdOnePicLayout.setVisibility(VISIBLE);
                // A null or empty image URL falls back to the ad's icon URL.
                if (!StringUtils.isEmptyOrNull(ad.getImgUrl())) {
                    mAdImg.loadImage(ad.getImgUrl(), R.drawable.shape_common_img_bg);
                } else {
                    mAdImg.loadImage(ad.getIconUrl(), R.drawable.shape_common_img_bg);
                }
                mAdTxt.setText(ad.getDesc());
                // A missing source icon falls back to the bundled logo, the same rule as in the
                // three-picture branch.
                if (StringUtils.isEmptyOrNull(ad.getSourceIcon())) {
                    mAdLogoImg.setImageResource(R.drawable.logo_liyue);
                } else {
                    mAdLogoImg.loadImage(ad.getSourceIcon(), R.drawable.blank);
                }
            } else {
                mLlThreePicParent.setVisibility(VISIBLE);
                mAdOnePicLayout.setVisibility(GONE);
                mEtImg1.loadImage(imgUrls.get(0), R.drawable.shape_common_img_bg);
                mEtImg2.loadImage(imgUrls.get(1), R.drawable.shape_common_img_bg);
                mEtImg3.loadImage(imgUrls.get(2), R.drawable.shape_common_img_bg);
                mTvThreePicAdTitle.setText(ad.getDesc());
                if (StringUtils.isEmptyOrNull(ad.getSourceIcon())) {
                    mAdLogoThreePicImg.setImageResource(R.drawable.logo_liyue);
                } else {
                    mAdLogoThreePicImg.loadImage(ad.getSourceIcon(), R.drawable.blank);
                }
            }

            mAdLayout.adBean = ad;
            // Both tag views get the same text because only one of the two layouts is visible at a
            // time.
            mAdTagTxt.setText(ad.isAPP() ? R.string.app_download : R.string.ad);
            mBigAdTagTxt.setText(ad.isAPP() ? R.string.app_download : R.string.ad);

            // Replaces any earlier listener, so taps reach only the most recently bound ad, and
            // then reportClick is called on the layout.
            mAdLayout.setOnClickListener(v -> {
                ad.onClicked(v);
                mAdLayout.reportClick();
            });
        }
    }

    @OnClick({R.id.ad_close_img, R.id.ad_close_three_pic_img})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ad_close_img || view.getId() == R.id.ad_close_three_pic_img) {
            // A logged-in user with sync enabled sees the card hide right away; anyone else gets
            // the guide dialog, and the card hides when that dialog closes.
            if (!AccountUtils.isLogin(context) || !AppInfoManager.getInstance().isSyncEnabled()) {
                VipGuideDialog dialog = new VipGuideDialog(context, 0);
                dialog.setEventInfo(-11, 57, 2);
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
        // Does nothing until loadAd has found an ad config for its key.
        if (adInfo != null) {
            AdLayoutUtils.setTopMargin(mAdLayout, margin, ThemeColors.density);
        }
    }
}
