package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {

    /** One test: the database is a process-wide singleton and Robolectric closes it after a test. */
    @Test
    public void itemIsStoredReadBackDeletedAndBirthdaysComeAtTheirNextDate() {
        CalendarDatabase db = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication());

        // N1: an added schedule is stored (as AddRecordFragment saves it) and read back by id.
        EcalendarTableDataRecordBean record = new EcalendarTableDataRecordBean();
        record.flag = 5;
        record.lineType = 3;
        record.subCatId = 1000;
        record.title = "开会";
        record.note = "";
        record.isNormal = 1;
        record.startYear = 2030;
        record.startMonth = 6;
        record.startDate = 18;
        record.startHour = 9;
        int id = (int) db.insertTableData(record);
        assertTrue(id > 0);
        Cursor c = db.queryTableDataById(id);
        assertTrue(c.moveToFirst());
        assertEquals("开会", c.getString(c.getColumnIndex("title")));
        assertEquals(2030, c.getInt(c.getColumnIndex("syear")));
        c.close();

        // Deleting as the detail page does (flag 7) hides it from the unfinished query.
        db.updateFlagAndSyncById(id, 7, 0);
        c = db.queryUnfinishedTableDataById(id);
        assertFalse(c.moveToFirst());
        c.close();

        // A birthday whose day was yesterday comes next year; one tomorrow comes this year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (yesterday.get(Calendar.MONTH) == Calendar.FEBRUARY && yesterday.get(Calendar.DAY_OF_MONTH) == 29) {
            yesterday.add(Calendar.DATE, -1); // 29 February has no next year to come back in
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        db.insertTableData(birthday("昨天生日", yesterday));
        db.insertTableData(birthday("明天生日", tomorrow));
        ArrayList<EcalendarTableDataBean> days = db.getTableDataList();
        assertEquals(2, days.size());
        assertEquals("明天生日", days.get(0).title);
        // A birthday, so the festival card opens the birthday page for it.
        assertEquals(2, days.get(0).lineType);
        assertEquals(tomorrow.get(Calendar.YEAR), days.get(0).startYear);
        assertEquals("昨天生日", days.get(1).title);
        assertEquals(yesterday.get(Calendar.YEAR) + 1, days.get(1).startYear);
        assertEquals(yesterday.get(Calendar.MONTH) + 1, days.get(1).startMonth);
    }

    private static EcalendarTableDataFestivalBean birthday(String title, Calendar day) {
        EcalendarTableDataFestivalBean bean = new EcalendarTableDataFestivalBean();
        bean.flag = 5;
        bean.lineType = 2;
        bean.subCatId = 1003;
        bean.title = title;
        bean.note = "";
        bean.isNormal = 1;
        bean.startYear = 1990;
        bean.startMonth = day.get(Calendar.MONTH) + 1;
        bean.startDate = day.get(Calendar.DAY_OF_MONTH);
        return bean;
    }
}
