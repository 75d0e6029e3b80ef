/*
 * Shows VIP purchase options in a RecyclerView and tracks which one is selected. Rows are inflated
 * into GoodsHolder. bindItem fills in the title, the original and current price, the unit and an
 * optional promotion line, and marks the row at selectedPosition as selected. setSelectedPosition
 * changes the selection and rebinds every row, and getSelectedItem returns the matching item, or
 * null when the position is out of range.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.VipGoodsBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

public class VipGoodsAdapter extends BaseRecyclerAdapter<VipGoodsBean> {

    /**
     * Starts at 0, so the first item counts as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public VipGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_goods, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GoodsHolder) holder, getItems().get(position), position);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full refresh rebinds both the old and the new selected rows, so both update their
        // selected state.
        notifyDataSetChanged();
    }

    public VipGoodsBean getSelectedItem() {
        // With 3 items, positions 0 to 2 return an item; -1 or 3 return null, as does a null item
        // list.
        if (getItems() == null || selectedPosition < 0 || selectedPosition >= getItems().size()) {
            return null;
        }
        return getItems().get(selectedPosition);
    }

    class GoodsHolder extends ItemViewHolder {

        @BindView(R.id.goods_parent_layout)
        LinearLayout mGoodsParentLayout;
        @BindView(R.id.goods_title_txt)
        TextView mGoodsTitleTxt;
        @BindView(R.id.goods_original_price_txt)
        TextView mGoodsOriginalPriceTxt;
        @BindView(R.id.goods_unit_txt)
        TextView mGoodsUnitTxt;
        @BindView(R.id.goods_price_txt)
        TextView mGoodsPriceTxt;
        @BindView(R.id.goods_price_desc_txt)
        TextView mGoodsPriceDescTxt;

        public GoodsHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
            // The strike-through is set once per holder because this view always shows the
            // original price. setFlags drops all other paint flags, so anti-aliasing is turned
            // back on after it.
            mGoodsOriginalPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mGoodsOriginalPriceTxt.getPaint().setAntiAlias(true);
        }
    }

    private void bindItem(GoodsHolder holder, VipGoodsBean data, int position) {
        if (holder == null || data == null) {
            return;
        }
        holder.mGoodsTitleTxt.setText(data.name);
        holder.mGoodsOriginalPriceTxt.setText(context.getString(R.string.vip_goods_origin_price_title, NumberFormatUtils.formatDouble(data.original_price)));
        holder.mGoodsUnitTxt.setText(data.unit);
        holder.mGoodsPriceTxt.setText(NumberFormatUtils.formatDouble(data.price));
        // A null or empty promotion hides the line, so a recycled row does not keep showing an
        // earlier item's promotion.
        if (!StringUtils.isEmptyOrNull(data.promotion)) {
            holder.mGoodsPriceDescTxt.setVisibility(View.VISIBLE);
            holder.mGoodsPriceDescTxt.setText(data.promotion);
        } else {
            holder.mGoodsPriceDescTxt.setVisibility(View.GONE);
        }
        // Only the row whose position equals selectedPosition gets true; every other row is reset
        // to false.
        holder.mGoodsParentLayout.setSelected(selectedPosition == position);
    }
}
