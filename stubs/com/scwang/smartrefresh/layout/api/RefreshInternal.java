/*
 * Stand-in written for this project from its callers: what SmartRefreshLayout asks of a header
 * or footer view.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    View getView();

    /** Called on every state change of the layout. */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Called when the refresh or load ends; returns how long (ms) to show the result. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
