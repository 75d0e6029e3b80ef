package cn.ralvitor.ecalendar.tools.life;

import android.support.v4.app.Fragment;

import cn.ralvitor.ecalendar.MainDataPagerView;

/**
 * A page of a LifePagerAdapter: it gets the pager's scroll callback to report its own scrolling.
 */
public abstract class LifeFragment extends Fragment {
    protected MainDataPagerView.CardScrollCallback callback;

    public void setCallback(MainDataPagerView.CardScrollCallback callback) {
        this.callback = callback;
    }
}
