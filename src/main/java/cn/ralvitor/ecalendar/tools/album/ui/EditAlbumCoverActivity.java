/*
 * Lets the user replace an album's cover by cropping the current image, picking a local picture,
 * or choosing from history, and previews each choice in ivCover. Every choice arrives through
 * onActivityResult and overwrites coverUrl. The toolbar "finish" action compares coverUrl with the
 * value it started with. A remote URL is sent straight to the presenter's upDateAlbum, while a
 * local path goes through handlePicAdd, and the pictures the presenter returns are handed to
 * AlbumDataManager. pictureListener, registered in onCreate and removed in onDestroy, issues the
 * album update once a picture reports status 2.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.api.AlbumApi;
import cn.ralvitor.ecalendar.tools.album.component.widget.SelectPicDialog;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumEditPresenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumDetailView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditAlbumCoverActivity extends BaseActivity<AlbumEditPresenter, AlbumDetailView>
        implements AlbumDetailView, SelectPicDialog.PickerListener {
    @BindView(R.id.iv_cover)
    ETNetworkImageView ivCover;
    @BindView(R.id.img_zhanwei)
    ImageView img_zhanwei;
    @BindView(R.id.fl_parent)
    FrameLayout fl_parent;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.loading)
    LoadingView loading;

    /**
     * Shared with the AlbumDataManager singleton, so it must be removed in onDestroy or the
     * manager would keep calling this activity's presenter.
     */
    AlbumDataManager.OnPictureStatusListener pictureListener;

    private String coverUrl = "";
    private String albumId = "";
    private String originalCoverUrl = "";
    /**
     * Set by cropImage before the crop screen starts, and read back in onActivityResult as the new
     * cover path.
     */
    private String cameraImagePath = "";
    /**
     * These request codes are local to this activity; the 2 in start is the caller's own code.
     */
    private final int changeCoverRequestCode = 2;
    private final int cropRequestCode = 1;

    {
        pictureListener = new AlbumDataManager.OnPictureStatusListener() {
            @Override
            public void onPictureUpdated(final PictureBean picture) {
                // Only status 2 triggers work; the picture's net path goes to
                // AlbumApi.uploadPhotos, and that callback's onFailure sends the same path to the
                // presenter as the new cover with type 2.
                if (picture.getStatus() == 2) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(picture.getNetPath());
                    AlbumApi.uploadPhotos(urls, new Callbacks.EmptyListener() {
                        @Override
                        public void onFailure(Object result) {
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("cover", picture.getNetPath());
                            properties.put("id", albumId);
                            presenter.upDateAlbum(properties, picture.getNetPath(), 2);
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_album_cover);
        ButterKnife.bind(this);
        // Registered before the extras are read, so uploads reported at any point while this
        // screen lives reach pictureListener.
        AlbumDataManager.getInstance().addPictureListener(pictureListener);
        readIntentExtras();
        initViews();
    }

    public static void start(Activity context, String albumID, String coverUrl) {
        Intent intent = new Intent(context, EditAlbumCoverActivity.class);
        intent.putExtra("albumId", albumID);
        intent.putExtra("coverUrl", coverUrl);
        context.startActivityForResult(intent, 2);
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.notice_cover_update);
        setToolBarMenuTextRes(R.string.finish);
        // Runs on global layout, after img_zhanwei has been measured. It sizes only fl_parent's
        // height so the frame keeps the 750x1324 cover shape inside img_zhanwei's area.
        img_zhanwei.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_parent.getLayoutParams();

            float width = img_zhanwei.getMeasuredWidth();
            float height = img_zhanwei.getMeasuredHeight();

            float rational = height / width;
            float coverRational = 1324f / 750f;

            // Worked example: for a 750x1000 slot the ratio is 1.33, below 1.765, so the height
            // stays 1000. For a 300x800 slot the ratio is 2.67, so the height becomes 1.765 × 300
            // ≈ 529.
            if (coverRational > rational) {
                //坑位长宽比小于封面图片实际比例，以高为准
                lp.height = (int) height;
            } else {
                //坑位长宽比大于封面图片实际宽高比，得宽为准，按照比例计算高
                lp.height = (int) (coverRational * width);
            }

            fl_parent.setLayoutParams(lp);
        });
        ivCover.loadImage(coverUrl, -1);
    }

    private void readIntentExtras() {
        coverUrl = getIntent().getStringExtra("coverUrl");
        albumId = getIntent().getStringExtra("albumId");
        // Kept unchanged so that onToolBarMenuClick can tell whether any new cover was chosen.
        originalCoverUrl = coverUrl;
    }

    @Override
    public void onToolBarMenuClick() {
        super.onToolBarMenuClick();
        // An unchanged cover just closes the screen without a request.
        if (!originalCoverUrl.equals(coverUrl)) {
            loading.setText("");
            // Nothing in this class hides the overlay again; showAlbumUpdated ends the screen
            // instead.
            loading.showLoading();
            // A value starting with "http" is already remote and can be saved as is; anything else
            // is a local file that must first go through the presenter's picture-add flow.
            if (coverUrl.startsWith("http")) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("cover", coverUrl);
                properties.put("id", albumId);
                presenter.upDateAlbum(properties, coverUrl, 2);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(coverUrl);
                // The path is also stored as the manager's selection before handlePicAdd, and
                // handlePicAdd receives null as its second argument.
                AlbumDataManager.getInstance().setSelectedPaths(paths);
                presenter.handlePicAdd(paths, null);
            }
        } else {
            finish();
        }
    }

    @Override
    protected Class<AlbumEditPresenter> presenterClass() {
        return AlbumEditPresenter.class;
    }

    @Override
    protected Class<AlbumDetailView> modelClass() {
        return AlbumDetailView.class;
    }

    /**
     * These three are left empty; the only loading overlay on this screen is driven from
     * onToolBarMenuClick.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showData(Object data) {

    }

    /**
     * The updated value goes back to the caller with RESULT_OK, under "info".
     */
    @Override
    public void showAlbumUpdated(int type, String result) {
        Intent intent = new Intent();
        intent.putExtra("info", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showAlbumDetail(AlbumDetailResponseBean response) {
    }

    @OnClick({R.id.tv_edit, R.id.tv_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                String path = coverUrl;
                // Cropping needs a local file, so a remote cover is swapped for AdImageManager's
                // cached copy at ThemeColors.imageWidth.
                if (coverUrl.startsWith("http")) {
                    path = AdImageManager.getInstance(this).getCachedPath(coverUrl, ThemeColors.imageWidth);
                }
                cropImage(path);
                break;
            case R.id.tv_change:
                SelectPicDialog picDialog = new SelectPicDialog(EditAlbumCoverActivity.this);
                picDialog.setPickerListener(this);
                picDialog.show();
                break;
        }
    }

    public void cropImage(String path) {
        try {
            // The output name is stamped with the current time, so each crop writes a new jpg
            // under ThemeColors.imageDir, and missing parent folders are created first.
            cameraImagePath = ThemeColors.imageDir + System.currentTimeMillis() + ".jpg";
            File cameraImage = new File(cameraImagePath);
            File parent = cameraImage.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            // The source is shared as a FileProvider content URI with a read grant, while the
            // output is given as a plain file URI at cameraImagePath.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    "cn.ralvitor.ecalendar.fileprovider", new File(path));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("output", Uri.parse("file://" + cameraImagePath));
            intent.putExtra("crop", "true");
            // The 750:1324 aspect matches the 1324/750 height-to-width ratio used to size the
            // preview frame.
            intent.putExtra("aspectX", 750);
            intent.putExtra("aspectY", 1324);
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);
            // With return-data false the cropped image is not sent back in the result, so
            // onActivityResult reads it from cameraImagePath.
            intent.putExtra("return-data", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            // If no app handles the crop action, or FileProvider rejects the path, the error is
            // printed and no crop starts, so coverUrl stays unchanged.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPhotoSelected(Dialog dialog) {
        Intent intent = new Intent(this, SelectLocalPicturesActivity.class);
        intent.putExtra("actionType", 2);
        intent.putExtra("only", true);
        intent.putExtra("justShowLocal", true);

        // The selection comes back under request code 256 as a "pictures" list.
        startActivityForResult(intent, 256);
        dialog.dismiss();
    }

    @Override
    public void onHistorySelected(Dialog dialog) {
        Intent intent = new Intent(this, NewHistoryUploadActivity.class);
        intent.putExtra("isChangeCover", true);
        // The selection comes back as a "Cover" string extra.
        startActivityForResult(intent, changeCoverRequestCode);
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the previous cover stays.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 256://来自本地编辑
                List<String> selectedPaths = data.getStringArrayListExtra("pictures");
                // Only the first selected path is used; an empty list leaves the cover as it was.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    String dealedPic = selectedPaths.get(0);
                    coverUrl = dealedPic;
                    ivCover.loadImage(dealedPic, -1);
                }
                break;
            case cropRequestCode:
                // This relies on cameraImagePath having been set by the cropImage call that
                // started this request.
                coverUrl = cameraImagePath;
                ivCover.loadImage(coverUrl, -1);
                break;
            case changeCoverRequestCode:
                if (data != null) {
                    String Cover = data.getStringExtra("Cover");
                    // An empty or missing "Cover" keeps the current cover.
                    if (!TextUtils.isEmpty(Cover)) {
                        ivCover.loadImage(Cover, -1);
                        coverUrl = Cover;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances addPictureListener in onCreate.
        AlbumDataManager.getInstance().getPictureListeners().remove(pictureListener);
        super.onDestroy();
    }

    @Override
    public void showPictures(List<PictureBean> pictures) {
        // pictureListener watches the same manager and reacts when one of these pictures reaches
        // status 2.
        AlbumDataManager.getInstance().downloadPictures(pictures);
    }

    @Override
    public void refreshPictures() {

    }
}
