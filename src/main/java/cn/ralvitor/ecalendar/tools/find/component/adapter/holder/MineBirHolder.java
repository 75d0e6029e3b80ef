package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/** The section of the user's birthdays in the "mine" list. */
public class MineBirHolder extends MineItemsHolder {
    public MineBirHolder(View itemView) {
        super(itemView, R.string.birth);
    }
}
