/*
 * Shows the sleep-timer choices as a single-choice list and checks the one that matches the timer
 * PlayQueue saved. The picked minutes are broadcast in an intent limited to this app's package,
 * and then the dialog closes.
 */
package cn.ralvitor.ecalendar.night;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import cn.ralvitor.ecalendar.play.R;

/**
 * The sleep timer of the night radio: off, or stop playing after 10, 20, 30, 60 or 90 minutes.
 * The choice goes to the radio service ("...NIGHTTALK.TIMER" with the minutes, -1 for off).
 */
public class NightTimerDialog extends DialogFragment {
    public static final String ACTION_TIMER = "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.TIMER";
    /**
     * Index 0, holding -1, is the off choice. Each row's label and broadcast value share the same
     * index.
     */
    static final int[] MINUTES = {-1, 10, 20, 30, 60, 90};

    public static void showDialog(FragmentManager manager, String backgroundUrl) {
        NightTimerDialog dialog = new NightTimerDialog();
        Bundle args = new Bundle();
        args.putString("bg_url", backgroundUrl);
        dialog.setArguments(args);
        dialog.show(manager, "night_timer");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[MINUTES.length];
        labels[0] = getString(R.string.night_timer_off);
        for (int i = 1; i < MINUTES.length; i++) {
            labels[i] = getString(R.string.night_timer_minutes, MINUTES[i]);
        }
        // A saved value that is not in MINUTES leaves the off row checked.
        int saved = PlayQueue.getSavedTimer();
        int checked = 0;
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] == saved) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.night_timer_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    Intent intent = new Intent(ACTION_TIMER);
                    // setPackage limits delivery to receivers in this app. The minutes go under an
                    // extra whose key is the action string itself.
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra(ACTION_TIMER, MINUTES[which]);
                    getActivity().sendBroadcast(intent);
                    dialog.dismiss();
                })
                .create();
    }
}
