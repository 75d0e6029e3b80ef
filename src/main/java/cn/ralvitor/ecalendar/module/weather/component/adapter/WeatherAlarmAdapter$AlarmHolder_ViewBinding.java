/*
 * Binds the three views of a weather alarm row into an AlarmHolder's fields, and later clears
 * them. The constructor looks up each view by id and fails with an error naming the field if a
 * view is missing or has the wrong type. unbind sets the fields back to null.
 */
package cn.ralvitor.ecalendar.module.weather.component.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class WeatherAlarmAdapter$AlarmHolder_ViewBinding implements Unbinder {
  private WeatherAlarmAdapter.AlarmHolder holder;

  public WeatherAlarmAdapter$AlarmHolder_ViewBinding(WeatherAlarmAdapter.AlarmHolder holder, View view) {
    this.holder = holder;

    holder.mAlarmImg = Utils.findRequiredViewAsType(view,R.id.alarm_img, "field 'mAlarmImg'",ETNetworkImageView. class);
    holder.mAlarmTxt = Utils.findRequiredViewAsType(view,R.id.alarm_txt, "field 'mAlarmTxt'",TextView. class);
    holder.mAlarmLayout = Utils.findRequiredViewAsType(view,R.id.alarm_layout, "field 'mAlarmLayout'",LinearLayout. class);
  }

  @Override
  public void unbind() {
    WeatherAlarmAdapter.AlarmHolder holder = this.holder;
    // A second unbind finds holder already null and throws, so each binding can be cleared only
    // once.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mAlarmImg = null;
    holder.mAlarmTxt = null;
    holder.mAlarmLayout = null;
  }
}
