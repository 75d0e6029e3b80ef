/*
 * Builds one image tile: the constructor records the path, position and size, inflates the tile
 * layout and sizes its card, and clicks on the picture or its delete button are forwarded to an
 * ImageOpeListener along with the stored path. setImage swaps the picture and shows or hides the
 * delete button, and setIndex changes the position that later delete callbacks report.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class ImageItemView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private ETNetworkImageView image;
    private ImageView deleteButton;
    private ImageOpeListener opeListener;
    //图片地址
    private String imagePath = "";
    //图片的位置
    private int index = -1;
    /**
     * 容器
     */
    private CardView cardView;
    /**
     * Card width in pixels; the card height is this plus extraHeight, so size 200 with extraHeight
     * 40 gives a 200 by 240 card.
     */
    private int size;
    private int extraHeight;

    public ImageItemView(Activity activity, String image_path, int position, int size, int extraHeight) {
        super(activity);
        this.activity = activity;
        this.imagePath = image_path;
        this.index = position;
        this.size = size;
        this.extraHeight = extraHeight;

        // Must run after the fields are assigned, because initViews reads size and extraHeight.
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout's root parameters are not applied; the final
        // addView call supplies MATCH_PARENT parameters instead.
        rootView = inflate(activity, R.layout.image_item, null);
        cardView = rootView.findViewById(R.id.img_parent_view);
        image = (ETNetworkImageView) rootView.findViewById(R.id.iv_image);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size + extraHeight);
        // The card sits below a top margin taken from a dimension resource.
        params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.common_len_30px);

        cardView.setLayoutParams(params);
        image.setOnClickListener(this);
        deleteButton = (ImageView) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示加号的图标
     */
    public void showAddIcon() {
        image.setImageResource(R.drawable.publish_btn_add);
    }

    @Override
    public void onClick(View view) {
        // Both cases do nothing while no listener is set, and the path they pass is the one
        // setImage last stored, or the constructor's path before that.
        switch (view.getId()) {
            case R.id.btn_delete:
                // Only the delete callback carries the index, so the listener can tell which
                // position to remove.
                if (opeListener != null)
                    opeListener.onDeleteClick(imagePath, this, index);
                break;
            case R.id.iv_image:
                if (opeListener != null)
                    opeListener.onImageClick(imagePath, this);
                break;
        }
    }

    /**
     * 设置图片
     */
    public void setImage(String imagePath, boolean isShowDelete) {
        // Storing the path here keeps later click callbacks in step with the picture being shown.
        this.imagePath = imagePath;
        image.loadImage(imagePath, -1);
        if (isShowDelete) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }
    }

    /**
     * 设置图片的操作监听器
     */
    public void setImageOpeListener(ImageOpeListener listener) {
        opeListener = listener;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Call when the tile's position changes so that onDeleteClick reports the new value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    //图片点击与删除的监听
    public interface ImageOpeListener {
        void onDeleteClick(String image_path, ImageItemView itemView, int position);

        void onImageClick(String image_path, ImageItemView itemView);
    }
}
