package cn.ralvitor.ecalendar.tools.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.ugc.TodoFragment;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The to-do list (sub_catid 4001): open to-dos first, then done ones. The box checks a to-do off
 * or reopens it; a tap opens it for editing; the input on top adds one; on the list page a long press starts the
 * edit mode in which to-dos are selected and deleted.
 */
public class TodoListFragment extends BaseFragment {
    public EditText inputView;
    private ListView listView;
    /**
     * Rows in display order; adapter and click positions index straight into it, and `loadData`
     * refills this same instance rather than replacing it.
     */
    private final ArrayList<EcalendarTableDataTodoBean> todos = new ArrayList<>();
    /**
     * Event ids, not list positions, so a selection still names the same rows after a reload
     * reorders them.
     */
    private final HashSet<Integer> selectedIds = new HashSet<>();
    /**
     * True from a long press on the list page until `exitEditMode`; it switches what a row tap and
     * the row's check box do.
     */
    private boolean editMode = false;
    private TodoAdapter adapter;
    private LinearLayout rootView;

    /**
     * `isSelect` is only stored and carried over by `setArguments`; nothing in this class branches
     * on it.
     */
    public static TodoListFragment newInstance(boolean isSelect) {
        TodoListFragment fragment = new TodoListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", isSelect);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Example: after `newInstance(true)`, a later bundle holding only `isNeedShowKeyboard` also
     * gets `isSelect` true, while a bundle that brings its own `isSelect` keeps that value.
     */
    @Override
    public void setArguments(Bundle args) {
        // TodoActivity replaces the bundle with its own keyboard flag; isSelect keeps its value.
        if (getArguments() != null && args != null && !args.containsKey("isSelect")) {
            args.putBoolean("isSelect", getArguments().getBoolean("isSelect"));
        }
        super.setArguments(args);
    }

    /**
     * Builds the whole view tree in code; `onCreateView` only returns `rootView`, so this must
     * have run before it.
     */
    @Override
    public void initViews() {
        Activity activity = getActivity();
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        inputView = new EditText(activity);
        inputView.setHint(R.string.todo_input_hint);
        inputView.setSingleLine(true);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank or all-space input adds nothing, but the action still returns true so the
                // keyboard's done key is consumed either way.
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The row is written first, then the box is cleared and the list reloaded so
                    // the new open to-do appears in its group.
                    addTodo(getActivity(), text);
                    inputView.setText("");
                    loadData();
                }
                return true;
            }
        });
        rootView.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(activity);
        adapter = new TodoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EcalendarTableDataTodoBean bean = todos.get(position);
                if (editMode) {
                    toggleSelected(bean.eventId);
                } else {
                    // `selectType` 6 opens the to-do page of the add screen, `data_id` makes it
                    // edit this row, and request code 3 is the one `onActivityResult` checks.
                    Intent intent = new Intent(getActivity(), UGCDataAddActivity.class);
                    intent.putExtra("selectType", 6);
                    intent.putExtra("data_id", bean.eventId);
                    startActivityForResult(intent, 3);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting and deleting uses the list page's delete bars; TodoActivity has none.
                if (!(getActivity() instanceof UGCDataListActivity)) {
                    return false;
                }
                // The pressed row is selected at once, so edit mode never starts with nothing
                // selected; returning true keeps the tap handler from also running.
                editMode = true;
                ((UGCDataListActivity) getActivity()).enterDeleteMode();
                toggleSelected(todos.get(position).eventId);
                return true;
            }
        });
        // Zero height with weight 1 lets the list fill the space left under the input.
        rootView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same `rootView` is returned each time the view is recreated; it is detached from its
        // old parent first, because adding a view that still has a parent throws.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // `isNeedShowKeyboard` is read from whatever bundle the host last set through
        // `setArguments`.
        if (getArguments() != null && getArguments().getBoolean("isNeedShowKeyboard")) {
            inputView.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save on the edit screen reloads; backing out leaves the list as it is.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void loadData() {
        Context context = getActivity();
        // Without an attached activity there is no context to query with, so the call does
        // nothing.
        if (context == null) {
            return;
        }
        todos.clear();
        todos.addAll(loadTodos(context));
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        loadData();
    }

    @Override
    public void handleEvent(PositionBean which) {
        loadData();
    }

    @Override
    public boolean shouldHandleEvent(PositionBean which) {
        // Every `PositionBean` event is accepted, and each one costs a full reload.
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Clearing the selection here means the next edit mode starts from the long-pressed row alone.
     */
    public void exitEditMode() {
        editMode = false;
        selectedIds.clear();
        adapter.notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Compares counts only: with 3 rows and all 3 selected it clears, and with 2 of 3 selected
        // it adds every row.
        if (selectedIds.size() == todos.size()) {
            selectedIds.clear();
        } else {
            for (EcalendarTableDataTodoBean bean : todos) {
                selectedIds.add(bean.eventId);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected to-dos the way the item menu does: flag 7, kept for sync and the recycle
     * bin. Each delete's event reloads the list, so the loop walks a copy.
     */
    public void deleteSelected() {
        CalendarDatabase db = CalendarDatabase.getInstance(getActivity());
        for (EcalendarTableDataTodoBean bean : new ArrayList<>(todos)) {
            if (selectedIds.contains(bean.eventId)) {
                // Each selected row gets flag 7, and the notice and sync call passes that flag
                // with the row's `lineType` and `sub_catid`, naming this class as the source.
                db.updateFlagAndSync(bean.eventId, 7, 0, true);
                CalendarRefreshManager.getInstance(getActivity()).saveNoticeAndSync(bean.eventId, 7,
                        bean.lineType, bean.subCatId, false, TodoListFragment.class.getName());
            }
        }
        // Edit mode is left before the host's delete bars close and the list reloads, so the
        // reload draws plain done-state boxes; like the long press, this expects the host to be
        // `UGCDataListActivity`.
        exitEditMode();
        ((UGCDataListActivity) getActivity()).exitDeleteMode();
        loadData();
    }

    private void toggleSelected(int id) {
        // `remove` returns false when the id was absent, so one call flips it: absent ids are
        // added, present ones removed.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        adapter.notifyDataSetChanged();
    }

    /** Checks a to-do off or reopens it, through the same update the home card uses. */
    private void setDone(EcalendarTableDataTodoBean bean, boolean done) {
        // Done maps to 1 and open to 0; the reload then moves the row into the other group.
        new FindHomeCardPresenter().updateTodo(bean, 1, done ? 1 : 0);
        loadData();
    }

    /** Inserts a new to-do with the given title, dated now. Returns the new row id. */
    public static long addTodo(Context context, String title) {
        EcalendarTableDataTodoBean bean = new EcalendarTableDataTodoBean();
        bean.title = title;
        bean.todoData = new DataTodoBean();
        return TodoFragment.save(context, bean);
    }

    /** All to-dos that are not deleted, open ones before done ones, each group newest first. */
    public static ArrayList<EcalendarTableDataTodoBean> loadTodos(Context context) {
        // One pass over the category 4001 cursor splits rows into open (`isDone` 0) and done (any
        // other value), keeping cursor order in each, and then appends done after open. A null
        // cursor gives an empty list.
        ArrayList<EcalendarTableDataTodoBean> open = new ArrayList<>();
        ArrayList<EcalendarTableDataTodoBean> done = new ArrayList<>();
        Cursor cursor = CalendarDatabase.getInstance(context).queryTableByCategory(4001);
        if (cursor == null) {
            return open;
        }
        while (cursor.moveToNext()) {
            EcalendarTableDataTodoBean bean = readTodo(cursor);
            if (bean.todoData.isDone == 0) {
                open.add(bean);
            } else {
                done.add(bean);
            }
        }
        // The cursor is closed only after the last row has been read into beans.
        cursor.close();
        open.addAll(done);
        return open;
    }

    /**
     * Reads one row by column name, so the cursor must carry every column used here;
     * `applyExtraData` gets the raw `data` text only after all columns are read.
     */
    public static EcalendarTableDataTodoBean readTodo(Cursor cursor) {
        EcalendarTableDataTodoBean bean = new EcalendarTableDataTodoBean();
        bean.eventId = cursor.getInt(cursor.getColumnIndex("id"));
        bean.serverId = cursor.getString(cursor.getColumnIndex("sid"));
        bean.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        bean.isSync = cursor.getInt(cursor.getColumnIndex("isSyn"));
        bean.lineType = cursor.getInt(cursor.getColumnIndex("lineType"));
        bean.isRing = cursor.getInt(cursor.getColumnIndex("isRing"));
        bean.title = cursor.getString(cursor.getColumnIndex("title"));
        bean.catId = cursor.getInt(cursor.getColumnIndex("catId"));
        bean.data = cursor.getString(cursor.getColumnIndex("data"));
        bean.time = cursor.getLong(cursor.getColumnIndex("time"));
        bean.startYear = cursor.getInt(cursor.getColumnIndex("syear"));
        bean.startMonth = cursor.getInt(cursor.getColumnIndex("smonth"));
        bean.startDate = cursor.getInt(cursor.getColumnIndex("sdate"));
        bean.startHour = cursor.getInt(cursor.getColumnIndex("shour"));
        bean.startMinute = cursor.getInt(cursor.getColumnIndex("sminute"));
        bean.isNormal = cursor.getInt(cursor.getColumnIndex("isNormal"));
        bean.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));
        bean.star = cursor.getInt(cursor.getColumnIndex("star"));
        bean.applyExtraData(bean.data);
        return bean;
    }

    /**
     * Builds a fresh row on every call and ignores `convertView`, so no row keeps another to-do's
     * listener or checked state.
     */
    private class TodoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return todos.size();
        }

        @Override
        public Object getItem(int position) {
            return todos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return todos.get(position).eventId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EcalendarTableDataTodoBean bean = todos.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            CheckBox box = new CheckBox(parent.getContext());
            // A focusable check box inside a list row would take the touch and stop the list's
            // item click from firing.
            box.setFocusable(false);
            row.addView(box);
            TextView title = new TextView(parent.getContext());
            title.setText(bean.title);
            row.addView(title);
            // In edit mode the box shows and flips selection; otherwise it shows and sets the done
            // state.
            if (editMode) {
                box.setChecked(selectedIds.contains(bean.eventId));
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelected(bean.eventId);
                    }
                });
            } else {
                box.setChecked(bean.todoData.isDone == 1);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time `onClick` runs, `isChecked` already holds the box's new
                        // state.
                        setDone(bean, ((CheckBox) v).isChecked());
                    }
                });
            }
            return row;
        }
    }
}
