/*
 * Shows a list of page views in an inner ViewPager whose adapter reads that list directly. Every
 * page change therefore goes through setADCustomView, which swaps the list, redraws and returns to
 * page 0. Auto-play is one Runnable that turns the page and re-posts itself on this view while the
 * flag is set. Start, stop, attach and detach each cancel the pending copy before deciding whether
 * to post again. Touch dispatch blocks the two registered outer scrollers during a press, and
 * measuring can size the banner to its tallest page.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ralvitor.eloader.image.ETNetImageView;

/**
 * A banner of pages (pictures from urls, or views) that turns to the next page every few seconds
 * while auto-play is on, and tells a listener which page shows. While the finger is on it, the
 * scrolling parents around it leave the touches to it.
 */
public class ETBannerView extends RelativeLayout {

    /**
     * Only onPageSelected must be written; scroll and click reports default to nothing. Clicks are
     * reported only for pages made by setADContent.
     */
    public interface BannerPageListener {
        void onPageSelected(int index);

        default void onPageScrolled(int index) {
        }

        default void onPageClick(int index) {
        }
    }

    private final ViewPager pager;
    private final List<View> pages = new ArrayList<>();
    private BannerPageListener listener;
    private ViewGroup outerPager;
    private ViewGroup outerList;
    /**
     * Read each time the turn is posted, so setADLongTime changes the gap only from the next
     * posting on.
     */
    private int intervalMs = 4000;
    private boolean autoPlay = false;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Wraps round: with three pages, index 2 goes to (2 + 1) % 3 = 0, animated. With
                // zero or one page nothing turns, but the task still re-posts.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
            }
            if (autoPlay) {
                postDelayed(this, intervalMs);
            }
        }
    };

    public ETBannerView(Context context) {
        this(context, null);
    }

    public ETBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ETBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A view can have only one parent, and addView would throw if the page were still
                // attached elsewhere.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every shown page after
                // the list is replaced.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorListener(BannerPageListener listener) {
        this.listener = listener;
    }

    /** Pages showing the pictures of these urls. */
    public void setADContent(String[] urls) {
        List<View> views = new ArrayList<>();
        for (String url : urls) {
            ETNetImageView image = new ETNetImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.loadImage(url, -1);
            // Taken before the add, so it equals this page's position: the third url gets index 2.
            final int index = views.size();
            image.setOnClickListener(v -> { if (listener != null) listener.onPageClick(index); });
            views.add(image);
        }
        setADCustomView(views);
    }

    public void setADCustomView(View[] views) {
        setADCustomView(Arrays.asList(views));
    }

    public void setADCustomView(List<View> views) {
        // addAll copies the views into the banner's own list, so later changes to the caller's
        // array or list do not reach the pager.
        pages.clear();
        pages.addAll(views);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }

    /** The banner's views are its pages (ScrollAdCard clears them before it adds new ones). */
    @Override
    public void removeAllViews() {
        // Passing an empty list clears the pages while the inner pager stays a child, since the
        // parent's removeAllViews is not called.
        setADCustomView(new ArrayList<View>());
    }

    /** How long a page stays, in milliseconds. */
    public void setADLongTime(int ms) {
        intervalMs = ms;
    }

    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        autoPlay = true;
        // Removing first keeps at most one pending turn, however often auto-play is started.
        removeCallbacks(turnTask);
        postDelayed(turnTask, intervalMs);
    }

    public void stopAutoScroll() {
        autoPlay = false;
        removeCallbacks(turnTask);
    }

    public int getmCurrentScreen() {
        return pager.getCurrentItem();
    }

    /** The scrolling views around the banner that must leave its drags to it (either may be null). */
    public void setScrollParents(ViewGroup outerPager, ViewGroup outerList) {
        this.outerPager = outerPager;
        this.outerList = outerList;
    }

    /** With its height left to the content, the banner is as tall as its tallest page. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only when the height is not fixed. Each page is measured at the exact width with
        // unbounded height, so pages 120 and 180 pixels tall give a fixed 180, even past an
        // AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && !pages.isEmpty()) {
            int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            int height = 0;
            for (View page : pages) {
                page.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, page.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // True for press and move, and false for up, cancel and other actions, which hands
        // interception back to the outer scrollers.
        boolean down = ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
        if (outerPager != null) {
            outerPager.requestDisallowInterceptTouchEvent(down);
        }
        if (outerList != null) {
            outerList.requestDisallowInterceptTouchEvent(down);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending turn but kept autoPlay, so re-attaching resumes the cycle
        // after a full interval.
        if (autoPlay) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, intervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(turnTask);
    }
}
