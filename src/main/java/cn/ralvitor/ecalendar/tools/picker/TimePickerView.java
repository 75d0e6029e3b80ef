/*
 * Lays out two cyclic wheels side by side at equal width, one with values 00-23 and one with
 * 00-59. Any change on either wheel reports the current items of both wheels to the listener as
 * hour and minute. The starting hour and minute are used directly as item indexes, which works
 * because each adapter starts at 0, so item i is the value i.
 */
package cn.ralvitor.ecalendar.tools.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

/**
 * An hour and a minute wheel.
 */
public class TimePickerView {

    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    private final LinearLayout root;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private OnTimeChangedListener listener;

    public TimePickerView(Context context, int hour, int minute) {
        root = new LinearLayout(context);
        hourWheel = new WheelView(context);
        hourWheel.setCyclic(true);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCurrentItem(hour);
        minuteWheel = new WheelView(context);
        minuteWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCurrentItem(minute);
        root.addView(hourWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(minuteWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (listener != null) {
                    // Both wheels are read here instead of using newValue, so every report pairs
                    // the current hour with the current minute, whichever wheel moved.
                    listener.onTimeChanged(hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
                }
            }
        };
        hourWheel.addChangedListener(wheelListener);
        minuteWheel.addChangedListener(wheelListener);
    }

    public View getView() {
        return root;
    }

    /**
     * Only one listener is kept; a new one replaces the old. Returning this lets the call be
     * chained after the constructor.
     */
    public TimePickerView setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
        return this;
    }
}
