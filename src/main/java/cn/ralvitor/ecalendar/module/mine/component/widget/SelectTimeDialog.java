/*
 * Lets the user pick one of four fixed times on a cyclic wheel, in a full-width dialog pinned to
 * the bottom of the screen. The wheel reports each move to onChanged, which stores the index.
 * Confirming passes the time at that index to the registered listener and then closes the dialog,
 * and cancelling only closes it.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

/**
 * 选择时间的弹窗
 */
public class SelectTimeDialog extends BaseDialog implements OnWheelChangedListener {
    @BindView(R.id.wv_snooze)
    WheelView  mWvSnooze;
    @BindView(R.id.dialog_icon_close)
    TextView   mDialogIconClose;
    @BindView(R.id.dialog_icon_sure)
    TextView   mDialogIconSure;
    /**
     * The wheel adapter shows this array, and the confirm handler indexes it with selectedIndex,
     * so both rely on the same order.
     */
    String[]   timeOptions   = {"06:00", "07:00", "08:00", "09:00"};
    /**
     * Changed only through onChanged, which receives the wheel's new item index.
     */
    int        selectedIndex = 0;
    OnTimeSelectedListener listener;

    public SelectTimeDialog(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_message_time, null, false);
        ButterKnife.bind(this, v);
        setContentView(v);
        setupViews();
    }

    private void setupViews() {
        applyTheme();
        mWvSnooze.addChangingListener(this);
        mWvSnooze.setVisibleItems(4);
        mWvSnooze.setCyclic(true);
        mWvSnooze.setAdapter(new ArrayWheelAdapter<>(timeOptions));
        mWvSnooze.setCurrentItem(2);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    /**
     * Reads ThemeColors at the moment of the call, so the colours reflect the theme only as of
     * each call.
     */
    public void applyTheme() {
        mWvSnooze.setItemColor(ThemeColors.themeColor);
        mDialogIconClose.setBackgroundColor(ThemeColors.themeBackgroundColor);
        mDialogIconSure.setBackgroundColor(ThemeColors.themeBackgroundColor);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window w = getWindow();
        if (w != null) {
            Display display = w.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = w.getAttributes();
            // Full display width together with bottom gravity turns the dialog into a sheet along
            // the bottom edge.
            p.width = display.getWidth();
            p.gravity = Gravity.BOTTOM;
            w.setAttributes(p);
        }
    }

    @OnClick({R.id.dialog_select_city_cancel, R.id.dialog_select_city_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_select_city_cancel:
                dismiss();
                break;
            case R.id.dialog_select_city_ok:
                // The length check keeps an index at or past the array end from throwing. With no
                // listener set, the dialog still closes.
                if (listener != null && selectedIndex < timeOptions.length) {
                    listener.onTimeSelected(timeOptions[selectedIndex]);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the new index is kept; oldValue is ignored.
        selectedIndex = newValue;
    }

    /**
     * Receives the chosen entry from timeOptions as an "HH:mm" string.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }
}
