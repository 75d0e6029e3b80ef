/*
 * Lists measure discounts in a RecyclerView, one VipPrivilegeBean.MeasureDiscountBean per row.
 * onCreateViewHolder inflates item_privilege_content into PrivilegeDiscountHolder.
 * onBindViewHolder then hands the item at each position to bindItem, which loads the icon and
 * fills in the name, the VIP price and the struck-through original price.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.VipPrivilegeBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.play.R;

public class PrivilegeDiscountAdapter extends BaseRecyclerAdapter<VipPrivilegeBean.MeasureDiscountBean> {

    public PrivilegeDiscountAdapter(Context context) {
        super(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrivilegeDiscountHolder(LayoutInflater.from(context).inflate(R.layout.item_privilege_content, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PrivilegeDiscountHolder) holder, getItems().get(position));
    }

    class PrivilegeDiscountHolder extends ItemViewHolder {
        @BindView(R.id.privilege_img)
        ImageView mPrivilegeImg;
        @BindView(R.id.privilege_txt)
        TextView mPrivilegeTxt;
        @BindView(R.id.privilege_price_txt)
        TextView mPrivilegePriceTxt;
        @BindView(R.id.privilege_origin_price_txt)
        TextView mPrivilegeOriginPriceTxt;

        public PrivilegeDiscountHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }

    private void bindItem(PrivilegeDiscountHolder holder, VipPrivilegeBean.MeasureDiscountBean data) {
        // A null holder or item skips binding entirely, leaving the row's previous content.
        if (holder == null || data == null) {
            return;
        }
        // The icon URL in data.icon goes through the shared ImageLoader, with shape_common_img_bg
        // given for both drawable arguments.
        ImageLoader.getInstance().loadImage(getContext(), holder.mPrivilegeImg, data.icon,new GlideOptions.Builder(
                R.drawable.shape_common_img_bg,
                R.drawable.shape_common_img_bg));
        holder.mPrivilegeTxt.setText(data.name);
        // Both prices use the same vip_price_title format string, so the VIP price and the
        // original price are shown in the same format.
        holder.mPrivilegePriceTxt.setText(getContext().getString(R.string.vip_price_title, data.vip_price));
        holder.mPrivilegeOriginPriceTxt.setText(getContext().getString(R.string.vip_price_title, data.price));
        // setFlags replaces every paint flag with strike-through alone, which also drops
        // anti-aliasing, so the next line turns anti-aliasing back on.
        holder.mPrivilegeOriginPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.mPrivilegeOriginPriceTxt.getPaint().setAntiAlias(true);
    }
}
