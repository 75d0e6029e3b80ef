/*
 * Shows one large advertisement card in the calendar list, or collapses to nothing when there is
 * no ad to show. bindCard receives the card data and hides the card when isSyncValid is true or
 * the bean is null. If an ad is already cached on the data, bindCard redraws it at once. Otherwise
 * it copies the server ad into an AdDex24Bean and either asks FeedLoader for a feed ad (when the
 * title or banner is empty) or shows the server ad directly. This object is the loader's
 * FeedCallback: openAd caches the ad on the card data, makes the card visible and fills the views
 * by ad type, while reportAdEvent(String, String) hides the card.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ad.FeedLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/***
 * 大图广告页
 */
public class CalendarBigAdCard extends ETADLayout implements FeedLoader.FeedCallback {
    @BindView(R.id.native_ad_container)
    FrameLayout mNativeAdContainer;
    @BindView(R.id.big_ad_layout)
    ETADLayout mBigAdLayout;
    @BindView(R.id.big_ad_title_txt)
    TextView mBigAdTxt;
    @BindView(R.id.big_ad_img)
    ETNetworkImageView mBigAdImg;
    @BindView(R.id.big_ad_logo_img)
    ETNetworkImageView mBigAdLogoImg;
    @BindView(R.id.big_ad_source_txt)
    TextView mBigAdSourceTxt;
    @BindView(R.id.big_ad_tag_txt)
    TextView mBigAdTagTxt;

    private CalendarCardBean cardBean;

    public CalendarBigAdCard(Context context) {
        this(context, null);
    }

    public CalendarBigAdCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because FeedLoader is built from it by a cast that throws
     * for any other Context. The layout is inflated into this view before ButterKnife binds the
     * fields, so the bound views exist before mBigAdImg is read below.
     */
    public CalendarBigAdCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_big_ad, this, true));
        adLoader = new FeedLoader((Activity) context);
        adLoader.setCallback(this);
        FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) mBigAdImg.getLayoutParams();
        // The image height is 40% of the screen width. For example, a 1080 px wide screen gives
        // (int) 432.0 = 432 px.
        itemParams.height = (int) (ThemeColors.screenWidth * 0.4f);
        // The card starts collapsed and appears only once openAd runs.
        hideAdContainer();
    }

    /**
     * Server id of the ad, assigned only when bindCard builds a request bean. reportAdEvent passes
     * it to mBigAdLayout's event parameters.
     */
    private long adId;
    private Context context;
    private FeedLoader adLoader;

    /**
     * Any exception thrown here, including a ClassCastException when bean.data is not a
     * CalendarCardAdBean, is caught below. The card is then hidden and the message logged.
     */
    public void bindCard(CalendarCardBean bean) {
        try {
            if (AppInfoManager.getInstance().isSyncValid() || bean == null || AppInfoManager.getInstance().isSyncValid()) {
                hideAdContainer();
                return;
            }
            cardBean = bean;
            CalendarCardAdBean calendarCardAdBean = (CalendarCardAdBean) bean.data;
            // A missing ad returns without hiding, so the card keeps whatever visibility it had
            // before.
            if (calendarCardAdBean == null || calendarCardAdBean.ad == null)
                return;
            // The card is collapsed only if no ad has been bound to this data yet. A card that
            // already showed an ad stays visible while it is bound again.
            if (!calendarCardAdBean.hasBindAd) {
                hideAdContainer();
            }
            // A null mAdsBean means nothing is cached yet. Only this path loads or shows the ad
            // fresh and sets the event parameters.
            if (calendarCardAdBean.mAdsBean == null) {
                AdDex24Bean dexBean = new AdDex24Bean();
                dexBean.appVersion = calendarCardAdBean.ad.ad_id;
                adId = calendarCardAdBean.ad.id;
                dexBean.sdkType = calendarCardAdBean.ad.sdk_type;
                dexBean.downloadUrl = calendarCardAdBean.ad.backup_ad_id;
                dexBean.appId = calendarCardAdBean.ad.backup_sdk;
                dexBean.title = calendarCardAdBean.ad.title;
                dexBean.banner = calendarCardAdBean.ad.banner;
                dexBean.actionUrl = calendarCardAdBean.ad.action_url;
                // An empty title or banner means the server ad cannot be drawn on its own, so a
                // feed ad is requested. Its result comes back through openAd or
                // reportAdEvent(String, String).
                if (StringUtils.isEmptyOrNull(dexBean.title) || StringUtils.isEmptyOrNull(dexBean.banner)) {
                    adLoader.loadFeed(dexBean);
                } else {
                    openAd(calendarCardAdBean.ad);
                }
                reportAdEvent();
                return;
            }
            // An ad cached by an earlier openAd on this data is redrawn without reloading it or
            // resetting the event parameters.
            openAd(calendarCardAdBean.mAdsBean);
        } catch (Exception e) {
            hideAdContainer();
            Logger.error(e.getMessage());
        }
    }

    /**
     * Sets the event parameters on the card itself and separately on the inner mBigAdLayout using
     * adId. When cardBean is set, the card's parameters also carry a JSON object such as {"task":
     * module_type}. Without cardBean, the call without arguments is used instead.
     */
    private void reportAdEvent() {
        try {
            JSONObject jsonObject = null;
            if (cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
            if (jsonObject != null) {
                setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
            mBigAdLayout.setEventParams(adId, 99, 0);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showAdContainer() {
        // mNativeAdContainer must sit inside a RelativeLayout, because both show and hide cast its
        // layout params to RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNativeAdContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mNativeAdContainer.setLayoutParams(params);
        setVisibility(VISIBLE);
    }

    /**
     * Sets the container to zero height and zero top margin and makes the card GONE, so it takes
     * no space in the list.
     */
    private void hideAdContainer() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNativeAdContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = 0;
        params.topMargin = 0;
        mNativeAdContainer.setLayoutParams(params);
        setVisibility(GONE);
    }

    /**
     * Repeats, on mBigAdLayout, the AdLayoutUtils.setViewHeight call that openAd makes, but only
     * once an ad is cached on the card data. A failed cast is logged, not thrown.
     */
    public void reportCardView() {
        try {
            if (cardBean != null && cardBean.data != null && ((CalendarCardAdBean) cardBean.data).mAdsBean != null) {
                AdLayoutUtils.setViewHeight(mBigAdLayout, 0, ThemeColors.screenHeight);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The ad type decides the filling: an AdTextBean goes to bindFeedAd and a CardAdBean goes to
     * bindCardAd. Any other type still makes the card visible but leaves the views unfilled.
     * Caching the ad with hasBindAd set lets a later bindCard skip both the loading step and the
     * collapse.
     */
    @Override
    public void openAd(AdBean mAdsBean) {
        try {
            if (cardBean != null && cardBean.data != null) {
                CalendarCardAdBean calendarCardAdBean = (CalendarCardAdBean) cardBean.data;
                calendarCardAdBean.mAdsBean = mAdsBean;
                calendarCardAdBean.hasBindAd = true;
            }
            showAdContainer();
            if (mAdsBean instanceof AdTextBean) {
                bindFeedAd((AdTextBean) mAdsBean);
            }else if(mAdsBean instanceof CalendarCardAdBean.CardAdBean){
                bindCardAd((CalendarCardAdBean.CardAdBean) mAdsBean);
            }
            AdLayoutUtils.setViewHeight(this, 0, ThemeColors.screenHeight);
            AdLayoutUtils.setViewHeight(mBigAdLayout, 0, ThemeColors.screenHeight);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The loader's failure-style callback hides the card for every type and sdkName value, with no
     * retry.
     */
    @Override
    public void reportAdEvent(String type, String sdkName) {
        hideAdContainer();
    }

    /**
     * A server card ad has no source logo, so the logo view is hidden. The tag shows the subtitle,
     * or the R.string.ad text when the subtitle is empty.
     */
    private void bindCardAd(CalendarCardAdBean.CardAdBean cardAdBean){
        if(cardAdBean != null){
            mBigAdLayout.setVisibility(VISIBLE);
            mBigAdImg.loadImage(cardAdBean.banner, R.drawable.shape_common_img_bg, new BlurImageListener());
            mBigAdLogoImg.setVisibility(GONE);
            mBigAdTxt.setText(cardAdBean.title);
            mBigAdTagTxt.setText(StringUtils.isEmptyOrNull(cardAdBean.subtitle) ? context.getString(R.string.ad) : cardAdBean.subtitle);
            // A click first goes to the ad bean and then to the layout's reportClick. The same
            // order is used in bindFeedAd.
            mBigAdLayout.setOnClickListener(view -> {
                cardAdBean.onClicked(view);
                mBigAdLayout.reportClick();
            });
        }
    }

    /**
     * The first entry of getImageUrls is preferred, with getImgUrl used when the list is null or
     * empty. The description goes in the title view and the title goes in the source view. The
     * logo falls back to a bundled drawable when getSourceIcon is empty. The ad is also stored on
     * mBigAdLayout.adBean.
     */
    private void bindFeedAd(AdTextBean feedAd) {
        if (feedAd != null) {
            List<String> imgList = feedAd.getImageUrls();
            mBigAdLayout.setVisibility(VISIBLE);
            if (imgList != null && !imgList.isEmpty()) {
                mBigAdImg.loadImage(imgList.get(0), R.drawable.shape_common_img_bg, new BlurImageListener());
            } else {
                mBigAdImg.loadImage(feedAd.getImgUrl(), R.drawable.shape_common_img_bg, new BlurImageListener());
            }
            mBigAdTxt.setText(feedAd.getDesc());
            mBigAdSourceTxt.setText(feedAd.getTitle());
            mBigAdLogoImg.setVisibility(VISIBLE);
            if (StringUtils.isEmptyOrNull(feedAd.getSourceIcon())) {
                mBigAdLogoImg.setImageResource(R.drawable.logo_liyue);
            } else {
                mBigAdLogoImg.loadImage(feedAd.getSourceIcon(), R.drawable.blank);
            }
            mBigAdTagTxt.setText(R.string.ad);
            mBigAdLayout.setOnClickListener(view -> {
                feedAd.onClicked(view);
                mBigAdLayout.reportClick();
            });
            mBigAdLayout.adBean = feedAd;
        }
    }

    /**
     * After the picture loads, it is scaled down by a factor of 10 and blurred with radius 8. The
     * result becomes the image view's own background, so a blurred copy of the picture sits behind
     * it. A failed load leaves the background unchanged.
     */
    private class BlurImageListener implements ETNetImageView.ImageLoadListener {

        @Override
        public void onLoadSuccess(ETNetImageView view) {
            try {
                Bitmap bitmap = BitmapUtils.scaleDown(view.getImageBitmap(), 10);
                bitmap = BitmapUtils.blur(bitmap, 8, true);
                // setBackground is used above API level 16. Otherwise the card falls back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    mBigAdImg.setBackground(new BitmapDrawable(bitmap));
                } else {
                    mBigAdImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String ignored) {
        }
    }

    /**
     * Users who are logged in and have sync enabled close the card at once. Everyone else is shown
     * a VipGuideDialog, and the card is hidden only when that dialog's close listener fires.
     */
    @OnClick({R.id.big_ad_close_img})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.big_ad_close_img) {
            if (AccountUtils.isLoggedIn(context) && AppInfoManager.getInstance().isSyncEnabled()) {
                hideAdContainer();
            } else {
                VipGuideDialog vipGuideDialog = new VipGuideDialog(context,0);
                vipGuideDialog.setEventInfo(-11, 57, 2);
                vipGuideDialog.setVipFrom("weather");
                vipGuideDialog.setOnCloseListener(() -> hideAdContainer());
                vipGuideDialog.show();
            }
        }
    }
}
