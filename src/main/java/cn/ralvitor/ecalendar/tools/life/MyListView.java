/*
 * Stretches a header image while the list is dragged down past its top and reports a refresh when
 * the finger lifts if the stretch passed a threshold. overScrollBy grows the image and sets
 * refreshTriggered. On release, onTouchEvent starts the restore animation, calls the
 * RefreshListener once and clears the flag. setParallaxImageView must run first, since without an
 * image neither step does anything.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class MyListView extends ETBaseListView {
    private int imageBaseHeight, imageMaxHeight;
    /**
     * Stretch beyond the base height that triggers a refresh: 40 dp in pixels, for example 80 px
     * at density 2.
     */
    private int pullThresholdPx = CalendarUtils.dipToPx(ApplicationManager.appContext, 40.0F);
    private ImageView parallaxImage;
    private RefreshListener refreshListener;
    private boolean refreshTriggered = false;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Heights are read at call time, so the image should already be laid out, or getHeight gives 0
     * as the base. Without a drawable the maximum is the base plus twice the threshold, for
     * example 200 + 2*80 = 360 px.
     */
    public void setParallaxImageView(ImageView image) {
        if (image != null) {
            this.parallaxImage = image;
            imageBaseHeight = parallaxImage.getHeight();
            Drawable imageDrawable = parallaxImage.getDrawable();
            if (imageDrawable != null) {
                imageMaxHeight = imageDrawable.getIntrinsicHeight();
            } else {
                imageMaxHeight = imageBaseHeight + (pullThresholdPx * 2);
            }
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Stretch the visible header image while the list is pulled down past its top
        if (isTouchEvent && deltaY < 0 && parallaxImage != null && parallaxImage.getVisibility() == View.VISIBLE) {
            // Only a third of the drag adds to the current height: with height 200 and deltaY -30
            // the target is 210.
            final float approxScale = Math.abs(deltaY / 3f) + parallaxImage.getHeight();
            final int newImageHeight = Math.min((int) approxScale, imageMaxHeight); // Image stops growing at its max height
            int imageOverScroll = newImageHeight - imageBaseHeight;
            // With base 200 and threshold 80 the flag is set once the image passes 280 px, and it
            // stays set until release.
            if (imageOverScroll > pullThresholdPx) {
                refreshTriggered = true;
            }
            parallaxImage.getLayoutParams().height = newImageHeight;
            parallaxImage.requestLayout();
        }

        // The list's own over-scroll still runs, so the image stretch comes on top of it.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (parallaxImage != null) {
                    // The animation is started only for a visible image, the same condition under
                    // which the image was stretched.
                    ParallaxRestoreAnimation restoreAnimation = new ParallaxRestoreAnimation(parallaxImage, imageBaseHeight);
                    if (parallaxImage.getVisibility() == View.VISIBLE) {
                        parallaxImage.startAnimation(restoreAnimation);
                    }
                }
                // The flag is cleared before the listener is called, so one release reports at
                // most one refresh.
                if (refreshTriggered) {
                    refreshTriggered = false;
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();
    }


}
