/*
 * Looks up the six views of one comment row by resource id and stores them in a
 * RollingCommentAdapter.CommentHolder, then clears them again in unbind. The constructor fills
 * every field before the holder is used. unbind may run only once: the first call drops the
 * target, so a second call finds null and throws.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class RollingCommentAdapter$CommentHolder_ViewBinding implements Unbinder {
  private RollingCommentAdapter.CommentHolder target;

  public RollingCommentAdapter$CommentHolder_ViewBinding(RollingCommentAdapter.CommentHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the row or the view has another
    // class, and names the quoted field in the error, so each id here must exist in
    // item_video_hot_comment with the matching view type.
    target.mFirstHeaderImg = Utils.findRequiredViewAsType(source, R.id.first_header_img, "field 'mFirstHeaderImg'", ETNetworkImageView.class);
    target.mFirstCommentLayout = Utils.findRequiredViewAsType(source, R.id.first_comment_layout, "field 'mFirstCommentLayout'", LinearLayout.class);
    target.mFirstCommentTxt = Utils.findRequiredViewAsType(source, R.id.first_comment_txt, "field 'mFirstCommentTxt'", TextView.class);
    target.mSecondHeaderImg = Utils.findRequiredViewAsType(source, R.id.second_header_img, "field 'mSecondHeaderImg'", ETNetworkImageView.class);
    target.mSecondCommentLayout = Utils.findRequiredViewAsType(source, R.id.second_comment_layout, "field 'mSecondCommentLayout'", LinearLayout.class);
    target.mSecondCommentTxt = Utils.findRequiredViewAsType(source, R.id.second_comment_txt, "field 'mSecondCommentTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    RollingCommentAdapter.CommentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields is what lets a repeated unbind be detected
    // by the null check above.
    this.target = null;

    target.mFirstHeaderImg = null;
    target.mFirstCommentLayout = null;
    target.mFirstCommentTxt = null;
    target.mSecondHeaderImg = null;
    target.mSecondCommentLayout = null;
    target.mSecondCommentTxt = null;
  }
}
