/*
 * Shows a topic's details page: it reads an item id from the intent, loads that topic's details,
 * and fills a collapsible header, a three-tab pager (intro, sections, comments) and a bottom
 * purchase bar. Network callbacks post Messages to a ChannelHandler, and handlerMessage applies
 * them to the views, either binding the details bean or showing the empty layout. Scrolling the
 * MagicHeaderViewPager drives the title bar's opacity and the header's resting position. EventBus
 * events for purchase, sync, theme and comment refresh trigger reloads or restyling; onCreate
 * registers the receiver and onDestroy unregisters it. Clicks open the wallet dialog, the login
 * screen, the share dialog or the first trial article, and report tracking events built from
 * statParams.
 */
package cn.ralvitor.ecalendar.know.home;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.event.LongValueHolder;
import cn.ralvitor.ecalendar.event.CommentRefreshEvent;
import cn.ralvitor.ecalendar.bean.TongjiData;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleTradeBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;
import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.view.hvp.MagicHeaderViewPager;
import cn.ralvitor.ecalendar.know.KnowPreferences;
import cn.ralvitor.ecalendar.know.net.KnowArtsItemDetailsNetUnit;
import cn.ralvitor.ecalendar.know.adapter.KnowSectionFragment;
import cn.ralvitor.ecalendar.know.adapter.KnowCommentFragment;
import cn.ralvitor.ecalendar.know.adapter.KnowHeaderAdapter;
import cn.ralvitor.ecalendar.know.adapter.KnowIntroFragment;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.event.ThemeEvent;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.LifePagerAdapter;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.wallet.WalletDialog;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 学习话题详情页 */
public class KnowTopicDetailsActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {
    // view
    private Activity activity;
    /**
     * Height in pixels of the system status bar. It stays 0 until onCreate reads it, and it feeds
     * the title bar height, the pager's minimum header height and adjustHeaderPosition.
     */
    private int statusBarHeight = 0;
    private MagicHeaderViewPager headerViewPager;
    private LinearLayout contentLayout;
    private LoadingView loadingView;
    private ETIconButtonTextView refreshButton, backButton, shareButton;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RelativeLayout rl_jianbian_bg, rl_1;
    /**
     * Supplies the header view that initPager adds to the pager; bindDetails fills it and makes it
     * visible.
     */
    private KnowHeaderAdapter headerAdapter;
    /**
     * ll_has_try and no_try_ll are alternative bottom-bar layouts; bindDetails shows exactly one
     * of them depending on can_try.
     */
    private LinearLayout ll_has_try, ll_buy, no_try_ll, ll_buy_2;
    private TextView text_try, priceText, originPriceText, priceText2, originPriceText2;
    private FrameLayout rl_bottom;
    private Animation rotateAnimation;// 加载动画
    /**
     * These must match the order in which initFragments adds fragments: 0 intro, 1 sections, 2
     * comments. If that order changes, selectTab notifies the wrong fragment.
     */
    private final int sectionTab = 1, commentTab = 2;// tab下标
    // data
    private KnowArtsItemDetailsNetUnit detailsLoader;
    /**
     * Set to true by loadDetails and cleared by the loader callbacks; the empty-layout retry only
     * starts a load while this is false.
     */
    private boolean loading = false;
    /**
     * Title style read once in onCreate; 1 means setupRootView styles the title bar, any other
     * value gives a solid titleBarColor background.
     */
    private int backgroundMode;
    private AppPreferences appPrefs;
    /**
     * Cleared and refilled by initFragments, so repeated calls do not duplicate pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Never reassigned here, so the pager always opens on the intro tab.
     */
    private int initialTab = 0; // 初始化的时候选中哪个Tab
    private LifePagerAdapter pagerAdapter;
    private KnowIntroFragment introFragment;
    private KnowSectionFragment sectionFragment;
    private KnowCommentFragment commentFragment;

    /**
     * Routes messages and delayed runnables to this activity's handlerMessage through the
     * HandlerCallback interface.
     */
    private ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);
    /**
     * -1 is the sentinel for "no id supplied".
     */
    private long itemId = -1;
    /**
     * Last bean bound by handlerMessage. It is null until the first successful bind, and the click
     * handlers and onResume check it before reading trade or content.
     */
    private KnowArtsItemDetailsBean itemDetails;
    /**
     * Created on the first buy click and reused afterwards.
     */
    private WalletDialog walletDialog;// 支付弹窗
    /**
     * Start empty. bindDetails fills them only when the bean has a non-empty sharelink, and the
     * share click does nothing while shareLink is empty.
     */
    private String shareLink = "", shareTitle = "", shareSubtitle = "", shareCover = "";// 分享
    /**
     * Holds {"topic_id": itemId}. Its string form goes to every tracking call and to the wallet
     * dialog, so it must exist before the first bind or resume.
     */
    private JSONObject statParams;// 统计参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_topic_details);
        // -1 is the fallback when the intent carries no "item_id"; that value also triggers
        // close() a few lines below.
        itemId = getIntent().getLongExtra("item_id", -1);
        appPrefs = AppPreferences.getInstance(this);
        // This runs before the -1 check, so a status of 0 is saved even when the intent carries no
        // id.
        KnowPreferences.getInstance(KnowTopicDetailsActivity.this).saveStatus(itemId, 0);
        // close() does not return from onCreate, so the setup below still runs with itemId -1.
        if (itemId == -1) {
            close();
        }
        // JSONObject.put declares JSONException. The exception is swallowed, but statParams is
        // already non-null, so later toString calls still work.
        try {
            statParams = new JSONObject();
            statParams.put("topic_id", itemId);
        } catch (Exception e) {}
        // Must be set before initViews, which uses activity for dp conversion, the header adapter
        // and the pager.
        activity = this;
        statusBarHeight = CalendarUtils.getStatusBarHeight(getApplicationContext());
        this.backgroundMode = this.getTitleStyle();
        // Registering is what makes the onEvent/onEventMainThread methods below receive posts;
        // onDestroy pairs it with unregister.
        EventBus.getDefault().register(this);
        // Order matters: initViews creates pagerAdapter (through initPager), which initFragments
        // uses, and initLoader must attach the listener before loadDetails starts a request.
        initViews();
        initLoader();
        initFragments();
        loadDetails(itemId, false);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.btn_refresh);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // The rotation animation loops forever with constant speed; the shown code only clears it
        // from refreshButton.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rl_jianbian_bg = findViewById(R.id.rl_jianbian_bg);
        rl_1 = findViewById(R.id.rl_1);
        // With a translucent status bar, the title bar and its gradient backdrop are stretched to
        // status bar + 46dp. For example, at density 3 with a 72px status bar: 72 + 138 = 210px.
        if (statusBarEnabled) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ThemeColors.screenWidth,
                    statusBarHeight + CalendarUtils.dipToPx(activity, 46.0F));
            rl_1.setLayoutParams(lp);
            rl_jianbian_bg.setLayoutParams(lp);
        }
        if (backgroundMode == 1) {
            setupRootView(rl_1);
        } else {
            rl_1.setBackgroundColor(ThemeColors.titleBarColor);
        }

        rl_bottom = findViewById(R.id.ll_bottom);
        ll_has_try = findViewById(R.id.ll_has_try);
        text_try = findViewById(R.id.text_try);
        text_try.setOnClickListener(this);
        ll_buy = findViewById(R.id.ll_buy);
        ll_buy.setOnClickListener(this);
        priceText = findViewById(R.id.text_prise);
        originPriceText = findViewById(R.id.text_prise_origin);
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        no_try_ll = findViewById(R.id.ll_no_try);
        ll_buy_2 = findViewById(R.id.ll_buy_2);
        ll_buy_2.setOnClickListener(this);
        priceText2 = findViewById(R.id.text_prise_2);
        originPriceText2 = findViewById(R.id.text_prise_origin_2);
        originPriceText2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        emptyText = findViewById(R.id.text_empty);
        loadingView = findViewById(R.id.loading);

        headerAdapter = new KnowHeaderAdapter(activity);
        // The header stays invisible until bindDetails has real data to show.
        headerAdapter.getHeaderView().setVisibility(View.INVISIBLE);
        if (headerAdapter.getContentView() != null) {
            headerAdapter.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
        }
        initPager();
    }

    private void initPager() {
        // An anonymous subclass supplies the tab area: it inflates the tab layout at 40dp height
        // and registers the TabPageIndicator as the pager's tab strip.
        headerViewPager = new MagicHeaderViewPager(activity) {
            @Override
            protected void onCreateTabsArea(LinearLayout pagerSlidingTabStrip) {
                ViewGroup plantHeader = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.life_user_pager_tabs,
                        null);
                pagerSlidingTabStrip.addView(plantHeader,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(activity, 40.0F)));
                final TabPageIndicator indicator = plantHeader.findViewById(R.id.indicator);
                indicator.setIsAverageView(true);
                indicator.setIndicatorWidthSelfAdaption(true);
                indicator.setColors(getResources().getColor(R.color.color_333333),
                        getResources().getColor(R.color.trans));
                indicator.setTextSize(16);
                indicator.setSelectTextSize(18);
                indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                    @Override
                    public void onTabReselected(int position) {

                    }

                    @Override
                    public void onTabUnselected(int position) {

                    }
                });
                setTabsArea(plantHeader);
                setPagerSlidingTabStrip(indicator);
            }
        };
        // Uses the same height as the title bar (status bar when enabled + 46dp), so the collapsed
        // header stops just beneath it.
        headerViewPager.setHeaderMinHeight((statusBarEnabled ? statusBarHeight : 0) + CalendarUtils.dipToPx(activity, 46.0F));
        // While the header scrolls, the title bar fades; when scrolling stops, the header is
        // snapped by adjustHeaderPosition.
        headerViewPager.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
            @Override
            public void onHeaderScrolled(int currentY, int maxY) {
                refreshHeaderAlpha();
            }

            @Override
            public void onHeaderScrollStopped() {
                adjustHeaderPosition();
            }

            @Override
            public void onHeaderOverScrolled(int currentY, int maxY) {
            }
        });

        contentLayout = findViewById(R.id.ll_content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(headerViewPager, lp);

        pagerAdapter = new LifePagerAdapter(getSupportFragmentManager());
        headerViewPager.setPagerAdapter(pagerAdapter);
        headerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipe-back is allowed only while page 0 (intro) is selected; each selection also
                // notifies the fragment through selectTab.
                setSwipeBackEnabled(position == 0);
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The header is attached after the pager adapter is set, and it starts invisible (see
        // initViews).
        View header = headerAdapter.getHeaderView();
        headerViewPager.addHeaderView(header);
    }

    private void initFragments() {
        try {
            fragments.clear();
            // Each fragment is created only once and reused on later calls; the list itself is
            // rebuilt from scratch.
            if (introFragment == null) introFragment = KnowIntroFragment.newInstance();
            fragments.add(introFragment);
            if (sectionFragment == null) sectionFragment = KnowSectionFragment.newInstance(itemId);
            fragments.add(sectionFragment);
            if (commentFragment == null) commentFragment = KnowCommentFragment.newInstance(itemId);
            fragments.add(commentFragment);
            // Titles are positional and must stay in the same order as the fragments added above.
            String[] titles = new String[]{
                    getResources().getString(R.string.btn_detial),
                    getResources().getString(R.string.know_section),
                    getResources().getString(R.string.know_comment)
            };
            pagerAdapter.setTitles(titles);
            pagerAdapter.setFragments(fragments);
            // 更新PageSlidingTabStrip
            if (headerViewPager.getPagerSlidingTabStrip() != null) headerViewPager.getPagerSlidingTabStrip().notifyDataSetChanged();
            // Jumps straight to initialTab without a page-change animation.
            headerViewPager.getViewPager().setCurrentItem(initialTab, false);
        } catch (Exception e) {
            // Any failure while building the pages is only logged, so the pager can be left partly
            // configured.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /** 根据滑动情况控制标题栏渐变色 */
    private void refreshHeaderAlpha() {
        int[] loc = new int[2];
        headerAdapter.getHeaderView().getLocationInWindow(loc);
        // Takes the header's window y, which becomes negative as it scrolls up; the absolute value
        // is the scroll distance.
        float alpha = Math.abs(loc[1]);
        // Within 40dp of scroll, the bar is fully transparent and the gradient backdrop shows.
        // Beyond that, opacity is distance / 120dp, capped at 1. Example at density 3: distance
        // 180px gives 180/360 = 0.5, alpha 127; 400px gives 1.11, clamped to 255.
        if (alpha <= CalendarUtils.dipToPx(activity, 40.0F)) {
            if (rl_1.getBackground() != null) {
                rl_1.getBackground().setAlpha(0);
            }
            rl_jianbian_bg.setVisibility(View.VISIBLE);
        } else {
            rl_jianbian_bg.setVisibility(View.GONE);
            alpha = alpha / CalendarUtils.dipToPx(activity, 120.0F);
            alpha = alpha >= 1 ? 1 : alpha;
            if (rl_1.getBackground() != null) {
                rl_1.getBackground().setAlpha((int) (255 * alpha));
            }
        }
    }

    private void initLoader() {
        detailsLoader = new KnowArtsItemDetailsNetUnit();
        // The callbacks do not touch most views directly. onFailure, onCancel and onPause post
        // Messages that handlerMessage applies, so view updates happen on the handler's thread.
        detailsLoader.setListener(new Callbacks.ExtendedListener() {
            @Override
            public void onStart() {
                loading = false;
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.GONE);
                    refreshButton.clearAnimation();
                }
                loadingView.hideLoading();
            }

            @Override
            public void onSuccess(Object object) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Object object) {
                loading = false;
                KnowArtsItemDetailsBean bean = (KnowArtsItemDetailsBean) object;
                // The bean goes out as what 1, the branch of handlerMessage that binds details.
                messageHandler.obtainMessage(1, bean).sendToTarget();
            }

            @Override
            public void onCancel(Object object) {
                loading = false;
                // What 2 carries an Integer error kind; 0 selects the generic failure text.
                messageHandler.obtainMessage(2, Integer.valueOf(0)).sendToTarget();
            }

            @Override
            public void onPause(Object object) {
                loading = false;
                // 1 表示没有数据
                messageHandler.obtainMessage(2, Integer.valueOf(1)).sendToTarget();
            }

            @Override
            public void onResume(Object object) {
                loading = false;
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.GONE);
                    refreshButton.clearAnimation();
                }
                loadingView.hideLoading();
            }

        });
    }

    private void loadDetails(long id, boolean uploadFlowId) {
        // The flag is raised before the request starts, so a retry click during the call is
        // ignored; every shown caller passes false for uploadFlowId.
        loading = true;
        detailsLoader.loadDetails(activity, id, uploadFlowId);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive after the activity is finishing or no longer active are dropped, so
        // no views are updated then.
        if (isFinishing() || !isActive) {
            return;
        }
        switch (msg.what) {
        case 1: // 加载成功
            contentLayout.setVisibility(View.VISIBLE);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
                refreshButton.clearAnimation();
            }
            loadingView.hideLoading();
            KnowArtsItemDetailsBean bean = (KnowArtsItemDetailsBean) msg.obj;
            // A null bean keeps any earlier itemDetails, but the empty layout is still hidden and
            // the content shown.
            if (bean != null) {
                itemDetails = bean;
                bindDetails(bean);
            }
            emptyLayout.setVisibility(View.GONE);

            // Repositions the header 500 ms later, after the newly bound header and bottom bar
            // have had a chance to lay out; the bar's visibility changes the bottom limit.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustHeaderPosition();
                }
            }, 500);
            break;
        case 2: // 加载失败
            contentLayout.setVisibility(View.GONE);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
                refreshButton.clearAnimation();
            }
            loadingView.hideLoading();
            // For what 2, msg.obj is an Integer error kind: 1 means no data, anything else means a
            // failed load.
            int err_type = (Integer) msg.obj;
            if (err_type == 1) {
                // With no data the header is removed entirely; on a plain failure it keeps
                // whatever it showed.
                headerAdapter.getHeaderView().setVisibility(View.GONE);
                emptyText.setText(R.string.noData);
            } else {
                emptyText.setText(R.string.getDataFailed2);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            // With no header to fade over, the title bar is made fully opaque and the gradient is
            // hidden.
            if (rl_1.getBackground() != null) {
                rl_1.getBackground().setAlpha(255);
            }
            rl_jianbian_bg.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Dereferences bean.data without a check, so callers must pass a bean whose data is set.
     */
    private void bindDetails(KnowArtsItemDetailsBean bean) {
        // header
        if (rl_1.getBackground() != null) {
            // Resets the title bar to its top-of-scroll state, matching refreshHeaderAlpha at zero
            // scroll.
            rl_1.getBackground().setAlpha(0);
        }
        rl_jianbian_bg.setVisibility(View.VISIBLE);
        headerAdapter.getHeaderView().setVisibility(View.VISIBLE);
        headerAdapter.bindData(bean.data);

        // share
        if (!TextUtils.isEmpty(bean.data.sharelink)) {
            shareButton.setVisibility(View.VISIBLE);
            shareLink = bean.data.sharelink;
            // The title is rebuilt on every bind so it does not accumulate. Content title "A" and
            // author nick "B" give "A|B". When content is null, the cover and subtitle keep
            // earlier values and the title can start with "|".
            shareTitle = "";
            if (bean.data.content != null) {
                shareTitle = shareTitle + bean.data.content.title;
                shareCover = bean.data.content.cover;
                shareSubtitle = bean.data.content.subtitle;
            }
            if (bean.data.author != null && !TextUtils.isEmpty(bean.data.author.nick)) shareTitle = shareTitle + "|" + bean.data.author.nick;
            AdEventTracker.trackEvent("view", -205L, 27, 0, "", statParams.toString());
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // bottom trade
        ArticleTradeBean trade = bean.data.trade;
        // The bar appears only when the topic is unbought (buy_status 0) and has a positive price.
        if (trade != null && trade.buy_status == 0 && trade.price > 0) {
            rl_bottom.setVisibility(View.VISIBLE);
            // When trial is allowed, the trial button and price show; section_type 1 selects the
            // first of two fixed trial labels.
            if (bean.data.can_try == 1) {
                ll_has_try.setVisibility(View.VISIBLE);
                no_try_ll.setVisibility(View.GONE);
                if (bean.data.section_type == 1) {
                    text_try.setText("\u514d\u8d39\u8bd5\u542c");
                } else {
                    text_try.setText("\u514d\u8d39\u8bd5\u770b");
                }
                // The price text is a fixed prefix plus trade.price.
                priceText.setText("\u00a5" + trade.price);
                // The original price is hidden first so a rebind clears a stale value. It
                // reappears only when trade_status is 2 and origin_price > 0.
                originPriceText.setVisibility(View.GONE);
                if (trade.trade_status == 2 && trade.origin_price > 0) {
                    originPriceText.setVisibility(View.VISIBLE);
                    originPriceText.setText("\u00a5" + trade.origin_price);
                }
                AdEventTracker.trackEvent("view", -206L, 27, 0, "", statParams.toString());
            } else {
                ll_has_try.setVisibility(View.GONE);
                no_try_ll.setVisibility(View.VISIBLE);
                priceText2.setText("\u00a5" + trade.price);
                originPriceText2.setVisibility(View.GONE);
                if (trade.trade_status == 2 && trade.origin_price > 0) {
                    originPriceText2.setVisibility(View.VISIBLE);
                    // Same rule as the trial layout, but the text uses a longer fixed prefix.
                    originPriceText2.setText("\u539f\u4ef7\uff1a\u00a5" + trade.origin_price);
                }

            }
            // This view event is reported whenever the bar is shown, whichever layout is used.
            AdEventTracker.trackEvent("view", -201L, 27, 0, "", statParams.toString());
        } else {
            rl_bottom.setVisibility(View.GONE);
        }

        if (introFragment != null) {
            if (bean.data.content != null) {
                // The intro page gets the content's detail URL, or an empty string when content is
                // missing.
                introFragment.setDetailUrl(bean.data.content.detail_url);
            } else {
                introFragment.setDetailUrl("");
            }
        }
        if (sectionFragment != null) {
            sectionFragment.bindDetails(bean);
        }
        if (commentFragment != null) {
            commentFragment.bindDetails(bean);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == ll_buy || v == ll_buy_2) {
            // Logged-out users are sent to the login screen instead of the wallet dialog.
            if (AccountUtils.isLogin(activity)) {
                // Payment needs loaded details with trade and content and a positive price;
                // otherwise the click does nothing apart from the login check.
                if (itemDetails != null && itemDetails.data.trade != null && itemDetails.data.content != null && itemDetails.data.trade.price > 0) {
                    // Args for the pay_success report. A put failure is only logged, and the
                    // possibly partial JSON is still used.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("topic_id", itemDetails.data.id);
                        json.put("price", itemDetails.data.trade.price);
                    } catch (JSONException | NullPointerException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    TongjiData tongjiData = new TongjiData();
                    tongjiData.action  = "pay_success";
                    tongjiData.itemId = -203;
                    tongjiData.module = 27;
                    tongjiData.args = json.toString();
                    if (walletDialog == null) {
                        walletDialog = new WalletDialog(activity);
                    }
                    walletDialog.setPayInfo(itemDetails.data.content.title, //参数1. 课程标题
                            itemDetails.data.trade.trade_id, // 参数2. 交易id
                            itemDetails.data.trade.price+""); // 参数3. 课程 价格
                    walletDialog.setPayTongji(tongjiData);
                    walletDialog.setStatInfo(27, -202, statParams.toString());
                    walletDialog.show();
                }
            } else {
                LoginTransActivity.start(activity, getResources().getString(R.string.please_login));
            }
            // Click tracking is independent of login, but it uses the same data conditions as the
            // payment path.
            if (itemDetails != null && itemDetails.data.trade != null && itemDetails.data.content != null && itemDetails.data.trade.price > 0) {
                AdEventTracker.trackEvent("click", -201L, 27, 0, "", statParams.toString());
            }
        } else if (v == emptyLayout) {
            if (!loading) {
                loadDetails(itemId, false);
            }
        } else if (v == shareButton) {
            if (!TextUtils.isEmpty(shareLink)) {
                AdEventTracker.trackEvent("click", -205L, 27, 0, "", statParams.toString());
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.setShareContent(shareTitle, shareSubtitle, shareCover, shareLink);
                shareDialog.show();
            }
        } else if (v == text_try) {
            // Does nothing until details with at least one article are loaded.
            if (itemDetails == null || itemDetails.data.arts.content.size() <= 0) {
                return;
            }
            AdEventTracker.trackEvent("click", -206L, 27, 0, "", statParams.toString());
            ArrayList<ArticleBean> articles = itemDetails.data.arts.content;
            // Opens only the first article whose can_try is 1, then stops at the break.
            for (int i = 0; i < articles.size(); i++) {
                ArticleBean bean = articles.get(i);
                if (bean.can_try == 1) {
                    Intent intent = new Intent(activity, KnowClassDetailActivity.class);
                    intent.putExtra("item_id", bean.id);
                    intent.putExtra("topic_id", itemId);
                    // For sectioned articles, passes the section data as JSON with
                    // current_position set to the article's index in the list. If the third
                    // article is the first triable one, the index is 2. This mutates the section
                    // object held by sectionFragment.
                    if (bean.section_type != 0 && sectionFragment != null) {
                        TransSectionsBean section = sectionFragment.sectionData.getSection();
                        if (section != null) {
                            section.current_position = i;
                            intent.putExtra("str_content", TransSectionsBean.toJson(section));
                        }
                    }
                    activity.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Purchase notification. It hides the bar at once, shows a toast, and reloads so that the new
     * buy status replaces the trade data.
     */
    public void onEvent(LongValueHolder bean) {
        if (bean == null) {
            return;
        }
        rl_bottom.setVisibility(View.GONE);
        CalendarUtils.showToast(activity, activity.getResources().getString(R.string.know_buy_success));
        loadDetails(itemId, false);
    }

    public void onEventMainThread(SyncEvent event) {
        // Only sync type 0 triggers a reload; the bar is hidden until the reloaded bean decides
        // whether it shows.
        if (event.type == 0) {
            rl_bottom.setVisibility(View.GONE);
            loadDetails(itemId, false);
        }
    }

    public void onEvent(ThemeEvent event) {
        if (event == null || rl_1 == null) {
            return;
        }
        // Repeats the title-bar styling from initViews, but reads the current getTitleStyle rather
        // than the cached backgroundMode.
        if (getTitleStyle() == 1) {
            setupRootView(rl_1);
        } else {
            rl_1.setBackgroundColor(ThemeColors.titleBarColor);
        }
    }

    public void onEventMainThread(CommentRefreshEvent bean) {
        if (bean == null || commentFragment == null) {
            return;
        }
        // Delegates to the comment fragment, and only once it exists.
        commentFragment.refreshComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intro fragment's onResume is forwarded by hand, in addition to the fragment
        // manager's own lifecycle calls.
        if (introFragment != null) {
            introFragment.onResume();
        }
        // An exit event and a page_view event are reported on every resume, including the first.
        AdEventTracker.trackEventWithCm("exit", -2L, 27, 0, "", statParams.toString(), "");
        AdEventTracker.trackEvent("page_view", -2L, 27, 0, "", statParams.toString());
        // paused is only true after onPause, so the bottom-bar view is re-reported only when
        // returning to the page, not on first display.
        if (paused) {
            paused = false;
            if (rl_bottom.getVisibility() == View.VISIBLE) {
                if (itemDetails != null && itemDetails.data.trade != null && itemDetails.data.content != null && itemDetails.data.trade.price <= 0) {
                    AdEventTracker.trackEvent("view", -203L, 27, 0, "", statParams.toString());
                } else {
                    AdEventTracker.trackEvent("view", -201L, 27, 0, "", statParams.toString());
                }
            }
        }
    }

    /**
     * Set by onPause and cleared by onResume.
     */
    boolean paused = false;

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        if (introFragment != null) {
            introFragment.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown, so no event handler runs against a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (introFragment != null) {
            introFragment.onDestroy();
        }
        super.onDestroy();
    }

    private void adjustHeaderPosition() {
        // The header rests between status bar + 86dp and the screen bottom, minus 53dp when the
        // purchase bar shows. Example at density 3 with a 72px status bar and 1920px screen:
        // minTop 330, bottom 1761.
        int minTop = statusBarHeight + CalendarUtils.dipToPx(activity, 86.0F);
        int bottom = rl_bottom.getVisibility() == View.VISIBLE ? ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 53.0F) : ThemeColors.screenHeight;
        AdLayoutUtils.adjustHeadPosition(headerViewPager.getHeadView(), minTop, bottom);
    }

    /** tab被选中 */
    private void selectTab(int position) {
        // Only the sections and comments pages get an onShow call; the intro page (0) gets none.
        if (position == sectionTab) {
            if (sectionFragment != null) {
                sectionFragment.onShow();
            }
        } else if (position == commentTab) {
            if (commentFragment != null) {
                commentFragment.onShow();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through close() and are consumed, so super.onKeyDown is not called for
        // them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
