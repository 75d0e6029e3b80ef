/*
 * Shows a card for one QianData entry. Its poem is split into four lines that go into the text
 * views in reverse order, its topic goes into a fifth view, and its level is wrapped in bracket
 * characters as the card title. setBindData applies a bean's data once, while onSignUpdate can
 * redraw from an event at any time. Any data that does not fit, whether null, another type or a
 * poem that is not in four parts, collapses the card through hideCard. Taps on the "more" label or
 * the body open WongTaiSinActivity with different fromType values.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.QianData;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.ItemBeanHolder;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灵签卡片
 */
public class CalendarSignCard extends ETADLayout {
    @BindView(R.id.calendar_news_title_tv)
    TextView calendarNewsTitleTv;
    @BindView(R.id.calendar_more_tv)
    TextView calendarMoreTv;
    @BindView(R.id.calendar_sign_title_img)
    View calendarSignTitleImg;
    @BindView(R.id.tv_signType)
    TextView tvSignType;
    @BindView(R.id.cl_sign_parent)
    ConstraintLayout clSignParent;
    @BindView(R.id.tv_qianci1)
    TextView tvQianci1;
    @BindView(R.id.tv_qianci2)
    TextView tvQianci2;
    @BindView(R.id.tv_qianci3)
    TextView tvQianci3;
    @BindView(R.id.tv_qianci4)
    TextView tvQianci4;
    @BindView(R.id.tv_qianci5)
    TextView tvQianci5;

    private Context mContext;

    public CalendarSignCard(Context context) {
        this(context, null);
    }

    public CalendarSignCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The last bean passed with non-null data; reportModule reads its module_type.
     */
    CalendarCardBean cardBean;
    public CalendarSignCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_sign_card, this, true));
        reportCardView();
    }

    /**
     * Only defers to the superclass and adds no cleanup.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Both targets open the same screen, with fromType -1 for "more" and 0 for the body, and each
     * logs its own click id after starting the activity.
     */
    @OnClick({R.id.calendar_more_tv, R.id.calendar_sign_body})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.calendar_more_tv:
                Intent intentMore = new Intent(mContext, WongTaiSinActivity.class);
                intentMore.putExtra("fromType", -1);
                mContext.startActivity(intentMore);
                AdEventTracker.trackEvent("click", -113L, 88, 0, "", "");
                break;
            case R.id.calendar_sign_body:
                Intent intent = new Intent(mContext, WongTaiSinActivity.class);
                intent.putExtra("fromType", 0);
                mContext.startActivity(intent);
                AdEventTracker.trackEvent("click", -114L, 88, 0, "", "");
                break;
        }
    }

    private void reportModule() {
        JSONObject jsonObject = null;
        try {
            if (cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
            if (jsonObject != null) {
                setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Titles are set on every call with non-null data, but the poem is drawn only for a bean not
     * yet marked hasBindData. A null bean, null data or data that is not QianData hides the card.
     */
    public void setBindData(CalendarCardBean cardBean) {
        if (cardBean != null && cardBean.data != null) {
            this.cardBean = cardBean;
            if (!StringUtils.isEmptyOrNull(cardBean.module_name))
                calendarNewsTitleTv.setText(cardBean.module_name);
            if (!StringUtils.isEmptyOrNull(cardBean.action_name))
                calendarMoreTv.setText(cardBean.action_name);
            if (cardBean.data instanceof QianData) {
                QianData qianData = (QianData) cardBean.data;
                if (!cardBean.hasBindData) {
                    setViewData(qianData);
                    cardBean.hasBindData = true;
                }
            } else {
                hideCard();
            }
        } else {
            hideCard();
        }
    }

    /**
     * An empty or null poem leaves the views unchanged and does not hide the card or report the
     * module.
     */
    private void setViewData(QianData qianData) {
        if (qianData != null) {
            if (!StringUtils.isEmptyOrNull(qianData.poem)) {
                reportModule();
                // The full stops are stripped from the bean's own poem field, changing it in
                // place, before the text is split on the enumeration comma.
                qianData.poem = qianData.poem.replaceAll("。", "");
                // Example: "A、B、C、D。" becomes "A、B、C、D", which splits into four parts. Then A goes
                // to tvQianci4, B to tvQianci3, C to tvQianci2 and D to tvQianci1.
                String[] split = qianData.poem.split("、");
                String str = "︻" + qianData.level + "签︼";
                // Any count other than four hides the card, and the other views keep their earlier
                // text.
                if (split.length == 4) {
                    tvQianci4.setText(split[0]);
                    tvQianci3.setText(split[1]);
                    tvQianci2.setText(split[2]);
                    tvQianci1.setText(split[3]);
                    tvQianci5.setText(qianData.topic);
                    tvSignType.setText(str);
                } else {
                    hideCard();
                }
            }
        }
    }

    /**
     * The parent's layout params must be RelativeLayout.LayoutParams. Unlike the news card, no
     * size is saved, and nothing in this class makes the card visible again.
     */
    private void hideCard() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clSignParent.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = 0;
        layoutParams.topMargin = 0;
        clSignParent.setLayoutParams(layoutParams);
        CalendarSignCard.this.setVisibility(View.GONE);
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(calendarSignTitleImg, (float) mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
        // The type label takes the current theme color when the card is built.
        tvSignType.setTextColor(ThemeColors.themeColor);
    }

    /**
     * Redraws from the event's QianData without checking or setting hasBindData, so a new value
     * replaces what is shown, and a poem that is not in four parts hides the card.
     */
    public void onSignUpdate(ItemBeanHolder event) {
        if (event != null && event.itemBean != null) {
            setViewData(event.itemBean);
        }
    }
}
