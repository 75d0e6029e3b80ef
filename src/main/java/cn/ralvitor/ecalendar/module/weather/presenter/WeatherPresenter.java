/*
 * Drives the weather screen: it loads saved cities from WeatherDataCache, picks the page to open,
 * shows the header ad and records the chosen city when the user pages. initWeatherCities must run
 * before handleWeatherPageChange, because paging is ignored until mCityBeans is set. A page change
 * posts a WeatherChangeEvent with code 2, and handleWeatherChange reloads cities for every other
 * code, so a swipe does not reload the list.
 */
package cn.ralvitor.ecalendar.module.weather.presenter;

import de.greenrobot.event.EventBus;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.event.WeatherChangeEvent;
import cn.ralvitor.ecalendar.module.weather.cache.WeatherDataCache;
import cn.ralvitor.ecalendar.module.weather.view.WeatherView;

import java.util.ArrayList;

/**
 * 天气主业务处理
 */
public class WeatherPresenter implements Presenter {

    /**
     * True from construction until the first page change, so the page shown on opening saves its
     * city without posting a change event.
     */
    private boolean isFirstInit;
    private WeatherView mView;
    private WeatherDataCache mModel;
    private ArrayList<CityBean> mCityBeans;

    public WeatherPresenter(WeatherView view) {
        this.mView = view;
        mModel = new WeatherDataCache();
        isFirstInit = true;
    }

    @Override
    public void clear() {

    }

    /**
     * 处理 fragment 隐藏事件
     */
    public void handleFragmentHiddenChanged(boolean isShow) {
        if (!isShow) {
            mView.onFragmentShown();
        } else {
            mView.onFragmentHidden();
        }
    }

    /**
     * 加载城市
     */
    public void initWeatherCities() {
        ArrayList<CityBean> cities = mModel.getCities();
        if ((cities == null || cities.isEmpty())) {
            // 更新空状态
            mView.showEmptyState();
        } else {
            // Kept so that page positions from the view can be mapped back to cities.
            mCityBeans = cities;
            int nowCityIndex = getNowCityIndex(cities);
            mView.showCities(cities, nowCityIndex);
        }
    }

    /**
     * 加载广告
     */
    public void initAd() {
        // May be null when ads are blocked or none were loaded. The view receives it as it is.
        AdDex24Bean ad = WeatherDataCache.getAd("weather_header_icon");
        mView.showHeaderAd(ad);
    }

    /**
     * 处理页面切换事件
     */
    public void handleWeatherPageChange(int position) {
        if (mCityBeans == null || mCityBeans.isEmpty() || position >= mCityBeans.size()) {
            return;
        }
        mView.showCity(mCityBeans.get(position));
        // 保存 城市 信息
        CityBean city = mCityBeans.get(position);
        // Both the city id and the name/key pair are saved, and getNowCityIndex reads them back to
        // reopen on this city.
        AppPreferences.getInstance(ApplicationManager.appContext).setChooseCityId(city.id);
        AppSettings.getInstance(ApplicationManager.appContext).setCustomPair(city.name, city.cityKey);
        // 首次初始化城市不发送通知
        if (!isFirstInit) {
            // 发送通知
            WeatherChangeEvent stateBean = new WeatherChangeEvent();
            stateBean.code = 2;
            EventBus.getDefault().post(stateBean);
        }
        isFirstInit = false;
    }

    /**
     * 城市发生改变
     */
    public void handleWeatherChange(WeatherChangeEvent stateBean) {
        if (stateBean.code != 2) {
            initWeatherCities();
        }
    }

    /**
     * 获取当前城市索引
     */
    private int getNowCityIndex(ArrayList<CityBean> cities) {
        if (cities == null || cities.isEmpty()) {
            return 0;
        }
        // Index 0 is the fallback. A saved id other than -1 is matched against city ids; otherwise
        // the saved key is matched against cityKey. For example, ids [5, 8, 9] with saved id 8
        // give 1, and saved id 42 gives 0.
        int index = 0;
        int chooseCityId = AppPreferences.getInstance(ApplicationManager.appContext).getChooseCityId();
        String customPairSecond = AppSettings.getInstance(ApplicationManager.appContext).getCustomPairSecond();
        for (int i = 0; i < cities.size(); i++) {
            if (chooseCityId != -1) {
                if (cities.get(i).id == chooseCityId) {
                    index = i;
                    break;
                }
            } else {
                if (cities.get(i).cityKey.equals(customPairSecond)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
