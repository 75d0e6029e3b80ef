/*
 * Connects the dialog to its views: it finds the pager by id and stores it in mViewPager, and it
 * sends clicks on the parent layout through a debouncing listener to onCalendarParentClick. unbind
 * clears the field and the click listener, and a second call throws an IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.component.widget.WeViewPager;
import cn.ralvitor.ecalendar.play.R;

public class CalendarModeDialog_ViewBinding implements Unbinder {
  private CalendarModeDialog target;

  private View parentLayoutView;

  public CalendarModeDialog_ViewBinding(final CalendarModeDialog target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.calendar_mode_view_pager, "field 'mViewPager'", WeViewPager.class);
    view = Utils.findRequiredView(source, R.id.calendar_parent_layout, "method 'onCalendarParentClick'");
    // The view is kept so unbind can remove its click listener.
    parentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalendarParentClick();
      }
    });
  }

  @Override
  public void unbind() {
    CalendarModeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;

    parentLayoutView.setOnClickListener(null);
    parentLayoutView = null;
  }
}
