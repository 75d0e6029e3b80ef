/*
 * Hosts a pager with an almanac page and, when the preference allows, a yun shi page, under a
 * title bar whose two headers switch pages. The view is inflated once and cached in rootView, and
 * later onCreateView calls reuse it. A page can be chosen by swiping, by tapping a header or by a
 * "tab_id" intent extra that refresh reads. Swipes and header taps reach updateTabStyle through
 * onPageSelected, and updateTabStyle records currentTab, restyles the headers and shows or hides
 * the share button. currentTab then decides which page-view event is logged and whether the
 * almanac ad is requested, and sharing takes its path and text from the almanac child.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.component.adapter.FragmentListPagerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.presenter.HuangLiPresenter;
import cn.ralvitor.ecalendar.module.main.view.MainPageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.channel.ShareUtils;

public class HuangLiFragment extends BaseFragment<HuangLiPresenter, MainPageView> implements
        ViewPager.OnPageChangeListener, MainPageView {
    @BindView(R.id.iv_almanac) ImageView ivAlmanac;
    @BindView(R.id.tv_almanac) TextView tvAlmanac;
    @BindView(R.id.rl_almanac) RelativeLayout rlAlmanac;
    @BindView(R.id.iv_yunshi) ImageView ivYunshi;
    @BindView(R.id.tv_yunshi) TextView tvYunshi;
    @BindView(R.id.rl_yunshi) RelativeLayout rlYunshi;
    @BindView(R.id.title_bar) RelativeLayout titleBar;
    @BindView(R.id.ll_title) LinearLayout llTitle;
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.ll_root) RelativeLayout llRoot;
    @BindView(R.id.weather_share_img) ETIconButtonTextView mWeatherShareImg;
    /**
     * Selected page index, 0 for the almanac and 1 for yun shi; written by updateTabStyle and
     * refresh, read by tracking, the ad check and the header click handlers.
     */
    private int currentTab = 0;
    /**
     * Cached inflated layout, kept across view re-creation so binding and pager setup happen only
     * once per fragment instance.
     */
    private View rootView;
    private MainAlmanacFragment almanacFragment;
    private MainYunShiFragment yunShiFragment;
    /**
     * Read once in initViewPager; when false the second page is never added, so refresh ignores a
     * request for page 1.
     */
    private boolean yunShiEnabled;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The first call inflates, binds and builds the pager. Later calls return the same view
        // after detaching it from its old parent, because a view cannot be added to a second
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_huang_li, container, false);
            ButterKnife.bind(this, rootView);
            initViewPager();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // Re-checks the launching intent for a tab request every time the fragment resumes.
        refresh();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.handleFragmentHiddenChanged(hidden);
    }

    @Override public void clear() {

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumes a one-shot tab request from the activity intent. For example, tab_id "72" selects
     * page 1 only when yun shi is enabled. tab_id "99" selects page 0 and, if the year extra is
     * non-zero, moves the almanac to that year, month and date. Without a request, it only logs a
     * page view for the current tab.
     */
    @Override public void refresh() {
        if (getActivity() == null) {
            return;
        }
        String tabId = getActivity().getIntent().getStringExtra("tab_id");
        if (!StringUtils.isEmptyOrNull(tabId)) {
            if (StringUtils.isEqual(tabId, String.valueOf(72)) && yunShiEnabled) {
                currentTab = 1;
            } else if (StringUtils.isEqual(tabId, String.valueOf(99))) {
                currentTab = 0;
                int year = getActivity().getIntent().getIntExtra("year", 0);
                int month = getActivity().getIntent().getIntExtra("month", 0);
                int date = getActivity().getIntent().getIntExtra("date", 0);
                if (almanacFragment != null && year != 0) {
                    almanacFragment.setDate(year, month, date);
                }
            }
            // Blanking the extra makes the request one-shot; without it every resume would jump
            // back to the requested tab.
            getActivity().getIntent().putExtra("tab_id", "");
            // Switches straight to the page, without the slide animation.
            mViewPager.setCurrentItem(currentTab, false);
        } else {
            trackPageView();
        }
        // The ad is requested only while the almanac page is current and this fragment is not
        // hidden.
        if (currentTab == 0 && !isHidden() && almanacFragment != null) {
            almanacFragment.showAd();
        }
    }

    @Override protected Class<HuangLiPresenter> presenterClass() {
        return HuangLiPresenter.class;
    }

    @Override protected Class<MainPageView> modelClass() {
        return MainPageView.class;
    }

    /**
     * Bound to the share button; the switch on the id lets more views share this one handler.
     */
    @OnClick({ R.id.weather_share_img }) public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.weather_share_img: {
                shareAlmanac();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the pager only when another tab is current; the restyling and tracking then come from
     * onPageSelected.
     */
    @OnClick(R.id.rl_almanac) public void onAlmanacClick() {
        if (currentTab != 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    @OnClick(R.id.rl_yunshi) public void onYunShiClick() {
        if (currentTab != 1) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Ignores the call until both this fragment and its almanac child are attached.
     */
    public void setAlmanacUserVisible(boolean visible) {
        if (isAdded() && getActivity() != null && almanacFragment != null && almanacFragment.isAdded()) {
            almanacFragment.setAlmanacUserVisible(visible);
        }
    }

    @Override public void onPageScrolled(int position, float v, int i1) {

    }

    /**
     * Runs on swipes and on header taps, so each of these restyles the headers and logs a page
     * view.
     */
    @Override public void onPageSelected(int position) {
        updateTabStyle(position);
        trackPageView();
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    /**
     * Child pages are looked up by the tag makeFragmentName builds for positions 0 and 1, so after
     * a state restore the existing instances are reused instead of duplicated. A newly created
     * almanac page gets the intent's date when the year extra is non-zero. The yun shi page is
     * always found or created, but it is added, and its header and the almanac underline are
     * shown, only when the preference is on.
     */
    private void initViewPager() {
        if (getActivity() == null) {
            return;
        }
        initTitleBar();
        yunShiEnabled = AppPreferences.getInstance(getActivity()).isYunShiEnable();
        FragmentListPagerAdapter listPagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());
        almanacFragment =
                (MainAlmanacFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0));
        if (almanacFragment == null) {
            almanacFragment = new MainAlmanacFragment();
            int year = getActivity().getIntent().getIntExtra("year", 0);
            int month = getActivity().getIntent().getIntExtra("month", 0);
            int date = getActivity().getIntent().getIntExtra("date", 0);
            if (year != 0) {
                almanacFragment.setDate(year, month, date);
            }
        }
        yunShiFragment =
                (MainYunShiFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 1));
        if (yunShiFragment == null) {
            yunShiFragment = new MainYunShiFragment();
        }

        listPagerAdapter.addFragment(almanacFragment);
        if (yunShiEnabled) {
            listPagerAdapter.addFragment(yunShiFragment);
            // With a limit of 2, both pages stay alive offscreen, so switching tabs does not
            // rebuild either one.
            mViewPager.setOffscreenPageLimit(2);
            rlYunshi.setVisibility(View.VISIBLE);
            ivAlmanac.setVisibility(View.VISIBLE);
        } else {
            rlYunshi.setVisibility(View.GONE);
            ivAlmanac.setVisibility(View.GONE);
        }
        mViewPager.setAdapter(listPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // currentTab is 0 at this point, because initTitleBar called updateTabStyle(0).
        mViewPager.setCurrentItem(currentTab);
    }

    /**
     * On API 19 and above, the title is padded down by the status bar height so that it starts
     * below the status bar. It also styles the headers for page 0, which resets currentTab.
     */
    private void initTitleBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            llTitle.setPadding(0, CalendarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        llTitle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.trans));
        titleBar.setVisibility(View.VISIBLE);
        updateTabStyle(0);
    }

    /**
     * The only place that restyles the headers, and it also stores position as currentTab. The
     * selected header gets white 18dip text and the underline drawable, and the other gets
     * white_80 16dip text with a transparent underline. The share button shows only on the almanac
     * page, and selecting that page also requests its ad.
     */
    private void updateTabStyle(int position) {
        currentTab = position;
        if (currentTab == 0) {
            tvAlmanac.setTextColor(getResources().getColor(R.color.white));
            tvAlmanac.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            ivAlmanac.setBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.shape_huang_li_line_bg));

            tvYunshi.setTextColor(getResources().getColor(R.color.white_80));
            tvYunshi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ivYunshi.setBackgroundColor(getResources().getColor(R.color.trans));
            mWeatherShareImg.setVisibility(View.VISIBLE);
            if (almanacFragment != null) {
                almanacFragment.showAd();
            }
        } else {
            tvAlmanac.setTextColor(getResources().getColor(R.color.white_80));
            tvAlmanac.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ivAlmanac.setBackgroundColor(getResources().getColor(R.color.trans));

            tvYunshi.setTextColor(getResources().getColor(R.color.white));
            tvYunshi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            ivYunshi.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_huang_li_line_bg));
            mWeatherShareImg.setVisibility(View.GONE);
        }
    }

    /**
     * Logs page_view with id 99 for page 0 and 72 for page 1, the same values refresh accepts as
     * tab_id for those pages.
     */
    private void trackPageView() {
        if (currentTab == 0) {
            AdEventTracker.trackEvent("page_view",
                    99L,
                    4,
                    0,
                    "",
                    "");
        } else {
            AdEventTracker.trackEvent("page_view",
                    72L,
                    4,
                    0,
                    "",
                    "");
        }
    }

    public void showAd() {
        if (isAdded()) {
            if (getActivity() == null) {
                return;
            }
        }
    }

    /**
     * Does nothing unless the almanac page returns both a non-empty path and non-empty text. The
     * share event is logged only in that case, just before the mini program share is started.
     */
    private void shareAlmanac() {
        if (almanacFragment != null) {
            String shareMiniPath = almanacFragment.getSharePath();
            String shareContent = almanacFragment.getShareContent();
            if (StringUtils.isEmptyOrNull(shareMiniPath) || StringUtils.isEmptyOrNull(shareContent)) {
                return;
            }
            AdEventTracker.trackEvent("share",
                    -1L,
                    4,
                    0,
                    "",
                    "");
            ShareUtils.shareMiniProgram(getActivity(), shareContent, shareMiniPath, R.drawable.almanac_share_wx_mini);
        }
    }
}
