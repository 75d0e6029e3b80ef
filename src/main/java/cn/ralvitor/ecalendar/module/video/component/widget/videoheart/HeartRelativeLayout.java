/*
 * Turns taps on a playing video into callbacks through a GestureDetector built in the constructor.
 * Every touch event goes through onTouchEvent to the detector, which calls the single-tap or
 * double-tap handler, and these forward to the TouchListener set with setTouchListener. A double
 * tap also adds a heart image at the touch point that grows, fades and then removes itself.
 * setEnableDoubleClick turns that path off, heart and callback both.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoheart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.play.R;

/**
 * The layer over a playing video that takes taps: one tap reports a single click, two quick taps
 * a double click (a praise) and, when double clicks are on, a heart grows and fades where the
 * finger was.
 */
public class HeartRelativeLayout extends RelativeLayout {
    public interface TouchListener {
        void onSingleClick();

        void onDoubleClick();
    }

    private TouchListener touchListener;
    private boolean doubleClickEnabled = true;
    private final GestureDetector detector;

    public HeartRelativeLayout(Context context) {
        this(context, null);
    }

    public HeartRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown claims the gesture, so the layout keeps getting the moves
            // and ups the detector needs to recognise taps.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Called only once the double-tap timeout has passed with no second tap, so a double
            // tap never also reports a single click.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With double clicks off, neither the heart nor onDoubleClick happens.
                if (!doubleClickEnabled) {
                    return false;
                }
                showHeart(e.getX(), e.getY());
                if (touchListener != null) {
                    touchListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setEnableDoubleClick(boolean enabled) {
        doubleClickEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void showHeart(float x, float y) {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.video_heart_praise);
        // The size is 80 dp in pixels, and the margins below centre the heart on the touch point:
        // density 2 gives 160 px, and a tap at (300, 500) gives margins 220 and 420.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.leftMargin = (int) x - size / 2;
        lp.topMargin = (int) y - size / 2;
        addView(heart, lp);
        // With true, both animations share one interpolator. The heart scales from 0.6 to 1.2
        // about its own centre while alpha goes from 1 to 0, both over 600 ms.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(600);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted rather than done inside the callback, which runs while
                // drawing. The parent check skips a heart that is already detached.
                post(() -> {
                    if (heart.getParent() != null) {
                        ((ViewGroup) heart.getParent()).removeView(heart);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        heart.startAnimation(set);
    }
}
