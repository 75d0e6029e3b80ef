/*
 * Renders one entry of a life/news feed as a card, showing either an ordinary article or a
 * third-party native ad. The constructor picks a layout by displayStyle, and findViews looks up
 * views, sets text colours and wires listeners. bindItem then sizes the image area and fills the
 * card through bindItemToView. For entries whose sourceType is "gdt", bindItemToView only requests
 * an ad from AdManager with this card as listener, and the card is filled later in onLoaded via
 * bindAdView. currentItem is the shared state read by binding, clicks, the download dialog, ad
 * callbacks and close tracking.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.event.RouteSlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.eloader.image.ETNetImageView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 卡片显示类
 */
public class CardItemView extends BaseLifeCard implements View.OnClickListener, AdManager.AdLoadListener, LifeListCallback {
    /**
     * The view whose visibility shows or hides the whole card; bindItem sets it to rootLayout when
     * the layout has one, otherwise to adLayout.
     */
    protected View itemView;
    protected ETADLayout adLayout;
    protected RelativeLayout deleteLayout;
    protected TextView titleView;
    protected ETNetworkImageView imageView;
    protected ETNetworkImageView adLogoImage;
    protected TextView wxView;
    protected TextView subtitleView;
    protected TextView subjectView;
    protected TextView fromView;
    protected TextView countView;
    private LinearLayout downloadLayout;
    protected LinearLayout bottomLayout;
    protected ImageView deleteImage;
    protected View rootView;
    /**
     * Obtained lazily from AdManager.getInstance the first time an ad entry is bound; stays null
     * for cards that only ever show articles.
     */
    protected AdManager adManager;

    /**
     * Built on the first download prompt and reused afterwards, so its button handlers read
     * currentItem at click time rather than at creation.
     */
    protected NoticeDialog2 adDialog;

    /**
     * Last item bound. bindItemToView compares it by reference to detect that the same ad entry is
     * being bound again.
     */
    protected LifeItemBean currentItem;

    /**
     * 0 and 2–6 use the big-picture layout, 1 uses the timeline ad layout; it also selects text
     * colours, ad request type and click/close behaviour.
     */
    private int displayStyle;
    /**
     * 0 gives a 16:9 content area with centre-cropped image; 1 gives a 7:16 area with fit-centre
     * image over a blurred copy of itself.
     */
    private int layoutStyle;
    private FrameLayout nativeAdContainer;
    private RelativeLayout.LayoutParams bigLayoutParams;
    private RelativeLayout.LayoutParams smallLayoutParams;

    private FrameLayout videoLayout;
    private FrameLayout contentLayout;
    /**
     * Screen width the cached layout params were built for; it starts at 0, so the first
     * updateImageSize builds them unless ThemeColors.screenWidth is also 0.
     */
    private int lastScreenWidth;
    private int imageWidth;

    private LinearLayout rootLayout;

    public CardItemView(Activity activity) {
        // Defaults to the 16:9 layout and display style 0.
        this(activity, 0);
    }

    public CardItemView(Activity activity, int layoutStyle) {
        this(activity, layoutStyle, 0);
    }

    public CardItemView(Activity activity, int layoutStyle, int displayStyle) {
        super(activity);
        this.layoutStyle = layoutStyle;
        this.displayStyle = displayStyle;
        // Styles 0 and 2–6 share one layout and differ only in colours and behaviour; style 1 has
        // its own layout.
        if (displayStyle == 0 || displayStyle == 2 || displayStyle == 3 || displayStyle == 4 || displayStyle == 5 || displayStyle == 6) {
            rootView = inflater.inflate(R.layout.life_big_picture_style_t, null);
        } else if (displayStyle == 1) {
            rootView = inflater.inflate(R.layout.life_timeline_big_ad_style_1, null);
        }

        // findViews reads from rootView, so it must run after the inflate above.
        findViews();
    }

    /**
     * Some layouts may lack the last-read or preferences panels, which is why those two are
     * null-checked before a listener is attached.
     */
    protected void findViews() {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        preferencesLayout = (LinearLayout) rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        lastTimeView = (TextView) rootView.findViewById(R.id.tv_last_time);
        nativeAdContainer = (FrameLayout) rootView.findViewById(R.id.native_ad_container);
        adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        videoLayout = (FrameLayout) rootView.findViewById(R.id.fl_video);
        imageView = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_subtitle);
        subjectView = (TextView) rootView.findViewById(R.id.tv_subject);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.ll_download);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        deleteImage = (ImageView) rootView.findViewById(R.id.img_del);
        adLogoImage = (ETNetworkImageView) rootView.findViewById(R.id.img_gdt);
        wxView = (TextView) rootView.findViewById(R.id.tv_wx);

        // Style 1 gets no colour override here and keeps the colours from its own layout.
        if (displayStyle == 0 || displayStyle == 3 || displayStyle == 5 || displayStyle == 6) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            countView.setTextColor(activity.getResources().getColor(R.color.gray3));
            fromView.setTextColor(activity.getResources().getColor(R.color.gray3));
        } else if (displayStyle == 2) {
            titleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (displayStyle == 4) {
            titleView.setTextColor(activity.getResources().getColor(R.color.white));
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
            fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        // Must run after contentLayout is looked up, since it sets that view's layout params.
        updateImageSize();

        adLayout.setOnDestroyListener(this);
        deleteLayout.setOnClickListener(this);
        wxView.setOnClickListener(this);
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the params only when the screen width has changed. Example: width 1080 and
     * dipToPx(30) giving 90 yields imageWidth 990, big height 990*9/16 = 556 and small height
     * 990*7/16 = 433 after integer division.
     */
    private void updateImageSize() {
        if (ThemeColors.screenWidth != lastScreenWidth) {
            lastScreenWidth = ThemeColors.screenWidth;

            imageWidth = lastScreenWidth - CalendarUtils.dipToPx(activity, 30.0F);

            int bigHeight = imageWidth * 9 / 16;
            bigLayoutParams = new RelativeLayout.LayoutParams(imageWidth, bigHeight);
            int smallHeight = imageWidth * 7 / 16;
            smallLayoutParams = new RelativeLayout.LayoutParams(imageWidth, smallHeight);

            // A layoutStyle other than 0 or 1 leaves contentLayout with its layout-defined size.
            if (layoutStyle == 0) {
                contentLayout.setLayoutParams(bigLayoutParams);
            } else if (layoutStyle == 1) {
                contentLayout.setLayoutParams(smallLayoutParams);
            }
        }
    }

    /**
     * Reads currentItem, so it only works after bindItem. When an ad is attached, the ad type is
     * appended to args before it is handed to adLayout.
     */
    public void bindAdInfo(String area, String pos, String args) {
        if (currentItem.adBean != null) {
            String source = CalendarUtils.appendAdType(args, currentItem.adBean.getAdType());
            adLayout.setPosInfo(area, pos, source);
        } else {
            adLayout.setPosInfo(area, pos, args);
        }
    }

    public void setPvAddType(int style) {
        adLayout.setItemPvAddType(style);
    }

    public void bindItem(LifeItemBean item, int position, int pos) {
        // Called on every bind so a width change since the last bind resizes the content area
        // before the views are filled.
        updateImageSize();

        if (rootLayout == null) {
            bindItemToView(item, position, pos, adLayout);
        } else {
            bindItemToView(item, position, pos, rootLayout);
        }
    }

    /**
     * Resets per-item state first because a recycled card may still show the ad logo or wx button
     * from a previous ad.
     */
    public void bindItemToView(LifeItemBean item, int position, int pos, View view) {
        this.itemView = view;
        this.position = position;
        this.adLogoImage.setVisibility(View.GONE);
        wxView.setVisibility(View.GONE);

        // Style 3 resets the title colour and then greys it for items already read, so a recycled
        // card does not keep another item's grey title.
        if (displayStyle == 3) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
        }

        // sourceType must be non-null here and below, since equals is called on it.
        if (!item.sourceType.equals("gdt") && displayStyle == 3 && isRead("" + item.id)) {
            titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
        }

        if (lastReadLayout != null && lastTimeView != null) {
            // The formatted last-read time is followed by a fixed suffix string; the panel is only
            // visible when showLastRead is set.
            lastTimeView.setText(formatLastReadTime(item.lastReadTime) + activity.getString(R.string.str_last_read_time));
            lastReadLayout.setVisibility(item.showLastRead ? View.VISIBLE : View.GONE);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setVisibility(item.showPreferences ? View.VISIBLE : View.GONE);
        }

        imageView.setIsRecyclerView(isRecyclerView);

        // Rebinding the same ad item only re-requests the ad and returns, skipping the stats,
        // delete-flag and text setup already done on the first bind.
        if (currentItem == item && item.sourceType.equals("gdt")) {
            if (adManager == null) {
                adManager = AdManager.getInstance(activity);
            }

            // Baidu goes through onAdRequest with a fixed type 2. Other sources use loadAd with
            // type 6 for style 3 or 6 with the big layout and a source containing "gdt", type 2
            // for any other style-3 case, else 0. Example: style 3, layoutStyle 1, source "gdt"
            // gives 2.
            if (item.adSource.equals("baidu")) {
                adManager.onAdRequest(currentItem.adBean, this, item.adSource, item.adPositionId, 2);
            } else {
                int adType = 0;
                if ((displayStyle == 3 || displayStyle == 6) && layoutStyle == 0 && item.adSource.contains("gdt")) {
                    adType = 6;
                } else if (displayStyle == 3) {
                    adType = 2;
                }
                adManager.loadAd(currentItem.adBean, this,
                        item.adSource, item.adPositionId, item.adParam,
                        adType);
            }
            return;
        }

        // Assigned only after the same-item check above, so that check compares against the
        // previous item.
        currentItem = item;

        adLayout.setEventParams(item.id, pos, item.statsType);
        adLayout.setThirdStats(item.thirdViewStats, item.thirdClickStats);

        // INVISIBLE rather than GONE keeps the delete button's space when deletion is not allowed.
        deleteLayout.setVisibility(currentItem.deleteFlag == 0 ? View.INVISIBLE : View.VISIBLE);

        // For ads the text and image are not filled here; onLoaded calls bindAdView once the ad
        // arrives.
        if (item.sourceType.equals("gdt")) {
            if (adManager == null) {
                adManager = AdManager.getInstance(activity);
            }

            if (item.adSource.equals("baidu")) {
                adManager.onAdRequest(currentItem.adBean, this, item.adSource, item.adPositionId, 2);
            } else {
                int adType = 0;
                if ((displayStyle == 3 || displayStyle == 6) && layoutStyle == 0 && item.adSource.contains("gdt")) {
                    adType = 6;
                } else if (displayStyle == 3) {
                    adType = 2;
                }
                adManager.loadAd(currentItem.adBean, this,
                        item.adSource, item.adPositionId, item.adParam,
                        adType);
            }
        } else {
            // Ordinary article path: the card is shown at once and filled from the item's own
            // fields.
            adLayout.setOnClickListener(this);
            itemView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);

            if (item.downloadType == 1) {
                downloadLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.title)) {
                // INVISIBLE keeps the title's height so cards without a title keep the same
                // layout.
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.title);
            }

            // Only the first image URL is shown; with none the image view collapses.
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                loadImage(item.imageUrls.get(0));
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.source)) {
                // Clears the 8-character limit that bindAdView puts on this view; without it a
                // recycled ad card would truncate the article source.
                fromView.setFilters(new InputFilter[]{});
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(item.source);
            } else {
                fromView.setVisibility(View.GONE);
            }

        }

        //显示阅读量或作者
        if (!TextUtils.isEmpty(item.tagText)) {
            // Tags of at most two characters go in subtitleView and longer ones in countView; e.g.
            // a 2-character tag shows as a subtitle, a 5-character one replaces the view count.
            if (item.tagText.length() <= 2) {
                subtitleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                subtitleView.setText(item.tagText);
            } else {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(item.tagText);
            }
        } else if (item.viewCount > 0) {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(activity.getString(R.string.str_tag_see_num, CalendarUtils.formatCount((long) item.viewCount)));
        } else {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }

        //话题
        if (TextUtils.isEmpty(item.subject)) {
            if (TextUtils.isEmpty(item.topicName)) {
                subjectView.setVisibility(View.GONE);
            } else {
                subjectView.setVisibility(View.VISIBLE);
                subjectView.setText(item.topicName);
                // topicColor must be hex digits without the '#', e.g. "FF6600" becomes #FF6600;
                // Color.parseColor throws on anything else and this method does not catch it.
                int color = Color.parseColor("#" + item.topicColor);
                subjectView.setTextColor(color);
                CalendarUtils.setRoundBackground(subjectView
                        , 1
                        , color
                        , color
                        , activity.getResources().getColor(R.color.trans)
                        , activity.getResources().getColor(R.color.trans)
                        , CalendarUtils.dipToPx(activity, 2.0F));
            }
        } else {
            subjectView.setText(R.string.subject);
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setTextColor(activity.getResources().getColor(R.color.color_E80000));
            CalendarUtils.setRoundBackground(subjectView
                    , 1
                    , activity.getResources().getColor(R.color.color_E80000)
                    , activity.getResources().getColor(R.color.color_E80000)
                    , activity.getResources().getColor(R.color.trans)
                    , activity.getResources().getColor(R.color.trans)
                    , CalendarUtils.dipToPx(activity, 2.0F));
        }

    }

    /**
     * Fills the card from currentItem.adBean after an ad load; adManager is already set because
     * the request was made through it. A null adBean hides the card. Any exception is printed and
     * leaves the card partly bound.
     */
    protected void bindAdView() {
        try {
            if (currentItem.adBean != null) {
                adLayout.setOnClickListener(this);

                // Styles 1 and 3 pass the pager's card offsets; other styles pass 46dp plus the
                // status bar height and the screen height.
                if (displayStyle == 1 || displayStyle == 3) {
                    adManager.bindAdToLayout(currentItem.adBean, adLayout,
                            MainDataPagerView.cardTopOffset,
                            MainDataPagerView.cardBottomOffset);
                } else {
                    adManager.bindAdToLayout(currentItem.adBean, adLayout,
                            CalendarUtils.dipToPx(activity, 46.0F) + CalendarUtils.getStatusBarHeight(activity),
                            ThemeColors.screenHeight);
                }
                adLayout.setOnClickListener(this);

                itemView.setVisibility(View.VISIBLE);

                titleView.setVisibility(View.VISIBLE);
                // The ad description is preferred as the headline; the ad title then goes into
                // fromView below.
                if (TextUtils.isEmpty(currentItem.adBean.getDesc())) {
                    titleView.setText(currentItem.adBean.getTitle());
                } else {
                    titleView.setText(currentItem.adBean.getDesc());
                }

                // The three named networks get a bundled logo; any other ad type shows its own
                // source icon, or no logo when it has none.
                if (TextUtils.equals(currentItem.adBean.getAdType(), "gdt")) {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(R.drawable.gdt_logo);
                } else if (TextUtils.equals(currentItem.adBean.getAdType(), "baidu")) {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(R.drawable.baidu_logo);
                } else if (TextUtils.equals(currentItem.adBean.getAdType(), "toutiao")) {
                    adLogoImage.setVisibility(View.VISIBLE);
                    adLogoImage.setImageResource(R.drawable.toutiao_logo);
                } else {
                    if (TextUtils.isEmpty(currentItem.adBean.getSourceIcon())) {
                        adLogoImage.setVisibility(View.GONE);
                    } else {
                        adLogoImage.setVisibility(View.VISIBLE);
                        adLogoImage.loadImage(currentItem.adBean.getSourceIcon(), 0);
                    }
                }

                videoLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                loadImage(currentItem.adBean.getImgUrl());

                // App-install ads show the download strip.
                if (currentItem.adBean.isAPP()) {
                    downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.GONE);
                }

                // The 8-character length filter applies to the setText that follows, so long ad
                // titles are cut to 8 characters.
                fromView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(currentItem.adBean.getTitle());

                // Only AdTextBean ads can carry wx text; all other ads keep the button hidden.
                if (currentItem.adBean instanceof AdTextBean) {
                    AdTextBean adTextBean = ((AdTextBean) currentItem.adBean);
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

                itemView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The scale type follows layoutStyle; a failed load hides the image view entirely.
     */
    private void loadImage(String imgUrl) {
        if (layoutStyle == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (layoutStyle == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        imageView.loadImage(imgUrl, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadFailed(ETNetImageView iv, String url) {
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSuccess(ETNetImageView iv) {
                try {
                    // For the small layout, the loaded bitmap is scaled down and blurred via
                    // BitmapUtils and set as the view's background, filling the space FIT_CENTER
                    // leaves around the image.
                    if (layoutStyle == 1) {
                        // 用模糊后的图片作为背景
                        Bitmap bitmap = imageView.getImageBitmap();
                        bitmap = BitmapUtils.scaleDown(bitmap, 10);
                        bitmap = BitmapUtils.blur(bitmap, 8, true);

                        // API levels 16 and below use the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT > 16) {
                            imageView.setBackground(new BitmapDrawable(bitmap));
                        } else {
                            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view with the card's fields.
     */
    @Override
    public void onClick(View v) {
        if (v == adLayout) {
            // Ad clicks are forwarded only once an ad has loaded; before that the tap still counts
            // through onItemClicked.
            if (currentItem.sourceType.equals("gdt")) {
                if (adManager != null && currentItem.adBean != null) {
                    adManager.clickAd(currentItem.adBean, adLayout);
                }
            } else {
                // The title is greyed and the item marked read before opening, so the read state
                // is shown even if the open is delayed by the dialog.
                if (displayStyle == 3) {
                    titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
                }

                markRead("" + currentItem.id);

                // Items with downloadType 1 open directly only on WIFI; on any other network the
                // user must confirm in the download dialog.
                if (currentItem.downloadType == 1) {
                    if (CalendarUtils.getNetworkType(activity).equals("WIFI")) {
                        UmengEventHelper.onEventsStart(activity, "read","postClick");
                        adLayout.openLifeItemWithListener(currentItem, lifeItemListener);
                    }else{
                        showDownloadDialog();
                    }
                } else {
                    UmengEventHelper.onEventsStart(activity, "read","postClick");
                    adLayout.openLifeItemWithListener(currentItem, lifeItemListener);
                }
            }
            // Runs for both ads and articles, whatever the branch above did.
            onItemClicked();
        } else if (v == deleteLayout) {
            // Style 1 records a close event and removes the item at once; other styles show a
            // delete menu with the item's source and extra data.
            if (displayStyle == 1) {
                AdEventTracker.trackEvent("close", currentItem.id, 1, 0, "-3.2", "");
                removeItem(currentItem.id);
            } else {
                showDeleteMenu(deleteLayout, currentItem.id, currentItem.source, currentItem.deleteExtra);
            }
        } else if (v == lastReadLayout) {
            onLastReadClick();
        } else if (v == preferencesLayout) {
            onPreferencesClick();
        } else if (v == wxView) {
            handleWxClick(currentItem.adBean);
        }
    }

    /**
     * The download button opens whichever item is current when it is pressed; the cancel button
     * only dismisses.
     */
    protected void showDownloadDialog() {
        if (adDialog == null) {
            adDialog = new NoticeDialog2(activity);
            adDialog.setTitle(R.string.notice2);
            adDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            adDialog.setFirstButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEventHelper.onEventsStart(activity, "read","postClick");
                    adLayout.openLifeItemWithListener(currentItem, lifeItemListener);
                }
            });
            adDialog.setSecondButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adDialog.dismiss();
                }
            });
        }

        adDialog.show();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Re-registers this card as AdManager's callback; cards that never requested an ad have no
     * manager and do nothing.
     */
    @Override
    public void refresh() {
        if (adManager != null) {
            adManager.setCallback(this);
        }
    }

    /**
     * Ignored when no item has been bound. The result is stored on currentItem, including a null
     * ad, which bindAdView turns into a hidden card.
     */
    @Override
    public void onLoaded(String from, String positionId, AdBean adBean) {
        if (currentItem != null) {
            // Only style 1 posts a RouteSlot on the default EventBus, and only for a non-null ad.
            if (adBean != null && displayStyle == 1) {
                RouteSlot loadedEvent = new RouteSlot();
                de.greenrobot.event.EventBus.getDefault().post(loadedEvent);
            }

            currentItem.adBean = adBean;
            currentItem.adSource = from;
            currentItem.adPositionId = positionId;

            bindAdView();
        }
    }

    /**
     * Exceptions from recycling are printed and swallowed.
     */
    @Override
    public void releaseImage() {
        try {
            imageView.recycleImage();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only style 3 records a close event, using the position string held by adLayout.
     */
    @Override
    protected void onPostAction() {
        if (displayStyle == 3) {
            AdEventTracker.trackEvent("close", currentItem.id, 25, 0, adLayout.getPos(), "");
        }
    }

}
