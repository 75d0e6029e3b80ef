/*
 * Binds the activity's module RecyclerView and error LoadingView from the source view by id,
 * requiring each to exist with the expected type. On unbind it nulls both fields so the activity
 * no longer holds them.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class AlbumModuleSelectActivity_ViewBinding implements Unbinder {
    private AlbumModuleSelectActivity target;

    public AlbumModuleSelectActivity_ViewBinding(AlbumModuleSelectActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.music_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.module_error_view, "field 'mErrorView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        AlbumModuleSelectActivity target = this.target;
        // The first unbind clears the target, so a second call throws instead of touching the
        // activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        target.mErrorView = null;
    }
}
