/*
 * Builds a vertical column inside one FrameLayout: a header container, then a tabs row, then a
 * ViewPager that takes the leftover height. The subclass fills the tabs row during construction
 * and registers its tab indicator there. setPagerAdapter later binds that indicator to the pager,
 * so the indicator must be registered before the adapter is set. Header views, a minimum header
 * height and a header-scroll listener are kept for callers.
 */
package cn.ralvitor.ecalendar.common.view.hvp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

/**
 * A page with a header, a row of tabs and a pager of pages below, one above the other. The
 * subclass fills the tabs row in {@link #onCreateTabsArea(LinearLayout)}.
 */
public abstract class MagicHeaderViewPager extends FrameLayout {

    /**
     * Receives header scroll positions as a current and a maximum Y. The over-scroll callback has
     * an empty default, so implementers may leave it out.
     */
    public interface OnHeaderScrollListener {
        void onHeaderScrolled(int currentY, int maxY);

        void onHeaderScrollStopped();

        default void onHeaderOverScrolled(int currentY, int maxY) {
        }
    }

    private final LinearLayout headerContainer;
    private final LinearLayout tabsStrip;
    private final ViewPager viewPager;
    private TabPageIndicator tabStrip;
    private View tabsArea;
    private OnHeaderScrollListener headerScrollListener;
    private int headerMinHeight;

    public MagicHeaderViewPager(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        tabsStrip = new LinearLayout(context);
        tabsStrip.setOrientation(LinearLayout.VERTICAL);
        viewPager = new ViewPager(context);
        // The generated id gives the pager a unique id. ViewPager needs one to save its state, and
        // fragment pager adapters use it to tag their pages.
        viewPager.setId(View.generateViewId());
        column.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(tabsStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the pager take whatever height the header and tabs leave.
        column.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is called from the constructor, so an override runs before the subclass's own field
        // initializers and must not depend on them.
        onCreateTabsArea(tabsStrip);
    }

    /** Puts the tabs into the row. */
    protected abstract void onCreateTabsArea(LinearLayout pagerSlidingTabStrip);

    protected void setTabsArea(View tabsArea) {
        this.tabsArea = tabsArea;
    }

    protected void setPagerSlidingTabStrip(TabPageIndicator indicator) {
        tabStrip = indicator;
    }

    public TabPageIndicator getPagerSlidingTabStrip() {
        return tabStrip;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getHeadView() {
        return headerContainer;
    }

    public void addHeaderView(View header) {
        // A view that already has a parent cannot be added again, so it is first detached from the
        // old one.
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        headerContainer.addView(header);
    }

    /** The least height the header keeps. */
    public void setHeaderMinHeight(int height) {
        headerMinHeight = height;
        headerContainer.setMinimumHeight(height);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        headerScrollListener = listener;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }
}
