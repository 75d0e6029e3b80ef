/*
 * Shows one ad card on the almanac page, preferring a Peacock ad list fetched for the splash
 * position and falling back to a feed ad for the banner position. loadPoffAd fetches and caches
 * the first list, then renders its first entry in the poff layout. If the list is missing or
 * empty, loadOnePicAd picks a banner entry and hands it to FeedLoader. On success FeedLoader calls
 * openAd, which binds a one-image or three-image layout through bindLifeAd. The FeedLoader
 * callback is attached and detached with the view, and the close buttons route through
 * onViewClicked.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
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
import cn.psea.sdk.PeacockManager;

import java.util.List;

public class HuangLiPoffAdView extends LinearLayout implements View.OnAttachStateChangeListener, FeedLoader.FeedCallback {

    @BindView(R.id.tv_one_pic_ad_title)
    TextView mTvOnePicAdTitle;
    @BindView(R.id.ad_one_pic_img)
    ETNetworkImageView mAdOnePicImg;
    @BindView(R.id.cl_one_pic_parent)
    ConstraintLayout mClOnePicParent;
    @BindView(R.id.tv_three_pic_ad_title)
    TextView mTvThreePicAdTitle;
    @BindView(R.id.et_img_1)
    ETNetworkImageView mEtImg1;
    @BindView(R.id.et_img_2)
    ETNetworkImageView mEtImg2;
    @BindView(R.id.et_img_3)
    ETNetworkImageView mEtImg3;
    @BindView(R.id.ad_logo_one_pic_img)
    ETNetworkImageView mAdLogoOnePicImg;
    @BindView(R.id.ad_logo_three_pic_img)
    ETNetworkImageView mAdLogoThreePicImg;
    @BindView(R.id.ll_three_pic_parent)
    LinearLayout mLlThreePicParent;
    @BindView(R.id.ad_layout)
    ETADLayout mAdLayout;
    @BindView(R.id.native_ad_container)
    FrameLayout mNativeAdContainer;
    @BindView(R.id.tv_ad_hint_one_pic)
    TextView mTvAdHintOnePic;
    @BindView(R.id.cl_poff_parent)
    ConstraintLayout mClPoffParent;
    @BindView(R.id.tv_poff_title)
    TextView mTvPoffTitle;
    @BindView(R.id.ad_poff_img)
    ETNetworkImageView mAdPoffImg;
    @BindView(R.id.ad_poff_sub_title)
    TextView mAdPoffSubTitle;

    /**
     * Kept to build the Peacock manager, preferences and the VIP dialog; the constructor also
     * casts it to Activity for FeedLoader.
     */
    private Context context;
    private PeacockManager peacockManager;
    private FeedLoader adLoader;
    /**
     * Set only by openAd; until then reportAdEvent treats any event as a failed load and hides the
     * view.
     */
    private boolean adLoaded = false;
    // 单张广告信息
    private AdDex24Bean currentAd;
    /**
     * Cached after the first parse, so later loadPoffAd calls reuse it without refetching. A null
     * result is retried on the next call, but a parsed list that is empty stays cached.
     */
    private AdListBean adResponse;
    /**
     * Together with closedByUser, decides whether loadPoffAd may render again: it returns early
     * while poffShown is true and closedByUser is false.
     */
    private boolean poffShown = false;
    private boolean closedByUser = false;

    public HuangLiPoffAdView(Context context) {
        this(context, null);
    }

    public HuangLiPoffAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuangLiPoffAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout and are bound by ButterKnife on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_huangli_poff_ad, this, true);
        ButterKnife.bind(this, view);
        // The cast throws ClassCastException unless the view is created with an Activity context.
        adLoader = new FeedLoader((Activity) context);
        // Starts hidden and becomes visible only when a poff ad renders or a feed ad arrives in
        // openAd.
        setVisibility(GONE);
        addOnAttachStateChangeListener(this);

        int strokeColor = ColorUtils.setAlphaComponent(ThemeColors.themeColor, 76); // ~0.3
        CalendarUtils.setViewBorder(mAdLayout, strokeColor, 1, 4);
    }

    //展示 poff 广告
    public void loadPoffAd(int userKeyUmengLifeAdServer, String splashPosId, String bannerPosId) {
        // When sync is enabled or ads are blocked, the view is hidden before any fetch happens.
        if (AppInfoManager.getInstance().isSyncEnabled() || CalendarUtils.isAdBlocked()) {
            // 无需展示广告时隐藏
            setVisibility(GONE);
            return;
        }
        // 已展示且未被用户关闭时直接返回
        if (poffShown && !closedByUser) {
            return;
        }

        // 请求 PEACOCK 广告数据
        if (adResponse == null) {
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(context, ThemeColors.peacockAppKey);
            }
            AppPreferences preferences = AppPreferences.getInstance(context);
            // Parses whatever JSON the Peacock manager returns for the splash position, and reads
            // the stored preferences while parsing.
            AdListBean newAds = AdListBean.parse(peacockManager.getCommonADJSONData(context, userKeyUmengLifeAdServer, splashPosId), preferences);
            adResponse = newAds;
        }

        if (adResponse != null
            && adResponse.adList != null) {
            // Only the first entry is shown. For example, with a list of 3 ads only adList.get(0)
            // is rendered, and the other two sections are hidden so just the poff card shows.
            if (adResponse.adList.size() >= 1) {
                setVisibility(VISIBLE);
                mClPoffParent.setVisibility(VISIBLE);
                mLlThreePicParent.setVisibility(GONE);
                mClOnePicParent.setVisibility(GONE);
                currentAd = adResponse.adList.get(0);

                mAdLayout.setTongjiParams(currentAd.adId, 4, currentAd.isAnchor);
                mTvPoffTitle.setText(currentAd.title);
                mAdPoffSubTitle.setText(currentAd.subtitle);

                // The lambda reads currentAd at click time, so a later loadOnePicAd that replaces
                // currentAd changes what this click opens.
                mClPoffParent.setOnClickListener(v -> {
                    mAdLayout.openAd(currentAd);
                });
                mAdPoffImg.loadImage(currentAd.imageUrl, R.drawable.shape_common_img_bg);
                poffShown = true;
                // Clearing closedByUser here means the next loadPoffAd call returns early until
                // the user closes through the VIP dialog again.
                closedByUser = false;

                adjustAdLayout();
                return;
            }
        }

        // Reached when adResponse is null, its list is null, or the list is empty.
        loadOnePicAd(userKeyUmengLifeAdServer, bannerPosId);
    }

    //加载单图广告
    public void loadOnePicAd(int userKeyUmengLifeAdServer, String bannerPosId) {
        mTvAdHintOnePic.setVisibility(VISIBLE);
        if (peacockManager == null) {
            peacockManager = PeacockManager.getInstance(context, ThemeColors.peacockAppKey);
        }
        AppPreferences preferences = AppPreferences.getInstance(context);
        AdListBean newAds = AdListBean.parse(peacockManager.getCommonADJSONData(context, userKeyUmengLifeAdServer, bannerPosId), preferences);
        // If the banner fetch yields nothing, currentAd keeps any earlier value, so the feed
        // request may reuse the previous ad.
        if (newAds != null && newAds.adList != null && newAds.adList.size() > 0) {
            currentAd = newAds.adList.get(0);
        }
        
        if (currentAd != null) {
            mAdLayout.setTongjiParams(currentAd.adId, 4, currentAd.isAnchor);
            // FeedLoader later reports back through openAd on success or reportAdEvent. The
            // callback is set right after the request is issued and is cleared on detach.
            adLoader.loadFeed(currentAd);
            adLoader.setCallback(this);
        }else {
            setVisibility(GONE);
        }
    }

    //广告加载成功
    @Override
    public void openAd(AdBean ad) {
        // Marks the load as successful, so reportAdEvent stops hiding the view.
        adLoaded = true;
        setVisibility(View.VISIBLE);
        // Only AdTextBean results are bound to the image sections. Other AdBean types still make
        // the view visible and trigger the exposure check.
        if (ad instanceof AdTextBean) {
            bindLifeAd((AdTextBean) ad);
        }
        adjustAdLayout();
    }

    @Override
    public void reportAdEvent(String event, String ids) {
        // Any event that arrives before openAd hides the view. After a successful openAd, events
        // leave visibility alone.
        if (!adLoaded) {
            setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.ad_close_one_pic_img, R.id.ad_close_three_pic_img, R.id.ad_poff_close_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ad_close_one_pic_img:
            case R.id.ad_close_three_pic_img:
            case R.id.ad_poff_close_img:
                // Users who are logged in with valid sync hide the card directly. That path leaves
                // closedByUser false, so a later loadPoffAd returns early while poffShown is true.
                if (AccountUtils.isLoggedIn(context) && AppInfoManager.getInstance().isSyncValid()) {
                    setVisibility(GONE);
                } else {
                    VipGuideDialog dialog = new VipGuideDialog(context, 0);
                    dialog.setEventIds(-14, 57);
                    dialog.setVipFrom("almanac");
                    // Runs when the dialog closes. It hides the container and all three sections,
                    // and sets closedByUser so loadPoffAd may render again.
                    dialog.setOnCloseListener(() -> {
                        setVisibility(GONE);
                        mClPoffParent.setVisibility(GONE);
                        mLlThreePicParent.setVisibility(GONE);
                        mClOnePicParent.setVisibility(GONE);
                        closedByUser = true;
                    });
                    dialog.show();
                }
                break;
        }
    }

    private void bindLifeAd(AdTextBean adText) {
        if (adText != null) {
            List<String> urls = adText.getImageUrls();
            // Fewer than three URLs selects the one-image layout. For example, 2 URLs shows
            // urls.get(0), and null or 0 URLs falls back to getImgUrl(). Three or more URLs uses
            // the first three in the three-image layout.
            if (urls == null || urls.size() < 3){
                // 单图
                mClOnePicParent.setVisibility(VISIBLE);
                mLlThreePicParent.setVisibility(GONE);
                if (urls != null && !urls.isEmpty()){
                    mAdOnePicImg.loadImage(urls.get(0), R.drawable.shape_common_img_bg);
                }else {
                    mAdOnePicImg.loadImage(adText.getImgUrl(), R.drawable.shape_common_img_bg);
                }
                mTvOnePicAdTitle.setText(adText.getDesc());
                // An empty source icon shows the bundled logo. Otherwise the icon is loaded from
                // its URL with a blank placeholder.
                if (StringUtils.isEmpty(adText.getSourceIcon())) {
                    mAdLogoOnePicImg.setImageResource(R.drawable.logo_liyue);
                }else {
                    mAdLogoOnePicImg.loadImage(adText.getSourceIcon(), R.drawable.blank);
                }
            }else {
                // 三图
                mLlThreePicParent.setVisibility(VISIBLE);
                mClOnePicParent.setVisibility(GONE);
                mEtImg1.loadImage(urls.get(0), R.drawable.shape_common_img_bg);
                mEtImg2.loadImage(urls.get(1), R.drawable.shape_common_img_bg);
                mEtImg3.loadImage(urls.get(2), R.drawable.shape_common_img_bg);
                mTvThreePicAdTitle.setText(adText.getDesc());
                if (StringUtils.isEmpty(adText.getSourceIcon())) {
                    mAdLogoThreePicImg.setImageResource(R.drawable.logo_liyue);
                }else {
                    mAdLogoThreePicImg.loadImage(adText.getSourceIcon(), R.drawable.blank);
                }
            }

            // Stores the bound ad on the layout before the click listener is set. Each click calls
            // the ad's onClicked handler and then reportClick.
            mAdLayout.adBean = adText;
            mAdLayout.setOnClickListener(v -> {
                adText.onClicked(v);
                mAdLayout.reportClick();
            });
        }
    }

    public void adjustAdLayout() {
        // The no-argument Handler posts to the calling thread's looper. The 200 ms delay lets
        // visibility and layout changes settle before exposure is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 顶部偏移 = 44dp + 状态栏高度
                int offset = CalendarUtils.dipToPx(context, 44.0F)+CalendarUtils.getStatusBarHeight(context);
                // The bottom margin comes from the shared ThemeColors.visibleBottom value.
                int margin = ThemeColors.visibleBottom;
                // Exposure is checked only when an ad has been chosen, whether it came from the
                // poff list or the banner list.
                if (currentAd != null) {
                    AdLayoutUtils.checkExposure(mAdLayout, offset, margin);
                }
            }
        }, 200);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Restores the callback removed on detach, so feed results delivered after reattaching
        // reach openAd again.
        if (adLoader != null)
            adLoader.setCallback(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Clears the callback while detached, so feed results that arrive meanwhile do not change
        // this view's visibility or flags.
        if (adLoader != null)
            adLoader.setCallback(null);
    }
}
