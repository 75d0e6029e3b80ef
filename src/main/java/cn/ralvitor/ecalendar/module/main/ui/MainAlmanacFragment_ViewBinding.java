/*
 * Binds MainAlmanacFragment's container field to its view and clears it on unbind. The lookup
 * throws if the layout lacks that id or the view is not a LinearLayout. unbind nulls the target
 * first, so a second call throws.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MainAlmanacFragment_ViewBinding implements Unbinder {
    private MainAlmanacFragment target;

    @UiThread public MainAlmanacFragment_ViewBinding(MainAlmanacFragment target, View source) {
        this.target = target;

        target.mAlmanacLayout = Utils.findRequiredViewAsType(source, R.id.almanac_layout, "field 'mAlmanacLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainAlmanacFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAlmanacLayout = null;
    }
}
