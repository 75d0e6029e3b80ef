/*
 * Wires the notice dialog's two tappable views, the notice text and the close control, to the
 * dialog. Each gets a debounced click listener that passes the tapped view to
 * target.onViewClicked(View), so one handler can tell the two apart. unbind() detaches both
 * listeners and drops every reference.
 */
package cn.ralvitor.ecalendar.module.main.component.widget.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class OpenNoticeDialog_ViewBinding implements Unbinder {
    private OpenNoticeDialog target;

    private View noticeView;
    private View closeView;

    public OpenNoticeDialog_ViewBinding(OpenNoticeDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.dailog_open_notice_tv, "method 'onViewClicked'");
        noticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dailog_open_notice_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind() throws here because target is already null. Removing the listeners
        // stops the views from keeping the dialog alive through the anonymous listeners.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        noticeView.setOnClickListener(null);
        noticeView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
