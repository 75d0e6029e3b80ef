/*
 * Shows a guide overlay whose arrow image bobs vertically in an endless loop. The constructor
 * inflates the layout and builds the animator, then posts its first start. Attach and detach
 * restart and cancel the same animator, so it runs only while the view is in a window.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.play.R;

public class MainPageGuideView extends FrameLayout {

    private ObjectAnimator arrowAnimator;

    public MainPageGuideView(Context context) {
        this(context, null);
    }

    public MainPageGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startArrowAnimation(context);
    }

    private void startArrowAnimation(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_main_page_guide_view, this, true);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_arrow);
        int padding =mContext.getResources().getDimensionPixelSize(R.dimen.common_len_10px);
        // Moves the arrow from its resting position down by common_len_10px pixels. REVERSE then
        // brings it back up.
        arrowAnimator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0f, padding);
        // Each leg takes 500 ms, decelerating toward the end of the leg.
        arrowAnimator.setDuration(500);
        arrowAnimator.setInterpolator(new DecelerateInterpolator());
        arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE, one down-and-up cycle takes 1000ms. It is cancelled when the view is detached.
        arrowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Posting defers the first start until the view's message queue runs it, rather than
        // starting inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                arrowAnimator.start();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check restarts the animator after a detach cancelled it, without
        // restarting one that is still running.
        if (arrowAnimator != null && !arrowAnimator.isStarted()) {
            arrowAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (arrowAnimator != null) {
            // Cancels the infinite animation before detaching, so it does not keep running for an
            // off-screen view.
            arrowAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
