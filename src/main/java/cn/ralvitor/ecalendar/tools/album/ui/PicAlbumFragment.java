/*
 * Shows the album's pictures in a four-column grid that can be reordered by dragging, and keeps a
 * type-1 placeholder item at the end of the adapter's list for adding more. initView registers a
 * picture-status listener with AlbumDataManager, builds the adapter and footer, and asks
 * AlbumPicPresenter to load the starting pictures; the presenter answers through showPictures and
 * showSelectedPictures. Pictures picked from the gallery go back through the presenter, while
 * history picks and PicListChangedEvent rebuild the list from AlbumDataManager. Every change ends
 * in refreshFooter, which recomputes listEmpty and the footer buttons and posts AlbumEditedEvent.
 * EventBus registration in onCreateView is paired with unregistering in onDestroy.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.view.PictureListView;
import cn.ralvitor.ecalendar.tools.album.component.model.PicturesAddedEvent;
import cn.ralvitor.ecalendar.tools.album.component.model.PicListChangedEvent;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumEditedEvent;
import cn.ralvitor.ecalendar.tools.album.component.adapter.PictureAdapter;
import cn.ralvitor.ecalendar.tools.album.component.widget.SelectPicDialog;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumPicPresenter;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.log.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PicAlbumFragment extends BaseFragment<AlbumPicPresenter, PictureListView> implements View.OnClickListener,
        PictureAdapter.PictureActionListener, SelectPicDialog.PickerListener, BaseQuickAdapter.OnItemClickListener,
        OnItemDragListener, PictureListView {
    /**
     * Holds the pictures followed by the placeholder, so size() - 1 is the picture count used
     * throughout.
     */
    private PictureAdapter adapter;
    private TextView changeTextView;
    private TextView clearTextView;
    @BindView(R.id.picture_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Cached so the layout is inflated, bound and registered only once per fragment instance.
     */
    private View rootView;
    private AlbumPictureListener albumListener;
    private SelectPicDialog sourceDialog;

    public PicAlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates, binds, registers and builds the grid; later calls detach the
        // cached view from its old parent, because a view cannot be added to a second parent while
        // it still has one.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_album_picture, container, false);
            ButterKnife.bind(this, rootView);
            EventBus.getDefault().register(this);
            initView();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the listener added in initView so AlbumDataManager stops forwarding status
        // updates to this adapter.
        AlbumDataManager.getInstance().getPictureListeners().remove(albumListener);
    }

    /**
     * Rebuilds the list from AlbumDataManager and appends a fresh placeholder. listEmpty still
     * holds its value from before this change because refreshFooter runs last. For example, an
     * empty album (size 1) that gains two pictures has size 3, so item 0 becomes the cover.
     */
    public void onEventMainThread(PicListChangedEvent item) {
        List<PictureBean> datas = new ArrayList<>(AlbumDataManager.getInstance().getPictures());
        PictureBean addTag = new PictureBean();
        addTag.setType(1);
        datas.add(addTag);
        adapter.setNewData(datas);
        if (listEmpty) {
            if (adapter.getData().size() > 1) {
                adapter.getData().get(0).setCover(true);
                adapter.notifyItemChanged(0);
            }
        }
        refreshFooter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Gallery picks carry paths and orientations in the result Intent; the current
            // listEmpty is passed so the presenter knows whether the album had no pictures yet.
            if (requestCode == 257) {
                // pictures picked from the local gallery
                ArrayList<String> imageList = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientationList = data.getIntegerArrayListExtra("orientation");
                presenter.handlePicAdd(null, imageList, orientationList, listEmpty, false);
            } else if (requestCode == 256) {
                // pictures picked from the upload history
                List<PictureBean> datas = new ArrayList<>(AlbumDataManager.getInstance().getPictures());
                PictureBean addTag = new PictureBean();
                addTag.setType(1);
                datas.add(addTag);
                adapter.setNewData(datas);
                if (listEmpty) {
                    if (adapter.getData().size() > 1) {
                        adapter.getData().get(0).setCover(true);
                        adapter.notifyItemChanged(0);
                    }
                }
                refreshFooter();
                EventBus.getDefault().post(new PicturesAddedEvent());
            }
        }
    }

    @Override
    public void showPictures(List<PictureBean> pictureBeans) {
        // The presenter's list replaces the data as given; refreshFooter subtracts one for the
        // placeholder when counting.
        adapter.setNewData(pictureBeans);
        refreshFooter();
    }

    @Override
    public void showSelectedPictures(List<PictureBean> pictureItemList) {
        if (null == pictureItemList || pictureItemList.isEmpty()) {
            return;
        }
        // New pictures start downloading and are inserted just before the placeholder. With three
        // pictures (size 4), two new ones go in at index 3 and the placeholder moves to index 5,
        // which is the item then refreshed.
        AlbumDataManager.getInstance().downloadPictures(pictureItemList);
        adapter.addData(adapter.getData().size() - 1, pictureItemList);
        adapter.notifyItemChanged(adapter.getData().size() - 1);
        refreshFooter();
        EventBus.getDefault().post(new PicturesAddedEvent());
    }

    @Override
    public void onDeleteClick(PictureBean item, final int position) {
        // Drops positions that no longer exist in the data.
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        adapter.remove(position);
        // If the deleted picture was the cover, the new first item becomes the cover, but only
        // while a picture remains besides the placeholder (size > 1).
        if (item.isCover()) {
            if (adapter.getData().size() > 1) {
                adapter.getData().get(0).setCover(true);
                adapter.notifyItemChanged(0);
            }
        }
        refreshFooter();
    }

    @Override
    public void onAddClick() {
        if (getActivity() == null || adapter == null) {
            return;
        }
        // the last item is the add placeholder; at most 100 pictures are allowed
        if (100 - (adapter.getData().size() - 1) == 0) {
            showToastRes(R.string.album_pic_limit_title);
            return;
        }
        // Created lazily on first use and reused afterwards.
        if (null == sourceDialog) {
            sourceDialog = new SelectPicDialog(getActivity());
            sourceDialog.setPickerListener(this);
        }
        sourceDialog.show();
        AdEventTracker.trackEvent("click", -13013L, 50, 0, "", "");
    }

    @Override
    public void onPhotoSelected(Dialog dialog) {
        Intent intent = new Intent(getActivity(), SelectLocalPicturesActivity.class);
        intent.putExtra("actionType", 2);
        // The remaining slots: with 40 pictures (size 41) the picker allows 60 more.
        intent.putExtra("canselectPicNums", 100 - (adapter.getData().size() - 1));
        intent.putExtra("justShowLocal", true);
        intent.putExtra("from", 1);
        // The result comes back in onActivityResult under request code 257.
        startActivityForResult(intent, 257);
        dialog.dismiss();
        // A tracking failure is only logged, so it does not interrupt the pick flow.
        try {
            JSONObject object = new JSONObject();
            object.put("from", 1);
            AdEventTracker.trackEvent("click", -13014L, 50, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onHistorySelected(Dialog dialog) {
        Intent intent = new Intent(getActivity(), NewHistoryUploadActivity.class);
        intent.putExtra("from", 1);
        // The result comes back in onActivityResult under request code 256.
        startActivityForResult(intent, 256);
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject();
            object.put("from", 1);
            AdEventTracker.trackEvent("click", -13015L, 50, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        if (i < 0 || i >= this.adapter.getData().size()) {
            return;
        }
        // The placeholder item opens nothing from here.
        if (1 == this.adapter.getData().get(i).getType()) {
            return;
        }
        // a failed local upload is retried on click
        if (this.adapter.getData().get(i).getFrom() == 0 && 3 == this.adapter.getData().get(i).getStatus()) {
            // The status is reset to 0 and the cell is redrawn before that single item is queued
            // for download again.
            this.adapter.getData().get(i).setStatus(0);
            this.adapter.notifyItemChanged(i);
            List<PictureBean> list = new ArrayList<>();
            list.add(this.adapter.getData().get(i));
            AlbumDataManager.getInstance().downloadPictures(list);
        } else {
            // Any other item opens the adjust screen, told which position was tapped.
            Intent intent = new Intent(getActivity(), PicAdjustActivity.class);
            intent.putExtra("extra_pic_pos", i);
            startActivity(intent);
        }
    }


    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
        // After a drop every cell is rebound, so cells drawn before the move reflect the new
        // order.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Handles the two footer buttons wired in initView.
        if (v.getId() == R.id.picture_change_txt) {
            startActivity(new Intent(getActivity(), PicAdjustActivity.class));
        } else if (v.getId() == R.id.picture_clear_txt) {
            final NoticeDialog2 noticeDialog = new NoticeDialog2(getActivity());
            noticeDialog.setCancelable(true);
            noticeDialog.setCanceledOnTouchOutside(true);
            noticeDialog.setTitle(R.string.notice);
            noticeDialog.setMessageRes(R.string.album_pic_delete_title);
            noticeDialog.setSecondButton(R.string.cancel, v1 -> noticeDialog.dismiss());
            // Confirming clears through ensureAddItem; refreshFooter follows so listEmpty and the
            // buttons match the adapter again.
            noticeDialog.setFirstButton(R.string.btn_ok, v2 -> {
                noticeDialog.dismiss();
                adapter.ensureAddItem();
                refreshFooter();
            });
            noticeDialog.show();
        }
    }

    /**
     * Returns the pictures without the trailing placeholder. subList is a view backed by the
     * adapter's list, so the adapter sees changes made through it.
     */
    public List<PictureBean> getPictures() {
        if (adapter.getData().isEmpty()) {
            return adapter.getData();
        }
        if (adapter.getData().get(adapter.getData().size() - 1).getType() == 1) {
            return adapter.getData().subList(0, adapter.getData().size() - 1);
        }
        return adapter.getData();
    }

    /**
     * True when the adapter holds only the placeholder; it is set only in refreshFooter.
     */
    private boolean listEmpty;

    private void initView() {
        albumListener = new AlbumPictureListener();
        AlbumDataManager.getInstance().addPictureListener(albumListener);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new PictureAdapter(new ArrayList<PictureBean>());
        adapter.setListener(this);
        adapter.setOnItemDragListener(this);
        adapter.setOnItemClickListener(this);
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter);
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
        adapter.enableDragItem(helper);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the recycler's parent for layout params but not attached there; it is
        // added as the adapter's footer instead.
        View footer = inflater.inflate(R.layout.layout_album_pic_footer, (ViewGroup) mRecyclerView.getParent(), false);
        changeTextView = footer.findViewById(R.id.picture_change_txt);
        clearTextView = footer.findViewById(R.id.picture_clear_txt);
        changeTextView.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        adapter.addFooterView(footer);
        mRecyclerView.setAdapter(adapter);
        boolean showPicSelector = false, isAdjustMode = false;
        if (getArguments() != null) {
            showPicSelector = getArguments().getBoolean("showPicSelect");
            isAdjustMode = getArguments().getBoolean("isAdjustMode");
            Logger.info("Pic from module select, showPicSelect=[" + showPicSelector + "]");
        }
        // Copies the current pictures before handleInitPic runs, then hands them to the presenter
        // with the selected paths and ids; true stands where listEmpty goes in the other call.
        List<PictureBean> pictureBeans = new ArrayList<>(AlbumDataManager.getInstance().getPictures());
        presenter.handleInitPic();
        presenter.handlePicAdd(pictureBeans, AlbumDataManager.getInstance().getSelectedPaths(),
                AlbumDataManager.getInstance().getSelectedIds(), true, isAdjustMode);
        // When the arguments ask for it, the source dialog opens without a tap.
        scheduleAutoPicker(showPicSelector);
    }

    private void refreshFooter() {
        // With only the placeholder (size 1), listEmpty is true and both buttons hide; with size 3
        // (two pictures), both buttons show.
        listEmpty = adapter.getData().size() - 1 == 0;
        changeTextView.setVisibility(adapter.getData().size() - 1 >= 1 ? View.VISIBLE : View.GONE);
        clearTextView.setVisibility(adapter.getData().size() - 1 < 1 ? View.GONE : View.VISIBLE);
        // Posted on every refresh, including those that follow deletes and clears.
        EventBus.getDefault().post(new AlbumEditedEvent());
    }

    /**
     * Forwards AlbumDataManager's per-picture status updates to the adapter.
     */
    private class AlbumPictureListener implements AlbumDataManager.OnPictureStatusListener {
        @Override
        public void onPictureUpdated(PictureBean picItem) {
            adapter.updateItemStatus(picItem);
        }
    }

    private void scheduleAutoPicker(boolean async) {
        if (!async) {
            return;
        }
        try {
            // Queues onAddClick with zero delay instead of calling it directly; a failure here is
            // only logged.
            postDelayed(this::onAddClick, 0);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected Class<AlbumPicPresenter> presenterClass() {
        return AlbumPicPresenter.class;
    }

    @Override
    protected Class<PictureListView> modelClass() {
        return PictureListView.class;
    }
}
