/*
 * Builds the rotating header banner, which mixes ad pages with countdown pages for notices.
 * setData calls populate, which recycles the previous bitmaps and inflates one page per
 * AdDex24Bean: an ad image with a title when isDownloaded is false, a NoticeCountDownView when it
 * is true. populate then gives the pages to ETBannerView and rebuilds the dot indicator. One
 * listener object built in initViews handles two things: page-selection callbacks from the banner,
 * which move the selected dot, swap the backdrop and rebind ad tracking, and taps forwarded from
 * each page view. On large screens populate keeps raw and blurred bitmaps per page for a blurred
 * backdrop behind the current page; on other screens the backdrop is cleared.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notice.NoticeCountDownView;
import cn.ralvitor.eloader.image.ETNetImageView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 第一部分，包括广告、提醒倒计时、轮播图等等
 */
public class NoticeBannerHolder {
    private Activity activity;
    private View rootView;
    /**
     * Container around the banner. It is hidden when populate gets no items, and it carries the
     * tracking parameters of the ad page selected last.
     */
    private ETADLayout adLayout;
    private LinearLayout indicatorLayout;
    private ETBannerView banner;
    private ImageView bgImage;
    /**
     * Same object as pageClickHandler; refresh calls its onPageSelected again for the banner's
     * current screen.
     */
    private ETBannerView.BannerPageListener bannerListener;
    /** Handles a tap on page i of the banner. */
    private PageClickHandler pageClickHandler;

    private interface PageClickHandler {
        void onPageClick(int position);
    }

    /**
     * Last non-empty list given to populate. A null or empty list hides the banner but leaves this
     * field as it was.
     */
    private ArrayList<AdDex24Bean> items;
    /**
     * Both arrays are allocated together, only on large screens, with one slot per item.
     * recycleBitmaps nulls both together, so blurredBitmaps is non-null whenever rawBitmaps is.
     * blurredBitmaps caches the blur of the matching rawBitmaps slot and is filled when that page
     * is first selected.
     */
    private Bitmap[] rawBitmaps;
    private Bitmap[] blurredBitmaps;

    public View getView() {
        return rootView;
    }

    public NoticeBannerHolder(Activity activity) {
        this.activity = activity;
        initViews();
    }

    public void attachToList(ViewGroup headView, ListView listView) {
        banner.setScrollParents(headView, listView);
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.noticemanager_topic_banner, null);
        adLayout = (ETADLayout) rootView.findViewById(R.id.bannerlayout);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.apps_indicator);
        banner = (ETBannerView) rootView.findViewById(R.id.apps_banner);
        bgImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        // Sizing needs adLayout and bgImage, so it runs only after both are looked up.
        updateLayoutParams();
        banner.setADLongTime(5000);
        // A local abstract class joins the two interfaces, so one anonymous instance can serve as
        // both the banner's page listener and the tap handler.
        abstract class BannerListener implements ETBannerView.BannerPageListener, PageClickHandler {
            public abstract void onPageClick(int position);
        }
        BannerListener listener = new BannerListener() {
            @Override
            public void onPageSelected(int position) {
                // A selection can arrive before the first populate, while items is still null.
                if (items == null) {
                    return;
                }
                setBackgroundBitmap(position);
                int count = items.size();
                if (position >= count) {
                    return;
                }
                // Dots exist only when populate had more than one item. With a single item,
                // getChildAt(0) is null and the loop returns at once, which also skips the ad
                // rebinding below.
                for (int i = 0; i < count; i++) {
                    ImageView child = (ImageView) indicatorLayout.getChildAt(i);
                    if (child == null)
                        return;
                    if (i == position) {// 选中
                        child.setImageResource(R.drawable.banner_point_g_sel);
                    } else {
                        child.setImageResource(R.drawable.banner_point_g_bg);
                    }
                }
                // Only ad pages rebind adLayout's tracking. The position string is "-1.1." plus
                // the one-based page, so page index 2 gives "-1.1.3", and exposure is then checked
                // again. Selecting a countdown page leaves the previous ad's parameters in place.
                if (!items.get(position).isDownloaded) {
                    adLayout.setEventParams(items.get(position).adId, 22, items.get(position).limitHour);
                    adLayout.setPosInfo("", "-1.1." + (position + 1), "");
                    updateAdHeight();
                }

            }

            /** A tap on a page: a countdown opens its notice, an ad opens the ad. */
            public void onPageClick(int position) {
                if (items == null || position >= items.size()) {
                    return;
                }
                if (items.get(position).isDownloaded) {
                    EcalendarNoticeLightBean eb = items.get(position).noticeLightBean;
                    if (eb == null) {
                        return;
                    }
                    // The countdown was computed from the start fields ending in 2, so they are
                    // copied over the plain start fields before the bean is opened; this change
                    // stays on the shared bean.
                    eb.startYear = eb.startYear2;
                    eb.startMonth = eb.startMonth2;
                    eb.startDate = eb.startDate2;
                    new EcalendarItemActions(activity).onItemClick(eb);
                } else {
                    adLayout.openAd(items.get(position));
                }
            }
        };
        bannerListener = listener;
        pageClickHandler = listener;
        // Only the page listener is registered with the banner. Taps reach pageClickHandler
        // through the click listeners that populate sets on each page view.
        banner.setIndicatorListener(bannerListener);
    }

    /**
     * Picks the backdrop for a page: the cached blur if it is not recycled, else a blur of the raw
     * bitmap (stored back into the cache), else nothing. Callers must pass an index below the
     * arrays' length. On small screens both arrays are null, so the backdrop is cleared.
     */
    private void setBackgroundBitmap(int position) {
        Bitmap bitmap = null;
        if (blurredBitmaps != null && blurredBitmaps[position] != null && !blurredBitmaps[position].isRecycled()) {
            bitmap = blurredBitmaps[position];

        } else {
            if (rawBitmaps != null && rawBitmaps[position] != null && !rawBitmaps[position].isRecycled()) {
                try {
                    // A failed blur is logged and leaves bitmap null, so the backdrop is cleared
                    // instead.
                    bitmap = BitmapUtils.blur(rawBitmaps[position], 10, false);
                    blurredBitmaps[position] = bitmap;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        if (bitmap != null) {
            bgImage.setColorFilter(ContextCompat.getColor(activity, R.color.color_222222_40));
            bgImage.setImageBitmap(bitmap);
        } else {
            // Resource id 0 clears the backdrop image.
            bgImage.setImageResource(0);
        }
    }

    /**
     * 根据屏幕尺寸更新banner的宽高
     */
    public void updateLayoutParams() {
        if (adLayout != null) {
            ViewGroup.LayoutParams params = adLayout.getLayoutParams();
            // Only FrameLayout parameters are adjusted; with any other parent type the banner
            // keeps its size.
            if (params instanceof FrameLayout.LayoutParams) {
                ViewGroup.LayoutParams bgParams = bgImage.getLayoutParams();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                // The banner keeps a 67:16 width-to-height ratio. Large screens fix the height at
                // a fifth of the screen: a screen height of 1920 gives h = 384 and w = 384 * 67 /
                // 16 = 1608. Other screens fix the width at the screen width minus the
                // common_len_60px dimension: a 1080 px screen with a 60 px dimension gives width
                // 1020 and height 16 * 1020 / 67 = 243 after integer division. The backdrop copies
                // only the height.
                if (isLargeScreen()) {
                    int h = ThemeColors.screenHeight / 5;
                    int w = h * 67 / 16;//比例67:16
                    lp.height = h;
                    lp.width = w;
                    bgParams.height = h;
                } else {
                    int px60 = activity.getResources().getDimensionPixelSize(R.dimen.common_len_60px);
                    lp.width = ThemeColors.screenWidth - px60;
                    lp.height = 16 * lp.width / 67;//比例67:16
                    bgParams.height = lp.height;
                }
                // The banner is centered in its frame, so when its width is not tied to the
                // screen, the leftover space splits evenly on both sides.
                lp.gravity = Gravity.CENTER;
            }
        }

    }

    /**
     * 重新计算尺寸并刷新数据
     */
    public void refresh() {
        if (adLayout != null) {
            // Posted to the view's message queue, so the work runs later on the UI thread. It
            // resizes the banner, then repopulates from the current items, which recycles the
            // bitmaps and rebuilds every page. Finally it replays selection of the current screen
            // to restore the dot, backdrop and ad tracking.
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateLayoutParams();
                    setData(items);
                    if (bannerListener != null) {
                        bannerListener.onPageSelected(banner.getmCurrentScreen());
                    }
                }
            });
        }
    }


    /**
     * 开启定时自动轮播
     */
    public void startAutoPlay() {
        banner.startAutoScroll();
    }

    /**
     * 停止定时自动轮播
     */
    public void stopAutoPlay() {
        banner.stopAutoScroll();
    }

    public void setVisible(boolean visible) {
        // Hides or shows only the banner and the backdrop; a later populate with items makes
        // adLayout visible again.
        adLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        bgImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setData(ArrayList<AdDex24Bean> items) {
        populate(items);
    }

    /**
     * 填充数据
     */
    private void populate(ArrayList<AdDex24Bean> noticeList) {
        // Old bitmaps are dropped first. Load callbacks from earlier pages write only into the
        // array they were started with.
        recycleBitmaps();
        // Empty input returns after recycling, so the old pages and indicator dots stay inside the
        // hidden layout.
        if (noticeList == null || noticeList.size() == 0) {
            adLayout.setVisibility(View.GONE);
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        items = noticeList;
        int count = items.size();
        if (count > 0) {
            View[] views = new View[count];

            // Bitmap arrays exist only on large screens. On other screens rawBitmaps stays null,
            // loaded images are not kept, and the backdrop stays empty.
            if (isLargeScreen()) {
                blurredBitmaps = new Bitmap[count];
                rawBitmaps = new Bitmap[count];
            }

            for (int i = 0; i < count; i++) {
                AdDex24Bean temp = items.get(i);
                if (!temp.isDownloaded) { //广告
                    views[i] = LayoutInflater.from(activity).inflate(R.layout.noticemanager_head_banner_item_view, null);
                    ETNetworkImageView iv_image = (ETNetworkImageView) views[i].findViewById(R.id.iv_bg);
                    TextView tv_title = (TextView) views[i].findViewById(R.id.tv_title);
                    // Captured with this populate's array for the async callback, which may fire
                    // after a later populate has replaced or nulled rawBitmaps.
                    final Bitmap[] loadBitmaps = rawBitmaps;
                    final int index = i;
                    // A successful load stores the loaded bitmap in this page's slot of the
                    // captured array. A failed load leaves the slot null, so that page gets no
                    // backdrop.
                    iv_image.loadImage(temp.banner, -1, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadFailed(ETNetImageView imageView, String loadUrl) {

                        }

                        @Override
                        public void onLoadSuccess(ETNetImageView iamgeView) {
                            if (loadBitmaps != null)
                                loadBitmaps[index] = iamgeView.getImageBitmap();
                        }
                    });
                    // TextUtils.isEmpty treats null as empty, so a missing title also hides the
                    // label.
                    if (TextUtils.isEmpty(temp.title)) {
                        tv_title.setVisibility(View.GONE);
                    } else {
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(temp.title + "");
                    }

                } else {
                    // Countdown pages use the bg_timebar drawable as their raw backdrop, decoded
                    // only when the arrays exist.
                    views[i] = LayoutInflater.from(activity).inflate(R.layout.noticemanager_head_banner_countdown_view, null);
                    if (rawBitmaps != null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_timebar);
                        rawBitmaps[i] = bitmap;
                    }
                    NoticeCountDownView ncv = (NoticeCountDownView) views[i].findViewById(R.id.ncd_countdown);
                    if (temp.noticeLightBean != null) {
                        // The Calendar starts at the current time and takes the target date and
                        // time with seconds set to 0; Calendar.set leaves the milliseconds at
                        // their current value. Months are stored one-based and Calendar expects
                        // zero-based, hence the -1.
                        Calendar calendar = Calendar.getInstance();
                        if (temp.noticeLightBean.isNormal == 1) {
                            //公历
                            calendar.set(temp.noticeLightBean.startYear2, temp.noticeLightBean.startMonth2 - 1, temp.noticeLightBean.startDate2, temp.noticeLightBean.startHour2, temp.noticeLightBean.startMinute2, 0);
                        } else {
                            // When isNormal is not 1, the stored date is converted with
                            // nongliToGongli, whose result holds year, month and day in its first
                            // three slots.
                            CnNongLiManager c = new CnNongLiManager();
                            long[] gl = c.nongliToGongli(temp.noticeLightBean.startYear2, temp.noticeLightBean.startMonth2, temp.noticeLightBean.startDate2, false);
                            calendar.set((int) gl[0], (int) gl[1] - 1, (int) gl[2], temp.noticeLightBean.startHour2, temp.noticeLightBean.startMinute2, 0);
                        }
                        // The suffix stays empty except in two cases. For subCatId 1003 or 1004
                        // with a non-zero yearOffset, it is getYearCountText of startYear2 minus
                        // yearOffset. For 5019 it is a fixed text.
                        String age = "";
                        if (temp.noticeLightBean.subCatId == 1003) {
                            if (temp.noticeLightBean.yearOffset != 0) {
                                age = CalendarUtils.getYearCountText(temp.noticeLightBean.startYear2 - temp.noticeLightBean.yearOffset, temp.noticeLightBean.subCatId);
                            }
                        } else if (temp.noticeLightBean.subCatId == 1004) {
                            if (temp.noticeLightBean.yearOffset != 0) {
                                age = CalendarUtils.getYearCountText(temp.noticeLightBean.startYear2 - temp.noticeLightBean.yearOffset, temp.noticeLightBean.subCatId);
                            }
                        } else if (temp.noticeLightBean.subCatId == 5019) {
                            age = "起飞";
                        }
                        // The title is the notice_time string, a space, the notice title and the
                        // suffix.
                        ncv.setTitle(activity.getResources().getString(R.string.notice_time) + " " + temp.noticeLightBean.title + age);
                        ncv.setTime(calendar.getTimeInMillis());
                    } else {
                        // Without a notice bean the page shows only the label, and no time is set.
                        ncv.setTitle(activity.getResources().getString(R.string.notice_time));
                    }
                }
            }

            for (int i = 0; i < views.length; i++) {
                if (views[i] == null) {
                    continue;
                }
                final int page = i;
                // Each listener keeps its own page index and forwards through pageClickHandler, so
                // a tap reaches onPageClick with the page it was built for.
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageClickHandler != null) {
                            pageClickHandler.onPageClick(page);
                        }
                    }
                });
            }
            banner.setVisibility(View.VISIBLE);
            banner.setADCustomView(views);

            // An ad on the first page gets its tracking set here with "-1.1.1", matching the
            // one-based scheme in onPageSelected, and its exposure is checked 100 ms later.
            if (count > 0 && !items.get(0).isDownloaded) {
                adLayout.setEventParams(items.get(0).adId, 22, items.get(0).limitHour);
                adLayout.setPosInfo("", "-1.1.1", "");
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAdHeight();
                    }
                }, 100);
            }
        }

        // The indicator is rebuilt on every non-empty populate: one dot per page, only when there
        // are two or more pages, with the first dot selected.
        indicatorLayout.removeAllViews();
        if (count > 1) {
            // Each dot gets 2 dp of padding on its left and right.
            int dp2 = CalendarUtils.dipToPx(ApplicationManager.appContext, 2);
            for (int i = 0; i < count; i++) {
                ImageView icon = new ImageView(activity);
                if (i == 0) {
                    icon.setImageResource(R.drawable.banner_point_g_sel);
                } else {
                    icon.setImageResource(R.drawable.banner_point_g_bg);
                }
                icon.setPadding(dp2, 0, dp2, 0);
                indicatorLayout.addView(icon);
            }
        }
    }

    /**
     * Only blurred bitmaps are recycled; raw entries, which are loaded page images or decoded
     * drawables, are just dropped. The backdrop is cleared first, so it is no longer showing a
     * blurred bitmap when that bitmap is recycled.
     */
    private void recycleBitmaps() {
        if (blurredBitmaps != null) {
            bgImage.setImageResource(0);
            for (Bitmap temp : blurredBitmaps) {
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
            }
        }
        rawBitmaps = null;
        blurredBitmaps = null;
    }

    public void updateAdHeight() {
        try {
            // Exposure is checked for the band from the status bar height plus 46 dp down to the
            // screen height; any exception is logged and ignored.
            int indicatorHeight = CalendarUtils.dipToPx(activity, 46);
            int top = CalendarUtils.getStatusBarHeight(activity) + indicatorHeight;
            int bottom = ThemeColors.screenHeight;
            AdLayoutUtils.checkExposure(adLayout, top, bottom);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /** A tablet-sized screen (size class large or above); the banner is then sized by height. */
    private boolean isLargeScreen() {
        int size = activity.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
