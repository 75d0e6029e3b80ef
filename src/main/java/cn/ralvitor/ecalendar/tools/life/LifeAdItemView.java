/*
 * Renders one ad card in the life feed, inflating one of two layouts according to a numeric type.
 * A bound LifeItemBean either supplies its own title, image and download flag, or has ad source
 * "gdt". In that case the card asks the shared AdManager for an ad, and onLoaded stores the result
 * on the bean and calls bindAdView to fill the same views. Successful image loads go through
 * imageLoadListener, which paints a blurred copy behind the picture. onClick dispatches taps on
 * the card, the delete area, the last-read and preferences rows and the text link.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.event.RouteSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.eloader.image.ETNetImageView;

public class LifeAdItemView extends BaseLifeCard implements View.OnClickListener, AdManager.AdLoadListener, LifeListCallback {
    private String imageUrl;
    /**
     * Screen width the image sizes were last computed for; it starts at 0, so the first
     * updateImageSize call applies sizes whenever the screen width is non-zero.
     */
    private int lastWidth;
    protected View rootView;
    private FrameLayout adContainer;
    private LinearLayout rootLayout;
    private ETADLayout adLayout;
    private TextView titleView;
    private ETNetworkImageView imageView;
    private ETNetworkImageView imageBgView;
    private TextView subtitleView;
    private TextView downloadView;
    private TextView countView;
    private TextView contentView;
    private TextView wxView;
    /**
     * Bean currently shown. bindItemView compares it by reference to detect a rebind of the same
     * item, and onLoaded writes the loaded ad, platform and position id back into it.
     */
    private LifeItemBean itemBean;
    /**
     * Obtained lazily from AdManager.getInstance the first time a "gdt" item is bound; bindAdView
     * relies on it already being set.
     */
    private AdManager adManager;
    /**
     * Built on first use by showDownloadDialog and reused afterwards.
     */
    private NoticeDialog2 downloadDialog;
    private RelativeLayout deleteLayout;
    private ETNetworkImageView adLogoView;
    /**
     * The view shown or hidden as the card content; bindItem picks rootLayout when the layout has
     * one, otherwise adLayout.
     */
    private View dataView;

    /**
     * Layout variant: 1 uses the big-picture layout, while 0 and 2 to 6 use the tags layout. It
     * also selects colors, corner radius, ad load arguments, visible offsets and delete behaviour.
     */
    private int type;

    public LifeAdItemView(Activity activity) {
        this(activity, 1);
    }

    public LifeAdItemView(Activity activity, int type) {
        super(activity);
        this.type = type;
        // Type 1 inflates the big-picture layout; types 0 and 2 through 6 share the tags layout.
        if (type == 1) {
            rootView = inflater.inflate(R.layout.life_big_pic_left, null);
        } else if (type == 0 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            rootView = inflater.inflate(R.layout.life_tags_more_left_pic, null);
        }
        initViews();
    }

    /**
     * lastReadLayout and preferencesLayout are null-checked before use, both here and in
     * bindItemView.
     */
    private void initViews() {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        adContainer = (FrameLayout) rootView.findViewById(R.id.native_ad_container);
        preferencesLayout = (LinearLayout) rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        lastTimeView = (TextView) rootView.findViewById(R.id.tv_last_time);
        adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        imageView = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        adLogoView = (ETNetworkImageView) rootView.findViewById(R.id.img_gdt);
        imageBgView = (ETNetworkImageView) rootView.findViewById(R.id.imageView_bg);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        downloadView = (TextView) rootView.findViewById(R.id.tv_download);
        wxView = (TextView) rootView.findViewById(R.id.tv_wx);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);

        // The card is the listener for all these views, and onClick tells them apart by identity.
        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        deleteLayout.setOnClickListener(this);
        wxView.setOnClickListener(this);

        // Sizes are first applied here, and each bindItem checks them again in case the screen
        // width has changed.
        updateImageSize();

        // Type 1 gets the plain download tag and 3dp rounded corners; every other type gets the
        // red tag and square corners.
        if (type == 1) {
            downloadView.setBackgroundResource(R.drawable.bg_timeline_tag);
            downloadView.setText("下载");
            downloadView.setTextColor(context.getResources().getColor(R.color.color_bcccf3));
            adLayout.setRoundLayoutRadius(CalendarUtils.dipToPx(context, 3.0F));
        } else {
            downloadView.setBackgroundResource(R.drawable.bg_timeline_tag_red);
            downloadView.setText("立即下载");
            downloadView.setTextColor(context.getResources().getColor(R.color.color_e14d31));
            adLayout.setRoundLayoutRadius(0);
        }

        // Type 1 falls through all three branches and keeps the layout's default count color.
        if (type == 0 || type == 3 || type == 5 || type == 6) {
            countView.setTextColor(context.getResources().getColor(R.color.gray3));
        } else if (type == 2) {
            countView.setTextColor(context.getResources().getColor(R.color.color_BABABA));
        } else if (type == 4) {
            countView.setTextColor(context.getResources().getColor(R.color.white_70));
        }

        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
    }

    /**
     * Example at 1080px wide and 3x density: spacing = (1080 - 108) / 3 = 324. Width = 1080 - 324
     * - 90 = 666 and height = 666 * 7 / 16 = 291. For type 1, width = 1080 - 324 - 36 = 720 and
     * height = 315.
     */
    private void updateImageSize() {
        int screenWidth = ThemeColors.screenWidth;
        if (screenWidth != lastWidth) {
            lastWidth = screenWidth;
            int spacing = (screenWidth - CalendarUtils.dipToPx(context, 36.0F)) / 3;
            int width = screenWidth - spacing - CalendarUtils.dipToPx(context, 30.0F);
            if (type == 1) {
                width = screenWidth - spacing - CalendarUtils.dipToPx(context, 12.0F);
            }
            // A 16:7 aspect ratio; integer division truncates the height.
            int height = width * 7 / 16;
            // The background spans the full width at the picture's height, while the picture
            // itself gets the computed width.
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            imageBgView.setLayoutParams(bgParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(params);
        }
    }

    /**
     * itemBean must already be bound, since it is dereferenced here. When an ad bean is present,
     * its ad type is appended to args through CalendarUtils.appendAdType before the position info
     * is set.
     */
    public void bindAdInfo(String area, String pos, String args) {
        if (itemBean.adBean != null) {
            String adType = CalendarUtils.appendAdType(args, itemBean.adBean.getAdType());
            adLayout.setPosInfo(area, pos, adType);
        } else {
            adLayout.setPosInfo(area, pos, args);
        }
    }

    /**
     * Forwarded unchanged to adLayout for its page-view statistics.
     */
    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    public void setNeedTongji(boolean isNeedTongji) {
        adLayout.setIsNeedTongji(isNeedTongji);
    }

    /**
     * Rechecks image sizing before each bind, because the screen width may have changed since the
     * last one.
     */
    public void bindItem(LifeItemBean bean, int pos, int index) {
        updateImageSize();
        if (rootLayout == null) {
            bindItemView(bean, pos, index, adLayout);
        } else {
            bindItemView(bean, pos, index, rootLayout);
        }
    }

    public void bindItemView(LifeItemBean bean, int pos, int index, View dataView) {
        try {
            // Hides the ad logo and text link first, so a reused card does not keep a previous
            // ad's extras.
            adLogoView.setVisibility(View.GONE);
            wxView.setVisibility(View.GONE);
            position = pos;
            this.dataView = dataView;

            if (lastReadLayout != null && lastTimeView != null) {
                lastTimeView.setText(formatLastReadTime(bean.lastReadTime) + context.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(bean.showLastRead ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                preferencesLayout.setVisibility(bean.showPreferences ? View.VISIBLE : View.GONE);
            }

            imageView.setIsRecyclerView(isRecyclerView);
            imageBgView.setIsRecyclerView(isRecyclerView);
            // Same bean instance again: stats, delete visibility and static content are left as
            // they are. A "gdt" item still requests its ad again, and any other item returns with
            // its views unchanged.
            if (itemBean == bean) {
                if (itemBean.adSource.equals("gdt")) {
                    if (adManager == null) {
                        adManager = AdManager.getInstance(context);
                    }
                    // The "baidu" platform goes through onAdRequest with 2. Others go through
                    // loadAd with the bean's load style, passing 2 for type 3 and 0 otherwise.
                    if (bean.adPlatform.equals("baidu")) {
                        adManager.onAdRequest(itemBean.adBean, this, bean.adPlatform, bean.adPosId, 2);
                    } else {
                        adManager.loadAd(itemBean.adBean, this, bean.adPlatform, bean.adPosId, bean.adLoadStyle, type == 3 ? 2 : 0);
                    }
                }
                return;
            }

            itemBean = bean;
            adLayout.setTongjiParams(itemBean.id, index, itemBean.statsTag);
            adLayout.setThirdStats(itemBean.thirdViewStats, itemBean.thirdClickStats);
            // A deletable value of 0 uses INVISIBLE rather than GONE, so the delete area keeps its
            // space.
            deleteLayout.setVisibility(itemBean.deletable==0 ? View.INVISIBLE : View.VISIBLE);

            // For ad items, dataView is not made visible here; bindAdView shows it once onLoaded
            // delivers a result.
            if (itemBean.adSource.equals("gdt")) {
                if (adManager == null) {
                    adManager = AdManager.getInstance(context);
                }
                if (bean.adPlatform.equals("baidu")) {
                    adManager.onAdRequest(itemBean.adBean, this, bean.adPlatform, bean.adPosId, 2);
                } else {
                    adManager.loadAd(itemBean.adBean, this, bean.adPlatform, bean.adPosId, bean.adLoadStyle, type == 3 ? 2 : 0);
                }
            } else {
                this.dataView.setVisibility(View.VISIBLE);
                // A downloadType of 1 shows the download tag and the download prompt; any other
                // value shows the "more" prompt instead.
                if (itemBean.downloadType == 1) {
                    downloadView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText("立即下载\n抢先体验");
                    }
                } else {
                    downloadView.setVisibility(View.GONE);
                    if (contentView != null) {
                        contentView.setText("更多精彩\n点击查看");
                    }
                }
                if (TextUtils.isEmpty(itemBean.title)) {
                    // INVISIBLE keeps the title's space so the card height stays stable.
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(itemBean.title);
                }
                // Only the first URL is displayed; it is remembered in imageUrl.
                if (itemBean.imageUrls != null && itemBean.imageUrls.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageBgView.setVisibility(View.VISIBLE);
                    imageUrl = bean.imageUrls.get(0);
                    imageView.loadImage(itemBean.imageUrls.get(0), -1, imageLoadListener);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    imageBgView.setVisibility(View.INVISIBLE);
                }
            }

            // The subtitle is applied on both the ad and the non-ad path.
            if (!TextUtils.isEmpty(bean.subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(bean.subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any failure while binding hides the card content rather than showing a half-filled
            // card.
            this.dataView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onLoaded after the ad bean has been stored on itemBean. A null ad hides the
     * content, and exceptions are only logged, leaving the views partly updated.
     */
    protected void bindAdView() {
        try {
            if (itemBean.adBean != null) {
                adLayout.setOnClickListener(this);
                // Types other than 1 and 3 pass a top offset of 46dp plus the status bar height
                // and the screen height as the bottom. Types 1 and 3 use MainDataPagerView's card
                // offsets.
                if (type != 1 && type != 3) {
                    adManager.bindAdToLayout(itemBean.adBean, adLayout,
                            CalendarUtils.dipToPx(context, 46.0F) + CalendarUtils.getStatusBarHeight(context),
                            ThemeColors.screenHeight);
                } else {
                    adManager.bindAdToLayout(itemBean.adBean, adLayout, MainDataPagerView.cardTopOffset, MainDataPagerView.cardBottomOffset);
                }

                dataView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // The description is preferred for the title; the ad title is still shown in
                // countView for types other than 1.
                if (TextUtils.isEmpty(itemBean.adBean.getDesc())) {
                    titleView.setText(itemBean.adBean.getTitle());
                } else {
                    titleView.setText(itemBean.adBean.getDesc());
                }
                // The logo is picked by the literal ad type. Unmatched types fall back to the ad's
                // source icon URL, and the logo is hidden when that URL is empty.
                if (TextUtils.equals(itemBean.adBean.getAdType(), "gdt")) {
                    adLogoView.setVisibility(View.VISIBLE);
                    adLogoView.setImageResource(R.drawable.gdt_logo);
                } else if (TextUtils.equals(itemBean.adBean.getAdType(), "baidu")) {
                    adLogoView.setVisibility(View.VISIBLE);
                    adLogoView.setImageResource(R.drawable.baidu_logo);
                } else if (TextUtils.equals(itemBean.adBean.getAdType(), "toutiao")) {
                    adLogoView.setVisibility(View.VISIBLE);
                    adLogoView.setImageResource(R.drawable.toutiao_logo);
                } else {
                    if (TextUtils.isEmpty(itemBean.adBean.getSourceIcon())) {
                        adLogoView.setVisibility(View.GONE);
                    } else {
                        adLogoView.setVisibility(View.VISIBLE);
                        adLogoView.loadImage(itemBean.adBean.getSourceIcon(), 0);
                    }
                }
                imageView.setVisibility(View.VISIBLE);
                imageBgView.setVisibility(View.VISIBLE);
                imageUrl = itemBean.adBean.getImgUrl();
                imageView.loadImage(imageUrl, -1, imageLoadListener);
                // An app ad shows the download tag, mirroring downloadType 1 on the non-ad path.
                if (itemBean.adBean.isAPP()) {
                    downloadView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText("立即下载\n抢先体验");
                    }
                } else {
                    downloadView.setVisibility(View.GONE);
                    if (contentView != null) {
                        contentView.setText("更多精彩\n点击查看");
                    }
                }

                if (type == 1) {
                    countView.setVisibility(View.GONE);
                }else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(itemBean.adBean.getTitle());
                }

                // The text link appears only for an AdTextBean whose link text is non-empty.
                if (itemBean.adBean instanceof AdTextBean) {
                    AdTextBean adTextBean = (AdTextBean) itemBean.adBean;
                    if (TextUtils.isEmpty(adTextBean.getWxText())) {
                        wxView.setVisibility(View.GONE);
                    } else {
                        wxView.setVisibility(View.VISIBLE);
                        wxView.setText(adTextBean.getWxText());
                    }
                } else {
                    wxView.setVisibility(View.GONE);
                }

            } else {
                dataView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        // A "gdt" tap is passed to AdManager only once an ad has loaded. Other items with
        // downloadType 1 open directly on a "WIFI" network and ask for confirmation on any other
        // network. onItemClicked runs after every adLayout tap, whichever branch was taken.
        if (v == adLayout) {
            if (itemBean.adSource.equals("gdt")) {
                if (adManager != null && itemBean.adBean != null) {
                    adManager.clickAd(itemBean.adBean, adLayout);
                }
            } else {
                if (itemBean.downloadType == 1) {
                    if (CalendarUtils.getNetworkType(context).equals("WIFI")) {
                        UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                        adLayout.openLifeItemWithListener(itemBean, lifeItemListener);
                    } else {
                        showDownloadDialog();
                    }
                } else {
                    UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                    adLayout.openLifeItemWithListener(itemBean, lifeItemListener);
                }
            }
            onItemClicked();
        } else if (v == deleteLayout) {
            // Type 1 records a close event and removes the item at once; other types open the
            // feedback menu with the bean's tags and reasons.
            if (type == 1) {
                AdEventTracker.trackEvent("close", itemBean.id, 1, 0, "-3.2", "");
                removeItem(itemBean.id);
            } else {
                showDeleteMenu(deleteLayout, itemBean.id, itemBean.feedbackTags, itemBean.feedbackReasons);
            }
        } else if (v == lastReadLayout) {
            onLastReadClick();
        } else if (v == preferencesLayout) {
            onPreferencesClick();
        } else if (v == wxView) {
            // Passes the ad bean, which is null for non-ad items.
            handleWxClick(itemBean.adBean);
        }
    }

    /**
     * The dialog is built once. Its download button reads itemBean when clicked, so it opens
     * whichever item is bound at that moment rather than the one bound when the dialog was built.
     */
    protected void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog2(context);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setFirstButton(context.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                    adLayout.openLifeItemWithListener(itemBean, lifeItemListener);
                }
            });
            downloadDialog.setSecondButton(context.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    public ETNetImageView.ImageLoadListener imageLoadListener = new ETNetImageView.ImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView view) {
            try {
                // blurred, scaled-down copy of the image as background
                Bitmap bitmap = BitmapUtils.scaleDown(imageView.getImageBitmap(), 10);
                bitmap = BitmapUtils.blur(bitmap, 8, true);
                // Newer SDKs use setBackground; older ones fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    imageBgView.setBackground(new BitmapDrawable(bitmap));
                } else {
                    imageBgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String url) {
            // A failed load hides both the picture and its background instead of leaving an empty
            // frame.
            imageView.setVisibility(View.INVISIBLE);
            imageBgView.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void refresh() {
        // Re-registers this card as the AdManager callback so that later results reach it. This
        // does nothing before the first "gdt" bind creates the manager.
        if (adManager != null) {
            adManager.setCallback(this);
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onLoaded(String appId, String posId, AdBean bean) {
        // Results that arrive before any bean is bound are dropped.
        if (itemBean == null) return;
        // Only type 1 cards with a non-null ad post a RouteSlot on the default EventBus before
        // binding.
        if (bean != null && type == 1) {
            RouteSlot routeSlot = new RouteSlot();
            de.greenrobot.event.EventBus.getDefault().post(routeSlot);
        }
        // A null ad is stored as well, and bindAdView then hides the content. The platform and
        // position id are kept so that later rebinds request the ad with them.
        itemBean.adBean = bean;
        itemBean.adPlatform = appId;
        itemBean.adPosId = posId;
        bindAdView();
    }

    @Override
    public void releaseImage() {
        try {
            // Both recycles are in one try block, so a failure on the first one skips the second.
            imageView.recycleImage();
            imageBgView.recycleImage();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onPostAction() {
        // Only type 3 records a close event here, using adLayout's current position string.
        if (type == 3) {
            AdEventTracker.trackEvent("close", itemBean.id, 25, 0, adLayout.getPos(), "");
        }
    }
}
