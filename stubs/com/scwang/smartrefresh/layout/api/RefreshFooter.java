/*
 * Stand-in written for this project from its callers: a load-more footer view.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Shows or clears the "no more data" state; returns whether the footer handles it. */
    boolean setNoMoreData(boolean noMoreData);
}
