/*
 * Stand-in written for this project from its callers: a list item that tells its view type to
 * BaseMultiItemQuickAdapter. Only the member the project calls.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
