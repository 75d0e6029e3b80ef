/*
 * Builds a two-page ViewPager in onCreate and makes it the whole content view. Both page views are
 * created once and kept in an array, so the adapter only attaches and detaches them. The window
 * shows over the lock screen and keeps the screen on while open. The panel follows the activity's
 * resume, pause and destroy, and getViewPager exposes the pager.
 */
package cn.ralvitor.ecalendar.charging;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.tools.life.TodayListView;

/**
 * The charging screen, shown over the lock screen while the phone charges: page 0 is the
 * charging panel (battery state, time, weather), page 1 today's feed.
 */
public class ChargingActivity extends EFragmentActivity {
    private ViewPager viewPager;
    private ChargingPanel chargingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chargingPanel = new ChargingPanel(this);
        // The array lives for the whole activity, so a page taken off the pager keeps its state.
        final View[] pages = {chargingPanel.getView(), new TodayListView(this).getRootView()};
        viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view that already has a parent cannot be added again, so a page still attached
                // is only returned.
                if (pages[position].getParent() == null) {
                    container.addView(pages[position]);
                }
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page leaves the container but stays in the array, so instantiateItem can add
                // it back.
                container.removeView((View) object);
            }
        });
        setContentView(viewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        chargingPanel.onResume();
    }

    @Override
    protected void onPause() {
        // The panel stops before super.onPause, the reverse of onResume, where it starts after
        // super.
        chargingPanel.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        chargingPanel.onDestroy();
        super.onDestroy();
    }
}
