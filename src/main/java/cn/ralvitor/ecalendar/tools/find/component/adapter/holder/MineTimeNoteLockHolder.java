/*
 * Holds a row that needs no data binding and keeps only its root view for getItemView.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class MineTimeNoteLockHolder extends BaseViewHolder {

    private View itemView;

    public MineTimeNoteLockHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }
}
