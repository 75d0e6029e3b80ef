/*
 * Assigns CalendarCardEditActivity's four view fields by looking up ids in source, and routes
 * clicks on the reset text to onViewClicked. unbind reverses this: it nulls the fields and removes
 * the listener, and it may run only once per instance.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarCardEditActivity_ViewBinding implements Unbinder {
    private CalendarCardEditActivity target;

    /**
     * Kept only so that unbind can remove the click listener it installed.
     */
    private View resetTxtView;

    public CalendarCardEditActivity_ViewBinding(final CalendarCardEditActivity target, View source) {
        this.target = target;

        View view;
        target.mCardRecyclerView = Utils.findRequiredViewAsType(source,R.id.card_recycler_view, "field 'mCardRecyclerView'", RecyclerView.class);
        // findRequiredView throws if the id is absent. The description string names both the field
        // and the method, so the error points at the binding that failed.
        view = Utils.findRequiredView(source,R.id.card_reset_txt, "field 'mCardResetTxt' and method 'onViewClicked'");
        target.mCardResetTxt = Utils.castView(view,R.id.card_reset_txt, "field 'mCardResetTxt'", TextView.class);
        resetTxtView = view;
        // The debouncing listener collapses rapid repeat taps, so a double tap does not fire reset
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
        target.mCardContentLayout = Utils.findRequiredViewAsType(source,R.id.card_content_layout, "field 'mCardContentLayout'", LinearLayout.class);
        target.mCardEmptyView = Utils.findRequiredViewAsType(source,R.id.card_empty_view, "field 'mCardEmptyView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        CalendarCardEditActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here instead of clearing fields on an activity that was
            // already released.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCardRecyclerView = null;
        target.mCardResetTxt = null;
        target.mCardContentLayout = null;
        target.mCardEmptyView = null;

        resetTxtView.setOnClickListener(null);
        resetTxtView = null;
    }
}
