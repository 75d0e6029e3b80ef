/*
 * Butter Knife view binding for VipPrivilegeAdapter's PrivilegeHolder. The constructor finds the
 * row's icon and title views and stores them in the holder.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class VipPrivilegeAdapter$PrivilegeHolder_ViewBinding implements Unbinder {
    private VipPrivilegeAdapter.PrivilegeHolder target;


    public VipPrivilegeAdapter$PrivilegeHolder_ViewBinding(VipPrivilegeAdapter.PrivilegeHolder target, View source) {
        this.target = target;

        // Both lookups are required and throw if the id is missing or the view has another type.
        target.mPrivilegeImg = Utils.findRequiredViewAsType(source, R.id.privilege_img, "field 'mPrivilegeImg'", ImageView.class);
        target.mPrivilegeTxt = Utils.findRequiredViewAsType(source, R.id.privilege_txt, "field 'mPrivilegeTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        VipPrivilegeAdapter.PrivilegeHolder target = this.target;
        // A repeated unbind throws; otherwise both holder fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mPrivilegeImg = null;
        target.mPrivilegeTxt = null;
    }
}
