/*
 * Switches between two stacked child pages by cross-fading them rather than scrolling. onLayout
 * finds the two pages by their tags. setToPage records the new position and calls showPage, which
 * fades the chosen page in and the other out. When the fade-in ends, settlePage reports the
 * settled position. showPage relies on the views found in onLayout, so a layout pass must have run
 * before the first page change.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class MyHorizontalScrollView extends RelativeLayout {

    private Context context;
    private PageChangeListener listener;
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Starts at 1, so the second page counts as showing, and setToPage(1) before any other change
     * does nothing.
     */
    private int currentPosition = 1;
    private View firstView;
    private View secondView;
    /**
     * Only the first fade-in of page 0 lasts 1000 ms; later ones use 500 ms.
     */
    private boolean firstShown = true;

    /**
     * onPageSelected gets the position being left and is called before the switch; onPageSettled
     * gets the new position once its fade-in finishes.
     */
    public interface PageChangeListener{
        public void onPageSelected(int currentPosition);
        public void onPageSettled(int currentPosition);
    }

    // <editor-fold defaultstate="collapsed" desc="构造和初始化">
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }
    // </editor-fold>

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        try {
            int position = Integer.valueOf(String.valueOf(child.getTag()));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Keeps RelativeLayout's own placement; this pass only records which child is which page.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        for (int i = 0; i < count; i++) {
            View emoticonView = getChildAt(i);
            if (emoticonView.getVisibility() != View.GONE) {
                try {
                    // Tag "0" makes a child the first page and "1" the second, and other numbers
                    // are ignored. A tag that is not a number, including no tag, which reads as
                    // the text null, makes it the first page. If several children match, the last
                    // one in child order wins.
                    int order = Integer.valueOf(String.valueOf(emoticonView.getTag()));
                    switch (order){
                        case 0:
                            firstView = emoticonView;
                            break;
                        case 1:
                            secondView = emoticonView;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // 标签无法解析时作为第一页
                    firstView = emoticonView;
                }
            }
        }
    }

    public void setMyHorizontalScrollViewListener(PageChangeListener stateListener) {
        this.listener = stateListener;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public void setToPage(int position){
        // Asking for the current position gives no callbacks and no animation.
        if(currentPosition == position){
            return;
        }
        if(listener != null) {
            // Reports the old position, because currentPosition changes only on the next line.
            listener.onPageSelected(getCurrentPosition());
        }
        currentPosition = position;
        // Positions other than 0 and 1 are stored, but showPage then only turns the drawing cache
        // on: nothing fades and onPageSettled is not called.
        showPage(currentPosition);
    }

    private void showPage(int position){
        // The drawing cache stays on for the whole cross-fade and is turned off in settlePage.
        setScrollingCacheEnabled(true);
        if(position == 0){
            //显示第一页，隐藏第二页
            firstView.setVisibility(VISIBLE);
            // The page is made visible before its fade-in starts, so the animation shows from
            // alpha 0.
            AlphaAnimation shown = new AlphaAnimation(0f,1f);
            shown.setDuration(firstShown?1000:500);
            firstShown = false;
            shown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    settlePage();
                }
            });
            AlphaAnimation hidden = new AlphaAnimation(1f,0f);
            hidden.setDuration(300);
            hidden.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The old page is hidden only after its 300 ms fade-out. Both animations start
                    // together, so with the 500 ms fade-in the new page becomes fully opaque 200
                    // ms after the old one is gone.
                    secondView.setVisibility(View.INVISIBLE);
                }
            });
            secondView.startAnimation(hidden);

            firstView.startAnimation(shown);
        }else if(position == 1){
            //显示第二页，隐藏第一页
            secondView.setVisibility(VISIBLE);
            AlphaAnimation shown = new AlphaAnimation(0f,1f);
            shown.setDuration(500);
            shown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    settlePage();
                }
            });
            AlphaAnimation hidden = new AlphaAnimation(1f,0f);
            hidden.setDuration(300);
            hidden.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstView.setVisibility(View.INVISIBLE);
                }
            });
            firstView.startAnimation(hidden);

            secondView.startAnimation(shown);
        }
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
     * Runs when the fade-in ends. It clears the drawing cache set by showPage and reports the page
     * now showing.
     */
    private void settlePage(){
        setScrollingCacheEnabled(false);
        if(listener != null) {
            listener.onPageSettled(getCurrentPosition());
        }
    }
}
