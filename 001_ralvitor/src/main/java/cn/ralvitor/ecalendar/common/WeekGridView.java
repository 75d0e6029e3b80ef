package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class WeekGridView extends View {
    public WeekGridView(Context context) {
        super(context);
    }

    public WeekGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
