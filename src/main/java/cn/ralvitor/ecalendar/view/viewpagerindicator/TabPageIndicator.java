/*
 * Shows one text tab for each page of a ViewPager inside a horizontal scroll view and keeps the
 * tabs in step with the pager. setViewPager registers this view as the pager's page-change
 * listener and builds the tabs. notifyDataSetChanged rebuilds them from the adapter's titles,
 * updateTabs restyles them from selectedIndex, and onDraw paints the underline under the tab at
 * that index. A tap on a tab only moves the pager. The pager's onPageSelected callback then moves
 * the selection, scrolls the strip and calls the listeners, so tabs do nothing until a pager is
 * set.
 */
package cn.ralvitor.ecalendar.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;

/**
 * The tabs of a view pager: one title a page, the current one bigger and in the theme colour with
 * a line under it. A tap on a tab shows its page; a tap on the current tab tells the reselect
 * listener. The pager's page changes go on to the page-change listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * onTabReselected comes from a tap on the tab already current in the pager. The two default
     * methods come from onPageSelected, and only when the index really moved: onTabUnselected gets
     * the old index first, then onTabChanged gets the new one.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);

        default void onTabUnselected(int position) {
        }

        /** The selected tab moved to another position. */
        default void onTabChanged(int position) {
        }
    }

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabReselectedListener reselectedListener;
    /**
     * The index drawn as selected. It follows setViewPager and onPageSelected, and is reset to 0
     * when a rebuild leaves it past the last tab.
     */
    private int selectedIndex;
    private int textColor = 0xff333333;
    private int textSize = 15;
    /**
     * Both sizes are in sp and are applied with COMPLEX_UNIT_SP in updateTabs.
     */
    private int selectTextSize = 15;
    /**
     * Only read while the tabs are built, so its setter rebuilds them.
     */
    private boolean averageView = false;
    /**
     * Read only in onDraw, so its setter needs just a redraw.
     */
    private boolean indicatorSelfAdaption = false;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the visible width, which the equal-weight layout of
        // averageView needs to spread the tabs out.
        setFillViewport(true);
        // A scroll view skips onDraw by default; without this the underline would never be
        // painted.
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // The old pager stops feeding this view, so two pagers never drive the same tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Starts from the pager's current page, because adding the listener does not call
        // onPageSelected for the page already shown.
        selectedIndex = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /** The colour of the titles not selected, and the tabs' background. */
    public void setColors(int textColor, int backgroundColor) {
        this.textColor = textColor;
        setBackgroundColor(backgroundColor);
        // Colours need only a restyle, not a rebuild.
        updateTabs();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        updateTabs();
    }

    public void setSelectTextSize(int sp) {
        selectTextSize = sp;
        updateTabs();
    }

    /** Tabs share the width equally, or each is as wide as its title. */
    public void setIsAverageView(boolean average) {
        averageView = average;
        notifyDataSetChanged();
    }

    /** The line under the current tab is as wide as its title, or as the tab. */
    public void setIndicatorWidthSelfAdaption(boolean selfAdaption) {
        indicatorSelfAdaption = selfAdaption;
        invalidate();
    }

    /** Rebuilds the tabs from the pager's titles. */
    public void notifyDataSetChanged() {
        // Cleared first, so a pager with no adapter leaves an empty strip rather than stale tabs.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp converted to pixels, used as each tab's left and right padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener keeps its own position, because the changing loop variable
            // cannot be captured.
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compared with the pager's page rather than selectedIndex, so the tap acts on
                    // the page really shown.
                    if (viewPager.getCurrentItem() == index) {
                        if (reselectedListener != null) {
                            reselectedListener.onTabReselected(index);
                        }
                    } else {
                        // Moving the pager is enough: its onPageSelected callback restyles the
                        // tabs and calls the listeners.
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // For an equal share, each tab gets zero width and weight 1. Otherwise each tab is as
            // wide as its title, and the scroll view lets the row grow past the screen.
            LinearLayout.LayoutParams params = averageView
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabLayout.addView(tab, params);
        }
        // Keeps the selection on a tab that exists. With selection 4 and a new adapter of 3 pages,
        // tab 0 becomes selected.
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = 0;
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            // The theme colour is read on every restyle, so a new theme colour shows at the next
            // restyle.
            tab.setTextColor(selected ? ThemeColors.themeColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectTextSize : textSize);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, for example when there are no pages.
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab == null) {
            return;
        }
        // A 2 dp line, converted to pixels.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        float left = tab.getLeft();
        float right = tab.getRight();
        if (indicatorSelfAdaption && tab instanceof TextView) {
            // The line is centred in the tab and as wide as the title text, measured with the
            // tab's own paint at its current size. A tab from 0 to 200 px with an 80 px title gets
            // a line from 60 to 140.
            float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
            float center = (left + right) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        }
        linePaint.setColor(ThemeColors.themeColor);
        // Drawn along the bottom edge of the view, in the theme colour.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            // Scroll and scroll-state events are only passed on; the tabs change on selection
            // alone.
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int old = selectedIndex;
        selectedIndex = position;
        updateTabs();
        View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the view. With a 400 px view and a 100 px tab at 500 px, the
            // strip scrolls to 500 - (400 - 100) / 2 = 350. The scroll view keeps targets past
            // either end within its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (reselectedListener != null && old != position) {
            reselectedListener.onTabUnselected(old);
            reselectedListener.onTabChanged(position);
        }
        if (pageListener != null) {
            // The outside listener hears of the change only after the tabs are already updated.
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
