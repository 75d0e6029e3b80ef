/*
 * Looks up the two required views in the source view and assigns them to the activity's fields.
 * unbind clears both fields and can succeed only once.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class AlbumMusicSelectActivity_ViewBinding implements Unbinder {
  private AlbumMusicSelectActivity target;

  public AlbumMusicSelectActivity_ViewBinding(AlbumMusicSelectActivity target, View source) {
    this.target = target;

    target.mMusicRecyclerView = Utils.findRequiredViewAsType(source, R.id.music_recycler_view, "field 'mMusicRecyclerView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.music_error_view, "field 'mErrorView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    AlbumMusicSelectActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMusicRecyclerView = null;
    target.mErrorView = null;
  }
}
