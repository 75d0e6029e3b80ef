/*
 * Binds the views of an inflated layout into the fields of a VideoKmAdHolder and later clears
 * them. The constructor looks up each view by resource id under the given root and writes it
 * straight into the holder, so the holder's fields are ready as soon as construction returns.
 * unbind undoes this by first dropping its own holder reference and then nulling every field it
 * filled. That reference is the only state kept, and it marks whether bindings are still live, so
 * unbind can succeed just once per instance.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.component.widget.videoheart.HeartRelativeLayout;
import cn.ralvitor.ecalendar.play.R;

public class VideoKmAdHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind runs; unbind uses a null value to detect a repeated
     * call.
     */
    private VideoKmAdHolder holder;

    /**
     * The source must contain all seventeen ids looked up below; a lookup throws if its id is
     * absent or its view is not of the requested class.
     */
    public VideoKmAdHolder_ViewBinding(VideoKmAdHolder holder, View source) {
        this.holder = holder;
        // The quoted string only names the target field in the error message when the lookup
        // fails.
        holder.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoPlayView.class);
        holder.mVideoAdLayout = Utils.findRequiredViewAsType(source, R.id.video_ad_Layout, "field 'mVideoAdLayout'", FrameLayout.class);
        holder.mHeartLayout = Utils.findRequiredViewAsType(source, R.id.video_heart_layout, "field 'mHeartLayout'", HeartRelativeLayout.class);
        // No class is requested here or for mVideoBottomView, so both fields receive the view as a
        // plain View.
        holder.mAdClickView = Utils.findRequiredView(source, R.id.video_ad_click_layout, "field 'mAdClickView'");
        holder.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_title_txt, "field 'mTitleTxt'", TextView.class);
        holder.mAdActionTxt = Utils.findRequiredViewAsType(source, R.id.video_ad_action_txt, "field 'mAdActionTxt'", TextView.class);
        holder.mAdTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_ad_title_txt, "field 'mAdTitleTxt'", TextView.class);
        holder.mVideoBottomView = Utils.findRequiredView(source, R.id.video_bottom_view, "field 'mVideoBottomView'");
        holder.mAdIconImg = Utils.findRequiredViewAsType(source, R.id.video_ad_icon_img, "field 'mAdIconImg'", ETNetworkImageView.class);
        holder.mAdTagImg = Utils.findRequiredViewAsType(source, R.id.video_ad_tag_img, "field 'mAdTagImg'", ImageView.class);
        holder.mVideoCompleteLogoImg = Utils.findRequiredViewAsType(source, R.id.video_complete_logo_img, "field 'mVideoCompleteLogoImg'", ETNetworkImageView.class);
        holder.mVideoCompleteTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_complete_title_txt, "field 'mVideoCompleteTitleTxt'", TextView.class);
        holder.mVideoCompleteDescTxt = Utils.findRequiredViewAsType(source, R.id.video_complete_desc_txt, "field 'mVideoCompleteDescTxt'", TextView.class);
        holder.mVideoCompleteActionTxt = Utils.findRequiredViewAsType(source, R.id.video_complete_action_txt, "field 'mVideoCompleteActionTxt'", TextView.class);
        holder.mVideoCompletePlayTxt = Utils.findRequiredViewAsType(source, R.id.video_complete_play_txt, "field 'mVideoCompletePlayTxt'", TextView.class);
        holder.mVideoCompleteLayout = Utils.findRequiredViewAsType(source, R.id.video_complete_layout, "field 'mVideoCompleteLayout'", LinearLayout.class);
        holder.mVideoAdInfoLayout = Utils.findRequiredViewAsType(source, R.id.video_ad_info_layout, "field 'mVideoAdInfoLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Held in a local so the field can be cleared before the holder's views are released.
        VideoKmAdHolder holder = this.holder;
        // A second unbind reaches this check with a null holder and throws instead of silently
        // doing nothing.
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        // Clearing each field leaves the holder without references to the views it was bound to.
        holder.mVideoView = null;
        holder.mVideoAdLayout = null;
        holder.mHeartLayout = null;
        holder.mAdClickView = null;
        holder.mTitleTxt = null;
        holder.mAdActionTxt = null;
        holder.mAdTitleTxt = null;
        holder.mVideoBottomView = null;
        holder.mAdIconImg = null;
        holder.mAdTagImg = null;
        holder.mVideoCompleteLogoImg = null;
        holder.mVideoCompleteTitleTxt = null;
        holder.mVideoCompleteDescTxt = null;
        holder.mVideoCompleteActionTxt = null;
        holder.mVideoCompletePlayTxt = null;
        holder.mVideoCompleteLayout = null;
        holder.mVideoAdInfoLayout = null;
    }
}
