/*
 * Full-screen host for VideoPlayFragment, with a back button and a more button laid over the
 * player. onCreate binds the parent frame and calls initViews, which attaches or reuses the
 * fragment under the tag "video_detail". initViews then posts a runnable that adds the two overlay
 * views. The fragment reports through VideoPlayListener whether the more button should show. Both
 * overlay buttons forward to the fragment: back through handleBackPressed, and more through
 * showMorePanel(false).
 */
package cn.ralvitor.ecalendar.module.video.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.module.video.presenter.VideoStubPresenter;
import cn.ralvitor.ecalendar.module.video.view.BaseVideoView;
import cn.ralvitor.ecalendar.play.R;

public class VideoDetailActivity extends BaseActivity<VideoStubPresenter, BaseVideoView> implements BaseVideoView, VideoPlayFragment.VideoPlayListener {
	@BindView(R.id.video_parent_layout)
	FrameLayout mFrameLayout;

	private VideoPlayFragment mVideoPlayFragment;

	/**
	 * Created only inside the posted runnable in initViews, so it stays null until that runs, and
	 * showMoreButton or hideMoreButton calls before then do nothing.
	 */
	private ImageView mMoreImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_detail);
		ButterKnife.bind(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Class<VideoStubPresenter> presenterClass() {
		return VideoStubPresenter.class;
	}

	@Override
	protected Class<BaseVideoView> modelClass() {
		return BaseVideoView.class;
	}

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
	public void onBackPressed() {
		if (mVideoPlayFragment != null) {
			// The fragment handles back first, and then the activity always continues with the
			// default back behaviour.
			mVideoPlayFragment.handleBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	public void showMoreButton() {
		if (mMoreImageView != null) {
			mMoreImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideMoreButton() {
		if (mMoreImageView != null) {
			mMoreImageView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		// Reuses a fragment that the manager restored under this tag instead of always building a
		// new one.
		mVideoPlayFragment = (VideoPlayFragment) getSupportFragmentManager().findFragmentByTag("video_detail");
		if (mVideoPlayFragment == null) {
			mVideoPlayFragment = new VideoPlayFragment();
		}
		// Set on reused and new fragments alike, so the callbacks reach this activity instance.
		mVideoPlayFragment.setPlayListener(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.video_parent_layout, mVideoPlayFragment, "video_detail");
		// commitAllowingStateLoss lets the transaction go through even after the state has been
		// saved, at the cost of the change being lost if the activity is later restored from that
		// state.
		transaction.commitAllowingStateLoss();
		// The overlay views are built in a posted runnable, so they are created only after
		// onCreate has returned.
		mFrameLayout.post(() -> {
			ETIconButtonTextView backFont = new ETIconButtonTextView(VideoDetailActivity.this);
			backFont.setButtonType(12);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// From KitKat on, the top padding adds the status bar height to the common_len_20px
			// dimension, keeping the icon clear of the status bar; older versions use the plain
			// dimensions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				backFont.setPadding(getResources().getDimensionPixelSize(R.dimen.common_len_20px), ScreenUtils
						.getStatusBarHeight(VideoDetailActivity.this) + getResources()
						.getDimensionPixelSize(R.dimen.common_len_20px), getResources()
						.getDimensionPixelSize(R.dimen.common_len_30px), getResources()
						.getDimensionPixelSize(R.dimen.common_len_20px));
			} else {
				backFont.setPadding(getResources().getDimensionPixelSize(R.dimen.common_len_20px), getResources()
								.getDimensionPixelSize(R.dimen.common_len_20px),
						getResources().getDimensionPixelSize(R.dimen.common_len_30px),
						getResources()
								.getDimensionPixelSize(R.dimen.common_len_20px));
			}
			backFont.setOnClickListener(v -> {
				onBackPressed();
				AdEventTracker.trackEvent("click", -1007L, 60, 0, "", "");
			});
			mFrameLayout.addView(backFont, lp);

			// 更多按钮
			FrameLayout.LayoutParams lpMore = new FrameLayout.LayoutParams(getResources()
					.getDimensionPixelSize(R.dimen.titlebar_height), getResources()
					.getDimensionPixelSize(R.dimen.titlebar_height));
			// The more button is square, one title-bar height per side, right-aligned, and pushed
			// below the status bar on KitKat and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				lpMore.topMargin = ScreenUtils
						.getStatusBarHeight(VideoDetailActivity.this);
			} else {
				lpMore.topMargin = 0;
			}
			lpMore.gravity = Gravity.RIGHT;
			mMoreImageView = new ImageView(VideoDetailActivity.this);
			mMoreImageView.setImageResource(R.drawable.video_icon_more_white);
			mMoreImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mMoreImageView.setOnClickListener(v -> {
				if (mVideoPlayFragment != null) {
					mVideoPlayFragment.showMorePanel(false);
				}
			});
			mFrameLayout.addView(mMoreImageView, lpMore);
		});
	}
}
