/*
 * Shows the stored note or task groups under a header of built-in categories, and works as a
 * picker. onCreate reads the intent extras, builds the header, and starts loadGroups. loadGroups
 * reads the group rows on a background thread and hands them to handlerMessage, which fills the
 * shared groups list that GroupAdapter draws. A tap on a row or header entry sets the result,
 * posts a NoteBookGroupHolder and closes. Drags reorder groups in memory, and saveOrder writes the
 * new sequence from beforeFinish. Add and edit screens report back through NoteChangeEvent in
 * onEvent.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.GroupNameUtils;
import cn.ralvitor.ecalendar.common.ListBaseAdapter;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.NoteBookGroupHolder;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarNotices;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;
import cn.ralvitor.ecalendar.view.dragsort.DragSortController;
import cn.ralvitor.ecalendar.view.dragsort.DragSortListView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Lists the note or task groups and works as a picker. A chosen group is returned as "catid",
 * "image" and "labelName" in the result and also posted on EventBus as a NoteBookGroupHolder. Rows can
 * be dragged to reorder them, and the new order is written when the activity finishes.
 */
public class NoteBookGroupActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {

    // views
    private DragSortListView listView;
    /**
     * Created on the first refreshList call and reused afterwards; it reads the groups field
     * directly rather than holding its own copy.
     */
    private GroupAdapter groupAdapter = null;
    /**
     * Shared by the adapter, the drop listener, the delete action and onEvent, and changed only on
     * the main thread. handlerMessage replaces its contents wholesale.
     */
    private ArrayList<NoteBookGroupBean> groups = new ArrayList<NoteBookGroupBean>();
    private Activity activity;
    private ETIconButtonTextView backButton,addButton;
    /**
     * isAdd comes from the intent and hides the -2 and -32 header rows. isArticle is only passed
     * on to GroupNameUtils for the -2 row's name.
     */
    private boolean isAdd = false, isArticle = false;
    /**
     * Either "NOTE" or whatever the intent sends. It selects which items countNotesOrTasks counts,
     * and whether the -32 row appears (only for "TASK").
     */
    private String type = "NOTE";
    /**
     * Built on the first refused delete and reused for later ones.
     */
    private NoticeDialog2 messageDialog = null;
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private CategoryHeader categoryHeader;
    /**
     * Set by the drop listener. saveOrder writes nothing while it is false, so simply opening and
     * closing the list leaves sequences untouched.
     */
    private boolean orderChanged = false;
    /**
     * Ten colours given out in turn by position, so the eleventh group reuses the first colour.
     */
    private int[] groupColors = new int[]{R.color.color_F7927D, R.color.color_7EBD6C,
            R.color.color_ED93B6, R.color.color_A8C64A,R.color.color_62B4BE, R.color.color_F4777C,R.color.color_8791C9,
            R.color.color_729CC7, R.color.color_77BF9E,R.color.color_FCC460,};

    /**
     * Registers with EventBus before any view exists, and onDestroy unregisters. Header, views and
     * the async load must follow initViews, because both later steps use listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_group);
        activity = this;

        EventBus.getDefault().register(this);

        // An empty or missing "type" extra falls back to "NOTE", so type is never null afterwards.
        type = getIntent().getStringExtra("type");
        if(TextUtils.isEmpty(type)){
            type = "NOTE";
        }
        isArticle = getIntent().getBooleanExtra("isArticle", false);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));

        initViews();
        initHeader();
        loadGroups();
    }

    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.Button_back);
        addButton = (ETIconButtonTextView) findViewById(R.id.Button_add);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions delivered by the list include the header view. With one header, a tap
                // at position 1 maps to groups index 0, and a tap on the header itself gives -1
                // and is ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= groups.size()) {
                    return;
                }
                NoteBookGroupBean group = groups.get(position);
                if (null != group) {
                    int currentId = group.id;
                    Intent intent = new Intent();
                    intent.putExtra("catid", currentId);
                    intent.putExtra("image", group.image);
                    intent.putExtra("labelName", group.name);
                    // The result carries the group id, image and name. The same group also goes
                    // out as an EventBus event, for listeners that did not start this screen for a
                    // result.
                    setResult(RESULT_OK, intent);
                    NoteBookGroupHolder holder = new NoteBookGroupHolder();
                    holder.group = group;
                    EventBus.getDefault().post(holder);
                    close();
                }
            }
        });
        DragSortController cs = new DragSortController(listView);
        cs.setDragInitMode(2);
        cs.setBackgroundColor(getResources().getColor(R.color.color_ededed));
        cs.setDragHandleId(R.id.drag_handle);
        cs.setRemoveEnabled(true);
        cs.setSortEnabled(true);

        listView.setFloatViewManager(cs);
        listView.setOnTouchListener(cs);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        // Consumes long presses by returning true, so they trigger neither an item click nor
        // anything else.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        CalendarUtils.applyTitleTheme(backButton,this);
        CalendarUtils.applyTitleTheme(addButton,this);
        CalendarUtils.applyTitleTheme(((TextView) findViewById(R.id.textView_date)),this);
    }

    /**
     * Builds the fixed header rows. The -2 row appears only when not adding, the -1 row always,
     * and the -32 row only when not adding and type is "TASK". So an add picker for notes shows
     * just the -1 row.
     */
    private void initHeader() {
        ArrayList<NoteBookGroupBean> groups = new ArrayList<>();
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        NoteBookGroupBean group;
        if (!isAdd) {
            // 默认全部
            group = new NoteBookGroupBean();
            group.id = -2;
            group.image = "";
            group.name = GroupNameUtils.getGroupNameWithNote(activity, group.id, TextUtils.equals("NOTE", type), isArticle);
            // Counts for header rows come synchronously from the database on the main thread. The
            // -32 row instead stores -1 and does no query.
            group.count = db.countNotesOrTasks(group.id, true, type);
            groups.add(group);
        }
        // 默认未归属
        group = new NoteBookGroupBean();
        group.id = -1;
        group.image = "";
        group.name = getResources().getString(R.string.default_cat);
        group.count = db.countNotesOrTasks(group.id, true, type);
        groups.add(group);
        // 系统日历
        if (!isAdd && type.equals("TASK")) {
            group = new NoteBookGroupBean();
            group.id = -32;
            group.image = "";
            group.name = getResources().getString(R.string.isopensyscalendar);
            group.count = -1;
            groups.add(group);
        }
        // The header and its select listener are created only once. The rows are still handed to
        // it by setData on every call.
        if (categoryHeader == null) {
            categoryHeader = new CategoryHeader(activity);
            categoryHeader.setOnCategorySelectListener(new CategoryHeader.OnCategorySelectListener() {
                @Override
                public void onSelected(int catId, String image, String labelName) {
                    int currentId = catId;
                    Intent intent = new Intent();
                    intent.putExtra("catid", currentId);
                    intent.putExtra("image", image);
                    intent.putExtra("labelName", labelName);
                    setResult(RESULT_OK, intent);

                    NoteBookGroupBean group = new NoteBookGroupBean();
                    group.id = currentId;
                    group.name = labelName;
                    group.image = image;
                    NoteBookGroupHolder holder = new NoteBookGroupHolder();
                    holder.group = group;
                    EventBus.getDefault().post(holder);

                    close();
                }
            });
        }
        categoryHeader.setData(groups);
        // Added before refreshList first sets the adapter, so the header is in place before any
        // data rows.
        listView.addHeaderView(categoryHeader.getHeaderView());

        refreshList();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == addButton) {
            Intent intent = new Intent(NoteBookGroupActivity.this, NoteAddGroupActivity.class);
            // Request code 2001 gets no handling in onActivityResult. A new group reaches this
            // list only as a type 3 NoteChangeEvent.
            startActivityForResult(intent, 2001);
        }
    }

    private void loadGroups() {
        // Rows are read on a worker thread into a local list. The shared groups field is touched
        // only later, in handlerMessage on the main thread.
        new Thread() {
            @Override
            public void run() {
                CalendarDatabase db = CalendarDatabase.getInstance(activity);
                ArrayList<NoteBookGroupBean> groups = new ArrayList<>();
                Cursor cursor = db.queryNoteBookGroups();
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int i = 0;
                        do {
                            NoteBookGroupBean group = new NoteBookGroupBean();
                            // Column order is fixed by position: id, sid, flag, isSyn, name,
                            // image, sequence. findGroup reads the same order.
                            group.id = cursor.getInt(0);
                            group.sid = cursor.getString(1);
                            group.flag = cursor.getInt(2);
                            group.isSyn = cursor.getInt(3);
                            group.name = cursor.getString(4);
                            group.image = cursor.getString(5);
                            group.sequence = cursor.getInt(6);
                            // Each group also runs its own count query, so the load makes one
                            // extra query per group.
                            group.count = db.countNotesOrTasks(group.id, true,type);
                            // i counts rows read so far. For example, the twelfth row (i = 11)
                            // gets groupColors[1].
                            group.color = groupColors[i%10];
                            i++;
                            groups.add(group);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Message 1000 carries the list, possibly empty, to handlerMessage through the
                // handler built with this activity as its callback.
                handler.obtainMessage(1000, groups).sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Drops the message while the inherited isActive flag is false, leaving groups and the
        // header as they were.
        if (!isActive) {
            return;
        }
        if (msg.what == 1000) {
            groups.clear();

            ArrayList<NoteBookGroupBean> list = (ArrayList<NoteBookGroupBean>) msg.obj;
            if (null != list) {
                groups.addAll(list);
            }

            // Tells the header whether any stored group exists, based on the reloaded list.
            if (groups != null && groups.size() > 0) {
                if (categoryHeader != null) {
                    categoryHeader.setHasGroups(true);
                }
            } else {
                if (categoryHeader != null) {
                    categoryHeader.setHasGroups(false);
                }
            }
            refreshList();
        }
    }

    /**
     * 刷新listview
     * */
    private void refreshList() {
        if (null == groupAdapter) {
            groupAdapter = new GroupAdapter(activity);
            listView.setAdapter(groupAdapter);
        } else {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws only stored groups. The header rows are not part of this adapter's data.
     */
    class GroupAdapter extends ListBaseAdapter {
        private Activity activity;
        /**
         * Kept as a field and reassigned on each getView call, so it holds only the holder of the
         * row being bound.
         */
        GroupViewHolder holder;

        public GroupAdapter(Activity context) {
            this.activity = context;
        }

        public int getCount() {
            return groups.size();
        }

        public Object getItem(int position) {
            return groups.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // An out-of-range position returns convertView unchanged, which may be null.
            if (position < 0 || position >= groups.size()) {
                return convertView;
            }
            if (null == convertView) {
                convertView = activity.getLayoutInflater().inflate(R.layout.notebookgroup_item, null);
                holder = new GroupViewHolder();
                holder.count = (TextView) convertView.findViewById(R.id.tv_groupcount);
                holder.name = (TextView) convertView.findViewById(R.id.tv_groupname);
                holder.image = (ETNetworkImageView) convertView.findViewById(R.id.group_image);
                holder.cover= (ETNetworkImageView) convertView.findViewById(R.id.group_cover);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.image_setting);
                holder.folderText = (TextView) convertView.findViewById(R.id.text_folder);
                holder.background = (ImageView) convertView.findViewById(R.id.group_bg);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            final NoteBookGroupBean group = groups.get(position);

            if (null != group) {
                holder.background.setBackgroundColor(activity.getResources().getColor(group.color));
                // With no image, the first character of the name stands in. A group named "Work"
                // shows "W", and a nameless group shows neither image nor letter.
                if (TextUtils.isEmpty(group.image)) {
                    holder.image.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(group.name) && group.name.length() > 0) {
                        holder.folderText.setVisibility(View.VISIBLE);
                        holder.folderText.setText(group.name.substring(0, 1));
                    }else{
                        holder.folderText.setVisibility(View.GONE);
                    }
                } else {
                    holder.folderText.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.loadImage(group.image, -1);
                }

                // A negative count hides the count text. Zero shows the no-data string, and 5
                // shows "5" followed by the R.string.tiao text.
                if(group.count <0){
                    holder.count.setVisibility(View.GONE);
                }else{
                    holder.count.setVisibility(View.VISIBLE);
                    if (group.count == 0) {
                        holder.count.setText(R.string.group_no_data);
                    } else {
                        holder.count.setText(String.valueOf(group.count) + activity.getResources().getString(R.string.tiao));
                    }
                }
                holder.name.setText(group.name);
                // The position is stored as text on the icon and parsed back on click. The bound
                // value therefore matters, and the range check below guards against a list that
                // shrank since binding.
                holder.settingIcon.setTag("" + position);
                holder.settingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = Integer.parseInt(v.getTag().toString());
                        if (currentPosition < 0 || currentPosition >= groups.size()) {
                            return;
                        }
                        final NoteBookGroupBean selectedGroup = groups.get(currentPosition);
                        final ListDialog dialog = new ListDialog(activity, activity.getResources().getStringArray(R.array.nbGroupEdit),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent2, View view,
                                                            int position, long id) {
                                        // Dialog index 0 opens the edit screen with request 2000.
                                        // Index 1 tries to delete.
                                        if (position == 0) {
                                            //编辑
                                            if (null != selectedGroup) {
                                                int categoryId = selectedGroup.id;
                                                Intent intent = new Intent(activity, NoteAddGroupActivity.class);
                                                intent.putExtra("noteGroupId", categoryId);
                                                activity.startActivityForResult(intent, 2000);
                                            }
                                        } else if (position == 1) {
                                            //删除
                                            CalendarDatabase db = CalendarDatabase
                                                    .getInstance(ApplicationManager.appContext);
                                            // Checked again on every delete attempt rather than
                                            // trusting the displayed count. Any non-zero result
                                            // refuses the delete and shows the notice dialog
                                            // instead.
                                            int count = db.countNotesOrTasks(selectedGroup.id, false, "");
                                            if (count == 0) {
                                                selectedGroup.isSyn = 0;
                                                selectedGroup.flag = 7;
                                                // A group without a sid is deleted outright. A group
                                                // with one is saved with flag 7 and isSyn 0 and a
                                                // sync is started, but only when its cached count is
                                                // also 0.
                                                if (TextUtils.isEmpty(selectedGroup.sid)) {
                                                    db.deleteNoteBookGroup(selectedGroup.id);
                                                } else {
                                                    if (selectedGroup.count == 0) {
                                                        db.saveNoteBookGroup(selectedGroup);
                                                        SynService.startSyncService(activity);
                                                    }
                                                }
                                                // The row leaves the list even when neither database
                                                // branch ran. A type 2 NoteChangeEvent is posted,
                                                // which this activity's own onEvent ignores.
                                                groups.remove(selectedGroup);
                                                refreshList();
                                                EventBus.getDefault().post(new NoteChangeEvent(selectedGroup.id, 2, selectedGroup.name));
                                            } else {
                                                if (messageDialog == null) {
                                                    messageDialog = new NoticeDialog2(NoteBookGroupActivity.this);
                                                    messageDialog.setTitle(R.string.notice);
                                                    messageDialog.setMessage(getResources().getString(R.string.cannotDelGroup));
                                                    messageDialog.setFirstButton(R.string.btn_ok, null);
                                                }
                                                messageDialog.show();
                                            }

                                        }
                                    }
                                });
                        // Any key, not only back, cancels the dialog and is consumed.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                dialog.cancel();
                                return true;
                            }
                        });
                        dialog.show();
                    }
                });
            }
            return convertView;
        }
    }

    class GroupViewHolder {
        TextView name,count,folderText;
        ETNetworkImageView image,cover;
        ImageView settingIcon,background;
    }

    /**
     * Moves the dragged item from one index to another. With [A, B, C, D] and a drop from 0 to 2,
     * A is removed and reinserted, giving [B, C, A, D]. A drop onto the same index changes nothing
     * and leaves orderChanged alone.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            CalendarUtils.log("from-->" + from);
            CalendarUtils.log("to-->" + to);

            if (from != to) {
                orderChanged = true;
                NoteBookGroupBean item = groups.get(from);
                groups.remove(item);
                groups.add(to, item);
                refreshList();
            }
        }
    };

    /**
     * Called by EventBus for NoteChangeEvent posts. Only type 3 (a group to add) and type 1 (a
     * group to update) are handled, and both need the group to still be found in the database.
     */
    public void onEvent(NoteChangeEvent event){
        if(null != event){
            if(event.type == 3 ||  event.type == 1){
                NoteBookGroupBean group = findGroup(event.catId);
                if(null != group){
                    if(event.type == 3){
                        // New groups go to the top of the list. The order is not marked changed,
                        // so no sequence is rewritten for them.
                        groups.add(0, group);
                        CalendarNotices.showNoticeDialog(this);
                    }else  if(event.type == 1){
                        // Only the first row with the matching id takes the new image and name.
                        // Its colour, count and position stay as they were.
                        for (int i = 0; i < groups.size(); i++) {
                            NoteBookGroupBean tmp = groups.get(i);
                            if (tmp.id == event.catId) {
                                groups.get(i).image = group.image;
                                groups.get(i).name = group.name;
                                break;
                            }
                        }
                    }
                    refreshList();
                }
            }
        }
    }

    /**
     * Returns null when the cursor is null or empty. The colour is picked from the current list
     * size, so with three groups loaded the new group gets groupColors[3]. count is left unset.
     */
    private NoteBookGroupBean findGroup(int noteId) {
        Cursor cursor = null;
        CalendarDatabase db = CalendarDatabase.getInstance(activity);
        NoteBookGroupBean group = null;
        cursor = db.queryNoteBookGroupById(noteId);
        if(null != cursor){
            if(cursor.moveToFirst()){
                group = new NoteBookGroupBean();
                group.id =cursor.getInt(0);
                group.sid = cursor.getString(1);
                group.flag =cursor.getInt(2);
                group.isSyn = cursor.getInt(3);
                group.name = cursor.getString(4);
                group.image = cursor.getString(5);
                group.sequence = cursor.getInt(6);
                group.color = groupColors[groups.size()%10];
            }
        }
        if(null != cursor){
            cursor.close();
        }
        return group;
    }

    /**
     * Writes each group's list index as its sequence in one transaction. After the drop example
     * above, B gets 0, C gets 1, A gets 2 and D gets 3. An empty list writes nothing.
     */
    private void saveOrder() {
        if (orderChanged) {
            if(groups.size()>0){
                // 保存排序
                CalendarDatabase db = CalendarDatabase.getInstance(activity);
                db.beginTransaction();
                for (int i = 0; i < groups.size(); i++) {
                    db.updateNoteBookGroupSequence(groups.get(i).id, i);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close(), the same path as the back button, instead of the default back
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this instance once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // Runs after the inherited beforeFinish, so a reordered list is stored whenever the
        // activity finishes by this route.
        saveOrder();
    }

}
