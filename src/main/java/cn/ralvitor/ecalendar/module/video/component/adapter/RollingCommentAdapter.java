/*
 * Supplies an AdapterView with rows that each show up to two comments, taken from one
 * VideoHotCommentBean per position. getView reuses a recycled row through the CommentHolder kept
 * in its tag, shows or hides each comment slot depending on whether that bean is present, and
 * gives every shown comment its own CommentClickListener. A click goes to the listener set through
 * setOnCommentClickListener and also sends a tracking event. The list given to the constructor is
 * stored by reference, so later calls read its current contents.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoHotCommentBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;
import java.util.List;

public class RollingCommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty ArrayList is replaced by the constructor argument, which may be null; getCount
     * then reports 0 and getView returns rows without binding.
     */
    private List<VideoHotCommentBean> comments = new ArrayList<>();

    public RollingCommentAdapter(Context context, List<VideoHotCommentBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    private OnCommentClickListener listener;

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        // No range or null check: callers must pass 0 <= position < getCount(), else the list
        // itself throws.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different comment once the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentHolder holder = null;
        // A new row is inflated only when no recycled view is offered; a recycled view is assumed
        // to carry the CommentHolder that this branch put in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_hot_comment, parent, false);
            holder = new CommentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        if (comments == null || comments.isEmpty()) {
            return convertView;
        }
        VideoHotCommentBean bean = comments.get(position);
        if (bean == null) {
            return convertView;
        }
        // Each slot is bound on its own. A present comment makes its layout visible again, which
        // undoes an earlier GONE on a recycled row. It loads the avatar with person_default as the
        // placeholder and formats nickname and content through video_comment_show_title.
        if (bean.getFirstCommentBean() != null) {
            holder.mFirstCommentLayout.setVisibility(View.VISIBLE);
            holder.mFirstHeaderImg.loadImage(bean.getFirstCommentBean().user_icon, R.drawable.person_default);
            holder.mFirstCommentTxt.setText(context.getResources().getString(R.string.video_comment_show_title,
                    bean.getFirstCommentBean().user_nick, bean.getFirstCommentBean().content));
            // The first comment's listener sits on its whole layout, whereas the second comment's
            // listener is set on its text view only.
            holder.mFirstCommentLayout.setOnClickListener(new CommentClickListener(bean.getFirstCommentBean()));
        } else {
            // Hiding an absent slot is needed because a recycled row may still hold a comment from
            // another position.
            holder.mFirstCommentLayout.setVisibility(View.GONE);
        }

        if (bean.getSecondCommentBean() != null) {
            holder.mSecondCommentLayout.setVisibility(View.VISIBLE);
            holder.mSecondHeaderImg.loadImage(bean.getSecondCommentBean().user_icon, R.drawable.person_default);
            holder.mSecondCommentTxt.setText(context.getResources().getString(R.string.video_comment_show_title,
                    bean.getSecondCommentBean().user_nick, bean.getSecondCommentBean().content));
            holder.mSecondCommentTxt.setOnClickListener(new CommentClickListener(bean.getSecondCommentBean()));
        } else {
            holder.mSecondCommentLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the two comment slots of one row and is built once per inflated row. Binding must come
     * first because the avatar views it configures are only found by ButterKnife.bind. Both
     * avatars are then center-cropped and drawn as circles.
     */
    static class CommentHolder {
        @BindView(R.id.first_header_img)
        ETNetworkImageView mFirstHeaderImg;
        @BindView(R.id.first_comment_layout)
        LinearLayout mFirstCommentLayout;
        @BindView(R.id.first_comment_txt)
        TextView mFirstCommentTxt;
        @BindView(R.id.second_header_img)
        ETNetworkImageView mSecondHeaderImg;
        @BindView(R.id.second_comment_layout)
        LinearLayout mSecondCommentLayout;
        @BindView(R.id.second_comment_txt)
        TextView mSecondCommentTxt;

        public CommentHolder(View view) {
            ButterKnife.bind(this, view);
            mFirstHeaderImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mFirstHeaderImg.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
            mSecondHeaderImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mSecondHeaderImg.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        }
    }

    /**
     * One instance is made per shown comment and captures that comment. It reads the adapter's
     * listener field at click time, so a listener set after binding still receives clicks.
     */
    public class CommentClickListener implements View.OnClickListener {
        private CommentBean comment;


        public CommentClickListener(CommentBean comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCommentClick(comment);
                // The tracking event is sent only after the listener has been called. When no
                // listener is set, nothing is sent.
                AdEventTracker.trackEvent("click", -1005L, 60, 0, "", "");
            }
        }
    }

    public interface OnCommentClickListener {
        void onCommentClick(CommentBean bean);
    }
}
