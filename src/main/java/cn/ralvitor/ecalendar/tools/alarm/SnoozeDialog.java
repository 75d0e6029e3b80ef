/*
 * Shows a dialog for picking a snooze length from a fixed list of minute labels on a cyclic wheel,
 * with a checkbox that decides whether any snooze is set. Callers set the starting index with
 * setSelectedSnooze and register a listener. On submit the listener gets the wheel index into
 * snoozeOptions, or -1 when the box is unchecked. The wheel colour follows the checkbox so the
 * user can see whether the value will be used.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

public class SnoozeDialog extends BaseDialog implements View.OnClickListener {


    private LinearLayout cancelLayout, submitLayout, skipLayout;
    private WheelView snoozeWheel;
    private LinearLayout snoozeLayout;
    private CheckBox snoozeCheckBox;
    private TextView backView, submitView;
    /**
     * Twelve labels in five-minute steps. The wheel and the listener work with the index rather
     * than the text, so index 0 is "05" and index 11 is "60".
     */
    private String[] snoozeOptions = {"05", "10", "15", "20", "25", "30", "35", "40", "45", "50",
            "55", "60"};
    private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    };
    private OnSnoozeSelectListener snoozeListener;
    private Context context;
    private View contentView;

    public SnoozeDialog(Context con) {
        super(con, R.style.no_background_dialog);
        context = con;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_snooze, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        setContentView(contentView);
    }

    private void initViews() {
        LinearLayout rootView = (LinearLayout) contentView.findViewById(R.id.ll_root);
        setupRootView(rootView);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel_repeat);
        backView = (TextView) contentView.findViewById(R.id.btn_repeat_back);
        cancelLayout.setOnClickListener(this);

        submitLayout = (LinearLayout) contentView.findViewById(R.id.ll_submit_repeat);
        submitView = (TextView) contentView.findViewById(R.id.btn_repeat_submit);
        submitLayout.setOnClickListener(this);
        backView.setBackgroundColor(ThemeColors.themeColor);
        submitView.setBackgroundColor(ThemeColors.themeColor);

        skipLayout = (LinearLayout) contentView.findViewById(R.id.ll_skip);
        skipLayout.setOnClickListener(this);
        // Three rows are visible and the wheel wraps around, so scrolling past "60" comes back to
        // "05".
        snoozeWheel = (WheelView) contentView.findViewById(R.id.wv_snooze);
        snoozeWheel.addChangingListener(wheelListener);
        snoozeWheel.setLabel(context.getResources().getString(R.string.shijian_fen));
        snoozeWheel.setVisibleItems(3);
        snoozeWheel.setCyclic(true);
        snoozeWheel.setAdapter(new ArrayWheelAdapter<>(snoozeOptions));
        snoozeLayout = (LinearLayout) contentView.findViewById(R.id.ll_snooze);
        snoozeLayout.setOnClickListener(this);
        snoozeCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_snooze);
    }

    /**
     * A negative index unchecks the box and parks the wheel on index 0. An index of 12 or more
     * keeps the box checked but also falls back to index 0. Any other index is shown as is; for
     * example, 3 checks the box and shows "20".
     */
    public void setSelectedSnooze(int selectedSnooze) {
        if (selectedSnooze < 0) {
            snoozeWheel.setCurrentItem(0);
            snoozeCheckBox.setChecked(false);
        } else if (selectedSnooze >= snoozeOptions.length) {
            snoozeCheckBox.setChecked(true);
            snoozeWheel.setCurrentItem(0);
        } else {
            snoozeCheckBox.setChecked(true);
            snoozeWheel.setCurrentItem(selectedSnooze);
        }
        updateWheelColor();
    }

    /**
     * The theme text colour marks a snooze that will be submitted; grey marks one that will be
     * sent as -1.
     */
    private void updateWheelColor() {
        if (snoozeCheckBox.isChecked()) {
            snoozeWheel.setItemColor(ThemeColors.themeTextColor);
        } else {
            snoozeWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * selectedSnoozeIndex is 0..11 into snoozeOptions, or -1 for no snooze.
     */
    public interface OnSnoozeSelectListener {
        void onSnoozeSelected(int selectedSnoozeIndex);
    }

    public void setOnSnoozeListener(OnSnoozeSelectListener listener) {
        snoozeListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelLayout || v == skipLayout) {
            dismiss();
        } else if (v == submitLayout) {
            if (snoozeListener != null) {
                if (!snoozeCheckBox.isChecked()) {
                    snoozeListener.onSnoozeSelected(-1);
                } else {
                    snoozeListener.onSnoozeSelected(snoozeWheel.getCurrentItem());
                }
            }
            dismiss();
        } else if (v == snoozeLayout) {
            snoozeCheckBox.setChecked(!snoozeCheckBox.isChecked());
            updateWheelColor();
        }
    }
}
