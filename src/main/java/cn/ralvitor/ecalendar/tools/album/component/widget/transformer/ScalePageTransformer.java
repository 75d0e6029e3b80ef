/*
 * Sets each page's horizontal scale to 0.999; its single shared instance is the default delegate
 * that BasePageTransformer runs before any subclass effect.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final ViewPager.PageTransformer defaultTransformer = new ScalePageTransformer();

    @Override
    public void transformPage(View view, float position) {
        view.setScaleX(.999f);
    }
}
