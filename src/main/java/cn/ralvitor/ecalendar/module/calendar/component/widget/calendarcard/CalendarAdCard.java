/*
 * Shows one native feed ad inside the calendar card list. The ad is drawn either as a single
 * picture or as three pictures. bindData either replays an ad already cached on the card's
 * CalendarCardAdBean or asks FeedLoader for a new one. FeedLoader answers through openAd, which
 * caches the ad on the bean, shows the container and fills the matching layout, or through
 * reportAdEvent, which hides the card. The card stays hidden (GONE with a zero-height container)
 * from construction until openAd runs, and any exception in binding or in the close path hides it
 * again.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardAdBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipGuideDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ad.FeedLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdCard extends ETADLayout implements FeedLoader.FeedCallback {
    @BindView(R.id.ad_img)
    ETNetworkImageView mAdImg;
    @BindView(R.id.ad_logo_img)
    ETNetworkImageView mAdLogoImg;
    @BindView(R.id.ad_close_img)
    ImageView mAdCloseImg;
    @BindView(R.id.ad_txt)
    TextView mAdTxt;
    @BindView(R.id.ad_source_txt)
    TextView mAdSourceTxt;
    @BindView(R.id.native_ad_container)
    FrameLayout mNativeAdContainer;
    @BindView(R.id.ad_one_pic_layout)
    ETADLayout mAdOnePicLayout;
    @BindView(R.id.tv_three_pic_ad_title)
    TextView mTvThreePicAdTitle;
    @BindView(R.id.et_img_1)
    ETNetworkImageView mEtImg1;
    @BindView(R.id.et_img_2)
    ETNetworkImageView mEtImg2;
    @BindView(R.id.et_img_3)
    ETNetworkImageView mEtImg3;
    @BindView(R.id.ad_logo_three_pic_img)
    ETNetworkImageView mAdLogoThreePicImg;
    @BindView(R.id.three_ad_source_txt)
    TextView mThreeAdSourceTxt;
    @BindView(R.id.ll_three_pic_parent)
    ETADLayout mLlThreePicParent;

    /**
     * Created in the constructor with this view as its callback, so each loadFeed result comes
     * back to openAd or reportAdEvent.
     */
    private FeedLoader adHelper;
    private Context mContext;
    /**
     * Id of the server ad entry. It is set in bindData just before reportAdShow, which attaches it
     * to both ad layouts' event params.
     */
    private long adId;
    /**
     * Card currently bound. openAd writes the loaded ad back into its data so a later bindData of
     * the same bean skips the network load.
     */
    private CalendarCardBean cardBean;

    public CalendarAdCard(Context context) {
        this(context, null);
    }

    public CalendarAdCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarAdCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_ad, this, true);
        ButterKnife.bind(this, view);
        // The context must be an Activity because FeedLoader is given one; any other Context fails
        // this cast during construction.
        adHelper = new FeedLoader((Activity) context);
        adHelper.setCallback(this);

        // Single-picture ad image: 30% of the screen width, 0.65 aspect ratio
        FrameLayout.LayoutParams mImgLP = (FrameLayout.LayoutParams) mAdImg.getLayoutParams();
        // For example, a screen width of 1080 gives a width of (int)(1080*0.3)=324 and a height of
        // (int)(324*0.65)=210.
        mImgLP.width = (int) (ThemeColors.screenWidth * 0.3f);
        mImgLP.height = (int) (mImgLP.width * 0.65f);

        // Start hidden so that nothing shows before an ad has actually arrived through openAd.
        hideAdContainer();
    }


    /**
     * Loads or replays the ad for cardBean. Any failure, including data that is not a
     * CalendarCardAdBean, lands in the catch and hides the card.
     */
    public void bindData(CalendarCardBean cardBean) {
        try {
            // An ad is requested only when isSyncValid is false, a bean is given and
            // CalendarUtils.isAdBlocked is false; otherwise the card is hidden.
            if (!AppInfoManager.getInstance().isSyncValid() && cardBean != null && !CalendarUtils.isAdBlocked()) {
                this.cardBean = cardBean;
                CalendarCardAdBean adBean = (CalendarCardAdBean) this.cardBean.data;
                if (adBean != null && adBean.ad != null) {
                    // A bean that has never shown an ad is hidden until the callback arrives. A
                    // bean whose ad was bound earlier keeps its current visibility.
                    if (!adBean.hasBindAd) {
                        hideAdContainer();
                    }
                    // With no cached ad, the server entry's fields are copied into an AdDex24Bean
                    // under the names used here, and FeedLoader loads asynchronously.
                    if (adBean.mAdsBean == null) {
                        AdDex24Bean bean = new AdDex24Bean();
                        bean.appVersion = adBean.ad.ad_id;
                        this.adId = adBean.ad.id;
                        bean.sdkType = adBean.ad.sdk_type;
                        bean.downloadUrl = adBean.ad.backup_ad_id;
                        bean.appId = adBean.ad.backup_sdk;
                        adHelper.loadFeed(bean);
                        // The show event is recorded when the request starts, not when the ad
                        // arrives.
                        reportAdShow();
                    } else {
                        // A cached ad is replayed directly, with no new request or show event.
                        openAd(adBean.mAdsBean);
                    }
                }
            } else {
                hideAdContainer();
            }
        } catch (Exception e) {
            hideAdContainer();
            Logger.error(e.getMessage());
        }
    }

    /**
     * Attaches the card's module_type as the "task" argument when the card has data, and falls
     * back to plain event params otherwise. Both child layouts are tagged with adId so each
     * reports under the ad's own id.
     */
    private void reportAdShow() {
        JSONObject params = null;
        try {
            if (cardBean != null && cardBean.data != null) {
                params = new JSONObject();
                params.put("task", cardBean.module_type);
            }
            if (params != null) {
                setEventParamsWithArgs(-1L, 88, 0, params.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
            mLlThreePicParent.setEventParams(adId, 99, 0);
            mAdOnePicLayout.setEventParams(adId, 99, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the container to wrap its content and makes the whole card visible again after
     * hideAdContainer.
     */
    private void showAdContainer() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mNativeAdContainer.getLayoutParams();
        containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mNativeAdContainer.setLayoutParams(containerParams);
        setVisibility(VISIBLE);
    }

    /**
     * Collapses the container to zero height with no top margin and hides the card. It runs on
     * every path where no ad can be shown.
     */
    private void hideAdContainer() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mNativeAdContainer.getLayoutParams();
        containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = 0;
        containerParams.topMargin = 0;
        mNativeAdContainer.setLayoutParams(containerParams);
        setVisibility(GONE);
    }

    /**
     * Passes 0 and the screen height to AdLayoutUtils.setTopMargin for both ad layouts, but only
     * once an ad is cached on the bound card. Errors are only logged.
     */
    public void reportCardView() {
        try {
            if (cardBean != null && cardBean.data != null) {
                CalendarCardAdBean adBean = (CalendarCardAdBean) this.cardBean.data;
                if (adBean.mAdsBean != null) {
                    AdLayoutUtils.setTopMargin(mLlThreePicParent, 0, ThemeColors.screenHeight);
                    AdLayoutUtils.setTopMargin(mAdOnePicLayout, 0, ThemeColors.screenHeight);
                }
            }
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * FeedLoader callback for a loaded ad. Non-text ads still make the container visible but leave
     * its views unfilled.
     */
    @Override
    public void openAd(AdBean adBean) {
        try {
            if (cardBean != null && cardBean.data != null) {
                CalendarCardAdBean adBean1 = (CalendarCardAdBean) this.cardBean.data;
                // Caching the ad and setting hasBindAd lets bindData of the same bean replay it
                // and skip hiding the card first.
                adBean1.mAdsBean = adBean;
                adBean1.hasBindAd = true;
            }
            showAdContainer();
            if (adBean instanceof AdTextBean) {
                bindAdContent((AdTextBean) adBean);
            }
            AdLayoutUtils.setTopMargin(this, 0, ThemeColors.screenHeight);
            AdLayoutUtils.setTopMargin(mLlThreePicParent, 0, ThemeColors.screenHeight);
            AdLayoutUtils.setTopMargin(mAdOnePicLayout, 0, ThemeColors.screenHeight);
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * Any event passed to this callback hides the card; event and msg are not read.
     */
    @Override
    public void reportAdEvent(String event, String msg) {
        hideAdContainer();
    }

    /**
     * Chooses the layout by image count and hooks clicks so that the ad's own click handler runs
     * before the layout reports the click.
     */
    private void bindAdContent(AdTextBean adBean) {
        if (adBean != null) {
            List<String> images = adBean.getImages();
            // A null list or fewer than three images selects the single-picture layout; for
            // example, two images give one picture. With three or more, only the first three are
            // shown.
            if (images == null || images.size() < 3) {
                mLlThreePicParent.setVisibility(GONE);
                mAdOnePicLayout.setVisibility(VISIBLE);
                // The icon URL stands in when the main image URL is empty or null.
                if (!StringUtils.isEmptyOrNull(adBean.getImgUrl())) {
                    mAdImg.loadImage(adBean.getImgUrl(), R.drawable.shape_common_img_bg);
                } else {
                    mAdImg.loadImage(adBean.getIconUrl(), R.drawable.shape_common_img_bg);
                }

                mAdTxt.setText(adBean.getDesc());
                mAdSourceTxt.setText(adBean.getTitle());
                // An empty or null source icon falls back to a bundled logo drawable instead of
                // loading from the network.
                if (StringUtils.isEmptyOrNull(adBean.getSourceIcon())) {
                    mAdLogoImg.setImageResource(R.drawable.logo_liyue);
                } else {
                    mAdLogoImg.loadImage(adBean.getSourceIcon(), R.drawable.blank);
                }
                mAdOnePicLayout.setOnClickListener(v -> {
                    adBean.onClicked(v);
                    mAdOnePicLayout.reportClick();
                });
                // Storing the ad on the layout lets ETADLayout associate the later reportClick
                // with this ad.
                mAdOnePicLayout.adBean = adBean;
            } else {
                mLlThreePicParent.setVisibility(VISIBLE);
                mAdOnePicLayout.setVisibility(GONE);
                mEtImg1.loadImage(images.get(0), R.drawable.shape_common_img_bg);
                mEtImg2.loadImage(images.get(1), R.drawable.shape_common_img_bg);
                mEtImg3.loadImage(images.get(2), R.drawable.shape_common_img_bg);
                mTvThreePicAdTitle.setText(adBean.getDesc());
                mThreeAdSourceTxt.setText(adBean.getTitle());
                if (StringUtils.isEmptyOrNull(adBean.getSourceIcon())) {
                    mAdLogoThreePicImg.setImageResource(R.drawable.logo_liyue);
                } else {
                    mAdLogoThreePicImg.loadImage(adBean.getSourceIcon(), R.drawable.blank);
                }

                mLlThreePicParent.setOnClickListener(v -> {
                    adBean.onClicked(v);
                    mLlThreePicParent.reportClick();
                });
                mLlThreePicParent.adBean = adBean;
            }
        }
    }

    /**
     * All three close ids share one path; with no login and sync, a guide dialog is shown and the
     * card is hidden only after that dialog closes.
     */
    @OnClick({R.id.ad_close_img, R.id.ad_close_three_pic_img, R.id.big_ad_close_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ad_close_img:
            case R.id.ad_close_three_pic_img:
            case R.id.big_ad_close_img:
                // A logged-in user with sync enabled skips the dialog and the card is hidden at
                // once.
                if (AccountUtils.isLoggedIn(mContext) && AppInfoManager.getInstance().isSyncEnabled()) {
                    hideAdContainer();
                } else {
                    VipGuideDialog dialog = new VipGuideDialog(mContext, 0);
                    dialog.setEventInfo(-11, 57, 2);
                    dialog.setVipFrom("weather");
                    dialog.setOnCloseListener(() -> hideAdContainer());
                    dialog.show();
                }
                break;
        }
    }
}
