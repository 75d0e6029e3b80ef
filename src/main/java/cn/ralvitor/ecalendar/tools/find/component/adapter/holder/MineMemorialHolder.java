package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/** The section of the user's anniversaries in the "mine" list. */
public class MineMemorialHolder extends MineItemsHolder {
    public MineMemorialHolder(View itemView) {
        super(itemView, R.string.catid_name5);
    }
}
