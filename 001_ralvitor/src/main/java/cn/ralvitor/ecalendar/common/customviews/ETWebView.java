package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;


public class ETWebView extends WebView {
    public ETWebView(Context context) {
        super(context);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
