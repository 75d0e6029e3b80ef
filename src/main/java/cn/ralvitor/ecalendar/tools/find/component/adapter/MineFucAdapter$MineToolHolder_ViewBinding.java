/*
 * Fills the three view fields of a MineToolHolder from its row view and clears them again. The
 * constructor does the lookups, and unbind undoes them once.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class MineFucAdapter$MineToolHolder_ViewBinding implements Unbinder {
    private MineFucAdapter.MineToolHolder target;

    public MineFucAdapter$MineToolHolder_ViewBinding(MineFucAdapter.MineToolHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is absent or the view is not of the given
        // class, so the row layout must hold all three views.
        target.mFucAdLayout = Utils.findRequiredViewAsType(source, R.id.fuc_ad_layout, "field 'mFucAdLayout'", ETADLayout.class);
        target.mFucImg = Utils.findRequiredViewAsType(source, R.id.fuc_img, "field 'mFucImg'", ETNetworkImageView.class);
        target.mFucTitleTxt = Utils.findRequiredViewAsType(source, R.id.fuc_title_txt, "field 'mFucTitleTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        MineFucAdapter.MineToolHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFucAdLayout = null;
        target.mFucImg = null;
        target.mFucTitleTxt = null;
    }
}
