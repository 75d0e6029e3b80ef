/*
 * Copies four views from an inflated layout into the fields of a PlayVideoFragment, and clears
 * them again. The constructor looks each view up by id in the source view and casts it to its
 * field's type. unbind nulls those fields and the stored target.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.play.R;

import video.movieous.droid.player.ui.widget.VideoView;

public class PlayVideoFragment_ViewBinding implements Unbinder {
  private PlayVideoFragment target;

  public PlayVideoFragment_ViewBinding(PlayVideoFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideoView'", VideoView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
    target.pre_img = Utils.findRequiredViewAsType(source, R.id.pre_img, "field 'pre_img'", ETNetworkCustomView.class);
  }

  @Override
  public void unbind() {
    PlayVideoFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be undone only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.loading = null;
    target.cardview = null;
    target.pre_img = null;
  }
}
