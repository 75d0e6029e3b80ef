/*
 * Lists topics as rows with a cover image, title, summary and comment count. onCreateViewHolder
 * inflates item_topic_layout and hands the base class's click listener to the holder.
 * onBindViewHolder runs the base binding first and then bindTopic, which fills the views from the
 * item at that position.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.calendar.TopicListBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.play.R;

public class CalendarTopicAdapter extends BaseRecyclerAdapter<TopicListBean> {

    public CalendarTopicAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast requires holders made by onCreateViewHolder below.
        bindTopic((CalendarTopicViewHolder) holder, getItems().get(position), position);
    }

    private void bindTopic(CalendarTopicViewHolder holder, TopicListBean topicListBean, int position) {
        // Only the first image is used; a null or empty image list passes an empty string as the
        // cover path.
        ImageLoader.getInstance().loadImage(context, holder.imgCover1, topicListBean.getImgs() != null && topicListBean.getImgs().size() > 0 ? topicListBean.getImgs().get(0) : "");
        holder.tvContent.setText(topicListBean.getSummary());
        holder.tvTitle.setText(topicListBean.getTitle());
        // getStats() must be non-null; a count of zero or below hides the label.
        if (topicListBean.getStats().getComment() <= 0) {
            holder.tvCommentNumber.setVisibility(View.GONE);
        } else {
            holder.tvCommentNumber.setVisibility(View.VISIBLE);
        }
        // The text is set even while hidden, so a later rebind with a positive count only has to
        // flip visibility; a count of 12 fills calendar_topic_comment_title with the string "12".
        holder.tvCommentNumber.setText(context.getResources().getString(R.string.calendar_topic_comment_title, String.valueOf(topicListBean.getStats().getComment())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarTopicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_layout, parent, false), onItemClickListener);
    }

    class CalendarTopicViewHolder extends ItemViewHolder {
        @BindView(R.id.img_cover_1)
        RoundedImageView imgCover1;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_comment_number)
        TextView tvCommentNumber;

        public CalendarTopicViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }
}
