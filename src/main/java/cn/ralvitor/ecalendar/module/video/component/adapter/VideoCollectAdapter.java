/*
 * Shows VideoBean items in a RecyclerView, each row being a cover image of fixed height with its
 * like count. The cover height is computed once per adapter from the screen width, and each
 * CollectHolder applies it to its row's layout params when created. Binding fills the count text,
 * loads the cover and sets a larger top margin for positions 0 to 2. Row clicks reach the
 * onItemClickListener inherited from BaseRecyclerAdapter through ItemViewHolder.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class VideoCollectAdapter extends BaseRecyclerAdapter<VideoBean> {
	private int coverHeight;

	/**
	 * Example: with a screen width of 1080 px and common_len_72px at 72 px, the height is (1080 -
	 * 72) * 0.44 = 443.52, which the cast truncates to 443.
	 */
	public VideoCollectAdapter(Context context) {
		super(context);
		// Cover height is derived from the screen width minus the horizontal padding
		coverHeight = (int) ((ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_72px)) * 0.44f);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CollectHolder(inflater.inflate(R.layout.item_video_collect, parent, false), onItemClickListener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder comes from onCreateViewHolder; position must be
		// within getItems().
		bindItem((CollectHolder) holder, getItems().get(position), position);
	}

	private void bindItem(CollectHolder holder, VideoBean bean, int position) {
		// A null bean leaves the row as it was, including any content from an earlier binding.
		if (holder == null || bean == null) {
			return;
		}
		// bean.stats is read without a check, so every bean must have stats set.
		holder.mVideoPraiseTxt.setText(context.getResources().getString(R.string.video_like_count_title, formatCount(bean.stats.praise)));
		holder.mVideoCoverImg.loadImage(bean.img_url, -1);
		// The cast assumes the row is laid out by a RecyclerView. Any failure here is only logged,
		// and the row keeps its previous margin.
		try {
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
			// The first three items get a larger top margin
			if (position == 0 || position == 1 || position == 2) {
				params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_10px);
			} else {
				// This branch is needed for recycled rows: a row that once held positions 0 to 2
				// would otherwise keep the 10px margin.
				params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_3px);
			}
			holder.itemView.setLayoutParams(params);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Counts above 9999 are shortened by NumberFormatUtils.formatWan and wrapped in
	 * video_count_title. For example, 9999 prints as "9999", while 10000 goes through formatWan.
	 */
	private String formatCount(long count) {
		if (count > 9999L) {
			return context.getResources().getString(R.string.video_count_title, NumberFormatUtils.formatWan(count));
		}
		return String.valueOf(count);
	}

	class CollectHolder extends ItemViewHolder {
		@BindView(R.id.video_cover_img)
		ETNetworkImageView mVideoCoverImg;
		@BindView(R.id.video_praise_txt)
		TextView mVideoPraiseTxt;

		public CollectHolder(View itemView, OnItemClickListener listener) {
			super(itemView, listener);
			ButterKnife.bind(this, itemView);
			try {
				// Inflating with the parent gives the row RecyclerView layout params, which are
				// edited in place before the row is attached. Because the scale type is set inside
				// this try, a failed cast also skips it.
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = coverHeight;
				mVideoCoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

		}
	}
}
