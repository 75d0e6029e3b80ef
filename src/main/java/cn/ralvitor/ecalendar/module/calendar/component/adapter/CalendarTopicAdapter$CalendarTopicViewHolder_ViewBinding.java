/*
 * Connects a topic row's cover, title, summary and comment-count views to the four fields of
 * CalendarTopicAdapter.CalendarTopicViewHolder by id, and clears them on unbind.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarTopicAdapter$CalendarTopicViewHolder_ViewBinding implements Unbinder {

    private CalendarTopicAdapter.CalendarTopicViewHolder target;

    /**
     * Each required lookup throws IllegalStateException naming the field when the id is absent
     * from source or the view has another type.
     */
    public CalendarTopicAdapter$CalendarTopicViewHolder_ViewBinding(CalendarTopicAdapter.CalendarTopicViewHolder target, View source) {
        this.target = target;

        target.imgCover1 = Utils.findRequiredViewAsType(source, R.id.img_cover_1, "field 'imgCover1'", RoundedImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvCommentNumber = Utils.findRequiredViewAsType(source, R.id.tv_comment_number, "field 'tvCommentNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        CalendarTopicAdapter.CalendarTopicViewHolder target = this.target;
        // Makes unbind one-shot: after the first call target is null, so a second call throws
        // instead of clearing again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.imgCover1 = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.tvCommentNumber = null;
    }
}
