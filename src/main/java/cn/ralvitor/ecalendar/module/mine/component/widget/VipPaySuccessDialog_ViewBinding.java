/*
 * Binds the success dialog's date text field and routes taps on its action text to onViewClicked.
 * unbind reverses both and may run only once.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipPaySuccessDialog_ViewBinding implements Unbinder {
    private VipPaySuccessDialog target;

    private View actTxt;

    public VipPaySuccessDialog_ViewBinding(VipPaySuccessDialog target, View view) {
        this.target = target;

        View view1;
        // Looks up the view and checks that it is a TextView, failing with the quoted field
        // description if either check fails.
        target.mPaySuccessDateTxt = Utils.findRequiredViewAsType(view, R.id.pay_success_date_txt, "field 'mPaySuccessDateTxt'", TextView.class);
        view1 = Utils.findRequiredView(view, R.id.pay_success_act_txt, "method 'onViewClicked'");
        actTxt = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Kept in a local so the dialog's bound field can still be cleared after this.target is
        // nulled.
        VipPaySuccessDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPaySuccessDateTxt = null;

        // Removing the listener drops the dialog reference held by the click handler.
        actTxt.setOnClickListener(null);
        actTxt = null;
    }
}
