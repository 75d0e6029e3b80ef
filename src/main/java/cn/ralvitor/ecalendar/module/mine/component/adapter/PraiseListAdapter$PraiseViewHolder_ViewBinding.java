/*
 * Butter Knife view binding for PraiseListAdapter's row holder. The constructor finds each
 * annotated view in the inflated row and stores it in the holder's fields, and unbind later clears
 * them.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;

public class PraiseListAdapter$PraiseViewHolder_ViewBinding implements Unbinder {
    private PraiseListAdapter.PraiseViewHolder target;


    public PraiseListAdapter$PraiseViewHolder_ViewBinding(PraiseListAdapter.PraiseViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the row lacks the id or the view is not of the given
        // class. The quoted field name only appears in that error message.
        target.userHeadImg = Utils.findRequiredViewAsType(source, R.id.user_head_img, "field 'userHeadImg'", RoundedImageView.class);
        target.mVipImg = Utils.findRequiredViewAsType(source, R.id.vip_img, "field 'mVipImg'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.medalView = Utils.findRequiredViewAsType(source, R.id.medal_view, "field 'medalView'", MedalView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.imgDivider = Utils.findRequiredViewAsType(source, R.id.img_divider, "field 'imgDivider'", ImageView.class);
        target.ivGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'ivGender'", ImageView.class);
    }

    @Override
    public void unbind() {
        PraiseListAdapter.PraiseViewHolder target = this.target;
        // A second unbind call fails here because target was already set to null. Otherwise every
        // view field is nulled, so the holder no longer references the row's views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.userHeadImg = null;
        target.mVipImg = null;
        target.tvUserName = null;
        target.medalView = null;
        target.tvTime = null;
        target.imgDivider = null;
        target.ivGender = null;
    }
}
