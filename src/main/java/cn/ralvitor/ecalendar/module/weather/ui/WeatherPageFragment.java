/*
 * Hosts the weather screen: a pager of per-city WeatherFragment pages, a dot indicator, a city
 * title, a header ad and a two-layer background image. The presenter drives it through the
 * WeatherView callbacks: showCities rebuilds the pages and selects one, showCity sets the title,
 * and showHeaderAd and showEmptyState switch the ad and empty views. Page changes go through
 * selectPage, which tells the presenter and the chosen page, and then the page's string loads the
 * background. The background URL, current page and last ad are kept in fields so later calls can
 * reuse them. initViews runs once per root view and registers with EventBus, and onDestroy
 * unregisters.
 */
package cn.ralvitor.ecalendar.module.weather.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.event.CitySlot;
import cn.ralvitor.ecalendar.event.WeatherChangeEvent;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.component.widget.WeViewPager;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.helper.glide.DrawableCallback;
import cn.ralvitor.ecalendar.common.helper.glide.GifCallback;
import cn.ralvitor.ecalendar.common.helper.glide.GlideHelper;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.widget.dialog.OpenNoticeDialog;
import cn.ralvitor.ecalendar.module.main.component.widget.dialog.OpenNoticeHintDialog;
import cn.ralvitor.ecalendar.module.weather.cache.WeatherDataCache;
import cn.ralvitor.ecalendar.module.weather.component.adapter.WeatherPagerAdapter;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherCityNavigator;
import cn.ralvitor.ecalendar.module.weather.presenter.WeatherPresenter;
import cn.ralvitor.ecalendar.module.weather.view.WeatherView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class WeatherPageFragment extends BaseFragment<WeatherPresenter, WeatherView> implements WeatherView, WeatherFragment.CityNameListener {
    /**
     * Inflated once and kept when the view is recreated, so bound views and page state survive;
     * see onCreateView.
     */
    private View mRootView;

    @BindView(R.id.weather_top_layout)
    RelativeLayout mTopLayout;
    @BindView(R.id.weather_view_pager)
    WeViewPager mViewPager;
    @BindView(R.id.weather_bg_img)
    ETNetworkImageView mWeatherImg;
    @BindView(R.id.weather_empty_img)
    ImageView mWeatherEmptyImg;
    @BindView(R.id.weather_share_img)
    ETIconButtonTextView mWeatherShareTxt;
    @BindView(R.id.weather_city_indicator)
    MagicIndicator mCityIndicator;
    @BindView(R.id.weather_city_txt)
    TextView mWeatherCityTxt;
    @BindView(R.id.weather_ad_img)
    ImageView mWeatherAdImg;
    @BindView(R.id.weather_base_bg_img)
    ETNetworkImageView mWeatherBaseImg;
    @BindView(R.id.weather_ad_layout)
    ETADLayout mWeatherAdLayout;
    @BindView(R.id.weather_ad_point_view)
    CustomCircleView mWeatherAdPointView;

    private WeatherLoader mWeatherLoader;
    private WeatherPagerAdapter mPagerAdapter;
    /**
     * Page chosen last by selectPage; null until the first selection, and used by share clicks and
     * background loading.
     */
    private WeatherFragment mCurrentFragment;
    /**
     * Last ad passed to showHeaderAd, possibly null; kept so refreshAll and trackPageView can
     * reuse it and ad clicks know where to go.
     */
    private AdDex24Bean mWeatherAd;
    /**
     * Created in initViews; showCity posts its broadcast through it so the send runs after the
     * title update.
     */
    private WeakHandler mTaskQueue;
    /**
     * Background URL last requested, set before the load finishes so repeated requests for the
     * same URL are skipped; the fade-in listener also reads it to fill the base layer.
     */
    private String mBackgroundUrl;
    /**
     * True after showEmptyState and false again after showCities; while true, showHeaderAd keeps
     * the ad hidden.
     */
    private boolean mNoCity;

    /**
     * Runs when the 600 ms fade-in of mWeatherImg ends: the base layer underneath then loads the
     * same URL so both layers match, and with no URL it falls back to blank plus a color from
     * ApplicationManager.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!StringUtils.isEmptyOrNull(mBackgroundUrl)) {
                mWeatherBaseImg.loadImage(mBackgroundUrl, R.drawable.blank);
            } else {
                mWeatherBaseImg.setImageResource(R.drawable.blank);
                mWeatherBaseImg.setBackgroundColor(ApplicationManager.getInstance().getBitmapPosition());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected Class<WeatherPresenter> presenterClass() {
        return WeatherPresenter.class;
    }

    @Override
    protected Class<WeatherView> modelClass() {
        return WeatherView.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds and initializes; later calls reuse the root, which is why
        // initViews and EventBus registration happen only once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_weather_page, container, false);
            ButterKnife.bind(this, mRootView);
            initViews();
        } else {
            // A reused root may still be attached to the previous container and must be detached
            // first, because a view can have only one parent.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.handleFragmentHiddenChanged(hidden);
    }

    @Override
    public void onFragmentShown() {
        trackPageView();
    }

    /**
     * Logs a page view and, when an ad is held, has AdLayoutUtils check the ad layout's exposure
     * within ThemeColors.visibleHeight.
     */
    private void trackPageView() {
        AdEventTracker.trackEvent("page_view", 70L, 13, 0, "", "");
        if (mWeatherAd != null) {
            AdLayoutUtils.checkExposure(mWeatherAdLayout, 0, ThemeColors.visibleHeight);
        }
    }

    @Override
    public void showCities(ArrayList<CityBean> cities, int currentPosition) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        mNoCity = false;
        mWeatherShareTxt.setVisibility(View.VISIBLE);
        mWeatherEmptyImg.setVisibility(View.GONE);
        // Pages are rebuilt each time, but a fragment the child manager already holds under the
        // pager tag for index i is reused instead of created, so restored pages are not
        // duplicated.
        mPagerAdapter.clearFragments();
        for (int i = 0; i < cities.size(); i++) {
            WeatherFragment fragment = (WeatherFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), i));
            if (fragment == null) {
                // New pages get this fragment as listener, so a city name change reloads the
                // background through onCityNameChanged.
                fragment = WeatherFragment.newInstance(i, cities.get(i).id);
                fragment.setCityNameListener(this);
            }
            mPagerAdapter.addFragment(fragment);
        }
        mPagerAdapter.notifyDataSetChanged();
        initCityIndicator(cities.size());
        // ViewPager does not report a selection when setCurrentItem targets the item already
        // shown, so selectPage is then called directly with forceRefresh true. E.g. current 0,
        // target 0 gives the direct call; current 0, target 2 calls setCurrentItem(2) and the
        // pager's listener runs onWeatherPageChange.
        if (mViewPager.getCurrentItem() == currentPosition) {
            selectPage(currentPosition, true);
        } else {
            mViewPager.setCurrentItem(currentPosition, false);
        }
    }

    @Override
    public void showCity(CityBean cityBean) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        mWeatherCityTxt.setText(cityBean.name);
        // The broadcast is posted rather than sent inline, and the lambda checks again that the
        // fragment is attached because it runs after this method returns.
        mTaskQueue.post(() -> {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            BroadcastUtils.sendBroadcastAction(ApplicationManager.appContext, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
        });
    }

    @Override
    public void showHeaderAd(AdDex24Bean adBean) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Stored before any early return, so refreshAll can reapply the same ad once conditions
        // change.
        mWeatherAd = adBean;
        // The ad stays hidden while AppInfoManager reports a valid sync, when there is no ad, or
        // while the empty state shows.
        if (AppInfoManager.getInstance().isSyncValid()) {
            mWeatherAdLayout.setVisibility(View.GONE);
            return;
        }
        if (adBean == null || mNoCity) {
            mWeatherAdLayout.setVisibility(View.GONE);
            return;
        }
        // Layout and image stay hidden until the image is ready; only the load callback makes them
        // visible and updates the point view.
        mWeatherAdLayout.setVisibility(View.GONE);
        mWeatherAdLayout.setEventParams(adBean.adId, 13, adBean.limitHour);
        mWeatherAdImg.setVisibility(View.GONE);
        // GIF icons go through loadGif, which fills the image view itself; other icons load as a
        // Drawable placed here, and a null Drawable leaves the ad hidden.
        if (GlideHelper.isGif(adBean.iconUrl)) {
            ImageLoader.getInstance().loadGif(getActivity(), mWeatherAdImg, adBean.iconUrl,
                    new GlideOptions.Builder(
                            R.drawable.blank,
                            R.drawable.blank,
                            ImageView.ScaleType.FIT_CENTER
                    ), new GifCallback() {
                        @Override
                        public void onGifReady(GifDrawable resource) {
                            mWeatherAdImg.setVisibility(View.VISIBLE);
                            mWeatherAdLayout.setVisibility(View.VISIBLE);
                            updateAdPoint(adBean);
                        }
                    });
        } else {
            ImageLoader.getInstance().loadDrawable(getActivity(), adBean.iconUrl,
                    new GlideOptions.Builder(R.drawable.blank, R.drawable.blank, ImageView.ScaleType.FIT_CENTER),
                    new DrawableCallback() {
                        @Override
                        public void onDrawableReady(Drawable resource) {
                            if (resource != null) {
                                mWeatherAdImg.setImageDrawable(resource);
                                mWeatherAdImg.setVisibility(View.VISIBLE);
                                mWeatherAdLayout.setVisibility(View.VISIBLE);
                                updateAdPoint(adBean);
                            }
                        }
                    });
        }
        // The view event is logged as soon as loading starts, whether or not the image later
        // appears.
        AdEventTracker.trackEvent("view", adBean.adId, 13, adBean.limitHour, "", "");
    }

    @Override
    public void showEmptyState() {
        // mNoCity makes later showHeaderAd calls keep the ad hidden until showCities runs again.
        mNoCity = true;
        mWeatherShareTxt.setVisibility(View.GONE);
        mWeatherAdLayout.setVisibility(View.GONE);
        mWeatherCityTxt.setText(R.string.choose_city);
        mWeatherEmptyImg.setVisibility(View.VISIBLE);
    }

    private void updateAdPoint(AdDex24Bean adBean) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // WeatherDataCache decides whether the ad shows its point marker; clicking the ad hides it
        // again in onViewClick.
        if (WeatherDataCache.shouldShowAd(adBean)) {
            mWeatherAdPointView.setVisibility(View.VISIBLE);
        } else {
            mWeatherAdPointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCityNameChanged(String cityName) {
        // The string from the page is used as the background image URL; loadWeatherImage ignores
        // it if empty or unchanged.
        loadWeatherImage(cityName);
    }

    @OnPageChange(R.id.weather_view_pager)
    public void onWeatherPageChange(int position) {
        // Pages chosen by swiping do not force a refresh; the new page's string then drives the
        // background.
        selectPage(position, false);
        if (mCurrentFragment != null) {
            loadWeatherImage(mCurrentFragment.getCityName());
        }
    }

    private void selectPage(int position, boolean forceRefresh) {
        // The presenter learns the index first; the page is then taken from the adapter and told
        // it is visible, with forceRefresh passed through.
        presenter.handleWeatherPageChange(position);
        mCurrentFragment = (WeatherFragment) mPagerAdapter.getItem(position);
        if (mCurrentFragment != null) {
            mCurrentFragment.setPageVisible(forceRefresh);
        }
    }

    @OnClick({R.id.weather_city_txt, R.id.weather_ad_layout,
            R.id.weather_city_indicator, R.id.weather_empty_img, R.id.weather_share_img})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.weather_city_indicator:
            case R.id.weather_city_txt:
            case R.id.weather_empty_img: {
                Intent intent = new Intent(getActivity(), AddCityActivity.class);
                getActivity().startActivity(intent);
                AdEventTracker.trackEvent("change", -1L, 13, 0, "", "");
                break;
            }
            // A non-empty actionUrl is first offered to CalendarUtils.handleUrl, and only when
            // that returns false does WebViewActivity open with the URL, title and ad ids. The
            // click is reported and the point marker hidden even when there is no URL.
            case R.id.weather_ad_layout: {
                if (mWeatherAd != null) {
                    if (!StringUtils.isEmptyOrNull(mWeatherAd.actionUrl)
                            && !CalendarUtils.handleUrl(getActivity(), mWeatherAd.actionUrl)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("webUrl", mWeatherAd.actionUrl);
                        intent.putExtra("webTitle", mWeatherAd.title);
                        intent.putExtra("md", 13);
                        intent.putExtra("ad_item_id", mWeatherAd.adId);
                        intent.putExtra("is_anchor", mWeatherAd.limitHour);
                        startActivity(intent);
                    }
                    WeatherDataCache.reportAdClick(mWeatherAd);
                    mWeatherAdPointView.setVisibility(View.GONE);
                }
                break;
            }
            // This view only asks the current page to reset its adapter; before any page is
            // selected nothing happens.
            case R.id.weather_share_img: {
                if (mCurrentFragment != null) {
                    mCurrentFragment.resetAdapter();
                }
                break;
            }
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so views may be touched
     * here; the presenter handles the change before the loader is asked to load.
     */
    public void onEventMainThread(WeatherChangeEvent bean) {
        presenter.handleWeatherChange(bean);
        mWeatherLoader.load(1);
    }

    /**
     * Reloads the city list through the presenter whenever a CitySlot event arrives.
     */
    public void onEventMainThread(CitySlot slot) {
        presenter.initWeatherCities();
    }

    public void ensureActivity() {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * Puts every attached page into its loading state with showNoNet passed on, then reapplies the
     * stored ad so its visibility follows the current sync and empty-city state.
     */
    public void refreshAll(boolean showNoNet) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (mPagerAdapter != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                WeatherFragment fragment = (WeatherFragment) mPagerAdapter.getItem(i);
                if (fragment != null && fragment.isAdded()) {
                    fragment.setLoadingState(showNoNet);
                }
            }
        }
        showHeaderAd(mWeatherAd);
    }

    private void initViews() {
        if (getActivity() == null) {
            return;
        }
        // From KitKat the top bar is padded by the status bar height so its content does not sit
        // under the status bar.
        if (StatusBarHelper.isKitKatOrLater()) {
            mTopLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        mTaskQueue = new WeakHandler();
        mWeatherLoader = new WeatherLoader(getActivity(), ApplicationManager.getInstance(), null, false);
        // The cached background shows at once, before any page asks for a new one.
        loadCachedBackground();
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // The adapter exists before the presenter is asked for ads and cities, because showCities
        // and selectPage use it.
        mPagerAdapter = new WeatherPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        presenter.initAd();
        presenter.initWeatherCities();
        // Registered once here and unregistered in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        boolean isOpenPush = NotificationHelper.isNotificationEnabled(getActivity());
        int gradeNum = AppPreferences.getInstance(getActivity()).getGradeNum();
        // The dialog shows only when preferences allow it, the grade number is exactly 2 and
        // notifications are off; confirming opens the hint dialog, again only while attached.
        if (AppPreferences.getInstance(getActivity()).shouldShowNoticeDialog() && gradeNum == 2 && !isOpenPush) {
            OpenNoticeDialog dialog = new OpenNoticeDialog(getActivity());
            dialog.show();
            dialog.setOnConfirmListener(() -> {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                new OpenNoticeHintDialog(getActivity()).show();
            });
        }
    }

    private void initCityIndicator(int count) {
        // Each call builds a new navigator with one dot per city and binds it to the pager, so the
        // selected dot follows page changes.
        WeatherCityNavigator navigator = new WeatherCityNavigator(getActivity());
        navigator.setCircleCount(count);
        navigator.setRadius(getResources().getDimensionPixelSize(R.dimen.common_len_5px));
        navigator.setCircleSpacing(getResources().getDimensionPixelSize(R.dimen.common_len_14px));
        navigator.setCircleColor(ContextCompat.getColor(getActivity(), R.color.white_30));
        navigator.setCircleSelectColor(ContextCompat.getColor(getActivity(), R.color.white));
        mCityIndicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(mCityIndicator, mViewPager);
    }

    private void loadCachedBackground() {
        String path = AppSettings.getInstance(ApplicationManager.appContext).getWeatherBackgroundPath();
        String myPicPath = path;
        File file = null;
        if (!StringUtils.isEmptyOrNull(path)) {
            file = new File(path);
        }
        // Both layers go blank when no path is stored or the file no longer exists.
        if (myPicPath == null || file == null || !file.exists()) {
            mWeatherBaseImg.setImageResource(R.drawable.blank);
            mWeatherImg.setImageResource(R.drawable.blank);
        } else {
            // The bitmap cached in ApplicationManager is reused; only when it is null is the file
            // decoded, and the result, possibly null, is stored for next time.
            Bitmap bmp = ApplicationManager.getInstance().getWallpaperBitmap();
            if (bmp == null) {
                Drawable drawable = Drawable.createFromPath(myPicPath);
                if (drawable != null) {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                }
                ApplicationManager.getInstance().setWallpaperBitmap(bmp);
            }
            mWeatherBaseImg.setImageBitmap(bmp);
            mWeatherImg.setImageBitmap(bmp);
        }
    }

    private void loadWeatherImage(String url) {
        // Empty input and the URL already in use are ignored, so the same image is not fetched
        // again on each page change.
        if (StringUtils.isEmptyOrNull(url)) {
            return;
        }
        if (StringUtils.isEqual(mBackgroundUrl, url)) {
            return;
        }
        this.mBackgroundUrl = url;
        mWeatherImg.loadImage(url, R.drawable.blank,
                new ETNetImageView.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(ETNetImageView view, String failedUrl) {
                    }

                    @Override
                    public void onLoadSuccess(ETNetImageView view) {
                        if (mWeatherImg == null || !isAdded() || getActivity() == null) {
                            return;
                        }
                        // keep a local copy of the background once it is cached on disk
                        String forPathUrl = AdImageManager.getInstance(getActivity()).getCachedPath(url, -1);
                        // A cached path not starting with http is treated as a local file: the
                        // bitmap is shared through ApplicationManager, the path saved for
                        // loadCachedBackground, and the bitmap saved under the URL.
                        if (!forPathUrl.startsWith("http")) {
                            ApplicationManager.getInstance().setWallpaperBitmap(mWeatherImg.getImageBitmap());
                            AppSettings.getInstance(getActivity()).setWeatherBackgroundPath(forPathUrl);
                            CalendarUtils.saveBitmap(mWeatherImg.getImageBitmap(), url);
                        }
                        // Fades from 10% to full opacity over 600 ms, after which
                        // mAnimationListener fills the base layer.
                        Animation fadeinAnim = new AlphaAnimation(0.1f, 1f);
                        fadeinAnim.setAnimationListener(mAnimationListener);
                        fadeinAnim.setDuration(600);
                        mWeatherImg.startAnimation(fadeinAnim);
                    }
                });
    }

    @Override
    public void onFragmentHidden() {

    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume counts as the page being shown, so a page view is logged on each return.
        onFragmentShown();
    }
}
