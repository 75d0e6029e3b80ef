/*
 * Binds MainYunShiFragment's container and scroll view fields to the inflated layout. Binding
 * throws if either id is missing or the view has the wrong type. unbind nulls the target before
 * clearing both fields, so it can run only once, and a second call throws.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;

public class MainYunShiFragment_ViewBinding implements Unbinder {
    private MainYunShiFragment target;

    @UiThread public MainYunShiFragment_ViewBinding(MainYunShiFragment target, View source) {
        this.target = target;

        target.mYunShiLayout = Utils.findRequiredViewAsType(source, R.id.yun_shi_layout, "field 'mYunShiLayout'", LinearLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ObservableScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainYunShiFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mYunShiLayout = null;
        target.mScrollView = null;
    }
}
