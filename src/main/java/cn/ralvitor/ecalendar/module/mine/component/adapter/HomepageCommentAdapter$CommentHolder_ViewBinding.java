/*
 * Binds each view field of a comment row holder to its child view in the inflated row, and clears
 * those fields again on unbind. The constructor does every lookup at once, so a missing id or a
 * view of the wrong type fails when the holder is built rather than when a row is first bound.
 * unbind may be called once: the target reference is dropped first, so a second call throws.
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

public class HomepageCommentAdapter$CommentHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind and is null afterwards, which is how a repeated unbind
     * is detected.
     */
    private HomepageCommentAdapter.CommentHolder target;

    public HomepageCommentAdapter$CommentHolder_ViewBinding(HomepageCommentAdapter.CommentHolder target, View source) {
        this.target = target;


        // The quoted field name only feeds the error message that findRequiredViewAsType raises
        // when the id is absent or the view is not a RoundedImageView.
        target.mAvatarImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field \'mAvatarImg\'", RoundedImageView.class);

        target.mNickTxt = Utils.findRequiredViewAsType(source, R.id.nick_txt, "field \'mNickTxt\'", TextView.class);

        target.mTimeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field \'mTimeTxt\'", TextView.class);

        target.mPraiseNumTxt = Utils.findRequiredViewAsType(source, R.id.praise_num_txt, "field \'mPraiseNumTxt\'", TextView.class);

        target.mCommentTxt = Utils.findRequiredViewAsType(source, R.id.comment_txt, "field \'mCommentTxt\'", TextView.class);

        target.mContentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field \'mContentTxt\'", TextView.class);

        target.mImagesLayout = Utils.findRequiredViewAsType(source, R.id.comment_img_layout, "field \'mImagesLayout\'", LinearLayout.class);

        target.mMedalView = Utils.findRequiredViewAsType(source, R.id.medal_view, "field \'mMedalView\'", MedalView.class);

        target.mVipImg = Utils.findRequiredViewAsType(source, R.id.vip_img, "field 'mVipImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        HomepageCommentAdapter.CommentHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;





        target.mAvatarImg = null;

        target.mNickTxt = null;

        target.mTimeTxt = null;

        target.mPraiseNumTxt = null;

        target.mCommentTxt = null;

        target.mContentTxt = null;

        target.mImagesLayout = null;

        target.mMedalView = null;

        target.mVipImg = null;
    }
}
