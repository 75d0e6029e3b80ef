/*
 * Stand-in written for this project from its callers: a pull-to-refresh header view.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
