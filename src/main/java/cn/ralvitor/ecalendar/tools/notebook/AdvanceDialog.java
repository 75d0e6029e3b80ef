/*
 * Shows the reminder offsets in an AlertDialog and reports the choice through AdvanceListener.
 * setData must run before show: it picks the offset table, the mode and the checked flags. In mode
 * 1, show builds a multi-choice list whose flags are edited in place and read when OK is pressed.
 * In any other mode it builds a single-choice list that closes and reports on the first tap.
 * Cancel calls onCancel in both modes.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * Picks how long before an item its reminders ring, in seconds. Timed items offer on time, 5, 15
 * and 30 minutes, 1 hour and 1, 2 or 3 days; all-day items the day itself, 1, 2 or 3 days and a
 * week. Several can be checked; "no reminder" clears the others and reports an empty list.
 */
public class AdvanceDialog {

    /**
     * Mode 1 reports through onAdvancesSelected, and every other mode through onAdvanceSelected.
     */
    public interface AdvanceListener {
        void onCancel();

        void onAdvanceSelected(long advance);

        void onAdvancesSelected(long[] advances);
    }

    /**
     * Index 0 (-1) is the "no reminder" entry. The rest are seconds, e.g. 15 * 60 = 900. The order
     * must match the label arrays by index.
     */
    static final long[] TIMED = {-1, 0, 5 * 60, 15 * 60, 30 * 60, 3600, 86400, 2 * 86400, 3 * 86400};
    static final long[] ALL_DAY = {-1, 0, 86400, 2 * 86400, 3 * 86400, 7 * 86400};

    private final Context context;
    private AdvanceListener listener;
    /**
     * Until setData runs, the timed table is used with nothing checked.
     */
    private long[] values = TIMED;
    private boolean[] checked = new boolean[TIMED.length];
    private int mode = 1;
    private long advance = -1;

    public AdvanceDialog(Context context) {
        this.context = context;
    }

    public void setListener(AdvanceListener listener) {
        this.listener = listener;
    }

    /**
     * advances are the current offsets; a negative one (or advance below 0) means no reminder.
     * mode 1 checks several offsets, any other mode picks one.
     */
    public void setData(boolean isAllDay, long advance, long[] advances, int mode) {
        this.mode = mode;
        this.advance = advance;
        values = isAllDay ? ALL_DAY : TIMED;
        // A fresh flag array sized to the chosen table. Offsets found in neither table leave every
        // flag false.
        checked = new boolean[values.length];
        if (advances == null || advance < 0) {
            checked[0] = true;
            return;
        }
        // Each given offset checks every matching entry, so duplicate offsets are harmless.
        for (long a : advances) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == a) {
                    checked[i] = true;
                }
            }
        }
    }

    private String[] labels() {
        // Comparing by identity works because values is only ever assigned TIMED or ALL_DAY.
        String[] names = context.getResources().getStringArray(values == ALL_DAY
                ? R.array.notice_name_arr_allday : R.array.notice_name_arr);
        String[] out = new String[values.length];
        // Copies at most one label per value, so a longer resource array is cut to the table's
        // length.
        System.arraycopy(names, 0, out, 0, Math.min(names.length, out.length));
        return out;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.notice_time);
        if (mode == 1) {
            // The checked array both seeds the list and is updated by the click handler, and OK
            // reads it.
            builder.setMultiChoiceItems(labels(), checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                    // Checking "no reminder" unchecks every other row, in the array and in the
                    // list view. Checking any other row unchecks "no reminder". Unchecking a row
                    // changes only that row, so every row can end up unchecked, which reports an
                    // empty array.
                    if (isChecked && which == 0) {
                        for (int i = 1; i < checked.length; i++) {
                            checked[i] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                        }
                    } else if (isChecked) {
                        checked[0] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                    }
                }
            }).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onAdvancesSelected(selectedAdvances(values, checked));
                    }
                }
            });
        } else {
            // Preselects the last entry equal to advance. It stays 0 ("no reminder") when advance
            // matches nothing, e.g. 600 in the timed table.
            int current = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == advance) {
                    current = i;
                }
            }
            builder.setSingleChoiceItems(labels(), current, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the listener runs. Tapping index 0 reports -1.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onAdvanceSelected(values[which]);
                    }
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).show();
    }

    /** The checked offsets in the list's order; "no reminder" (index 0) gives an empty array. */
    static long[] selectedAdvances(long[] values, boolean[] checked) {
        ArrayList<Long> list = new ArrayList<>();
        // Starts at 1 so that "no reminder" is never reported. With TIMED and indexes 1 and 3
        // checked, the result is {0, 900}.
        for (int i = 1; i < values.length; i++) {
            if (checked[i]) {
                list.add(values[i]);
            }
        }
        long[] out = new long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }
}
