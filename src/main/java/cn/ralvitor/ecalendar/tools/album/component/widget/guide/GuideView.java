/*
 * Dims its parent and leaves a transparent cut-out over the on-screen bounds of a target view,
 * then lays out one inflated hint per GuideOptions entry beside that cut-out. The constructor
 * inflates the hints in options order, so hints.get(i) stays paired with options.get(i) in the
 * animation, layout and drawing code. onLayout recomputes the cut-out from window coordinates on
 * every layout pass, and onDraw then erases that region with a CLEAR transfer mode. Dismissing
 * detaches the view from its parent; a clickable hint dismisses the overlay before it forwards a
 * click to the target.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-use overlay: it dims the screen, leaves a hole (round or round-cornered rectangle) over
 * the highlighted view, and places each option's hint around it. A tap removes the overlay when
 * dismissOnTouch is set; a tap on a clickable hint also clicks the highlighted view.
 */
public class GuideView extends FrameLayout {

    public enum Shape {
        ROUND, ROUNDRECTF
    }

    private final List<GuideOptions> options;
    private final View target;
    private final List<View> hints = new ArrayList<View>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private Shape shape = Shape.ROUNDRECTF;
    private int corner;

    public GuideView(Context context, List<GuideOptions> options, View target, final boolean dismissOnTouch) {
        super(context);
        this.options = options;
        this.target = target;
        // FrameLayout skips onDraw by default; without this line neither the dim nor the hole
        // would be painted.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer, so drawing with CLEAR in onDraw erases
        // only the overlay's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (GuideOptions option : options) {
            // Inflating against this parent without attaching lets the hint's layout params
            // resolve as FrameLayout params; addView attaches it below.
            View hint = LayoutInflater.from(context).inflate(option.layoutId, this, false);
            if (option.clickable) {
                hint.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is removed first, so it is gone before the target's click
                        // runs.
                        dismiss();
                        GuideView.this.target.performClick();
                    }
                });
            }
            hints.add(hint);
            addView(hint);
        }
        // This listener also makes the dim area clickable, so taps on it are consumed even when
        // dismissOnTouch is false.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) {
                    dismiss();
                }
            }
        });
    }

    public void setType(Shape shape) {
        this.shape = shape;
    }

    public void setConner(int corner) {
        this.corner = corner;
    }

    public void dismiss() {
        // Nothing happens when the view is not in a ViewGroup, so a second call has no effect.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations start again on every attach, not only the first one.
        for (int i = 0; i < hints.size(); i++) {
            if (options.get(i).animation != null) {
                hints.get(i).startAnimation(options.get(i).animation);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] self = new int[2];
        int[] anchor = new int[2];
        // Both positions are window coordinates, and their difference is the target's offset
        // inside the overlay: a target at (40,300) with the overlay at (0,80) gives a hole
        // starting at (40,220).
        getLocationInWindow(self);
        target.getLocationInWindow(anchor);
        float l = anchor[0] - self[0];
        float t = anchor[1] - self[1];
        hole.set(l, t, l + target.getWidth(), t + target.getHeight());
        for (int i = 0; i < hints.size(); i++) {
            View hint = hints.get(i);
            GuideOptions o = options.get(i);
            // These sizes come from FrameLayout's measure pass. super.onLayout is not called, so
            // only the placement below decides where each hint goes.
            int w = hint.getMeasuredWidth();
            int h = hint.getMeasuredHeight();
            float x, y;
            // LEFT puts the hint's right edge on hole.left and TOP puts its bottom on hole.top;
            // both LEFT and RIGHT align the hint's top with the hole's top, and BOTTOM is the
            // default.
            switch (o.side) {
                case LEFT:
                    x = hole.left - w;
                    y = hole.top;
                    break;
                case RIGHT:
                    x = hole.right;
                    y = hole.top;
                    break;
                case TOP:
                    x = hole.left;
                    y = hole.top - h;
                    break;
                default:
                    x = hole.left;
                    y = hole.bottom;
                    break;
            }
            // Opposite offsets cancel each other: left 20 with right 5 shifts the hint 15 px to
            // the right.
            x += o.offsetLeft - o.offsetRight;
            y += o.offsetTop - o.offsetBottom;
            hint.layout((int) x, (int) y, (int) x + w, (int) y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is filled first, and the hole is then erased from that fill.
        canvas.drawColor(0xB3000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (shape == Shape.ROUND) {
            // The circle spans the target's longer side plus a quarter of corner; a 100 by 60
            // target with corner 40 gets radius 50 + 10 = 60.
            float radius = Math.max(hole.width(), hole.height()) / 2f + corner / 4f;
            canvas.drawCircle(hole.centerX(), hole.centerY(), radius, paint);
        } else {
            canvas.drawRoundRect(hole, corner, corner, paint);
        }
        // The xfermode is reset so that later uses of the shared paint draw normally instead of
        // erasing.
        paint.setXfermode(null);
    }
}
