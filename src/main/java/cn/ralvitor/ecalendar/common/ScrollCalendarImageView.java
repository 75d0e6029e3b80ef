/*
 * Draws a slice of a bitmap that shifts as the view moves up and down in the window, giving a
 * parallax effect while it scrolls. initBounds fixes a top and a bottom window position. Each
 * onDraw maps the view's current y between those two positions to an offset into the bitmap, crops
 * a slice at the view's aspect ratio and stretches it over the view.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class ScrollCalendarImageView extends View{
    private Context context;
    private Bitmap bitmap;
    private int topBound;
    private int bottomBound;
    public ScrollCalendarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBounds();
    }

    public ScrollCalendarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initBounds(){
        setWillNotDraw(false);
        // Window y range over which the slice moves: the top is the status bar plus 120 dp, and
        // the bottom is the screen height from ThemeColors less 170 dp.
        topBound = CalendarUtils.getStatusBarHeight(context)+ CalendarUtils.dipToPx(context,50) + CalendarUtils.dipToPx(context,70);
        bottomBound = ThemeColors.screenHeight - CalendarUtils.dipToPx(context,50) - CalendarUtils.dipToPx(context,120);
    }

    public void setData(int data){
        // The argument is not used; the call only forces a redraw, which works out the slice again
        // from the current position.
        invalidate();
    }

    @Override
    public void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        if(bitmap==null){
            return;
        }
        int[] position=new int[2];
        getLocationInWindow(position);
        //通过一个视图的高度和位图的高度来确定裁剪的量
        //视图的宽度
        int viewWidth=getWidth();
        int viewHeight=getHeight();
        //按视图宽高比计算位图上要截取的高度
        int bitmapWidth=bitmap.getWidth();
        // Slice height keeps the view's aspect ratio: a 1080 px wide bitmap in a 1080x540 view
        // gives a 540 px slice.
        int bitmapHeight=bitmapWidth*viewHeight/viewWidth;
        // Maps y linearly from bottomBound to topBound onto offsets from 0 up to the bitmap height
        // left over after the slice. With bounds 300 and 1500, bitmap height 1540 and slice 540, a
        // y of 900 gives 600 * 1000 / 1200 = 500.
        int noDisplayed=(bottomBound-position[1])*(bitmap.getHeight()-bitmapHeight)/(bottomBound-topBound);
        //超过底部边界停留在底部
        if(noDisplayed+bitmapHeight>=bitmap.getHeight()||position[1]<=topBound){
            noDisplayed=bitmap.getHeight()-bitmapHeight;
        }
        //侦测视图到了底部边界
        if(position[1]>=bottomBound){
            noDisplayed=0;
        }
        // A new cropped bitmap is made on every draw and recycled right after it is drawn.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap, 0, noDisplayed, bitmapWidth, bitmapHeight);
        // 创建Rect对象，用于计算出裁剪后的区域要绘制的画布上的位置
        android.graphics.Rect dist = new Rect(0, 0, viewWidth, viewHeight);
        paramCanvas.drawBitmap(outBitmap, null, dist, null);
        outBitmap.recycle();
    }
}
