/*
 * Attaches VideoCommentFragment's three annotated fields to views in its layout, wires three
 * clickable views to the fragment's two onViewClicked overloads, and detaches all of it in unbind.
 * The empty-text view calls the no-argument overload. The close icon and comment_show_txt both
 * call onViewClicked(View), which tells them apart by view id. A lookup throws when an id is
 * missing and names the field or method from the quoted description.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VideoCommentFragment_ViewBinding implements Unbinder {
  private VideoCommentFragment target;

  /**
   * The three view fields exist only so that unbind can clear their click listeners.
   */
  private View commentEmptyTxtView;

  private View commentCloseImgView;

  private View commentShowTxtView;

  public VideoCommentFragment_ViewBinding(final VideoCommentFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // This view is both a bound field and a click target, so it is looked up once and cast
    // separately.
    view = Utils.findRequiredView(source, R.id.comment_empty_txt, "field 'mCommentEmptyTxt' and method 'onViewClicked'");
    target.mCommentEmptyTxt = Utils.castView(view, R.id.comment_empty_txt, "field 'mCommentEmptyTxt'", TextView.class);
    commentEmptyTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mCommentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'mCommentLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.comment_close_img, "method 'onViewClicked'");
    commentCloseImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, whose id the fragment's switch uses.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_show_txt, "method 'onViewClicked'");
    commentShowTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoCommentFragment target = this.target;
    // Calling unbind twice throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCommentEmptyTxt = null;
    target.mCommentLayout = null;

    commentEmptyTxtView.setOnClickListener(null);
    commentEmptyTxtView = null;
    commentCloseImgView.setOnClickListener(null);
    commentCloseImgView = null;
    commentShowTxtView.setOnClickListener(null);
    commentShowTxtView = null;
  }
}
