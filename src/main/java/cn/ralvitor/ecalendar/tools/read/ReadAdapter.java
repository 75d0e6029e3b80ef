/*
 * Binds a feed of collected life items to a ListView and picks a row holder from each item's raw
 * type number. setItems copies the incoming list, so the adapter only sees changes after the next
 * setItems call. Types 7 and 10 use LifeAdItemView, 8 uses CardItemView, 15 uses
 * LifeFunnyCardView, and 18 and 19 use LifeFooterHolder. Each holder receives the collect source
 * (type 19 excepted), the row position, a page size of 25 and a 1-based statistics key.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.LifeFooterHolder;
import cn.ralvitor.ecalendar.tools.life.LifeFooterHolder;
import cn.ralvitor.ecalendar.tools.life.LifeFunnyCardView;
import cn.ralvitor.ecalendar.tools.life.CardItemView;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.LifeAdItemView;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class ReadAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Replaced as a whole by setItems; it starts empty, so getCount is 0 before the first call.
     */
    private ArrayList<LifeItem> items = new ArrayList<>();

    public ReadAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the items into a new list; a null argument throws from addAll before the field
     * changes.
     */
    public void setItems(ArrayList<LifeItem> items) {
        ArrayList<LifeItem> itemsNew = new ArrayList<>();
        itemsNew.addAll(items);
        this.items = itemsNew;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView keeps one recycle bin per type and expects getItemViewType to return a value from 0
     * to 23, so every item type number must stay below 24.
     */
    @Override
    public int getViewTypeCount() {
        return 24;
    }

    /**
     * The item's own type number is used directly as the view type, with no mapping.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the end returns the offered view without binding anything.
        if (position >= items.size()) {
            return convertView;
        }

        LifeItem item = items.get(position);
        LifeItemBean bean = (LifeItemBean) item.data;

        try {
            // Types not handled below reach no case and get convertView back exactly as it was
            // passed in.
            switch (getItemViewType(position)) {
                case 7:
                    // a recycled view without a holder is rebuilt as well
                    if (convertView == null || convertView.getTag() == null) {
                        LifeAdItemView adItemView = new LifeAdItemView(activity);
                        convertView = adItemView.getRoot();
                        convertView.setTag(adItemView);
                    }
                    LifeAdItemView adItemView = (LifeAdItemView) convertView.getTag();
                    adItemView.setSource(FeedSourceBean.FROM_COLLECT);
                    // Every holder receives 25 as the page size.
                    adItemView.setData(bean, position,
                            25);
                    // The statistics key is the 1-based position alone, so position 4 gives "5".
                    adItemView.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
                case 10:
                    // Types other than 7 rebuild only when there is no view to recycle; a recycled
                    // view of the same type is assumed to carry its holder tag.
                    if (convertView == null) {
                        LifeAdItemView lifeLinkHolder = new LifeAdItemView(activity);
                        convertView = lifeLinkHolder.getRoot();
                        convertView.setTag(lifeLinkHolder);
                    }
                    LifeAdItemView lifeLinkHolder = (LifeAdItemView) convertView
                            .getTag();
                    lifeLinkHolder.setSource(FeedSourceBean.FROM_COLLECT);
                    lifeLinkHolder.setData(bean, position,
                            25);
                    lifeLinkHolder.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
                case 15:
                    if (convertView == null) {
                        LifeFunnyCardView lifeJokeCardViewHolder = new LifeFunnyCardView(activity);
                        convertView = lifeJokeCardViewHolder.getRoot();
                        convertView.setTag(lifeJokeCardViewHolder);
                    }
                    LifeFunnyCardView lifeFunnyCardView = (LifeFunnyCardView) convertView
                            .getTag();
                    lifeFunnyCardView.setSource(FeedSourceBean.FROM_COLLECT);
                    lifeFunnyCardView.setData(bean, position,
                            25);
                    lifeFunnyCardView.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
                case 18:
                    if (convertView == null) {
                        LifeFooterHolder lifeFooterHolder = new LifeFooterHolder(activity);
                        convertView = lifeFooterHolder.getRoot();
                        convertView.setTag(lifeFooterHolder);
                    }
                    LifeFooterHolder lifeFooterHolder = (LifeFooterHolder) convertView
                            .getTag();
                    lifeFooterHolder.setSource(FeedSourceBean.FROM_COLLECT);
                    lifeFooterHolder.setData(bean, position,
                            25);
                    lifeFooterHolder.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
                case 19:
                    if (convertView == null) {
                        LifeFooterHolder lifeFooterHolder2 = new LifeFooterHolder(activity);
                        convertView = lifeFooterHolder2.getRoot();
                        convertView.setTag(lifeFooterHolder2);
                    }
                    LifeFooterHolder lifeFooterHolder2 = (LifeFooterHolder) convertView
                            .getTag();
                    // Unlike the other cases, type 19 sets no source on its holder before binding.
                    lifeFooterHolder2.setData(bean, position,
                            25);
                    lifeFooterHolder2.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
                case 8:
                    if (convertView == null) {
                        CardItemView lifeImageCardHolder = new CardItemView(activity);
                        convertView = lifeImageCardHolder.getRoot();
                        convertView.setTag(lifeImageCardHolder);
                    }
                    CardItemView lifeImageCardHolder = (CardItemView) convertView
                            .getTag();
                    lifeImageCardHolder.setSource(FeedSourceBean.FROM_COLLECT);
                    lifeImageCardHolder.setData(bean, position,
                            25);
                    lifeImageCardHolder.setStatInfo(bean.statId, (position + 1) + "", "");
                    break;
            }
        } catch (Exception e) {
            // Binding errors are printed and swallowed, and convertView is returned either way.
            ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
