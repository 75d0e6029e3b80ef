/*
 * Fills comment rows of a RecyclerView from the CommentBean items held by the base adapter,
 * showing avatar, nick, time, praise count, medals, comment text, attached images, the replied-to
 * content and a VIP badge. onCreateViewHolder inflates a row, and CommentHolder builds its image
 * grid once. onBindViewHolder then hands the item at that position to bindComment, which records
 * the bean on the holder and sets the views. Taps on images and on the reply content go to the
 * CommentActionListener, which is read at click time, so it can be set or replaced after rows
 * exist.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.CommentBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeImageGridView;

import java.util.ArrayList;

public class HomepageCommentAdapter extends BaseRecyclerAdapter<CommentBean> {
    /**
     * Receiver for image and reply taps; it may stay null, in which case those taps are ignored.
     */
    private CommentActionListener listener;

    public HomepageCommentAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_homepage_comment, parent, false),
                onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CommentHolder rows.
        bindComment((CommentHolder) holder, getItems().get(position));
    }

    private void bindComment(CommentHolder holder, CommentBean bean) {
        if (holder == null || bean == null) {
            return;
        }
        // Stored first so the reply click handler of this recycled row refers to the bean now
        // shown, not the previous one.
        holder.setComment(bean);
        ImageLoader.getInstance().loadImage(context, holder.mAvatarImg, bean.avatar,
                new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
        holder.mNickTxt.setText(bean.nick);
        holder.mTimeTxt.setText(bean.comment_time);
        if (bean.stat != null) {
            holder.mPraiseNumTxt.setText(NumberFormatUtils.formatCount(bean.stat.praise_count));
        }
        // Medals, comment text, images, reply content and VIP badge are each shown or hidden on
        // every bind, because recycled rows would otherwise keep the visibility set for an earlier
        // item.
        if (bean.medal_list != null && !bean.medal_list.isEmpty()) {
            holder.mMedalView.setViewData(bean.medal_list);
            holder.mMedalView.setVisibility(View.VISIBLE);
        } else {
            holder.mMedalView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmptyOrNull(bean.content)) {
            holder.mCommentTxt.setVisibility(View.VISIBLE);
            if (bean.reply != null && !StringUtils.isEmptyOrNull(bean.reply.to_comment_nick)) {
                String commentText = context.getString(R.string.homepage_reply_comment_title, bean.reply.to_comment_nick,
                        bean.content);
                SpannableStringBuilder builder = new SpannableStringBuilder(commentText);
                // The colour span assumes the formatted string puts the nick right after a
                // four-character prefix. For a nick of "Tom" the span starts at index 4 and ends
                // at 7, covering three characters.
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_596ba0)), 4,
                        4 + bean.reply.to_comment_nick.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mCommentTxt.setText(builder);
            } else {
                holder.mCommentTxt.setText(bean.content);
            }
        } else {
            holder.mCommentTxt.setVisibility(View.GONE);
        }
        if (bean.imgs != null && !bean.imgs.isEmpty()) {
            holder.mImagesLayout.setVisibility(View.VISIBLE);
            // The grid is created once per holder, so a bind only replaces its data.
            holder.imageGrid.setData(bean.imgs);
        } else {
            holder.mImagesLayout.setVisibility(View.GONE);
        }
        if (bean.reply != null && !StringUtils.isEmptyOrNull(bean.reply.title)) {
            holder.mContentTxt.setVisibility(View.VISIBLE);
            holder.mContentTxt.setText(bean.reply.title);
        } else {
            holder.mContentTxt.setVisibility(View.GONE);
        }
        // VIP rows get the badge and a FAC889 avatar border; other rows get a white border, which
        // also resets a recycled row.
        if (bean.isVipUser()) {
            holder.mVipImg.setVisibility(View.VISIBLE);
            holder.mAvatarImg.setBorderColor(ContextCompat.getColor(context, R.color.color_FAC889));
        } else {
            holder.mVipImg.setVisibility(View.GONE);
            holder.mAvatarImg.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Inner rather than static, so its lambdas can read the adapter's context and its current
     * listener.
     */
    class CommentHolder extends ItemViewHolder {
        @BindView(R.id.avatar_img)RoundedImageView mAvatarImg;
        @BindView(R.id.nick_txt)TextView mNickTxt;
        @BindView(R.id.time_txt)TextView mTimeTxt;
        @BindView(R.id.praise_num_txt)TextView mPraiseNumTxt;
        @BindView(R.id.comment_txt)TextView mCommentTxt;
        @BindView(R.id.content_txt)TextView mContentTxt;
        @BindView(R.id.comment_img_layout)LinearLayout mImagesLayout;
        @BindView(R.id.medal_view)MedalView mMedalView;
        @BindView(R.id.vip_img) ImageView mVipImg;

        private CommentBean comment;
        /**
         * Created in the constructor and added as a child of mImagesLayout; each bind only swaps
         * its data.
         */
        LifeImageGridView imageGrid;

        public CommentHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            // Binding must come before the lines below, which use mImagesLayout and mContentTxt.
            ButterKnife.bind(this, itemView);
            imageGrid = new LifeImageGridView(context, false);
            mImagesLayout.addView(imageGrid);
            imageGrid.setOnImageItemClickListener((images, index, v, view) -> {
                if (listener != null) {
                    listener.onImageClick(images, index);
                }
            });
            // Reports the reply of the bean last passed to setComment. Nothing happens before the
            // first bind or when that bean has no reply.
            mContentTxt.setOnClickListener(v -> {
                if (listener != null && comment != null && comment.reply != null) {
                    listener.onReplyClick(comment.reply);
                }
            });
        }

        public void setComment(CommentBean comment) {
            this.comment = comment;
        }
    }

    /**
     * Callbacks for taps inside a comment row; index is the position of the tapped image within
     * images.
     */
    public interface CommentActionListener {
        void onReplyClick(CommentBean.ReplyBean reply);

        void onImageClick(ArrayList<String> images, int index);
    }
}
