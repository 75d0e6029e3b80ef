/*
 * Binds the views of CalendarTimeYiJiShareView by id into that view's annotated fields. The twelve
 * grid cells are not bound here; the view's own initView looks them up with findViewById. unbind
 * clears every field it bound and refuses a second call.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;

public class CalendarTimeYiJiShareView_ViewBinding implements Unbinder {
  private CalendarTimeYiJiShareView target;

  public CalendarTimeYiJiShareView_ViewBinding(CalendarTimeYiJiShareView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has another
    // type, so a layout mismatch fails during construction.
    target.mTvTimeNong = Utils.findRequiredViewAsType(source, R.id.tv_time_nong, "field 'mTvTimeNong'", ETAlmanacTextView.class);
    target.mIvJiXiong = Utils.findRequiredViewAsType(source, R.id.iv_ji_xiong, "field 'mIvJiXiong'", ImageView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvChong = Utils.findRequiredViewAsType(source, R.id.tv_chong, "field 'mTvChong'", TextView.class);
    target.mTvZhushen = Utils.findRequiredViewAsType(source, R.id.tv_zhushen, "field 'mTvZhushen'", TextView.class);
    target.mImgYi = Utils.findRequiredViewAsType(source, R.id.img_yi, "field 'mImgYi'", ImageView.class);
    target.mTxYi = Utils.findRequiredViewAsType(source, R.id.tx_yi, "field 'mTxYi'", TextView.class);
    target.mImgJi = Utils.findRequiredViewAsType(source, R.id.img_ji, "field 'mImgJi'", ImageView.class);
    target.mTxJi = Utils.findRequiredViewAsType(source, R.id.tx_ji, "field 'mTxJi'", TextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mLlTimeJixiong = Utils.findRequiredViewAsType(source, R.id.ll_time_jixiong, "field 'mLlTimeJixiong'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CalendarTimeYiJiShareView target = this.target;
    // The target reference is also the marker that unbind has not yet run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, setData and fillTimeGrid would meet null views, so the card must not be refilled
    // once its bindings are cleared.
    target.mTvTimeNong = null;
    target.mIvJiXiong = null;
    target.mTvTime = null;
    target.mTvChong = null;
    target.mTvZhushen = null;
    target.mImgYi = null;
    target.mTxYi = null;
    target.mImgJi = null;
    target.mTxJi = null;
    target.mTvDate = null;
    target.mLlTimeJixiong = null;
  }
}
