/*
 * Row holder for a photo block in the article editor. bind chooses which insert arrows are visible
 * from the row's position, shows error marks when the item carries image sensitivity info, and
 * loads the picture, writing its pixel size back onto the item. setCallback registers this holder
 * as the click listener on the row's controls. onClick forwards the clicked id and the item's data
 * index to the ArticleItemListener.
 */
package cn.ralvitor.ecalendar.tools.article.component.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleItemListener;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ArticleAddPhotoHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Owning adapter, read for its data size when choosing which insert arrows to show.
     */
    BaseQuickAdapter adapter;
    ArticleItemListener callback;
    private Context context;
    private ETNetworkImageView image;
    private ImageView insertUpButton;
    private ImageView insertDownButton;
    private ImageView errorImage;
    private View errorView;
    private View rootView;

    public ArticleAddPhotoHolder(View itemView, BaseQuickAdapter adapter) {
        super(itemView);
        this.rootView = itemView;
        this.context = itemView.getContext();
        this.adapter = adapter;
        image = itemView.findViewById(R.id.et_image_view);
        insertUpButton = itemView.findViewById(R.id.img_insert_up);
        insertDownButton = itemView.findViewById(R.id.img_insert_down);
        errorImage = itemView.findViewById(R.id.img_error);
        errorView = itemView.findViewById(R.id.error_view);

    }

    public void bind(ArticleBean item) {
        // Positions are treated as one ahead of data indexes, so position 1 is the first item and
        // position size is the last. With three items, position 1 hides the up arrow, position 3
        // hides the down arrow, and position 2 shows both. The single-item check comes first
        // because a lone item sits at position 1 and would otherwise keep its down arrow.
        if (adapter.getData().size() == 1) {
            insertUpButton.setVisibility(View.GONE);
            insertDownButton.setVisibility(View.GONE);
        } else if (getAdapterPosition() == 1) {
            insertUpButton.setVisibility(View.GONE);
            insertDownButton.setVisibility(View.VISIBLE);
        } else if (getAdapterPosition() == adapter.getData().size()) {
            insertUpButton.setVisibility(View.VISIBLE);
            insertDownButton.setVisibility(View.GONE);
        } else {
            insertUpButton.setVisibility(View.VISIBLE);
            insertDownButton.setVisibility(View.VISIBLE);
        }

        // Both error marks appear only when sensitivity info exists and has an image entry;
        // otherwise both are hidden, so a recycled row drops the previous item's marks.
        if (item.sensitiveInfo == null || item.sensitiveInfo.img == null) {
            errorImage.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else {
            errorImage.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }

        // remember the loaded image size on the item
        image.loadImage(item.data, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView view) {
                // These sizes are what ArticleDetailAdapter reads to scale image rows. Until a
                // load succeeds they stay as they were, and a failed load changes nothing.
                item.w = view.getImageBitmap().getWidth();
                item.h = view.getImageBitmap().getHeight();
            }

            @Override
            public void onLoadFailed(ETNetImageView view, String reason) {

            }
        });

    }

    /**
     * Replaces the callback and registers the same six click targets again each time it is called;
     * the adapter calls it on every bind.
     */
    public void setCallback(ArticleItemListener callback) {
        this.callback = callback;
        rootView.findViewById(R.id.img_delete).setOnClickListener(this);
        rootView.findViewById(R.id.img_insert_up).setOnClickListener(this);
        rootView.findViewById(R.id.img_insert_down).setOnClickListener(this);
        rootView.findViewById(R.id.rl_add_photo).setOnClickListener(this);
        rootView.findViewById(R.id.rl_add_txt).setOnClickListener(this);
        rootView.findViewById(R.id.et_image_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every case passes the clicked view id and the adapter position minus one, which is the
        // item's index in the data list.
        switch (v.getId()) {
            case R.id.img_delete:
                callback.onItemAction(R.id.img_delete, getAdapterPosition() - 1);
                break;
            case R.id.img_insert_down:
                callback.onItemAction(R.id.img_insert_down, getAdapterPosition() - 1);
                break;
            case R.id.img_insert_up:
                callback.onItemAction(R.id.img_insert_up, getAdapterPosition() - 1);
                break;
            case R.id.rl_add_photo:
                callback.onItemAction(R.id.rl_add_photo, getAdapterPosition() - 1);
                break;
            case R.id.rl_add_txt:
                callback.onItemAction(R.id.rl_add_txt, getAdapterPosition() - 1);
                break;
            case R.id.et_image_view:
                callback.onItemAction(R.id.et_image_view, getAdapterPosition() - 1);
                break;
            default:
                break;
        }
    }
}
