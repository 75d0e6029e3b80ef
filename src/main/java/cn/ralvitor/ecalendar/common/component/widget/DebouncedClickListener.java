/*
 * Lets onDebouncedClick run at most once per 500 ms and drops the clicks that come in between.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.view.View;

/**
 * 防抖动点击事件监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;
    private long interval = 500;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > interval) {
            onDebouncedClick(v);
            // Only forwarded clicks restart the window, so dropped taps never extend it.
            lastClickTime = currentTimeMillis;
        }
    }

    protected abstract void onDebouncedClick(View v);
}
