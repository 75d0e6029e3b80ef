/*
 * Builds and drives the header of a wish-garden screen: a paged banner of wish pages, a level bar,
 * praise and manure (shifei) buttons, left and right arrows, and first-use guides. Callers push
 * data in through setWishData, prependWishes, updateWishItem, markShifeiDone and showEmpty, and
 * each of these keeps the shared wishData list, the pager and the header widgets in step. Page
 * changes go from the pager listener into bindWish, which redraws the level, text and button
 * states for the selected wish. Clicks are handled in the single onClick method. The inner
 * Handler, created on the constructing thread, turns praise results into toasts, and an optional
 * WishLevelListener is told whether data exists and whether the first page is showing.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticePunchAnimationView;
import cn.ralvitor.log.Logger;

import com.nineoldandroids.view.ViewHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class WishHeadView implements OnClickListener {
    /**
     * Message codes for the handler; each one selects a single toast.
     */
    private final int SUCCESS = 1001;
    private final int FAILED = 1002;
    private final int PRAISE_OUTSTRIP = 1000;

    private View headView;
    private WishApi wishManager;
    private Activity activity;
    private AppPreferences settings;

    /**
     * When true, the status bar height is added to the top margins below and passed to every
     * WishPageView that is created.
     */
    private boolean immersive;
    private WishPagerAdapter pagerAdapter;

    /**
     * Shared by the adapter, the arrows and the click handlers; it may be null or hold a null
     * list, and every reader checks for both.
     */
    private WishData wishData;

    private RelativeLayout noDataLayout;
    private LinearLayout descLayout;
    private TextView descText;
    private ImageView praiseImage;

    private LinearLayout shifeiLayout;
    private LinearLayout mineGardenLayout;
    private LinearLayout goMyGardenLayout;
    private ImageView shifeiImage;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private TextView levelText;
    private TextView levelProgressText;
    private WishLevelView levelView;

    private RelativeLayout guideAddLayout;
    private RelativeLayout guidePraiseLayout;

    private WishLevelViewPager bannerPager;

    /**
     * Read once here, so a change in sync status after construction is only seen by a new
     * instance.
     */
    private boolean isVipUser;

    private ImageView gardenCheatsImage;

    public View getHeadView() {
        return headView;
    }

    private ETADLayout levelLayout;

    /**
     * Also set to false in the constructor, so a shifei click by a non-VIP user goes straight to
     * doShifei.
     */
    private boolean useRewardVideo = false;

    @TargetApi(11)
    public WishHeadView(Activity context, boolean withImmersive) {
        this.activity = context;
        this.wishManager = new WishApi(context);
        this.settings = AppPreferences.getInstance(context);
        this.immersive = withImmersive;
        isVipUser = AppInfoManager.getInstance().isSyncValid();
        useRewardVideo = false;
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        headView = inflater.inflate(R.layout.wish_main_head_view, null);

        // Header height is the screen height less 150 dp. For example, a 1920 px screen at density
        // 3 gives 1920 - 450 = 1470 px. AbsListView params let the view sit inside an AbsListView.
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ThemeColors.screenHeight - CalendarUtils.dipToPx(context, 150f)));

        levelLayout = (ETADLayout) headView.findViewById(R.id.rl_wish_level);

        LinearLayout.LayoutParams levelLayoutParam = (LinearLayout.LayoutParams) levelLayout.getLayoutParams();
        // Places the level bar below a 46 dp strip, plus the status bar height in immersive mode;
        // adjustLevelLayout uses the same top value.
        levelLayoutParam.topMargin = (withImmersive ? CalendarUtils.getStatusBarHeight(context) : 0) + CalendarUtils.dipToPx(context, 46f);

        levelLayout.setClipChildren(false);

        noDataLayout = (RelativeLayout) headView.findViewById(R.id.rl_no_data);
        // The no-data page is built once here and is only shown or hidden afterwards.
        WishPageView wishPageView = new WishPageView(context, immersive);
        wishPageView.showNoData();
        noDataLayout.addView(wishPageView.getRoot());

        bannerPager = (WishLevelViewPager) headView.findViewById(R.id.wish_banner);
        RelativeLayout.LayoutParams bannerLayoutParam = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        // The banner takes three fifths of the screen width, and the integer division runs first:
        // 1080 / 5 * 3 = 648.
        bannerLayoutParam.width = ThemeColors.screenWidth / 5 * 3;

        pagerAdapter = new WishPagerAdapter();
        // With clipping off and a pager narrower than the screen, neighbouring pages stay visible
        // at the sides, where DepthPageTransformer shrinks and fades them. The offscreen limit
        // keeps up to three pages on each side alive, so findPageView can reach them.
        bannerPager.setClipChildren(false);
        bannerPager.setPageMargin(0);
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.setPageTransformer(true, new DepthPageTransformer());
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int p1, float p2, int p3) {
            }

            @Override
            public void onPageSelected(int p1) {
                if (wishData == null || wishData.wishList == null) {
                    return;
                }

                int count = wishData.wishList.size();
                // Positions beyond the list are ignored, so the header never reads past the end.
                if (p1 >= count) {
                    return;
                }

                // Both arrows are shown, then hidden at the ends. With a single wish, index 0 is
                // both first and last, so both arrows are hidden.
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                if (p1 == count - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                }
                if (p1 == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                }

                WishItem item = wishData.wishList.get(p1);
                bindWish(item);

                // Passes tracking data for the selected wish. For index 2 the position string is
                // "-2.1.3".
                levelLayout.setEventParams((int) item.id, 5, 0);
                levelLayout.setPosInfo(item.trackInfo, "-2.1." + (p1 + 1), "");

                // Moving to a new page changes what the level bar shows, so its exposure is
                // checked again.
                adjustLevelLayout();

                if (listener != null) {
                    listener.onFirstPage(p1 <= 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int p1) {

            }

        });

        levelLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarding touches on the level bar to the pager lets a swipe there change pages
                // as if it were made on the banner.
                return bannerPager.dispatchTouchEvent(event);
            }
        });

        descText = (TextView) headView.findViewById(R.id.text_desc);

        praiseImage = (ImageView) headView.findViewById(R.id.image_wish_praise);
        praiseImage.setImageResource(R.drawable.wish_btn_praise_1);
        praiseImage.setOnClickListener(this);

        mineGardenLayout = (LinearLayout) headView.findViewById(R.id.wish_mine_garden);
        mineGardenLayout.setOnClickListener(this);

        goMyGardenLayout = (LinearLayout) headView.findViewById(R.id.wish_go_my_garden);
        goMyGardenLayout.setOnClickListener(this);

        shifeiLayout = (LinearLayout) headView.findViewById(R.id.wish_shifei);
        shifeiLayout.setOnClickListener(this);

        shifeiImage = (ImageView) headView.findViewById(R.id.iv_wish_shifei);
        shifeiImage.setImageResource(R.drawable.wish_btn_shifei_1);

        rightArrow = (ImageView) headView.findViewById(R.id.image_right);
        rightArrow.setOnClickListener(this);

        leftArrow = (ImageView) headView.findViewById(R.id.image_left);
        leftArrow.setOnClickListener(this);

        levelText = (TextView) headView.findViewById(R.id.text_level_1);
        levelProgressText = (TextView) headView.findViewById(R.id.text_level_2);

        levelView = (WishLevelView) headView.findViewById(R.id.wish_level_view);

        descLayout = (LinearLayout) headView.findViewById(R.id.ll_wish_desc);

        guideAddLayout = (RelativeLayout) headView.findViewById(R.id.rl_guide_add);
        guideAddLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch anywhere on the guide stores guide 1 as shown and hides it.
                // Returning false lets the same touch still reach the views below.
                settings.setWishGuideShown(1, true);
                guideAddLayout.setVisibility(View.GONE);
                return false;
            }
        });

        guidePraiseLayout = (RelativeLayout) headView.findViewById(R.id.rl_guide_praise);
        guidePraiseLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same rule as the add guide, stored under key 2.
                settings.setWishGuideShown(2, true);
                guidePraiseLayout.setVisibility(View.GONE);
                return false;
            }
        });

        gardenCheatsImage = (ImageView) headView.findViewById(R.id.image_garden_cheats);
        RelativeLayout.LayoutParams cheatsLayoutParam = (RelativeLayout.LayoutParams) gardenCheatsImage.getLayoutParams();
        // Same offset rule as the level bar, with 56 dp instead of 46 dp.
        cheatsLayoutParam.topMargin = (withImmersive ? CalendarUtils.getStatusBarHeight(context) : 0) + CalendarUtils.dipToPx(context, 56f);
        gardenCheatsImage.setOnClickListener(this);
    }

    // 拾肥新手提示
    private PopupWindow shifeiTipPopup = null;

    /**
     * Shows the manure hint only while the stored "had shifei" flag is false. The popup is created
     * lazily once and reused, and a second call while it is showing does nothing.
     */
    private void showShifeiTipPopup() {
        // 如果本地标记已拾肥过，则不显示新手拾肥提示
        if (AppPreferences.getInstance(activity).isHadWishShifei())
            return;

        if (shifeiTipPopup == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_wish_shifei_tip, null, false);
            int tipWidth = activity.getResources().getDimensionPixelSize(R.dimen.common_len_348px);
            shifeiTipPopup = new PopupWindow(contentView, tipWidth, WindowManager.LayoutParams.WRAP_CONTENT, false);
            shifeiTipPopup.setOutsideTouchable(false);
        }
        if (!shifeiTipPopup.isShowing()) {
            // Posting to the image waits until it has been laid out, so its window location and
            // size are real. The handler then adds a 200 ms delay before the popup is shown.
            shifeiImage.post(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] location = new int[2];
                                shifeiImage.getLocationInWindow(location);
                                int width = shifeiImage.getWidth();
                                int tipWidth = activity.getResources().getDimensionPixelSize(R.dimen.common_len_348px);
                                // Centres the tip horizontally over the image and lifts it one
                                // image height above the image's top. For example, an image at x
                                // 400 with width 60 and a 300 px tip gives x = 400 + 30 - 150 =
                                // 280.
                                int x = location[0] + width / 2 - tipWidth / 2;
                                int y = location[1] - shifeiImage.getHeight();
                                shifeiTipPopup.showAtLocation(shifeiImage, Gravity.NO_GRAVITY, x, y);
                            } catch (Exception e) {
                                Logger.error(e.getMessage());
                            }
                        }
                    }, 200);
                }
            });
        }
    }

    public void showShifeiTip() {
        // 显示拾肥提示
        showShifeiTipPopup();
    }

    /**
     * Does nothing if the popup was never created or is already hidden.
     */
    public void dismissShifeiTip() {
        // 隐藏拾肥提示
        if (shifeiTipPopup != null && shifeiTipPopup.isShowing()) {
            shifeiTipPopup.dismiss();
        }
    }

    /**
     * Replaces the whole data set and rebuilds the pager. A null object or null list, or an empty
     * list, ends in the empty state.
     */
    public void setWishData(WishData data) {
        this.wishData = data;

        if (data == null || data.wishList == null) {
            showEmpty();
            return;
        } else {
            bannerPager.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            if (listener != null)
                listener.onHasData(true);
        }

        int count = data.wishList.size();
        if (count > 0) {
            // The adapter is set again before the current item is read, so the pager rebuilds its
            // pages from the new list. The header is then bound to whichever index the pager
            // reports.
            bannerPager.setAdapter(pagerAdapter);
            WishItem item = data.wishList.get(bannerPager.getCurrentItem());
            bindWish(item);

            levelLayout.setEventParams((int) item.id, 5, 0);
            levelLayout.setPosInfo(item.trackInfo, "-2.1." + (bannerPager.getCurrentItem() + 1), "");

            // The exposure check is delayed 500 ms, giving the rebuilt pages time to lay out
            // before the level bar's position is measured.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustLevelLayout();
                }
            }, 500);
        } else {
            showEmpty();
            return;
        }

        // 显示首次赞榜引导
        if (!settings.isWishGuideShown(2))
            guidePraiseLayout.setVisibility(View.VISIBLE);
        else
            guidePraiseLayout.setVisibility(View.GONE);

        // Same arrow rule as onPageSelected, applied to the page that is current after the
        // rebuild.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        if (bannerPager.getCurrentItem() == count - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        if (bannerPager.getCurrentItem() == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    // 更新界面中对应的心愿数据
    public void updateWishItem(final WishItem item) {
        // Refreshes one wish in place; it does nothing without data or without an item.
        if (wishData == null || wishData.wishList == null || item == null) {
            return;
        }
        // Items are matched by id, and only the first match is updated.
        for (int i = 0; i < wishData.wishList.size(); i++) {
            final WishItem wishItem = wishData.wishList.get(i);
            if (wishItem.id == item.id) {
                // Copies into the object already in the list, so the list, the adapter and
                // getCurrentWish all see the new values without a rebuild.
                WishItem.copyData(wishItem, item);

                // Any exception while refreshing the page is dropped silently, and the copied data
                // stays in the list.
                try {
                    final View pageView = bannerPager.findPageView(i);
                    if (i == bannerPager.getCurrentItem()) {
                        bindWish(wishItem);
                        if (pageView != null && pageView instanceof WishPageView) {
                            // On a level-up the page's animation plays first, and setData waits
                            // 500 ms so the new level appears after it. Otherwise setData runs
                            // with no delay.
                            if (wishItem.levelUp) {
                                PublicNoticePunchAnimationView heartView = (PublicNoticePunchAnimationView) pageView.findViewById(R.id.lever_ani);
                                heartView.playAnimation();
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((WishPageView) pageView).setData(wishItem);
                                }
                            }, wishItem.levelUp ? 500 : 0);
                        }
                    } else if (pageView != null && pageView instanceof WishPageView) {
                        ((WishPageView) pageView).setData(wishItem);
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Hides the new-praise count on the page of the matching wish. If that page is not alive in
     * the pager, nothing changes.
     */
    public void hideNewPraiseBadge(WishItem item) {
        if (wishData == null || wishData.wishList == null || item == null) {
            return;
        }
        for (int i = 0; i < wishData.wishList.size(); i++) {
            final WishItem wishItem = wishData.wishList.get(i);
            if (wishItem.id == item.id) {
                View pageView = bannerPager.findPageView(i);
                if (pageView != null && pageView instanceof WishPageView) {
                    ((WishPageView) pageView).setNewPraiseNumVisible(false);
                }
                break;
            }
        }
    }

    // 添加心愿
    public void prependWishes(ArrayList<WishItem> list) {
        // A null or empty list leaves everything unchanged.
        if (list == null || list.size() <= 0) {
            return;
        }

        // Creates the data holder and list on demand, so new wishes can be added while the view is
        // in its empty state.
        if (wishData == null) {
            wishData = new WishData();
        }
        if (wishData.wishList == null) {
            wishData.wishList = new ArrayList<WishItem>();
        }

        // New wishes go in front of the existing ones and keep their own order.
        wishData.wishList.addAll(0, list);

        bannerPager.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onHasData(true);
        }

        // Resetting the adapter and jumping to index 0 shows the first newly added wish, which is
        // the one bound to the header below.
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setCurrentItem(0);

        WishItem item = list.get(0);
        bindWish(item);

        // 显示首次赞榜引导
        if (!settings.isWishGuideShown(2))
            guidePraiseLayout.setVisibility(View.VISIBLE);
        else
            guidePraiseLayout.setVisibility(View.GONE);
    }

    /**
     * Switches the header to the empty state and tells the listener there is no data.
     */
    public void showEmpty() {
        guidePraiseLayout.setVisibility(View.GONE);
        // The add guide appears only if it has never been dismissed and no wish has been published
        // on today's date.
        if (!settings.isWishGuideShown(1)
                && settings.getWishPublishDate() != wishManager.todayDate()) {

            guideAddLayout.setVisibility(View.VISIBLE);
        } else {
            guideAddLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the description's space in the layout.
        descLayout.setVisibility(View.INVISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.GONE);

        if (listener != null) {
            listener.onHasData(false);
        }
    }

    /**
     * Copies one wish's text, level and button states into the header widgets.
     */
    private void bindWish(WishItem item) {
        descLayout.setVisibility(View.VISIBLE);
        descText.setText(item.content);

        // Level 8 and above shows "Lv.MAX" with a full 3-of-3 bar. Otherwise, for example level 3
        // with progress 2 of target 5, it shows "Lv.3" and "2/5" and draws a bar with 5 slots and
        // 2 filled.
        if (item.level >= 8) {
            levelText.setText("Lv.MAX");
            levelProgressText.setVisibility(View.GONE);
            levelView.setLevels(3, 3);
        } else {
            levelText.setText("Lv." + item.level);
            levelProgressText.setVisibility(View.VISIBLE);
            levelProgressText.setText(item.levelProgress + "/" + item.levelTarget);
            levelView.setLevels(item.levelTarget, item.levelProgress);
        }

        // A value of 0 means not yet praised and uses the pressable selector. Any other value
        // shows the fixed praised image.
        if (item.praised == 0) {
            praiseImage.setImageResource(R.drawable.wish_praise_btn_selector);
        } else {
            praiseImage.setImageResource(R.drawable.wish_btn_praise_1);
        }

        if (item.shifei == 0) {
            shifeiImage.setImageResource(R.drawable.wish_shifei_btn_selector);
        } else {
            shifeiImage.setImageResource(R.drawable.wish_btn_shifei_1);
        }
    }

    /**
     * Updates the manure button and the current page's water view right after a manure action.
     */
    private void refreshShifeiState() {
        shifeiImage.setImageResource(R.drawable.wish_btn_shifei_1);
        View pageView = bannerPager.findPageView(bannerPager.getCurrentItem());
        if (pageView != null) {
            WishPraiseWaterView waterView = (WishPraiseWaterView) pageView.findViewById(R.id.wish_praise_water);
            waterView.setWaterStyle(1, 1);
        }
    }

    /**
     * Dismisses the hint first, even if no data matches. The header button is switched to the done
     * image whenever a wish with the same id is found.
     */
    public void markShifeiDone(WishItem item) {
        if (shifeiTipPopup != null)
            shifeiTipPopup.dismiss();

        if (wishData == null || wishData.wishList == null || item == null) {
            return;
        }
        for (int i = 0; i < wishData.wishList.size(); i++) {
            WishItem wishItem = wishData.wishList.get(i);
            if (wishItem.id == item.id) {
                wishItem.shifei = 1;
                shifeiImage.setImageResource(R.drawable.wish_btn_shifei_1);
                break;
            }
        }
    }

    private WishLevelListener listener;

    public void setListener(WishLevelListener l) {
        this.listener = l;
    }

    /**
     * Returns the wish at the pager's current index, or null when there is no data or the index is
     * out of range.
     */
    public WishItem getCurrentWish() {
        if (wishData != null && wishData.wishList != null) {
            int pos = bannerPager.getCurrentItem();
            if (pos >= 0 && pos < wishData.wishList.size())
                return wishData.wishList.get(pos);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // With no current wish, a toast is shown and nothing is sent.
        if (v == praiseImage) {
            final WishItem item = getCurrentWish();

            if (item != null) {
                if (item.praised == 0) {
                    // The praised image is shown before the request completes, and onFailure puts
                    // the selector back.
                    praiseImage.setImageResource(R.drawable.wish_btn_praise_1);
                    wishManager.praise(new WishApi.TaskListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(SUCCESS);
                        }

                        @Override
                        public void onFailure() {
                            praiseImage.setImageResource(R.drawable.wish_praise_btn_selector);
                            handler.sendEmptyMessage(FAILED);
                        }

                    }, item.id);
                    View pageView = bannerPager.findPageView(bannerPager.getCurrentItem());
                    if (pageView != null) {
                        WishPraiseWaterView waterView = (WishPraiseWaterView) pageView.findViewById(R.id.wish_praise_water);
                        waterView.setWaterStyle(1, 0);
                    }
                } else {
                    // An item that is already praised only shows the "outstrip" toast.
                    handler.sendEmptyMessage(PRAISE_OUTSTRIP);
                }
                // A click is tracked whether or not a praise request was sent.
                AdEventTracker.trackEventWithCm("click", (int) item.id, 5, 0, "-2.1." + (bannerPager.getCurrentItem() + 1), "", item.trackInfo);
            } else {
                CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_no_praise));
            }

        } else if (v == gardenCheatsImage) {
            // Opens the tips page in WebViewActivity only when a non-empty URL came with the data.
            if (wishData != null && !TextUtils.isEmpty(wishData.cheatsUrl)) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("webTitle", activity.getResources().getString(R.string.wish_garden_cheats));
                intent.putExtra("webUrl", wishData.cheatsUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                AdEventTracker.trackEvent("click", -2002, 5, 0, "", "");

            }
        } else if (v == mineGardenLayout) {
            // Publishing is limited to one wish per day by comparing the stored publish date with
            // today's date.
            if (settings.getWishPublishDate() == wishManager.todayDate()) {
                CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_add_no));
            } else {
                Intent intent = new Intent(activity, WishingPublishActivity.class);
                activity.startActivity(intent);
            }

            AdEventTracker.trackEvent("click", -2004, 5, 0, "", "");

        } else if (v == goMyGardenLayout) {
            Intent intent = new Intent(activity, WishingGardenMineActivity.class);
            activity.startActivity(intent);
            AdEventTracker.trackEvent("click", -2003, 5, 0, "", "");
        } else if (v == leftArrow) {
            // The arrows step one page at a time within bounds. The pager listener then updates
            // the header and the arrows.
            if (wishData != null && wishData.wishList != null) {
                if (bannerPager.getCurrentItem() > 0) {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() - 1);
                }
            }
        } else if (v == rightArrow) {
            if (wishData != null && wishData.wishList != null) {
                if (bannerPager.getCurrentItem() < wishData.wishList.size() - 1) {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                }
            }
        } else if (v == shifeiLayout) {
            WishItem item = getCurrentWish();
            if (item != null) {
                // An item already marked with shifei 1 only shows a toast.
                if (item.shifei == 1) {
                    CalendarUtils.showToast(activity, R.string.wish_had_shifei);
                } else {
                    //非VIP
                    if (!isVipUser) {
                        // The reward video dialog is offered only while no manure has been
                        // recorded locally.
                        if (useRewardVideo) {
                            boolean isHadWishShifei = AppPreferences.getInstance(activity).isHadWishShifei();
                            if (!isHadWishShifei) {
                                WishRewardVideoDialog wishRewardVideoDialog = new WishRewardVideoDialog(activity);
                                wishRewardVideoDialog.show();
                            }
                        } else {
                            // A delay of 0 makes doShifei mark the item at once.
                            doShifei(item, 0);
                        }
                    }
                }
            } else {
                CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_no_manure));
            }
            // The click is tracked on every path, including when no wish is present.
            AdEventTracker.trackEvent("click", -201, 5, 0, "", "");
        }
    }

    /**
     * Sends the manure request and marks the item locally without waiting for the result. Both
     * callbacks post their toasts to the UI thread with runOnUiThread.
     */
    private void doShifei(final WishItem item, long delay) {
        if (item == null)
            return;

        wishManager.waterWishAsync(new WishApi.LoadListener() {
            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(activity, R.string.wish_shifei_success);
                    }
                });
            }

            @Override
            public void onError(final String err) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(activity, err);
                    }
                });
            }
        }, item);

        // With a zero or negative delay, the item and button update at once. Otherwise the update
        // is posted on the handler after the delay.
        if (delay <= 0) {
            item.shifei = 1;
            refreshShifeiState();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.shifei = 1;
                    refreshShifeiState();
                }
            }, delay);
        }

    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructed this object,
     * and every toast it shows runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_praise_success));
                    break;
                case FAILED:
                    CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_praise_failed));
                    break;
                case PRAISE_OUTSTRIP:
                    CalendarUtils.showToast(activity, activity.getResources().getString(R.string.wish_praise_outstrip));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onFirstPage reports whether index 0 is selected. onHasData reports whether the banner or the
     * empty state is showing.
     */
    public interface WishLevelListener {
        void onFirstPage(boolean first);

        void onHasData(boolean has);
    }

    /**
     * Scales and fades pages by their offset from the centre. Pages more than one width away are
     * held at 0.8 scale and 0.6 alpha.
     */
    class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float minScaleX = 0.8f;
        private static final float minScaleY = 0.8f;
        private static final float minAlpha = 0.6f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                ViewHelper.setScaleX(view, minScaleX);
                ViewHelper.setScaleY(view, minScaleY);
                ViewHelper.setAlpha(view, minAlpha);
            } else if (position <= 1) { // [-1,1]
                // Scale and alpha both fall linearly with distance. At position 0.5 the scale is
                // 0.8 + 0.2 * 0.5 = 0.9 and the alpha is 0.6 + 0.4 * 0.5 = 0.8.
                float factor = minScaleX + (1 - minScaleX) * (1 - Math.abs(position));
                ViewHelper.setScaleX(view, factor);
                if (position > 0) {
                    // Nudges a side page by twice its scale, about 2 px, toward the centre. The
                    // page at position 0 is not moved.
                    ViewHelper.setTranslationX(view, -2 * factor);
                } else if (position < 0) {
                    ViewHelper.setTranslationX(view, 2 * factor);
                }
                ViewHelper.setScaleY(view, factor);
                ViewHelper.setAlpha(view, minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                ViewHelper.setScaleX(view, minScaleX);
                ViewHelper.setScaleY(view, minScaleY);
                ViewHelper.setAlpha(view, minAlpha);
            }
        }
    }

    /**
     * Creates one WishPageView per wish, straight from wishData.
     */
    private class WishPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 while there is no data, so the pager shows no pages.
            return (wishData != null && wishData.wishList != null) ? wishData.wishList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page view is built for each instantiation; page views are not recycled.
            final WishPageView pageView = new WishPageView(activity, immersive);
            WishItem item = wishData.wishList.get(position);
            // A wish flagged as just added gets the add-style display once. Clearing the flag
            // makes any later rebuild of that page use normal data.
            if (item.justAdded) {
                pageView.setAddWishData(item);
                item.justAdded = false;
            } else {
                pageView.setData(item);
            }
            container.addView(pageView.getRoot(), ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            // Registering the root under its position lets findPageView return it later, and
            // destroyItem relies on that lookup.
            bannerPager.registerPageObject(pageView.getRoot(), position);
            return pageView.getRoot();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered for the position rather than the object the pager passes
            // in.
            container.removeView(bannerPager.findPageView(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set
            // changes.
            return POSITION_NONE;
        }
    }

    /**
     * Checks the level bar's exposure between the top strip and the screen bottom; any exception
     * is printed rather than thrown.
     */
    public void adjustLevelLayout() {
        try {
            // Status bar height plus 46 dp matches the level bar's top margin in immersive mode.
            int topHeight = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46f);
            int bottomHeight = ThemeColors.screenHeight;
            AdLayoutUtils.checkExposure(levelLayout, topHeight, bottomHeight);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
