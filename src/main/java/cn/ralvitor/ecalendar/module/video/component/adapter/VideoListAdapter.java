/*
 * Feeds a RecyclerView with video posts mixed with feed ads. The action_type of each VideoBean
 * decides its row type: "post" rows use VideoListHolder and all other rows use VideoAdHolder, and
 * both are sized to a height derived from the screen width. Binding fills in the counts, cover and
 * title, attaches a debounced click listener that reports the bound position to an
 * OnVideoClickListener, and sets ad-tracking parameters on the row's ETADLayout. A post row with
 * no play_url starts a path request that writes the url back into the bean. A "kuaima" ad row
 * loads its ad asynchronously and caches the first result on the bean so that later binds reuse
 * it.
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
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.callback.RequestCallback;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.component.widget.DebouncedClickListener;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;
import cn.ralvitor.ecalendar.custom.ad.KmFeedAdLoader;
import cn.ralvitor.ecalendar.custom.ad.KmFeedListener;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.video.model.VideoRepository;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;

import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter extends BaseRecyclerAdapter<VideoBean> {
    /**
     * Row height in pixels for both holder types, computed once in the constructor.
     */
    private int coverWidth;

    /**
     * Shared by every VideoListHolder for play-path requests.
     */
    private VideoRepository videoPathManager = new VideoRepository();

    /**
     * Receives clicks from ItemClickListener. While it is null, row clicks are ignored.
     */
    private OnVideoClickListener itemClickListener;

    private AdManager adManager;

    public void setOnItemClickListener(OnVideoClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public VideoListAdapter(Context context) {
        super(context);
        // Example: with a 1080-pixel screen and a dimension that resolves to 66 pixels, (1080 -
        // 66) * 0.8 = 811.2, which is truncated to 811.
        coverWidth = (int) ((ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_66px))
                * 0.8f);
        // The cast requires the context to be an EFragmentActivity. Any other Context throws
        // ClassCastException here.
        adManager = AdManager.getInstance((EFragmentActivity) context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 comes from getItemViewType for any item whose action_type is not "post". The
        // onItemClickListener passed to holders is the base adapter's field. It is separate from
        // the itemClickListener that setOnItemClickListener sets.
        if (viewType == 2) {
            return new VideoAdHolder(inflater.inflate(R.layout.item_video_list_ad_view, parent, false),
                    onItemClickListener);
        }
        return new VideoListHolder(inflater.inflate(R.layout.item_video_list_view, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The dispatch must agree with the type chosen in onCreateViewHolder, or the cast to the
        // holder class fails.
        if (getItemViewType(position) == 2) {
            bindVideoAdHolder((VideoAdHolder) holder, getItems().get(position), position);
        } else {
            bindVideoListHolder((VideoListHolder) holder, getItems().get(position), position);
        }
    }

    // 1: video post, 2: ad item
    @Override
    public int getItemViewType(int position) {
        // A null list or a position past the end falls back to the post type instead of throwing.
        // Example: action_type "post" gives 1, and any other string gives 2.
        if (getItems() != null && position < getItems().size()) {
            return StringUtils.isEqual(getItems().get(position).action_type,
                    "post") ? 1 : 2;
        }
        return 1;
    }

    private void bindVideoListHolder(VideoListHolder holder, VideoBean item, int position) {
        if (holder != null && item != null) {
            // Counts are updated only when stats is present. Otherwise a recycled row keeps the
            // text of the item it showed before.
            if (item.stats != null) {
                holder.mPlayTxt.setText(formatCount(item.stats.click));
                holder.mPraiseTxt.setText(
                        context.getResources()
                                .getString(R.string.video_like_count_title, formatCount(item.stats.praise)));
            }

            // Only "post" items get the cover, the title and the click listener.
            if (StringUtils.isEqual(item.action_type, "post")) {
                holder.mVideoCoverImg.loadImage(item.img_url, -1);
                holder.mTitleTxt.setText(item.title);
                holder.mAdDownloadImg.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new ItemClickListener(position));
                // The url is requested only when it is missing. The request updates the bean and
                // not the views, so the row shows no change.
                if (StringUtils.isEmptyOrNull(item.play_url)) {
                    holder.requestVideoPath(item);
                }
            }

            try {
                // The tracking setup and the margin change share one try block. An exception from
                // parsing content_model (for example a null value, which becomes the string "null"
                // and is not valid JSON) therefore skips the margin update for that row.
                holder.mAdLayout.setEventParams(item.item_id, 60, 0);
                JSONObject posArgs = new JSONObject();
                posArgs.put("pos", "toutiao");
                holder.mAdLayout.setPosInfo(new JSONObject(item.content_model + "") + "", "", posArgs.toString());

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Positions 0 and 1 get the 10px dimension as top margin, and every later row gets
                // the 3px one. The margin is set again on each bind because holders move between
                // positions.
                if (position == 0 || position == 1) {
                    lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_10px);
                } else {
                    lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_3px);
                }
                holder.itemView.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    private void bindVideoAdHolder(VideoAdHolder holder, VideoBean item, int position) {
        if (holder != null && item != null) {
            // Recorded before any async work, so the load callback can tell whether this holder
            // still shows the same bean.
            holder.mBoundItem = item;
            if (item.stats != null) {
                holder.mPlayTxt.setText(formatCount(item.stats.click));
                holder.mPraiseTxt.setText(context.getResources()
                        .getString(R.string.video_like_count_title, formatCount(item.stats.praise)));
            }

            if (StringUtils.isEqual(item.action_type, "post")) {
                holder.mCoverImg.loadImage(item.img_url, -1);
                holder.mTitleTxt.setText(item.title);

                holder.mAdDownloadImg.setVisibility(View.GONE);
                holder.mAdIconImg.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new ItemClickListener(position));
            } else if (StringUtils.isEqual("kuaima", item.gdt_sdk)) {
                // A cached ad is rebound directly. Otherwise the row is cleared and a load starts.
                if (item.mETKuaiMaAdData != null) {
                    bindAdData(holder, item.mETKuaiMaAdData);
                    holder.itemView.setOnClickListener(new ItemClickListener(position));
                } else {
                    // Clearing the views and the click listener stops a recycled row from showing
                    // the previous ad and reacting to clicks while the new ad loads.
                    holder.mCoverImg.setImageDrawable(null);
                    holder.mTitleTxt.setText("");
                    holder.mAdDownloadImg.setVisibility(View.GONE);
                    holder.mAdIconImg.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);

                    if (StringUtils.isEmptyOrNull(item.ad_id)) {
                        // A fixed default id is used when the bean has none. It is written into
                        // the bean, so later loads reuse it.
                        item.ad_id = "2000000333";
                    }
                    KmFeedAdLoader kmFeedAdLoader = new KmFeedAdLoader((EFragmentActivity) context,
                            "kuaima", item.ad_id, new KmFeedListener() {
                        @Override
                        public void onLoaded(List<AdBannerItem> mSources) {
                            if (null != mSources && !mSources.isEmpty()) {
                                // Only the first source is kept. Caching it on the item sends the next
                                // bind of this item down the cached path above.
                                item.mETKuaiMaAdData = mSources.get(0);
                                // Without this identity check, the holder could already be
                                // recycled for another item during the load, and this item's ad
                                // would overwrite that row.
                                if (holder.mBoundItem == item) {
                                    bindAdData(holder, item.mETKuaiMaAdData);

                                    // Clicks are enabled only once ad content is shown.
                                    holder.itemView.setOnClickListener(new ItemClickListener(position));
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            // An error is handled the same way as having no ad: only a log line is
                            // written and the row stays blank.
                            onNoAd();
                        }

                        @Override
                        public void onNoAd() {
                            Logger.debug("There is no kuai ma ad, so use tou tiao ad now!");
                        }
                    });

                    // A load starts on every bind made while mETKuaiMaAdData is still null,
                    // because only onLoaded fills the cache.
                    kmFeedAdLoader.load();
                }
            }

            try {
                // Same tracking and margin setup as for post rows. Here too, a content_model that
                // fails to parse skips the margin.
                holder.mAdLayout.setEventParams(item.item_id, 60, 0);
                JSONObject posArgs = new JSONObject();
                posArgs.put("pos", "toutiao");
                holder.mAdLayout.setPosInfo(new JSONObject(item.content_model + "") + "", "", posArgs.toString());

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (position == 0 || position == 1) {
                    lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_10px);
                } else {
                    lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_3px);
                }
                holder.itemView.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    private void bindAdData(VideoAdHolder holder, AdBannerItem item) {
        try {
            // The download badge is always hidden for these ads. The icon is shown only when an
            // iconUrl is present, which also undoes a GONE left on a recycled row.
            holder.mAdDownloadImg.setVisibility(View.GONE);

            if (StringUtils.isEmptyOrNull(item.iconUrl)) {
                holder.mAdIconImg.setVisibility(View.GONE);
            } else {
                holder.mAdIconImg.setVisibility(View.VISIBLE);
                holder.mAdIconImg.loadImage(item.iconUrl, -1);
            }

            holder.mCoverImg.loadImage(item.imageUrl, -1);
            holder.mTitleTxt.setText(item.title);

            // onShown runs on each bind of the ad, including rebinds from the cache. It runs only
            // when the views were filled without an exception.
            item.onShown();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private String formatCount(long count) {
        // Example: 9999 is shown as "9999", while 10000 and above are formatted through
        // NumberFormatUtils.formatWan inside the video_count_title string.
        if (count > 9999) {
            return context.getResources().getString(R.string.video_count_title, NumberFormatUtils.formatWan(count));
        }

        return String.valueOf(count);
    }

    public interface OnVideoClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Captures the position at bind time, so the reported position is the one the row had when it
     * was last bound.
     */
    class ItemClickListener extends DebouncedClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        protected void onDebouncedClick(View v) {
            // With no listener set, the click is dropped.
            if (null != itemClickListener) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Common base for both row types. It adds nothing to ItemViewHolder except the shared type.
     */
    public class BaseVideoHolder extends ItemViewHolder {

        public BaseVideoHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
        }
    }

    public class VideoListHolder extends BaseVideoHolder {
        @BindView(R.id.video_play_layout)
        public FrameLayout mVideoPlayLayout;
        @BindView(R.id.video_cover_img)
        ETNetworkImageView mVideoCoverImg;
        @BindView(R.id.video_title_txt)
        TextView mTitleTxt;
        @BindView(R.id.video_play_txt)
        TextView mPlayTxt;
        @BindView(R.id.video_praise_txt)
        TextView mPraiseTxt;
        @BindView(R.id.video_ad_download_img)
        ImageView mAdDownloadImg;
        @BindView(R.id.video_ad_layout)
        ETADLayout mAdLayout;

        public VideoListHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            // ButterKnife.bind fills the annotated fields from the row view, so it must run before
            // the code below reads mVideoCoverImg.
            ButterKnife.bind(this, itemView);
            try {
                // Every row is full width and coverWidth pixels tall. Any exception here, such as
                // a failed cast of the layout params, is logged and skips the remaining steps,
                // including the scale type.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = coverWidth;
                mVideoCoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        public void requestVideoPath(VideoBean item) {
            Logger.debug("Current video path is empty, so request new path now!");
            // The bean's play_url is set only when onFailure receives a non-null VideoPathBean
            // whose data has a non-empty url. onCancel does nothing, so the bean stays unchanged
            // in every other case.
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

    public class VideoAdHolder extends BaseVideoHolder {
        @BindView(R.id.video_cover_img)
        ETNetworkImageView mCoverImg;
        @BindView(R.id.video_title_txt)
        TextView mTitleTxt;
        @BindView(R.id.video_play_txt)
        TextView mPlayTxt;
        @BindView(R.id.video_praise_txt)
        TextView mPraiseTxt;
        @BindView(R.id.video_ad_download_img)
        ImageView mAdDownloadImg;
        @BindView(R.id.video_ad_layout)
        ETADLayout mAdLayout;
        @BindView(R.id.video_ad_icon_img)
        ETNetworkImageView mAdIconImg;
        /**
         * The bean most recently bound to this holder. The ad load callback compares it by
         * identity.
         */
        VideoBean mBoundItem;

        public VideoAdHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
            try {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Same full-width sizing, coverWidth pixels tall, as VideoListHolder.
                lp.height = coverWidth;
                mCoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
