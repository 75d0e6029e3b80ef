/*
 * Binds the fan row holder's view fields to the child views of an inflated row by id, and clears
 * them on unbind. Every lookup is required, so a layout that lacks one of these ids, or holds a
 * view of another type there, fails while the holder is being created. unbind may run only once:
 * the stored target is nulled first, so a second call throws.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;

public class HomepageFansAdapter$FansHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; the null check in unbind relies on this.
     */
    private HomepageFansAdapter.FansHolder target;

    public HomepageFansAdapter$FansHolder_ViewBinding(HomepageFansAdapter.FansHolder target, View source) {
        this.target = target;


        target.mAvatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field \'mAvatarImg\'", RoundedImageView.class);

        target.mNickTxt = Utils.findRequiredViewAsType(source, R.id.nick_txt, "field \'mNickTxt\'", TextView.class);

        target.mContentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field \'mContentTxt\'", TextView.class);

        target.mFollowStatusImg = Utils.findRequiredViewAsType(source, R.id.follow_status_img, "field \'mFollowStatusImg\'", ImageView.class);

        target.mFollowStatusTxt = Utils.findRequiredViewAsType(source, R.id.follow_status_txt, "field \'mFollowStatusTxt\'", TextView.class);

        target.mFollowStatusLayout = Utils.findRequiredViewAsType(source, R.id.follow_status_layout, "field \'mFollowStatusLayout\'", LinearLayout.class);
        // The medal view and VIP icon are looked up the same way; their field names appear only in
        // the error message.
        target.mMedalView = Utils.findRequiredViewAsType(source, R.id.medal_view, "field 'mMedalView'", MedalView.class);
        target.mVipImg = Utils.findRequiredViewAsType(source, R.id.vip_img, "field 'mVipImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        HomepageFansAdapter.FansHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;





        target.mAvatarImg = null;

        target.mNickTxt = null;

        target.mContentTxt = null;

        target.mFollowStatusImg = null;

        target.mFollowStatusTxt = null;

        target.mFollowStatusLayout = null;
        target.mMedalView = null;
        target.mVipImg = null;
    }
}
