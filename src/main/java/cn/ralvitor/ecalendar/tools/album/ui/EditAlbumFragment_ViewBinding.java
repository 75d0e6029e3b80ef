/*
 * Binds each view id in the source hierarchy to the fragment. The three tab labels and the help
 * label get click listeners, the pager gets a listener that forwards only page selections, and the
 * info text and both error marks are plain field assignments. The constructor must run before the
 * fragment touches any bound field, and unbind reverses it through the references stored here.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.component.widget.ScrollForbidViewPager;
import cn.ralvitor.ecalendar.play.R;

/**
 * Connects EditAlbumFragment's fields and its click and page handlers to the layout, and undoes
 * this in unbind.
 */
public class EditAlbumFragment_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and cleared first in unbind, so null means the bindings are already
	 * gone.
	 */
	private EditAlbumFragment target;

	private View pictureTxtView;
	private View moduleTxtView;
	private View subTxtView;
	private View viewPagerView;

	public EditAlbumFragment_ViewBinding(final EditAlbumFragment target, View source) {
		this.target = target;

		// findRequiredView throws when the id is absent from source, so the layout must contain
		// every id bound below; the description string is used in that error.
		View view;
		// Each tab view is kept in a field so unbind can remove its click listener.
		view = Utils.findRequiredView(source, R.id.album_picture_txt, "field 'mPictureTxt' and method 'onPictureClick'");
		target.mPictureTxt = Utils.castView(view, R.id.album_picture_txt, "field 'mPictureTxt'", TextView.class);
		pictureTxtView = view;
		// The debouncing listener ignores a repeated click that arrives before the previous one
		// has been handled, so a quick double tap switches tabs once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPictureClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.album_module_txt, "field 'mModuleTxt' and method 'onModuleClick'");
		target.mModuleTxt = Utils.castView(view, R.id.album_module_txt, "field 'mModuleTxt'", TextView.class);
		moduleTxtView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onModuleClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.album_sub_txt, "field 'mSubTxt' and method 'onSubClick'");
		target.mSubTxt = Utils.castView(view, R.id.album_sub_txt, "field 'mSubTxt'", TextView.class);
		subTxtView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSubClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.album_view_pager, "field 'mViewPager' and method 'onPageChanged'");
		target.mViewPager = Utils.castView(view, R.id.album_view_pager, "field 'mViewPager'", ScrollForbidViewPager.class);
		// Kept together with pageChangeListener, because removing a page-change listener needs the
		// exact instance that was added.
		viewPagerView = view;
		((ViewPager) view).addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Only selection is forwarded, and onPageChanged styles the tabs from the fragment's
			// currentTab rather than from this position.
			@Override
			public void onPageSelected(int position) {
				target.onPageChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// These three are looked up and cast in one step and have no listeners, so unbind only
		// nulls them.
		target.mAlbumInfoTxt = Utils.findRequiredViewAsType(source, R.id.album_info_txt, "field 'mAlbumInfoTxt'", TextView.class);
		target.mAlbumPicErrorImg = Utils.findRequiredViewAsType(source, R.id.album_pic_error_img, "field 'mAlbumPicErrorImg'", ImageView.class);
		target.mAlbumSubErrorImg = Utils.findRequiredViewAsType(source, R.id.album_sub_error_img, "field 'mAlbumSubErrorImg'", ImageView.class);
		// The help label has no field on the fragment, so this binding holds the only reference
		// needed to detach its listener.
		helpTxtView = Utils.findRequiredView(source, R.id.album_help_txt, "method 'onHelpClick'");
		helpTxtView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onHelpClick();
			}
		});
	}

	private ViewPager.OnPageChangeListener pageChangeListener;
	private View helpTxtView;

	@Override
	public void unbind() {
		EditAlbumFragment target = this.target;
		if (target == null) {
			// unbind may run only once; a second call throws because target is already cleared.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Fields are nulled so the fragment holds no views after unbinding.
		target.mPictureTxt = null;
		target.mModuleTxt = null;
		target.mSubTxt = null;
		target.mViewPager = null;
		target.mAlbumInfoTxt = null;
		target.mAlbumPicErrorImg = null;
		target.mAlbumSubErrorImg = null;

		// Listeners are detached through the references stored in this binding, since the
		// fragment's matching fields were nulled just above.
		pictureTxtView.setOnClickListener(null);
		pictureTxtView = null;
		moduleTxtView.setOnClickListener(null);
		moduleTxtView = null;
		subTxtView.setOnClickListener(null);
		subTxtView = null;
		((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
		// Nulled only after the removal above, which needed this exact listener instance.
		pageChangeListener = null;
		viewPagerView = null;
		helpTxtView.setOnClickListener(null);
		helpTxtView = null;
	}
}
