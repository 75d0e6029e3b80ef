/*
 * Reads the birthday events saved in the contacts once, in the constructor. It fills two parallel
 * lists: index i of the names matches index i of the parsed dates. It then shows one row per
 * birthday, plus a button that imports them all. On a tap, each birthday that FestivalManager does
 * not already hold is written to CalendarDatabase as a yearly birthday item, and the count
 * actually inserted is reported. If reading the contacts fails, both lists stay empty and the
 * button is disabled.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.FestivalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the birthdays saved in the phone's contacts (solar dates as FestivalManager.parseDate reads
 * them) and imports them as birthday items (lineType 2, sub_catid 1003) into CalendarDatabase,
 * skipping those already saved.
 * isDialog is accepted as the callers pass it.
 */
public class CalendarImportBirthdayView extends LinearLayout implements View.OnClickListener {
    /**
     * The two lists grow together in loadContacts and are only read afterwards.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<int[]> dates = new ArrayList<int[]>();

    public CalendarImportBirthdayView(Context context, boolean isDialog) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        loadContacts();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < names.size(); i++) {
            int[] d = dates.get(i);
            // A date is {year, month, day}, and a year of 0 or less is left out. So {0, 5, 3}
            // reads "5-3", while a positive year is shown in front as "<year>-5-3".
            rows.add(names.get(i) + "  " + (d[0] > 0 ? d[0] + "-" : "") + d[1] + "-" + d[2]);
        }
        // The placeholder row does not count as a birthday: the button is enabled from names, not
        // from rows.
        if (rows.isEmpty()) {
            rows.add("通讯录中没有生日");
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        // With a height of 0 and weight 1, the list takes all the space the button leaves.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button importButton = new Button(context);
        importButton.setText("全部导入");
        importButton.setEnabled(!names.isEmpty());
        importButton.setOnClickListener(this);
        addView(importButton);
    }

    private void loadContacts() {
        Cursor cursor = null;
        try {
            // Only rows of the contact-event kind whose type is a birthday are returned. Column 0
            // is the name and column 1 is the raw date text.
            cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.START_DATE},
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                    new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                            String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);
            while (cursor != null && cursor.moveToNext()) {
                int[] date = cursor.getString(1) == null ? null : FestivalManager.getInstance(getContext()).parseDate(cursor.getString(1));
                // Rows with no date text, an unparsable date, a month that is not positive, or no
                // name are dropped. The two lists therefore only hold usable entries.
                if (date != null && date[1] > 0 && cursor.getString(0) != null) {
                    names.add(cursor.getString(0));
                    dates.add(date);
                }
            }
        } catch (Exception e) {
            // no permission to read the contacts: nothing is listed
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        CalendarDatabase db = CalendarDatabase.getInstance(getContext());
        int imported = 0;
        for (int i = 0; i < names.size(); i++) {
            int[] d = dates.get(i);
            // Birthdays already saved under the same name and date are skipped. This makes
            // repeated imports from another instance of this view add no duplicates.
            if (FestivalManager.getInstance(getContext()).hasFestival(names.get(i), 1, d[0], d[1], d[2])) {
                continue;
            }
            // Only inserted items are counted, so the toast does not include skipped ones.
            imported++;
            EcalendarTableDataBean bean = new EcalendarTableDataBean();
            bean.title = names.get(i);
            bean.lineType = 2;
            bean.subCatId = 1003;
            bean.isNormal = 1;
            bean.flag = 5;
            bean.isSync = 0;
            // A year of 0 is stored as it is. cycle 1 together with the date fields makes the item
            // recur.
            bean.startYear = d[0];
            bean.startMonth = d[1];
            bean.startDate = d[2];
            bean.cycle = 1;
            bean.time = System.currentTimeMillis();
            bean.updateTime = bean.time;
            db.insertTableData(bean);
        }
        CalendarUtils.showToast(getContext(), "已导入" + imported + "个生日");
        // The button works only once per view, so the same list is not imported again.
        v.setEnabled(false);
    }
}
