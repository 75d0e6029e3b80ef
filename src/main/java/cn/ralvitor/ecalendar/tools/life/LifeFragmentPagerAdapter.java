/*
 * Feeds a ViewPager with fragments and tab titles that are supplied separately. setFragments
 * replaces the fragment list and refreshes the pager; setTabs replaces titles and ids without
 * refreshing, so a refresh only sees tabs that were already set. Each LifeTabFragment the pager
 * instantiates gets the stored scroll callback, so setPageCallback must come before pages are
 * created. Because getItemPosition returns POSITION_NONE, every refresh rebuilds all pages.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.tools.life.bean.LifeTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活页面fragmentPagerAdapter
 */
public class LifeFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<LifeTab> tabs = new ArrayList<>();
    private MainDataPagerView.CardScrollCallback pageCallback;

    public LifeFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the fragment list return null; the page count comes from fragments,
        // not tabs.
        if (fragments != null && position > -1 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabs != null && position > -1 && position < tabs.size()) {
            return tabs.get(position).title;
        }

        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it already holds, so the callback is reapplied on
        // every instantiation.
        Object object = super.instantiateItem(container, position);
        if (object instanceof LifeTabFragment) {
            ((LifeTabFragment) object).setScrollListener(pageCallback);
        }
        return object;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // No bounds check here, so the tab list must be at least as long as the fragment list for
        // every page position.
        return tabs.get(position).id;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the pager; titles appear on the next refresh, for example the one
     * setFragments triggers.
     */
    public void setTabs(List<LifeTab> mTabs) {
        this.tabs.clear();
        this.tabs.addAll(mTabs);
    }

    public void setPageCallback(MainDataPagerView.CardScrollCallback callback) {
        this.pageCallback = callback;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to discard and recreate each page whenever notifyDataSetChanged is
        // called.
        return PagerAdapter.POSITION_NONE;
    }

}
