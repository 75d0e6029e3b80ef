/*
 * Hosts the album editor: a pager with three child pages for pictures, template and music, and
 * subtitles, plus a coloured summary line. Child pages post AlbumEditedEvent on the event bus, and
 * onEventMainThread reads their current values, rebuilds the summary and asks the presenter to
 * check them. The presenter answers through setActionState, which toggles the error marks and may
 * show a one-time guide popup. submitAlbum sends the same values to the presenter, whose showAlbum
 * callback requires a login and then a confirm dialog before the detail page opens. Bus
 * registration in onCreateView is paired with unregistering in onDestroyView, which also dismisses
 * the popup and drops pending tasks.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.FragmentListPagerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.component.widget.ScrollForbidViewPager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumSubmitPresenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumView;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumEditedEvent;
import cn.ralvitor.ecalendar.tools.album.component.widget.ConfirmAlbumDialog;
import cn.ralvitor.ecalendar.sync.GuideLoginDialog;
import cn.ralvitor.ecalendar.tools.ugc.component.popup.UgcGuidePopup;

import org.json.JSONObject;

public class EditAlbumFragment extends BaseFragment<AlbumSubmitPresenter, AlbumView> implements AlbumView {
	@BindView(R.id.album_picture_txt)
	TextView mPictureTxt;
	@BindView(R.id.album_module_txt)
	TextView mModuleTxt;
	@BindView(R.id.album_sub_txt)
	TextView mSubTxt;
	@BindView(R.id.album_view_pager)
	ScrollForbidViewPager mViewPager;
	@BindView(R.id.album_info_txt)
	TextView mAlbumInfoTxt;
	@BindView(R.id.album_pic_error_img)
	ImageView mAlbumPicErrorImg;
	@BindView(R.id.album_sub_error_img)
	ImageView mAlbumSubErrorImg;
	/**
	 * Cached so a recreated view reuses the inflated layout, the bound views and the child pages
	 * instead of building them again.
	 */
	private View rootView;
	private PicAlbumFragment picAlbumFragment;
	private ModuleAlbumFragment moduleAlbumFragment;
	private SubAlbumFragment subAlbumFragment;
	/**
	 * Pager index set by the tab clicks: 0 is pictures, 1 is template and music, 2 is subtitles.
	 * onPageChanged styles the tabs from this value rather than from the pager's own position.
	 */
	private int currentTab = 0;
	/**
	 * Read from the "isAdjustMode" argument in initViewPager. It is passed to the presenter, and
	 * showErrorGuide does nothing unless it is true.
	 */
	private boolean adjustMode;
	/**
	 * Limits showErrorGuide to a single popup for each instance of this fragment.
	 */
	private boolean errorTipShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_album, container, false);
			ButterKnife.bind(this, rootView);
			initViewPager();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Registered on every onCreateView, which matches the unregister in each onDestroyView.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		if (guidePopup != null && guidePopup.isShowing()) {
			guidePopup.dismiss();
		}
		if (delayedTaskRunner != null) {
			delayedTaskRunner.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the summary line whenever an AlbumEditedEvent arrives. It does nothing until this
	 * fragment is attached and all three child fragments exist.
	 */
	public void onEventMainThread(AlbumEditedEvent item) {
		if (!isAdded()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		// initViewPager returns early when there is no activity, and then these pages are never
		// created.
		if (picAlbumFragment == null || moduleAlbumFragment == null || subAlbumFragment == null) {
			return;
		}

		String picStr = String.valueOf(picAlbumFragment.getPictures().size());
		if (StringUtils.isEmptyOrNull(picStr)) {
			picStr = getString(R.string.mine_zero_title);
		}
		String moduleStr = String.valueOf(moduleAlbumFragment.getCurrentModule().getName());
		if (StringUtils.isEmptyOrNull(moduleStr)) {
			moduleStr = getString(R.string.album_match_title);
		} else if (moduleStr.length() > 4) {
			moduleStr = moduleStr.substring(0, 3) + getString(R.string.album_ellipsis_title);
		}
		String musicStr = String.valueOf(moduleAlbumFragment.getCurrentMusic().getName());
		if (StringUtils.isEmptyOrNull(musicStr)) {
			musicStr = getString(R.string.album_match_title);
		} else if (musicStr.length() > 4) {
			musicStr = musicStr.substring(0, 3) + getString(R.string.album_ellipsis_title);
		}
		String subTitle = subAlbumFragment.getTitle();
		String subStory = subAlbumFragment.getStory();
		String subAuthor = subAlbumFragment.getAuthorName();
		// Counts the filled subtitle items: title, story, the author unless it equals the dismiss
		// placeholder text, and each captioned picture. For example, a title and a story, the
		// placeholder author and two captioned pictures give 4.
		int subCount = 0;
		if (!StringUtils.isEmptyOrNull(subTitle)) {
			subCount++;
		}
		if (!StringUtils.isEmptyOrNull(subStory)) {
			subCount++;
		}
		if (!StringUtils.isEmptyOrNull(subAuthor) && !getString(R.string.album_author_edit_dismiss_title).equals(subAuthor)) {
			subCount++;
		}
		subCount += subAlbumFragment.countPicturesWithSubTitle();
		String subStr = String.valueOf(subCount);
		String infoStr = getString(R.string.album_info_title, picStr, moduleStr, musicStr, subStr);
		SpannableStringBuilder builder = new SpannableStringBuilder(infoStr);
		// span offsets follow the fixed text of album_info_title
		//默认颜色
		builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_C0C0C0)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		//自定义颜色
		if (!getString(R.string.mine_zero_title).equals(picStr)) {
			int picLength = picStr.length();
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_d03d3d)), 7, 7 + picLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!getString(R.string.album_match_title).equals(moduleStr)) {
			int moduleLength = moduleStr.length();
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_d03d3d)), 12 + picStr.length(), 12 + picStr.length() + moduleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!getString(R.string.album_match_title).equals(musicStr)) {
			int musicLength = musicStr.length();
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_d03d3d)), 17 + picStr.length() + moduleStr.length(), 17 + picStr.length() + moduleStr.length() + musicLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (!getString(R.string.mine_zero_title).equals(subStr)) {
			int subLength = subStr.length();
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_d03d3d)), 22 + picStr.length() + moduleStr.length() + musicStr.length(), 22 + picStr.length() + moduleStr.length() + musicStr.length() + subLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		mAlbumInfoTxt.setText(builder);

		// The presenter's verdict comes back asynchronously through setActionState, which shows or
		// hides the error marks.
		presenter.checkErrorData(adjustMode, picAlbumFragment.getPictures(), subTitle, subStory, subAuthor);
	}

	/**
	 * Builds the album from the picture, module and subtitle tabs; the presenter answers through
	 * showAlbum. The names are passed for the case where no template or music is chosen.
	 */
	public void submitAlbum() {
		// Without all three child pages there is nothing to build, so nothing is sent.
		if (picAlbumFragment == null || moduleAlbumFragment == null || subAlbumFragment == null) {
			return;
		}
		presenter.handleSubmitInfo(adjustMode, picAlbumFragment.getPictures(), moduleAlbumFragment.getCurrentMusic(),
				moduleAlbumFragment.getCurrentModule(), subAlbumFragment.getTitle(), subAlbumFragment.getStory(),
				subAlbumFragment.getAuthorName(), moduleAlbumFragment.getCurrentMusic().getName(),
				moduleAlbumFragment.getCurrentModule().getName());
	}

	@OnClick(R.id.album_help_txt)
	public void onHelpClick() {
		// Opens the help page in the in-app web view, with collecting turned off and the share
		// button hidden.
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("webUrl", "http://album-help.example/m/share_album_help.html?source=1");
		intent.putExtra("canCollect", false);
		intent.putExtra("isNeedHideShareBtn", true);
		startActivity(intent);
	}

	@Override
	public void showAlbum(final AlbumBean bean) {
		if (!isAdded()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		// Without a login, a login prompt is shown and the built album is not kept, so the user
		// has to submit again after logging in.
		if (!AccountUtils.isLoggedIn(getActivity())) {
			GuideLoginDialog loginDialog = new GuideLoginDialog(getActivity());
			loginDialog.show();
			return;
		}
		final ConfirmAlbumDialog dialog = new ConfirmAlbumDialog(getActivity());
		dialog.setAlbumInfo(bean);
		// On confirm, a tracking event is sent with the picture count, template id and music id. A
		// failure while building the JSON is only logged, so navigation still goes ahead. The
		// producer is then stored as the author and the submit time is recorded. Finally the
		// dialog and this page close and the detail page opens with the same bean.
		dialog.setConfirmListener(() -> {
			try {
				JSONObject jo = new JSONObject();
				jo.put("pic_num", bean.getPhotos().size());
				jo.put("module_id", bean.getTplId());
				jo.put("music_id", bean.getMusicId());
				AdEventTracker.trackEvent("click", -13011L, 50, 0, "", jo.toString());
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
			// 到详情
			AlbumApi.setAuthor(bean.getProducer());
			AlbumApi.setLastAlbumSubmitTime(System.currentTimeMillis());
			dialog.dismiss();
			closePage();
			NewAlbumDetailActivity.start(getActivity(), bean);
		});
		dialog.show();
	}

	@Override
	public void refreshData() {
		showToastRes(R.string.album_save_error_title);
	}

	@Override
	public void setActionState(boolean canShowPic, boolean canShowSub) {
		// Each mark is shown only when the presenter flags that tab. showErrorGuide is then tried,
		// but it acts only in adjust mode and only once.
		mAlbumPicErrorImg.setVisibility(canShowPic ? View.VISIBLE : View.GONE);
		mAlbumSubErrorImg.setVisibility(canShowSub ? View.VISIBLE : View.GONE);
		showErrorGuide();
	}

	@OnClick(R.id.album_picture_txt)
	public void onPictureClick() {
		// currentTab is set before setCurrentItem because the page-change callback reads it to
		// style the tabs. Passing false switches pages without animation.
		currentTab = 0;
		mViewPager.setCurrentItem(0, false);
	}

	@OnClick(R.id.album_module_txt)
	public void onModuleClick() {
		currentTab = 1;
		mViewPager.setCurrentItem(1, false);
	}

	@OnClick(R.id.album_sub_txt)
	public void onSubClick() {
		currentTab = 2;
		mViewPager.setCurrentItem(2, false);
	}

	@OnPageChange(R.id.album_view_pager)
	public void onPageChanged() {
		switch (currentTab) {
			case 0:
				setTabSelected(mPictureTxt, true);
				setTabSelected(mModuleTxt, false);
				setTabSelected(mSubTxt, false);
				break;
			case 1:
				setTabSelected(mPictureTxt, false);
				setTabSelected(mModuleTxt, true);
				setTabSelected(mSubTxt, false);
				break;
			case 2:
				setTabSelected(mPictureTxt, false);
				setTabSelected(mModuleTxt, false);
				setTabSelected(mSubTxt, true);
				break;
			default:
				break;
		}
	}

	/**
	 * The selected tab gets the line drawable tinted with the theme colour, bold text and
	 * theme-coloured text. The others get the white line, normal weight and dark text.
	 */
	private void setTabSelected(TextView textView, boolean isSelected) {
		if (getActivity() == null) {
			return;
		}
		Drawable left = ContextCompat.getDrawable(getActivity(), isSelected ? R.drawable.shape_album_top_line : R.drawable.shape_album_top_line_white);
		if (left != null) {
			left = tintDrawable(left, ColorStateList.valueOf(isSelected ? ThemeColors.themeColor : ContextCompat.getColor(getActivity(), R.color.white)));
			// setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's
			// own minimum size is applied first.
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			textView.setCompoundDrawables(null, null, null, left);
		}
		textView.setTypeface(isSelected ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
		textView.setTextColor(isSelected ? ThemeColors.themeColor : ContextCompat.getColor(getActivity(), R.color.color_222222));
	}

	public Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		// Tinting is applied to the wrapped drawable, so callers must use the returned instance
		// and not the one they passed in.
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}

	private void initViewPager() {
		if (getActivity() == null) {
			return;
		}
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getActivity().getSupportFragmentManager());
		// Looks each child up by the tag that makeFragmentName builds from the pager id and
		// position. Pages the fragment manager restored are reused, and new ones are created only
		// when none is found. Only the picture page receives this fragment's arguments.
		picAlbumFragment = (PicAlbumFragment) getActivity().getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0L));
		if (picAlbumFragment == null) {
			picAlbumFragment = new PicAlbumFragment();
		}
		picAlbumFragment.setArguments(getArguments());
		moduleAlbumFragment = (ModuleAlbumFragment) getActivity().getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 1L));
		if (moduleAlbumFragment == null) {
			moduleAlbumFragment = new ModuleAlbumFragment();
		}
		subAlbumFragment = (SubAlbumFragment) getActivity().getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 2L));
		if (subAlbumFragment == null) {
			subAlbumFragment = new SubAlbumFragment();
		}

		adapter.addFragment(picAlbumFragment);
		adapter.addFragment(moduleAlbumFragment);
		adapter.addFragment(subAlbumFragment);
		// A limit of 3 keeps all three pages alive, so the summary and submit can read every page
		// while another tab is showing.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(currentTab);
		// Setting the item that is already shown fires no page-change callback, so the initial tab
		// styling is applied directly.
		onPageChanged();
		if (getArguments() != null) {
			// Without arguments, adjustMode stays false.
			adjustMode = getArguments().getBoolean("isAdjustMode", false);
		}
	}

	private UgcGuidePopup guidePopup;
	/**
	 * Runs the popup placement as a later message. Its pending callbacks are cleared in
	 * onDestroyView.
	 */
	private WeakHandler delayedTaskRunner = new WeakHandler();

	// shows the error tip once, next to the first tab that has an error mark
	@SuppressWarnings("ConstantConditions")
	private void showErrorGuide() {
		if (errorTipShown || !adjustMode || getActivity() == null) {
			return;
		}
		// Set before posting, so repeated setActionState calls do not build further popups.
		errorTipShown = true;
		View guide = LayoutInflater.from(getActivity()).inflate(R.layout.pop_ugc_guide_view, null);
		guidePopup = new UgcGuidePopup(guide, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		guidePopup.setGuideStyle(2);
		guidePopup.setGuideText(getString(R.string.article_album_error_title));
		guidePopup.setImageGravity(Gravity.START);

		delayedTaskRunner.postDelayed(new Runnable() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void run() {
				if (getActivity().isFinishing()) {
					return;
				}
				// The persisted "hasShowErrorAlbumTip" flag limits the tip to one showing across
				// app runs. The flag is written only after the popup has actually been shown.
				if (!AppPreferences.getInstance(ApplicationManager.appContext).getBoolean("hasShowErrorAlbumTip", false) && !guidePopup.isShowing()) {
					try {
						int[] location = new int[2];
						TextView targetView;
						// Points at the picture tab if its error mark is visible, otherwise at the
						// subtitle tab. If neither is visible, no popup is shown and the flag
						// stays unset.
						if (mAlbumPicErrorImg.getVisibility() == View.VISIBLE) {
							targetView = mPictureTxt;
						} else if (mAlbumSubErrorImg.getVisibility() == View.VISIBLE) {
							targetView = mSubTxt;
						} else {
							return;
						}
						targetView.getLocationInWindow(location);
						int x = location[0];
						int y = location[1];
						// The popup is placed at the target's window position, shifted right by
						// one dimension and up by another. If the dimensions resolve to 35 and 72
						// pixels, a tab at (100, 400) puts the popup at (135, 328).
						int offX = getResources().getDimensionPixelSize(R.dimen.common_len_35px);
						int offY = -getResources().getDimensionPixelSize(R.dimen.common_len_72px);
						guidePopup.showAtLocation(targetView, Gravity.START | Gravity.TOP, x + offX, y + offY);
						AppPreferences.getInstance(ApplicationManager.appContext).setBoolean("hasShowErrorAlbumTip", true);
					} catch (Exception e) {
						Logger.e(e.getMessage());
					}
				}
			}
		}, 0L);
	}

	@Override
	protected Class<AlbumSubmitPresenter> presenterClass() {
		return AlbumSubmitPresenter.class;
	}

	@Override
	protected Class<AlbumView> modelClass() {
		return AlbumView.class;
	}
}
