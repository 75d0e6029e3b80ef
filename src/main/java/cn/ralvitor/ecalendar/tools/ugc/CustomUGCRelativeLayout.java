/*
 * RelativeLayout that paints a white rectangle across the bottom of the screen, as tall as the
 * soft keyboard plus 40 dp. It measures the real keyboard height once. On construction it assumes
 * a 270 dp keyboard and registers a global layout listener on itself. The first time the visible
 * window frame falls short of the root height by more than a quarter, it records that gap as the
 * keyboard height, removes the listener, redraws, and reports the height to the optional
 * OnResizeListener.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class CustomUGCRelativeLayout extends RelativeLayout {
    private boolean listenLayout = true;

    private Paint paint;
    private int keyboardHeight;
    private OnResizeListener resizeListener;

    public interface OnResizeListener {
        void onResize(int keyboardHeight, int rootHeight);
    }

    public CustomUGCRelativeLayout(Context context) {
        super(context);
        initPaint();
    }

    public CustomUGCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        listenKeyboard(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        // Assumed height, used until a real keyboard is detected.
        keyboardHeight = CalendarUtils.dipToPx(getContext(), 270);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle uses ThemeColors screen size, not this view's size. For example, with
        // screen height 2000, keyboard height 800 and 40 dp being 120 px, it spans from y 1080 to
        // 2000.
        Rect rect = new Rect(0, ThemeColors.screenHeight - keyboardHeight - CalendarUtils.dipToPx(getContext(), 40),
                ThemeColors.screenWidth, ThemeColors.screenHeight);
        canvas.drawRect(rect, paint);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Must be set before the keyboard first appears, since the callback fires at most once.
     */
    public void setResizeableScrollViewListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    private void listenKeyboard(final View view) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(listenLayout) {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);
                    int heightView = view.getRootView().getHeight();
                    // Gap between the root view's height and the visible frame bottom. For
                    // example, root 2000 with visible bottom 1200 gives 800, which is over 500 and
                    // counts as a keyboard.
                    int heightDifference = heightView - r.bottom;
                    MLog.d("heightDifference--->" + heightDifference);
                    //键盘在弹出状态下才回调
                    if (heightDifference > heightView / 4) {
                        // The flag and the listener removal together make only the first detection
                        // count; later changes in keyboard height are not tracked.
                        listenLayout = false;
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        keyboardHeight = heightDifference;
                        // postInvalidate makes onDraw repaint the rectangle with the measured
                        // height.
                        postInvalidate();
                        if (resizeListener != null) {
                            resizeListener.onResize(keyboardHeight, heightView);
                        }
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
