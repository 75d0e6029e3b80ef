/*
 * Placeholder row in the article edit list with two tap areas, one for adding a photo and one for
 * adding text. Both compute the insertion index as the adapter's current data size, which is 0 for
 * an empty list and otherwise the slot just past the last item. The photo tap reports that index
 * through onArticleRemoved, and the text tap through onArticleLoaded with an empty string, false
 * and null. With no listener set, taps do nothing.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.article.callback.AddArticleItemListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

/*
 * 占位View
 */
public class ArticleAddPlaceholderView extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Read only for the size of its data list, which gives the insertion index.
     */
    private BaseQuickAdapter adapter;
    /**
     * Optional; while it is null, both tap areas ignore taps.
     */
    private AddArticleItemListener listener;

    public ArticleAddPlaceholderView(Context context, BaseQuickAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        initView();
    }

    public void setAddArticleItemListener(AddArticleItemListener listener) {
        this.listener = listener;
    }

    private void initView() {
        // Inflated into this view, so the two tap areas are found in the returned root.
        View localView = LayoutInflater.from(context).inflate(R.layout.item_article_add_zhanwei, this, true);
        RelativeLayout rl_add_photo = (RelativeLayout) localView.findViewById(R.id.rl_add_photo);
        RelativeLayout rl_add_txt = (RelativeLayout) localView.findViewById(R.id.rl_add_txt);
        // This view handles both areas itself and tells them apart by id in onClick.
        rl_add_photo.setOnClickListener(this);
        rl_add_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_photo:
                if (listener != null) {
                    // Both branches give the same index, since an empty list has size 0; with
                    // three items the index is 3, one past the last index 2.
                    if (adapter.getData().isEmpty()) {
                        //当前列表为空的时候，往list第一位位置添加
                        listener.onArticleRemoved(0);
                    } else {
                        //在最后一项添加，数组长度等于最后一项的index+1
                        listener.onArticleRemoved(adapter.getData().size());
                    }
                }
                break;
            case R.id.rl_add_txt:
                if (listener != null) {
                    if (adapter.getData().isEmpty()) {
                        // Passes index 0 with an empty string, false and null; the non-empty
                        // branch passes the same values at the data size.
                        listener.onArticleLoaded(0, "", false, null);
                    } else {
                        listener.onArticleLoaded(adapter.getData().size(), "", false, null);
                    }
                }
                break;
        }
    }
}
