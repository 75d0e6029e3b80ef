/*
 * Shows a single-choice list of repeat options and reports the choice through RepeatListener.
 * setData should be called before show() to seed the current cycle and the stop date. Each list
 * position maps to a cycle through CYCLES. Tapping an option closes the dialog and reports it at
 * once, and the negative button reports a cancel.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;

/**
 * Picks how a schedule repeats: not at all (cycle 0), every day (3, all seven week days: 127),
 * every month (2) or every
 * year (1). The stop date is kept.
 */
public class RepeatDialog {

    public interface RepeatListener {
        void onCancel();

        void onRepeatChanged(long stop_date, int cycle, int uncertainYear);
    }

    /**
     * Position i in the names array built in show() matches CYCLES[i], so the two must stay in the
     * same order.
     */
    private static final int[] CYCLES = {0, 3, 2, 1};

    private final Context context;
    private RepeatListener listener;
    private int cycle;
    private long stopDate;

    public RepeatDialog(Context context) {
        this.context = context;
    }

    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    public void setData(EcalendarTableDataRecordBean record, DataRecordBean data) {
        cycle = record.cycle;
        stopDate = data.stop_date;
    }

    public void show() {
        String[] names = {context.getString(R.string.norepeat), context.getString(R.string.str_one_day_repeat),
                context.getString(R.string.str_one_month_repeat), context.getString(R.string.str_one_year_repeat)};
        // A cycle not found in CYCLES leaves the first option, no repeat, selected.
        int current = 0;
        for (int i = 0; i < CYCLES.length; i++) {
            if (CYCLES[i] == cycle) {
                current = i;
            }
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // No repeat reports a stop date of 0, while any other choice passes on
                            // the kept stop date. Only the every-day choice reports a non-zero
                            // last argument.
                            listener.onRepeatChanged(CYCLES[which] == 0 ? 0 : stopDate, CYCLES[which], CYCLES[which] == 3 ? 127 : 0);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).show();
    }
}
