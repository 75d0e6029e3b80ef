/*
 * Shows a card with today's almanac text and a row of twelve hour cells. setBindData takes a
 * CalendarCardBean whose data is an AlmanacBean, copies its text fields into the bound views and
 * fills the cells with values from CnNongLiManager for today's date. The bean's hasBindData flag
 * makes binding happen once, until reloadData clears it and swaps in fresh data from
 * CalendarCardLoader. A click on the body opens TimeJiXiongActivity for the selected date, and a
 * click on the share icon posts the card bean on the EventBus. The constructor inflates the
 * layout, binds the views and caches the twelve cell layouts before any data arrives.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardLoader;
import cn.ralvitor.ecalendar.module.calendar.component.model.CalendarCardItem;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.ecalendar.tools.almanac.TimeJiXiongActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTimeYiJiCard extends ETADLayout {
    public CalendarTimeYiJiCard(Context context) {
        this(context, null);
    }

    public CalendarTimeYiJiCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used for resource lookups and for starting activities; click handling and binding both
     * return early when it is null.
     */
    private Context context;
    /**
     * Today's date, read at construction and again on each setViewData; the month runs 1 to 12
     * because Calendar.MONTH is zero-based and one is added, so March gives 2 + 1 = 3.
     */
    private int currentYear;//当前年份
    private int currentMonth;//当前月份
    private int currentDate;//当前日期
    /**
     * Date passed as extras to TimeJiXiongActivity; setViewData sets it to today, so until an
     * AlmanacBean is bound all three hold 0.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDate;

    @BindView(R.id.tv_time_nong)
    ETAlmanacTextView mTvTimeNong;
    @BindView(R.id.iv_ji_xiong)
    ImageView mIvJiXiong;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_chong)
    TextView mTvChong;
    @BindView(R.id.tv_zhushen)
    TextView mTvZhushen;
    @BindView(R.id.img_yi)
    ImageView mImgYi;
    @BindView(R.id.tx_yi)
    TextView mTxYi;
    @BindView(R.id.img_ji)
    ImageView mImgJi;
    @BindView(R.id.tx_ji)
    TextView mTxJi;
    @BindView(R.id.ll_time_jixiong)
    LinearLayout mLlTimeJixiong;
    @BindView(R.id.calendar_time_yiji_title_img)
    View mCalendarTimeYijiTitleImg;
    @BindView(R.id.calendar_time_yiji_parent)
    ConstraintLayout mCalendarTimeYijiParent;
    @BindView(R.id.calendar_astro_title_tv)
    TextView mCalendarAstroTitleTv;
    private CnNongLiManager nongLiManager;
    /**
     * Text views of the highlighted hour cell, filled by updateTimeYiJi so that reportCardView can
     * recolor them with the current theme color later; cleared at the start of each update.
     */
    private ArrayList<TextView> item_list = new ArrayList<>();
    private CalendarCardBean cardBean;

    /**
     * Twelve cell layouts looked up once in initView; updateTimeYiJi indexes them 0 to 11 in step
     * with the list returned by calDayTimeCyclical.
     */
    private View[] itemLayouts = new View[12];

    public CalendarTimeYiJiCard(
        Context context,
        AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attachToRoot true the layout becomes a child of this card, and the returned view is
        // the card itself, which ButterKnife then binds.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_timeyiji_card, this, true);
        ButterKnife.bind(this, view);

        // Must come after the bind call because initView uses the bound title view.
        initView(view);
    }

    /**
     * One handler for both ids; the clicks reach it through CalendarTimeYiJiCard_ViewBinding.
     */
    @OnClick({R.id.calendar_time_yiji_body, R.id.img_share})
    public void onViewClicked(View view) {
        if (context == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_share:
                JSONObject args = getArgs();
                // The tracking payload is the card's module_type object when a card bean is bound,
                // otherwise an empty string.
                AdEventTracker.trackEvent("share", -3L, 88, 0, "", args == null ? "" : args.toString());
                // Any subscriber for CalendarCardItem handles the share; this card only posts the
                // event with code 3 and its bean.
                EventBus.getDefault().post(new CalendarCardItem(3, cardBean));
                break;
            case R.id.calendar_time_yiji_body:
                AdEventTracker.trackEvent("click", -101L, 88, 0, "", "");
                // Opens the hour detail screen for the selected year, 1-based month and day.
                Intent intent = new Intent(context, TimeJiXiongActivity.class);
                intent.putExtra("year", selectedYear);
                intent.putExtra("month", selectedMonth);
                intent.putExtra("date", selectedDate);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Creates the lunar manager used by updateTimeYiJi, rounds the title marker and caches the
     * twelve cell layouts; runs once from the constructor.
     */
    private void initView(View view) {
        nongLiManager = new CnNongLiManager();
        CalendarUtils.setRoundBackground(mCalendarTimeYijiTitleImg, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
        /* **************选择当前时间********************* */
        Calendar currCal = Calendar.getInstance();
        currentYear = currCal.get(Calendar.YEAR);
        currentMonth = currCal.get(Calendar.MONTH) + 1;
        currentDate = currCal.get(Calendar.DATE);

        //时间宜忌日历
        itemLayouts[0] = view.findViewById(R.id.layout0);
        itemLayouts[1] = view.findViewById(R.id.layout1);
        itemLayouts[2] = view.findViewById(R.id.layout2);
        itemLayouts[3] = view.findViewById(R.id.layout3);
        itemLayouts[4] = view.findViewById(R.id.layout4);
        itemLayouts[5] = view.findViewById(R.id.layout5);
        itemLayouts[6] = view.findViewById(R.id.layout6);
        itemLayouts[7] = view.findViewById(R.id.layout7);
        itemLayouts[8] = view.findViewById(R.id.layout8);
        itemLayouts[9] = view.findViewById(R.id.layout9);
        itemLayouts[10] = view.findViewById(R.id.layout10);
        itemLayouts[11] = view.findViewById(R.id.layout11);
    }


    public void setViewData(Object data) {
        if (context == null) {
            return;
        }
        // Data of any other type is ignored and leaves the views as they were.
        if (data instanceof AlmanacBean) {
            AlmanacBean bean = (AlmanacBean) data;
            // The show event is reported with the module task before the views are filled.
            reportShow();
            mCalendarTimeYijiParent.setVisibility(View.VISIBLE);
            Calendar currCal = Calendar.getInstance();
            currentYear = currCal.get(Calendar.YEAR);
            currentMonth = currCal.get(Calendar.MONTH) + 1;
            currentDate = currCal.get(Calendar.DATE);
            // Here the selected date always equals today, so the detail screen opens on today.
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDate = currentDate;
            // Index of the current hour slot, used to highlight one of the twelve cells.
            int currentIndex = GanZhiUtil.getCurrentShiChenIndex();
            updateTimeYiJi(currentIndex, currentYear, currentMonth, currentDate);
            mTvTimeNong.setText(bean.lunarDate);
            // luckType 1 picks the first icon; any other value, including 0, picks the second.
            if (bean.luckType == 1) {
                //吉
                mIvJiXiong.setImageResource(R.drawable.ic_almanac_ji);
            } else {
                mIvJiXiong.setImageResource(R.drawable.ic_almanac_xiong);
            }
            mTvTimeNong.setText(bean.lunarDate);
            mTvTime.setText(bean.time);
            mTvChong.setText(bean.chong);
            String zs = bean.zhuShen;
            // Each U+2014 dash is replaced with a vertical bar before display, so a text "A—B"
            // shows as "A|B".
            if (bean.zhuShen.contains("\u2014")) {
                zs = bean.zhuShen.replaceAll("\u2014", "|");
            }
            mTvZhushen.setText(zs);
            mTxYi.setText(bean.yi);
            mTxJi.setText(bean.ji);
        }

    }

    /**
     * 更新时辰宜忌
     */
    private void updateTimeYiJi(int curIndex, int y, int m, int d) {
        // Each entry is an int pair: index 0 goes to cyclicalm for the two-character cell text,
        // and index 1 chooses the bottom label.
        ArrayList<int[]> calDayTime = nongLiManager.calDayTimeCyclical(y, m, d);
        // Fewer than twelve entries hides the whole row instead of filling only part of it.
        if (calDayTime.size() < 12 || context == null) {//未加载出全部
            mLlTimeJixiong.setVisibility(GONE);
            return;
        }
        // Clearing first keeps only the cells highlighted by this update.
        item_list.clear();
        mLlTimeJixiong.setVisibility(View.VISIBLE);
        TextView tv_1, tv_2, tv_3;
        for (int i = 0; i < 12; i++) {
            View view_layout = itemLayouts[i];
            tv_1 = (TextView) view_layout.findViewById(R.id.tv_gan);
            tv_2 = (TextView) view_layout.findViewById(R.id.tv_zhi);
            tv_3 = (TextView) view_layout.findViewById(R.id.tv_bottom);
            // All three text sizes are reset on every update to one fixed pixel size taken from
            // dimens.
            tv_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_28px));
            tv_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_28px));
            tv_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_28px));

            // Highlighting applies only when the requested date is today, which always holds when
            // called from setViewData. The cell at curIndex, if it lies in 0 to 11, gets the theme
            // color and the rest stay gray.
            if (y == currentYear && m == currentMonth && d == currentDate) {
                if (curIndex == i) {
                    tv_1.setTextColor(ThemeColors.themeColor);
                    tv_3.setTextColor(ThemeColors.themeColor);
                    tv_2.setTextColor(ThemeColors.themeColor);
                    item_list.add(tv_1);
                    item_list.add(tv_3);
                    item_list.add(tv_2);
                } else {
                    tv_1.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tv_3.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tv_2.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {
                tv_1.setTextColor(context.getResources().getColor(R.color.color_333333));
                tv_3.setTextColor(context.getResources().getColor(R.color.color_333333));
                tv_2.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            int[] values = calDayTime.get(i);

            // The cyclical name is split into its first and second characters for the two upper
            // text views; a result shorter than two characters leaves those views unchanged.
            StringBuilder sb = new StringBuilder(nongLiManager.cyclicalm(values[0]));
            if (sb.length() > 1) {
                tv_1.setText(String.valueOf(sb.charAt(0)));
                tv_2.setText(String.valueOf(sb.charAt(1)));
            }
            // A value of 1 selects the first label; any other value selects the second.
            tv_3.setText(values[1] == 1 ? "吉" : "凶");
        }
    }

    /**
     * Re-applies the theme color to the cells recorded in item_list and redraws the rounded title
     * marker, so the card can follow a theme change without rebinding.
     */
    public void reportCardView() {
        for (int i = 0; i < item_list.size(); i++) {
            TextView textView = item_list.get(i);
            textView.setTextColor(ThemeColors.themeColor);
        }
        CalendarUtils.setRoundBackground(mCalendarTimeYijiTitleImg, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    private void reportShow() {
        JSONObject args = getArgs();
        if (args != null) {
            setEventParamsWithArgs(-1L, 88, 0, args.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    /**
     * Returns null when no card bean is bound, otherwise an object whose key task holds
     * module_type. A JSONException from put is swallowed and the object is still returned.
     */
    private JSONObject getArgs() {
        JSONObject args = null;
        try {
            if (cardBean == null) return null;
            args = new JSONObject();
            args.put("task", cardBean.module_type);
        } catch (JSONException e) {
        }
        return args;
    }

    /**
     * Binds only when the bean is non-null and not yet marked; a second call with the same bean
     * does nothing until reloadData clears the flag.
     */
    public void setBindData(CalendarCardBean bindData) {
        if (bindData != null && bindData.hasBindData == false) {
            cardBean = bindData;
            setViewData(bindData.data);
            if (!StringUtils.isEmptyOrNull(bindData.module_name)) {
                mCalendarAstroTitleTv.setText(bindData.module_name);
            }
            // Set after setViewData, so later calls with this bean are skipped.
            bindData.hasBindData = true;
        }
    }

    /**
     * Does nothing until setBindData has stored a bean.
     */
    public void reloadData() {
        if (cardBean != null) {
            cardBean.hasBindData = false;
            /*每次都从原始数据种获取数据*/
            cardBean.data = CalendarCardLoader.getDailyAlmanac();
            // Goes back through setBindData, where the flag cleared above lets the new data bind.
            setBindData(cardBean);
        }
    }

}
