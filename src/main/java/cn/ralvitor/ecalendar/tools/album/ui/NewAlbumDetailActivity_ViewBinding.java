/*
 * Wires the views of NewAlbumDetailActivity's layout into the activity's fields and sends taps on
 * eight views to its one onViewClicked handler. The constructor looks up each id under the given
 * source view. A required lookup throws, with a message naming the field or method, if the view is
 * missing or has the wrong type. The views that get listeners are also kept in private fields so
 * that unbind can detach those listeners later. unbind clears the activity's fields and listeners,
 * and a second call throws.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import video.movieous.droid.player.ui.widget.VideoView;

public class NewAlbumDetailActivity_ViewBinding implements Unbinder {
	/**
	 * The bound activity. unbind sets it to null, and that null is how a second unbind call is
	 * detected.
	 */
	private NewAlbumDetailActivity target;

	/**
	 * Each of these keeps a view that received a click listener, only so unbind can remove it.
	 * tvSetMusicView, rlBackView and rlMenuView have no matching field on the activity.
	 */
	private View llShareView;
	private View llDownloadView;
	private View flParentView;
	private View imgPlayMusicView;
	private View rlUsedMusicView;
	private View tvSetMusicView;
	private View rlBackView;
	private View rlMenuView;

	/**
	 * A view that is both a field and a click target is found once with findRequiredView and then
	 * cast to the field's type. Its description string names both the field and the method, so a
	 * failure message points at both uses.
	 */
	public NewAlbumDetailActivity_ViewBinding(final NewAlbumDetailActivity target, View source) {
		this.target = target;

		View view;
		target.displayView = Utils.findRequiredViewAsType(source, R.id.display_view, "field 'displayView'", VideoView.class);
		target.tvMusicName = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'tvMusicName'", TextView.class);
		// Example: if ll_share is missing from the layout, this lookup throws, and the message
		// quotes "field 'llShare' and method 'onViewClicked'".
		view = Utils.findRequiredView(source, R.id.ll_share, "field 'llShare' and method 'onViewClicked'");
		target.llShare = Utils.castView(view, R.id.ll_share, "field 'llShare'", LinearLayout.class);
		llShareView = view;
		// ButterKnife's debouncing listener ignores taps that arrive before the previous tap's
		// reset has run on the main thread, so a quick double tap calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// Every clickable view forwards the tapped view to the same method, so
				// onViewClicked itself has to tell the eight sources apart.
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_download, "field 'llDownload' and method 'onViewClicked'");
		target.llDownload = Utils.castView(view, R.id.ll_download, "field 'llDownload'", LinearLayout.class);
		llDownloadView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.imgBanner = Utils.findRequiredViewAsType(source, R.id.img_banner, "field 'imgBanner'", ETNetworkImageView.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
		target.play_progressBar = Utils.findRequiredViewAsType(source, R.id.play_progressBar, "field 'play_progressBar'", ProgressBar.class);
		target.llLoadingView = Utils.findRequiredViewAsType(source, R.id.ll_loading_view, "field 'llLoadingView'", FrameLayout.class);
		target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
		view = Utils.findRequiredView(source, R.id.fl_parent, "field 'flParent' and method 'onViewClicked'");
		target.flParent = Utils.castView(view, R.id.fl_parent, "field 'flParent'", FrameLayout.class);
		flParentView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.tvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'tvAlbumTitle'", TextView.class);
		target.imgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'imgHead'", ETNetworkImageView.class);
		target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
		target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
		target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		target.img_zhanwei = Utils.findRequiredViewAsType(source, R.id.img_zhanwei, "field 'img_zhanwei'", ImageView.class);
		target.img_status = Utils.findRequiredViewAsType(source, R.id.img_status, "field 'img_status'", ImageView.class);
		target.img_zhezhao = Utils.findRequiredViewAsType(source, R.id.img_zhezhao, "field 'img_zhezhao'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.img_play_music, "field 'img_play_music' and method 'onViewClicked'");
		target.img_play_music = Utils.castView(view, R.id.img_play_music, "field 'img_play_music'", ImageView.class);
		imgPlayMusicView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.fl_zhanwei = Utils.findRequiredViewAsType(source, R.id.fl_zhanwei, "field 'fl_zhanwei'", FrameLayout.class);
		target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", NestedScrollView.class);
		target.tv_watch_number = Utils.findRequiredViewAsType(source, R.id.tv_watch_number, "field 'tv_watch_number'", TextView.class);
		view = Utils.findRequiredView(source, R.id.rl_used_music, "field 'rl_used_music' and method 'onViewClicked'");
		target.rl_used_music = Utils.castView(view, R.id.rl_used_music, "field 'rl_used_music'", RelativeLayout.class);
		rlUsedMusicView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.ll_wx_watchers = Utils.findRequiredViewAsType(source, R.id.ll_wx_watchers, "field 'll_wx_watchers'", LinearLayout.class);
		// Only a listener is attached here; the activity keeps no field for this view, so the
		// description mentions only the method.
		view = Utils.findRequiredView(source, R.id.tv_set_music, "method 'onViewClicked'");
		tvSetMusicView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_back, "method 'onViewClicked'");
		rlBackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_menu, "method 'onViewClicked'");
		rlMenuView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		NewAlbumDetailActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields are touched, so a second call fails at the guard above.
		this.target = null;

		// Dropping these references lets the views be collected with the layout, even if the
		// activity object lives longer.
		target.displayView = null;
		target.tvMusicName = null;
		target.llShare = null;
		target.llDownload = null;
		target.imgBanner = null;
		target.progressBar = null;
		target.play_progressBar = null;
		target.llLoadingView = null;
		target.loading = null;
		target.flParent = null;
		target.tvAlbumTitle = null;
		target.imgHead = null;
		target.tvName = null;
		target.tvTime = null;
		target.tvContent = null;
		target.recyclerView = null;
		target.img_zhanwei = null;
		target.img_status = null;
		target.img_zhezhao = null;
		target.img_play_music = null;
		target.fl_zhanwei = null;
		target.scroll_view = null;
		target.tv_watch_number = null;
		target.rl_used_music = null;
		target.ll_wx_watchers = null;

		// Each anonymous listener captures target. Removing the listeners means the views no
		// longer reference the activity.
		llShareView.setOnClickListener(null);
		llShareView = null;
		llDownloadView.setOnClickListener(null);
		llDownloadView = null;
		flParentView.setOnClickListener(null);
		flParentView = null;
		imgPlayMusicView.setOnClickListener(null);
		imgPlayMusicView = null;
		rlUsedMusicView.setOnClickListener(null);
		rlUsedMusicView = null;
		tvSetMusicView.setOnClickListener(null);
		tvSetMusicView = null;
		rlBackView.setOnClickListener(null);
		rlBackView = null;
		rlMenuView.setOnClickListener(null);
		rlMenuView = null;
	}
}
