/*
 * Lists the phone's calendars as a multiple-choice list whose check marks follow each calendar's
 * visible flag. Tapping a row writes the flag back to the provider. Calendars load once read
 * permission is held, either at once or when the permission request returns. calendarIds keeps the
 * ids in the list's row order, which is how a tapped position maps to a calendar, and the shared
 * calendar cache is cleared after each write.
 */
package cn.ralvitor.ecalendar.tools.systemcalendar;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;

import java.util.ArrayList;

/**
 * Picks which of the phone's calendars the app shows: each calendar with a box that sets its
 * "visible" flag in the calendar provider.
 */
public class SelectSystemCalendarActivity extends EFragmentActivity {
    /**
     * Parallel to the adapter's rows: index i holds the id of the calendar shown in row i.
     */
    private final ArrayList<Long> calendarIds = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this runs, so isItemChecked gives the
                // new state.
                setVisible(calendarIds.get(position), listView.isItemChecked(position));
            }
        });
        setContentView(listView);
        String[] perms = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // Only read permission is checked; write permission is requested alongside it, and without
        // it each update fails and is ignored.
        if (ContextCompat.checkSelfPermission(this, perms[0]) == PackageManager.PERMISSION_GRANTED) {
            loadCalendars();
        } else {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads whatever the result is; without permission the query throws or finds nothing, and
        // the list is left empty.
        loadCalendars();
    }

    private void loadCalendars() {
        // Cleared first, so a repeated load does not append the ids twice and shift the mapping.
        calendarIds.clear();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> visible = new ArrayList<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{
                    CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.VISIBLE}, null, null, null);
        } catch (RuntimeException e) {
            c = null;
        }
        if (c != null) {
            while (c.moveToNext()) {
                calendarIds.add(c.getLong(0));
                // Row text is the display name and the account name separated by two spaces.
                names.add(c.getString(1) + "  " + c.getString(2));
                visible.add(c.getInt(3) != 0);
            }
            c.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Check marks are set after setAdapter, which resets the list's choices.
        for (int i = 0; i < visible.size(); i++) {
            listView.setItemChecked(i, visible.get(i));
        }
    }

    private void setVisible(long calendarId, boolean visible) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.VISIBLE, visible ? 1 : 0);
        try {
            getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                    values, null, null);
        } catch (RuntimeException ignored) {
            // No write permission: the choice is not kept.
        }
        // Runs after every attempt, whether or not the update succeeded.
        SystemCalendarManager.clearCache();
    }
}
