/*
 * Sets the six view fields of the to-do card when MineToDoHolder's constructor calls
 * ButterKnife.bind. The constructor uses mTodoRecyclerView right after that call, so these lookups
 * must finish first. Each lookup throws an IllegalStateException if its id is missing or the view
 * has another type.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Assigns MineToDoHolder's view fields by id from the card view; unbind nulls them.
 */
public class MineToDoHolder_ViewBinding implements Unbinder {
  private MineToDoHolder target;

  public MineToDoHolder_ViewBinding(MineToDoHolder target, View source) {
    this.target = target;

    target.mTodoMoreTxt = Utils.findRequiredViewAsType(source, R.id.todo_more_txt, "field 'mTodoMoreTxt'", TextView.class);
    target.mTodoNewTxt = Utils.findRequiredViewAsType(source, R.id.todo_new_txt, "field 'mTodoNewTxt'", TextView.class);
    target.mTodoRecyclerView = Utils.findRequiredViewAsType(source, R.id.todo_recycler_view, "field 'mTodoRecyclerView'", RecyclerView.class);
    target.mTodoNewLayout = Utils.findRequiredViewAsType(source, R.id.todo_new_layout, "field 'mTodoNewLayout'", LinearLayout.class);
    target.mTodoNewImg = Utils.findRequiredViewAsType(source, R.id.todo_new_img, "field 'mTodoNewImg'", ImageView.class);
    // bind shows this layout only when the item list is null or empty.
    target.mTodoEmptyLayout = Utils.findRequiredViewAsType(source, R.id.todo_empty_new_layout, "field 'mTodoEmptyLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MineToDoHolder target = this.target;
    // Unbinding twice throws IllegalStateException, as target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail the check above.
    this.target = null;

    target.mTodoMoreTxt = null;
    target.mTodoNewTxt = null;
    target.mTodoRecyclerView = null;
    target.mTodoNewLayout = null;
    target.mTodoNewImg = null;
    target.mTodoEmptyLayout = null;
  }
}
