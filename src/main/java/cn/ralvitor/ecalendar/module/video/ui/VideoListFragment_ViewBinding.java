/*
 * Assigns VideoListFragment's mRefreshRecyclerView from the view R.id.video_list_view and clears
 * it on unbind. A second unbind throws IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class VideoListFragment_ViewBinding implements Unbinder {
  private VideoListFragment mTarget;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.mTarget = target;

    // Fails, naming the field, when the id is missing or the view has the wrong type.
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_list_view, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.mTarget = null;

    target.mRefreshRecyclerView = null;
  }
}
