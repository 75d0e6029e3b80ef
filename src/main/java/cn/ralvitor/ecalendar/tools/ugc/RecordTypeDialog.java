/*
 * Shows a two-item list dialog built from string resources on each `show` call, and passes the
 * picked type to the listener set through `setListener`.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ralvitor.ecalendar.play.R;

/**
 * Asks which attachment to add to a schedule: 1 a voice clip, 2 pictures.
 */
public class RecordTypeDialog {

    public interface RecordTypeListener {
        void onTypeSelected(int type);
    }

    private final Context context;
    private RecordTypeListener listener;

    public RecordTypeDialog(Context context) {
        this.context = context;
    }

    public void setListener(RecordTypeListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = {context.getString(R.string.voiceNote), context.getString(R.string.picNote)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // `which` is 0-based, so the first item gives 1 and the second gives 2; with
                    // no listener set, the choice is dropped.
                    listener.onTypeSelected(which + 1);
                }
            }
        }).show();
    }
}
