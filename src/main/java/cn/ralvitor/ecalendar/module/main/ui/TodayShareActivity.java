/*
 * Builds a shareable image card of the day's calendar information and sends it to a share target
 * or to the photo album. The today_info extra starts a load of the background picture. On success,
 * a blurred crop becomes the page background, and after a short delay the card layout is filled
 * from TodayInfo and captured into shareBitmap. Share buttons write shareBitmap to a fixed cache
 * file that the prepared ShareDialog points at, then share and close. The download button saves
 * the same bitmap on a background thread.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.presenter.TodaySharePresenter;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.module.main.config.TodayInfo;
import cn.ralvitor.ecalendar.module.main.view.ScreenshotConfig;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 今日分享页
 *
 */
public class TodayShareActivity extends BaseActivity<TodaySharePresenter, ScreenshotConfig> implements ScreenshotConfig {
    @BindView(R.id.contain_layout)
    FrameLayout mContainerLayout;
    @BindView(R.id.top_layout)
    RelativeLayout mTopLayout;
    @BindView(R.id.pic_bg_img)
    ETNetworkImageView mPicBgImg;
    @BindView(R.id.today_share_img)
    ETNetworkImageView mShareImg;

    /**
     * Configured once in initView with shareImagePath as its image and then dismissed; shareTo
     * sets the same content again before each share.
     */
    private ShareDialog shareDialog;

    private TodayInfo todayInfo;
    /**
     * The file name is fixed, so each share overwrites the previous image, and the dialog is given
     * this path before the file is written.
     */
    private String shareImagePath = ThemeColors.imageCacheDir + "today_share.jpg";
    /**
     * Full-size downloaded picture, placed unblurred on the card; null until the background load
     * succeeds.
     */
    private Bitmap netBitmap;
    /**
     * Captured card image; only a successful captureContent sets it, and shareTo does nothing
     * while it is null.
     */
    private Bitmap shareBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_share);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Back goes through closeActivity, so it gets the same delayed close and custom transition as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Share buttons, "sms" and "other" included, go through shareTo and do nothing until the share
     * card has been captured.
     */
    @OnClick({R.id.btn_close, R.id.wx_txt, R.id.wx_pyq_txt, R.id.qq_txt, R.id.qzone_txt, R.id.sms_txt, R.id.other_txt,
            R.id.down_txt, R.id.sina_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                closeActivity();
                break;
            case R.id.wx_txt:
                shareTo("wx");
                break;
            case R.id.wx_pyq_txt:
                shareTo("pyq");
                break;
            case R.id.qq_txt:
                shareTo("qq");
                break;
            case R.id.qzone_txt:
                shareTo("qq_zone");
                break;
            case R.id.sina_txt:
                shareTo("weibo");
                break;
            case R.id.sms_txt:
                shareTo("life_circle");
                break;
            case R.id.other_txt:
                shareTo("other_share_type");
                break;
            // The close is scheduled 100 ms later while the save keeps running in the background;
            // its result toast uses the application context.
            case R.id.down_txt:
                saveToAlbum();
                closeActivity();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Makes the status bar transparent; from KitKat on, the top bar is padded by the status
        // bar height so its content sits below the status bar.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTopLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        WeakReference<Activity> act = new WeakReference<Activity>(this);
        // The dialog is created, given the cache path and prepared, then dismissed at once; only
        // this setup is kept for later shares.
        shareDialog = new ShareDialog(act.get());
        shareDialog.enableAllShareStates();
        shareDialog.setShareContent("", "", shareImagePath, "");
        shareDialog.setLifeCircleMode(false);
        shareDialog.prepareShare();
        shareDialog.dismiss();

        Intent intent = getIntent();
        if (intent != null) {
            // Without a today_info extra nothing is loaded: no background, no card, and
            // shareBitmap stays null.
            todayInfo = (TodayInfo) intent.getSerializableExtra("today_info");
            if (todayInfo != null) {
                loadBackgroundImage();
            }
        }
    }

    private void loadBackgroundImage() {
        if (todayInfo == null) {
            return;
        }
        // home_bg is the placeholder; imageLoadListener drives the rest of the page from here.
        mPicBgImg.loadImage(todayInfo.picUrl, R.drawable.home_bg, imageLoadListener);
    }

    /**
     * On success the background becomes a blurred crop, while netBitmap keeps the full picture for
     * the card. On failure nothing further runs, so no card is built.
     */
    private ETNetImageView.ImageLoadListener imageLoadListener = new ETNetImageView.ImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView view) {
            netBitmap = view.getImageBitmap();
            Bitmap smallBitmap;
            Bitmap src = view.getImageBitmap();
            int width = src.getWidth();
            int height = src.getHeight();
            int newWidth = width / 3;
            int newHeight = height / 3;
            // Crops the middle ninth of the picture. For a 900x600 image the crop starts at x=300,
            // y=200 and covers 300x200; it is then shrunk and blurred for the background.
            smallBitmap = Bitmap.createBitmap(src, newWidth, newHeight, newWidth, newHeight);
            // If shrinking or blurring throws, the background keeps the loaded picture, but the
            // card is still scheduled.
            try {
                smallBitmap = BitmapUtils.scaleDown(smallBitmap, 10);
                smallBitmap = BitmapUtils.blur(smallBitmap, 8, true);
                mPicBgImg.setImageBitmap(smallBitmap);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            postDelayed(() -> fillShareContent(), 50);
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String imageUrl) {
        }
    };

    private void fillShareContent() {
        if (todayInfo == null) {
            return;
        }
        // removeAllViews lets a repeated call replace the card instead of stacking a second one.
        // Inflating with a parent attaches the layout straight to the container.
        mContainerLayout.setVisibility(View.VISIBLE);
        mContainerLayout.removeAllViews();
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_today_share_content, mContainerLayout);
        ETNetworkImageView todayImg = contentView.findViewById(R.id.today_img);
        TextView weekTxt = contentView.findViewById(R.id.today_week_txt);
        TextView nongLiTxt = contentView.findViewById(R.id.today_nong_li_txt);
        TextView gongLiTxt = contentView.findViewById(R.id.today_gong_li_txt);
        TextView guideTxt = contentView.findViewById(R.id.today_guide_txt);
        TextView guideKeyTxt = contentView.findViewById(R.id.today_guide_key_txt);
        TextView fortuneScore = contentView.findViewById(R.id.today_fortune_score);
        TextView fortuneTxt = contentView.findViewById(R.id.today_fortune_txt);
        TextView positionTxt = contentView.findViewById(R.id.fortune_position_txt);
        TextView colorTxt = contentView.findViewById(R.id.fortune_color_txt);
        TextView numTxt = contentView.findViewById(R.id.fortune_num_txt);
        TextView historyTxt = contentView.findViewById(R.id.today_history_txt);
        ImageView historyImg = contentView.findViewById(R.id.today_history_img);
        // Falls back to the bundled small image when no picture was loaded.
        if (netBitmap != null) {
            todayImg.setImageBitmap(netBitmap);
        } else {
            todayImg.setImageResource(R.drawable.home_bg_small);
        }
        weekTxt.setText(todayInfo.week);
        nongLiTxt.setText(todayInfo.nongLi);
        gongLiTxt.setText(todayInfo.gongLi);
        guideTxt.setText(todayInfo.guide);
        guideKeyTxt.setText(todayInfo.guideKey);
        fortuneScore.setText(todayInfo.fortuneScore);
        // Each fortune field falls back to its default string when empty or null; the date and
        // guide fields are set as given.
        fortuneTxt.setText(StringUtils.isEmptyOrNull(todayInfo.fortuneContent) ? getString(R.string.today_default_own_content_txt) : todayInfo.fortuneContent);
        positionTxt.setText(StringUtils.isEmptyOrNull(todayInfo.fortunePosition) ? getString(R.string.today_default_own_position_txt) : todayInfo.fortunePosition);
        colorTxt.setText(StringUtils.isEmptyOrNull(todayInfo.fortuneColor) ? getString(R.string.today_default_own_color_txt) : todayInfo.fortuneColor);
        numTxt.setText(StringUtils.isEmptyOrNull(todayInfo.fortuneNumber) ? getString(R.string.today_default_own_number_txt) : todayInfo.fortuneNumber);
        // The that-year text takes priority over the history text, and the icon matches whichever
        // text is shown.
        if (!StringUtils.isEmptyOrNull(todayInfo.thatYearTxt)) {
            historyTxt.setText(todayInfo.thatYearTxt);
            historyImg.setImageResource(R.drawable.img_nanian);
        } else {
            historyTxt.setText(todayInfo.historyTxt);
            historyImg.setImageResource(R.drawable.img_lishi);
        }
        // Posted rather than called directly, so the capture runs after the newly inflated views
        // have been laid out and have a size to draw.
        postDelayed(() -> captureContent(), 0);
    }

    private void captureContent() {
        try {
            // The white cache background fills transparent areas of the card. getDrawingCache
            // returns null when the view cannot be drawn, for example at zero size, and then
            // nothing is captured.
            mContainerLayout.setDrawingCacheEnabled(true);
            mContainerLayout.setDrawingCacheBackgroundColor(0xffffffff);
            mContainerLayout.buildDrawingCache();
            Bitmap drawingBitmap = mContainerLayout.getDrawingCache();
            if (null != drawingBitmap) {
                // The cache bitmap belongs to the view and is freed by destroyDrawingCache, so it
                // is first copied into a new bitmap of the container's measured size.
                Bitmap bitmap = Bitmap.createBitmap(mContainerLayout.getMeasuredWidth(), mContainerLayout.getMeasuredHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(drawingBitmap, 0, 0, paint);
                mContainerLayout.destroyDrawingCache();
                // The live card is hidden and its snapshot shown in its place; shareBitmap is set
                // last, and that is what enables sharing.
                mContainerLayout.setVisibility(View.GONE);
                mShareImg.setImageBitmap(bitmap);
                shareBitmap = bitmap;
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Writes the card to shareImagePath and shares only from BitmapSaver's callback, so the share
     * starts after the file is written. The platform key picks the target, and the page closes
     * after the hand-off.
     */
    private void shareTo(String sharePlatform) {
        if (shareBitmap != null) {
            shareDialog.setShareContent("", "", shareImagePath, "");
            BitmapSaver.save(shareBitmap, shareImagePath, file -> {
                ShareDialog.shareManager.share(sharePlatform);
                closeActivity();
            });
        }
    }

    /**
     * Waits 100 ms, then closes the page and applies the dialog animations as its exit transition.
     */
    private void closeActivity() {
        postDelayed(() -> {
            closePage();
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
        }, 100);
    }

    /**
     * 保存分享内容至相册
     */
    private void saveToAlbum() {
        // Skips the save once the page is already closing.
        if (isFinishing())
            return;

        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String savePath;
                    // Prefers DCIM/Camera and creates it if missing. If it cannot be created,
                    // falls back to Pictures, whose creation result is not checked.
                    File storageDirectory = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    if (!storageDirectory.exists()) {
                        boolean mkdirFlag = storageDirectory.mkdirs();
                        if (mkdirFlag) {
                            savePath = storageDirectory.getAbsolutePath();
                        } else {
                            File path = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            savePath = path.getAbsolutePath();
                        }
                    } else {
                        savePath = storageDirectory.getAbsolutePath();
                    }

                    // A null or empty path from saveBitmap counts as a failure.
                    String imageSavedPath = CalendarUtils.saveBitmap(savePath, shareBitmap);
                    if (!TextUtils.isEmpty(imageSavedPath)) {
                        // The media scanner broadcast gets the saved file indexed so it appears in
                        // the gallery.
                        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        localIntent.setData(Uri.fromFile(new File(imageSavedPath)));
                        sendBroadcast(localIntent);
                        // Toasts go through postDelayed rather than being shown directly from this
                        // background runnable.
                        postDelayed(createToastRunnable(getString(R.string.save_to_photo_success)), 0);
                    } else {
                        postDelayed(createToastRunnable(getString(R.string.save_to_photo_fail)), 0);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    postDelayed(createToastRunnable(getString(R.string.save_to_photo_fail)), 0);
                }
            }
        });
    }

    /**
     * Uses the application context, so the toast can still appear after closeActivity has finished
     * the page.
     */
    private Runnable createToastRunnable(String msg) {
        return () -> CalendarUtils.showToast(getApplicationContext(), msg);
    }

    @Override
    protected Class<TodaySharePresenter> presenterClass() {
        return TodaySharePresenter.class;
    }

    @Override
    protected Class<ScreenshotConfig> modelClass() {
        return ScreenshotConfig.class;
    }
}
