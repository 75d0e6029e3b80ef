/*
 * Slides a 100 dp panel in from the right while content is dragged, and opens BeautifulPicActivity
 * when the drag is released far enough. scrollToOffset follows the drag, animateBack starts a 300
 * ms Scroller run back to zero, and computeScroll steps that run on each redraw. mOpenPending
 * carries the release decision from animateBack to the moment that run ends.
 */
package cn.ralvitor.ecalendar.module.life.component.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.life.ui.BeautifulPicActivity;
import cn.ralvitor.ecalendar.play.R;

public class MainBgViewContainer extends RelativeLayout {

    private Context mContext;
    private View mScrollView;

    /**
     * Serves both as the panel width and as the largest scroll offset scrollToOffset allows.
     */
    private int mContainerWidth;
    private Scroller mScroller;
    //打开效果标记
    private boolean mOpenPending;

    public MainBgViewContainer(Context context) {
        super(context);
        this.initViews(context);
    }

    public MainBgViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        mScroller = new Scroller(mContext);
        mContainerWidth = CalendarUtils.dipToPx(mContext, 100);
        mScrollView = LayoutInflater.from(context).inflate(R.layout.layout_main_bg_view_scroll, null);
        LayoutParams params = new LayoutParams(mContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mScrollView, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int startX = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // The panel is placed from the measured right edge outward, so at scrollX 0 it is fully
        // off screen and shows only while scrollX is positive.
        mScrollView.layout(startX, 0, startX + mContainerWidth, height);
    }

    public void animateBack() {
        // With mContainerWidth at 200 px and 10 dp at 20 px, the boundary is 120; releasing at
        // scrollX 150 marks the open, while releasing at 100 only snaps back.
        int openBoundary = mContainerWidth / 2 + CalendarUtils.dipToPx(mContext, 10);
        if (Math.abs(this.getScrollX()) > openBoundary) {
            mOpenPending = true;
        }
        if (getScrollX() != 0) {
            mScroller.startScroll(getScrollX(), 0, -this.getScrollX(), 0, 300);
            this.postInvalidate();
        }
    }

    public void scrollToOffset(int distanceY, int destY) {
        // The drag distance is negated, so distanceY of -150 gives scrollX 150; once its size
        // reaches mContainerWidth, the scroll is pinned at that width.
        if (Math.abs(distanceY) < mContainerWidth) {
            this.scrollTo(-distanceY, destY);
        } else {
            this.scrollTo(mContainerWidth, destY);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else {
            // This branch runs only after the Scroller has finished; clearing the flag before
            // launching keeps later redraws from logging and launching again.
            if (mOpenPending) {
                AdEventTracker.trackEvent("click", -107L, 10, 0, "", "");
                mOpenPending = false;
                Intent pic_intent = new Intent(mContext, BeautifulPicActivity.class);
                mContext.startActivity(pic_intent);
            }
        }
    }
}
