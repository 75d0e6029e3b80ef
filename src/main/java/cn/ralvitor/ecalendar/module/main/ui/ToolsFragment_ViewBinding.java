/*
 * Looks up four views under a fragment's root view, stores them in fields of the given
 * ToolsFragment, and wires the two text layouts so their clicks call the fragment's handlers. The
 * constructor does all the binding at once. unbind later reverses it by nulling the fragment's
 * fields and detaching both click listeners. Calling unbind a second time throws, because the
 * first call clears the stored target.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class ToolsFragment_ViewBinding implements Unbinder {
    private ToolsFragment target;
    /**
     * The two clickable views are kept only so unbind can remove their listeners; the other two
     * bound views need no such reference.
     */
    private View useHistoryTxtView;
    private View collectTxtView;

    public ToolsFragment_ViewBinding(final ToolsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id; the description string
        // names the field and method for that error.
        view = Utils.findRequiredView(source, R.id.tools_use_history_txt, "field 'mUseHistoryTxt' and method 'onUseHistoryTxtClicked'");
        target.mUseHistoryTxt = Utils.castView(view, R.id.tools_use_history_txt, "field 'mUseHistoryTxt'", ETADLayout.class);
        useHistoryTxtView = view;
        // The anonymous listener captures target, so it must be removed in unbind or the view
        // keeps the fragment reachable.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUseHistoryTxtClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tools_collect_txt, "field 'mCollectTxt' and method 'onCollectTxtClicked'");
        target.mCollectTxt = Utils.castView(view, R.id.tools_collect_txt, "field 'mCollectTxt'", ETADLayout.class);
        collectTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollectTxtClicked();
            }
        });
        // These two views get no click handling, so they are found and cast in one call and not
        // stored here.
        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.tools_parent_layout, "field 'mParentLayout'", LinearLayout.class);
        target.mToolsListView = Utils.findRequiredViewAsType(source, R.id.tools_list_view, "field 'mToolsListView'", ETBaseListView.class);
    }

    @Override
    public void unbind() {
        ToolsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUseHistoryTxt = null;
        target.mCollectTxt = null;
        target.mParentLayout = null;
        target.mToolsListView = null;

        useHistoryTxtView.setOnClickListener(null);
        useHistoryTxtView = null;
        collectTxtView.setOnClickListener(null);
        collectTxtView = null;
    }
}
