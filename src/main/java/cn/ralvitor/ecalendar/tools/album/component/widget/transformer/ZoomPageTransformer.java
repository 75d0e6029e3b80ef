/*
 * Shrinks ViewPager pages toward minScale as they move off-center, pivoting on the edge that faces
 * the centered page so that neighbouring pages seem to recede beside it. Its scale values
 * overwrite the one set by the inherited delegate.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget.transformer;

import android.annotation.TargetApi;
import android.view.View;

public class ZoomPageTransformer extends BasePageTransformer {
    private float minScale = 0.95f;

    @TargetApi(11)
    @Override
    public void applyTransformation(View view, float position) {
        int width = view.getWidth();
        view.setPivotY((float) (view.getHeight() / 2));
        view.setPivotX((float) (width / 2));
        // Fully off to the left: minimum size, pivoting on the right edge, which matches the inner
        // branch at position -1.
        if (position < -1.0f) {
            view.setScaleX(this.minScale);
            view.setScaleY(this.minScale);
            view.setPivotX((float) width);
        } else if (position <= 1.0f) {
            if (position < 0.0f) {
                // Position -0.5 gives 0.05 * 0.5 + 0.95 = 0.975 with pivot 0.75 * width; at -1
                // this reaches 0.95 and width, and at 0 it reaches 1.0 and the center.
                float scale = ((1.0f - this.minScale) * (position + 1.0f)) + this.minScale;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setPivotX(((0.5f - (0.5f * position)) * ((float) width)));
            } else {
                // Mirror of the left side: position 0.5 gives 0.975 with pivot 0.25 * width, and
                // position 1 gives 0.95 with pivot 0, matching the branch for pages beyond 1.
                float scale = ((1.0f - position) * (1.0f - this.minScale)) + this.minScale;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setPivotX(((1.0f - position) * 0.5f) * ((float) width));
            }
        } else {
            view.setPivotX(0.0f);
            view.setScaleX(this.minScale);
            view.setScaleY(this.minScale);
        }
    }

}
