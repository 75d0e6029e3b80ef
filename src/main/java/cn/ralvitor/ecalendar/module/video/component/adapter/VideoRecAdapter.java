/*
 * Feeds a RecyclerView of recommended-video cells that all use one holder type. Each "post" bean
 * gets its title, its cover image and a cell of fixed size coverWidth by coverHeight. Any other
 * bean is collapsed to zero width. Only the cell at position 0 requests a missing play url, which
 * the request writes back into the bean, while every other post cell has its play container
 * emptied. Every cell also gets ad-tracking parameters on its ETADLayout with pos "feed".
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoPathBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.callback.RequestCallback;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import org.json.JSONObject;

public class VideoRecAdapter extends BaseRecyclerAdapter<VideoBean> {
    /**
     * Cell width for post beans, computed once in the constructor.
     */
    private int coverWidth;
    /**
     * Cell height for every bean, 1.34 times the width.
     */
    private int coverHeight;

    /**
     * Used only by the holder at position 0 to fetch a missing play url.
     */
    private VideoRepository videoPathManager = new VideoRepository();

    public VideoRecAdapter(Context context) {
        super(context);
        // Example: a 1080-pixel screen with the dimension at 98 pixels gives (1080 - 98) / 2.5 =
        // 392.8, truncated to 392. The height is then 392 * 1.34 = 525.28, truncated to 525.
        coverWidth = (int) ((ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_98px)) /
                2.5f);
        coverHeight = (int) (coverWidth * 1.34f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so onBindViewHolder can cast every holder without checking.
        return new VideoRecHolder(inflater.inflate(R.layout.item_view_video_rec_item, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes position is within getItems(); a null list or an out-of-range position throws
        // here.
        bindVideoRecHolder((VideoRecHolder) holder, getItems().get(position), position);
    }

    private void bindVideoRecHolder(VideoRecHolder holder, VideoBean item, int position) {
        if (holder != null && item != null) {
            // Title and image are set only for "post" beans. Other beans keep whatever a recycled
            // holder last showed, but they are collapsed below.
            if (StringUtils.isEqual(item.action_type, "post")) {
                holder.mVideoTitleTxt.setText(item.title);
                // Only position 0 triggers the url request and leaves mVideoPlayLayout untouched.
                if (position == 0) {
                    holder.mVideoImg.setVisibility(View.VISIBLE);
                    holder.mVideoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.mVideoImg.loadImage(item.img_url, -1);
                    /* 没有videoPath才去请求 */
                    if (StringUtils.isEmptyOrNull(item.play_url)) {
                        holder.requestVideoPath(item);
                    }
                } else {
                    // Empties the play container, so any child views placed there while this
                    // holder showed another item are removed.
                    holder.mVideoPlayLayout.removeAllViews();
                    // Made visible on every bind, so a recycled holder always shows the cover.
                    holder.mVideoImg.setVisibility(View.VISIBLE);
                    holder.mVideoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.mVideoImg.loadImage(item.img_url, -1);
                }
            }

            try {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (StringUtils.isEqual(item.action_type, "post")) {
                    lp.width = coverWidth;
                    lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_6px);
                } else {
                    // Non-post beans get zero width and no margin, so they take no space even
                    // though they are still bound.
                    lp.width = 0;
                    lp.rightMargin = 0;
                }
                // The height is set for every bean, including the collapsed ones.
                lp.height = coverHeight;
                holder.itemView.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

            // This is a separate try block, so a content_model that fails to parse as JSON does
            // not undo the sizing above.
            try {
                holder.mAdLayout.setEventParams(item.item_id, 60, 0);
                JSONObject posArgs = new JSONObject();
                posArgs.put("pos", "feed");
                holder.mAdLayout.setPosInfo(new JSONObject(item.content_model + "") + "", "", posArgs.toString());
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    public class VideoRecHolder extends ItemViewHolder {
        @BindView(R.id.video_play_layout)
        public FrameLayout mVideoPlayLayout;
        @BindView(R.id.video_play_img)
        public ImageView mVideoPlayImg;
        @BindView(R.id.video_img)
        ETNetworkImageView mVideoImg;

        @BindView(R.id.video_title_txt)
        TextView mVideoTitleTxt;
        @BindView(R.id.video_layout)
        ETADLayout mAdLayout;

        /**
         * Nothing is sized here. This adapter sets the cell size on each bind instead.
         */
        public VideoRecHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            // Fills the annotated fields from the cell view, so no field is usable until this
            // returns.
            ButterKnife.bind(this, itemView);
        }

        /**
         * The same path request as in the list holder. A non-null VideoPathBean passed to
         * onFailure with a non-empty url fills play_url, and in every other case the bean is left
         * unchanged.
         */
        public void requestVideoPath(VideoBean item) {
            Logger.debug("Current video path is empty, so request new path now!");
            videoPathManager.requestVideoPath(item.post_id, new RequestCallback.EmptyListener() {

                @Override
                public void onFailure(Object t) {
                    if (t != null) {
                        VideoPathBean videoPathBean = (VideoPathBean) t;
                        if (videoPathBean.data != null && !StringUtils.isEmptyOrNull(videoPathBean.data.url)) {
                            item.play_url = videoPathBean.data.url;
                        }
                    }
                }

                @Override
                public void onCancel(Object t) {
                }
            });
        }
    }
}
