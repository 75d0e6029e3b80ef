/*
 * Binds the module dialog's views by id to its fields and click handler, and clears them on
 * unbind. Two views are both fields and click targets, two are click targets only, and four are
 * fields only. Only the click targets are kept here, so unbind can detach their listeners. A
 * second unbind throws.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.play.R;

import video.movieous.droid.player.ui.widget.VideoView;

public class CalendarModuleDialogFragment_ViewBinding implements Unbinder {

	private CalendarModuleDialogFragment target;
	private View         viewModuleClose;
	private View         viewModuleMore;
	private View         viewModuleUse;
	private View         viewParent;

	public CalendarModuleDialogFragment_ViewBinding(final CalendarModuleDialogFragment target, View source) {
		this.target = target;

		View view;
		// The view is fetched once and then cast, so a missing id and a wrong view type fail with
		// separate messages.
		view = Utils.findRequiredView(source, R.id.module_more_txt, "field 'mModuleMoreTxt' and method 'onViewClicked'");
		target.mModuleMoreTxt = Utils.castView(view, R.id.module_more_txt, "field 'mModuleMoreTxt'", TextView.class);
		viewModuleMore = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.module_use_txt, "field 'mModuleUseTxt' and method 'onViewClicked'");
		target.mModuleUseTxt = Utils.castView(view, R.id.module_use_txt, "field 'mModuleUseTxt'", TextView.class);
		viewModuleUse = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		// These four views only fill fields and take no click listener, so no reference to them is
		// kept here.
		target.video_view = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'video_view'", VideoView.class);
		target.preImg = Utils.findRequiredViewAsType(source, R.id.pre_img, "field 'preImg'", ETNetworkCustomView.class);
		target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
		target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
		// The close image and the outer frame only receive clicks and are not assigned to any
		// field.
		view = Utils.findRequiredView(source, R.id.module_close_img, "method 'onViewClicked'");
		viewModuleClose = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.fl_parent, "method 'onViewClicked'");
		viewParent = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		// The local copy stays usable after this.target is nulled, so the fragment's fields can
		// still be cleared below.
		CalendarModuleDialogFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Nulling these fields stops the fragment from holding views that belong to a discarded
		// layout.
		target.mModuleMoreTxt = null;
		target.mModuleUseTxt = null;
		target.video_view = null;
		target.preImg = null;
		target.ivPlay = null;
		target.loading = null;

		// Removing each listener drops the anonymous class's reference to the fragment.
		viewModuleMore.setOnClickListener(null);
		viewModuleMore = null;
		viewModuleUse.setOnClickListener(null);
		viewModuleUse = null;
		viewModuleClose.setOnClickListener(null);
		viewModuleClose = null;
		viewParent.setOnClickListener(null);
		viewParent = null;
	}
}
