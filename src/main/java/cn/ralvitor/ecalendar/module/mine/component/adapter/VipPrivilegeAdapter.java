/*
 * Lists VIP privileges in a RecyclerView, each shown as an icon and a title. Rows are inflated
 * from item_vip_privilege into PrivilegeHolder. onBindViewHolder passes the item at each position
 * to bindItem, which loads data.icon through the shared ImageLoader and sets data.title.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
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

public class VipPrivilegeAdapter extends BaseRecyclerAdapter<VipPrivilegeBean> {

    public VipPrivilegeAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrivilegeHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_privilege, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PrivilegeHolder) holder, getItems().get(position));
    }

    class PrivilegeHolder extends ItemViewHolder {

        @BindView(R.id.privilege_img)
        ImageView mPrivilegeImg;
        @BindView(R.id.privilege_txt)
        TextView mPrivilegeTxt;

        /**
         * The click listener goes to ItemViewHolder first. The annotated fields are only set once
         * ButterKnife.bind has run on the row.
         */
        public PrivilegeHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }

    private void bindItem(PrivilegeHolder holder, VipPrivilegeBean data) {
        // A null holder or item skips the bind, so the row keeps what it last showed.
        if (holder == null || data == null) {
            return;
        }
        // shape_common_img_bg is given for both drawable arguments of the options, as in
        // PrivilegeDiscountAdapter.
        ImageLoader.getInstance().loadImage(context, holder.mPrivilegeImg, data.icon,new GlideOptions.Builder(
                        R.drawable.shape_common_img_bg,
                        R.drawable.shape_common_img_bg));
        holder.mPrivilegeTxt.setText(data.title);
    }
}
