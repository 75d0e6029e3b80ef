/*
 * Binds the fragment's RecyclerView field from the inflated layout through ButterKnife and clears
 * it on unbind.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class PicAlbumFragment_ViewBinding implements Unbinder {
    private PicAlbumFragment target;

    public PicAlbumFragment_ViewBinding(PicAlbumFragment target, View source) {
        this.target = target;

        // Fails with a message naming the field if the layout has no view with this id or type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.picture_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PicAlbumFragment target = this.target;
        // A second unbind throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
