/*
 * Lays out a post's images. One URL shows as a single large image scaled to its aspect ratio, four
 * URLs fill a two-by-two block, and other counts fill up to nine cells in rows of three. The
 * constructor inflates the layout and builds all nine cells once. setData then only resizes the
 * cells through updateImageSize, toggles their visibility and loads URLs. A tap on any image
 * reports the URL list, the list index, the shared cell size and the tapped view to the listener
 * set with setOnImageItemClickListener.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.util.ArrayList;

public class LifeImageGridView extends LinearLayout {
    private Context context;
    private LinearLayout row1, row2, row3;
    private FrameLayout bigImageLayout;
    private ETNetworkImageView bigImage;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * imageViews and gifTags are parallel lists filled in the same loop, so index i in both means
     * the same grid cell, numbered 0 to 8 in reading order.
     */
    private ArrayList<ETNetworkImageView> imageViews = new ArrayList<>();
    private ArrayList<ImageView> gifTags = new ArrayList<>();
    private ImageItemClickListener itemClickListener;
    /**
     * Side length in pixels of every grid cell. It is recomputed on each non-empty setData and
     * passed to click listeners.
     */
    private int imageSize;
    private View rootView;
    private DisplayMetrics metrics;

    public interface ImageItemClickListener {
        void onItemClick(ArrayList<String> images, int pos, int size, View imageView);
    }

    public LifeImageGridView(Context context, boolean needTagView) {
        super(context);
        this.context = context;
        metrics = new DisplayMetrics();
        metrics = this.context.getResources().getDisplayMetrics();
        rootView = LayoutInflater.from(context).inflate(R.layout.life_images_view, null);
        initViews();
    }

    private void initViews() {
        row1 = rootView.findViewById(R.id.ll_image1);
        row2 = rootView.findViewById(R.id.ll_image2);
        row3 = rootView.findViewById(R.id.ll_image3);

        bigImageLayout = rootView.findViewById(R.id.life_big_img_layout);
        // The single large image reuses the same view id as the grid cells and sits inside its own
        // frame.
        bigImage = bigImageLayout.findViewById(R.id.iv_img_item);
        bigImage.setScaleType(ImageView.ScaleType.FIT_START);
        bigImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(imageUrls, 0, imageSize, v);
                }
            }
        });
        bigImageLayout.setVisibility(View.GONE);

        int padding = CalendarUtils.dipToPx(context, 1.5f);

        for (int i = 0; i < 9; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.life_post_image_item, null);
            ETNetworkImageView img = item.findViewById(R.id.iv_img_item);
            ImageView tag = item.findViewById(R.id.iv_gif_tag);
            gifTags.add(tag);
            // The cell index is stored as a tag keyed by the view's own id, so the shared click
            // handler can read it back.
            img.setTag(img.getId(), i);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (imageUrls != null && !imageUrls.isEmpty()) {
                            int index = Integer.valueOf(v.getTag(v.getId()).toString());
                            // In the four-image layout cell 2 is hidden, so cells 3 and 4 hold
                            // URLs 2 and 3. Tapping cell 3 therefore reports index 2.
                            if (imageUrls.size() == 4 && index > 1) {
                                index--;
                            }
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(imageUrls, index, imageSize, v);
                            }
                        }
                    } catch (Exception e) {
                        // A missing or non-numeric tag is logged and the click is dropped.
                        Logger.log(e.getMessage());
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding, padding, padding);
            // Cells 0 to 2 go to the first row, 3 to 5 to the second, and 6 to 8 to the third.
            if (i < 3) {
                row1.addView(item, params);
            } else if (i < 6) {
                row2.addView(item, params);
            } else {
                row3.addView(item, params);
            }
            imageViews.add(img);
        }
        this.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void loadGridImage(int i, String url) {
        imageViews.get(i).loadImage(url, -1);
        // The GIF badge is set on every load because cells are reused across setData calls. The
        // check ignores case, so ".GIF" also counts.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif")) {
            gifTags.get(i).setVisibility(View.VISIBLE);
        } else {
            gifTags.get(i).setVisibility(View.GONE);
        }
    }

    private void setBigImgUrl(String url) {
        bigImage.loadImage(url, -1, new ETNetImageView.ImageLoadListener() {

            @Override
            public void onLoadSuccess(ETNetImageView imgView) {
                Bitmap bmp = imgView.getImageBitmap();
                if (bmp != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
                    // The longer side is set to the 400px dimension and the other side is scaled
                    // to keep the aspect ratio. For example, an 800 by 400 bitmap with that
                    // dimension at 400 pixels gets width 400 and height 400 × 400 / 800 = 200.
                    if (bmp.getWidth() >= bmp.getHeight()) {
                        params.width = context.getResources().getDimensionPixelSize(R.dimen.common_len_400px);
                        params.height = (int) (bmp.getHeight() * ((params.width * 1.0f / bmp.getWidth() * 1.0f)));
                    } else {
                        params.height = context.getResources().getDimensionPixelSize(R.dimen.common_len_400px);
                        params.width = (int) (bmp.getWidth() * ((params.height * 1.0f / bmp.getHeight() * 1.0f)));
                    }
                    bigImage.setLayoutParams(params);
                }
            }

            @Override
            public void onLoadFailed(ETNetImageView imgView, String message) {
                // A failed load hides the whole single-image block, so a one-image post then shows
                // no image.
                bigImageLayout.setVisibility(View.GONE);
            }
        });

        ImageView tag = bigImageLayout.findViewById(R.id.iv_gif_tag);
        if (tag != null) {
            if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif")) {
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.GONE);
            }
        }
    }

    public void setData(ArrayList<String> imageUrls) {
        // The list is held by reference, so later changes to it show up in click callbacks.
        this.imageUrls = imageUrls;
        updateImageSize(imageUrls);
        if (this.imageUrls.size() == 1) {// 单张图
            setBigImgUrl(this.imageUrls.get(0));
            bigImageLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 9; i++) {
                ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.GONE);
            }
        } else if (this.imageUrls.size() == 4) {// 2X2图
            ((ViewGroup) imageViews.get(0).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(1).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(2).getParent()).setVisibility(View.INVISIBLE);
            ((ViewGroup) imageViews.get(3).getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) imageViews.get(4).getParent()).setVisibility(View.VISIBLE);
            // Cell 2 is INVISIBLE rather than GONE, so it keeps its space in the first row. This
            // lines cells 0 and 1 up with cells 3 and 4 below.
            loadGridImage(0, this.imageUrls.get(0));
            loadGridImage(1, this.imageUrls.get(1));
            loadGridImage(3, this.imageUrls.get(2));
            loadGridImage(4, this.imageUrls.get(3));
            bigImageLayout.setVisibility(View.GONE);
            for (int i = 5; i < 9; i++) {
                ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.GONE);
            }
        } else {// 多张图
            // Covers zero, two, three and five or more URLs; with zero URLs every cell ends up
            // hidden.
            bigImageLayout.setVisibility(View.GONE);
            for (int i = 0; i < this.imageUrls.size(); i++) {
                // URLs past the ninth are ignored. Returning here skips the hide loop, which has
                // nothing to hide once all nine cells are filled.
                if (i >= 9) {
                    return;
                }
                ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.VISIBLE);
                loadGridImage(i, this.imageUrls.get(i));
            }
            for (int i = this.imageUrls.size(); i < 9; i++) {
                ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.GONE);
            }
        }
    }

    private void updateImageSize(ArrayList<String> imageUrls) {
        if (imageUrls == null || imageUrls.isEmpty()) return;
        if (imageUrls.size() != 4) {
            // For example, on a 1080-pixel screen where dipToPx gives 330 for 110 and 18 for 6,
            // this is (1080 − 330 − 18) / 3 = 244. The four-image case with 150 for 50 gives (1080
            // − 150 − 18) / 3 − 20 = 284.
            imageSize = (metrics.widthPixels - CalendarUtils.dipToPx(context, 110f) - CalendarUtils.dipToPx(context, 6f)) / 3;
        } else {
            imageSize = (metrics.widthPixels - CalendarUtils.dipToPx(context, 50f) - CalendarUtils.dipToPx(context, 6f)) / 3 - 20;
        }
        // Every cell is resized, hidden ones included, so a cell is already the right size when a
        // later setData shows it.
        if (imageViews != null && !imageViews.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
                imageViews.get(i).setLayoutParams(params);
            }
        }
    }

    public void setOnImageItemClickListener(ImageItemClickListener l) {
        itemClickListener = l;
    }

    public int getImageViewWidth() {
        return imageSize;
    }
}
