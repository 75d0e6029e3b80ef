/*
 * Wraps one WeatherView controller as the content of a RecyclerView list. The constructor builds
 * the controller from the Activity context and routes its city and weather callbacks to a
 * WeatherActionListener. Lifecycle, scroll and visibility calls are each forwarded to the
 * controller after a null check. Every holder shows that controller's single view, and binding is
 * left to the base adapter.
 */
package cn.ralvitor.ecalendar.module.weather.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.module.weather.ui.WeatherFragment;
import cn.ralvitor.ecalendar.tools.weather.WeatherView;

/**
 * 天气列表适配器
 */
public class WeatherRecyclerAdapter extends BaseRecyclerAdapter<WeatherDay> {

    /**
     * Created once in the constructor and shared by every holder this adapter makes.
     */
    private WeatherView weatherController;
    private WeatherActionListener listener;

    /**
     * context must be an Activity, or the cast throws. code is passed unchanged to
     * WeatherView.
     */
    public WeatherRecyclerAdapter(Context context, int code) {
        super(context);
        // Callbacks reach the listener only if one is set. Events arriving before
        // setOnItemClickListener are dropped.
        weatherController = new WeatherView((Activity) context, code, new WeatherFragment.WeatherCallback() {

            // isChanged and cityKey reach onCityChanged unchanged.
            @Override
            public void onCityInfoChanged(Boolean isChanged, String cityKey) {
                if (listener != null) {
                    listener.onCityChanged(isChanged, cityKey);
                }
            }

            // A finished weather update is reported to the listener as a refresh request.
            @Override
            public void onWeatherUpdated() {
                if (listener != null) {
                    listener.onRefreshRequested();
                }
            }
        });
    }

    /**
     * Sets the listener that receives both controller callbacks. Passing null stops their
     * delivery.
     */
    public void setOnItemClickListener(WeatherActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both pause and start delegate to share, while stop delegates to refreshIfIdle.
     */
    public void pause() {
        if (weatherController != null) {
            weatherController.share();
        }
    }

    public void resume() {
        if (weatherController != null) {
            weatherController.onResume();
        }
    }

    public void start() {
        if (weatherController != null) {
            weatherController.share();
        }
    }

    public void stop() {
        if (weatherController != null) {
            weatherController.refreshIfIdle();
        }
    }

    /** Scrolling settled: the page's cards lay their ad slots out again. */
    public void onScrollIdle() {
        if (weatherController != null) {
            weatherController.refreshChildren();
        }
    }

    /**
     * The visibility flag is handed to the controller as its refreshing state.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        if (weatherController != null) {
            weatherController.setRefreshing(visibleToUser);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder wraps the single view of the one controller, and has no item click
        // listener.
        return new WeatherViewHolder(weatherController.getView(), null);
    }

    /**
     * Nothing is bound here beyond the base adapter's own handling, since the view's content comes
     * from the controller.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Adds no members to ItemViewHolder.
     */
    class WeatherViewHolder extends ItemViewHolder {

        public WeatherViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    public interface WeatherActionListener {
        void onCityChanged(Boolean isChanged, String cityKey);

        void onRefreshRequested();
    }
}
