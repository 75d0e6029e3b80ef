/*
 * Connects the privilege dialog's five bound fields and its two clickable views. The constructor
 * fills the fields from the inflated view and points taps on the action text and the close image
 * to onViewClicked. unbind clears the fields and the listeners again. The constructor must find
 * every id, since a missing view or a wrong type fails the binding.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipPrivilegeDialog_ViewBinding implements Unbinder {
    private VipPrivilegeDialog target;

    private View actTxtView;
    private View closeImgView;

    public VipPrivilegeDialog_ViewBinding(VipPrivilegeDialog target, View view) {
        this.target = target;

        View view1;
        target.mPrivilegeTitleTxt = Utils.findRequiredViewAsType(view, R.id.privilege_title_txt, "field 'mPrivilegeTitleTxt'", TextView.class);
        target.mPrivilegeContentTxt = Utils.findRequiredViewAsType(view, R.id.privilege_content_txt, "field 'mPrivilegeContentTxt'", TextView.class);
        target.mPrivilegeContentLayout = Utils.findRequiredViewAsType(view, R.id.privilege_content_layout, "field 'mPrivilegeContentLayout'", LinearLayout.class);
        // The action text is both a bound field and a click source. It is looked up once and then
        // cast, and the description names both uses for the error message.
        view1 = Utils.findRequiredView(view, R.id.privilege_act_txt, "field 'mPrivilegeActTxt' and method 'onViewClicked'");
        target.mPrivilegeActTxt = Utils.castView(view1, R.id.privilege_act_txt, "field 'mPrivilegeActTxt'", TextView.class);
        actTxtView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mPrivilegeRecyclerView = Utils.findRequiredViewAsType(view, R.id.privilege_recycler_view, "field 'mPrivilegeRecyclerView'", RecyclerView.class);
        view1 = Utils.findRequiredView(view, R.id.privilege_close_img, "method 'onViewClicked'");
        closeImgView = view1;
        // Both listeners call the same handler, which tells the two views apart by id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the dialog's fields can still be cleared after this.target is
        // nulled; a second unbind throws.
        VipPrivilegeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPrivilegeTitleTxt = null;
        target.mPrivilegeContentTxt = null;
        target.mPrivilegeContentLayout = null;
        target.mPrivilegeActTxt = null;
        target.mPrivilegeRecyclerView = null;

        // Removing the listeners releases the dialog captured by each click handler.
        actTxtView.setOnClickListener(null);
        actTxtView = null;
        closeImgView.setOnClickListener(null);
        closeImgView = null;
    }
}
