/*
 * Feeds a ListView with saved reading entries, choosing one of two row holders for each entry and
 * tagging every row with a source and a statistics key. The caller hands the list over through
 * setItems, and the adapter keeps that same reference, so changes made to it elsewhere show up
 * after notifyDataSetChanged. Rows whose item type is 8 use CardItemView, and all other types use
 * LifeAdItemView. Both holders receive the same source tag, page size and position-based key.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.CardItemView;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<LifeItem> items = new ArrayList<>();
    protected String sourceTag;
    private String prefix;
    private int pageSize;

    /**
     * A type of 0 selects the collect prefix and source, and 1 selects the history pair; any other
     * value leaves both fields null.
     */
    public CollectAdapter(Activity activity, int type) {
        this.activity = activity;
        // type 0: collected items, type 1: reading history
        if (type == 0) {
            prefix = "-11.";
            sourceTag = FeedSourceBean.FROM_READ_COLLECT;
        } else if (type == 1) {
            prefix = "-12.";
            sourceTag = FeedSourceBean.FROM_READ_HISTORY;
        }

        // Page size passed to each holder's setData; it equals the 26 that CollectHistoryPage
        // sends with its page_view event.
        pageSize = 26;
    }

    /**
     * Stores the given list itself, not a copy, so rows removed from it elsewhere disappear once
     * notifyDataSetChanged runs; a null list makes getCount return 0.
     */
    public void setItems(ArrayList<LifeItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps the item type onto the two slots declared by getViewTypeCount: type 8 becomes 1 (card
     * row), and every other type becomes 0 (ad-style row).
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type == 8 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LifeItemBean bean;
        try {
            switch (getItemViewType(position)) {
                case 0:
                    bean = (LifeItemBean) items.get(position).data;
                    // A holder is only built when the ListView has no view to recycle; recycling
                    // is per view type, so a recycled view here carries a LifeAdItemView tag.
                    if (convertView == null) {
                        LifeAdItemView adItemView = new LifeAdItemView(activity, 3);
                        convertView = adItemView.getRoot();
                        convertView.setTag(adItemView);
                    }
                    LifeAdItemView adItemView = (LifeAdItemView) convertView.getTag();
                    adItemView.setSource(sourceTag);
                    adItemView.setData(bean, position, pageSize);
                    // The statistics key is the prefix plus the 1-based position, so in collect
                    // mode the first row gets "-11.1" and the tenth gets "-11.10".
                    adItemView.setStatInfo(bean.statId, prefix + (position + 1), "");
                    break;
                case 1:
                    bean = (LifeItemBean) items.get(position).data;
                    if (convertView == null) {
                        CardItemView lifeImageCardHolder = new CardItemView(activity, 3);
                        convertView = lifeImageCardHolder.getRoot();
                        convertView.setTag(lifeImageCardHolder);
                    }
                    CardItemView lifeImageCardHolder = (CardItemView) convertView
                            .getTag();
                    lifeImageCardHolder.setSource(sourceTag);
                    lifeImageCardHolder.setData(bean, position, pageSize);
                    lifeImageCardHolder.setStatInfo(bean.statId, prefix + (position + 1), "");
                    break;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }

}
