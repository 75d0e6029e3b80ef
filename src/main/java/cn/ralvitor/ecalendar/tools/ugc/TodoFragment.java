package cn.ralvitor.ecalendar.tools.ugc;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.tools.todo.TodoListFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The to-do page of the add screen (selectType 6): a title and its steps, one a line. With the
 * "data_id" extra it edits that to-do, keeping the done state of steps whose text is unchanged.
 */
public class TodoFragment extends Fragment {
    private EditText titleEdit;
    private EditText stepsEdit;
    /**
     * The bean being edited; a fresh bean with empty step data stands in when no row is named or
     * the row is not found.
     */
    private EcalendarTableDataTodoBean todo;

    public static TodoFragment newInstance() {
        return new TodoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 15 dp in pixels: at density 2.0 the padding is 30 px, and the cast truncates any
        // fraction.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleEdit = new EditText(inflater.getContext());
        titleEdit.setHint(R.string.todo_input_hint);
        root.addView(titleEdit);
        stepsEdit = new EditText(inflater.getContext());
        stepsEdit.setHint(R.string.todo_steps_hint);
        stepsEdit.setMinLines(3);
        root.addView(stepsEdit);
        // Called here because the fields now exist; `refresh` returns early while `titleEdit` is
        // null, so earlier calls do nothing.
        refresh();
        return root;
    }

    /** Fills the form from the to-do named by the activity's "data_id", or empties it. */
    public void refresh() {
        if (titleEdit == null || getActivity() == null) {
            return;
        }
        // -1 means no row was named, so the form starts empty.
        int id = getActivity().getIntent().getIntExtra("data_id", -1);
        todo = id == -1 ? null : load(getActivity(), id);
        if (todo == null) {
            todo = new EcalendarTableDataTodoBean();
            todo.todoData = new DataTodoBean();
        }
        titleEdit.setText(todo.title);
        StringBuilder steps = new StringBuilder();
        // Steps are joined by newlines, so steps `a` and `b` show as two lines; `onSave` splits on
        // the same character.
        for (DataTodoBean.DataSubToDoBean step : todo.todoData.list) {
            if (steps.length() > 0) {
                steps.append('\n');
            }
            steps.append(step.text);
        }
        stepsEdit.setText(steps);
    }

    public void onSave() {
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), R.string.todo_input_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        todo.title = title;
        ArrayList<DataTodoBean.DataSubToDoBean> steps = new ArrayList<>();
        // Each non-blank line becomes one trimmed step, so `"  a\n\nb"` gives the steps `a` and
        // `b`.
        for (String line : stepsEdit.getText().toString().split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            DataTodoBean.DataSubToDoBean step = new DataTodoBean.DataSubToDoBean();
            step.text = line.trim();
            // A step keeps the done state of an old step with the same text; among duplicates the
            // last match wins.
            for (DataTodoBean.DataSubToDoBean old : todo.todoData.list) {
                if (TextUtils.equals(old.text, step.text)) {
                    step.done = old.done;
                }
            }
            steps.add(step);
        }
        todo.todoData.list = steps;
        // Only a positive id closes the screen with `RESULT_OK`, which is what makes the list page
        // reload; on failure the form stays open.
        if (save(getActivity(), todo) > 0) {
            getActivity().setResult(Activity.RESULT_OK);
            ((EFragmentActivity) getActivity()).close();
        }
    }

    /**
     * Closes without saving or setting a result, after hiding the keyboard.
     */
    public void onBack() {
        CalendarUtils.hideSoftKeyboard(titleEdit);
        ((EFragmentActivity) getActivity()).close();
    }

    public void onKeyBack() {
        onBack();
    }

    /**
     * The null check covers a call before the view was ever created.
     */
    public void release() {
        if (titleEdit != null) {
            CalendarUtils.hideSoftKeyboard(titleEdit);
        }
    }

    /**
     * Writes a to-do (lineType 4, sub_catid 4001): new ones get flag 5 and today's date, edited
     * ones flag 6. Returns the row id, or a value below 1 when the write failed.
     */
    public static long save(Context context, EcalendarTableDataTodoBean bean) {
        // Category, unsynced mark and update time are set on every write, and `data` is rebuilt
        // from the bean just before the database call.
        bean.lineType = 4;
        bean.subCatId = 4001;
        bean.isSync = 0;
        bean.updateTime = System.currentTimeMillis();
        bean.data = bean.getDataStr();
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        long id;
        if (bean.eventId == -1) {
            Calendar c = Calendar.getInstance();
            bean.startYear = c.get(Calendar.YEAR);
            // `Calendar` months are 0-based, hence the +1: March gives 3.
            bean.startMonth = c.get(Calendar.MONTH) + 1;
            bean.startDate = c.get(Calendar.DAY_OF_MONTH);
            bean.startHour = c.get(Calendar.HOUR_OF_DAY);
            bean.startMinute = c.get(Calendar.MINUTE);
            bean.time = c.getTimeInMillis();
            bean.flag = 5;
            id = db.insertTableData(bean);
            // Writing the new id back makes a second save of the same bean update the row instead
            // of inserting again.
            if (id > 0) {
                bean.eventId = (int) id;
            }
        } else {
            bean.flag = 6;
            // The update's row count becomes the row id, or -1 when no row changed.
            id = db.updateTableData(bean) > 0 ? bean.eventId : -1;
        }
        // The notice and sync step runs only after a write took effect, with the flag 5 or 6 just
        // set.
        if (id > 0) {
            CalendarRefreshManager.getInstance(context).saveNoticeAndSync(bean.eventId, bean.flag, bean.lineType,
                    bean.subCatId, false, TodoFragment.class.getName());
        }
        return id;
    }

    /**
     * Reads only the first row that `queryUnfinishedTableDataById` returns; null comes back for a
     * null or empty cursor.
     */
    private static EcalendarTableDataTodoBean load(Context context, int id) {
        Cursor cursor = CalendarDatabase.getInstance(context).queryUnfinishedTableDataById(id);
        EcalendarTableDataTodoBean bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean = TodoListFragment.readTodo(cursor);
            }
            cursor.close();
        }
        return bean;
    }
}
