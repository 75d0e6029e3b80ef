/*
 * Fills the fragment's refresh recycler view field from the given layout when constructed and
 * empties it on unbind, after which the binding no longer holds the fragment.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class PerFansFragment_ViewBinding implements Unbinder {
    private PerFansFragment target;

    public PerFansFragment_ViewBinding(PerFansFragment target, View source) {
        this.target = target;

        // Throws if no view with the recycler_view id is found, naming the field in the message,
        // and requires that the view be a WeRefreshRecyclerView.
        target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
    }

    @Override
    public void unbind() {
        PerFansFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshRecyclerView = null;
    }
}
