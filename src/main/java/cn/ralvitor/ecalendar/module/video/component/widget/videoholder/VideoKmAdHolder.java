/*
 * Binds a video ad item of the full-screen list. The constructor wires the views through
 * ButterKnife and registers the holder with the adapter. bind fills the title texts, the video
 * path and the cover, and bindPartial refreshes only the title.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoAdapter;
import cn.ralvitor.ecalendar.module.video.component.widget.VideoPlayView;
import cn.ralvitor.ecalendar.module.video.component.widget.videoheart.HeartRelativeLayout;

import butterknife.ButterKnife;

/**
 * A video ad between the videos of the full-screen list: its video, title and action. The ad
 * network is not part of this build, so the ad shows what its item carries.
 */
public class VideoKmAdHolder extends BaseVideoHolder {
    public VideoPlayView mVideoView;
    public FrameLayout mVideoAdLayout;
    public HeartRelativeLayout mHeartLayout;
    public View mAdClickView;
    public TextView mTitleTxt;
    public TextView mAdActionTxt;
    public TextView mAdTitleTxt;
    public View mVideoBottomView;
    public ETNetworkImageView mAdIconImg;
    public ImageView mAdTagImg;
    public ETNetworkImageView mVideoCompleteLogoImg;
    public TextView mVideoCompleteTitleTxt;
    public TextView mVideoCompleteDescTxt;
    public TextView mVideoCompleteActionTxt;
    public TextView mVideoCompletePlayTxt;
    public LinearLayout mVideoCompleteLayout;
    public LinearLayout mVideoAdInfoLayout;

    private final VideoAdapter videoAdapter;

    public VideoKmAdHolder(VideoAdapter adapter, View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(itemView, listener);
        ButterKnife.bind(this, itemView);
        videoAdapter = adapter;
        // Each construction adds this holder once to the list the adapter returns from
        // getKmAdHolders.
        videoAdapter.getKmAdHolders().add(this);
    }

    public void bind(VideoKmAdHolder holder, VideoBean bean, int position) {
        // Works on the holder passed in, which need not be this one. A null holder or item leaves
        // the views as they were.
        if (holder == null || bean == null) {
            return;
        }
        holder.mTitleTxt.setText(bean.title);
        holder.mAdTitleTxt.setText(bean.title);
        holder.mVideoCompleteTitleTxt.setText(bean.title);
        // The end card is hidden at bind time, and double taps are turned off, so two taps on the
        // ad make no heart and no praise.
        holder.mVideoCompleteLayout.setVisibility(View.GONE);
        holder.mHeartLayout.setEnableDoubleClick(false);
        holder.mVideoView.setRepeatMode(2);
        // An empty play_url skips setVideoPath, so the view keeps any path it had before. The
        // cover is set either way, centre-cropped.
        if (!TextUtils.isEmpty(bean.play_url)) {
            holder.mVideoView.setVideoPath(bean.play_url);
        }
        holder.mVideoView.setCoverImage(bean.img_url, ImageView.ScaleType.CENTER_CROP, true);
    }

    /** Only the title changes in place. */
    public void bindPartial(VideoKmAdHolder holder, VideoBean bean, int position, int msgType) {
        if (holder != null && bean != null) {
            holder.mTitleTxt.setText(bean.title);
        }
    }
}
