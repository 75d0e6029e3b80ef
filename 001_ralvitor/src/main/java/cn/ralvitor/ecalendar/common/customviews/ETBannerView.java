package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;


public class ETBannerView extends RelativeLayout {
    public ETBannerView(Context context) {
        super(context);
    }

    public ETBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
