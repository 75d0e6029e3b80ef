/*
 * Lists AlbumItem search results in a BaseQuickAdapter, and each row shows the title, the time as
 * yyyy.MM.dd and an icon chosen by lineType and subCategory. createBaseViewHolder supplies
 * UgcHolder, so convert can cast to it before bindResult fills the row. When a keyword is set, it
 * is bolded within the title.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * @Description: 搜索结果
 */
public class SearchResultAdapter extends BaseQuickAdapter {
    /**
     * When null or empty, titles are shown as they are.
     */
    private String keyword;

    public class UgcHolder extends BaseViewHolder {
        @BindView(R.id.search_ugc_img)
        ImageView mSearchUgcImg;
        @BindView(R.id.search_ugc_txt)
        TextView mSearchUgcTxt;
        @BindView(R.id.search_time_txt)
        TextView mSearchTimeTxt;

        public UgcHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Triggers no refresh, so only rows bound afterwards use the new keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchResultAdapter() {
        // Starts with an empty list, and every row uses item_search_ugc_view.
        super(R.layout.item_search_ugc_view, new ArrayList());
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new UgcHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindResult((UgcHolder) helper, (AlbumItem) item);
    }

    protected void bindResult(UgcHolder holder, AlbumItem item) {
        // A null holder or item leaves the row unchanged.
        if (holder == null || item == null) {
            return;
        }
        try {
            if (StringUtils.isEmptyOrNull(keyword)) {
                holder.mSearchUgcTxt.setText(item.getTitle());
            } else {
                holder.mSearchUgcTxt
                        .setText(StringUtils.boldKeyword(item.getTitle(), keyword));
            }
            holder.mSearchTimeTxt.setText(DateUtil.formatTime(item.getTime(), "yyyy.MM.dd"));
            // lineType 1 and 8 share an icon, as do lineType 3 and lineType 5 without subCategory
            // 5001. lineType 2 with a subCategory other than 1003, 1004 or 1005, and any unlisted
            // lineType, set no image here.
            if (item.getLineType() == 256) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_movie);
            } else if (item.getLineType() == 10) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_moments);
            } else if (item.getLineType() == 1 || item.getLineType() == 8) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_jishi);
            } else if (item.getLineType() == 3) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_programme);
            } else if (item.getLineType() == 4) {
                holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_todo);
            } else if (item.getLineType() == 5) {
                if (item.getSubCategory() == 5001) {
                    holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_clock);
                } else {
                    holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_programme);
                }
            } else if (item.getLineType() == 2) {
                if (item.getSubCategory() == 1004
                        || item.getSubCategory() == 1005) {
                    holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_commemorationday);
                } else if (item.getSubCategory() == 1003) {
                    holder.mSearchUgcImg.setImageResource(R.drawable.search_icon_birthday);
                }
            }
        } catch (Exception e) {
            // Any exception is logged by its message only. Views set before it keep their new
            // values, and the rest keep their old ones.
            Logger.log(e.getMessage());
        }
    }
}
