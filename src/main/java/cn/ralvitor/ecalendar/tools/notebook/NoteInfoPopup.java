/*
 * Shows a dropdown popup holding a copy of a note's start date, time and weather fields.
 * setNoteBook copies those fields into the popup's own book and redraws. Tapping the date opens a
 * date picker and then a time picker, and each writes straight into book and redraws.
 * getNoteBook() returns that same object, so callers see every edit made so far, including a date
 * chosen before the time picker was cancelled.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;

/**
 * The note's info under the info button: its date and time, which can be changed, and the
 * weather recorded with it. The edited values are read back with getNoteBook().
 */
public class NoteInfoPopup extends PopupWindow {
    private final Activity activity;
    /**
     * Owned by the popup; only the fields copied in setNoteBook and changed by the pickers carry
     * meaning.
     */
    private final EcalendarTableNoteBook book = new EcalendarTableNoteBook();
    private final TextView dateText;
    private final TextView weatherText;

    public NoteInfoPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels for the padding; the date row uses half of it above and below.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        dateText = new TextView(activity);
        dateText.setPadding(0, pad / 2, 0, pad / 2);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        root.addView(dateText);
        weatherText = new TextView(activity);
        root.addView(weatherText);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Setting outside-touchable together with a background drawable lets a touch outside close
        // the popup. The transparent ColorDrawable provides that background without drawing a
        // frame.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setNoteBook(EcalendarTableNoteBook note) {
        book.startYear = note.startYear;
        book.startMonth = note.startMonth;
        book.startDate = note.startDate;
        book.startHour = note.startHour;
        book.startMinute = note.startMinute;
        book.weather = note.weather;
        book.city = note.city;
        book.tempHigh = note.tempHigh;
        book.tempLow = note.tempLow;
        refresh();
    }

    public EcalendarTableNoteBook getNoteBook() {
        return book;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private void refresh() {
        // Formats the values as year-MM-dd HH:mm; month 3, day 7, hour 9 and minute 5 give "03-07
        // 09:05" after the year.
        dateText.setText(book.startYear + "-" + two(book.startMonth) + "-" + two(book.startDate) + " "
                + two(book.startHour) + ":" + two(book.startMinute));
        // The city, when present, comes before the weather text. The temperature range is added
        // when either bound is non-empty, ending in the Celsius sign; with no city, weather
        // "Sunny", low "3" and high "10", the line reads "Sunny 3~10℃".
        String weather = (TextUtils.isEmpty(book.city) ? "" : book.city + " ") + book.weather;
        if (!TextUtils.isEmpty(book.tempLow) || !TextUtils.isEmpty(book.tempHigh)) {
            weather += " " + book.tempLow + "~" + book.tempHigh + "\u2103";
        }
        weatherText.setText(weather.trim());
        // The weather line is hidden when nothing remains after trimming.
        weatherText.setVisibility(weather.trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Pads single-digit values with a leading zero: 7 gives "07", and 12 stays "12".
     */
    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private void pickDate() {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                book.startYear = year;
                // DatePickerDialog counts months from 0 while book counts them from 1, hence +1
                // here and -1 when the dialog is opened.
                book.startMonth = month + 1;
                book.startDate = dayOfMonth;
                // The time picker opens only after a date is chosen, preset to the stored hour and
                // minute in 24-hour mode.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        book.startHour = hourOfDay;
                        book.startMinute = minute;
                        refresh();
                    }
                }, book.startHour, book.startMinute, true).show();
                // Redraws at once with the new date, so the date shows even if the time picker is
                // then cancelled.
                refresh();
            }
        }, book.startYear, book.startMonth - 1, book.startDate).show();
    }
}
