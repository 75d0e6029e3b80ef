/*
 * Binds CalendarEditCard's edit_txt view to mEditTxt and routes debounced taps on it to
 * onViewClicked. unbind clears the field and the listener, and it throws if called twice.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarEditCard_ViewBinding implements Unbinder {
  private CalendarEditCard target;

  private View clickView;

  public CalendarEditCard_ViewBinding(CalendarEditCard target, View source) {
    this.target = target;

    // One lookup serves both the field and the click method. It throws if edit_txt is missing or
    // is not a TextView.
    View view = Utils.findRequiredView(source, R.id.edit_txt, "field 'mEditTxt' and method 'onViewClicked'");
    target.mEditTxt = Utils.castView(view, R.id.edit_txt, "field 'mEditTxt'", TextView.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CalendarEditCard target = this.target;
    // The first unbind nulls target, so any later call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTxt = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
