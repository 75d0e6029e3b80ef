/*
 * Editing list adapter that shows an article as photo rows and text rows, each with insert, delete
 * and add controls. Rows are created as ArticleAddPhotoHolder or ArticleAddTxtHolder, and each
 * holder receives this adapter so it can read the data size. On every bind the adapter hands its
 * ArticleItemListener to the holder, which then reports clicks back through it. Call setCallback
 * before rows bind, or their clicks stay unwired until they bind again.
 */
package cn.ralvitor.ecalendar.tools.article.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleItemListener;
import cn.ralvitor.ecalendar.tools.article.component.adapter.holder.ArticleAddPhotoHolder;
import cn.ralvitor.ecalendar.tools.article.component.adapter.holder.ArticleAddTxtHolder;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class AdjustArticleItemAdapter extends BaseMultiItemQuickAdapter<ArticleBean, BaseViewHolder> {

    private Context context;
    private ArticleItemListener callback;

    public AdjustArticleItemAdapter(Context context) {
        super(new ArrayList<ArticleBean>());
        this.context = context;
        // view type 2: photo item, 1: text item
        addItemType(2, R.layout.item_article_add_photo);
        addItemType(1, R.layout.item_article_add_txt);

    }

    /**
     * The listener is only stored here; it reaches holders at their next bind, so rows already on
     * screen keep their old listener until they are rebound.
     */
    public void setCallback(ArticleItemListener callback) {
        this.callback = callback;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each known view type gets its own holder class, which bindItem later casts back to by
        // view type; any other type falls back to the library's plain holder.
        switch (viewType) {
            case 2:
                return new ArticleAddPhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_article_add_photo, parent, false), this);
            case 1:
                return new ArticleAddTxtHolder(LayoutInflater.from(context).inflate(R.layout.item_article_add_txt, parent, false), this);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleBean item) {
        bindItem(helper, item);
    }

    /**
     * A null callback leaves a newly bound holder without click listeners.
     */
    protected void bindItem(BaseViewHolder holder, ArticleBean item) {
        if (2 == holder.getItemViewType()) {
            ArticleAddPhotoHolder addPhotoHolder = (ArticleAddPhotoHolder) holder;
            addPhotoHolder.bind(item);
            if (callback != null) {
                addPhotoHolder.setCallback(callback);
            }
        } else if (1 == holder.getItemViewType()) {
            ArticleAddTxtHolder addTxtHolder = (ArticleAddTxtHolder) holder;
            addTxtHolder.bind(item);
            if (callback != null) {
                addTxtHolder.setCallback(callback);
            }
        }
    }


}
