/*
 * Wires the views of one VideoListAdapter.VideoAdHolder row. The constructor finds seven child
 * views of the row's root by id, casts each one to its widget type and stores it in a field of the
 * holder. unbind sets those fields back to null. The holder must not read those fields after
 * unbind, and a binding can be unbound only once.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class VideoListAdapter$VideoAdHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value here is what marks the binding as
     * already released.
     */
    private VideoListAdapter.VideoAdHolder target;

    public VideoListAdapter$VideoAdHolder_ViewBinding(VideoListAdapter.VideoAdHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the inflated layout or if the view is not
        // of the given class. The quoted field text only names the field in that error message.
        target.mCoverImg =
                Utils.findRequiredViewAsType(source, R.id.video_cover_img, "field 'mCoverImg'",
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
        target.mAdIconImg = Utils.findRequiredViewAsType(source, R.id.video_ad_icon_img, "field 'mAdIconImg'",
                ETNetworkImageView.class);
    }

    @Override
    public void unbind() {
        VideoListAdapter.VideoAdHolder target = this.target;
        // A second call to unbind ends here and throws, so it does not pass as a silent no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCoverImg = null;
        target.mTitleTxt = null;
        target.mPlayTxt = null;
        target.mPraiseTxt = null;
        target.mAdDownloadImg = null;
        target.mAdLayout = null;
        target.mAdIconImg = null;
    }
}
