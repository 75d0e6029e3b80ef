/*
 * Finds the cover image and like-count text of one collected-video row by id and assigns them to a
 * VideoCollectAdapter.CollectHolder, then nulls both in unbind. A second unbind throws, since the
 * first one has already dropped the target.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class VideoCollectAdapter$CollectHolder_ViewBinding implements Unbinder {
  private VideoCollectAdapter.CollectHolder target;

  public VideoCollectAdapter$CollectHolder_ViewBinding(VideoCollectAdapter.CollectHolder target,
      View source) {
    this.target = target;

    // Each id must exist in the row layout with the given view class, or the lookup fails.
    target.mVideoCoverImg = Utils.findRequiredViewAsType(source, R.id.video_cover_img, "field 'mVideoCoverImg'", ETNetworkImageView.class);
    target.mVideoPraiseTxt = Utils.findRequiredViewAsType(source, R.id.video_praise_txt, "field 'mVideoPraiseTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoCollectAdapter.CollectHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoCoverImg = null;
    target.mVideoPraiseTxt = null;
  }
}
