/*
 * Builds a type toggle, a hide-year checkbox and three wheels in code, and keeps the chosen date
 * in the year, month, day, lunar and leap fields. Two steps keep the wheels and the fields in
 * step: readWheels copies wheel positions into the fields, and fill rebuilds every wheel adapter
 * from the fields, clamping them into valid ranges. Each user change ends in notifyChanged, which
 * reports both a date string and the date parts to the listener. setDate refills the wheels
 * without notifying.
 */
package cn.ralvitor.ecalendar.tools.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import java.util.ArrayList;

/**
 * Year, month and day wheels for a festival date, solar or lunar (switched with the type button,
 * converting the date), with a box to leave the year out. Months are 1-12; isLeapMonth() tells a
 * lunar leap month. reminderMode is passed through. The constructor's flag and onDateChanged's
 * flag are set for a solar date, as a record's isNormal == 1 (FestivalSelectDialog's solar).
 */
public class DatePickerView {

    public interface OnDateChangedListener {
        void onDateStringChanged(String date);

        void onDateChanged(int year, int month, int day, boolean solar, boolean yearHidden, int reminderMode);
    }

    /**
     * These bound the year wheel: item index i stands for year MIN_YEAR + i.
     */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2099;

    private final CnNongLiManager calendar = new CnNongLiManager();
    private final LinearLayout root;
    private final TextView typeButton;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Lunar month entries as {month, 1 if leap else 0}, in wheel order. fill rebuilds them, and
     * readWheels indexes them with the month wheel's current item.
     */
    private final ArrayList<int[]> months = new ArrayList<>();
    private OnDateChangedListener listener;

    private int year;
    private int month;
    private int day;
    private boolean lunar;
    /**
     * Taken from the selected lunar month entry. readWheels in solar mode and a switch from lunar
     * to solar clear it.
     */
    private boolean leap;
    private boolean yearHidden;
    private final int reminderMode;

    public DatePickerView(Context context, boolean solar, boolean repeatEnabled, boolean yearHidden,
                          boolean skipEnabled, int year, int month, int day, int reminderMode, boolean repeatFlag) {
        // A year of 0 or below falls back to 2000 (MIN_YEAR + 100). Month and day are not checked
        // here; fill clamps them.
        this.lunar = !solar;
        this.yearHidden = yearHidden;
        this.year = year <= 0 ? MIN_YEAR + 100 : year;
        this.month = month;
        this.day = day;
        this.reminderMode = reminderMode;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        typeButton = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        typeButton.setPadding(pad, pad, pad, pad);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType();
            }
        });
        bar.addView(typeButton);
        CheckBox hideYear = new CheckBox(context);
        hideYear.setText(R.string.picker_hide_year);
        hideYear.setChecked(yearHidden);
        // The checkbox is shown only when repeatEnabled is set. Hiding the year hides the year
        // wheel, but the year field keeps its value and onDateChanged still receives it.
        hideYear.setVisibility(repeatEnabled ? View.VISIBLE : View.GONE);
        hideYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DatePickerView.this.yearHidden = isChecked;
                yearWheel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                notifyChanged();
            }
        });
        bar.addView(hideYear);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        yearWheel = addWheel(context, wheels);
        monthWheel = addWheel(context, wheels);
        dayWheel = addWheel(context, wheels);
        yearWheel.setVisibility(yearHidden ? View.GONE : View.VISIBLE);
        root.addView(wheels);
        // Each wheel change reads all three wheels back into the fields. A year or month change
        // then refills, because it can add or drop a leap month and change the number of days. A
        // day change can do neither, so it skips fill.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                readWheels();
                if (wheel != dayWheel) {
                    fill();
                }
                notifyChanged();
            }
        };
        yearWheel.addChangedListener(wheelListener);
        monthWheel.addChangedListener(wheelListener);
        dayWheel.addChangedListener(wheelListener);
        // The first fill clamps the constructor's values and sets each wheel's adapter and
        // position.
        fill();
    }

    private static WheelView addWheel(Context context, LinearLayout parent) {
        WheelView wheel = new WheelView(context);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public View getView() {
        return root;
    }

    public DatePickerView setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /** {0 lunar / 1 solar, year, month, day} as the festival records keep them. */
    public int[] getDate() {
        return new int[]{lunar ? 0 : 1, year, month, day};
    }

    public boolean isLeapMonth() {
        return leap;
    }

    /**
     * Replaces the date without telling the listener. leap is left as it was; in lunar mode fill
     * keeps it only when month is that year's leap month.
     */
    public void setDate(boolean lunar, int year, int month, int day) {
        this.lunar = lunar;
        this.year = year <= 0 ? MIN_YEAR + 100 : year;
        this.month = month;
        this.day = day;
        fill();
    }

    /**
     * The current date is converted before lunar is flipped, so the same day stays selected. Going
     * from lunar to solar passes the leap flag to pick the right month. Going from solar to lunar
     * takes leap from element 6 of the result (1 means leap). Elements 0-2 are year, month and
     * day.
     */
    void switchType() {
        if (lunar) {
            long[] g = calendar.nongliToGongli(year, month, day, leap);
            year = (int) g[0];
            month = (int) g[1];
            day = (int) g[2];
            leap = false;
        } else {
            long[] l = calendar.calGongliToNongli(year, month, day);
            year = (int) l[0];
            month = (int) l[1];
            day = (int) l[2];
            leap = l[6] == 1;
        }
        lunar = !lunar;
        fill();
        notifyChanged();
    }

    private void readWheels() {
        // The year is the item index plus MIN_YEAR; item 124 is 2024.
        year = MIN_YEAR + yearWheel.getCurrentItem();
        if (lunar) {
            // The index is capped at the last entry, so an item past the end of the current month
            // list cannot throw.
            int[] m = months.get(Math.min(monthWheel.getCurrentItem(), months.size() - 1));
            month = m[0];
            leap = m[1] == 1;
        } else {
            month = monthWheel.getCurrentItem() + 1;
            leap = false;
        }
        // Day items start at 1, so item 0 is day 1.
        day = dayWheel.getCurrentItem() + 1;
    }

    private void fill() {
        typeButton.setText(lunar ? R.string.nongli : R.string.gongli);
        // The year is clamped first, so both the wheel index and the lunar lookups below get an
        // in-range year; 2150 becomes 2099.
        year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        yearWheel.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, null));
        yearWheel.setCurrentItem(year - MIN_YEAR);
        int days;
        if (lunar) {
            months.clear();
            // If leapMonth matches some m in 1-12, a leap entry follows that month. With leap 4
            // the list is 1, 2, 3, 4, 闰4, 5 … 12, which is 13 entries.
            int leap = calendar.leapMonth(year);
            for (int m = 1; m <= 12; m++) {
                months.add(new int[]{m, 0});
                if (m == leap) {
                    months.add(new int[]{m, 1});
                }
            }
            String[] names = new String[months.size()];
            int selected = 0;
            // The stored leap flag counts only if month is this year's leap month; otherwise the
            // plain month is chosen. If no entry matches (for example month 13), selected stays 0,
            // which is month 1.
            boolean isLeap = this.leap && month == leap;
            int m0 = month;
            for (int i = 0; i < months.size(); i++) {
                names[i] = (months.get(i)[1] == 1 ? "闰" : "") + months.get(i)[0];
                if (months.get(i)[0] == m0 && (months.get(i)[1] == 1) == isLeap) {
                    selected = i;
                }
            }
            monthWheel.setAdapter(new ArrayWheelAdapter<>(names));
            monthWheel.setCurrentItem(selected);
            // Month and leap are re-read from the chosen entry, so the fields match the wheel
            // exactly.
            month = months.get(selected)[0];
            this.leap = months.get(selected)[1] == 1;
            // A leap month takes its length from leapDays, and a plain month from monthDays.
            days = this.leap ? calendar.leapDays(year) : calendar.monthDays(year, month);
        } else {
            // In solar mode the month is clamped into 1-12 and the wheel item is month - 1.
            month = Math.max(1, Math.min(12, month));
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12, null));
            monthWheel.setCurrentItem(month - 1);
            days = calendar.getGongliOneMonthDays(year, month);
        }
        // Day is clamped to between 1 and the month's length. For example, day 31 in a 30-day
        // month becomes 30.
        day = Math.max(1, Math.min(day, days));
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, null));
        dayWheel.setCurrentItem(day - 1);
    }

    private void notifyChanged() {
        if (listener != null) {
            // With the year hidden the string is month-day only, such as "3-15"; otherwise it is
            // "2024-3-15". onDateChanged gets the solar flag as the inverse of lunar.
            listener.onDateStringChanged((yearHidden ? "" : year + "-") + month + "-" + day);
            listener.onDateChanged(year, month, day, !lunar, yearHidden, reminderMode);
        }
    }
}
