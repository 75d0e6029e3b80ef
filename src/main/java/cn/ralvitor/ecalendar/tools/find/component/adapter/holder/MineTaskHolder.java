package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/** The section of the user's schedules in the "mine" list. */
public class MineTaskHolder extends MineItemsHolder {
    public MineTaskHolder(View itemView) {
        super(itemView, R.string.task_str);
    }
}
