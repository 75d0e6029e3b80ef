package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that shows an icon as its text (the app ships no icon font: the text shows). */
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
