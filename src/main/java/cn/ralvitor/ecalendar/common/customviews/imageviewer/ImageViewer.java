/*
 * Full-screen activity that pages through images passed in the intent as strings, either plain
 * paths or, when the isFromFunny extra is set, JSON descriptors with URLs, type and sizes.
 * onCreate wraps each string in a PicInfo that keeps its original index, then initViews wires the
 * buttons and posts message 2 to the handler, which creates the adapter; later page changes and
 * deletions also go through the handler, with message 3 refreshing the counter and message 4
 * rebuilding the pages. Each page is an ImagePageView that shows a locally cached thumbnail and
 * then reveals a zoomable, large-image or GIF view once that view's loader reports success. In
 * delete mode, confirmed deletions collect original indices that beforeFinish sorts largest first
 * and returns as the activity result. Otherwise the download button hands the current image URL to
 * the ImageDownloader, whose callbacks show toasts.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.helper.ImageDownloader;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewer extends EFragmentActivity implements OnClickListener, ImageDownloader.DownloadCallback {
    private HackyViewPager viewPager;
    private ImagePagerAdapter adapter;
    private TextView countText;
    private ImageView deleteButton;
    private ImageView downloadButton;
    private ImageDownloader imageSaver;

    /**
     * Read from the isAddData extra; true shows the delete button and hides download, false does
     * the reverse.
     */
    private boolean addData = false;
    /**
     * Set on the first confirmed deletion; beforeFinish only builds a result when it is true, and
     * by then deletedPositions has been created.
     */
    private boolean deleted;
    /**
     * Index into the current pics list, which shrinks on deletion, so it can differ from a
     * picture's original index.
     */
    private int currentPosition = 0;
    /**
     * Created on first deletion; holds original PicInfo.index values, not pager positions.
     */
    ArrayList<Integer> deletedPositions;
    private ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
    /**
     * When true each string in pics is a JSON object, and loading and downloading parse it instead
     * of using it as a path.
     */
    private boolean fromFunny = false;

    /**
     * Wraps one URL in a one-element array under the same extras onCreate reads; delete mode and
     * JSON parsing stay off because their extras are not set. Any exception from starting the
     * activity is logged, not thrown.
     */
    public static void start(Context context, String url, int currentPosition) {
        try {
            Intent intent = new Intent(context, ImageViewer.class);
            intent.putExtra("pic_paths", new String[]{url});
            intent.putExtra("position", currentPosition);
            context.startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_new);
        String[] urls = getIntent().getStringArrayExtra("pic_paths");
        fromFunny = getIntent().getBooleanExtra("isFromFunny", false);
        // A missing or empty array closes the viewer without building any views.
        if (urls != null && urls.length >= 1) {
            addData = getIntent().getBooleanExtra("isAddData", false);
            currentPosition = getIntent().getIntExtra("position", 0);
            for (int i = 0, size = urls.length; i < size; i++) {
                PicInfo pic = new PicInfo();
                pic.url = urls[i];
                // index keeps the caller's original position, so deletions can be reported
                // correctly even after earlier removals have shifted the list.
                pic.index = i;
                pics.add(pic);
            }
            initViews();
        } else {
            close();
        }
    }

    class PicInfo {
        public String url = "";
        public int index = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this activity as the downloader's callback, since the downloader comes from
        // getInstance rather than being owned by this activity.
        if (imageSaver != null) {
            imageSaver.setCallback(null);
        }
    }

    private void initViews() {

        imageSaver = ImageDownloader.getInstance();
        imageSaver.setCallback(this);
        countText = (TextView) findViewById(R.id.textView_count);
        deleteButton = (ImageView) findViewById(R.id.imageView_delete);
        downloadButton = (ImageView) findViewById(R.id.imageView_download);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager1);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The counter is 1-based: position 0 of 3 pictures shows 1/3.
        countText.setText((currentPosition + 1) + "/" + pics.size());
        if (addData) {
            deleteButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        // The adapter is created by handler message 2 on a later pass of the main loop, which also
        // jumps to currentPosition.
        handler.sendEmptyMessage(2);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Only records the new page; the counter text is redrawn by handler message 3.
            currentPosition = arg0;
            handler.sendEmptyMessage(3);
        }

    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        /**
         * Each page is tagged with its position so the download button can find the visible page
         * with findViewWithTag; tapping the page closes the viewer. The two -1 arguments are
         * MATCH_PARENT width and height.
         */
        public View createPage(ViewGroup container, int position) {
            ImagePageView page = new ImagePageView(container.getContext());
            page.loadImage(pics.get(position).url);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
            page.setTag(Integer.valueOf(position));
            container.addView(page, -1, -1);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so after a
            // deletion each page is rebuilt, retagged with its new position and bound to the right
            // entry in pics.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Stacks a thumbnail, a zoomable PhotoView, a GIF view and a LargeImageView; the path chosen
     * in loadImage decides which one a listener makes visible on success.
     */
    class ImagePageView extends RelativeLayout {
        /**
         * Decoded cached thumbnail, assigned from a background thread and recycled once a full
         * image arrives or the page is detached.
         */
        private Bitmap bitmap = null;
        private ImageView thumbView;
        private PhotoView photoView;
        private ImageView gifView;
        private LargeImageView largeView;
        private boolean loaded = false;
        private ProgressBar progressBar;
        private OnClickListener clickListener;
        private String url;
        private Context context;

        /**
         * On success the zoomable view replaces the thumbnail and its bitmap is freed; on failure
         * only the spinner is hidden, so any thumbnail stays on screen.
         */
        ETNetImageView.ImageLoadListener photoLoadListener = new ETNetImageView.ImageLoadListener() {

            @Override
            public void onLoadFailed(ETNetImageView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSuccess(ETNetImageView view) {
                ImagePageView.this.loaded = true;
                photoView.setVisibility(View.VISIBLE);
                thumbView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(View.GONE);
            }
        };

        ImagePageView(Context context) {
            super(context);
            setupViews(context);
        }

        private void setupViews(Context context) {
            this.context = context;
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams criclePramas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, turning the centring rule on.
            criclePramas.addRule(CENTER_IN_PARENT, -1);
            addView(progressBar, criclePramas);

            LayoutParams thumbLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            thumbLP.addRule(CENTER_IN_PARENT, -1);
            thumbView = new ImageView(context);
            // Index 0 places the thumbnail below the spinner and below every view added after it.
            addView(thumbView, 0, thumbLP);

            LayoutParams photoLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            photoView = new PhotoView(context);
            photoView.setOnPhotoTapListener(photoTapListener);
            // Starts INVISIBLE so the thumbnail beneath stays visible until the full image has
            // loaded.
            photoView.setVisibility(View.INVISIBLE);
            addView(photoView, photoLp);

            LayoutParams gifLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            gifLp.addRule(CENTER_IN_PARENT, -1);
            gifView = new ImageView(context);
            gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gifView.setVisibility(View.INVISIBLE);
            addView(gifView, gifLp);

            LayoutParams largeLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            largeLp.addRule(CENTER_IN_PARENT, -1);
            largeView = new LargeImageView(context);
            largeView.setVisibility(View.INVISIBLE);
            addView(largeView, largeLp);
            // Taps on the large view close the viewer through this listener, because
            // setOnClickListener below only forwards its listener to the PhotoView and the page.
            largeView.setOnClickListener(closeListener);
        }

        /**
         * In JSON mode, type 0 loads url into the PhotoView, type 1 loads url into the
         * LargeImageView with url_s as the thumbnail, and type 2 loads url as a GIF sized to the
         * screen; any other type loads nothing. A parse failure is logged and leaves the spinner
         * showing.
         */
        public void loadImage(String path) {
            this.url = path;
            progressBar.setVisibility(View.VISIBLE);
            if (fromFunny) {
                try {
                    JSONObject jsonObject = new JSONObject(path);
                    int type_pic = jsonObject.optInt("type", 0);
                    String url_pic = jsonObject.optString("url", "");
                    String url_s_pic = jsonObject.optString("url_s", "");
                    int width_pic = jsonObject.optInt("width", 0);
                    int height_pic = jsonObject.optInt("height", 0);
                    int width_s_pic = jsonObject.optInt("width_s", 0);
                    int height_s_pic = jsonObject.optInt("height_s", 0);

                    if (type_pic == 0) {
                        loadCachedBitmap(url_pic);
                        photoView.loadImage(url_pic, R.drawable.blank, photoLoadListener);
                    } else if (type_pic == 1) {
                        // Below API level 11 the small url_s image is shown in the PhotoView
                        // instead of the large view.
                        if (Build.VERSION.SDK_INT >= 11) {
                            loadCachedBitmap(url_s_pic);
                            largeView.loadImage(url_pic, R.drawable.blank, largeLoadListener);
                        } else {
                            loadCachedBitmap(url_s_pic);
                            photoView.loadImage(url_s_pic, R.drawable.blank, photoLoadListener);
                        }
                    } else if (type_pic == 2) {
                        loadCachedBitmap(url_s_pic);
                        // Height-to-width ratio, preferring the small image's sizes: width_s 400
                        // and height_s 300 give 0.75, so on a 1080-pixel screen the GIF view
                        // becomes 1080 by 810. With no usable sizes the ratio stays 1, a square.
                        float ratio = 1f;
                        if (width_s_pic == 0 || height_s_pic == 0) {
                            if (width_pic != 0 && height_pic != 0) {
                                ratio = height_pic * 1.0f / width_pic;
                            }
                        } else {
                            ratio = height_s_pic * 1.0f / width_s_pic;
                        }
                        // Changes the params object the view already holds, so the new size takes
                        // effect when the page is laid out.
                        LayoutParams lp = (LayoutParams) gifView.getLayoutParams();
                        lp.width = ThemeColors.screenWidth;
                        lp.height = (int) (ThemeColors.screenWidth * ratio);
                        Glide.with(this).asGif().load(url_pic).addListener(gifLoadListener).into(gifView);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                // Outside JSON mode, paths ending in gif (case-sensitive) load through Glide with
                // no thumbnail; anything else loads into the PhotoView with a cached thumbnail.
                if (path.endsWith("gif")) {
                    cn.ralvitor.ecalendar.common.helper.glide.config.GlideApp.with(this).asGif().load(path).listener(gifLoadListener).into(gifView);
                } else {
                    photoView.loadImage(path, R.drawable.blank, photoLoadListener);
                    loadCachedBitmap(path);
                }
            }
        }

        // Shows a locally cached copy as a placeholder while the full image loads
        private void loadCachedBitmap(final String imgPath) {
            // Clears and recycles any earlier thumbnail before the new lookup starts.
            thumbView.setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only http and ftp URLs are looked up in the cache; other paths return
                        // with no thumbnail.
                        if (!imgPath.startsWith("http") && !imgPath.startsWith("ftp")) {
                            return;
                        }

                        AdImageManager aim = AdImageManager.getInstance(ImageViewer.this);
                        // Walks the size table from its third-last entry down to the first and
                        // uses the first cached file under the app directory. If getCachedPath
                        // returns the URL unchanged, the search ends with no thumbnail.
                        for (int i = CalendarUtils.imageSizes.length - 3; i >= 0; i--) {
                            String tempPath = aim.getCachedPath(imgPath, CalendarUtils.imageSizes[i]);
                            if (tempPath.equals(imgPath)) {
                                return;
                            }
                            if (tempPath.startsWith(ThemeColors.appDirPath)) {
                                try {
                                    // Decodes on the executor thread; an OutOfMemoryError drops
                                    // the thumbnail and ends the lookup.
                                    bitmap = BitmapFactory.decodeFile(tempPath);
                                } catch (OutOfMemoryError e) {
                                    ThrowableExtension.printStackTrace(e);
                                    bitmap = null;
                                    System.gc();
                                    return;
                                }
                                // Posts through the view's handler so setImageBitmap runs on the
                                // UI thread.
                                getHandler().post(new Runnable() {
                                    public void run() {
                                        thumbView.setImageBitmap(bitmap);
                                    }
                                });

                                break;
                            }

                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }

        /**
         * Same pattern as the photo listener: success reveals the large view and frees the
         * thumbnail, and failure only hides the spinner.
         */
        LargeImageView.LoadListener largeLoadListener = new LargeImageView.LoadListener() {

            @Override
            public void onLoaded(LargeImageView view) {
                loaded = true;
                largeView.setVisibility(View.VISIBLE);
                thumbView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(LargeImageView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        };

        /**
         * Returning false from both callbacks lets Glide carry on with its normal handling of the
         * target, such as putting the GIF into gifView on success.
         */
        RequestListener<GifDrawable> gifLoadListener = new RequestListener<GifDrawable>() {

            @Override
            public boolean onResourceReady(GifDrawable arg0, Object arg1, Target<GifDrawable> arg2, DataSource arg3, boolean arg4) {
                loaded = true;
                gifView.setVisibility(View.VISIBLE);
                thumbView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException arg0, Object arg1, Target<GifDrawable> arg2, boolean arg3) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

        };

        OnClickListener closeListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                close();
            }
        };

        /**
         * Routes taps on the photo to whatever listener setOnClickListener stored; createPage sets
         * it to close the viewer.
         */
        PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (clickListener != null) {
                    clickListener.onClick(ImagePageView.this);
                }
            }
        };

        /**
         * Keeps the listener for photo taps and also installs it on the PhotoView and on the page
         * itself, so taps on any of them run the same action.
         */
        @Override
        public void setOnClickListener(OnClickListener l) {
            this.clickListener = l;
            photoView.setOnClickListener(clickListener);
            super.setOnClickListener(l);
        }

        public String getUrl() {
            return url;
        }

        /**
         * Nulls the field after recycling so later checks skip it.
         */
        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Frees the thumbnail when the pager removes this page.
            recycleBitmap();
            super.onDetachedFromWindow();
        }
    }

    /**
     * Message codes: 1 shows the save-failure toast, 2 creates or refreshes the adapter on start,
     * 3 refreshes the counter, and 4 rebuilds the pages after a deletion. Messages that arrive
     * while the activity is finishing are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CalendarUtils.showToast(ImageViewer.this, R.string.save_fail);
                    break;
                case 2:
                    if (adapter == null) {
                        adapter = new ImagePagerAdapter();
                        viewPager.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Page 0 is already where a new adapter starts, so only later pages need the
                    // jump; false skips the scroll animation.
                    if (currentPosition > 0) {
                        viewPager.setCurrentItem(currentPosition, false);
                    }
                    break;
                case 3:
                    countText.setText((currentPosition + 1) + "/" + pics.size());
                    break;
                case 4:
                    if (adapter == null) {
                        adapter = new ImagePagerAdapter();
                        viewPager.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // After a deletion the pager always moves to currentPosition, including 0,
                    // using the default smooth scroll.
                    viewPager.setCurrentItem(currentPosition);
                    break;
            }
        }
    };

    @Override
    public void onSaved(String filepath) {
        // The media-scan broadcast registers the saved file with the system media store; an empty
        // path skips the scan but still shows the success toast.
        if (!TextUtils.isEmpty(filepath)) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(filepath)));
            sendBroadcast(scanIntent);
        }
        // runOnUiThread lets the toast be shown whichever thread the downloader calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.showToast(ImageViewer.this, R.string.save_to_photo_success);
            }
        });
    }

    @Override
    public void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.showToast(ImageViewer.this, R.string.save_to_photo_fail);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == deleteButton) {
            Resources rs = getResources();
            final NoticeDialog2 dialog = new NoticeDialog2(this);
            dialog.setTitleText(rs.getString(R.string.notice));
            dialog.setMessage(rs.getString(R.string.isDel));
            dialog.setFirstButton(rs.getString(R.string.delete), new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleted = true;
                    if (deletedPositions == null) {
                        deletedPositions = new ArrayList<Integer>();
                    }
                    // Records the original index before removal: with original indices 0, 1, 2,
                    // deleting position 1 twice records 1 and then 2.
                    deletedPositions.add(pics.get(currentPosition).index);
                    pics.remove(currentPosition);
                    int size = pics.size();
                    if (size == 0) {
                        close();
                    } else {
                        // Deleting the last page moves to the new last one: removing position 2 of
                        // 3 leaves size 2 and position 1.
                        if (currentPosition > size - 1) {
                            currentPosition = size - 1;
                        }
                        // Message 4 rebuilds the pages and scrolls, then 3 redraws the counter;
                        // the handler runs them in that order.
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(3);
                    }
                }
            });
            dialog.setSecondButton(rs.getString(R.string.btn_cancel), null);
            dialog.show();
        } else if (view == downloadButton) {
            // The tag set in createPage matches currentPosition because getItemPosition forces
            // pages to be recreated and retagged after deletions.
            ImagePageView page = (ImagePageView) viewPager.findViewWithTag(Integer.valueOf(currentPosition));
            if (page != null) {
                String url = page.getUrl();
                // In JSON mode the stored string is a descriptor, so the full-size url field is
                // downloaded; if parsing fails, url keeps the page's stored string.
                if (fromFunny) {
                    String path = pics.get(currentPosition).url;
                    try {
                        JSONObject jsonObject = new JSONObject(path);
                        url = jsonObject.optString("url", "");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                imageSaver.download(url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through close(), like a tap on the image, instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Turns off the base activity's swipe-back gesture for this screen.
        return false;
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // Returns original indices of deleted pictures largest first, so [0, 3, 1] becomes [3, 1,
        // 0]; removing them from a list in that order never shifts an index still waiting to be
        // removed.
        if (deleted) {
            Collections.sort(deletedPositions, new DescendingIntComparator());
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("DelPositionArray", deletedPositions);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Parses both values from their string form; larger numbers sort first, and values that fail
     * to parse compare as equal.
     */
    class DescendingIntComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            try {
                int i1 = Integer.valueOf(object1.toString());
                int i2 = Integer.valueOf(object2.toString());
                if (i1 > i2) {
                    return -1;
                } else if (i1 < i2) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return 0;
        }
    }
}
