/*
 * Butter Knife view binding for PrivilegeDiscountAdapter's holder. The constructor fills the
 * holder's image, name, price and original-price views from the row, and unbind nulls them again.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class PrivilegeDiscountAdapter$PrivilegeDiscountHolder_ViewBinding implements Unbinder {
    private PrivilegeDiscountAdapter.PrivilegeDiscountHolder target;


    public PrivilegeDiscountAdapter$PrivilegeDiscountHolder_ViewBinding(PrivilegeDiscountAdapter.PrivilegeDiscountHolder target, View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or holds a view of another type, so
        // the layout must contain all four views.
        target.mPrivilegeImg = Utils.findRequiredViewAsType(source, R.id.privilege_img, "field 'mPrivilegeImg'", ImageView.class);
        target.mPrivilegeTxt = Utils.findRequiredViewAsType(source, R.id.privilege_txt, "field 'mPrivilegeTxt'", TextView.class);
        target.mPrivilegePriceTxt = Utils.findRequiredViewAsType(source, R.id.privilege_price_txt, "field 'mPrivilegePriceTxt'", TextView.class);
        target.mPrivilegeOriginPriceTxt = Utils.findRequiredViewAsType(source, R.id.privilege_origin_price_txt, "field 'mPrivilegeOriginPriceTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        PrivilegeDiscountAdapter.PrivilegeDiscountHolder target = this.target;
        // unbind may run only once; a repeated call throws because target is already null.
        // Afterwards the holder's fields are null and must not be used.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mPrivilegeImg = null;
        target.mPrivilegeTxt = null;
        target.mPrivilegePriceTxt = null;
        target.mPrivilegeOriginPriceTxt = null;
    }
}
