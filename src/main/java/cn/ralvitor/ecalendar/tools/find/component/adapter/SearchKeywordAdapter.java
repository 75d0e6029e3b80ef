/*
 * Feeds keyword chips to a CustomFlexBox: one list of keyword beans is filled by either the hot or
 * the local setter. For each position the flexbox asks for, a TextView is inflated showing that
 * bean's keyword, with a click handler that reports the bean to the registered
 * OnKeywordClickListener. Both setters write to the same list, so loading local keywords discards
 * hot ones and the reverse.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.search.SearchBaseBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchHotBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchLocalBean;
import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.play.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends CustomFlexBox.ItemAdapter {

    /**
     * Created empty in the constructor and only cleared or refilled afterwards, so it is never
     * null here. It holds either hot or local beans through their shared SearchBaseBean type.
     */
    private List<SearchBaseBean> items;
    private Context context;
    private LayoutInflater inflater;
    private OnKeywordClickListener clickListener;

    public SearchKeywordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    /**
     * Replaces the whole contents. A null or empty list clears the previous keywords instead of
     * keeping them, so getItemCount then returns 0.
     */
    public void setHotKeywords(List<SearchHotBean> data) {
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
        } else {
            items.clear();
        }
    }

    /**
     * Same replace-or-clear rule as setHotKeywords, writing to the same backing list.
     */
    public void setLocalKeywords(List<SearchLocalBean> data) {
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
        } else {
            items.clear();
        }
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View createView(FlexboxLayout parent, int position) {
        // The position must be below getItemCount; get throws for any index outside the current
        // list.
        SearchBaseBean bean = items.get(position);
        TextView textView = (TextView) inflater.inflate(R.layout.item_search_text_view, parent, false);
        textView.setText(bean.getKeyword());
        textView.setTag(position);
        // The listener keeps the index, not the bean, and reads the list when clicked. It
        // therefore reports whatever bean sits at that index at click time.
        textView.setOnClickListener(new KeywordClickListener(position));
        return textView;
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(SearchBaseBean bean);
    }

    class KeywordClickListener implements View.OnClickListener {

        private int position;

        public KeywordClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while no listener is registered.
            if (clickListener != null) {
                clickListener.onKeywordClick(items.get(position));
            }
        }
    }
}
