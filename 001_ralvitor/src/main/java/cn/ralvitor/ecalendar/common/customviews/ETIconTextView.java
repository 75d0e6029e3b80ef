package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;


public class ETIconTextView extends TextView {
    public ETIconTextView(Context context) {
        super(context);
    }

    public ETIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
