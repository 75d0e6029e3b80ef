/*
 * Builds year, month and day WheelViews in code and keeps the public fields in step with them:
 * each wheel change reads the wheels into the fields, and a year or month change then rebuilds the
 * wheels through fillWheels. switchType converts the fields with CnNongLiManager and rebuilds the
 * wheels for the other calendar. setTimeOnlyMode swaps the date wheels for hour and minute wheels
 * that write only hour and minute.
 */
package cn.ralvitor.ecalendar.tools.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * A date picker of year, month and day wheels, in the solar (Gregorian) or the lunar calendar,
 * switched with the type button; or, in time-only mode, an hour and a minute wheel. The chosen
 * values are in year, month (1-12), day, isSolar and leapMonth (1 for a lunar leap month), or in
 * hour and minute.
 */
public class WheelDatePickerDialog extends Dialog {
    /**
     * The year wheel holds these 200 years; item i is MIN_YEAR + i, and fillWheels clamps year
     * into this range.
     */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2099;

    /**
     * month is 1-12 in both calendars; leapMonth is always 0 in solar mode.
     */
    public int year;
    public int month;
    public int day;
    public boolean isSolar;
    public int leapMonth;
    public int hour;
    public int minute;

    private final CnNongLiManager lunar = new CnNongLiManager();
    private final LinearLayout root;
    private final LinearLayout buttons;
    private final TextView titleView;
    private final TextView typeSwitch;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /** Lunar months of the shown year as {month, 1 if leap}, in order. */
    private final ArrayList<int[]> lunarMonths = new ArrayList<>();

    /**
     * The first fillWheels at the end clamps the given year, month and day to what the wheels can
     * show.
     */
    public WheelDatePickerDialog(Context context, boolean isSolar, int year, int month, int day, int leapMonth) {
        super(context);
        this.isSolar = isSolar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        typeSwitch = new TextView(context);
        typeSwitch.setPadding(0, pad / 2, 0, pad / 2);
        typeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType();
            }
        });
        root.addView(typeSwitch);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearWheel = addWheel(context, wheels);
        monthWheel = addWheel(context, wheels);
        dayWheel = addWheel(context, wheels);
        root.addView(wheels);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        root.addView(buttons);
        setContentView(root);
        // A day change only updates day; a year or month change alters the month list or the day
        // count, so the wheels are rebuilt.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                readWheels();
                if (wheel != dayWheel) {
                    fillWheels();
                }
            }
        };
        yearWheel.addChangedListener(listener);
        monthWheel.addChangedListener(listener);
        dayWheel.addChangedListener(listener);
        fillWheels();
    }

    /**
     * Starts from a fixed solar date that the time wheels never change. hour and minute are set
     * before setTimeOnlyMode because that method moves the wheels to them.
     */
    public WheelDatePickerDialog(Context context, int hour, int minute) {
        this(context, true, 2000, 1, 1, 0);
        this.hour = hour;
        this.minute = minute;
        setTimeOnlyMode();
    }

    private static WheelView addWheel(Context context, LinearLayout parent) {
        WheelView wheel = new WheelView(context);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Replaces the date wheels with an hour and a minute wheel. */
    public void setTimeOnlyMode() {
        // hourWheel is null until the first call, so a second call does nothing.
        if (hourWheel != null) {
            return;
        }
        hideTypeSwitch();
        // Clears the row that held the year, month and day wheels; those fields still point at the
        // removed views.
        ViewGroup wheels = (ViewGroup) yearWheel.getParent();
        wheels.removeAllViews();
        hourWheel = addWheel(getContext(), (LinearLayout) wheels);
        // Cyclic, so scrolling past 23 wraps to 00.
        hourWheel.setCyclic(true);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCurrentItem(hour);
        minuteWheel = addWheel(getContext(), (LinearLayout) wheels);
        minuteWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCurrentItem(minute);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both adapters start at 0, so each item index is the value itself.
                hour = hourWheel.getCurrentItem();
                minute = minuteWheel.getCurrentItem();
            }
        };
        hourWheel.addChangedListener(listener);
        minuteWheel.addChangedListener(listener);
    }

    public void hideTypeSwitch() {
        typeSwitch.setVisibility(View.GONE);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the title to the in-layout title view instead of the Dialog's own title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        setDialogTitle(String.valueOf(title));
    }

    /**
     * All four button setters do the same: append a button at the end of the row, so buttons
     * appear in call order.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
    }

    public void setTodayButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
    }

    /** A null listener just closes the dialog. */
    private void addButton(String text, final View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    cancel();
                }
            }
        });
        buttons.addView(button);
    }

    /** Converts the chosen date to the other calendar and shows that one. */
    void switchType() {
        // Solar to lunar: entries 0-2 are year, month and day and entry 6 the leap flag. Lunar to
        // solar passes the leap flag and clears leapMonth.
        if (isSolar) {
            long[] l = lunar.calGongliToNongli(year, month, day);
            year = (int) l[0];
            month = (int) l[1];
            day = (int) l[2];
            leapMonth = (int) l[6];
        } else {
            long[] g = lunar.nongliToGongli(year, month, day, leapMonth == 1);
            year = (int) g[0];
            month = (int) g[1];
            day = (int) g[2];
            leapMonth = 0;
        }
        // Flipped only after the conversion, which reads the old calendar; fillWheels then
        // rebuilds every wheel for the new one.
        isSolar = !isSolar;
        fillWheels();
    }

    private void readWheels() {
        // Runs before fillWheels, so day may briefly exceed the new month's length until
        // fillWheels clamps it.
        year = MIN_YEAR + yearWheel.getCurrentItem();
        if (isSolar) {
            month = monthWheel.getCurrentItem() + 1;
            leapMonth = 0;
        } else {
            // The index is capped at the last entry so a wheel index past the list can't go out of
            // bounds.
            int[] m = lunarMonths.get(Math.min(monthWheel.getCurrentItem(), lunarMonths.size() - 1));
            month = m[0];
            leapMonth = m[1];
        }
        day = dayWheel.getCurrentItem() + 1;
    }

    /** Sets the wheels' items for the current calendar and moves them to the chosen date. */
    private void fillWheels() {
        // The switch text names the calendar now shown. A year outside the range is clamped first,
        // e.g. 2150 becomes 2099, so the year index is valid.
        typeSwitch.setText(isSolar ? R.string.gongli : R.string.nongli);
        year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        yearWheel.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, null));
        yearWheel.setCurrentItem(year - MIN_YEAR);
        int days;
        if (isSolar) {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12, null));
            monthWheel.setCurrentItem(month - 1);
            days = lunar.getGongliOneMonthDays(year, month);
        } else {
            // Rebuilt for each year: months 1-12, with the year's leap month, if any, right after
            // its normal month; e.g. leap 4 gives 1, 2, 3, 4, 闰4, 5 ... 12, 13 entries.
            lunarMonths.clear();
            int leap = lunar.leapMonth(year);
            String[] names = new String[leap == 0 ? 12 : 13];
            int selected = 0;
            for (int m = 1; m <= 12; m++) {
                lunarMonths.add(new int[]{m, 0});
                if (m == leap) {
                    lunarMonths.add(new int[]{m, 1});
                }
            }
            for (int i = 0; i < lunarMonths.size(); i++) {
                int[] m = lunarMonths.get(i);
                names[i] = (m[1] == 1 ? "闰" : "") + m[0];
                // A leap month matches only when the year really has that leap month; otherwise
                // the normal month is chosen, and with no match at all the first month is.
                if (m[0] == month && m[1] == (leapMonth == 1 && leap == month ? 1 : 0)) {
                    selected = i;
                }
            }
            monthWheel.setAdapter(new ArrayWheelAdapter<>(names));
            monthWheel.setCurrentItem(selected);
            // month and leapMonth are rewritten from the selection, so they always name a month of
            // this year.
            leapMonth = lunarMonths.get(selected)[1];
            month = lunarMonths.get(selected)[0];
            days = leapMonth == 1 ? lunar.leapDays(year) : lunar.monthDays(year, month);
        }
        // E.g. day 30 in a 29-day lunar month becomes 29.
        day = Math.min(day, days);
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, null));
        dayWheel.setCurrentItem(day - 1);
    }
}
