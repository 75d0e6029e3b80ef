/*
 * Shows a list of users who gave a praise in a RecyclerView, one row per PraiseListBean.ListBean.
 * onCreateViewHolder inflates the row and wraps it in PraiseViewHolder, whose fields Butter Knife
 * fills. onBindViewHolder then passes the item at that position to bindItem, which sets the
 * avatar, name, time, medals, gender icon, divider and VIP styling. Rows are recycled, so every
 * visibility and border colour is set on each bind rather than only when it changes.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.PraiseListBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;

public class PraiseListAdapter extends BaseRecyclerAdapter<PraiseListBean.ListBean> {

    /**
     * Indexed by the sex value: 0 picks the female icon and 1 the male icon.
     */
    private int[] genderIcons = new int[]{R.drawable.icon_sex_female, R.drawable.icon_sex_male};

    public PraiseListAdapter(Context context) {
        super(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, so the RecyclerView attaches it itself. The
        // base adapter's click listener is handed to the holder.
        return new PraiseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dianzan_list, parent, false),onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PraiseViewHolder) holder, getItems().get(position), position);
    }

    class PraiseViewHolder extends ItemViewHolder {
        @BindView(R.id.user_head_img)
        RoundedImageView userHeadImg;
        @BindView(R.id.vip_img)
        ImageView mVipImg;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.medal_view)
        MedalView medalView;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.img_divider)
        ImageView imgDivider;
        @BindView(R.id.iv_gender)
        ImageView ivGender;


        public PraiseViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView,onItemClickListener);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * A null item leaves the row as it was last bound.
     */
    private void bindItem(PraiseViewHolder holder, PraiseListBean.ListBean data,int position) {
        if(data != null) {
            holder.medalView.setViewData(data.getMedal_list());
            ImageLoader.getInstance().loadImage(context, holder.userHeadImg, data.getAvatar(), new GlideOptions.Builder(
                    R.drawable.person_default,
                    R.drawable.person_default,
                    ImageView.ScaleType.CENTER_CROP));
            holder.tvUserName.setText(data.getNick());
            holder.tvTime.setText(data.getPraise_time());
            // Any sex value other than 0 or 1, such as 2, hides the icon.
            if (data.getSex() == 0){
                holder.ivGender.setVisibility(View.VISIBLE);
                holder.ivGender.setImageResource(genderIcons[0]);
            }else if(data.getSex() == 1){
                holder.ivGender.setVisibility(View.VISIBLE);
                holder.ivGender.setImageResource(genderIcons[1]);
            }else {
                holder.ivGender.setVisibility(View.GONE);
            }
            // Only the last row hides its divider. With 5 items, position 4 hides it and positions
            // 0 to 3 show it.
            if (position == getItems().size() - 1) {
                holder.imgDivider.setVisibility(View.GONE);
            } else {
                holder.imgDivider.setVisibility(View.VISIBLE);
            }
            // VIP users get the badge and a color_FAC889 avatar border. Others get the badge
            // hidden and a white border, so a recycled VIP row is reset.
            if (data.isVipUser()) {
                holder.mVipImg.setVisibility(View.VISIBLE);
                holder.userHeadImg.setBorderColor(ContextCompat.getColor(context, R.color.color_FAC889));
            } else {
                holder.mVipImg.setVisibility(View.GONE);
                holder.userHeadImg.setBorderColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

}
