/*
 * Binds LifeToolsActivity's list view and parent layout from the source hierarchy, and routes
 * back-button clicks to onBackClick through a debouncing listener. unbind clears both fields and
 * the listener, and throws if it is called again.
 */
package cn.ralvitor.ecalendar.tools.find.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.play.R;

public class LifeToolsActivity_ViewBinding implements Unbinder {
    private LifeToolsActivity target;
    /**
     * Only the back button is kept, because it is the only bound view with a listener to remove in
     * unbind.
     */
    private View buttonBackView;

    public LifeToolsActivity_ViewBinding(LifeToolsActivity target, View source) {
        this.target = target;

        target.mContentListView = Utils.findRequiredViewAsType(source, R.id.content_list_view, "field 'mContentListView'", ETBaseListView.class);
        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
        buttonBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        LifeToolsActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentListView = null;
        target.mParentLayout = null;

        buttonBackView.setOnClickListener(null);
        buttonBackView = null;
    }
}
