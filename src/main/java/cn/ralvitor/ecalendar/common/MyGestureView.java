/*
 * Lets the user close a full-screen view by dragging it to the right from a strip along its left
 * edge, with a 10 dp shadow shown along the content's left side. Touches reach checkIntercept
 * through onInterceptTouchEvent or onTouchEvent, and it decides once per gesture whether the drag
 * belongs to this view. While dragging, the whole layout moves with scrollTo. On release,
 * smoothScrollTo hands the motion to a Scroller; computeScroll steps it frame by frame until
 * finishScroll reports the outcome to the GestureListener. The resting scroll is shadowWidth, and
 * -screenWidth means the content has slid fully off to the right.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class MyGestureView extends RelativeLayout {

    private Context context;
    private GestureListener listener = null;
    private int screenWidth = 0;
    private int scaledWidth = 0; //手势生效宽度
    private Scroller scroller;
    /**
     * True from the moment smoothScrollTo starts an animation until finishScroll runs;
     * onTouchEvent refuses touches while it is set.
     */
    private boolean animating = false;
    private int touchSlop;
    /**
     * checkIntercept moves this to the point where the swipe is recognised, so drag distance is
     * measured from there and not from the first touch.
     */
    float downX;
    float downY;
    float startScrollX = 0f;
    float startOffset = 0;
    private boolean gestureEnabled = true; //手势是否可用
    private ImageView shadowView;
    private int shadowWidth = 0;
    private boolean directionLocked = false; //滑动方向是否已判定
    private boolean dragging = false; //滑动状态判定

    /**
     * Receives VIEWSTARTSCROLL when a swipe is recognised, then VIEWCLOSED or VIEWSCROLLCANCEL
     * when the settle animation ends.
     */
    public interface GestureListener {
        public void onGestureEvent(GestureEvent event);
    }

    public enum GestureEvent {
        VIEWSTARTSCROLL,
        VIEWSCROLLCANCEL,
        VIEWCLOSED
    }

    public MyGestureView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyGestureView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
        initView();
    }

    private void initView(){
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Twice the platform slop, so a swipe must travel further sideways before it is claimed;
        // the same value also caps the vertical drift allowed.
        touchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop(); //滑动阈值
        scroller = new Scroller(getContext());
        shadowView = new ImageView(context);
        shadowWidth = CalendarUtils.dipToPx(context,10);
        shadowView.setLayoutParams(new RelativeLayout.LayoutParams(shadowWidth,ViewGroup.LayoutParams.MATCH_PARENT));
        int shadowViewWidth = shadowView.getMeasuredWidth();
        shadowView.setBackgroundResource(R.drawable.sidebar_shadow);
        addView(shadowView);
        // Starts at rest: the shadow is laid out at 0..shadowWidth, so scrolling by shadowWidth
        // puts it just off the left side and only the content shows.
        scrollTo(shadowWidth,0);
    }

    public void setMyGestureViewChanged(GestureListener paramGestureListener) {
        this.listener = paramGestureListener;
    }

    public void setAsGestureViewScale(int sacleValue) {
        // Width of the edge strip as a fraction of the screen, e.g. 1080 px / 4 = 270 px. It stays
        // 0 until this is called, so no touch at x ≥ 0 passes the edge test before then. A value
        // of 0 throws ArithmeticException.
        this.scaledWidth = screenWidth/sacleValue ;
    }

    public void setGestureViewEnable(boolean enaleFlag) {
        this.gestureEnabled = enaleFlag ;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RelativeLayout measures every child first; then only the shadow is measured again, to
        // exactly shadowWidth wide with the parent's width mode and full height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View tempChild = getChildAt(i);
            if (tempChild.getVisibility() != View.GONE) {
                if (tempChild == shadowView){
                    tempChild.measure(MeasureSpec.makeMeasureSpec(shadowWidth, widthSpecMode), heightSpec);
                }

            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Overrides RelativeLayout's placement. The shadow goes at x 0, and every other visible
        // child is pinned to the top at its measured size and shifted right by shadowWidth, so at
        // rest the content starts at screen x 0.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View emoticonView = getChildAt(i);
            if (emoticonView.getVisibility() != View.GONE) {
                if (emoticonView == shadowView){
                    emoticonView.layout(0, 0, emoticonView.getMeasuredWidth(), emoticonView.getMeasuredHeight());
                }else {
                    emoticonView.layout(shadowWidth, 0, shadowWidth + emoticonView.getMeasuredWidth(), emoticonView.getMeasuredHeight());
                }
            }
        }
    }

    // ----------------------------- Touch
    private void onTouchDown(MotionEvent event) {
        // Each new gesture clears the direction lock and the dragging flag, so checkIntercept
        // decides afresh.
        downX = event.getX();
        downY = event.getY();
        directionLocked = false;
        dragging = false;
    }

    /**
     * Called on every move from both touch paths, and returns true only on the move where a
     * rightward edge swipe is first claimed. Example with touchSlop 16 and scaledWidth 270: a down
     * at (40, 500) and a move to (60, 505) give deltaX 20 > 16 and deltaY 5 < 16, and x grew, so
     * the swipe is claimed. A leftward move in the strip, or any other move that travels more than
     * touchSlop sideways, only locks the direction.
     */
    public boolean checkIntercept(MotionEvent event) {
        float moveX = event.getX();
        float moveY = event.getY();
        boolean intercept = false;
        if (!directionLocked) { //两个方向只做一次判断
            int deltaX = (int) Math.abs(downX - moveX);
            int deltaY = (int) Math.abs(downY - moveY);
            if(downX < scaledWidth && deltaX > touchSlop && deltaY < touchSlop) { //边界区域内的横向滑动
                if((int)(downX - moveX) < 0) {
                    intercept = true;
                }
                if(intercept) {
                    // Rebasing the start point here makes the drag begin at zero offset instead of
                    // jumping by the slop distance.
                    downX = event.getX();
                    downY = event.getY();
                    startScrollX = getScrollX();
                    // Child drawing caches are on for the drag; finishScroll turns them off after
                    // a settle animation.
                    setScrollingCacheEnabled(true);
                    dragging = true;
                    if (listener != null) { //右滑开始时通知监听者
                        listener.onGestureEvent(GestureEvent.VIEWSTARTSCROLL);
                    }
                }
                directionLocked = true;
            }else if(deltaX > touchSlop){//非边界区域不触发手势事件
                directionLocked = true;
            }
        }
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return false;
        }
        int action = event.getAction();
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the child, and later
                // events arrive through onTouchEvent.
                result = checkIntercept(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return false;
        }
        // Refusing touches during a settle animation keeps a new drag from fighting the Scroller.
        if (animating) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Also run here so that a swipe delivered straight to this view, with no child
                // consuming it, can still be recognised.
                checkIntercept(event);
                if(dragging){
                    // The scroll follows the finger. With startScrollX 30, downX 100 and the
                    // finger at 250, scrollX is 30 - 150 = -120, and the content moves 150 px
                    // right. The clamp stops a leftward drag from pushing the content past its
                    // rest position.
                    int scrollX = (int) (startScrollX - (event.getX() - downX));
                    scrollX = scrollX > shadowWidth ? shadowWidth : scrollX;
                    scrollTo(scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(dragging){
                    // On a 1080 px screen the finger must end more than 270 px right of the
                    // recognised start point. Otherwise the target is shadowWidth, the rest
                    // position, while -screenWidth slides the content fully off to the right.
                    if((event.getX()-downX)>(screenWidth/4)){ //滑动距离超过屏幕四分之一则关闭
                        smoothScrollTo(-screenWidth, 0);
                    } else {//否则取消
                        smoothScrollTo(shadowWidth, 0);
                    }
                }
                break;
        }
        // Consumes every event while enabled and idle, so the following MOVE and UP events keep
        // coming here.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Runs as part of drawing. While the Scroller is running and x is still strictly between the
     * closed end (-screenWidth) and the rest end (shadowWidth), it applies the new offset and asks
     * for another frame. Once either end is reached or the Scroller finishes, finishScroll runs;
     * if no animation was started, that only clears animating.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                if (x > -screenWidth && x < shadowWidth ) { //滑动在未结束状态
                    invalidate();
                    return;
                }
            }
        }
        finishScroll();
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                v.setDrawingCacheEnabled(enabled);
            }
        }
    }

    /**
     * Aborting moves the Scroller to its final position, and the view snaps there before the
     * outcome is reported. A 10 px margin counts a position just short of -screenWidth as closed.
     * A position at or right of shadowWidth is a cancel, and anything in between reports nothing.
     */
    private void finishScroll() {
        if (animating) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            if (listener != null) {
                int crixX = getScrollX();
                if (crixX < (-screenWidth + 10)) {//已滑出，通知关闭
                    listener.onGestureEvent(GestureEvent.VIEWCLOSED);
                } else if (crixX >= shadowWidth) { //手势取消滑动
                    listener.onGestureEvent(GestureEvent.VIEWSCROLLCANCEL);
                }
            }
        }
        animating = false;
    }

    /**
     * Starts a Scroller animation from the current scroll to (x, y), which computeScroll then
     * drives frame by frame.
     */
    private void smoothScrollTo(int x, int y) {
        if (getChildCount() == 0) {
            setScrollingCacheEnabled(false);
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        if(dx==0&&dy==0){ //滑动无效直接停止
            finishScroll();
            // With no distance to travel no animation runs, so the listener is told here, based on
            // the current offset.
            if (listener != null) {
                int crixX = getScrollX();
                if (crixX < -screenWidth) {//已滑出，通知关闭
                    listener.onGestureEvent(GestureEvent.VIEWCLOSED);
                }else if (crixX >= shadowWidth) { //手势取消滑动
                    listener.onGestureEvent(GestureEvent.VIEWSCROLLCANCEL);
                }
            }
            return;
        }
        setScrollingCacheEnabled(true);
        animating = true;
        // Lasts at least 600 ms, and longer for long moves. Closing from -120 to -1080 gives dx
        // -960 and 960 ms; returning from -120 to 30 gives dx 150 and so 600 ms.
        final int duration = Math.max(Math.abs(dx), 600);
        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

}
