/*
 * Shows up to four reminder entries in one card. setBindData takes a CalendarCardBean, sets the
 * title and the more-link text, and hands the bean's data field to setViewData. setViewData either
 * hides the whole card or shows it and fills one row per list entry. Each row gets a lunar day and
 * month, a title, a detail date line, a relative-day label, a flag text and a click listener that
 * passes that row's bean to EcalendarItemActions. The view fields are filled by ButterKnife inside
 * the constructor, so nothing may read them before that bind has run.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import java.util.ArrayList;

public class CalendarDataRemindCard extends ETADLayout{

    @BindView(R.id.calendar_data_remind_title_img)
    View mCalendarDataRemindTitleImg;

    @BindView(R.id.calendar_data_remind_title_tv)
    TextView mCalendarDataRemindTitleTv;
    /**
     * Row one's views. Rows two to four repeat the same set of date, month, name, detail,
     * next-time and flag texts plus a container, and setViewData fills list index 0 to 3 into rows
     * one to four.
     */
    @BindView(R.id.tv_date_one)
    TextView mTvDateOne;
    @BindView(R.id.tv_month_one)
    TextView mTvMonthOne;

    @BindView(R.id.tv_name_one)
    TextView mTvNameOne;

    @BindView(R.id.tv_detail_date_one)
    TextView mTvDetailDateOne;

    @BindView(R.id.tv_next_time_one)
    TextView mTvNextTimeOne;

    /**
     * The container of row one: setViewData switches it between GONE and VISIBLE and attaches its
     * click listener.
     */
    @BindView(R.id.ll_content_one)
    LinearLayout mLlContentOne;

    @BindView(R.id.tv_date_two)
    TextView mTvDateTwo;
    @BindView(R.id.tv_month_two)
    TextView mTvMonthTwo;

    @BindView(R.id.tv_name_two)
    TextView mTvNameTwo;

    @BindView(R.id.tv_detail_date_two)
    TextView mTvDetailDateTwo;

    @BindView(R.id.tv_next_time_two)
    TextView mTvNextTimeTwo;

    @BindView(R.id.ll_content_two)
    LinearLayout mLlContentTwo;

    @BindView(R.id.tv_date_three)
    TextView mTvDateThree;
    @BindView(R.id.tv_month_three)
    TextView mTvMonthThree;

    @BindView(R.id.tv_name_three)
    TextView mTvNameThree;

    @BindView(R.id.tv_detail_date_three)
    TextView mTvDetailDateThree;

    @BindView(R.id.tv_next_time_three)
    TextView mTvNextTimeThree;

    @BindView(R.id.ll_content_three)
    LinearLayout mLlContentThree;

    @BindView(R.id.tv_date_four)
    TextView mTvDateFour;
    @BindView(R.id.tv_month_four)
    TextView mTvMonthFour;

    @BindView(R.id.tv_name_four)
    TextView mTvNameFour;

    @BindView(R.id.tv_detail_date_four)
    TextView mTvDetailDateFour;

    @BindView(R.id.tv_next_time_four)
    TextView mTvNextTimeFour;

    @BindView(R.id.ll_content_four)
    LinearLayout mLlContentFour;

    @BindView(R.id.calendar_more_tv)
    TextView mCalendarMoreTv;

    /**
     * Holds the last bean accepted by setBindData. It is assigned before that bean's hasBindData
     * flag is set.
     */
    CalendarCardBean cardBean;
    /**
     * setViewData shows or hides the card by switching this layout's height between 0 and
     * wrap_content. Its layout params must be RelativeLayout.LayoutParams, or the casts in
     * hideCard and showCard throw.
     */
    @BindView(R.id.life_almanac_layout)
    ConstraintLayout mLifeAlmanacLayout;
    /**
     * Flag texts are always written, with an empty string when no flag applies, so text left from
     * an earlier bind is cleared.
     */
    @BindView(R.id.tv_flag_one)
    TextView mTvFlagOne;
    @BindView(R.id.tv_flag_two)
    TextView mTvFlagTwo;
    @BindView(R.id.tv_flag_three)
    TextView mTvFlagThree;
    @BindView(R.id.tv_flag_four)
    TextView mTvFlagFour;

    /**
     * Used for strings, colors, dimensions and starting activities. Row clicks act only when this
     * is an Activity.
     */
    private Context mContext;

    public CalendarDataRemindCard(Context context) {
        this(context, null);
    }

    public CalendarDataRemindCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so inflation, binding and background setup happen
     * once whichever constructor is used.
     */
    public CalendarDataRemindCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate adds the layout as children of this card and returns the
        // card itself. ButterKnife then fills the annotated fields from it, and reportCardView
        // depends on those fields.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_data_remind_card,this,true));
        // mContext must be assigned before reportCardView, which reads resources through it.
        mContext = context;
        reportCardView();

    }

    /**
     * Binds a bean at most once. A null bean is ignored, and a bean whose hasBindData is already
     * true returns at once, so a bean delivered again causes no rebuild. An empty or null
     * module_name or action_name leaves the current title or link text as it is.
     */
    public void setBindData(CalendarCardBean cardBean){
        if(cardBean == null) return;
        if(cardBean.hasBindData )return;
        this.cardBean = cardBean;
        if(!StringUtils.isEmptyOrNull(cardBean.module_name))mCalendarDataRemindTitleTv.setText(cardBean.module_name);
        if(!StringUtils.isEmptyOrNull(cardBean.action_name))mCalendarMoreTv.setText(cardBean.action_name);
        setViewData(cardBean.data);
        // The flag is set only after setViewData returns, so if filling the rows throws, the bean
        // is still treated as unbound.
        cardBean.hasBindData = true;
    }

    /**
     * Accepts only an ArrayList whose first element is an EcalendarNoticeLightBean. Anything else,
     * including null (instanceof is false for null) or an empty list, hides the card. Only the
     * first element's type is checked, so callers must also put beans at indexes 1 to 3. Entries
     * beyond the fourth are ignored.
     */
    public void setViewData(Object obj) {
        if(!(obj instanceof ArrayList)){
            hideCard();
            return;
        }
        ArrayList list = (ArrayList) obj;
        if(list.isEmpty() || !(list.get(0) instanceof EcalendarNoticeLightBean)){
            hideCard();
            return;
        }
        showCard();
        // All rows are hidden before any is shown, so a shorter list on a later call leaves no
        // stale rows. For example, binding 4 entries and then 2 leaves rows three and four gone.
        mLlContentOne.setVisibility(GONE);
        mLlContentTwo.setVisibility(GONE);
        mLlContentThree.setVisibility(GONE);
        mLlContentFour.setVisibility(GONE);

        // This is always true at this point, because empty lists returned above.
        if (list.size() >= 1) {
            EcalendarNoticeLightBean data1 = (EcalendarNoticeLightBean) list.get(0);
            mLlContentOne.setVisibility(VISIBLE);
            // Day and month go through formatTwoDigits, and the month also gets the str_month
            // suffix.
            mTvDateOne.setText(CalendarUtils.formatTwoDigits(data1.lunarDate));
            mTvMonthOne.setText(CalendarUtils.formatTwoDigits(data1.lunarMonth) + mContext.getString(R.string.str_month));
            mTvNameOne.setText(data1.title);
            // The detail line is note2, two spaces, then the date built from startYear2,
            // startMonth2 and startDate2. isNormal is passed as true only when it equals 1.
            mTvDetailDateOne.setText(data1.note2 + "  " + CalendarUtils.formatDate(mContext, data1.startYear2, data1.startMonth2, data1.startDate2, data1.isNormal == 1));

            // Relative-day label: 0 shows today and 1 shows tomorrow, both in color_ff8600. Any
            // other value uses color_333333 with a count. Because 0 and 1 are caught first, the
            // positive branch sees only 2 or more. For example, 5 gives "5" plus the day string,
            // and -3 gives "3" plus the tianqian string.
            if (data1.lineType2 == 0) {
                mTvNextTimeOne.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeOne.setText(R.string.today);
            } else if (data1.lineType2 == 1) {
                mTvNextTimeOne.setText(R.string.tomorrow);
                mTvNextTimeOne.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
            } else {
                mTvNextTimeOne.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                if (data1.lineType2 > 0) {
                    mTvNextTimeOne.setText(data1.lineType2 + mContext.getString(R.string.day));
                }else if(data1.lineType2<0){
                    mTvNextTimeOne.setText(Math.abs(data1.lineType2) + mContext.getString(R.string.tianqian));
                }
            }
            // Flag text: for subCatId 1003 or 1004 with startYear above 0, getYearCountText
            // receives startYear2 minus startYear, so a gap of 24 passes 24. For 5019 the text is
            // a fixed literal. Anything else leaves it empty.
            String text = "";
            if(data1.subCatId == 1003){
                if(data1.startYear>0){
                    text = CalendarUtils.getYearCountText(data1.startYear2-data1.startYear,data1.subCatId);
                }
            }else if(data1.subCatId == 1004){
                if(data1.startYear>0){
                    text = CalendarUtils.getYearCountText(data1.startYear2-data1.startYear,data1.subCatId);
                }
            }else if(data1.subCatId == 5019){
                text = "起飞";
            }
            mTvFlagOne.setText(text);
            // The listener captures this row's bean and is replaced on the next setViewData. If
            // the context is not an Activity, a tap does nothing and no tracking event fires. When
            // it does act, the event fires after onItemClick.
            mLlContentOne.setOnClickListener(v -> {
                if (mContext != null && mContext instanceof Activity) {
                    EcalendarItemActions actions = new EcalendarItemActions((Activity) mContext);
                    actions.onItemClick(data1);
                    AdEventTracker.trackEvent("click",-112L, 88,0,"","");
                }
            });
        }

        // Rows two to four repeat row one's logic with the next index and their own views. A
        // change to one row's logic must be copied to the others.
        if (list.size() >= 2) {
            EcalendarNoticeLightBean data2 = (EcalendarNoticeLightBean) list.get(1);
            mLlContentTwo.setVisibility(VISIBLE);
            mTvDateTwo.setText(CalendarUtils.formatTwoDigits(data2.lunarDate));
            mTvMonthTwo.setText(CalendarUtils.formatTwoDigits(data2.lunarMonth) + mContext.getString(R.string.str_month));
            mTvNameTwo.setText(data2.title);
            mTvDetailDateTwo.setText(data2.note2 + "  " + CalendarUtils.formatDate(mContext,data2.startYear2, data2.startMonth2, data2.startDate2, data2.isNormal == 1));

            if (data2.lineType2 == 0) {
                mTvNextTimeTwo.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeTwo.setText(R.string.today);
            } else if (data2.lineType2 == 1) {
                mTvNextTimeTwo.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeTwo.setText(R.string.tomorrow);
            } else {
                mTvNextTimeTwo.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                if (data2.lineType2 > 0) {
                    mTvNextTimeTwo.setText(data2.lineType2 + mContext.getString(R.string.day));
                }else if(data2.lineType2<0){
                    mTvNextTimeTwo.setText(Math.abs(data2.lineType2) + mContext.getString(R.string.tianqian));
                }
            }
            String text = "";
            if(data2.subCatId == 1003){
                if(data2.startYear>0){
                    text = CalendarUtils.getYearCountText(data2.startYear2-data2.startYear,data2.subCatId);
                }
            }else if(data2.subCatId == 1004){
                if(data2.startYear>0){
                    text = CalendarUtils.getYearCountText(data2.startYear2-data2.startYear,data2.subCatId);
                }
            }else if(data2.subCatId == 5019){
                text = "起飞";
            }
            mTvFlagTwo.setText(text);
            mLlContentTwo.setOnClickListener(v -> {
                if (mContext != null && mContext instanceof Activity) {
                    EcalendarItemActions actions = new EcalendarItemActions((Activity) mContext);
                    actions.onItemClick(data2);
                    AdEventTracker.trackEvent("click",-112L, 88,0,"","");
                }
            });
        }
        // The third row uses list index 2.
        if (list.size() >= 3 ) {
            EcalendarNoticeLightBean data3 = (EcalendarNoticeLightBean) list.get(2);
            mLlContentThree.setVisibility(VISIBLE);
            mTvDateThree.setText(CalendarUtils.formatTwoDigits(data3.lunarDate));
            mTvMonthThree.setText(CalendarUtils.formatTwoDigits(data3.lunarMonth) + mContext.getString(R.string.str_month));
            mTvNameThree.setText(data3.title);
            mTvDetailDateThree.setText(data3.note2 + "  " + CalendarUtils.formatDate(mContext,data3.startYear2, data3.startMonth2, data3.startDate2, data3.isNormal == 1));

            if (data3.lineType2 == 0) {
                mTvNextTimeThree.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeThree.setText(R.string.today);
            } else if (data3.lineType2 == 1) {
                mTvNextTimeThree.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeThree.setText(R.string.tomorrow);
            } else {
                mTvNextTimeThree.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                if (data3.lineType2 > 0) {
                    mTvNextTimeThree.setText(data3.lineType2 + mContext.getString(R.string.day));
                }else if(data3.lineType2<0){
                    mTvNextTimeThree.setText(Math.abs(data3.lineType2) + mContext.getString(R.string.tianqian));
                }
            }
            String text = "";
            if(data3.subCatId == 1003){
                if(data3.startYear>0){
                    text = CalendarUtils.getYearCountText(data3.startYear2-data3.startYear,data3.subCatId);
                }
            }else if(data3.subCatId == 1004){
                if(data3.startYear>0){
                    text = CalendarUtils.getYearCountText(data3.startYear2-data3.startYear,data3.subCatId);
                }
            }else if(data3.subCatId == 5019){
                text = "起飞";
            }
            mTvFlagThree.setText(text);
            mLlContentThree.setOnClickListener(v -> {
                if (mContext != null && mContext instanceof Activity) {
                    EcalendarItemActions actions = new EcalendarItemActions((Activity) mContext);
                    actions.onItemClick(data3);
                    AdEventTracker.trackEvent("click",-112L, 88,0,"","");
                }
            });
        }

        // The fourth row uses list index 3. It is the last row filled, so entries from index 4 on
        // are never shown.
        if (list.size() >= 4 ) {
            EcalendarNoticeLightBean data4 = (EcalendarNoticeLightBean) list.get(3);
            mLlContentFour.setVisibility(VISIBLE);
            mTvDateFour.setText(CalendarUtils.formatTwoDigits(data4.lunarDate));
            mTvMonthFour.setText(CalendarUtils.formatTwoDigits(data4.lunarMonth) + mContext.getString(R.string.str_month));
            mTvNameFour.setText(data4.title);
            mTvDetailDateFour.setText(data4.note2 + "  " + CalendarUtils.formatDate(mContext,data4.startYear2, data4.startMonth2, data4.startDate2, data4.isNormal == 1));

            if (data4.lineType2 == 0) {
                mTvNextTimeFour.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeFour.setText(R.string.today);
            } else if (data4.lineType2 == 1) {
                mTvNextTimeFour.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                mTvNextTimeFour.setText(R.string.tomorrow);
            } else {
                mTvNextTimeFour.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                if (data4.lineType2 > 0) {
                    mTvNextTimeFour.setText(data4.lineType2 + mContext.getString(R.string.day));
                }else if(data4.lineType2<0){
                    mTvNextTimeFour.setText(Math.abs(data4.lineType2) + mContext.getString(R.string.tianqian));
                }
            }
            String text = "";
            if(data4.subCatId == 1003){
                if(data4.startYear>0){
                    text = CalendarUtils.getYearCountText(data4.startYear2-data4.startYear,data4.subCatId);
                }
            }else if(data4.subCatId == 1004){
                if(data4.startYear>0){
                    text = CalendarUtils.getYearCountText(data4.startYear2-data4.startYear,data4.subCatId);
                }
            }else if(data4.subCatId == 5019){
                text = "起飞";
            }
            mTvFlagFour.setText(text);
            mLlContentFour.setOnClickListener(v -> {
                if (mContext != null && mContext instanceof Activity) {
                    EcalendarItemActions actions = new EcalendarItemActions((Activity) mContext);
                    actions.onItemClick(data4);
                    AdEventTracker.trackEvent("click",-112L, 88,0,"","");
                }
            });
        }
    }

    /**
     * Collapses the inner layout to zero height and also marks the whole card GONE. Width is kept
     * at match_parent.
     */
    private void hideCard() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLifeAlmanacLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = 0;
        mLifeAlmanacLayout.setLayoutParams(params);
        setVisibility(View.GONE);
    }

    /**
     * Reverses hideCard by restoring wrap_content height on the inner layout and making the card
     * visible again.
     */
    private void showCard() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLifeAlmanacLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mLifeAlmanacLayout.setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }


    /**
     * Rounds the title image's corners using the common_len_3px dimension. It needs both mContext
     * and the bound view, which is why the constructor calls it last.
     */
    public void reportCardView() {
        CalendarUtils.setRoundBackground(mCalendarDataRemindTitleImg, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    @OnClick(R.id.calendar_more_tv)
    public void onViewClicked() {
        // The tracking event is sent before the activity is started.
        AdEventTracker.trackEvent("click",-111L, 88,0,"","");
        // Opens UGCDataListActivity with intent_pos set to 5 and select_all_tab set to true.
        Intent intent = new Intent(mContext, UGCDataListActivity.class);
        intent.putExtra("intent_pos",5);
        intent.putExtra("select_all_tab",true);
        mContext.startActivity(intent);
    }
}
