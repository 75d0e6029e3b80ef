/*
 * Lists user-content search results in a RecyclerView. Each AlbumItem from the base adapter's item
 * list becomes a SearchHolder row showing its title, its time formatted as year.month.day, and an
 * icon chosen from its line type and sub-category. Rows are inflated from one layout, their views
 * are bound by ButterKnife, and they receive the adapter's item click listener when created.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.util.TimeFormatUtil;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;

public class SearchUgcAdapter extends BaseRecyclerAdapter<AlbumItem> {

    public SearchUgcAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener reference is read when the holder is created, so holders built before a
        // listener is set keep the earlier value.
        return new SearchHolder(inflater.inflate(R.layout.item_search_ugc_view, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SearchHolder instances.
        AlbumItem moreSearchBean = getItems().get(position);
        bindSearchItem((SearchHolder) holder, moreSearchBean);
    }

    private void bindSearchItem(SearchHolder holder, AlbumItem bean) {
        // A null holder or bean leaves the row exactly as it was last bound.
        if (holder == null || bean == null) {
            return;
        }
        holder.mSearchUgcTxt.setText(bean.getTitle());
        // The pattern yields text like 2020.03.07, with zero-padded month and day.
        holder.mSearchTimeTxt.setText(TimeFormatUtil.format(bean.getTime(), "yyyy.MM.dd"));
        // the icon depends on the data type and, for some types, on the data source
        if (bean.getLineType() == 256) {
            holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_movie);
        } else if (bean.getLineType() == 10) {
            holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_moments);
        } else if (bean.getLineType() == 1) {
            holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_jishi);
        } else if (bean.getLineType() == 8) {
            // For type 8, a sub-category other than 8001 or 8002 sets no icon, and the row keeps
            // whatever image it already had. The same applies to type 2 outside 1003 to 1005 and
            // to any line type not listed.
            if (bean.getSubCategory() == 8001) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_programme);
            } else if (bean.getSubCategory() == 8002) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_jishi);
            }
        } else if (bean.getLineType() == 3) {
            holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_programme);
        } else if (bean.getLineType() == 4) {
            holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_todo);
        } else if (bean.getLineType() == 5) {
            // Type 5 is the only type with a fallback: 5001 gets the clock icon, and every other
            // sub-category gets the programme icon.
            if (bean.getSubCategory() == 5001) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_clock);
            } else {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_programme);
            }
        } else if (bean.getLineType() == 2) {
            if (bean.getSubCategory() == 1004 || bean.getSubCategory() == 1005) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_commemorationday);
            } else if (bean.getSubCategory() == 1003) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_birthday);
            }
        }
    }

    /**
     * The three view fields are filled by ButterKnife.bind through the matching generated binding
     * class.
     */
    class SearchHolder extends ItemViewHolder {

        @BindView(R.id.search_ugc_img)
        ImageView mSearchUgcImg;
        @BindView(R.id.search_ugc_txt)
        TextView mSearchUgcTxt;
        @BindView(R.id.search_time_txt)
        TextView mSearchTimeTxt;

        public SearchHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
        }

    }
}
