/*
 * Connects the guide widget's album and hand images to its fields and to onGuideClick, and fills
 * the two fields used by the hide animation. Only the two clickable views are kept here, so unbind
 * can detach their listeners. A second unbind throws.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarModuleView_ViewBinding implements Unbinder {

	private CalendarModuleView target;
	private View         viewGuideAlbum;
	private View         viewGuideHand;

	public CalendarModuleView_ViewBinding(final CalendarModuleView target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if this id is absent, so the guide layout must contain both
		// guide images.
		view = Utils.findRequiredView(source, R.id.guide_album_img, "field 'mGuideAlbumImg' and method 'onGuideClick'");
		target.mGuideAlbumImg = Utils.castView(view, R.id.guide_album_img, "field 'mGuideAlbumImg'", ImageView.class);
		viewGuideAlbum = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The clicked view is not passed on; both images run the same onGuideClick.
				target.onGuideClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.guide_hand_img, "field 'mGuideHandImg' and method 'onGuideClick'");
		target.mGuideHandImg = Utils.castView(view, R.id.guide_hand_img, "field 'mGuideHandImg'", ImageView.class);
		viewGuideHand = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onGuideClick();
			}
		});
		// These images only back fields and take no click listener, so they are not kept for
		// unbind.
		target.mHideHandImg = Utils.findRequiredViewAsType(source, R.id.hide_hand_img, "field 'mHideHandImg'", ImageView.class);
		target.mHideMsgImg = Utils.findRequiredViewAsType(source, R.id.hide_msg_img, "field 'mHideMsgImg'", ImageView.class);
	}

	@Override
	public void unbind() {
		// The local copy lets the widget's fields be cleared after this.target has been nulled to
		// mark the bindings as cleared.
		CalendarModuleView target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mGuideAlbumImg = null;
		target.mGuideHandImg = null;
		target.mHideHandImg = null;
		target.mHideMsgImg = null;

		viewGuideAlbum.setOnClickListener(null);
		viewGuideAlbum = null;
		viewGuideHand.setOnClickListener(null);
		viewGuideHand = null;
	}
}
