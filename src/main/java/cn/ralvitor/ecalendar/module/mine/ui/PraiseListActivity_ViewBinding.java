/*
 * Connects PraiseListActivity's layout to its fields and click handler. The constructor finds the
 * refresh list and root layout and wires the back button and nav row to onViewClicked, and unbind
 * undoes all of it.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class PraiseListActivity_ViewBinding implements Unbinder {
    private PraiseListActivity target;

    private View viewButtonBack;
    private View viewRlNav;

    public PraiseListActivity_ViewBinding(final PraiseListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the id is missing from the
        // layout or the view has another type.
        target.weRefresh = Utils.findRequiredViewAsType(source, R.id.we_refresh, "field 'weRefresh'", WeRefreshRecyclerView.class);
        target.clParent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'clParent'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onViewClicked'");
        viewButtonBack = view;
        // DebouncingOnClickListener drops repeated taps that arrive before the previous click has
        // finished being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav, "method 'onViewClicked'");
        viewRlNav = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PraiseListActivity target = this.target;
        // A second unbind is rejected; target is nulled first so the binding no longer holds the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.weRefresh = null;
        target.clParent = null;

        viewButtonBack.setOnClickListener(null);
        viewButtonBack = null;
        viewRlNav.setOnClickListener(null);
        viewRlNav = null;
    }
}
