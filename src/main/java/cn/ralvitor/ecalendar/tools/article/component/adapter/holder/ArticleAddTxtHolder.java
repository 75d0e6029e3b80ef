/*
 * Row holder for a text block in the article editor. bind chooses which insert arrows to show from
 * the row's position and shows the text, highlighting flagged words when the item carries text
 * sensitivity info. setCallback registers this holder on the row's controls. onClick reports the
 * clicked id and the item's data index to the ArticleItemListener.
 */
package cn.ralvitor.ecalendar.tools.article.component.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleItemListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ArticleAddTxtHolder extends BaseViewHolder implements View.OnClickListener {

    ArticleItemListener callback;
    /**
     * Owning adapter, read for its data size when deciding which arrows to show.
     */
    BaseQuickAdapter adapter;
    private Context context;
    private TextView contentText;
    private ImageView insertUpButton;
    private ImageView insertDownButton;
    private ImageView errorImage;
    private View rootView;

    public ArticleAddTxtHolder(View itemView, BaseQuickAdapter adapter) {
        super(itemView);
        this.context = itemView.getContext();
        this.adapter = adapter;
        this.rootView = itemView;
        contentText = itemView.findViewById(R.id.tv_content);
        insertUpButton = itemView.findViewById(R.id.img_insert_up);
        insertDownButton = itemView.findViewById(R.id.img_insert_down);
        errorImage = itemView.findViewById(R.id.img_error);

    }

    public void bind(ArticleBean item) {
        // This follows the same position rule as the photo row: position 1 is the first item and
        // position size is the last. For example, with two items, position 1 shows only the down
        // arrow and position 2 only the up arrow. A single item hides both.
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

        // Without text sensitivity info the text shows as is. Otherwise each hit in
        // sensitiveInfo.txt.hits is highlighted in color_d03d3d and the error icon is shown. Both
        // branches set the text and the icon, so a recycled row never keeps the previous item's
        // state.
        if (item.sensitiveInfo == null || item.sensitiveInfo.txt == null) {
            contentText.setText(item.data);
            errorImage.setVisibility(View.GONE);
        } else {
            contentText.setText(StringUtils.highlightKeywords(item.data, item.sensitiveInfo.txt.hits, ContextCompat.getColor(context, R.color.color_d03d3d)));
            errorImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Here the text view itself is a click target, where the photo row registers its image
     * instead; this is called on every bind.
     */
    public void setCallback(ArticleItemListener callback) {
        this.callback = callback;
        rootView.findViewById(R.id.img_delete).setOnClickListener(this);
        rootView.findViewById(R.id.img_insert_up).setOnClickListener(this);
        rootView.findViewById(R.id.img_insert_down).setOnClickListener(this);
        rootView.findViewById(R.id.rl_add_photo).setOnClickListener(this);
        rootView.findViewById(R.id.rl_add_txt).setOnClickListener(this);
        rootView.findViewById(R.id.tv_content).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Passes the clicked view id and the data index, which is the adapter position minus one.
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
            case R.id.tv_content:
                callback.onItemAction(R.id.tv_content, getAdapterPosition() - 1);
                break;
            default:
                break;
        }
    }
}
