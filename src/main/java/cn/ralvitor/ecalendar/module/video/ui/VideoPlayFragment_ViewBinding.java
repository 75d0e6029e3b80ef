/*
 * Assigns the content layout, the refresh list and the comment text of VideoPlayFragment from its
 * layout. A tap on the comment text calls onCommentClick through a debouncing listener. unbind
 * clears the three fields and that click listener, and a second unbind throws
 * IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class VideoPlayFragment_ViewBinding implements Unbinder {
  private VideoPlayFragment mTarget;

  /**
   * Holds the comment view so unbind can remove its click listener after the fragment's field is
   * cleared.
   */
  private View mCommentClickView;

  public VideoPlayFragment_ViewBinding(final VideoPlayFragment target, View source) {
    this.mTarget = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_play_recycler_view, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
    View view;
    // One lookup serves both the field and the click method, so its error message names both.
    view = Utils.findRequiredView(source, R.id.video_comment_txt, "field 'mCommentTxt' and method 'onCommentClick'");
    target.mCommentTxt = Utils.castView(view, R.id.video_comment_txt, "field 'mCommentTxt'", TextView.class);
    mCommentClickView = view;
    // DebouncingOnClickListener drops repeat taps that come in quick succession, so onCommentClick
    // runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentClick();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayFragment target = this.mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.mTarget = null;

    target.mContentLayout = null;
    target.mRefreshRecyclerView = null;
    target.mCommentTxt = null;

    // The listener is removed from the stored view, since the fragment's reference was cleared
    // above.
    mCommentClickView.setOnClickListener(null);
    mCommentClickView = null;
  }
}
