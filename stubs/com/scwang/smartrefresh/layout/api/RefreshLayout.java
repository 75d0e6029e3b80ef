/*
 * Stand-in written for this project from its callers: the refresh layout as its listeners,
 * headers and footers see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
