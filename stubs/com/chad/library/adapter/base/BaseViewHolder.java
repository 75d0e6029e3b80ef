/*
 * Stand-in written for this project from its callers: the row holder of BaseQuickAdapter.
 * Callers subclass it and find their own views.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
