/*
 * Looks up the activity's recycler view and loading view in the inflated layout and assigns them
 * to its fields, then nulls them on unbind. A view that is missing or of the wrong type makes
 * findRequiredViewAsType throw, and the message names the field.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class LocalMusicSelectActivity_ViewBinding implements Unbinder {
    private LocalMusicSelectActivity target;

    public LocalMusicSelectActivity_ViewBinding(LocalMusicSelectActivity target, View source) {
        this.target = target;

        target.mMusicRecyclerView = Utils.findRequiredViewAsType(source, R.id.music_recycler_view, "field 'mMusicRecyclerView'", RecyclerView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.music_error_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        LocalMusicSelectActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMusicRecyclerView = null;
        target.mLoadingView = null;
    }
}
