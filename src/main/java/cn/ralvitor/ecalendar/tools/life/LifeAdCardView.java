/*
 * Shows one ad card in the life feed. The card has a three-image layout and a single-image layout,
 * and only one of them is visible at a time. bindItem or bindItemWithView stores the item and asks
 * the shared AdManager for an ad, passing this card as the listener. AdManager answers through
 * onLoaded, which copies the result into the item and calls bindAdContent to pick a layout and
 * fill it. Clicks, deletes and close tracking then act on whichever of the two layouts
 * bindAdContent left visible, so both layouts are kept in step with the same tag, subject and
 * source values.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.bus.event.LifeItemLongClickEvent;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.List;

public class LifeAdCardView extends BaseLifeCard implements View.OnClickListener, AdManager.AdLoadListener, LifeListCallback {
    private TextView tvMoreTitle;
    private ETNetworkImageView imgMore0;
    private ETNetworkImageView imgMore1;
    private ETNetworkImageView imgMore2;
    private ETADLayout moreAdLayout;
    private AdManager adRequestManager;

    /**
     * Last screen width the image sizes were computed for; it starts at 0, so the first
     * adjustImageSizes call always computes them.
     */
    private int screenWidth;
    private int imageWidth;
    /**
     * Style code given by the caller; it picks the text colours, the ad load mode, the visibility
     * bounds passed to bindAdToLayout and whether close events are tracked.
     */
    private int style;

    private TextView tvOneTitle;
    private ETADLayout oneAdLayout;
    private RelativeLayout rlImage;
    private ETNetworkImageView imgGdt;
    private ETNetworkImageView imgOne;
    private TextView tvMoreDownload;
    private TextView tvMoreSubtitle;
    private TextView tvMoreCount;
    private TextView tvMoreFrom;
    private TextView tvMoreSubject;
    private RelativeLayout rlMoreDel;
    private ETNetworkImageView imgGdtMore;
    private TextView tvOneDownload;
    private TextView tvOneSubtitle;
    private TextView tvOneCount;
    private TextView tvOneFrom;
    private TextView tvOneSubject;
    private RelativeLayout rlOneDel;
    private TextView tvMoreWx;
    private TextView tvOneWx;
    private FrameLayout flRoot;
    private LinearLayout llRoot;
    private View moreBottomView;
    private View oneBottomView;
    private View rootView;
    /**
     * Container that bindAdContent shows or hides; bindItem passes llRoot here, and
     * bindItemWithView sets it before item, so it is non-null whenever item is.
     */
    private View itemView;
    private FrameLayout nativeAdContainer;
    /**
     * Item currently bound; it stays null until the first bind, and onLoaded, the long-click
     * handler and the delete menu all read it.
     */
    private LifeItemBean item;

    public LifeAdCardView(Activity activity, int style) {
        super(activity);
        this.style = style;
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        // Inflated with no parent, so the host must attach the view returned by getRootView
        // itself.
        rootView = inflater.inflate(R.layout.life_kuaima_ad_card, null);
        llRoot = (LinearLayout) rootView.findViewById(R.id.ll_root);
        nativeAdContainer = (FrameLayout) rootView.findViewById(R.id.native_ad_container);
        preferencesLayout = (LinearLayout) rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        lastTimeView = (TextView) rootView.findViewById(R.id.tv_last_time);

        flRoot = (FrameLayout) rootView.findViewById(R.id.fl_root);

        moreAdLayout = (ETADLayout) rootView.findViewById(R.id.layout_more);
        tvMoreTitle = (TextView) rootView.findViewById(R.id.tv_more_title);
        imgMore0 = (ETNetworkImageView) rootView.findViewById(R.id.imageView0);
        imgMore1 = (ETNetworkImageView) rootView.findViewById(R.id.imageView1);
        imgMore2 = (ETNetworkImageView) rootView.findViewById(R.id.imageView2);
        moreBottomView = rootView.findViewById(R.id.layout_more_buttom);
        tvMoreDownload = (TextView) moreBottomView.findViewById(R.id.tv_download);
        tvMoreSubtitle = (TextView) moreBottomView.findViewById(R.id.tv_subtitle);
        tvMoreCount = (TextView) moreBottomView.findViewById(R.id.tv_count);
        tvMoreFrom = (TextView) moreBottomView.findViewById(R.id.tv_from);
        tvMoreSubject = (TextView) moreBottomView.findViewById(R.id.tv_subject);
        rlMoreDel = (RelativeLayout) moreBottomView.findViewById(R.id.rl_del);
        imgGdtMore = (ETNetworkImageView) rootView.findViewById(R.id.img_gdt_more);
        tvMoreWx = (TextView) moreBottomView.findViewById(R.id.tv_wx);

        oneAdLayout = (ETADLayout) rootView.findViewById(R.id.layout_one);
        tvOneTitle = (TextView) rootView.findViewById(R.id.tv_one_title);
        rlImage = (RelativeLayout) rootView.findViewById(R.id.rl_image);
        imgGdt = (ETNetworkImageView) rootView.findViewById(R.id.img_gdt);
        imgOne = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        oneBottomView = rootView.findViewById(R.id.layout_one_buttom);
        tvOneDownload = (TextView) oneBottomView.findViewById(R.id.tv_download);
        tvOneSubtitle = (TextView) oneBottomView.findViewById(R.id.tv_subtitle);
        tvOneCount = (TextView) oneBottomView.findViewById(R.id.tv_count);
        tvOneFrom = (TextView) oneBottomView.findViewById(R.id.tv_from);
        tvOneSubject = (TextView) oneBottomView.findViewById(R.id.tv_subject);
        rlOneDel = (RelativeLayout) oneBottomView.findViewById(R.id.rl_del);
        tvOneWx = (TextView) oneBottomView.findViewById(R.id.tv_wx);

        // Sizes must be set before any image loads, so this runs once here and again on each bind
        // in case the screen width changed.
        adjustImageSizes();

        // Both subject tags get the same rounded background, with matching fill and border
        // colours, because exactly one layout is shown per ad.
        CalendarUtils.setRoundBackground(tvMoreSubject, 2, activity.getResources().getColor(R.color.color_e14d31)
                , activity.getResources().getColor(R.color.color_e14d31));
        CalendarUtils.setRoundBackground(tvOneSubject, 2, activity.getResources().getColor(R.color.color_e14d31)
                , activity.getResources().getColor(R.color.color_e14d31));

        // Styles 0, 3, 5 and 6 share one palette, 2 and 4 each have their own, and any other style
        // keeps the colours from the layout file.
        if (style == 0 || style == 3 || style == 5 || style == 6) {
            tvMoreTitle.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            tvMoreCount.setTextColor(activity.getResources().getColor(R.color.gray3));
            tvMoreFrom.setTextColor(activity.getResources().getColor(R.color.gray3));

            tvOneTitle.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            tvOneCount.setTextColor(activity.getResources().getColor(R.color.gray3));
            tvOneFrom.setTextColor(activity.getResources().getColor(R.color.gray3));
        } else if (style == 2) {
            tvMoreTitle.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            tvMoreCount.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            tvMoreFrom.setTextColor(activity.getResources().getColor(R.color.color_BABABA));

            tvOneTitle.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            tvOneCount.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            tvOneFrom.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (style == 4) {
            tvMoreTitle.setTextColor(activity.getResources().getColor(R.color.white));
            tvMoreCount.setTextColor(activity.getResources().getColor(R.color.white_70));
            tvMoreFrom.setTextColor(activity.getResources().getColor(R.color.white_70));

            tvOneTitle.setTextColor(activity.getResources().getColor(R.color.white));
            tvOneCount.setTextColor(activity.getResources().getColor(R.color.white_70));
            tvOneFrom.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        rlOneDel.setOnClickListener(this);
        rlMoreDel.setOnClickListener(this);
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }

        oneAdLayout.setOnClickListener(this);
        moreAdLayout.setOnClickListener(this);

        tvOneWx.setOnClickListener(this);
        tvMoreWx.setOnClickListener(this);

        // A long press anywhere on the card posts the bound item and style on the EventBus. It
        // returns true even before an item is bound, so the press is always consumed and never
        // falls through to the click handlers.
        flRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    de.greenrobot.event.EventBus.getDefault().post(new LifeItemLongClickEvent(item, style));
                }
                return true;
            }
        });
    }

    /**
     * Splits the screen width minus 36dp into three image slots with a 113:74 aspect ratio. For
     * example, a 1080px screen where 36dp is 108px gives (1080-108)/3 = 324px wide and 324*74/113
     * = 212px high. The second and third images get a 3dp left gap, and the single-image frame is
     * given the same size.
     */
    private void adjustImageSizes() {
        if (ThemeColors.screenWidth != screenWidth) {
            screenWidth = ThemeColors.screenWidth;
            imageWidth = (screenWidth - CalendarUtils.dipToPx(activity, 36.0f)) / 3;
            int imageHeight = imageWidth * 74 / 113;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            layoutParams.leftMargin = 0;
            imgMore0.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            layoutParams.leftMargin = CalendarUtils.dipToPx(activity, 3.0f);
            imgMore1.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            layoutParams.leftMargin = CalendarUtils.dipToPx(activity, 3.0f);
            imgMore2.setLayoutParams(layoutParams);

            // The single-image frame's existing params object is edited in place rather than
            // replaced, so it takes the same width and height as one slot of the three-image row.
            RelativeLayout.LayoutParams layoutParamsOne = (RelativeLayout.LayoutParams) rlImage.getLayoutParams();
            layoutParamsOne.width = imageWidth;
            layoutParamsOne.height = imgMore0.getLayoutParams().height;
        }
    }

    /**
     * Needs a bound item, because it reads item.adBean. When an ad is already present, its type is
     * appended to args before both layouts receive the same position info.
     */
    public void bindAdInfo(String area, String pos, String args) {
        if (item.adBean != null) {
            args = CalendarUtils.appendAdType(args, item.adBean.getAdType());
            moreAdLayout.setPosInfo(area, pos, args);
            oneAdLayout.setPosInfo(area, pos, args);
        } else {
            moreAdLayout.setPosInfo(area, pos, args);
            oneAdLayout.setPosInfo(area, pos, args);
        }
    }

    public void setPvAddType(int type) {
        moreAdLayout.setItemPvAddType(type);
        oneAdLayout.setItemPvAddType(type);
    }

    public void setNeedTongji(boolean needTongji) {
        moreAdLayout.setIsNeedTongji(needTongji);
        oneAdLayout.setIsNeedTongji(needTongji);
    }

    /**
     * Refreshes the image sizes and then binds into llRoot, which becomes the container hidden or
     * shown in bindAdContent.
     */
    public void bindItem(final LifeItemBean item, final int position, int sourceType) {
        adjustImageSizes();
        bindItemWithView(item, position, sourceType, llRoot);
    }

    /**
     * The last-read and preference rows are updated on every call. Both logo views and both text
     * buttons are reset to GONE so stale values from the previous ad don't show before the new ad
     * arrives.
     */
    public void bindItemWithView(final LifeItemBean item, final int position, int sourceType, View view) {
        if (lastReadLayout != null && lastTimeView != null) {
            lastTimeView.setText(formatLastReadTime(item.lastReadTime) + activity.getString(R.string.str_last_read_time));
            lastReadLayout.setVisibility(item.showLastRead ? View.VISIBLE : View.GONE);
        }

        if (preferencesLayout != null) {
            preferencesLayout.setVisibility(item.showPreferences ? View.VISIBLE : View.GONE);
        }

        imgGdt.setVisibility(View.GONE);
        imgGdtMore.setVisibility(View.GONE);

        tvOneWx.setVisibility(View.GONE);
        tvMoreWx.setVisibility(View.GONE);

        imgOne.setIsRecyclerView(isRecyclerView);
        imgMore0.setIsRecyclerView(isRecyclerView);
        imgMore1.setIsRecyclerView(isRecyclerView);
        imgMore2.setIsRecyclerView(isRecyclerView);

        this.itemView = view;
        this.position = position;
        // Rebinding the same item object only asks for the ad again, because the stats, delete and
        // tag views already hold this item's values. Style 3 loads with mode 2, and every other
        // style loads with mode 0.
        if (this.item == item) {
            if (adRequestManager == null)
                adRequestManager = AdManager.getInstance(activity);
            adRequestManager.loadAd(this.item.adBean, this, item.adResId, item.adAreaId
                    , item.adExtra, style == 3 ? 2 : 0);

        } else {
            // A new item resets the stats parameters, third-party stats URLs and delete buttons on
            // both layouts. An item whose deletable is 0 hides its delete button but keeps its
            // space (INVISIBLE, not GONE).
            this.item = item;
            moreAdLayout.setTongjiParams(this.item.itemId, sourceType, this.item.statsExtra);
            moreAdLayout.setThirdStats(item.pvStatsUrls, item.clickStatsUrls);
            oneAdLayout.setTongjiParams(this.item.itemId, sourceType, this.item.statsExtra);
            oneAdLayout.setThirdStats(item.pvStatsUrls, item.clickStatsUrls);

            rlMoreDel.setVisibility(this.item.deletable == 0 ? View.INVISIBLE : View.VISIBLE);
            rlOneDel.setVisibility(this.item.deletable == 0 ? View.INVISIBLE : View.VISIBLE);

            if (adRequestManager == null)
                adRequestManager = AdManager.getInstance(activity);

            adRequestManager.loadAd(this.item.adBean, this, item.adResId, item.adAreaId
                    , item.adExtra, style == 3 ? 2 : 0);

            // A tag of at most two characters goes in the subtitle view, and a longer tag goes in
            // the count view. For example, a one-character tag shows as a subtitle, while a
            // four-character tag replaces the view count.
            if (!TextUtils.isEmpty(item.tag)) {
                if (item.tag.length() <= 2) {
                    tvMoreSubtitle.setVisibility(View.VISIBLE);
                    tvMoreCount.setVisibility(View.GONE);
                    tvMoreSubtitle.setText(item.tag);

                    tvOneSubtitle.setVisibility(View.VISIBLE);
                    tvOneCount.setVisibility(View.GONE);
                    tvOneSubtitle.setText(item.tag);
                } else {
                    tvMoreSubtitle.setVisibility(View.GONE);
                    tvMoreCount.setVisibility(View.VISIBLE);
                    tvMoreCount.setText(item.tag);

                    tvOneSubtitle.setVisibility(View.GONE);
                    tvOneCount.setVisibility(View.VISIBLE);
                    tvOneCount.setText(item.tag);
                }
            } else {
                // With no tag, a positive view count is formatted into the count string. A count
                // of zero or less hides both views.
                if (item.viewCount > 0) {
                    tvMoreSubtitle.setVisibility(View.GONE);
                    tvMoreCount.setVisibility(View.VISIBLE);
                    tvMoreCount.setText(activity.getString(R.string.str_tag_see_num, CalendarUtils.formatCount(item.viewCount)));

                    tvOneSubtitle.setVisibility(View.GONE);
                    tvOneCount.setVisibility(View.VISIBLE);
                    tvOneCount.setText(activity.getString(R.string.str_tag_see_num, CalendarUtils.formatCount(item.viewCount)));
                } else {
                    tvMoreSubtitle.setVisibility(View.GONE);
                    tvMoreCount.setVisibility(View.GONE);

                    tvOneSubtitle.setVisibility(View.GONE);
                    tvOneCount.setVisibility(View.GONE);
                }
            }

            // The subject view only toggles visibility; its text comes from the layout, not from
            // item.subject.
            if (!TextUtils.isEmpty(item.subject)) {//主题
                tvMoreSubject.setVisibility(View.VISIBLE);

                tvOneSubject.setVisibility(View.VISIBLE);
            } else {
                tvMoreSubject.setVisibility(View.GONE);

                tvOneSubject.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs from onLoaded after the ad result is stored in item. Any exception while filling the
     * views hides the whole card instead of leaving it half bound, and a null ad also hides it.
     */
    private void bindAdContent() {
        try {
            if (item.adBean != null) {
                // Click listeners are set again here so that each loaded ad starts with this card
                // handling clicks on both layouts.
                oneAdLayout.setOnClickListener(this);
                moreAdLayout.setOnClickListener(this);

                itemView.setVisibility(View.VISIBLE);

                int adStyle = 0;//0.three 1.one
                List<String> list = item.adBean.getImageArray();
                // Three or more images pick the three-image layout. Fewer images, an empty list or
                // no list pick the single-image layout. This makes the list.get(0..2) calls below
                // reachable only when at least three images exist.
                if (list != null && list.size() != 0) {
                    if (list.size() >= 3) {
                        adStyle = 0;
                        moreAdLayout.setVisibility(View.VISIBLE);
                        oneAdLayout.setVisibility(View.GONE);
                    } else {
                        adStyle = 1;
                        moreAdLayout.setVisibility(View.GONE);
                        oneAdLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    adStyle = 1;
                    moreAdLayout.setVisibility(View.GONE);
                    oneAdLayout.setVisibility(View.VISIBLE);
                }

                // Styles 1 and 3 pass the pager's card offsets as the pixel bounds. Other styles
                // pass a top of 46dp plus the status bar height and a bottom equal to the screen
                // height.
                if (style == 1 || style == 3) {
                    adRequestManager.bindAdToLayout(item.adBean, adStyle == 0 ? moreAdLayout : oneAdLayout
                            , MainDataPagerView.cardTopOffset, MainDataPagerView.cardBottomOffset);
                } else {
                    adRequestManager.bindAdToLayout(item.adBean, adStyle == 0 ? moreAdLayout : oneAdLayout
                            , CalendarUtils.dipToPx(activity, 46.0f) + CalendarUtils.getStatusBarHeight(activity)
                            , ThemeColors.screenHeight);
                }

                // Three known ad-type strings each get a bundled logo on both layouts. Any other
                // type shows its own source icon from a URL, or no logo when it has none.
                if (TextUtils.equals(item.adBean.getAdType(), "gdt")) {
                    imgGdt.setVisibility(View.VISIBLE);
                    imgGdt.setImageResource(R.drawable.gdt_logo);

                    imgGdtMore.setVisibility(View.VISIBLE);
                    imgGdtMore.setImageResource(R.drawable.gdt_logo);
                } else if (TextUtils.equals(item.adBean.getAdType(), "baidu")) {
                    imgGdt.setVisibility(View.VISIBLE);
                    imgGdt.setImageResource(R.drawable.baidu_logo);

                    imgGdtMore.setVisibility(View.VISIBLE);
                    imgGdtMore.setImageResource(R.drawable.baidu_logo);
                } else if (TextUtils.equals(item.adBean.getAdType(), "toutiao")) {
                    imgGdt.setVisibility(View.VISIBLE);
                    imgGdt.setImageResource(R.drawable.toutiao_logo);

                    imgGdtMore.setVisibility(View.VISIBLE);
                    imgGdtMore.setImageResource(R.drawable.toutiao_logo);
                } else {
                    if (TextUtils.isEmpty(item.adBean.getSourceIcon())) {
                        imgGdt.setVisibility(View.GONE);

                        imgGdtMore.setVisibility(View.GONE);
                    } else {
                        imgGdt.setVisibility(View.VISIBLE);

                        imgGdtMore.setVisibility(View.VISIBLE);
                        imgGdt.loadImage(item.adBean.getSourceIcon(), 0);

                        imgGdtMore.loadImage(item.adBean.getSourceIcon(), 0);
                    }
                }

                // The headline prefers the description and falls back to the title when the
                // description is empty.
                if (TextUtils.isEmpty(item.adBean.getDesc())) {
                    tvMoreTitle.setText(item.adBean.getTitle());
                    tvOneTitle.setText(item.adBean.getTitle());
                } else {
                    tvMoreTitle.setText(item.adBean.getDesc());
                    tvOneTitle.setText(item.adBean.getDesc());
                }

                // This runs only when adStyle is 0, which the check above ties to a list of at
                // least three images.
                if (adStyle == 0) {
                    //三图
                    imgMore0.loadImage(list.get(0), -1);
                    imgMore1.loadImage(list.get(1), -1);
                    imgMore2.loadImage(list.get(2), -1);
                } else {
                    //单图
                    String cloudUrl = item.adBean.getIconUrl();
                    String imgUrl;
                    // The single image uses the first list entry when present, or else the ad's
                    // image URL when there is no list. Each of these falls back to the icon URL
                    // when it is empty or null.
                    if (list != null && list.size() != 0) {
                        if (!StringUtils.isEmptyOrNull(list.get(0))) {
                            imgUrl = list.get(0);
                        } else {
                            imgUrl = cloudUrl;
                        }
                        imgOne.loadImage(imgUrl, -1);
                    } else {
                        if (!StringUtils.isEmptyOrNull(item.adBean.getImgUrl())) {
                            imgUrl = item.adBean.getImgUrl();
                        } else {
                            imgUrl = cloudUrl;
                        }
                        imgOne.loadImage(imgUrl, -1);
                    }
                }

                // The download label is shown only for ads that report themselves as apps.
                if (item.adBean.isAPP()) {
                    tvMoreDownload.setVisibility(View.VISIBLE);

                    tvOneDownload.setVisibility(View.VISIBLE);
                } else {
                    tvMoreDownload.setVisibility(View.GONE);

                    tvOneDownload.setVisibility(View.GONE);
                }

                // The source line shows the ad title cut to at most 8 characters by the length
                // filter, so a 12-character title shows its first 8.
                tvMoreFrom.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                tvMoreFrom.setVisibility(View.VISIBLE);
                tvMoreFrom.setText(item.adBean.getTitle());

                tvOneFrom.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                tvOneFrom.setVisibility(View.VISIBLE);
                tvOneFrom.setText(item.adBean.getTitle());

                // Only text-type beans can carry the extra button text. An empty value hides the
                // button, and any other bean type hides it too.
                if (item.adBean instanceof AdTextBean) {
                    AdTextBean textBean = (AdTextBean) item.adBean;
                    if (TextUtils.isEmpty(textBean.getWxText())) {
                        tvOneWx.setVisibility(View.GONE);
                        tvMoreWx.setVisibility(View.GONE);
                    } else {
                        tvOneWx.setVisibility(View.VISIBLE);
                        tvMoreWx.setVisibility(View.VISIBLE);

                        tvOneWx.setText(textBean.getWxText());
                        tvMoreWx.setText(textBean.getWxText());
                    }
                } else {
                    tvOneWx.setVisibility(View.GONE);
                    tvMoreWx.setVisibility(View.GONE);
                }

            } else {
                itemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on either ad layout reports the click for each layout that is visible. Since
        // bindAdContent shows only one, a single click is reported, and then the shared item click
        // handling runs.
        if (v == moreAdLayout || v == oneAdLayout) {
            if (adRequestManager != null && item.adBean != null) {
                if (moreAdLayout.getVisibility() == View.VISIBLE) {
                    adRequestManager.clickAd(item.adBean, moreAdLayout);
                }
                if (oneAdLayout.getVisibility() == View.VISIBLE) {
                    adRequestManager.clickAd(item.adBean, oneAdLayout);
                }
            }
            onItemClicked();
        } else if (v == rlMoreDel || v == rlOneDel) {
            // The delete menu is anchored to the delete button of whichever layout is visible,
            // using the item's id and dislike data.
            if (moreAdLayout.getVisibility() == View.VISIBLE) {
                showDeleteMenu(rlMoreDel, item.itemId, item.dislikeReasons, item.dislikeSource);
            }
            if (oneAdLayout.getVisibility() == View.VISIBLE) {
                showDeleteMenu(rlOneDel, item.itemId, item.dislikeReasons, item.dislikeSource);
            }
        } else if (v == lastReadLayout) {
            onLastReadClick();
        } else if (v == preferencesLayout) {
            onPreferencesClick();
        } else if (v == tvOneWx || v == tvMoreWx) {
            handleWxClick(item.adBean);
        }
    }

    /**
     * Results that arrive before any item is bound are dropped. Otherwise the ad and its resource
     * and area ids are stored on the item, so a later rebind of the same item passes them back to
     * loadAd.
     */
    @Override
    public void onLoaded(String adResId, String adAreaId, AdBean bean) {
        if (item != null) {
            item.adBean = bean;
            item.adResId = adResId;
            item.adAreaId = adAreaId;
            bindAdContent();
        }
    }

    /**
     * Registers this card with AdManager as its callback again. It has no effect until a bind has
     * created the manager.
     */
    @Override
    public void refresh() {
        if (adRequestManager != null) {
            adRequestManager.setCallback(this);
        }
    }

    /**
     * Recycles images only in the layout currently shown. Errors are printed rather than thrown.
     */
    @Override
    public void releaseImage() {
        try {
            if (oneAdLayout.getVisibility() == View.VISIBLE) {
                imgOne.recycleImage();
            }

            if (moreAdLayout.getVisibility() == View.VISIBLE) {
                imgMore0.recycleImage();
                imgMore1.recycleImage();
                imgMore2.recycleImage();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    // 上报关闭事件
    @Override
    protected void onPostAction() {
        // Close events are tracked only for style 3, and once for each visible layout, using that
        // layout's position.
        if (style != 3) {
            return;
        }
        if (moreAdLayout.getVisibility() == View.VISIBLE) {
            AdEventTracker.trackEvent("close", item.itemId, 25, 0,
                    moreAdLayout.getPos(), "");
        }
        if (oneAdLayout.getVisibility() == View.VISIBLE) {
            AdEventTracker.trackEvent("close", item.itemId, 25, 0,
                    oneAdLayout.getPos(), "");
        }
    }

}
