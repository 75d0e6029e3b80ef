/*
 * Fills the rows of a fans list from AttentionBean items: avatar, nick, a line that combines city
 * and fan count, medals, a VIP badge, and a follow button whose look follows attention_status. A
 * full bind goes through bindFans. A bind with a payload goes through updateFollowStatus, which
 * repaints only the follow button, so a caller can change attention_status on the bean and notify
 * the item with the payload instead of rebinding the whole row. Follow taps reach the
 * FansActionListener through a FollowClickListener made on each bind, carrying that bind's bean
 * and adapter position.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.AttentionBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

public class HomepageFansAdapter extends BaseRecyclerAdapter<AttentionBean> {
    /**
     * FollowClickListener reads this at click time, so it can be set after rows are bound; while
     * it is null, follow taps do nothing.
     */
    private FansActionListener listener;

    public HomepageFansAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(FansActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FansHolder(LayoutInflater.from(context).inflate(R.layout.item_homepage_fans, parent, false),
                onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is used, and it must be an Integer because it is cast to int; any
        // value other than 273 leaves the row unchanged.
        if (payloads.isEmpty()) {
            bindFans((FansHolder) holder, getItems().get(position), position);
        } else {
            updateFollowStatus((FansHolder) holder, getItems().get(position), (int) payloads.get(0));
        }
    }

    private void bindFans(FansHolder holder, AttentionBean attention, int position) {
        if (holder == null || attention == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(context, holder.mAvatarImg, attention.avatar,
                new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
        holder.mNickTxt.setText(attention.nick);
        if (attention.stat != null) {
            // For city "Paris" and fans_count 12 this gives "Paris " followed by the fans title
            // filled with "12". An empty or null city is replaced by the unknown string. The whole
            // line is set only when stat is present.
            String content = (StringUtils.isEmptyOrNull(attention.city) ? context.getResources().getString(R.string.unknown) :
                    attention.city)
                    + " "
                    + context.getResources()
                    .getString(R.string.homepage_list_fans_title, String.valueOf(attention.stat.fans_count));
            holder.mContentTxt.setText(content);
        }
        if (attention.medal_list != null && !attention.medal_list.isEmpty()) {
            holder.mMedalView.setViewData(attention.medal_list);
            holder.mMedalView.setVisibility(View.VISIBLE);
        } else {
            holder.mMedalView.setVisibility(View.GONE);
        }
        // When isSelfPage is true, the follow button is hidden and no click listener is attached.
        if (attention.isSelfPage()) {
            holder.mFollowStatusLayout.setVisibility(View.GONE);
        } else {
            holder.mFollowStatusLayout.setVisibility(View.VISIBLE);
            // Status 1 shows the fcoused icon with 999999 text on the eaeaea shape, 3 hides the
            // icon, and any other value shows the white icon and white text on the d03d3d shape.
            // These branches match updateFollowStatus and must be kept in step with it.
            if (attention.attention_status == 1) {
                holder.mFollowStatusImg.setVisibility(View.VISIBLE);
                holder.mFollowStatusImg.setImageResource(R.drawable.profile_icon_fcoused);
                holder.mFollowStatusTxt.setText(R.string.homepage_has_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_eaeaea_r40);
            } else if (attention.attention_status == 3) {
                holder.mFollowStatusImg.setVisibility(View.GONE);
                holder.mFollowStatusTxt.setText(R.string.homepage_both_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_eaeaea_r40);
            } else {
                holder.mFollowStatusImg.setVisibility(View.VISIBLE);
                holder.mFollowStatusImg.setImageResource(R.drawable.profile_icon_fcous_white);
                holder.mFollowStatusTxt.setText(R.string.homepage_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_d03d3d_r40);
            }
            // A new listener is made on every bind, so the bean and position it reports are those
            // of the item currently bound to this row.
            holder.mFollowStatusLayout.setOnClickListener(new FollowClickListener(attention, position));
        }
        if (attention.isVipUser()) {
            holder.mVipImg.setVisibility(View.VISIBLE);
            holder.mAvatarImg.setBorderColor(ContextCompat.getColor(context, R.color.color_FAC889));
        } else {
            holder.mVipImg.setVisibility(View.GONE);
            holder.mAvatarImg.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Repaints only the follow views and leaves avatar, texts and medals untouched. It does not
     * re-check isSelfPage, so the button's visibility stays as the last full bind set it.
     */
    private void updateFollowStatus(FansHolder holder, AttentionBean attention, int payload) {
        if (holder == null || attention == null) {
            return;
        }
        // 273 is the payload that refreshes only the follow state
        if (payload == 273) {
            if (attention.attention_status == 1) {
                holder.mFollowStatusImg.setVisibility(View.VISIBLE);
                holder.mFollowStatusImg.setImageResource(R.drawable.profile_icon_fcoused);
                holder.mFollowStatusTxt.setText(R.string.homepage_has_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_eaeaea_r40);
            } else if (attention.attention_status == 3) {
                holder.mFollowStatusImg.setVisibility(View.GONE);
                holder.mFollowStatusTxt.setText(R.string.homepage_both_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_eaeaea_r40);
            } else {
                holder.mFollowStatusImg.setVisibility(View.VISIBLE);
                holder.mFollowStatusImg.setImageResource(R.drawable.profile_icon_fcous_white);
                holder.mFollowStatusTxt.setText(R.string.homepage_follow_title);
                holder.mFollowStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.mFollowStatusLayout.setBackgroundResource(R.drawable.shape_d03d3d_r40);
            }
        }
    }

    /**
     * Static, so it holds no reference to the adapter; follow clicks reach the adapter's listener
     * through FollowClickListener instead.
     */
    static class FansHolder extends ItemViewHolder {
        @BindView(R.id.avatar_img)RoundedImageView mAvatarImg;
        @BindView(R.id.nick_txt)TextView mNickTxt;
        @BindView(R.id.content_txt)TextView mContentTxt;
        @BindView(R.id.follow_status_img)ImageView mFollowStatusImg;
        @BindView(R.id.follow_status_txt)TextView mFollowStatusTxt;
        @BindView(R.id.follow_status_layout)LinearLayout mFollowStatusLayout;
        @BindView(R.id.medal_view) MedalView mMedalView;
        @BindView(R.id.vip_img)ImageView mVipImg;

        public FansHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * An inner class, so it reads the adapter's current listener when clicked rather than when it
     * is created.
     */
    class FollowClickListener implements View.OnClickListener {
        private AttentionBean attention;
        private int position;

        public FollowClickListener(AttentionBean attention, int position) {
            this.attention = attention;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && attention != null) {
                listener.onFollowClick(attention, position);
            }
        }
    }

    /**
     * position is the adapter position from the bind that created the listener.
     */
    public interface FansActionListener {
        void onFollowClick(AttentionBean attention, int position);
    }
}
