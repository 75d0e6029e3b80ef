/*
 * Turns a note-book group id into a display name. The reserved ids -2 (all groups), -1 (default
 * group) and -32 (system calendar) map to string resources, and any other id is looked up in the
 * database. The two public name methods differ only in how they word the all-groups label.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;

/**
 * 根据id从数据库中获取分组的名称
 */
public class GroupNameUtils {
    public static String getGroupNameWithNote(Context context, int group_id,
                                              boolean showip, boolean ismyip) {
        String groupName;
        // -2: 全部分组, -1: 默认分组, -32: 系统日历
        if (group_id == -2) {
            String typeStr;
            // With showip the label is the user's own notes title when ismyip is true, otherwise
            // the plain note title; without showip it is the task title.
            if (showip)
                typeStr = ismyip ? context.getString(R.string.mine_note_title) : context.getString(R.string.note_str);
            else
                typeStr = context.getString(R.string.task_str);
            groupName = context.getString(R.string.allgroup) + typeStr;
        } else {
            if (group_id == -1)
                groupName = context.getString(R.string.default_cat);
            else if (group_id == -32)
                groupName = context.getString(R.string.isopensyscalendar);
            else
                groupName = getGroupNameById(context, group_id);
        }
        return groupName;
    }

    public static String getGroupNameByType(Context context, int group_id, boolean flag) {
        String groupName;
        if (group_id == -2) {
            String typeStr;
            typeStr = flag ? context.getString(R.string.note_str) : context.getString(R.string.task_str);
            groupName = context.getString(R.string.allgroup) + typeStr;
        } else {
            if (group_id == -1)
                groupName = context.getString(R.string.default_cat);
            else if (group_id == -32)
                groupName = context.getString(R.string.isopensyscalendar);
            else
                groupName = getGroupNameById(context, group_id);
        }
        return groupName;
    }

    public static String getGroupNameById(Context context, int id) {
        String groupName = context.getResources().getString(R.string.defaultgroup);
        // Queries through the application context, not the context passed in.
        Cursor c = CalendarDatabase.getInstance(ApplicationManager.appContext)
                .queryNoteBookGroupById(id);
        // An unknown id keeps the defaultgroup string; the cursor is closed whether or not a row
        // was found.
        if (c != null && c.moveToFirst()) {
            // 第4列为分组名称
            groupName = c.getString(4);
        }
        if (c != null)
            c.close();
        return groupName;
    }
}
