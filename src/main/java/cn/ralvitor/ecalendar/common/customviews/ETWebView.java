package cn.ralvitor.ecalendar.common.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the article and course pages: JavaScript and storage on, and two flags the
 * pages read: whether a tapped link opens in a new page, and whether the view keeps the touches
 * from the scrolling page around it.
 */
public class ETWebView extends WebView {

    /** Set while a tapped link should open in a new page instead of here. */
    public boolean openInNewPage = false;
    /** Set while the page inside handles the drags itself (a map, a slider). */
    public boolean interceptTouch = false;
    private boolean needReceive = false;

    public ETWebView(Context context) {
        super(context);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the view up for the page of the activity; zoom lets the user zoom the page. */
    @SuppressLint("SetJavaScriptEnabled")
    public void bindActivity(Activity activity, boolean zoom) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setDisplayZoomControls(false);
    }

    /** Whether the page's messages (title, size) are wanted. */
    public void setIsNeedReceive(boolean needReceive) {
        this.needReceive = needReceive;
    }


    /** Back to the first state before a new page loads. */
    public void resetStatus() {
        openInNewPage = false;
        interceptTouch = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
