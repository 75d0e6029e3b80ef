/*
 * Wires the views of one VideoListAdapter.VideoListHolder row in the same way as the ad-row
 * binding, but it adds the play container FrameLayout and leaves out the ad icon. The constructor
 * resolves and casts seven ids, and unbind sets the same seven fields to null. Lookups run once
 * per holder, so a layout that lacks any of these ids fails when the holder is built, not when a
 * row is bound.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class VideoListAdapter$VideoListHolder_ViewBinding implements Unbinder {
    /**
     * Not null from construction until the first unbind. unbind uses the null state to refuse a
     * second call.
     */
    private VideoListAdapter.VideoListHolder target;

    public VideoListAdapter$VideoListHolder_ViewBinding(VideoListAdapter.VideoListHolder target, View source) {
        this.target = target;

        // mVideoPlayLayout is the only public field bound here, so code outside the holder can
        // reach the play container.
        target.mVideoPlayLayout =
                Utils.findRequiredViewAsType(source, R.id.video_play_layout, "field 'mVideoPlayLayout'",
                        FrameLayout.class);
        target.mVideoCoverImg =
                Utils.findRequiredViewAsType(source, R.id.video_cover_img, "field 'mVideoCoverImg'",
                        ETNetworkImageView.class);
        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_title_txt, "field 'mTitleTxt'",
                TextView.class);
        target.mPlayTxt = Utils.findRequiredViewAsType(source, R.id.video_play_txt, "field 'mPlayTxt'",
                TextView.class);
        target.mPraiseTxt = Utils.findRequiredViewAsType(source, R.id.video_praise_txt, "field 'mPraiseTxt'",
                TextView.class);
        target.mAdDownloadImg = Utils.findRequiredViewAsType(source, R.id.video_ad_download_img, "field 'mAdDownloadImg'",
                ImageView.class);
        target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.video_ad_layout, "field 'mAdLayout'",
                ETADLayout.class);
    }

    @Override
    public void unbind() {
        VideoListAdapter.VideoListHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so any later call to unbind hits
        // the exception above.
        this.target = null;

        target.mVideoPlayLayout = null;
        target.mVideoCoverImg = null;
        target.mTitleTxt = null;
        target.mPlayTxt = null;
        target.mPraiseTxt = null;
        target.mAdDownloadImg = null;
        target.mAdLayout = null;
    }
}
