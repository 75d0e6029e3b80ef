/*
 * Shows a calendar card with a header and three topic previews, each with a title, a summary, a
 * cover image and a comment count, and opens a detail or list screen on tap. setBindData stores
 * the card bean and fills the header once per bean, using the bean's hasBindData flag. It then
 * passes bean.data to setViewData, which reports the show event and either binds the topics or
 * collapses the card. The bound topic bean is kept in topicBean and shared with two methods.
 * onViewClicked reads its first three entries by index, and onCommentUpdated rewrites their
 * comment counts in place and rebinds. The constructor binds the views, so it must run before any
 * other method touches them.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardTopicBean;
import cn.ralvitor.ecalendar.bean.net.calendar.TopicListBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardLabel;
import cn.ralvitor.ecalendar.module.calendar.ui.CalendarTopicListActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTopicCard extends ETADLayout {

    @BindView(R.id.calendar_topic_title_img)
    View      clTopicTitleImg;
    @BindView(R.id.cl_topic_parent)
    ConstraintLayout    clTopicParent;
    @BindView(R.id.calendar_more_tv)
    TextView            calendarMoreTv;
    @BindView(R.id.calendar_topic_title_tv)
    TextView            calendarTopicTitleTv;
    @BindView(R.id.img_cover_1)
    RoundedImageView    imgCover1;
    @BindView(R.id.tv_title1)
    TextView            tvTitle1;
    @BindView(R.id.tv_content1)
    TextView            tvContent1;
    @BindView(R.id.tv_comment_number1)
    TextView            tvCommentNumber1;
    @BindView(R.id.img_cover_2)
    RoundedImageView    imgCover2;
    @BindView(R.id.tv_title2)
    TextView            tvTitle2;
    @BindView(R.id.tv_content2)
    TextView            tvContent2;
    @BindView(R.id.tv_comment_number2)
    TextView            tvCommentNumber2;
    @BindView(R.id.img_cover_3)
    RoundedImageView    imgCover3;
    @BindView(R.id.tv_title3)
    TextView            tvTitle3;
    @BindView(R.id.tv_content3)
    TextView            tvContent3;
    @BindView(R.id.tv_comment_number3)
    TextView            tvCommentNumber3;
    /**
     * Context from the constructor, used to load images and start activities.
     */
    private Context             context;
    /**
     * Null until setViewData receives a CalendarCardTopicBean; while it is null, clicks and
     * comment updates do nothing.
     */
    private CalendarCardTopicBean topicBean;
    /**
     * Last bean passed to setBindData; its module_type is sent with the show event.
     */
    CalendarCardBean      cardBean;


    public CalendarTopicCard(Context context) {
        this(context,null);
    }

    public CalendarTopicCard(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CalendarTopicCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Because attachToRoot is true, the layout is added under this view and the returned view
        // is the card itself, so binding against it finds every layout id.
        View topicView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_topic_card, this, true);
        ButterKnife.bind(this,topicView);
        // Only applies a rounded background to the title image, using the common_len_3px dimension
        // as the corner size; it reports nothing.
        reportCardView();
    }

    /**
     * A null bean collapses the card. A bean whose hasBindData is already true is skipped
     * entirely, so a given bean fills the header and topics only the first time it is passed in.
     */
    public void setBindData(CalendarCardBean bean) {
        if (bean != null) {
            cardBean = bean;
            if (!bean.hasBindData) {
                // An empty or null action name leaves the layout's own text in place.
                if (!StringUtils.isEmptyOrNull(bean.action_name)) {
                    calendarMoreTv.setText(bean.action_name);
                }

                if (!StringUtils.isEmptyOrNull(bean.module_name)) {
                    calendarTopicTitleTv.setText(bean.module_name);
                }
                // The flag is set before setViewData, so a bean whose data turns out invalid and
                // hides the card is not retried on later calls.
                bean.hasBindData = true;
                setViewData(bean.data);
            }
        } else {
            hideCard();
        }
    }

    /**
     * Any data that is not a CalendarCardTopicBean, including null, hides the card.
     */
    private void setViewData(Object data) {
        if (data instanceof CalendarCardTopicBean) {
            // The show event is reported before the topic count is checked, so a card that
            // bindTopics then hides for having too few topics has still been reported.
            reportCardShow();
            topicBean = (CalendarCardTopicBean) data;
            bindTopics(topicBean);
        } else {
            hideCard();
        }
    }

    /**
     * Builds {"task": module_type} when cardBean is set and passes it with the fixed values -1L,
     * 88 and 0; without cardBean the variant without arguments is used. A JSONException from put
     * is swallowed, and then no event params are set at all.
     */
    private void reportCardShow() {
        JSONObject json = null;
        try {
            if (cardBean!=null) {
                json = new JSONObject();
                json.put("task", cardBean.module_type);
            }

            if (json != null) {
                setEventParamsWithArgs(-1L, 88, 0, json.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
        } catch (JSONException e) {
        }
    }

    private void bindTopics(CalendarCardTopicBean bn) {
        // At least three topics are required, and any beyond the third are ignored. For example, a
        // list of two hides the card, while a list of five shows the first three.
        if (bn.getTopic_list() == null || bn.getTopic_list().size() < 3) {
            hideCard();
            return;
        }

        TopicListBean topic1 = bn.getTopic_list().get(0);
        tvTitle1.setText(topic1.getTitle());
        tvContent1.setText(topic1.getSummary());
        // The cover uses the first image URL, or an empty string when the image list is null or
        // empty.
        ImageLoader.getInstance().loadImage(context, imgCover1, topic1.getImgs() != null && topic1.getImgs().size() > 0 ? topic1.getImgs().get(0) : "");
        // getStats() is dereferenced without a check, so every shown topic needs non-null stats. A
        // count of zero or below hides the label, but the text is still set below so it stays
        // current.
        if (topic1.getStats().getComment() <= 0) {
            tvCommentNumber1.setVisibility(GONE);
        } else {
            tvCommentNumber1.setVisibility(VISIBLE);
        }
        // The count is formatted into the calendar_topic_comment_title string; for example, a
        // count of 12 substitutes "12".
        tvCommentNumber1.setText(getResources().getString(R.string.calendar_topic_comment_title, String.valueOf(topic1.getStats().getComment())));

        // The second slot repeats the same steps with list index 1.
        TopicListBean topic2 = bn.getTopic_list().get(1);
        tvTitle2.setText(topic2.getTitle());
        tvContent2.setText(topic2.getSummary());
        ImageLoader.getInstance().loadImage(context, imgCover2, topic2.getImgs() != null && topic2.getImgs().size() > 0 ? topic2.getImgs().get(0) : "");
        if (topic2.getStats().getComment() <= 0) {
            tvCommentNumber2.setVisibility(GONE);
        } else {
            tvCommentNumber2.setVisibility(VISIBLE);
        }
        tvCommentNumber2.setText(getResources().getString(R.string.calendar_topic_comment_title, String.valueOf(topic2.getStats().getComment())));

        // The third slot repeats the same steps with list index 2.
        TopicListBean topic3 = bn.getTopic_list().get(2);
        tvTitle3.setText(topic3.getTitle());
        tvContent3.setText(topic3.getSummary());
        ImageLoader.getInstance().loadImage(context, imgCover3, topic3.getImgs() != null && topic3.getImgs().size() > 0 ? topic3.getImgs().get(0) : "");
        if (topic3.getStats().getComment() <= 0) {
            tvCommentNumber3.setVisibility(GONE);
        } else {
            tvCommentNumber3.setVisibility(VISIBLE);
        }
        tvCommentNumber3.setText(getResources().getString(R.string.calendar_topic_comment_title, String.valueOf(topic3.getStats().getComment())));
    }

    /**
     * Zeroes the parent's height and top margin and hides the whole card. The cast requires
     * clTopicParent's layout params to be RelativeLayout.LayoutParams. Nothing in this class makes
     * the card visible again or restores its height.
     */
    private void hideCard() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) clTopicParent.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.height = 0;
        param.topMargin = 0;
        clTopicParent.setLayoutParams(param);
        setVisibility(GONE);
    }

    @OnClick({R.id.calendar_more_tv, R.id.rl_parent_1, R.id.rl_parent_2, R.id.rl_parent_3})
    public void onViewClicked(View view) {
        // Clicks are ignored until a topic bean with at least one entry is bound.
        if (topicBean == null || topicBean.getTopic_list() == null || topicBean.getTopic_list().isEmpty()) {
            return;
        }
        // The detail screen is the default target; the "more" case replaces it with the list
        // screen.
        Intent intent = new Intent(context, LifeDetailsActivity.class);
        switch (view.getId()) {
            case R.id.calendar_more_tv:
                intent = new Intent(context, CalendarTopicListActivity.class);
                // The "more" click is tracked with the fixed value -115L instead of a post id.
                AdEventTracker.trackEvent("click", -115L, 88, 0, "", "");
                break;
            case R.id.rl_parent_1:
                TopicListBean bean = topicBean.getTopic_list().get(0);
                // The post id is passed as a string under "tid", and the mold under "md".
                intent.putExtra("tid", String.valueOf(bean.getPost_id()));
                intent.putExtra("md", bean.getMold());
                AdEventTracker.trackEvent("click", bean.getPost_id(), 88, 0, "", "");
                break;
            case R.id.rl_parent_2:
                TopicListBean bean2 = topicBean.getTopic_list().get(1);
                intent.putExtra("tid", String.valueOf(bean2.getPost_id()));
                intent.putExtra("md", bean2.getMold());
                AdEventTracker.trackEvent("click", bean2.getPost_id(), 88, 0, "", "");
                break;
            case R.id.rl_parent_3:
                TopicListBean bean3 = topicBean.getTopic_list().get(2);
                intent.putExtra("tid", String.valueOf(bean3.getPost_id()));
                intent.putExtra("md", bean3.getMold());
                AdEventTracker.trackEvent("click", bean3.getPost_id(), 88, 0, "", "");
                break;
        }
        context.startActivity(intent);
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(clTopicTitleImg, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    /**
     * Compares label.text with each topic's post id as a string; for example, text "1024" matches
     * post id 1024, and that topic's comment count becomes label.count. Every matching topic is
     * updated. A null label or a missing topic bean or list does nothing.
     */
    public void onCommentUpdated(CardLabel label) {
        if (label != null && topicBean != null && topicBean.getTopic_list() != null) {
            for (int i = 0; i < topicBean.getTopic_list().size(); i++) {
                TopicListBean topicListBean = topicBean.getTopic_list().get(i);
                if (StringUtils.isEqual(label.text, String.valueOf(topicListBean.getPost_id()))) {
                    topicListBean.getStats().setComment(label.count);
                    topicListBean.getStats().setComment(label.count);
                }
            }
            // Runs even when no post id matched, which redraws the same values.
            bindTopics(topicBean);
        }
    }
}
