package cn.ralvitor.ecalendar.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;


public class SearchBarView extends LinearLayout {
    public SearchBarView(Context context) {
        super(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
