/*
 * Shows one city's weather as a RecyclerView list inside a pull-to-refresh layout. newInstance
 * stores the city id in the arguments. onCreateView inflates the view only once and binds it with
 * ButterKnife, and initViews then builds the adapter with one placeholder WeatherDay and starts an
 * automatic refresh. The host drives the adapter through resetAdapter, setLoadingState and
 * setPageVisible. A setPageVisible call with true, or any call made before the fragment is added,
 * only sets needsLoad, and onViewCreated replays it as setPageVisible(false). City names arrive
 * through onCityChanged and go on to the CityNameListener only for the currently chosen city.
 */
package cn.ralvitor.ecalendar.module.weather.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshLayout;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.presenter.WeatherPresenter;
import cn.ralvitor.ecalendar.module.main.view.MainLuckView;
import cn.ralvitor.ecalendar.module.weather.component.adapter.WeatherRecyclerAdapter;
import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment<WeatherPresenter, MainLuckView> implements MainLuckView, WeatherRecyclerAdapter.WeatherActionListener, OnRefreshListener {

    /**
     * ButterKnife.bind in onCreateView fills these three views, so they are null until the first
     * view is created.
     */
    @BindView(R.id.weather_refresh_layout)
    WeRefreshLayout mWeRefreshLayout;
    @BindView(R.id.weather_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.weather_top_view)
    View mTopView;
    /**
     * Read from the arguments in initViews. It stays 0 when there are no arguments, and getInt
     * also returns 0 for a missing key.
     */
    private int cityId;
    private WeatherRecyclerAdapter weatherAdapter;
    private String cityName;
    private CityNameListener cityNameListener;
    /**
     * Set when setPageVisible defers its work, then consumed once by onViewCreated.
     */
    private boolean needsLoad;
    /**
     * Cached across onCreateView calls, so the adapter, bindings and refresh state survive when
     * the fragment's view is destroyed and recreated.
     */
    private View rootView;
    
    /**
     * The keys must match what initViews reads. This class reads only "argue_weather_city", not
     * the position.
     */
    public static WeatherFragment newInstance(int pos, int cityId) {
        WeatherFragment weatherFragment = new WeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argue_weather_pos", pos);
        bundle.putInt("argue_weather_city", cityId);
        weatherFragment.setArguments(bundle);
        return weatherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView  = inflater.inflate(R.layout.fragment_weather_view, container, false);
            ButterKnife.bind(this, rootView);
            initViews();
        } else {
            // A view can have only one parent. Returning rootView while it is still attached to
            // its old container would make the new container's addView throw
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays a deferred call exactly once. Because the replay passes false and the fragment
        // is added by now, it resumes the adapter and logs a page view.
        if (needsLoad){
            setPageVisible(false);
            needsLoad = false;
        }
    }
    
    @Override
    protected Class<WeatherPresenter> presenterClass() {
        return WeatherPresenter.class;
    }
    
    @Override
    protected Class<MainLuckView> modelClass() {
        return MainLuckView.class;
    }
    
    public void setCityNameListener(CityNameListener cityNameListener) {
        this.cityNameListener = cityNameListener;
    }


    
    public void resetAdapter() {
            // The adapter exists only after initViews found arguments, so every adapter call here
            // is a no-op before that or after detaching.
            if (isAdded() && getActivity() != null && weatherAdapter != null) {
                weatherAdapter.start();
            }
    }

    public String getCityName() {
        return cityName;
    }

    public void setLoadingState(boolean isLoading) {
            if (isAdded() && getActivity() != null && weatherAdapter != null) {
                weatherAdapter.setVisibleToUser(isLoading);
            }
    }

    public void setPageVisible(boolean isVisibleToUser) {
        // Example: setPageVisible(true) only sets needsLoad. setPageVisible(false) on an added
        // fragment resumes the adapter and logs a page_view event.
        if (isVisibleToUser || !isAdded()){
            needsLoad = true;
            return;
        }
            if (isAdded() && getActivity() != null) {
                if (weatherAdapter != null) {
                    weatherAdapter.resume();
                }
                AdEventTracker.trackEvent("page_view", -1L, 13, 0, "", "");
            }
    }



    public interface WeatherCallback {
        void onWeatherUpdated();

        void onCityInfoChanged(Boolean isLocation, String cityName);
    }

    public interface CityNameListener {
        void onCityNameChanged(String cityName);
    }

    @Override
    public void onCityChanged(Boolean isLocation, String cityName) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            this.cityName = cityName;
            // The name is stored for every city, but the listener hears only about the city saved
            // as the chosen one in AppPreferences.
            if (cityId == AppPreferences.getInstance(ApplicationManager.appContext).getChooseCityId()) {
                if (cityNameListener != null) {
                    cityNameListener.onCityNameChanged(this.cityName);
                }
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (mWeRefreshLayout != null) {
                // Closing the header ends the pull-to-refresh animation started by a pull or by
                // autoRefresh.
                mWeRefreshLayout.closeHeaderOrFooter();
            }
        }
    }

    private void initViews() {
        adjustTopView();
        // Without arguments, setup stops after sizing the top bar: there is no adapter and no
        // refresh listener, so later adapter calls do nothing.
        if (getArguments() == null) {
            return;
        }
        cityId = getArguments().getInt("argue_weather_city");
        weatherAdapter = new WeatherRecyclerAdapter(getActivity(), cityId);
        weatherAdapter.setOnItemClickListener(this);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(weatherAdapter);
        List<WeatherDay> weatherDays = new ArrayList<>();
        //先放一个空的占位项
        weatherDays.add(new WeatherDay());
        weatherAdapter.setItems(weatherDays);
        mWeRefreshLayout.setRefreshEnabled(true);
        mWeRefreshLayout.setLoadMoreEnabled(false);
        mWeRefreshLayout.setOnRefreshListener(this);
        // SmartRefreshLayout's autoRefresh plays the header animation and calls onRefresh, so the
        // adapter's stop() runs right after setup.
        mWeRefreshLayout.autoRefresh();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Notifies the adapter only when scrolling has settled, not on every intermediate
                // state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && weatherAdapter != null) {
                    weatherAdapter.onScrollIdle();
                }
            }
        });

    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // The adapter is stopped here, and the refresh ends when onRefreshRequested closes the
        // header.
        if(weatherAdapter != null){
            weatherAdapter.stop();
        }
    }

    private void adjustTopView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
        // The bar is 46dp tall, plus the status-bar height on KitKat or later. At density 3.0 that
        // is about 138px, and with a 72px status bar it is about 210px.
        if (StatusBarHelper.isKitKatOrLater()) {
            params.height = CalendarUtils.dipToPx(getActivity(), 46.0F) + ScreenUtils.getStatusBarHeight(getActivity());
        } else {
            params.height = CalendarUtils.dipToPx(getActivity(), 46.0F);
        }
        mTopView.setLayoutParams(params);
    }
}
