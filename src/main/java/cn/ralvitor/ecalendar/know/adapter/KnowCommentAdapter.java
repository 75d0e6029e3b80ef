/*
 * Shows a list of comments, one row per comment with avatar, nick, time and text. It reports list
 * changes and row taps to an optional listener. The list given to setData is kept by reference, so
 * a caller that changes it must call notifyDataSetChanged for the rows to update.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentItemBean;
import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * The comments of a course or article: avatar, name, time and text.
 */
public class KnowCommentAdapter extends BaseAdapter {
    /**
     * Receives list changes, which setData fires, and taps, where the first and last positions are
     * the same row.
     */
    public interface CommentAdapterListener {
        /** The list changed (for the empty state). */
        void onCommentChanged();

        /** A comment was tapped: the rows it spans. */
        void onCommentClick(int posFirst, int posLast);
    }

    private final Activity activity;
    private final long itemId;
    private ArrayList<KnowCommentItemBean> comments = new ArrayList<>();
    private CommentAdapterListener listener;

    public KnowCommentAdapter(Activity activity, long itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    public void setListener(CommentAdapterListener listener) {
        this.listener = listener;
    }

    /** Keeps the list itself; notifyDataSetChanged after changing it. */
    public void setData(ArrayList<KnowCommentItemBean> comments) {
        // A null list becomes an empty one so that getCount and getView never meet null. The
        // listener is told even when the same list is passed again.
        this.comments = comments == null ? new ArrayList<>() : comments;
        if (listener != null) {
            listener.onCommentChanged();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public KnowCommentItemBean getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment's own id serves as the row id instead of its position.
        return comments.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given. A recycled row is filled again
        // below, so every field must be set each time.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.know_comment_item, parent, false);
        }
        KnowCommentItemBean comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.know_comment_nick)).setText(comment.nick);
        ((TextView) convertView.findViewById(R.id.know_comment_time)).setText(comment.time);
        ((TextView) convertView.findViewById(R.id.know_comment_content)).setText(comment.content);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.know_comment_avatar);
        // The avatar is cropped to a circle, with the default person image shown until it loads.
        Glide.with(activity).load(comment.avatar)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.person_default))
                .into(avatar);
        // A new click listener replaces the old one on each bind, so a recycled row reports its
        // current position.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCommentClick(position, position);
            }
        });
        return convertView;
    }
}
