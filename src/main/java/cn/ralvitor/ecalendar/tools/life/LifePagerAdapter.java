/*
 * Feeds a ViewPager with the fragment list given to setFragments, taking titles from LifeTab
 * entries or from a plain string array. Each setFragments call records a new timestamp and adds it
 * to every item id. FragmentPagerAdapter derives its fragment tags from those ids, so the tags
 * change and fresh fragments are attached instead of old ones being reused. POSITION_NONE makes
 * the pager drop and rebuild all pages on the matching notify, and every page instantiated, new or
 * restored, gets the current scroll callback.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.tools.life.bean.LifeTab;

import java.util.ArrayList;
import java.util.List;

public class LifePagerAdapter extends FragmentPagerAdapter
{
    private ArrayList<Fragment> fragments;

    private List<LifeTab> pageInfos;

    private String[] titles;

    private long lastUpdate;

    private MainDataPagerView.CardScrollCallback callback;

    public LifePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments != null && position > -1 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The array is read only when no LifeTab list is set at all. Once a list is set, positions
        // past its end get "".
        if (pageInfos == null && titles != null) {
            return position > -1 && position < titles.length ? titles[position] : "";
        }
        return pageInfos != null && position > -1 && position < pageInfos.size() ? pageInfos.get(position).title : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The cast requires every fragment passed to setFragments to be a LifeFragment.
        LifeFragment fragment = (LifeFragment) super.instantiateItem(container, position);
        if (fragment != null)
        {
            // The callback is applied at each instantiation, so one set after pages exist reaches
            // them only when they are instantiated again.
            fragment.setCallback(callback);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position) + lastUpdate;
    }

    public void setFragments(ArrayList<Fragment> fragments)
    {
        lastUpdate = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setPageInfos(List<LifeTab> infos)
    {
        pageInfos = infos;
    }

    /** Page titles for pages that have no LifeTab; set before setFragments, like setPageInfos. */
    public void setTitles(String[] titles)
    {
        this.titles = titles;
    }

    public void setCallback(MainDataPagerView.CardScrollCallback callback)
    {
        this.callback = callback;
    }
}
