package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class MonthCalendarView extends View {
    public MonthCalendarView(Context context) {
        super(context);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
