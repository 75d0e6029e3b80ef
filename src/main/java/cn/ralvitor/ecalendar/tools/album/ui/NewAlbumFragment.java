/*
 * Drives the album creation screen. It has a four-column grid of hot templates, a five-column grid
 * filled from CheckPhotoBean items, and an add button that opens a picker dialog. ButterKnife
 * binds the views in onCreateView. initViews then builds both adapters and asks the presenter to
 * load data, which comes back through showModules and showCheckPhotos. Each entry point starts an
 * activity with its own request code, 256 to 259. onActivityResult turns a successful result into
 * a call on the host's listener, and several taps and choices are also recorded through
 * AdEventTracker.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.CheckPhotoBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.component.adapter.AddNewPicAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.NewHotModuleAdapter;
import cn.ralvitor.ecalendar.tools.album.component.widget.SelectPicDialog;
import cn.ralvitor.ecalendar.tools.album.presenter.HotModulePresenter;
import cn.ralvitor.ecalendar.tools.album.view.HotModuleView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts in three roles at once: item-click listener for the hot template grid, view for
 * HotModulePresenter, and callback target for SelectPicDialog.
 */
public class NewAlbumFragment extends BaseFragment<HotModulePresenter, HotModuleView> implements BaseRecyclerAdapter.OnItemClickListener, HotModuleView, SelectPicDialog.PickerListener {

	@BindView(R.id.add_recommend_title_txt)
	TextView mRecommendTitleTxt;
	@BindView(R.id.add_recommend_recycler_view)
	RecyclerView mRecyclerView;
	@BindView(R.id.add_album_img)
	ImageView mAddImg;
	@BindView(R.id.img_guide_holder)
	ImageView img_guide_holder;
	@BindView(R.id.add_more_title_txt)
	TextView mMoreModuleTxt;
	@BindView(R.id.add_new_pic_recycler_view)
	RecyclerView mNewPicRecyclerView;
	@BindView(R.id.add_pic_txt)
	TextView mAddPicTxt;
	private NewHotModuleAdapter hotModuleAdapter;
	private AddNewPicAdapter addPicAdapter;
	/**
	 * Holds the inflated layout so that later onCreateView calls reuse it instead of inflating
	 * again.
	 */
	private View rootView;

	private boolean isFirstLoad = true;

	/**
	 * May be null. Every result path checks it before calling.
	 */
	private OnAlbumChangedListener listener;

	/**
	 * Created on the first tap and reused after that.
	 */
	private SelectPicDialog pickDialog;
	private AppPreferences activityHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On the first call this inflates, binds and runs initViews, so the adapters and presenter
		// loads are set up once per fragment instance. A later call reuses the view, but first
		// removes it from its old parent, because a view can have only one parent and adding it to
		// the new container would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_new_album, container, false);
			ButterKnife.bind(this, rootView);
			initViews();
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no stored state or listener changes.
		if (Activity.RESULT_OK == resultCode) {
			// 256: pictures picked for a new album
			if (256 == requestCode) {
				if (data != null) {
					// The picked paths and the "orientation" list are stored in AlbumDataManager,
					// and then the listener is told with isEdit false. If data is null, nothing is
					// stored and the listener is not called.
					ArrayList<String> selectPicList = data.getStringArrayListExtra("pictures");
					ArrayList<Integer> orientetions = data.getIntegerArrayListExtra("orientation");

					AlbumDataManager.getInstance().setSelectedIds(orientetions);
					AlbumDataManager.getInstance().setSelectedPaths(selectPicList);

					if (listener != null) {
						listener.onAlbumChanged(false);
					}
				}
			} else if (257 == requestCode) {
				if (listener != null) {
					listener.onAlbumChanged(true);
				}
			} else if (258 == requestCode) {
				if (listener != null) {
					listener.onAlbumChanged(false);
				}
			} else if (259 == requestCode) {
				if (listener != null) {
					listener.onAlbumChanged(true);
				}
			}
		}
	}

	@Override
	public void showModules(List<ModuleBean> beans) {
		mRecommendTitleTxt.setVisibility(View.VISIBLE);
		// at most 8 hot modules are shown
		if (beans.size() > 8) {
			// subList returns a view backed by beans, not a copy. Example: for 12 beans, the
			// adapter gets items 0 to 7.
			List<ModuleBean> resultList = beans.subList(0, 8);
			hotModuleAdapter.setItems(resultList);
			mMoreModuleTxt.setVisibility(View.VISIBLE);
		} else {
			hotModuleAdapter.setItems(beans);
			mMoreModuleTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showCheckPhotos(List<CheckPhotoBean> list) {
		// The adapter's items are replaced on each call, and then the section title is set.
		addPicAdapter.setItems(list);

		mAddPicTxt.setText(R.string.album_new_pic_title);
	}

	@OnClick(R.id.add_album_layout)
	public void onNewAlbumClick() {
		// getActivity is null while the fragment is detached, and then neither the dialog nor the
		// tracking call runs.
		if (getActivity() != null) {
			if (pickDialog == null) {
				pickDialog = new SelectPicDialog(getActivity());
				pickDialog.setPickerListener(this);
			}
			pickDialog.show();

			AdEventTracker.trackEvent("click", -13013L, 50, 0, "", "");
		}

	}

	public void setListener(OnAlbumChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPhotoSelected(final Dialog dialog) {
		// Opens the local picture picker. Its result comes back to onActivityResult under request
		// code 256, where the selection is stored.
		Intent intent = new Intent(getActivity(), SelectLocalPicturesActivity.class);
		intent.putExtra("actionType", 2);
		intent.putExtra("canselectPicNums", 100);
		intent.putExtra("justShowLocal", true);
		intent.putExtra("from", 1);
		startActivityForResult(intent, 256);

		dialog.dismiss();

		// JSONObject.put declares a checked JSONException. Any failure while tracking is only
		// logged and does not affect the navigation started above.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", 1);
			AdEventTracker.trackEvent("click", -13014L, 50, 0, "", jsonObject.toString());
		}catch (Exception e){
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// startActivityForResult on a fragment requires it to be attached, which isAdded checks.
		if (isAdded()) {
			Intent intent = new Intent(getActivity(), AlbumPreviewActivity.class);

			Bundle bundle = new Bundle();
			// Passes the full template list from AlbumDataManager together with the tapped
			// position, not just the tapped item. The result returns under 257.
			bundle.putSerializable("moduleList", (Serializable) AlbumDataManager.getInstance().getTemplateModules());

			intent.putExtra("position", position);
			intent.putExtra("from", 256);
			intent.putExtras(bundle);
			startActivityForResult(intent, 257);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("from", 1);
				// Unlike the other events, this one uses the tapped module's id as its event id.
				AdEventTracker.trackEvent("click", hotModuleAdapter.getItems().get(position).getId(), 50, 0, "", jsonObject.toString());
			}catch (Exception e){
				Logger.error(e.getMessage());
			}
		}
	}

	@Override
	public void onHistorySelected(Dialog dialog) {
		if (isAdded()) {
			//选择手机里的照片，去上传历史照片
			Intent intent = new Intent(getActivity(), NewHistoryUploadActivity.class);
			intent.putExtra("from", 1);
			// The result returns under 258 and is reported with isEdit false.
			startActivityForResult(intent, 258);
		}

		dialog.dismiss();

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", 1);
			AdEventTracker.trackEvent("click", -13015L, 50, 0, "", jsonObject.toString());
		}catch (Exception e){
			Logger.error(e.getMessage());
		}
	}

	@OnClick(R.id.add_more_title_txt)
	public void onMoreModuleTitle() {
		if (isAdded()) {
			Intent intent = new Intent(getActivity(), AlbumModuleSelectActivity.class);
			intent.putExtra("extra_from", 1);
			// The result returns under 259 and is reported with isEdit true.
			startActivityForResult(intent, 259);

			AdEventTracker.trackEvent("click", -2067, 50, 0, "", "");
		}
	}

	/**
	 * Runs once, from the first onCreateView, after the views are bound. It tints the add icon
	 * with the theme color, sets up both grids, starts the loads, and empties the selected-path
	 * list in AlbumDataManager.
	 */
	private void initViews() {
		mAddImg.setImageBitmap(CalendarUtils.tintBitmap(
			BitmapFactory.decodeResource(getResources(),
				R.drawable.publish_button_make), ThemeColors.themeColor));

		activityHelper = AppPreferences.getInstance(getActivity());

		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// With no item animator, setItems updates appear without change animations.
		mRecyclerView.setItemAnimator(null);
		hotModuleAdapter = new NewHotModuleAdapter(getActivity());
		hotModuleAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(hotModuleAdapter);

		mNewPicRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		mNewPicRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mNewPicRecyclerView.setItemAnimator(null);
		addPicAdapter = new AddNewPicAdapter(getActivity());
		mNewPicRecyclerView.setAdapter(addPicAdapter);

		// Both adapters must exist before these loads, because the results arrive in showModules
		// and showCheckPhotos, which call setItems on them.
		presenter.initHotModule();
		presenter.initAddNewPic();

		AlbumDataManager.getInstance().clearSelectedPaths();
	}

	/**
	 * Tells BaseFragment which presenter type to use. The presenter field used in initViews is
	 * inherited.
	 */
	@Override
	protected Class<HotModulePresenter> presenterClass() {
		return HotModulePresenter.class;
	}

	@Override
	protected Class<HotModuleView> modelClass() {
		return HotModuleView.class;
	}

	/**
	 * Implemented by the host to hear about successful results. isEdit is true for request codes
	 * 257 and 259, and false for 256 and 258.
	 */
	public interface OnAlbumChangedListener {

		void onAlbumChanged(boolean isEdit);
	}
}
