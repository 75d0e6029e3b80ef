/*
 * Inflates one clickable view that opens UGCDataListActivity with the "intent_pos" extra set to 2
 * when tapped; getView returns that view for a parent to place.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/**
 * 笔记入口部分
 */
public class NoteEntryHolder implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    public NoteEntryHolder(Activity activity) {
        this.activity = activity;
        rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_notice_manager_note_psd, null);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UGCDataListActivity.class);
        // NoticeHeadEntryHolder fills this same key with an entry's type, so the list page
        // receives the same value here as from a head entry of type 2.
        intent.putExtra("intent_pos", 2);
        activity.startActivity(intent);
    }

    public View getView() {
        return rootView;
    }
}
