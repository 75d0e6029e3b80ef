/*
 * Shows a form for naming a note group: either a new group, or an existing one whose id arrives in
 * the intent extra "noteGroupId". onCreate loads the group into the group field. save() fills that
 * field with the trimmed name and writes it back, inserting when its id is still -1 and updating
 * otherwise. It then posts a NoteChangeEvent with the group's id, a type code and the name, sets
 * RESULT_OK and closes.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Adds a note group, or renames the one given as "noteGroupId". Saving posts a NoteChangeEvent
 * (3 added, 1 edited) and closes with RESULT_OK.
 */
public class NoteAddGroupActivity extends EFragmentActivity {
    private EditText nameEdit;
    /**
     * Set by loadGroup in onCreate before any click can reach save(), so save() never finds it
     * null.
     */
    private NoteBookGroupBean group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = loadGroup(getIntent().getIntExtra("noteGroupId", -1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 15 dp to pixels; at a density of 2.0, pad is 30.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        nameEdit = new EditText(this);
        nameEdit.setHint(R.string.group_name_hint);
        nameEdit.setSingleLine(true);
        nameEdit.setText(group.name);
        root.addView(nameEdit);
        TextView save = new TextView(this);
        save.setText(R.string.note_save);
        save.setPadding(0, pad, 0, pad);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    /**
     * The returned bean keeps id -1 when no id was given or when the query finds no row. save()
     * reads -1 as "insert", so a group that is not found is added as a new one rather than
     * updated.
     */
    private NoteBookGroupBean loadGroup(int id) {
        NoteBookGroupBean bean = new NoteBookGroupBean();
        bean.id = -1;
        if (id == -1) {
            return bean;
        }
        Cursor cursor = CalendarDatabase.getInstance(this).queryNoteBookGroupById(id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean.id = id;
                bean.sid = cursor.getString(cursor.getColumnIndex("sid"));
                bean.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                bean.name = cursor.getString(cursor.getColumnIndex("labelName"));
                bean.image = cursor.getString(cursor.getColumnIndex("image"));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return bean;
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        // A name that is empty or only spaces is refused: the hint is shown as the error and
        // nothing is written.
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.group_name_hint));
            return;
        }
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        group.name = name;
        // isSyn is reset to 0 and time is set to now on both paths; only flag, the database call
        // and the event type differ between insert and update.
        group.isSyn = 0;
        group.time = System.currentTimeMillis();
        int type;
        if (group.id == -1) {
            group.flag = 5;
            // The row id returned by the insert replaces -1, so the event below carries the real
            // id.
            group.id = (int) db.insertNoteBookGroup(group);
            type = 3;
        } else {
            group.flag = 6;
            db.updateNoteBookGroup(group);
            type = 1;
        }
        EventBus.getDefault().post(new NoteChangeEvent(group.id, type, group.name));
        setResult(RESULT_OK);
        close();
    }
}
