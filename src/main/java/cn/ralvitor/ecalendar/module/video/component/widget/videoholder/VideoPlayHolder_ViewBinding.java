/*
 * Assigns each @BindView field of VideoPlayHolder by looking up its id in the row view and casting
 * the result, and sets all of those fields back to null on unbind. The constructor does every
 * lookup at once, so a layout that lacks any id fails there rather than on later use. Each binding
 * can be unbound only once.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.verticalbanner.RollingLayout;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.component.widget.videoheart.HeartRelativeLayout;
import cn.ralvitor.ecalendar.play.R;

import com.airbnb.lottie.LottieAnimationView;

public class VideoPlayHolder_ViewBinding implements Unbinder {
    private VideoPlayHolder target;

    /**
     * Each findRequired call throws if the id is absent or the view has the wrong type; the quoted
     * text names the field in that error.
     */
    public VideoPlayHolder_ViewBinding(VideoPlayHolder target, View source) {
        this.target = target;

        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoPlayView.class);
        target.mRollingLayout = Utils.findRequiredViewAsType(source, R.id.video_rolling_view, "field 'mRollingLayout'", RollingLayout.class);
        target.mHeartLayout = Utils.findRequiredViewAsType(source, R.id.video_heart_layout, "field 'mHeartLayout'", HeartRelativeLayout.class);
        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_title_txt, "field 'mTitleTxt'", TextView.class);
        target.mPraiseImg = Utils.findRequiredViewAsType(source, R.id.video_praise_img, "field 'mPraiseImg'", ImageView.class);
        target.mVideoPraiseLayout = Utils.findRequiredViewAsType(source, R.id.video_praise_layout, "field 'mVideoPraiseLayout'", RelativeLayout.class);
        target.mPraiseTxt = Utils.findRequiredViewAsType(source, R.id.video_praise_txt, "field 'mPraiseTxt'", TextView.class);
        target.mPraiseAnimView = Utils.findRequiredViewAsType(source, R.id.video_praise_anim_view, "field 'mPraiseAnimView'", LottieAnimationView.class);
        target.mCommentTxt = Utils.findRequiredViewAsType(source, R.id.video_comment_txt, "field 'mCommentTxt'", TextView.class);
        target.mShareTxt = Utils.findRequiredViewAsType(source, R.id.video_share_txt, "field 'mShareTxt'", TextView.class);
        target.mAdActionTxt = Utils.findRequiredViewAsType(source, R.id.video_ad_action_txt, "field 'mAdActionTxt'", TextView.class);
        // The bottom view is kept as a plain View, so no type check or cast applies to it.
        target.mVideoBottomView = Utils.findRequiredView(source, R.id.video_bottom_view, "field 'mVideoBottomView'");
        target.mOperateLayout = Utils.findRequiredViewAsType(source, R.id.video_operate_layout, "field 'mOperateLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoPlayHolder target = this.target;
        // A second unbind throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the row's views, so the holder must
        // not touch them afterwards.
        target.mVideoView = null;
        target.mRollingLayout = null;
        target.mHeartLayout = null;
        target.mTitleTxt = null;
        target.mPraiseImg = null;
        target.mVideoPraiseLayout = null;
        target.mPraiseTxt = null;
        target.mPraiseAnimView = null;
        target.mCommentTxt = null;
        target.mShareTxt = null;
        target.mAdActionTxt = null;
        target.mVideoBottomView = null;
        target.mOperateLayout = null;
    }
}
