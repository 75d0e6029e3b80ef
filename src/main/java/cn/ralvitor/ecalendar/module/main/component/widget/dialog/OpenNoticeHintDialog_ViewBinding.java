package cn.ralvitor.ecalendar.module.main.component.widget.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class OpenNoticeHintDialog_ViewBinding implements Unbinder {
    private OpenNoticeHintDialog target;

    private View iKnowView;

    public OpenNoticeHintDialog_ViewBinding(OpenNoticeHintDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.dailog_open_notice_hint_i_know_tv, "method 'onViewClicked'");
        iKnowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listener matters because the anonymous listener captures target and would
        // keep the dialog reachable from the view.
        iKnowView.setOnClickListener(null);
        iKnowView = null;
    }
}
