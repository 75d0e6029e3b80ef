/*
 * Binds a to-do record to a row with a checkbox image, title, done count and time icon, and lets
 * the checkbox toggle completion in place. A click flips the done flag and copies it to every sub
 * item. It then recounts, swaps the image, persists the record through updateTodo with status 6,
 * and asks the adapter to redraw. updateTodo clears the sync flag, rebuilds the data string,
 * stores the record in CalendarDatabase and passes its ids to CalendarRefreshManager.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager.ItemViewHolder;

public class TodoItemView extends RecordItemBuilder {
	@Override
	public View getItemView(final Activity activity, final EcalendarTableDataBean bean, final BaseAdapter adapter, View convertView, boolean showAll, int position) {
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.view_item_record_todo, null);
			viewHolder.todoSelected = (ImageView) convertView.findViewById(R.id.iv_todo_selected);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_todo_title);
			viewHolder.doneCountText = (TextView) convertView.findViewById(R.id.tv_doneCount);
			viewHolder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		EcalendarTableDataTodoBean todoBean = (EcalendarTableDataTodoBean) bean;

		int isDone = 0;

		if (todoBean.todoData != null) {
			isDone = todoBean.todoData.isDone;
		}

		viewHolder.todoSelected.setImageResource(isDone == 0 ? R.drawable.check_box_bg : R.drawable.check_box_sel);
		// The tag and listener are reset on every bind because the row is recycled, so the click
		// always acts on the bean currently shown.
		viewHolder.todoSelected.setTag("iv_todo_selected" + position);
		viewHolder.todoSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EcalendarTableDataTodoBean todoBean = (EcalendarTableDataTodoBean) bean;
				if (todoBean.todoData == null) {
					return;
				}

				// Toggle the done state and apply it to every sub item
				int isDone = (todoBean.todoData.isDone + 1) % 2;
				todoBean.todoData.isDone = isDone;
				CalendarUtils.log("isDone:" + isDone);
				for (DataTodoBean.DataSubToDoBean subTodo : todoBean.todoData.list) {
					subTodo.done = isDone;
				}
				// Runs after the sub items change, so the counts shown after the redraw follow the
				// new state.
				todoBean.countDone();
				((ImageView) v).setImageResource(isDone == 0 ? R.drawable.check_box_bg : R.drawable.check_box_sel);
				updateTodo(activity, todoBean, 6);
				adapter.notifyDataSetChanged();
			}
		});
		viewHolder.titleText.setText(todoBean.title);
		// totalCount 0 hides the badge; otherwise it reads doneCount/totalCount, for example 2/5.
		if (todoBean.totalCount == 0) {
			viewHolder.doneCountText.setVisibility(View.GONE);
		} else {
			viewHolder.doneCountText.setVisibility(View.VISIBLE);
			viewHolder.doneCountText.setText(todoBean.doneCount + "/" + todoBean.totalCount);
		}

		if (bean.isRing == 0) {
			viewHolder.timeIcon.setVisibility(View.GONE);
		} else {
			viewHolder.timeIcon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * A null bean is ignored. The data string is rebuilt before the database write so the stored
	 * row carries the toggled state. status becomes the bean's flag, and the notice refresh after
	 * the write uses eventId, flag, lineType and subCatId.
	 */
	public void updateTodo(Context context, EcalendarTableDataTodoBean todoBean, int status) {
		if (todoBean == null) {
			return;
		}
		CalendarDatabase database = CalendarDatabase.getInstance(context);
		todoBean.isSync = 0;
		todoBean.data = todoBean.getDataStr();
		todoBean.flag = status;
		database.updateTableData(todoBean);
		CalendarRefreshManager.getInstance(context).saveNotice(todoBean.eventId, todoBean.flag, todoBean.lineType, todoBean.subCatId);
	}
}
