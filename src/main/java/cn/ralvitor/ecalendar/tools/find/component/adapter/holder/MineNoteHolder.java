package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/** The section of the user's notes in the "mine" list. */
public class MineNoteHolder extends MineItemsHolder {
    public MineNoteHolder(View itemView) {
        super(itemView, R.string.note_str);
    }
}
