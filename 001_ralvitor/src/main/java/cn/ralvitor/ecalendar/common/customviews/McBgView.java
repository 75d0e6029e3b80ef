package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class McBgView extends View {
    public McBgView(Context context) {
        super(context);
    }

    public McBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
