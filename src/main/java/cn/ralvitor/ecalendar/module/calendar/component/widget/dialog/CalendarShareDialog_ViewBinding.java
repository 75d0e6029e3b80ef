/*
 * Wires the share dialog's six clickable views to CalendarShareDialog.onViewClicked and undoes
 * that wiring in unbind. The constructor looks up each id in the inflated root and keeps the view
 * so unbind can reach it. It then installs a ButterKnife debouncing listener that forwards the
 * tapped view to the dialog. Unbind clears the target first, then every listener and view
 * reference.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarShareDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. It also serves as the flag that makes a second unbind
   * throw.
   */
  private CalendarShareDialog target;

  private View wxTxtView;

  private View wxPyqTxtView;

  private View qqTxtView;

  private View sinaTxtView;

  private View downTxtView;

  private View cancelView;

  public CalendarShareDialog_ViewBinding(CalendarShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the layout lacks the id, so a missing view shows up at
    // bind time rather than on tap. The description string appears only in that failure message.
    view = Utils.findRequiredView(source, R.id.wx_txt, "method 'onViewClicked'");
    wxTxtView = view;
    // ButterKnife's debouncing listener drops a repeat click that comes before the next frame, so
    // a quick double tap cannot report a share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Forwards the tapped view itself, because onViewClicked decides what to do by switching
        // on its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_pyq_txt, "method 'onViewClicked'");
    wxPyqTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_txt, "method 'onViewClicked'");
    qqTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sina_txt, "method 'onViewClicked'");
    sinaTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.down_txt, "method 'onViewClicked'");
    downTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws rather than quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the views' hold on the forwarding listeners, which capture the
    // dialog.
    wxTxtView.setOnClickListener(null);
    wxTxtView = null;
    wxPyqTxtView.setOnClickListener(null);
    wxPyqTxtView = null;
    qqTxtView.setOnClickListener(null);
    qqTxtView = null;
    sinaTxtView.setOnClickListener(null);
    sinaTxtView = null;
    downTxtView.setOnClickListener(null);
    downTxtView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
