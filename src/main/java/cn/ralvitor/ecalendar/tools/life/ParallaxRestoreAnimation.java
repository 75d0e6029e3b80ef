/*
 * Takes the view's height at construction as the start and, on each frame, sets the layout height
 * by linear interpolation toward the target.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Brings a stretched header picture back to its rest height, over 300 ms.
 */
public class ParallaxRestoreAnimation extends Animation {
    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public ParallaxRestoreAnimation(View view, int toHeight) {
        this.view = view;
        // Read here rather than when the animation starts, so build the animation at release, when
        // the stretched height is current.
        this.fromHeight = view.getHeight();
        this.toHeight = toHeight;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }
}
