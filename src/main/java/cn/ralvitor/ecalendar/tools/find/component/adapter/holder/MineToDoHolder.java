/*
 * Shows a to-do card containing a non-scrolling inner RecyclerView of to-do rows, or an
 * empty-state prompt when there are none, plus "more" and "new" buttons. Clicks go to a
 * MineAdapter.ActionListener supplied through setListener. A row click passes that row's item,
 * while the more and new buttons pass this holder's item view type. Inside a row, tapping the
 * check box or the star flips that flag on the bean, saves it through
 * FindHomeCardPresenter.updateTodo and rebinds every row. Exceptions raised while binding are
 * logged rather than thrown.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

public class MineToDoHolder extends BaseViewHolder implements BaseRecyclerAdapter.OnItemClickListener {

    private Context context;
    @BindView(R.id.todo_more_txt)
    TextView mTodoMoreTxt;
    @BindView(R.id.todo_new_txt)
    TextView mTodoNewTxt;
    @BindView(R.id.todo_recycler_view)
    RecyclerView mTodoRecyclerView;
    @BindView(R.id.todo_new_layout)
    LinearLayout mTodoNewLayout;
    @BindView(R.id.todo_new_img)
    ImageView mTodoNewImg;
    @BindView(R.id.todo_empty_new_layout)
    LinearLayout mTodoEmptyLayout;
    /**
     * Inner adapter, created once per holder; bind only swaps its items.
     */
    private TodoAdapter todoAdapter;
    /**
     * Saves done and star toggles. The inner click listeners reach it through this outer holder.
     */
    private FindHomeCardPresenter todoActionHelper;
    /**
     * Null until setListener is called, and every click handler here does nothing while it is
     * null.
     */
    private MineAdapter.ActionListener listener;

    public MineToDoHolder(View itemView) {
        super(itemView);
        // ButterKnife fills the @BindView fields from itemView, so this call must come before any
        // of those fields is used below.
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        todoActionHelper = new FindHomeCardPresenter();
        todoAdapter = new TodoAdapter(context);
        todoAdapter.setOnItemClickListener(this);
        mTodoRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With vertical scrolling turned off, the inner list never scrolls on its own; its rows
        // move only with the outer list.
        mTodoRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mTodoRecyclerView.setAdapter(todoAdapter);
        // Marks this holder as not recyclable, so the outer RecyclerView does not reuse it for
        // another position.
        setIsRecyclable(false);
    }

    public void setListener(MineAdapter.ActionListener listener) {
        this.listener = listener;
    }

    public void bind(FindItemEntity entity) {
        // A null entity leaves the card exactly as it was.
        if (entity != null) {
            try {
                // With a null or empty item list, only the empty layout shows, and its "new" text
                // gets the rounded background and the click handler. The row list and the normal
                // "new" layout are hidden.
                if (entity.getItems() == null || entity.getItems().isEmpty()) {
                    mTodoEmptyLayout.setVisibility(View.VISIBLE);
                    mTodoRecyclerView.setVisibility(View.GONE);
                    mTodoNewLayout.setVisibility(View.GONE);
                    mTodoNewTxt.setOnClickListener(new NewClickListener());
                    CalendarUtils.setRoundBackground(mTodoNewTxt, 0, 0, 0, ContextCompat.getColor(context,
                            R.color.color_FFF9E4), ContextCompat.getColor(context,
                            R.color.color_FFECAF), context.getResources().getDimensionPixelSize(R.dimen.common_len_25px));
                } else {
                    mTodoEmptyLayout.setVisibility(View.GONE);
                    mTodoRecyclerView.setVisibility(View.VISIBLE);
                    mTodoNewLayout.setVisibility(View.VISIBLE);
                    CalendarUtils.setRoundBackground(mTodoNewLayout, 0, 0, 0, ContextCompat.getColor(context,
                            R.color.color_FFF9E4), ContextCompat.getColor(context,
                            R.color.color_FFECAF), context.getResources().getDimensionPixelSize(R.dimen.common_len_25px));
                    // The add icon is decoded from its resource and tinted again on every bind.
                    Bitmap bitmap = CalendarUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.icon_notebook_mine_add), ContextCompat.getColor(context,
                            R.color.color_F8D056));
                    mTodoNewImg.setImageBitmap(bitmap);
                    // The inner adapter receives the entity's list, and onItemClick later indexes
                    // into this same list.
                    todoAdapter.setItems(entity.getItems());
                    mTodoNewLayout.setOnClickListener(new NewClickListener());
                }
                // The more button is wired in both branches. Each bind creates new listeners that
                // replace the earlier ones.
                mTodoMoreTxt.setOnClickListener(new MoreClickListener());
            } catch (Exception e) {
                // Any exception in the steps above is logged by its message only, and the
                // remaining steps are skipped.
                Logger.error(e.getMessage());
            }

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the inner adapter's current items, and the item found there goes to
        // onDataClick.
        if (listener != null) {
            listener.onDataClick(todoAdapter.getItems().get(position));
        }
    }

    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes this holder's view type from the outer adapter, not a row index, to
                // onPositionClick.
                listener.onPositionClick(getItemViewType());
            }
        }
    }

    class NewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Both "new" views report through onPositionLongClick with the same view type,
                // even though they react to a plain click.
                listener.onPositionLongClick(getItemViewType());
            }
        }
    }

    /**
     * Adapter for the inner to-do rows. Its items are typed as EcalendarTableDataBean but are cast
     * to EcalendarTableDataTodoBean when bound.
     */
    class TodoAdapter extends BaseRecyclerAdapter<EcalendarTableDataBean> {

        public TodoAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row holder receives the adapter's click listener, which the outer constructor
            // set to this holder.
            return new TodoHolder(inflater.inflate(R.layout.item_mine_todo_item, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                TodoHolder todoHolder = (TodoHolder) holder;
                // An item that is not a to-do bean fails this cast. The exception is caught below,
                // and the row keeps whatever it showed before.
                final EcalendarTableDataTodoBean todoBean = (EcalendarTableDataTodoBean) getItems().get(position);
                todoHolder.mTodoTitleTxt.setText(todoBean.title);
                if (todoBean.todoData.isDone == 0) {
                    todoHolder.mTodoSelectedImg.setImageResource(R.drawable.check_box_bg);
                } else {
                    todoHolder.mTodoSelectedImg.setImageResource(R.drawable.check_box_sel);
                }
                if (todoBean.todoData.star == 0) {
                    todoHolder.mTodoImportantImg.setImageResource(R.drawable.todo_star_off);
                } else {
                    todoHolder.mTodoImportantImg.setImageResource(R.drawable.todo_star_on);
                }
                // The start date and time line appears only when isRing is non-zero, built by
                // CalendarUtils from the start fields and isNormal.
                if (todoBean.isRing == 0) {
                    todoHolder.mTodoTimeTxt.setVisibility(View.GONE);
                } else {
                    todoHolder.mTodoTimeTxt.setVisibility(View.VISIBLE);
                    todoHolder.mTodoTimeTxt.setText(CalendarUtils.formatDate(todoBean.startYear, todoBean.startMonth, todoBean.startDate
                            , todoBean.isNormal) + " " + CalendarUtils.formatTime(todoBean.startHour, todoBean.startMinute));
                }

                if (todoBean.todoData.list.size() == 0) {
                    todoHolder.mTodoDoneCountTxt.setVisibility(View.GONE);
                } else {
                    todoHolder.mTodoDoneCountTxt.setVisibility(View.VISIBLE);
                    // Counts sub-items whose done is above zero, so three sub-items with done 1, 0
                    // and 2 show "2/3". An empty sub-list hides the count.
                    int done = 0;
                    for (DataTodoBean.DataSubToDoBean subToDoBean : todoBean.todoData.list) {
                        if (subToDoBean.done > 0) {
                            done += 1;
                        }
                    }
                    todoHolder.mTodoDoneCountTxt.setText(done + "/" + todoBean.todoData.list.size());
                }

                // New listeners are created on each bind and each holds this row's bean, so a
                // click acts on the item most recently bound to the row.
                todoHolder.mTodoStatLayout.setOnClickListener(new StarClickListener(todoBean));
                todoHolder.mTodoSelectedLayout.setOnClickListener(new DoneClickListener(todoBean));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        class TodoHolder extends ItemViewHolder {

            @BindView(R.id.todo_selected_img)
            ImageView mTodoSelectedImg;
            @BindView(R.id.todo_title_txt)
            TextView mTodoTitleTxt;
            @BindView(R.id.todo_time_txt)
            TextView mTodoTimeTxt;
            @BindView(R.id.todo_done_count_txt)
            TextView mTodoDoneCountTxt;
            @BindView(R.id.todo_important_img)
            ImageView mTodoImportantImg;
            @BindView(R.id.todo_important_layout)
            LinearLayout mTodoStatLayout;
            @BindView(R.id.todo_selected_layout)
            LinearLayout mTodoSelectedLayout;

            public TodoHolder(View itemView, OnItemClickListener listener) {
                super(itemView, listener);
                // Binds the row layout's @BindView fields onto this holder.
                ButterKnife.bind(this, itemView);
            }
        }

        class DoneClickListener implements View.OnClickListener {

            private EcalendarTableDataTodoBean todoBean;

            public DoneClickListener(EcalendarTableDataTodoBean todoBean) {
                this.todoBean = todoBean;
            }

            @Override
            public void onClick(View v) {
                if (todoBean != null && todoBean.todoData != null) {
                    // update type 1: done state
                    if (todoBean.todoData.isDone == 0) {
                        // Flips isDone on the bean, then saves it with update type 1 and the new
                        // value, where 1 means done and 0 means not done.
                        todoBean.todoData.isDone = 1;
                        todoActionHelper.updateTodo(todoBean, 1, 1);
                    } else {
                        todoBean.todoData.isDone = 0;
                        todoActionHelper.updateTodo(todoBean, 1, 0);
                    }
                    // Rebinds every row so the check box reflects the new value.
                    todoAdapter.notifyDataSetChanged();
                }
            }
        }

        class StarClickListener implements View.OnClickListener {

            private EcalendarTableDataTodoBean todoBean;

            public StarClickListener(EcalendarTableDataTodoBean todoBean) {
                this.todoBean = todoBean;
            }

            @Override
            public void onClick(View v) {
                // A null bean is ignored. Otherwise the bean's own star field is flipped and saved
                // with update type 2 and the new value.
                if (todoBean != null) {
                    // update type 2: star state
                    if (todoBean.star == 0) {
                        todoBean.star = 1;
                        todoActionHelper.updateTodo(todoBean, 2, 1);
                    } else {
                        todoBean.star = 0;
                        todoActionHelper.updateTodo(todoBean, 2, 0);
                    }
                    // Rebinds all rows after the change.
                    todoAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
