package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The heart that beats once when a wish levels up: it grows and shrinks back over 600 ms.
 */
public class PublicNoticePunchAnimationView extends ImageView {
    public PublicNoticePunchAnimationView(Context context) {
        this(context, null);
    }

    public PublicNoticePunchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        setVisibility(View.VISIBLE);
        animate().scaleX(1.4f).scaleY(1.4f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            }
        }).start();
    }
}
