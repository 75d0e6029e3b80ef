/*
 * Adapts a list of LifeItemBean cards for a ListView. Each card's cardType maps to one of five row
 * types, and the row is bound through a CardItemView or LifeAdItemView holder that is reused from
 * the row's tag. For each row, getView builds a statistics key from the category and position,
 * adds mold_id to the item's extra JSON, and passes both to the holder. setItems swaps the list
 * without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class LifeListAdapter extends BaseAdapter {
    private ArrayList<LifeItemBean> items = new ArrayList<>();
    private Activity activity;
    /**
     * Zero-based tab index; getView adds one to it in the statistics key.
     */
    private int categoryIndex;
    private String sourceTag;
    private int moldId;
    private long listId;

    public LifeListAdapter(Activity activity, String sourceTag, int categoryIndex, int moldId, long listId) {
        this.activity = activity;
        this.categoryIndex = categoryIndex;
        this.sourceTag = sourceTag;
        this.moldId = moldId;
        this.listId = listId;
    }

    public void setItems(ArrayList<LifeItemBean> mItems) {
        items = mItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 4, so that ListView only recycles a
        // row into a row of the same type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Any card type not listed falls back to type 1, the LifeAdItemView row.
        switch (items.get(position).cardType) {
            case 100:
                return 0;
            case 101:
                return 1;
            case 102:
                return 2;
            case 105:
                return 3;
            case 113:
                return 4;
            default:
                return 1;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Positions beyond the current list return the recycled view untouched.
        if (items.size() <= i) {
            return view;
        }

        LifeItemBean item = (LifeItemBean) getItem(i);

        // Example: category 0 and position 4 give "-2.1.5".
        String zhugeKey = "-2." + (categoryIndex + 1) + "." + (i + 1);
        String extraJson = "";
        // If extra cannot be parsed, extraJson stays empty and the holder receives an empty
        // string.
        try {
            JSONObject json = new JSONObject(item.extra);
            // A mold_id already in the item's extra is kept; the adapter's moldId only fills the
            // gap.
            if (!json.has("mold_id")) {
                json.put("mold_id", moldId);
            }
            extraJson = "" + json;
        } catch (Exception ignored) {
        }

        switch (getItemViewType(i)) {
            case 0:
                CardItemView cardItemView;
                // A view with no holder tag is treated as new, so a holder is built for it and
                // attached as its tag.
                if (view == null || view.getTag() == null) {
                    // This row type builds its CardItemView with the extra argument 1, unlike
                    // types 2 and 3.
                    cardItemView = new CardItemView(activity, 1);
                    view = cardItemView.getItemView();
                    view.setTag(cardItemView);
                } else {
                    cardItemView = (CardItemView) view.getTag();
                }
                cardItemView.bindData(item, i, 12);
                cardItemView.setStatsInfo(extraJson, zhugeKey, "");

                break;
            case 1:
                LifeAdItemView adItemView;
                if (view == null || view.getTag() == null) {
                    adItemView = new LifeAdItemView(activity);
                    view = adItemView.getItemView();
                    view.setTag(adItemView);
                } else {
                    adItemView = (LifeAdItemView) view.getTag();
                }
                adItemView.bindData(item, i, 12);
                adItemView.setStatsInfo(extraJson, zhugeKey, "");
                // Statistics are switched on only for items with a positive id.
                adItemView.setNeedTongji(item.id > 0);

                break;
            case 2:
                CardItemView imageCardHolder;
                if (view == null || view.getTag() == null) {
                    imageCardHolder = new CardItemView(activity);
                    view = imageCardHolder.getItemView();
                    view.setTag(imageCardHolder);
                } else {
                    imageCardHolder = (CardItemView) view.getTag();
                }
                imageCardHolder.bindData(item, i, 12);
                imageCardHolder.setStatsInfo(extraJson, zhugeKey, "");
                imageCardHolder.setNeedTongji(item.id > 0);

                break;
            case 3:
                CardItemView bannerCardHolder;
                if (view == null || view.getTag() == null) {
                    bannerCardHolder = new CardItemView(activity);
                    view = bannerCardHolder.getItemView();
                    view.setTag(bannerCardHolder);
                } else {
                    bannerCardHolder = (CardItemView) view.getTag();
                }
                bannerCardHolder.bindData(item, i, 12);
                bannerCardHolder.setStatsInfo(extraJson, zhugeKey, "");
                bannerCardHolder.setNeedTongji(item.id > 0);

                break;
            case 4:
                LifeAdItemView adItemView1;
                if (view == null || view.getTag() == null) {
                    adItemView1 = new LifeAdItemView(activity);
                    view = adItemView1.getItemView();
                } else {
                    adItemView1 = (LifeAdItemView) view.getTag();
                }
                // This row type uses the bindData overload without the position argument.
                adItemView1.bindData(item, 12);
                adItemView1.setStatsInfo(extraJson, zhugeKey, "");
                adItemView1.setNeedTongji(item.id > 0);

                break;
            default:
                break;
        }

        return view;
    }

}
