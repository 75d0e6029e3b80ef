/*
 * Binds TodayActivity's unlock view and today layout fields, throwing at bind time if either id is
 * missing or has another type. unbind clears the target first, so a second call throws, and then
 * nulls both fields.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.module.main.component.widget.MainTodayLayout;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.remind.UnLockView;

public class TodayActivity_ViewBinding implements Unbinder {
    private TodayActivity target;

    @UiThread public TodayActivity_ViewBinding(TodayActivity target, View source) {
        this.target = target;

        target.mUnLockView = Utils.findRequiredViewAsType(source, R.id.unlock_layout, "field 'mUnLockView'", UnLockView.class);
        target.mTodayLayout = Utils.findRequiredViewAsType(source, R.id.today_layout, "field 'mTodayLayout'", MainTodayLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TodayActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mUnLockView = null;
        target.mTodayLayout = null;
    }
}
