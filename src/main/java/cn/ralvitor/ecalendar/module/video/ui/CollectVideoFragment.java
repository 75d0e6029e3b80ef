/*
 * Shows the user's collected videos in a three-column grid with pull-to-refresh and load-more, and
 * acts as the view for VideoCollectPresenter. Refresh, load-more, retry clicks and loadData all
 * call presenter.requestCollectList, and the presenter answers through the VideoListView callbacks
 * here, which fill or append the adapter or swap in the empty layout. Tapping an eligible item
 * hands the adapter list to VideoManager and opens VideoDetailActivity. VideoEventBus callbacks
 * carrying the same from value and type that were put into that intent append pages, move the
 * scroll position or update comments here. Every callback checks isAdded, so results that arrive
 * after the fragment is detached are dropped.
 */
package cn.ralvitor.ecalendar.module.video.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoCollectAdapter;
import cn.ralvitor.ecalendar.module.video.component.helper.VideoEventBus;
import cn.ralvitor.ecalendar.module.video.component.model.VideoListHolder;
import cn.ralvitor.ecalendar.module.video.presenter.VideoCollectPresenter;
import cn.ralvitor.ecalendar.module.video.view.VideoListView;
import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class CollectVideoFragment extends BaseFragment<VideoCollectPresenter, VideoListView>
		implements BaseRecyclerAdapter.OnItemClickListener, VideoListView, VideoEventBus.VideoEventListener, OnLoadmoreListener, OnRefreshListener {
	@BindView(R.id.collect_recycler_view)
	WeRefreshRecyclerView mRefreshRecyclerView;

	@BindView(R.id.collect_empty_txt)
	TextView mCollectEmptyTxt;

	@BindView(R.id.collect_empty_layout)
	LinearLayout mCollectEmptyLayout;

	/**
	 * Created once in initView; most callbacks below use it without a null check and rely on the
	 * first onCreateView having run.
	 */
	private VideoCollectAdapter adapter;
	/**
	 * Kept so onVideoPositionChanged can scroll the grid directly.
	 */
	private GridLayoutManager layoutManager;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so binding and initView run only
		// once, while both buses are registered on every call. On later calls it is detached from
		// its old parent, because a view cannot be added to a second parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_collect_video, container, false);
			ButterKnife.bind(this, rootView);
			// Paired with EventBus.getDefault().unregister(this) in onDestroyView.
			EventBus.getDefault().register(this);
			initView();
		} else {
			EventBus.getDefault().register(this);
			VideoEventBus.getInstance().register(this);
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void showEmpty() {
		// Only stops the refresh animation; the grid and the empty layout are left as they are.
		if (isAdded()) {
			mRefreshRecyclerView.finishRefresh();
		}
	}

	@Override
	public void showLoading() {
		if (isAdded()) {
			mRefreshRecyclerView.autoRefresh();
		}
	}

	@Override
	public void hideLoading() {
		if (isAdded()) {
			// hideLoading is answered by marking the list as having no more data rather than by
			// stopping an animation.
			mRefreshRecyclerView.markNoMoreData();
		}
	}

	@Override
	public void showVideoList(List<VideoBean> videoBeans) {
		if (isAdded()) {
			// Made visible again because showError and showRetry hide it.
			mRefreshRecyclerView.setVisibility(View.VISIBLE);
			adapter.setItems(videoBeans);
		}
	}

	@Override
	public void appendVideoList(List<VideoBean> videoBeans) {
		if (isAdded()) {
			// Adds the next page after the existing items, unlike showVideoList, which replaces
			// them.
			adapter.addItems(videoBeans);
		}
	}

	@Override
	public void showError() {
		if (isAdded()) {
			// showError and showRetry share this layout and differ only in the text:
			// no_collect_data here, collect_data_failed in showRetry. The layout itself is
			// clickable and leads to onCollectEmptyClick.
			mCollectEmptyLayout.setVisibility(View.VISIBLE);
			mRefreshRecyclerView.setVisibility(View.GONE);
			mCollectEmptyTxt.setText(R.string.no_collect_data);
		}
	}

	@Override
	public void showRetry() {
		if (isAdded()) {
			mCollectEmptyLayout.setVisibility(View.VISIBLE);
			mRefreshRecyclerView.setVisibility(View.GONE);
			mCollectEmptyTxt.setText(R.string.collect_data_failed);
		}
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		if (isAdded()) {
			// Hides any empty message so that a successful refresh is not covered by it.
			mCollectEmptyLayout.setVisibility(View.GONE);
			// Pull-to-refresh passes (false, true), load-more passes (false, false), and the
			// empty-layout click and loadData pass (true, true).
			presenter.requestCollectList(false, true);
		}
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		if (isAdded()) {
			presenter.requestCollectList(false, false);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// The bounds check means a position outside the list, for example 5 on a four-item list,
		// is ignored rather than throwing.
		if (isAdded() && adapter != null && position >= 0 && position < adapter.getItemCount()) {
			// Only items whose action_type is "post" or whose gdt_sdk is "kuaima" open the detail
			// screen; a tap on any other item does nothing.
			if (StringUtils.isEqual(adapter.getItems().get(position).action_type, "post") ||
					StringUtils.isEqual(adapter.getItems().get(position).gdt_sdk, "kuaima")) {
				try {
					Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
					// The detail screen receives the list through the VideoManager singleton, not
					// the intent, so only the position, type and from value travel as extras.
					VideoManager.getInstance().setVideoList(adapter.getItems());
					intent.putExtra("video_position", position);
					intent.putExtra("video_type", "video_collect");
					// 264 and "video_collect" are the values that the VideoEventBus callbacks
					// below compare against, so changing one here means changing them there as
					// well.
					intent.putExtra("video_from", 264);
					startActivity(intent);
				} catch (Exception e) {
					// A failure to start the activity is logged and the tap is dropped.
					Logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * This screen takes no action on this event.
	 */
	@Override
	public void onVideoChanged(int videoFrom, String videoType, int position, int action, long id) {

	}

	@Override
	public void onVideoListAppended(int videoFrom, String videoType, List<VideoBean> videoBeans, int currentPage) {
		// VideoEventBus is shared by other lists, so only events tagged 264 and "video_collect"
		// are applied here.
		if (isAdded() && videoFrom == 264) {
			if (StringUtils.isEqual("video_collect", videoType)) {
				Logger.debug("Video list append change, video from is [" + videoFrom + " video type is [" + videoType + "]");
				adapter.addItems(videoBeans);
				// Keeping the presenter's page in step means the next load-more here continues
				// after the pages that arrived through this event.
				presenter.setCurrentPage(currentPage);
			}
		}
	}

	@Override
	public void onVideoPositionChanged(int videoFrom, String videoType, int newPosition) {
		if (isAdded() && videoFrom == 264) {
			if (StringUtils.isEqual("video_collect", videoType)) {
				Logger.debug("Video position change, video from is [" + videoFrom + " video type is [" + videoType + "]");
				// Clears mHotCommentList on every item, not just on the one at newPosition, before
				// scrolling.
				if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
					for (VideoBean tmp : adapter.getItems()) {
						tmp.mHotCommentList = null;
					}
				}
				layoutManager.scrollToPosition(newPosition);
				// An offset of 0 places the item's top edge at the top of the grid, whereas
				// scrollToPosition alone only brings it somewhere into view.
				layoutManager.scrollToPositionWithOffset(newPosition, 0);
			}
		}
	}

	@Override
	public void onVideoCommentChanged(int videoFrom, String videoType, int position, long postId) {
		if (isAdded() && videoFrom == 264) {
			if (StringUtils.isEqual("video_collect", videoType)) {
				Logger.debug("Video comment change, video from is [" + videoFrom + " video type is [" + videoType + "]");
				if (StringUtils.isEqual("video_collect", videoType)) {
					// Hands the adapter's live list to the presenter, together with the row
					// position and the post id.
					presenter.handleVideoComment(position, postId, adapter.getItems());
				}
			}
		}
	}

	@Override
	public void showVideoCount(int position) {
		if (isAdded()) {
			// Redraws only one cell; for example, position 2 refreshes the third grid item.
			adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void showNoMore() {
		if (isAdded()) {
			// Redraws the grid first; when the list is empty, the no_collect_data message replaces
			// the grid.
			adapter.notifyDataSetChanged();
			if (adapter.getItems().isEmpty()) {
				showError();
			}
		}
	}

	/**
	 * The default EventBus calls this for each posted VideoListHolder, because it delivers to
	 * public methods named onEvent; registration happens in onCreateView.
	 */
	public void onEvent(VideoListHolder result){
		if (isAdded() && getActivity() != null) {
			// The presenter gets both the event's videos and the adapter's current items.
			presenter.handleVideoCancelList(result.videos, adapter.getItems());
		}
	}

	@OnClick(R.id.collect_empty_layout)
	public void onCollectEmptyClick() {
		if (isAdded()) {
			mCollectEmptyLayout.setVisibility(View.GONE);
			presenter.requestCollectList(true, true);
		}
	}

	@Override
	public void loadData() {
		// Sends the same request as the empty-layout retry.
		presenter.requestCollectList(true, true);
	}

	private void initView() {
		mRefreshRecyclerView.setRefreshEnabled(true);
		mRefreshRecyclerView.setLoadMoreEnabled(true);
		mRefreshRecyclerView.setAutoLoadMoreEnabled(true);
		mRefreshRecyclerView.setOnLoadMoreListener((OnLoadmoreListener) this);
		mRefreshRecyclerView.setOnRefreshListener((OnRefreshListener) this);
		mRefreshRecyclerView.setOverScrollEnabled(true);
		adapter = new VideoCollectAdapter(getActivity());
		adapter.setOnItemClickListener(this);
		// Three columns, so position 4 sits in the second row, second column.
		layoutManager = new GridLayoutManager(getActivity(), 3);
		mRefreshRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
		mRefreshRecyclerView.getRecyclerView().setAdapter(adapter);
		// First-time registration for VideoEventBus; later onCreateView calls register it
		// directly.
		VideoEventBus.getInstance().register(this);
	}

	@Override
	public void onDestroyView() {
		// Unregisters from both buses so that a destroyed view receives no events; onCreateView
		// registers again if the view is shown once more.
		VideoEventBus.getInstance().unregister(this);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	protected Class<VideoCollectPresenter> presenterClass() {
		return VideoCollectPresenter.class;
	}

	@Override
	protected Class<VideoListView> modelClass() {
		return VideoListView.class;
	}
}
