/*
 * Wires the views of one VideoRecAdapter.VideoRecHolder cell. The constructor resolves five ids
 * from the cell's root view, casts them to their widget types and stores them in the holder, and
 * unbind sets those five fields back to null. mAdLayout is looked up by video_layout, so the view
 * with that id in the cell layout must be an ETADLayout.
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

public class VideoRecAdapter$VideoRecHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind. A second unbind call sees the null and throws.
     */
    private VideoRecAdapter.VideoRecHolder target;

    public VideoRecAdapter$VideoRecHolder_ViewBinding(VideoRecAdapter.VideoRecHolder target, View source) {
        this.target = target;

        target.mVideoPlayLayout =
                Utils.findRequiredViewAsType(source, R.id.video_play_layout, "field 'mVideoPlayLayout'",
                        FrameLayout.class);
        target.mVideoPlayImg = Utils.findRequiredViewAsType(source, R.id.video_play_img, "field 'mVideoPlayImg'",
                ImageView.class);
        target.mVideoImg =
                Utils.findRequiredViewAsType(source, R.id.video_img, "field 'mVideoImg'",
                        ETNetworkImageView.class);
        target.mVideoTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_title_txt, "field 'mVideoTitleTxt'",
                TextView.class);
        // The lookup throws unless the view with id video_layout is an ETADLayout.
        target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mAdLayout'",
                ETADLayout.class);
    }

    @Override
    public void unbind() {
        VideoRecAdapter.VideoRecHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mVideoPlayLayout = null;
        target.mVideoPlayImg = null;
        target.mVideoImg = null;
        target.mVideoTitleTxt = null;
        target.mAdLayout = null;
    }
}
