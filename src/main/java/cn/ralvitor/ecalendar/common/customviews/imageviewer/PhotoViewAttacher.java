/*
 * Keeps three matrices: baseMatrix fits the drawable into the view, zoomMatrix holds the user's
 * pinch, pan and double tap, and drawMatrix, rebuilt by apply as base followed by zoom, is what
 * the view draws with. onTouch feeds each event to a scale detector and a gesture detector, whose
 * callbacks change zoomMatrix and then call apply. The zoom level is read from zoomMatrix alone,
 * so 1 means unzoomed whatever the fit.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom (1x to 3x), drag and double-tap zoom on an image view, and single taps reported to
 * an {@link OnPhotoTapListener} with the tap's place on the photo (0..1 on each axis).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener tapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // MATRIX makes the view draw with the matrix set in apply instead of fitting the image
        // itself.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (scale * factor > MAX_SCALE) {
                    // Caps the result at MAX_SCALE: at scale 2.5 a factor of 1.5 would give 3.75,
                    // so it becomes 1.2 and the scale ends at 3.
                    factor = MAX_SCALE / scale;
                } else if (scale * factor <= 1f) {
                    // Zooming to 1 or below resets the zoom, dropping any pan as well, so the
                    // image never gets smaller than its fit.
                    zoomMatrix.reset();
                    apply();
                    return true;
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1f) {
                    // GestureDetector gives the distance as previous minus current position, so it
                    // is negated to move the image with the finger; unzoomed, drags do nothing.
                    zoomMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    // Zooms to 2x around the tap point; an image already zoomed returns to its
                    // fit.
                    zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    RectF rect = getDisplayRect();
                    // Position inside the shown image: with the image drawn from x 100 to 500, a
                    // tap at 300 gives 0.5; taps outside give values below 0 or above 1.
                    float x = rect == null || rect.width() == 0 ? 0 : (e.getX() - rect.left) / rect.width();
                    float y = rect == null || rect.height() == 0 ? 0 : (e.getY() - rect.top) / rect.height();
                    tapListener.onPhotoTap(imageView, x, y);
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Fits a new image into the view, unzoomed. */
    public void update() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Without a drawable or with a zero size the base stays identity, and apply still clears
        // the old zoom.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Every scaling here is uniform, so the x scale is the zoom level.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1f && v.getParent() != null) {
            // While zoomed the parent may not intercept, so drags pan the photo instead of
            // scrolling the container.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
