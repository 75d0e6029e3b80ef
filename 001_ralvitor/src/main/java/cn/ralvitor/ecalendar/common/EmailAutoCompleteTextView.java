package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;


public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
