package cn.ralvitor.ecalendar.module.main.component.widget;

/**
 * A page of the life feed pager (LifeTabFragment2): it is told when it is shown or hidden,
 * refreshed, scrolled to the top and cleared of ads.
 */
public interface RefreshableFragment {
    /** The page became the shown one. */
    void onTabShown();

    /** The page was hidden (or the configuration changed). */
    void onTabHidden();

    void scrollToTop();

    /** Whether the page is the default one (its list at the top). */
    boolean isDefaultTab();

    /** Refreshes the page's data. */
    void onRefreshRequested(boolean showOnTop);

    /** Removes (true) or reloads (false) the page's ad items. */
    void removeAdItems(boolean isShowRefresh);

    /** Redraws the page's list. */
    void refreshAdapter();

    /** The pager's parent was shown. */
    void onRefreshAdapter();
}
