/*
 * Connects CalendarTopicCard's view fields and click handler to the inflated layout, and later
 * releases them. The constructor looks up each required id under source and casts it where a typed
 * field needs it. It routes clicks on the "more" text and on the three row containers to
 * target.onViewClicked through debouncing listeners. The four clickable views are kept so that
 * unbind can detach their listeners. unbind works once, after which target and all of its bound
 * fields are null.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarTopicCard_ViewBinding implements Unbinder{
    /**
     * Cleared by unbind, which uses the null value to detect a second call.
     */
    private CalendarTopicCard target;
    /**
     * The four clickable views are held only so that unbind can remove their listeners.
     */
    private View calendarMoreView;
    private View rlParent1View;
    private View rlParent2View;
    private View rlParent3View;

    public CalendarTopicCard_ViewBinding(final CalendarTopicCard target, View source) {
        this.target = target;
        // findRequiredView throws if the id is absent under source; the quoted description
        // identifies the field in the message.
        target.clTopicTitleImg = Utils.findRequiredView(source, R.id.calendar_topic_title_img, "field 'clTopicTitleImg'");
        target.clTopicParent = Utils.findRequiredViewAsType(source, R.id.cl_topic_parent, "field 'clTopicParent'", ConstraintLayout.class);
        // A single lookup serves both the field and the click handler, which is why the
        // description names both.
        View view = Utils.findRequiredView(source, R.id.calendar_more_tv, "field 'calendarMoreTv' and method 'onViewClicked'");
        target.calendarMoreTv = Utils.castView(view, R.id.calendar_more_tv, "field 'calendarMoreTv'", TextView.class);
        calendarMoreView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // starts only one activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.calendarTopicTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_topic_title_tv, "field 'calendarTopicTitleTv'", TextView.class);
        target.imgCover1 = Utils.findRequiredViewAsType(source, R.id.img_cover_1, "field 'imgCover1'", RoundedImageView.class);
        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title1, "field 'tvTitle1'", TextView.class);
        target.tvContent1 = Utils.findRequiredViewAsType(source, R.id.tv_content1, "field 'tvContent1'", TextView.class);
        target.tvCommentNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_comment_number1, "field 'tvCommentNumber1'", TextView.class);
        target.imgCover2 = Utils.findRequiredViewAsType(source, R.id.img_cover_2, "field 'imgCover2'", RoundedImageView.class);
        target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title2, "field 'tvTitle2'", TextView.class);
        target.tvContent2 = Utils.findRequiredViewAsType(source, R.id.tv_content2, "field 'tvContent2'", TextView.class);
        target.tvCommentNumber2 = Utils.findRequiredViewAsType(source, R.id.tv_comment_number2, "field 'tvCommentNumber2'", TextView.class);
        target.imgCover3 = Utils.findRequiredViewAsType(source, R.id.img_cover_3, "field 'imgCover3'", RoundedImageView.class);
        target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title3, "field 'tvTitle3'", TextView.class);
        target.tvContent3 = Utils.findRequiredViewAsType(source, R.id.tv_content3, "field 'tvContent3'", TextView.class);
        target.tvCommentNumber3 = Utils.findRequiredViewAsType(source, R.id.tv_comment_number3, "field 'tvCommentNumber3'", TextView.class);
        // The row containers are looked up only to attach click listeners; the card has no field
        // for them.
        View view2 = Utils.findRequiredView(source, R.id.rl_parent_1, "method 'onViewClicked'");
        rlParent1View = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.rl_parent_2, "method 'onViewClicked'");
        rlParent2View = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.rl_parent_3, "method 'onViewClicked'");
        rlParent3View = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets this.target be cleared first while the card's fields are still
        // nulled through the copy.
        CalendarTopicCard target = this.target;
        // A second call to unbind throws instead of failing on already-null fields.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clTopicTitleImg = null;
        target.clTopicParent = null;
        target.calendarMoreTv = null;
        target.calendarTopicTitleTv = null;
        target.imgCover1 = null;
        target.tvTitle1 = null;
        target.tvContent1 = null;
        target.tvCommentNumber1 = null;
        target.imgCover2 = null;
        target.tvTitle2 = null;
        target.tvContent2 = null;
        target.tvCommentNumber2 = null;
        target.imgCover3 = null;
        target.tvTitle3 = null;
        target.tvContent3 = null;
        target.tvCommentNumber3 = null;

        // The anonymous listeners capture target, so removing them drops each view's reference
        // back to the card.
        calendarMoreView.setOnClickListener(null);
        calendarMoreView = null;
        rlParent1View.setOnClickListener(null);
        rlParent1View = null;
        rlParent2View.setOnClickListener(null);
        rlParent2View = null;
        rlParent3View.setOnClickListener(null);
        rlParent3View = null;
    }
}
