package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class LargeImageView extends View {
    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
