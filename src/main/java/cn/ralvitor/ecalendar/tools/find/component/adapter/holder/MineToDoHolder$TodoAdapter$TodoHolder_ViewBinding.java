package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MineToDoHolder$TodoAdapter$TodoHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can null the same holder's fields later; unbind sets it to null.
   */
  private MineToDoHolder.TodoAdapter.TodoHolder target;

  public MineToDoHolder$TodoAdapter$TodoHolder_ViewBinding(MineToDoHolder.TodoAdapter.TodoHolder target,
      View source) {
    this.target = target;

    target.mTodoSelectedImg = Utils.findRequiredViewAsType(source, R.id.todo_selected_img, "field 'mTodoSelectedImg'", ImageView.class);
    target.mTodoTitleTxt = Utils.findRequiredViewAsType(source, R.id.todo_title_txt, "field 'mTodoTitleTxt'", TextView.class);
    target.mTodoTimeTxt = Utils.findRequiredViewAsType(source, R.id.todo_time_txt, "field 'mTodoTimeTxt'", TextView.class);
    target.mTodoDoneCountTxt = Utils.findRequiredViewAsType(source, R.id.todo_done_count_txt, "field 'mTodoDoneCountTxt'", TextView.class);
    target.mTodoImportantImg = Utils.findRequiredViewAsType(source, R.id.todo_important_img, "field 'mTodoImportantImg'", ImageView.class);
    // The field name and the id differ. onBindViewHolder attaches StarClickListener to this
    // layout, so the whole layout toggles the star.
    target.mTodoStatLayout = Utils.findRequiredViewAsType(source, R.id.todo_important_layout, "field 'mTodoStatLayout'", LinearLayout.class);
    // onBindViewHolder attaches DoneClickListener here, so this layout toggles the done state.
    target.mTodoSelectedLayout = Utils.findRequiredViewAsType(source, R.id.todo_selected_layout, "field 'mTodoSelectedLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MineToDoHolder.TodoAdapter.TodoHolder target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a later call fails the null check above.
    this.target = null;

    target.mTodoSelectedImg = null;
    target.mTodoTitleTxt = null;
    target.mTodoTimeTxt = null;
    target.mTodoDoneCountTxt = null;
    target.mTodoImportantImg = null;
    target.mTodoStatLayout = null;
    target.mTodoSelectedLayout = null;
  }
}
