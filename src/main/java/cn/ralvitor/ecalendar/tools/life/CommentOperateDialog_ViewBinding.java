/*
 * Connects a CommentOperateDialog to its inflated layout in ButterKnife's generated binding form.
 * The constructor finds five required views, casts the delete and report views into the dialog's
 * fields, and gives all five a debouncing listener that forwards to onViewClicked. It keeps each
 * view so unbind can detach those listeners later. unbind may run only once; it clears both the
 * dialog's fields and its own references.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CommentOperateDialog_ViewBinding implements Unbinder {
  private CommentOperateDialog target;

  private View commentDeleteView;

  private View commentJuBaoView;

  private View commentCopyView;

  private View commentReplyView;

  private View cancelView;

  public CommentOperateDialog_ViewBinding(final CommentOperateDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is absent from source, so a layout
    // without the view fails at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.comment_delete_tv, "field 'commentDeleteTv' and method 'onViewClicked'");
    target.commentDeleteTv = Utils.castView(view, R.id.comment_delete_tv, "field 'commentDeleteTv'", TextView.class);
    commentDeleteView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so one quick double tap cannot fire the same action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_jubao_tv, "field 'commentJuBaoTv' and method 'onViewClicked'");
    target.commentJuBaoTv = Utils.castView(view, R.id.comment_jubao_tv, "field 'commentJuBaoTv'", TextView.class);
    commentJuBaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Copy, reply and cancel have no field in the dialog, so only their click listener is set.
    view = Utils.findRequiredView(source, R.id.comment_copy_tv, "method 'onViewClicked'");
    commentCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_repely_tv, "method 'onViewClicked'");
    commentReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CommentOperateDialog target = this.target;
    // A second unbind call throws here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentDeleteTv = null;
    target.commentJuBaoTv = null;

    // Listeners are removed so the views no longer hold a path back to the dialog after unbinding.
    commentDeleteView.setOnClickListener(null);
    commentDeleteView = null;
    commentJuBaoView.setOnClickListener(null);
    commentJuBaoView = null;
    commentCopyView.setOnClickListener(null);
    commentCopyView = null;
    commentReplyView.setOnClickListener(null);
    commentReplyView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
