package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetCustomView;

/** An eloader ETNetCustomView (a large-picture view that loads a web address or local path); the app's views are declared with this name. */
public class ETNetworkCustomView extends ETNetCustomView {
    public ETNetworkCustomView(Context context) {
        super(context);
    }

    public ETNetworkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
