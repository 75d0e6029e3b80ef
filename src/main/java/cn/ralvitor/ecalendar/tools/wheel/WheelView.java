package cn.ralvitor.ecalendar.tools.wheel;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A scrolling wheel of adapter items, built on the platform NumberPicker; the current item is an
 * index into the adapter. A label is shown after each item; a cyclic wheel wraps around.
 */
public class WheelView extends NumberPicker {
    private WheelAdapter adapter;
    private String label = "";
    private boolean cyclic = false;
    private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<>();
    /** Also told when setCurrentItem moves the wheel; the others only when it is scrolled. */
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener l : new ArrayList<>(listeners)) {
                    l.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        refreshItems();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        refreshItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /** NumberPicker always shows three rows. */
    public void setVisibleItems(int count) {
    }

    /** The hour wheel uses the same look as the others. */
    public void setHourStyle() {
    }

    public void setItemColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
        changingListeners.add(listener);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Moves to the item and, when it changes, tells the changing listeners. */
    public void setCurrentItem(int index) {
        if (index >= getMinValue() && index <= getMaxValue()) {
            int old = getValue();
            setValue(index);
            if (old != index) {
                for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                    l.onChanged(this, old, index);
                }
            }
        }
    }

    private void refreshItems() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = adapter.getItem(i) + label;
        }
        int current = Math.min(getValue(), values.length - 1);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(current);
        setWrapSelectorWheel(cyclic);
    }
}
