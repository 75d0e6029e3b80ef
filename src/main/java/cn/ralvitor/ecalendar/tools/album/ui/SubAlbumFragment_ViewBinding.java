/*
 * Binds the pic_recycler_view RecyclerView from the source view into
 * SubAlbumFragment.mRecyclerView. unbind nulls that field and the held target, and a second unbind
 * throws.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class SubAlbumFragment_ViewBinding implements Unbinder {
  private SubAlbumFragment target;

  public SubAlbumFragment_ViewBinding(SubAlbumFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pic_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SubAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
