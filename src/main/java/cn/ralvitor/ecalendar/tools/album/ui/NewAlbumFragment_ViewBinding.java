/*
 * Binds NewAlbumFragment's seven annotated fields to views in the given layout. It also attaches
 * debounced click listeners that call onMoreModuleTitle and onNewAlbumClick. add_more_title_txt is
 * both a field and a click target, while add_album_layout is only a click target, kept here just
 * so unbind can detach it. unbind clears every field and listener, and throws if it is called
 * twice.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class NewAlbumFragment_ViewBinding implements Unbinder {
	private NewAlbumFragment target;

	private View moreModuleTxtView;
	private View addAlbumLayoutView;

	/**
	 * ButterKnife.bind in the fragment's onCreateView builds this binding before initViews runs,
	 * so every field is set by the time initViews uses it. A missing or mistyped view throws here.
	 */
	public NewAlbumFragment_ViewBinding(final NewAlbumFragment target, View source) {
		this.target = target;

		View view;
		target.mRecommendTitleTxt = Utils.findRequiredViewAsType(source, R.id.add_recommend_title_txt, "field 'mRecommendTitleTxt'", TextView.class);
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.add_recommend_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
		target.mAddImg = Utils.findRequiredViewAsType(source, R.id.add_album_img, "field 'mAddImg'", ImageView.class);
		target.img_guide_holder = Utils.findRequiredViewAsType(source, R.id.img_guide_holder, "field 'img_guide_holder'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.add_more_title_txt, "field 'mMoreModuleTxt' and method 'onMoreModuleTitle'");
		target.mMoreModuleTxt = Utils.castView(view, R.id.add_more_title_txt, "field 'mMoreModuleTxt'", TextView.class);
		moreModuleTxtView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onMoreModuleTitle();
			}
		});
		target.mNewPicRecyclerView = Utils.findRequiredViewAsType(source, R.id.add_new_pic_recycler_view, "field 'mNewPicRecyclerView'", RecyclerView.class);
		target.mAddPicTxt = Utils.findRequiredViewAsType(source, R.id.add_pic_txt, "field 'mAddPicTxt'", TextView.class);
		// Only a listener is attached; the fragment keeps no field for this view.
		view = Utils.findRequiredView(source, R.id.add_album_layout, "method 'onNewAlbumClick'");
		addAlbumLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNewAlbumClick();
			}
		});
	}

	@Override
	public void unbind() {
		NewAlbumFragment target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// Cleared first, so a repeated call fails at the guard above.
		this.target = null;

		target.mRecommendTitleTxt = null;
		target.mRecyclerView = null;
		target.mAddImg = null;
		target.img_guide_holder = null;
		target.mMoreModuleTxt = null;
		target.mNewPicRecyclerView = null;
		target.mAddPicTxt = null;

		// Each anonymous listener captures target. Removing them means the views no longer
		// reference the fragment.
		moreModuleTxtView.setOnClickListener(null);
		moreModuleTxtView = null;
		addAlbumLayoutView.setOnClickListener(null);
		addAlbumLayoutView = null;
	}
}
