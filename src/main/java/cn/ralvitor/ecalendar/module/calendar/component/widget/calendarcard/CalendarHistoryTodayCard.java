/*
 * Shows a date and a list of dated text entries from a CalendarCardHistoryBean, with a title and
 * an action label taken from the card bean. setBindData checks the data type, stores action_url,
 * sets the labels and calls bindHistoryContents. That method records exposure and adds one
 * TextView per entry. A tap on the card goes to onViewClicked, which first offers the URL to
 * CalendarUtils.handleUrl and otherwise opens WebViewActivity.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardHistoryBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarHistoryTodayCard extends ETADLayout {
    @BindView(R.id.calendar_history_today_date)
    TextView calendarHistoryTodayDate;
    @BindView(R.id.calendar_history_today_more_txt)
    TextView calendarHistoryTodayMoreTxt;
    @BindView(R.id.calendar_history_item_parent)
    LinearLayout mCalendarHistoryItemParent;
    @BindView(R.id.calendar_history_today_title_img)
    View mCalendarHistoryTodayTitleImg;
    @BindView(R.id.calendar_history_today_parent)
    ConstraintLayout mCalendarHistoryTodayParent;

    /**
     * Not bound to a view. It is set from action_url only when setBindData accepts a
     * CalendarCardHistoryBean; a null or empty value makes card taps do nothing.
     */
    String actionUrl;
    @BindView(R.id.calendar_calendar_history_today_title_tv)
    TextView calendarHistoryTodayTitleTxt;
    private Context mContext;
    private CalendarCardBean cardBean;

    public CalendarHistoryTodayCard(Context context) {
        this(context, null);
    }

    public CalendarHistoryTodayCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructor rounds the title marker right away by calling reportCardView after binding.
     */
    public CalendarHistoryTodayCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_history_today_card, this, true);
        ButterKnife.bind(this, view);
        mContext = context;
        reportCardView();
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(mCalendarHistoryTodayTitleImg, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    @OnClick(R.id.calendar_history_today_parent)
    public void onViewClicked() {
        if (StringUtils.isEmptyOrNull(actionUrl) || mContext == null) {
            return;
        }
        // A click event is recorded for every accepted tap, before the URL is handled and whether
        // or not handleUrl consumes it.
        AdEventTracker.trackEvent("click", -110L, 88, 0, "", "");
        // Fall back to the in-app web view when the URL is not handled elsewhere
        if (!CalendarUtils.handleUrl(mContext, actionUrl)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("webUrl", actionUrl);
            mContext.startActivity(intent);
        }
    }

    /**
     * hasBindData is set only inside the type check. A bean whose data is not a
     * CalendarCardHistoryBean stays unbound and leaves the card unchanged, while a matching bean
     * is bound only once. Each label keeps its layout text when its source string is empty.
     */
    public void setBindData(CalendarCardBean cardBean) {
        if (cardBean == null || cardBean.hasBindData) {
            return;
        }
        this.cardBean = cardBean;
        if (cardBean.data instanceof CalendarCardHistoryBean) {
            final CalendarCardHistoryBean historyBean = (CalendarCardHistoryBean) cardBean.data;
            actionUrl = cardBean.action_url;
            if (!StringUtils.isEmptyOrNull(cardBean.module_name)) {
                calendarHistoryTodayTitleTxt.setText(cardBean.module_name);
            }
            if (!StringUtils.isEmptyOrNull(cardBean.action_name)) {
                calendarHistoryTodayMoreTxt.setText(cardBean.action_name);
            }
            bindHistoryContents(historyBean);
            //避免重复绑定数据
            cardBean.hasBindData = true;
        }
    }

    /**
     * Sends {"task": module_type} when a bean is stored and no arguments otherwise. Because the
     * object is created before put, a JSONException is printed and the empty object is still sent.
     */
    private void reportExposure() {
        JSONObject jsonObject = null;
        try {
            if (cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (jsonObject != null) {
            setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    private void bindHistoryContents(final CalendarCardHistoryBean historyBean) {
        // A missing context or no entries hides the whole card and skips the exposure report.
        if (mContext == null || historyBean == null || historyBean.getContents() == null || historyBean.getContents().size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        reportExposure();
        mCalendarHistoryTodayParent.setVisibility(View.VISIBLE);

        calendarHistoryTodayDate.setText(historyBean.getDate() + "");

        // Clearing first keeps a rebind from adding a second copy of the entries.
        mCalendarHistoryItemParent.removeAllViews();
        for (int i = 0; i < historyBean.getContents().size(); i++) {
            CalendarCardHistoryBean.ContentsBean contentsBean = historyBean.getContents().get(i);
            // Each entry is a TextView built in code. Its text size comes from the 28px dimension
            // and its top margin from the 30px dimension, so the gap also comes before the first
            // entry.
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_28px));
            textView.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_30px);
            textView.setLayoutParams(params2);
            // Two spaces separate the entry date from its content.
            textView.setText(contentsBean.getDate() + "  " + contentsBean.getContent());
            mCalendarHistoryItemParent.addView(textView);
        }
    }

}
