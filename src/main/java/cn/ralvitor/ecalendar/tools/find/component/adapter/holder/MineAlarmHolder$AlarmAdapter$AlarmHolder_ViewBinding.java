/*
 * Looks up the six views of one alarm row by id and stores them in
 * MineAlarmHolder.AlarmAdapter.AlarmHolder's fields, then nulls the same six fields on unbind.
 * findRequiredViewAsType throws when an id is absent or its view is not the requested type. The
 * alarm row layout therefore has to contain all six ids with these types.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MineAlarmHolder$AlarmAdapter$AlarmHolder_ViewBinding implements Unbinder {
  private MineAlarmHolder.AlarmAdapter.AlarmHolder target;

  public MineAlarmHolder$AlarmAdapter$AlarmHolder_ViewBinding(
      MineAlarmHolder.AlarmAdapter.AlarmHolder target, View source) {
    this.target = target;

    target.mAlarmTimeTxt = Utils.findRequiredViewAsType(source, R.id.alarm_time_txt, "field 'mAlarmTimeTxt'", TextView.class);
    target.mAlarmPollTxt = Utils.findRequiredViewAsType(source, R.id.alarm_poll_txt, "field 'mAlarmPollTxt'", TextView.class);
    target.mAlarmTitleCycleTxt = Utils.findRequiredViewAsType(source, R.id.alarm_title_cycle_txt, "field 'mAlarmTitleCycleTxt'", TextView.class);
    // The ring icon is requested as an ImageButton, so the view with this id must be one.
    target.mAlarmRingImg = Utils.findRequiredViewAsType(source, R.id.alarm_ring_img, "field 'mAlarmRingImg'", ImageButton.class);
    target.mAlarmRingLayout = Utils.findRequiredViewAsType(source, R.id.alarm_ring_layout, "field 'mAlarmRingLayout'", LinearLayout.class);
    target.mAlarmTitleTxt = Utils.findRequiredViewAsType(source, R.id.alarm_title_txt, "field 'mAlarmTitleTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    MineAlarmHolder.AlarmAdapter.AlarmHolder target = this.target;
    // Nulling target on the first unbind makes a second call throw instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlarmTimeTxt = null;
    target.mAlarmPollTxt = null;
    target.mAlarmTitleCycleTxt = null;
    target.mAlarmRingImg = null;
    target.mAlarmRingLayout = null;
    target.mAlarmTitleTxt = null;
  }
}
