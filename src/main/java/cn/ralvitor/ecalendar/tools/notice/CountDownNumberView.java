package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The big number of a countdown banner (days, hours ...). It is a bold text view.
 */
public class CountDownNumberView extends TextView {
    public CountDownNumberView(Context context) {
        this(context, null);
    }

    public CountDownNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}
