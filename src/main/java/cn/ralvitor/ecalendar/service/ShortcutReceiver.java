package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.ralvitor.ecalendar.play.R;

/**
 * Told by the launcher that a note's pinned shortcut was added.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.create_short_success, Toast.LENGTH_SHORT).show();
    }
}
