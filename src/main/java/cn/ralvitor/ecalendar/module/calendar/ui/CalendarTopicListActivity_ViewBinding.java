/*
 * Assigns CalendarTopicListActivity's refresh list, layout and toolbar text views by id from
 * source. It sends clicks on both the toolbar right text and the back image to the same
 * onViewClicked(View), passing the clicked view so the handler can tell the two apart. unbind
 * nulls the fields, detaches both listeners, and throws if it is called twice.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarTopicListActivity_ViewBinding implements Unbinder {
    private CalendarTopicListActivity target;

    /**
     * References held only so unbind can clear the listeners; the back image has no matching field
     * on the activity.
     */
    private View rightTxtView;
    private View backImgView;

    public CalendarTopicListActivity_ViewBinding(final CalendarTopicListActivity target, View source) {
        this.target = target;

        View view;
        target.weRefresh = Utils.findRequiredViewAsType(source,R.id.we_refresh, "field 'weRefresh'", WeRefreshRecyclerView.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source,R.id.ll_parent, "field 'mLinearLayout'", LinearLayout.class);
        target.toolBarTitleTxt = Utils.findRequiredViewAsType(source,R.id.tool_bar_title_txt, "field 'toolBarTitleTxt'", TextView.class);
        target.toolBarMenuTxt = Utils.findRequiredViewAsType(source,R.id.tool_bar_menu_txt, "field 'toolBarMenuTxt'", TextView.class);
        // This lookup serves two purposes: the view is cast into the toolBarRightTxt field, and it
        // receives the click listener.
        view = Utils.findRequiredView(source,R.id.tool_bar_right_txt, "field 'toolBarRightTxt' and method 'onViewClicked'");
        target.toolBarRightTxt = Utils.castView(view,R.id.tool_bar_right_txt, "field 'toolBarRightTxt'", TextView.class);
        rightTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed through so one handler covers both buttons.
                target.onViewClicked(clickedView);
            }
        });
        // The back image is looked up only to attach the listener; nothing on the activity stores
        // it.
        view = Utils.findRequiredView(source,R.id.tool_bar_back_img, "method 'onViewClicked'");
        backImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        CalendarTopicListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only fields that were assigned are cleared here, so the back image needs nothing at this
        // point.
        target.weRefresh = null;
        target.mLinearLayout = null;
        target.toolBarTitleTxt = null;
        target.toolBarMenuTxt = null;
        target.toolBarRightTxt = null;

        // Listeners are removed so the views no longer hold this binding, and through it the
        // activity.
        rightTxtView.setOnClickListener(null);
        rightTxtView = null;
        backImgView.setOnClickListener(null);
        backImgView = null;
    }
}
