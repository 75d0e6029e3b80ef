/*
 * Layers a subclass's page effect on top of a shared delegate transformer; transformPage runs the
 * delegate first and applyTransformation second, so the subclass wins wherever both set the same
 * view property.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget.transformer;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    protected ViewPager.PageTransformer delegate = ScalePageTransformer.defaultTransformer;

    @Override
    @TargetApi(11)
    public void transformPage(View view, float position) {
        if (this.delegate != null) {
            this.delegate.transformPage(view, position);
        }
        // Runs after the delegate on every call, even when delegate has been set to null.
        applyTransformation(view, position);
    }

    protected abstract void applyTransformation(View view, float position);
}
