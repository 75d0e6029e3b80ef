/*
 * Copies the refresh layout, recycler view and top view of WeatherFragment's layout into its
 * fields, and throws if an id is missing or has the wrong type. unbind() nulls the same three
 * fields and clears its target reference, so a second call throws IllegalStateException. It sets
 * no click listeners.
 */
package cn.ralvitor.ecalendar.module.weather.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshLayout;
import cn.ralvitor.ecalendar.play.R;

public class WeatherFragment_ViewBinding implements Unbinder {
  private WeatherFragment target;

  public WeatherFragment_ViewBinding(WeatherFragment target, View source) {
    this.target = target;

    target.mWeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.weather_refresh_layout, "field 'mWeRefreshLayout'", WeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.weather_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Bound as a plain View, so there is no type check beyond the view existing.
    target.mTopView = Utils.findRequiredView(source, R.id.weather_top_view, "field 'mTopView'");
  }

  @Override
  public void unbind() {
    WeatherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTopView = null;
  }
}
