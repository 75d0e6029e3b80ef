/*
 * Builds a pager of festival list tabs with a tab indicator, inflating the whole view once in
 * onCreate and returning that same view from every onCreateView call. The field currentIndex is
 * shared state across the class. The adapter reads it when it first creates each tab, and the page
 * listener updates it. onResume uses it to activate one tab, and notifyCallback uses it to pass
 * that tab's ListView to the hosting activity. setCurrentIndex must run before onCreate to choose
 * the first page shown, because the pager is positioned only inside initView.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvitor.ecalendar.common.BaseFragment2;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.RecordListCallback;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

import com.umeng.analytics.MobclickAgent;

public class FestivalNoticeFragment extends BaseFragment2 {

    private View rootView;
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    /**
     * Titles from the festival_type_ array; their count is the pager's page count.
     */
    private String[] tabTitles;
    /**
     * Index of the visible tab, from 0 to 3. It is read when tab fragments are first created and
     * on resume, and each page selection overwrites it.
     */
    private int currentIndex = 0;
    private PageSelectListener pageListener;

    /**
     * One cached fragment per tab, filled lazily by getItem or instantiateItem; any of them is
     * null until the pager has created that page.
     */
    private FestivalListFragment tabFragment1;
    private FestivalListFragment tabFragment2;
    private FestivalListFragment tabFragment3;
    private FestivalListFragment tabFragment4;

    private RecordListCallback callback;

    public static FestivalNoticeFragment newInstance(boolean isSelect) {
        FestivalNoticeFragment fragment = new FestivalNoticeFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSelect", isSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the activity does not implement RecordListCallback, the cast throws, the
            // exception is swallowed and callback stays null, so notifyCallback then does nothing.
            callback = (RecordListCallback) getActivity();
        } catch (Exception e) {
        }
        // Building the view here means it is built once per fragment instance and survives
        // re-creation of the fragment's view.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is handed out each time, so it must first be detached from any earlier
        // parent, because adding a view that already has a parent throws.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab matching currentIndex is re-activated, while onPause deactivates every tab,
        // so a tab is active only while this fragment is resumed and that tab is selected.
        if (tabFragment1 != null) {
            tabFragment1.setActive(currentIndex == 0);
        }
        if (tabFragment2 != null) {
            tabFragment2.setActive(currentIndex == 1);
        }
        if (tabFragment3 != null) {
            tabFragment3.setActive(currentIndex == 2);
        }
        if (tabFragment4 != null) {
            tabFragment4.setActive(currentIndex == 3);
        }
        MobclickAgent.onPageStart("main.recordView.festival");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tabFragment1 != null) {
            tabFragment1.setActive(false);
        }
        if (tabFragment2 != null) {
            tabFragment2.setActive(false);
        }
        if (tabFragment3 != null) {
            tabFragment3.setActive(false);
        }
        if (tabFragment4 != null) {
            tabFragment4.setActive(false);
        }
        MobclickAgent.onPageEnd("main.recordView.festival");
    }

    public void initView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notice_list, null);
        tabTitles = getActivity().getResources().getStringArray(R.array.festival_type_);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        indicator.setIndicatorWidthSelfAdaption(true);
        indicator.setColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        FestivalPagerAdapter adapter = new FestivalPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // This is set before the indicator binds, so the pager opens on currentIndex; a value of 2
        // shows the third tab.
        viewPager.setCurrentItem(currentIndex);
        indicator.setViewPager(viewPager);
        // Page selections reach pageChangeListener through the indicator.
        indicator.setOnPageChangeListener(pageChangeListener);
    }

    // hands the list of the current tab to the hosting activity
    private void notifyCallback() {
        // A tab whose fragment does not exist yet, or a missing callback, is skipped silently, and
        // an index outside 0 to 3 matches no case.
        switch (currentIndex) {
        case 0:
            if (tabFragment1 != null && callback != null) {
                callback.onListScrolled(tabFragment1.getListView());
            }
            break;
        case 1:
            if (tabFragment2 != null && callback != null) {
                callback.onListScrolled(tabFragment2.getListView());
            }
            break;
        case 2:
            if (tabFragment3 != null && callback != null) {
                callback.onListScrolled(tabFragment3.getListView());
            }
            break;
        case 3:
            if (tabFragment4 != null && callback != null) {
                callback.onListScrolled(tabFragment4.getListView());
            }
            break;
        }
    }

    /**
     * Each tab reports item clicks here. The ListView argument is ignored and the current tab's
     * list is reported instead.
     */
    private FestivalListFragment.ItemClickListener itemClickListener = new FestivalListFragment.ItemClickListener() {
        @Override
        public void onItemClick(ListView listView) {
            notifyCallback();
        }
    };

    class FestivalPagerAdapter extends FragmentPagerAdapter {
        public FestivalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the array lookup in range for any position, and the titles are
            // shown upper-cased.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab is created once and then cached. The first argument tells it whether it
            // starts as the selected tab, and the fixed number for each tab is passed straight to
            // FestivalListFragment.
            switch (position) {
            case 0:
                if (tabFragment1 == null) {
                    tabFragment1 = FestivalListFragment.newInstance(currentIndex == position, -8, itemClickListener);
                }
                return tabFragment1;
            case 1:
                if (tabFragment2 == null) {
                    tabFragment2 = FestivalListFragment.newInstance(currentIndex == position, -4, itemClickListener);
                }
                return tabFragment2;
            case 2:
                if (tabFragment3 == null) {
                    tabFragment3 = FestivalListFragment.newInstance(currentIndex == position, -5, itemClickListener);
                }
                return tabFragment3;
            case 3:
                if (tabFragment4 == null) {
                    tabFragment4 = FestivalListFragment.newInstance(currentIndex == position, -6, itemClickListener);
                }
                return tabFragment4;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, FragmentPagerAdapter can return a fragment it already holds
            // without calling getItem, so the cached fields are filled here as well; a field that
            // is already set is kept.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
            case 0:
                if (tabFragment1 == null) {
                    tabFragment1 = (FestivalListFragment) fragment;
                }
                return fragment;
            case 1:
                if (tabFragment2 == null) {
                    tabFragment2 = (FestivalListFragment) fragment;
                }
                return fragment;
            case 2:
                if (tabFragment3 == null) {
                    tabFragment3 = (FestivalListFragment) fragment;
                }
                return fragment;
            case 3:
                if (tabFragment4 == null) {
                    tabFragment4 = (FestivalListFragment) fragment;
                }
                return fragment;
            }
            return null;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The shared index is updated first, so notifyCallback below reports the newly
            // selected tab.
            currentIndex = position;
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
            // Only the tab at the new position is marked active, and all other existing tabs are
            // deactivated.
            if (tabFragment1 != null) {
                tabFragment1.setActive(position == 0);
            }
            if (tabFragment2 != null) {
                tabFragment2.setActive(position == 1);
            }
            if (tabFragment3 != null) {
                tabFragment3.setActive(position == 2);
            }
            if (tabFragment4 != null) {
                tabFragment4.setActive(position == 3);
            }
            notifyCallback();
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setPageListener(PageSelectListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Only the field changes. After onCreate the pager does not move; the value only affects which
     * tab onResume activates and which list notifyCallback reports.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;

    }
}
