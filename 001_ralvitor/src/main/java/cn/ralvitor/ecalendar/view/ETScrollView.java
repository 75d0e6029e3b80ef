package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;


public class ETScrollView extends ScrollView {
    public ETScrollView(Context context) {
        super(context);
    }

    public ETScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
