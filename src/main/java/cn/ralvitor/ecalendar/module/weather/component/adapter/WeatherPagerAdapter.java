/*
 * Weather page adapter that reports every page as gone on each position check, so the pager
 * recreates all pages whenever its data changes.
 */
package cn.ralvitor.ecalendar.module.weather.component.adapter;

import android.support.v4.app.FragmentManager;

import cn.ralvitor.ecalendar.common.component.adapter.FragmentListStatePagerAdapter;

/**
 * 天气 viewPager 适配器
 */
public class WeatherPagerAdapter extends FragmentListStatePagerAdapter {

    public WeatherPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
