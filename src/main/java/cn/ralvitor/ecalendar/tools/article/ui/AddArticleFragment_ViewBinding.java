/*
 * Sets the fragment's RecyclerView field from R.id.recyclerView when constructed, and clears it
 * again in unbind.
 */
package cn.ralvitor.ecalendar.tools.article.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AddArticleFragment_ViewBinding implements Unbinder {
    private AddArticleFragment target;

    public AddArticleFragment_ViewBinding(AddArticleFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AddArticleFragment target = this.target;
        // target is nulled before the field is cleared, so a second unbind fails this check with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
