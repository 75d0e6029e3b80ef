package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds what SynService sends: the local items not yet synced (isSyn 0 in CalendarDatabase) as
 * the server's sync records, and the note groups not yet synced as categories. A record is
 * {id: server id, uuid: device key + local id, type, act (A added, E edited, D deleted), catid, actTime,
 * content: the item's JSON}; the server answers with the same fields, which
 * CalendarDatabase.saveSyncItem applies.
 */
public class SyncDataHelper {
    private static SyncDataHelper instance;
    private final Context context;

    private SyncDataHelper(Context context) {
        this.context = context;
    }

    public static SyncDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDataHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fills jsonList with the records to send and beans with the items whose media must be
     * uploaded first. Returns the counts of local pictures, voices and attachments to upload.
     */
    public int[] loadPendingData(ArrayList<JSONObject> jsonList, ArrayList<EcalendarTableDataBean> beans) {
        int[] counts = new int[3];
        Cursor cursor = CalendarDatabase.getInstance(context).queryUnsyncedTableData();
        if (cursor == null) {
            return counts;
        }
        try {
            while (cursor.moveToNext()) {
                // An item that can't be read is left for the next sync; the others still go.
                try {
                    EcalendarTableDataRecordBean bean = readBean(cursor);
                    int[] media = countLocalMedia(bean);
                    if (bean.flag != 7 && media[0] + media[1] + media[2] > 0) {
                        beans.add(bean);
                        for (int i = 0; i < 3; i++) {
                            counts[i] += media[i];
                        }
                    } else {
                        jsonList.add(toSyncJson(bean));
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    /** The sync record of one local item, null when there is no such item. */
    public JSONObject getSyncJson(int eventId) throws Exception {
        Cursor cursor = CalendarDatabase.getInstance(context).queryTableDataById(eventId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return toSyncJson(readBean(cursor));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The note groups not yet synced: {catid, catname, catimage, uuid, act}. */
    public JSONArray getCategories() {
        JSONArray array = new JSONArray();
        Cursor cursor = CalendarDatabase.getInstance(context).queryUnsyncedNoteBookGroups();
        if (cursor == null) {
            return array;
        }
        try {
            // NoteBookGroupColumns: id, sid, flag, isSyn, labelName, image, ...
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("uuid", uuidPrefix() + cursor.getInt(0));
                json.put("catid", cursor.getString(1) == null ? "" : cursor.getString(1));
                json.put("act", act(cursor.getInt(2)));
                json.put("catname", cursor.getString(4));
                json.put("catimage", cursor.getString(5) == null ? "" : cursor.getString(5));
                array.put(json);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            cursor.close();
        }
        return array;
    }

    JSONObject toSyncJson(EcalendarTableDataBean bean) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", bean.serverId == null ? "" : bean.serverId);
        json.put("uuid", uuidPrefix() + bean.eventId);
        json.put("type", typeOf(bean.lineType));
        json.put("act", act(bean.flag));
        json.put("catid", groupSid(bean.catId));
        json.put("actTime", (bean.updateTime > 0 ? bean.updateTime : System.currentTimeMillis()) + "");
        json.put("content", bean.flag == 7 ? "" : bean.toJson());
        return json;
    }

    /**
     * The device's key before each local id, so the server's echo of a uuid is known as this
     * device's (SyncDataFetcher removes the key again).
     */
    private String uuidPrefix() {
        return AppSettings.getInstance(context).getOrCreateRandomKey();
    }

    /** Flag 7 marks a deleted item, 6 an edited one; others are new. */
    static String act(int flag) {
        return flag == 7 ? "D" : flag == 6 ? "E" : "A";
    }

    /** The server's type for a lineType, the inverse of CalendarDatabase.saveSyncItem. */
    static String typeOf(int lineType) {
        switch (lineType) {
            case 1:
                return "NOTE";
            case 2:
                return "FESTIVAL";
            case 4:
                return "TODO";
            case 5:
                return "ALERT";
            case 8:
                return "REC";
            case 10:
                return "ARTICLE";
            default:
                return "EVENT";
        }
    }

    private String groupSid(int catId) {
        if (catId <= 0) {
            return "";
        }
        Cursor cursor = CalendarDatabase.getInstance(context).findNoteBookGroupById(catId);
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(1) != null) {
                return cursor.getString(1);
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Local (not yet uploaded) pictures, voices and attachments of an item. */
    private static int[] countLocalMedia(EcalendarTableDataRecordBean bean) {
        int[] counts = new int[3];
        if (bean.recordData != null && bean.recordData.medias != null) {
            for (MediaItem item : bean.recordData.medias) {
                if (item.path != null && !item.path.equals("") && !item.path.startsWith("http")
                        && item.type >= 1 && item.type <= 3) {
                    counts[item.type - 1]++;
                }
            }
        }
        return counts;
    }

    /** Reads a row of CalendarDatabase.TableDataColumns.fullColumns. */
    private static EcalendarTableDataRecordBean readBean(Cursor c) {
        EcalendarTableDataRecordBean bean = new EcalendarTableDataRecordBean();
        bean.eventId = c.getInt(0);
        bean.serverId = c.getString(1) == null ? "" : c.getString(1);
        bean.flag = c.getInt(2);
        bean.isSync = c.getInt(3);
        bean.txTime = c.getLong(4);
        bean.lineType = c.getInt(5);
        bean.title = c.getString(6) == null ? "" : c.getString(6);
        bean.note = c.getString(7) == null ? "" : c.getString(7);
        bean.catId = c.getInt(8);
        bean.isRing = c.getInt(9);
        bean.ring = c.getString(10) == null ? "" : c.getString(10);
        bean.isNormal = c.getInt(11);
        bean.startYear = c.getInt(12);
        bean.startMonth = c.getInt(13);
        bean.startDate = c.getInt(14);
        bean.startHour = c.getInt(15);
        bean.startMinute = c.getInt(16);
        bean.nextYear = c.getInt(17);
        bean.nextMonth = c.getInt(18);
        bean.nextDate = c.getInt(19);
        bean.nextHour = c.getInt(20);
        bean.nextMinute = c.getInt(21);
        bean.advanceMillis = c.getLong(22);
        bean.cycle = c.getInt(23);
        bean.cycleWeek = c.getInt(24);
        bean.data = c.getString(25) == null ? "" : c.getString(25);
        bean.otherData = c.getString(26) == null ? "" : c.getString(26);
        bean.time = c.getLong(27);
        bean.subCatId = c.getInt(28);
        bean.formatVersion = c.getInt(29);
        bean.updateTime = c.getLong(30);
        bean.star = c.getInt(31);
        bean.applyExtraData(bean.data);
        return bean;
    }
}
