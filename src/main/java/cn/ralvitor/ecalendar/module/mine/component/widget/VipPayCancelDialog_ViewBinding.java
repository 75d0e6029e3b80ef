/*
 * Wires the cancel dialog's two texts to its onViewClicked handler and undoes that wiring in
 * unbind. The constructor must run against the inflated dialog view before any tap is routed, and
 * unbind may run only once.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipPayCancelDialog_ViewBinding implements Unbinder {
    private VipPayCancelDialog target;

    private View cancelTxt;
    private View continueTxt;

    public VipPayCancelDialog_ViewBinding(VipPayCancelDialog target, View view) {
        this.target = target;

        View view1;
        // findRequiredView fails with the quoted description when the id is not found in the view,
        // so both ids must exist in the layout.
        view1 = Utils.findRequiredView(view, R.id.pay_cancel_txt, "method 'onViewClicked'");
        cancelTxt = view1;
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // calls onViewClicked once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Captures the constructor's target parameter rather than the field, which is why
                // unbind also removes the listeners.
                target.onViewClicked(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.pay_continue_txt, "method 'onViewClicked'");
        continueTxt = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of passing quietly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelTxt.setOnClickListener(null);
        cancelTxt = null;
        continueTxt.setOnClickListener(null);
        continueTxt = null;
    }
}
