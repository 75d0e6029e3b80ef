/*
 * Callbacks the weather presenter uses to update the screen: the header ad (which may be null),
 * the city list with the page to open, the current city, the empty state and fragment visibility
 * changes.
 */
package cn.ralvitor.ecalendar.module.weather.view;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.ArrayList;

public interface WeatherView extends MvpView {

    /**
     * 显示头部 ad
     */
    void showHeaderAd(AdDex24Bean ad);

    /**
     * 显示当前城市
     */
    void showCity(CityBean cityBean);

    /**
     * 显示天气页面
     */
    void showCities(ArrayList<CityBean> cities, int nowCityIndex);

    /**
     * fragment 已展示
     */
    void onFragmentShown();

    /**
     * fragment 已隐藏
     */
    void onFragmentHidden();

    /**
     * 显示空状态( 没有添加城市)
     */
    void showEmptyState();
}
