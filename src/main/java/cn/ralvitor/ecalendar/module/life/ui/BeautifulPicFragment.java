/*
 * Shows a swipeable gallery of dated background pictures one page at a time, with share, like,
 * comment and ad actions, and lets the user save the visible page to the photo library or set it
 * as wallpaper. The presenter delivers entries to showTimeMainBgs or appendTimeMainBgs. mergeBeans
 * expands those entries into one entry per day, drops repeated days and sorts them into beanList,
 * while currentIndex and currentBean mark the page on screen. Two PicPageView instances take turns
 * inside the ViewFlipper: showNext and showPrevious bind the hidden one to the new entry and
 * animate it in. Taps are routed in as coordinates through handleClickAt, and background work
 * reports back through handler messages.
 */
package cn.ralvitor.ecalendar.module.life.ui;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.module.life.ui.PicPageView;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.DateBean;
import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.SaveImageDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.module.life.presenter.TimeGalleryPresenter;
import cn.ralvitor.ecalendar.module.life.view.TimeGalleryView;
import cn.ralvitor.ecalendar.module.life.component.widget.MainBgViewContainer;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeTimeComparator;
import cn.ralvitor.ecalendar.tools.life.request.LifeCircleRequest;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;
import cn.ralvitor.ecalendar.tools.share.ShareGalleryActivity;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * presenterClass and modelClass give BaseFragment the presenter and view types. The fragment
 * itself implements TimeGalleryView, so the presenter's results come in through showTimeMainBgs,
 * appendTimeMainBgs and showGalleryError.
 */
public class BeautifulPicFragment extends BaseFragment<TimeGalleryPresenter, TimeGalleryView> implements TimeGalleryView {

    /**
     * Holds the page views. After each page change the visible page is child 0, and the previous
     * page sits at child 1 until the next swap removes it.
     */
    @BindView(R.id.view_flipper)
    ViewFlipper mViewFlipper;
    @BindView(R.id.back_txt)
    TextView mBackTxt;
    @BindView(R.id.main_bg_view)
    MainBgViewContainer mMainBgView;
    /**
     * Shown by showGalleryError. While no page exists, a tap inside it retries the load through
     * handleClickAt.
     */
    @BindView(R.id.empty_layout)
    RelativeLayout mEmptyLayout;

    /**
     * Kept across view re-creation so the inflated layout, bindings and gallery state survive;
     * onCreateView only inflates while it is still null.
     */
    private View rootView;
    /**
     * Entries in display order after mergeBeans sorts them. currentIndex indexes into it, and a
     * full load resets that index to the last position.
     */
    private ArrayList<LifeTimeMainBgBean> beanList;
    /**
     * Date times (DateBean.time) already present in beanList, so the same day is never added twice
     * across merges.
     */
    private ArrayList<Long> addedIds = new ArrayList<>();
    private LifeCircleRequest tracker;
    /**
     * Latest ad list received through msgAdLoaded. It is passed to every later page bind, so pages
     * bound after the ads arrive get them too; null until an ad load succeeds.
     */
    private AdListBean galleryAdData;
    /**
     * Passed to each page bind and checked by requestSave, where 0 disables saving.
     */
    private int sourceType = 0;

    /**
     * The two page views that alternate in the flipper: whichever is off screen is bound to the
     * new entry and slid in, so only these two pages are ever built.
     */
    private PicPageView pageView, spareView;
    private LifeTimeMainBgBean currentBean;
    /**
     * Position of currentBean in beanList. The navigation methods keep it between 0 and size-1,
     * and appendTimeMainBgs shifts it when entries are inserted.
     */
    private int currentIndex;
    private boolean praising; // 表示是否当前有点赞或取消点赞请求待发送
    /**
     * True while a page-change animation runs. showNext and showPrevious ignore swipes until the
     * in-animation's end callback clears it.
     */
    private boolean animating = false;

    /**
     * Message what codes for handler; each case in the callback below handles one of them.
     */
    private final int msgRefresh = 4003, msgToast = 4004, msgAdLoaded = 4005;
    /**
     * Receives messages from the praise, ad-loading and save code, some of which runs on
     * background threads, so that view updates and toasts happen in this callback.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            switch (msg.what) {
                // Asks the visible page to show its bottom bar again, which togglePraise triggers
                // after changing currentBean's like state.
                case msgRefresh:
                    if (isAdded() && getActivity() != null) {
                        if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                            ((PicPageView) mViewFlipper.getCurrentView()).showBottomBar(true);
                        }
                    }
                    break;
                case msgToast:
                    // msg.obj carries an already resolved string, since the sender may be on a
                    // background thread.
                    String toastStr = (String) msg.obj;
                    CalendarUtils.showToast(ApplicationManager.appContext, toastStr);
                    break;
                case msgAdLoaded:
                    if (isAdded() && getActivity() != null) {
                        if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                            // Stored only while a page is showing. When it is stored, every
                            // PicPageView child, visible or not, is rebound with the ads.
                            galleryAdData = (AdListBean) msg.obj;
                            if (mViewFlipper != null) {
                                int count = mViewFlipper.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    if (mViewFlipper.getChildAt(i) instanceof PicPageView)
                                        ((PicPageView) mViewFlipper.getChildAt(i)).bindAds(galleryAdData, true);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private SaveImageDialog saveDialog;
    private ETNetworkCustomView preloadImage; // 用于预加载

    @Override
    protected Class<TimeGalleryPresenter> presenterClass() {
        return TimeGalleryPresenter.class;
    }

    @Override
    protected Class<TimeGalleryView> modelClass() {
        return TimeGalleryView.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds and starts the initial load; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_drop_pic, container, false);
            ButterKnife.bind(this, rootView);
            initGallery();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned; otherwise adding it again would throw
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * True when the visible entry is the final one in beanList; for example, 10 entries with
     * currentIndex 9 gives true. An empty list gives false, since currentIndex would have to be
     * -1.
     */
    public boolean isLastPage() {
        return isAdded() && getActivity() != null
                && beanList != null && currentIndex == beanList.size() - 1;
    }

    /**
     * Asks mMainBgView to run its back animation; does nothing while detached or before the views
     * are bound.
     */
    public void refreshMainBg() {
        if (isAdded() && getActivity() != null) {
            if (mMainBgView != null) {
                mMainBgView.animateBack();
            }
        }
    }

    /**
     * Ignored before attachment, so a type set too early is lost. Only pages bound afterwards use
     * the new value.
     */
    public void setSourceType(int type) {
        if (isAdded() && getActivity() != null) {
            sourceType = type;
        }
    }

    /**
     * Forwards the alpha to the visible page; the cast relies on every flipper child being a
     * PicPageView.
     */
    public void setRefreshAlpha(int alpha) {
        if (isAdded() && getActivity() != null) {
            if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                ((PicPageView) mViewFlipper.getCurrentView()).setRefreshAlpha(alpha);
            }
        }
    }

    /**
     * Hit-tests a tap at (x, y) against the visible page's controls in a fixed order, so where
     * areas overlap the first match wins: share area, share button, like, comment, ad button, then
     * ad image. Returns true when the tap was consumed. Without a visible page, only the empty
     * layout reacts, and it retries the load.
     */
    public boolean handleClickAt(float x, float y) {
        boolean intercepted = false;
        if (isAdded() && getActivity() != null) {

            if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                final PicPageView currentView = (PicPageView) mViewFlipper.getCurrentView();
                // The share area records both a view event and a click before opening the share
                // screen; the share button below records only a click.
                if (CalendarUtils.isPointInView(currentView.shareArea, x, y)) {
                    ShareGalleryActivity.open(getActivity(), currentView.getBgData(), true);
                    AdEventTracker.trackEvent("view", -201L, 10, 0, "", "");
                    AdEventTracker.trackEvent("click", -202L, 10, 0, "", "");
                    intercepted = true;
                } else if (CalendarUtils.isPointInView(currentView.shareButton, x, y)) {

                    ShareGalleryActivity.open(getActivity(), currentView.getBgData(), true);
                    AdEventTracker.trackEvent("click", -203L, 10, 0, "", "");
                    intercepted = true;
                } else if (CalendarUtils.isPointInView(currentView.praiseButton, x, y)) {
                    AdEventTracker.trackEvent("click", -103L, 10, 0, "", "");
                    togglePraise();
                    intercepted = true;
                } else if (CalendarUtils.isPointInView(currentView.commentButton, x, y)) {
                    // Entries without a positive id get no details page, so the tap is left
                    // unconsumed.
                    if (currentBean != null && currentBean.id > 0) {
                        AdEventTracker.trackEvent("click", -104L, 10, 0, "", "");

                        Intent intent = new Intent(getActivity(), LifeDetailsActivity.class);
                        intent.putExtra("tid", currentBean.id + "");
                        intent.putExtra("isFromLifeCircle", true);
                        getActivity().startActivity(intent);
                        intercepted = true;
                    }
                } else if (CalendarUtils.isPointInView(currentView.adButton, x, y)
                        && currentView.adButton.getVisibility() == View.VISIBLE) {
                    currentView.adButton.performClick();
                    intercepted = true;
                } else if (CalendarUtils.isPointInView(currentView.adImage, x, y)) {
                    // An invisible ad image does not consume the tap.
                    if (currentView.adImage.getVisibility() == View.VISIBLE) {
                        AdDex24Bean galleryAd = currentView.getGalleryAd();
                        if (galleryAd != null && currentView.adImage.getVisibility() == View.VISIBLE) {
                            UmengEventHelper.onHomeStart(ApplicationManager.appContext, "fullPic", "clickImage");

                            // Records the ad click, then lets CalendarUtils.handleUrl try the
                            // action URL first. The URL opens in WebViewActivity only when
                            // handleUrl returns false.
                            ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), galleryAd.adId, 10, galleryAd.isAnchor);
                            eventBean.tongji_type = 1;
                            eventBean.tongji_url = "";
                            AdEventTracker.trackEventBean(eventBean);

                            if (!CalendarUtils.handleUrl(ApplicationManager.appContext, galleryAd.actionUrl)) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("fromLoadingView", true);
                                intent.putExtra("webUrl", galleryAd.actionUrl);
                                intent.putExtra("webTitle", galleryAd.title);
                                intent.putExtra("ad_item_id", galleryAd.adId);
                                startActivity(intent);
                            }
                        }
                        intercepted = true;
                    }
                }
            } else {
                if (CalendarUtils.isPointInView(mEmptyLayout, x, y)) {
                    retryLoad();
                    intercepted = true;
                }
            }
        }
        return intercepted;
    }

    /**
     * Moves to the next entry with a left slide. On the last entry it instead scrolls mMainBgView
     * by offset and leaves the index unchanged. It returns without doing anything when the
     * fragment is detached, no page is shown, the list is empty or an animation is running.
     */
    public void showNext(final int offset) {
        if (isAdded() && getActivity() != null) {
            if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                if (beanList == null || beanList.isEmpty()) {
                    return;
                }
                // Guards against an index past the end of beanList.
                if (currentIndex >= beanList.size()) {
                    return;
                } else if (currentIndex >= beanList.size() - 1) {
                    mMainBgView.scrollToOffset(offset, 0);
                } else {
                    if (animating) {
                        return;
                    }
                    StatisticsHelper.trackStartupViews();
                    StatisticsHelper.trackSecondaryView();
                    // The index and bean change before the views do, so the bind below and the
                    // later preloadNeighbors see the new position.
                    currentIndex += 1;
                    currentBean = beanList.get(currentIndex);
                    final int childCount = mViewFlipper.getChildCount();
                    // Two children means the previous swap left the old page at index 1. Removing
                    // it keeps the flipper at two pages once the next one is added.
                    if (childCount == 2) {
                        mViewFlipper.removeViewAt(1);
                    }
                    // The page that is off screen goes in at index 0 and is bound to the new
                    // entry, and setDisplayedChild(0) below animates it in. For example,
                    // [pageView] becomes [spareView, pageView] showing spareView; the next swap
                    // drops pageView from index 1 and adds it back at 0.
                    if (mViewFlipper.getCurrentView() == pageView) {
                        mViewFlipper.addView(spareView, 0);
                        spareView.bindBean(currentBean, sourceType);
                        spareView.bindAds(galleryAdData, true);
                    } else {
                        mViewFlipper.addView(pageView, 0);
                        pageView.bindBean(currentBean, sourceType);
                        pageView.bindAds(galleryAdData, true);
                    }
                    // The in-animation's end callback clears animating and preloads the new
                    // neighbours.
                    if (childCount != 0) {
                        animating = true;
                        mViewFlipper.setInAnimation(ApplicationManager.appContext, R.anim.main_left_in);
                        mViewFlipper.setOutAnimation(ApplicationManager.appContext, R.anim.main_left_out);
                        mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animating = false;
                                preloadNeighbors();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mViewFlipper.setDisplayedChild(0);
                    }
                    mViewFlipper.getCurrentView().getHandler().sendEmptyMessage(1002);

                    // Reports the swipe to PeacockManager as scr-swipe with orient 1 for forward;
                    // showPrevious sends 2.
                    JSONObject args = new JSONObject();
                    try {
                        args.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
                        args.put("orient", "1");
                        args.put("components", "scr_saver");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    CalendarUtils.log("peacock---->args:" + args.toString());
                    PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.peacockAppKey).onEvent(ApplicationManager.appContext, "scr-swipe", args);
                }
            }
        }
    }

    /**
     * Moves to the previous entry with a right slide. Near the start (currentIndex 3 or less) it
     * first asks the presenter for more entries, even when the move is then refused. At index 0 it
     * shows a no-previous toast instead of moving.
     */
    public void showPrevious() {
        if (isAdded() && getActivity() != null) {
            if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
                if (beanList == null || beanList.isEmpty()) {
                    return;
                }
                if (currentIndex >= beanList.size()) {
                    return;
                } else {
                    // Requested before the index and animation checks, so the fetch happens at
                    // index 0 and during an animation too.
                    if (currentIndex <= 3) {
                        presenter.requestTimeGallery(getActivity(), false);
                    }

                    if (currentIndex <= 0) {
                        CalendarUtils.showToast(ApplicationManager.appContext, R.string.main_mg_no_pre);
                        return;
                    }

                    if (animating) {
                        return;
                    }

                    StatisticsHelper.trackStartupViews();
                    StatisticsHelper.trackSecondaryView();
                    currentIndex -= 1;
                    currentBean = beanList.get(currentIndex);
                    // The same two-page swap as in showNext, using the right-slide animations.
                    final int childCount = mViewFlipper.getChildCount();
                    if (childCount == 2) {
                        mViewFlipper.removeViewAt(1);
                    }
                    if (mViewFlipper.getCurrentView() == pageView) {
                        mViewFlipper.addView(spareView, 0);
                        spareView.bindBean(currentBean, sourceType);
                        spareView.bindAds(galleryAdData, true);
                    } else {
                        mViewFlipper.addView(pageView, 0);
                        pageView.bindBean(currentBean, sourceType);
                        pageView.bindAds(galleryAdData, true);
                    }
                    if (childCount != 0) {
                        animating = true;
                        mViewFlipper.setInAnimation(ApplicationManager.appContext, R.anim.main_right_in);
                        mViewFlipper.setOutAnimation(ApplicationManager.appContext, R.anim.main_right_out);
                        mViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animating = false;
                                preloadNeighbors();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mViewFlipper.setDisplayedChild(0);
                    }
                    mViewFlipper.getCurrentView().getHandler().sendEmptyMessage(1002);

                    JSONObject args = new JSONObject();
                    try {
                        args.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
                        args.put("orient", "2");
                        args.put("components", "scr_saver");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    CalendarUtils.log("peacock---->args:" + args.toString());
                    PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.peacockAppKey).onEvent(ApplicationManager.appContext, "scr-swipe", args);
                }
            }
        }
    }

    /**
     * Opens the save dialog only for a non-zero sourceType; with 0 the call does nothing.
     */
    public void requestSave() {
        if (sourceType != 0)
            showSaveDialog();
    }

    /**
     * A full load replaces beanList through mergeBeans, which selects the last entry, and binds
     * that entry to pageView, creating both page views on the first call. A null or empty list
     * changes nothing, so an earlier gallery stays on screen.
     */
    @Override
    public void showTimeMainBgs(ArrayList<LifeTimeMainBgBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        mergeBeans(beans, true);
        // On the first load the flipper gets its only child here. spareView stays detached until
        // the first swap adds it.
        if (pageView == null) {
            pageView = new PicPageView(getActivity(), sourceType, true);
            pageView.bindBean(currentBean, sourceType);
            pageView.bindAds(galleryAdData, true);
            mViewFlipper.addView(pageView);
        } else {
            pageView.bindBean(currentBean, sourceType);
        }
        if (spareView == null) {
            spareView = new PicPageView(getActivity(), sourceType, true);
        }
        // Preloading and the ad load start after both pages exist, so msgAdLoaded has views to
        // bind.
        preloadNeighbors();
        loadAdData();
    }

    /**
     * Merges more entries without clearing and shifts currentIndex by the number of entries
     * mergeBeans actually added. For example, index 2 plus 5 added entries gives 7.
     */
    @Override
    public void appendTimeMainBgs(ArrayList<LifeTimeMainBgBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        // Needs an earlier showTimeMainBgs, since beanList is created there. The shift keeps the
        // same bean current only when every added entry sorts before it; entries that sort after
        // it are still counted.
        int sizeBefore = beanList.size();
        mergeBeans(beans, false);
        currentIndex += beanList.size() - sizeBefore;
    }

    @Override
    public void showGalleryError() {
        // Ignored while detached, since the layout may not be bound then.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error layout and requests the gallery again with true, where showPrevious passes
     * false.
     */
    public void retryLoad() {
        if (isAdded() && getActivity() != null) {
            mEmptyLayout.setVisibility(View.GONE);
            presenter.requestTimeGallery(getActivity(), true);
        }
    }

    /**
     * Runs once per inflated root, from onCreateView; the tracker is created only if it is
     * missing.
     */
    private void initGallery() {
        if (tracker == null)
            tracker = new LifeCircleRequest(getClass().getName());

        presenter.initTimeGallery(getActivity());
    }

    /**
     * Uses the cached ad JSON first and fetches from the network only when the cache yields no
     * ads. Both paths deliver the list through msgAdLoaded, so binding always happens in the
     * handler callback. Empty network JSON or an empty parsed list leaves the current ads in
     * place.
     */
    private void loadAdData() {
        final PeacockManager peacock = PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.peacockAppKey);
        String json = peacock.getCommonADJSONData(ApplicationManager.appContext, 63, "detail_ad");
        final AppPreferences prefs = AppPreferences.getInstance(ApplicationManager.appContext);
        final AdListBean adList = AdListBean.parse(json, prefs);
        // 发送缓存数据
        if (adList != null && adList.adList.size() > 0) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = msgAdLoaded;
                msg.obj = adList;
                handler.sendMessage(msg);
            }
        } else {
            // 去请求一次广告数据
            ApplicationManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    String json = peacock.getCommonADJSONDataNet(ApplicationManager.appContext, 63, "detail_ad");
                    if (!TextUtils.isEmpty(json)) {
                        AdListBean adListData = AdListBean.parse(json, prefs);
                        if (adListData != null && adListData.adList.size() > 0) {
                            if (handler != null) {
                                Message msg = new Message();
                                msg.what = msgAdLoaded;
                                msg.obj = adListData;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Adds entries to beanList one calendar day at a time. An entry whose start and stop span
     * several days is copied once per day from its JSON, and any other entry is kept as is. Days
     * already in addedIds are skipped, entries starting after today are dropped, and the list is
     * then sorted with LifeTimeComparator. clearAll starts with empty lists and selects the last
     * entry; without it, currentIndex is left to the caller.
     */
    private void mergeBeans(ArrayList<LifeTimeMainBgBean> beans, boolean clearAll) {
        if (beans != null && beans.size() > 0) {
            if (clearAll) {
                addedIds = new ArrayList<>();
                beanList = new ArrayList<>();
            }
            Calendar calendar = Calendar.getInstance();
            // Only the hour and minute are set, so seconds and milliseconds keep their current
            // values. At 10:15:30 this gives a cutoff of today at 23:59:30.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
            long todayEnd = calendar.getTimeInMillis();
            for (int i = 0; i < beans.size(); i++) {
                LifeTimeMainBgBean cycle = beans.get(i);
                if (cycle.startTime <= todayEnd) {
                    ArrayList<DateBean> dates = CalendarUtils.getDatesBetween(cycle.startTime, cycle.stopTime);
                    // For example, an entry spanning three days yields three separate copies, each
                    // with its own date, minus any day already added.
                    if (dates.size() > 1) {
                        for (int j = 0; j < dates.size(); j++) {
                            LifeTimeMainBgBean bean = new LifeTimeMainBgBean();
                            bean.fromJson(cycle.toJson());
                            bean.date = dates.get(j);
                            if (!addedIds.contains(bean.date.time)) {
                                addedIds.add(bean.date.time);
                                // Inserted at the front, though the sort below settles the final
                                // order anyway.
                                beanList.add(0, bean);
                            }
                        }
                    } else {
                        cycle.date = dates.get(0);
                        if (!addedIds.contains(cycle.date.time)) {
                            addedIds.add(cycle.date.time);
                            beanList.add(0, cycle);
                        }
                    }
                }
            }
            if (beanList.size() > 0) {
                LifeTimeComparator comparator = new LifeTimeComparator();
                Collections.sort(beanList, comparator);
                // Only a full load picks a new current entry. An append keeps the current one, and
                // appendTimeMainBgs corrects the index.
                if (clearAll) {
                    currentBean = beanList.get(beanList.size() - 1);
                    currentIndex = beanList.size() - 1;
                }
            }
        }
    }

    /**
     * Loads the banners of the entries on either side of currentIndex into one off-screen view
     * ahead of a swipe. Indices outside beanList are skipped; for example, at index 0 only index 1
     * loads.
     */
    private void preloadNeighbors() {
        if (isAdded() && getActivity() != null) {
            if (preloadImage == null) {
                preloadImage = new ETNetworkCustomView(getActivity());
            }
            if (currentIndex + 1 < beanList.size()) {
                preloadImage.loadImage(beanList.get(currentIndex + 1).banner, -1);
            }
            if (currentIndex - 1 >= 0 && currentIndex - 1 < beanList.size()) {
                preloadImage.loadImage(beanList.get(currentIndex - 1).banner, -1);
            }
        }
    }

    /**
     * Flips currentBean's like state on a new thread and updates the count before the request, so
     * the page shows the change at once. A status of 1000 in the JSON reply counts as success. Any
     * other status, an empty reply or an exception rolls both fields back and shows a failure
     * toast. For example, isLike 0 and likeCount 5 become 1 and 6, and return to 0 and 5 if the
     * request fails.
     */
    private void togglePraise() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A tap while a request is pending stops here, so the count cannot change twice
                // before a reply.
                if (praising) {
                    return;
                }
                praising = true;
                int success = 0;
                // The direction is read once, so the rollback below reverses exactly what was
                // applied.
                boolean praise = currentBean.isLike == 0;
                if (praise) {
                    currentBean.isLike = 1;
                    currentBean.likeCount++;
                } else {
                    currentBean.isLike = 0;
                    currentBean.likeCount--;
                }
                handler.sendEmptyMessage(msgRefresh);
                try {
                    String data = ContentFormatter.getInstance().praise(ApplicationManager.appContext, currentBean.id + "", praise, 0L, true);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        int status = json.optInt("status", 0);
                        if (status == 1000) {
                            success = 1;
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (success == 0) {
                    if (praise) {
                        Message msg = new Message();
                        msg.what = msgToast;
                        msg.obj = ApplicationManager.appContext.getString(R.string.praise_failed);
                        handler.sendMessage(msg);
                        currentBean.isLike = 0;
                        currentBean.likeCount--;
                    } else {
                        Message msg = new Message();
                        msg.what = msgToast;
                        msg.obj = ApplicationManager.appContext.getString(R.string.unpraise_failed);
                        handler.sendMessage(msg);
                        currentBean.isLike = 1;
                        currentBean.likeCount++;
                    }
                    handler.sendEmptyMessage(msgRefresh);
                }
                praising = false;
            }
        };
        thread.start();

    }

    /**
     * Builds the dialog on first use and reuses it afterwards. Saving to photos captures the
     * visible page's root view as a bitmap on a background thread, while the wallpaper button
     * captures and applies it directly in its click listener.
     */
    private void showSaveDialog() {
        if (isAdded() && getActivity() != null) {
            if (saveDialog == null) {
                saveDialog = new SaveImageDialog(getActivity());
                saveDialog.setTitle(R.string.save_to_photo_title);
                saveDialog.setNegativeButton(R.string.save_to_photo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdEventTracker.trackEvent("click", -101L, 10, 0, "", "");
                        ApplicationManager.getInstance().runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String path;
                                    // Prefers DCIM/Camera on external storage. If it is missing
                                    // and cannot be created, the save falls back to Pictures,
                                    // whose mkdirs result is not checked.
                                    File photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                                    if (!photoDir.exists()) {
                                        boolean result = photoDir.mkdirs();
                                        if (result) {
                                            path = photoDir.getAbsolutePath();
                                        } else {
                                            File picsDir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                                            if (!picsDir.exists()) {
                                                picsDir.mkdirs();
                                            }
                                            path = picsDir.getAbsolutePath();
                                        }
                                    } else {
                                        path = photoDir.getAbsolutePath();
                                    }
                                    Bitmap bitmap = BitmapSaver.captureView(ApplicationManager.appContext, ((PicPageView) mViewFlipper.getCurrentView()).getRootView(), false);
                                    String filename = CalendarUtils.saveBitmap(path, bitmap);
                                    if (!TextUtils.isEmpty(filename)) {
                                        // Announces the new file to the media scanner so it
                                        // appears in photo apps.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(new File(filename));
                                        intent.setData(uri);
                                        ApplicationManager.appContext.sendBroadcast(intent);
                                    }
                                    // This runs on a background thread, so toasts go through
                                    // handler.
                                    Message okMsg = new Message();
                                    okMsg.what = msgToast;
                                    okMsg.obj = ApplicationManager.appContext.getString(R.string.save_to_photo_success);
                                    handler.sendMessage(okMsg);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                    Message failMsg = new Message();
                                    failMsg.what = msgToast;
                                    failMsg.obj = ApplicationManager.appContext.getString(R.string.save_to_photo_fail);
                                    handler.sendMessage(failMsg);
                                }
                            }
                        });
                    }
                });
                saveDialog.setPositiveButton(R.string.save_to_wallpaper, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdEventTracker.trackEvent("click", -102L, 10, 0, "", "");
                        // Runs in the click listener itself; a failure from setBitmap is only
                        // logged, with no toast.
                        Bitmap bitmap = BitmapSaver.captureView(ApplicationManager.appContext, ((PicPageView) mViewFlipper.getCurrentView()).getRootView(), false);
                        try {
                            WallpaperManager wm = WallpaperManager.getInstance(ApplicationManager.appContext);
                            wm.setBitmap(bitmap);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
            }
            saveDialog.show();
        }
    }
}
