/*
 * Lets the user step through the album's picture list one picture at a time, showing the selected
 * picture large with its subtitle and upload status, and move, delete, insert or make it the
 * cover. The adapter's data list is the shared state. Each action changes it in place, keeps the
 * adapter's selected position in step, then calls selectPosition to refresh the preview, buttons
 * and scroll. New pictures arrive through onActivityResult, either from the upload history screen
 * or through the presenter for gallery picks. A listener added to AlbumDataManager in initViews
 * and removed in onDestroy feeds upload-status changes into the list.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.widget.decoration.SpaceItemDecoration;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.view.PicAddView;
import cn.ralvitor.ecalendar.tools.album.component.adapter.PicAdjustAdapter;
import cn.ralvitor.ecalendar.tools.album.component.model.PicListChangedEvent;
import cn.ralvitor.ecalendar.tools.album.component.widget.SelectPicDialog;
import cn.ralvitor.ecalendar.tools.album.presenter.PicAddPresenter;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Edits the album's picture list one picture at a time: reorder, delete, insert, set the cover and
 * edit each subtitle. Every change to the list posts a PicListChangedEvent event.
 */
public class PicAdjustActivity extends BaseActivity<PicAddPresenter, PicAddView> implements PicAddView,
        BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.pic_last_txt)
    TextView mPicLastTxt;
    @BindView(R.id.pic_next_txt)
    TextView mPicNextTxt;
    @BindView(R.id.pic_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.pic_img)
    ETNetworkImageView mPicImg;
    @BindView(R.id.pic_up_txt)
    TextView mPicUpTxt;
    @BindView(R.id.pic_down_txt)
    TextView mPicDownTxt;
    @BindView(R.id.pic_insert_txt)
    TextView mPicInsertTxt;
    @BindView(R.id.pic_delete_txt)
    TextView mPicDeleteTxt;
    @BindView(R.id.pic_cover_txt)
    TextView mPicCoverTxt;
    @BindView(R.id.pic_status_txt)
    TextView mPicStatusTxt;
    @BindView(R.id.pic_sub_edit)
    EditText mPicSubEdit;

    /**
     * Created on the first insert and reused after that, so its picker listener is attached only
     * once.
     */
    private SelectPicDialog mAddDialog;
    private LinearLayoutManager mLayoutManager;
    private PicAdjustAdapter mAdapter;
    /**
     * Kept so onDestroy can remove the same instance that initViews added to AlbumDataManager.
     */
    private PictureChangeHandler mPictureListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pic_adjust);
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -13012L, 50, 1, "", "");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so the manager no longer holds the handler added in
        // initViews.
        AlbumDataManager.getInstance().getPictureListeners().remove(mPictureListener);
        CalendarUtils.hideSoftKeyboard(mPicSubEdit);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, leaves the list untouched.
        if (Activity.RESULT_OK == resultCode) {
            // pictures picked from the local gallery
            if (257 == requestCode) {
                // The gallery returns paths and a parallel list of orientations, both passed to
                // the presenter; showPictures is the PicAddView callback that inserts pictures
                // into the list.
                ArrayList<String> paths = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                presenter.handlePicAdd(paths, orientations);
            } else if (256 == requestCode) {
                // pictures picked from the upload history
                mAdapter.notifyDataSetChanged();
                // This branch adds no rows itself; the whole list was redrawn from the adapter's
                // current data, and the change is announced.
                EventBus.getDefault().post(new PicListChangedEvent());
            }
        }
    }

    @Override
    public void goBack() {
        // Back and the toolbar finish action both end with RESULT_OK, because edits are applied to
        // the list directly and there is nothing to discard.
        onToolBarMenuClick();
    }

    @Override
    public void onToolBarMenuClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectPosition(position);
    }

    @OnTextChanged(R.id.pic_sub_edit)
    public void onSubEditChange() {
        // A selection left past the end is clamped before writing. selectPosition sets the new
        // selection before calling setText, so the text it loads is written back to the newly
        // selected picture, stored trimmed.
        if (mAdapter.getSelectedPosition() >= mAdapter.getData().size()) {
            mAdapter.setSelectedPosition(mAdapter.getData().size() - 1);
        }
        mAdapter.getData().get(mAdapter.getSelectedPosition()).setSubTitle(mPicSubEdit.getText().toString().trim());
    }

    @OnClick({R.id.pic_last_txt, R.id.pic_next_txt, R.id.pic_up_txt, R.id.pic_down_txt,
            R.id.pic_insert_txt, R.id.pic_delete_txt, R.id.pic_cover_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pic_last_txt:
                // Stepping past either end shows a toast instead of moving; with selected 0, 0 - 1
                // < 0 triggers the first-picture message.
                if (mAdapter.getSelectedPosition() - 1 < 0) {
                    showToastRes(R.string.album_pic_first_title);
                    return;
                }
                selectPosition(mAdapter.getSelectedPosition() - 1);
                break;
            case R.id.pic_next_txt:
                // With 5 pictures and selected 4, 4 + 1 >= 5 triggers the last-picture message.
                if (mAdapter.getSelectedPosition() + 1 >= mAdapter.getData().size()) {
                    showToastRes(R.string.album_pic_end_title);
                    return;
                }
                selectPosition(mAdapter.getSelectedPosition() + 1);
                break;
            case R.id.pic_up_txt:
                moveUp();
                break;
            case R.id.pic_down_txt:
                moveDown();
                break;
            case R.id.pic_insert_txt:
                showAddDialog();
                break;
            case R.id.pic_delete_txt:
                deletePicture();
                break;
            case R.id.pic_cover_txt:
                setAsCover();
                break;
            default:
                break;
        }
    }

    @Override
    protected Class<PicAddPresenter> presenterClass() {
        return PicAddPresenter.class;
    }

    @Override
    protected Class<PicAddView> modelClass() {
        return PicAddView.class;
    }

    private void initViews() {
        // setNavigationBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setToolBarBackIcon(R.drawable.icon_back);
        setToolBarMenuTextRes(R.string.finish);

        mPictureListener = new PictureChangeHandler();
        AlbumDataManager.getInstance().addPictureListener(mPictureListener);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, the range and change notifications below redraw rows at once.
        mRecyclerView.setItemAnimator(null);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.common_len_15px)));
        // The adapter wraps the list from AlbumDataManager.getPictures(), and every edit here
        // changes that list through getData().
        mAdapter = new PicAdjustAdapter(AlbumDataManager.getInstance().getPictures());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            // Opens on the picture given by extra_pic_pos, defaulting to the first; a position
            // past the end is ignored by selectPosition.
            int position = intent.getIntExtra("extra_pic_pos", 0);
            mRecyclerView.scrollToPosition(position);
            selectPosition(position);
        }
    }

    @Override
    public void showPictures(List<PictureBean> datas) {
        // Clamps the insertion point into range, then inserts the new pictures at the selected
        // index, pushing the old selection down. With selected 2 and 3 new pictures, they take
        // indices 2 to 4, the old item moves to 5, and the first new picture becomes selected.
        if (mAdapter.getSelectedPosition() >= mAdapter.getData().size()) {
            mAdapter.setSelectedPosition(mAdapter.getData().size() - 1);
        }

        AlbumDataManager.getInstance().downloadPictures(datas);
        mAdapter.getData().addAll(mAdapter.getSelectedPosition(), datas);

        // Only the inserted range is notified, so rows below shift without a full redraw.
        mAdapter.notifyItemRangeInserted(mAdapter.getSelectedPosition(), datas.size());

        selectPosition(mAdapter.getSelectedPosition());
        EventBus.getDefault().post(new PicListChangedEvent());
    }

    private void selectPosition(int position) {
        // An out-of-range position is ignored, leaving selection and display as they were.
        if (position >= mAdapter.getData().size()) {
            return;
        }
        mAdapter.setSelectedPosition(position);
        PictureBean bean = mAdapter.getData().get(position);

        //update display pic
        mPicSubEdit.setText(bean.getSubTitle());
        // A picture with from 1 loads its network path and from 0 its local path; any other value
        // leaves the previous image shown.
        if (1 == bean.getFrom()) {
            mPicImg.loadImage(bean.getNetPath(), 0);
        } else if (0 == bean.getFrom()) {
            mPicImg.loadImage(bean.getLocalPath(), 0);
        }
        // Deferred by 50 ms, because smoothScrollToItem reads attached child views, which a
        // just-notified change may not have laid out yet.
        postDelayed(() -> smoothScrollToItem(position), 50L);
        // The updates below read the list size and the new position, so they must follow
        // setSelectedPosition and any list change.
        updateStatusText(bean);
        updateMoveButtons(position);
        updateCoverButton(bean);
        updateDeleteButton();
    }

    /**
     * Network pictures never show the label. Local ones show waiting for status 0, uploading for 1
     * and failed for 3, and hide it for 2; any other status leaves the label as it was.
     */
    private void updateStatusText(PictureBean bean) {
        if (1 == bean.getFrom()) {
            mPicStatusTxt.setVisibility(View.GONE);
        } else if (0 == bean.getFrom()) {
            if (0 == bean.getStatus()) {
                mPicStatusTxt.setVisibility(View.VISIBLE);
                mPicStatusTxt.setText(R.string.album_pic_wait_title);
            } else if (1 == bean.getStatus()) {
                mPicStatusTxt.setVisibility(View.VISIBLE);
                mPicStatusTxt.setText(R.string.album_pic_upload_title);
            } else if (3 == bean.getStatus()) {
                mPicStatusTxt.setVisibility(View.VISIBLE);
                mPicStatusTxt.setText(R.string.album_pic_fail_title);
            } else if (2 == bean.getStatus()) {
                mPicStatusTxt.setVisibility(View.GONE);
            }
        }
    }

    private void updateMoveButtons(int position) {
        // Moves that can't go further are disabled and dimmed to 0.4 alpha, and the matching step
        // link is hidden. Size 1 is checked first because position 0 is then also the last index,
        // so both moves and both steps must go.
        if (mAdapter.getData().size() == 1) {
            mPicUpTxt.setEnabled(false);
            mPicUpTxt.setAlpha(0.4f);
            mPicDownTxt.setEnabled(false);
            mPicDownTxt.setAlpha(0.4f);
            mPicLastTxt.setVisibility(View.GONE);
            mPicNextTxt.setVisibility(View.GONE);
        } else if (position == 0) {
            mPicUpTxt.setEnabled(false);
            mPicUpTxt.setAlpha(0.4f);
            mPicDownTxt.setEnabled(true);
            mPicDownTxt.setAlpha(1f);
            mPicLastTxt.setVisibility(View.GONE);
            mPicNextTxt.setVisibility(View.VISIBLE);
        } else if (position == mAdapter.getData().size() - 1) {
            mPicDownTxt.setEnabled(false);
            mPicDownTxt.setAlpha(0.4f);
            mPicUpTxt.setEnabled(true);
            mPicUpTxt.setAlpha(1f);
            mPicLastTxt.setVisibility(View.VISIBLE);
            mPicNextTxt.setVisibility(View.GONE);
        } else {
            mPicUpTxt.setEnabled(true);
            mPicUpTxt.setAlpha(1f);
            mPicDownTxt.setEnabled(true);
            mPicDownTxt.setAlpha(1f);
            mPicLastTxt.setVisibility(View.VISIBLE);
            mPicNextTxt.setVisibility(View.VISIBLE);
        }
    }

    private void updateCoverButton(PictureBean bean) {
        // Only a picture that is not already the cover can be made the cover.
        if (bean.isCover()) {
            mPicCoverTxt.setEnabled(false);
            mPicCoverTxt.setAlpha(0.4f);
        } else {
            mPicCoverTxt.setEnabled(true);
            mPicCoverTxt.setAlpha(1f);
        }
    }

    private void updateDeleteButton() {
        // Deletion is blocked with one picture or none left, so this button can't empty the list.
        if (mAdapter.getData().size() <= 1) {
            mPicDeleteTxt.setEnabled(false);
            mPicDeleteTxt.setAlpha(0.4f);
        } else {
            mPicDeleteTxt.setEnabled(true);
            mPicDeleteTxt.setAlpha(1f);
        }
    }

    private void smoothScrollToItem(int position) {
        // getChildAt takes an index among attached children, so the adapter position is offset by
        // the first visible one; position 7 with first visible 4 reads child 3. spacing is the
        // child's top minus half the list height, which brings that top to the middle. A detached
        // item yields null and no scroll.
        View selectedView = mRecyclerView.getChildAt(position - mLayoutManager.findFirstVisibleItemPosition());
        if (null != selectedView) {
            int spacing = selectedView.getTop() - mRecyclerView.getHeight() / 2;
            mRecyclerView.smoothScrollBy(0, spacing);
        }
    }

    private void setAsCover() {
        // Flags the selected picture, clears the flag at the adapter's cover position, then
        // redraws every row, since the two rows can be anywhere in the list.
        mAdapter.getData().get(mAdapter.getSelectedPosition()).setCover(true);
        mAdapter.getData().get(mAdapter.getCoverPosition()).setCover(false);
        mAdapter.notifyDataSetChanged();
        updateCoverButton(mAdapter.getData().get(mAdapter.getSelectedPosition()));
        EventBus.getDefault().post(new PicListChangedEvent());
    }

    private void deletePicture() {
        // Whether the removed picture was the cover is read before removal, because afterwards the
        // selected index points at the following picture.
        boolean needReplaceCover = mAdapter.getData().get(mAdapter.getSelectedPosition()).isCover();

        mAdapter.getData().remove(mAdapter.getSelectedPosition());
        mAdapter.notifyItemRemoved(mAdapter.getSelectedPosition());
        // The cover passes to the first remaining picture.
        if (needReplaceCover) {
            mAdapter.getData().get(0).setCover(true);
        }
        mAdapter.notifyDataSetChanged();

        // Selection moves to the previous picture or stays at 0: deleting index 3 selects 2, and
        // deleting index 0 selects the new first picture.
        int position = mAdapter.getSelectedPosition() - 1;
        if (position < 0) {
            position = 0;
        }
        selectPosition(position);
        EventBus.getDefault().post(new PicListChangedEvent());
    }

    private void moveUp() {
        // Swaps the selected picture with the one above, notifies both rows, then follows it to
        // its new index; updateMoveButtons disables up at index 0, so a picture above is expected.
        PictureBean tmp = mAdapter.getData().get(mAdapter.getSelectedPosition());
        mAdapter.getData().set(mAdapter.getSelectedPosition(), mAdapter.getData().get(mAdapter.getSelectedPosition() - 1));
        mAdapter.getData().set(mAdapter.getSelectedPosition() - 1, tmp);
        mAdapter.notifyItemRangeChanged(mAdapter.getSelectedPosition() - 1, 2);
        selectPosition(mAdapter.getSelectedPosition() - 1);
        EventBus.getDefault().post(new PicListChangedEvent());
    }

    private void moveDown() {
        // Mirrors moveUp with the picture below, relying on the down button being disabled at the
        // last index, and notifies the two rows starting at the current index.
        PictureBean tmp = mAdapter.getData().get(mAdapter.getSelectedPosition());
        mAdapter.getData().set(mAdapter.getSelectedPosition(), mAdapter.getData().get(mAdapter.getSelectedPosition() + 1));
        mAdapter.getData().set(mAdapter.getSelectedPosition() + 1, tmp);
        mAdapter.notifyItemRangeChanged(mAdapter.getSelectedPosition(), 2);
        selectPosition(mAdapter.getSelectedPosition() + 1);
        EventBus.getDefault().post(new PicListChangedEvent());
    }

    public void showAddDialog() {
        // The list is capped at 100 pictures. With 97 present, 3 more may be added; at exactly 100
        // a toast is shown instead.
        int realCanAddNum = 100 - mAdapter.getData().size();
        if (realCanAddNum == 0) {
            showToastRes(R.string.album_pic_limit_title);
            return;
        }

        if (null == mAddDialog) {
            mAddDialog = new SelectPicDialog(this);
            mAddDialog.setPickerListener(new SelectPicDialog.PickerListener() {
                @Override
                public void onPhotoSelected(Dialog dialog) {
                    Intent intent = new Intent(PicAdjustActivity.this, SelectLocalPicturesActivity.class);
                    intent.putExtra("actionType", 2);
                    // Recomputed at click time instead of captured when the dialog was built,
                    // because the dialog is reused across inserts.
                    intent.putExtra("canselectPicNums", 100 - mAdapter.getData().size());
                    intent.putExtra("justShowLocal", true);
                    intent.putExtra("from", 1);
                    // Request code 257 is handled as a gallery pick in onActivityResult.
                    startActivityForResult(intent, 257);
                    dialog.dismiss();
                    // A tracking failure, such as a JSON error, is only logged and doesn't stop
                    // the picker, which has already been started.
                    try {
                        JSONObject joLabel = new JSONObject();
                        joLabel.put("from", 1);
                        AdEventTracker.trackEvent("click", -13014L, 50, 0, "", joLabel.toString());
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }

                @Override
                public void onHistorySelected(Dialog dialog) {
                    Intent intent = new Intent(PicAdjustActivity.this, NewHistoryUploadActivity.class);
                    intent.putExtra("isFromAdjust", true);
                    intent.putExtra("from", 1);
                    // Request code 256 is handled by the history branch of onActivityResult.
                    startActivityForResult(intent, 256);
                    dialog.dismiss();
                    try {
                        JSONObject joLabel = new JSONObject();
                        joLabel.put("from", 1);
                        AdEventTracker.trackEvent("click", -13015L, 50, 0, "", joLabel.toString());
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
            });
        }
        mAddDialog.show();
    }

    /**
     * Receives status updates from AlbumDataManager. It always updates the adapter row, and
     * refreshes the status label only when the changed picture's local path equals the selected
     * picture's.
     */
    private class PictureChangeHandler implements AlbumDataManager.OnPictureStatusListener {
        @Override
        public void onPictureUpdated(PictureBean bean) {
            //update mAdapter
            mAdapter.updateItemStatus(bean);
            if (TextUtils.equals(mAdapter.getData().get(mAdapter.getSelectedPosition()).getLocalPath(), bean.getLocalPath())) {
                updateStatusText(mAdapter.getData().get(mAdapter.getSelectedPosition()));
            }
        }
    }
}
