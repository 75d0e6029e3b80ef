package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.tools.picker.DatePickerView;

/**
 * The birthday date wheels of the quick-add page: a DatePickerView that starts solar or lunar
 * and reads and writes a festival record's date.
 */
public class LunarDatePicker extends DatePickerView {

    public LunarDatePicker(Context context, boolean lunar, boolean showTypeSwitch, boolean yearHidden,
                           boolean skipEnabled, int year, int month, int day) {
        super(context, !lunar, false, yearHidden, skipEnabled, year, month, day, 0, false);
    }

    public void setDate(EcalendarTableDataFestivalBean f) {
        setDate(f.isNormal == 0, f.startYear, f.startMonth, f.startDate);
    }
}
