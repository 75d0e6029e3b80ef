/*
 * Fills a shareable almanac card with the lunar date, a luck icon, clash, deity, favourable and
 * unfavourable activities, a grid of twelve time periods and a date line. Construction inflates
 * the layout, binds views, records today's year, month and day and collects the twelve grid cells.
 * setBindData forwards to setData, which acts only on an AlmanacBean. It fills the grid through
 * fillTimeGrid and then the text views. fillTimeGrid also writes the date line, so that line is
 * left unchanged when the grid is hidden.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.AlmanacBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.GanZhiUtil;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarTimeYiJiShareView extends LinearLayout {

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
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.ll_time_jixiong)
    LinearLayout mLlTimeJixiong;
    /**
     * Set in the constructor; setData and fillTimeGrid return early if it is null.
     */
    private Context context;
    private CnNongLiManager nongLiManager;
    /**
     * Today's date, taken once at construction, so a card kept past midnight still fills its grid
     * for the day it was built.
     */
    private int year, month, day;
    /**
     * One cell per time period; each cell holds its own tv_gan, tv_zhi and tv_bottom views.
     */
    private View[] timeViews = new View[12];

    public CalendarTimeYiJiShareView(Context context) {
        this(context, null);
    }

    public CalendarTimeYiJiShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarTimeYiJiShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View parentView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_time_yiji_share, this, true);
        ButterKnife.bind(this, parentView);
        initView(parentView);
    }

    /**
     * Runs after ButterKnife.bind, so the grid cells and the lunar helper are ready before any
     * data arrives.
     */
    private void initView(View parentView) {
        nongLiManager = new CnNongLiManager();

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DATE);

        timeViews[0] = parentView.findViewById(R.id.layout0);
        timeViews[1] = parentView.findViewById(R.id.layout1);
        timeViews[2] = parentView.findViewById(R.id.layout2);
        timeViews[3] = parentView.findViewById(R.id.layout3);
        timeViews[4] = parentView.findViewById(R.id.layout4);
        timeViews[5] = parentView.findViewById(R.id.layout5);
        timeViews[6] = parentView.findViewById(R.id.layout6);
        timeViews[7] = parentView.findViewById(R.id.layout7);
        timeViews[8] = parentView.findViewById(R.id.layout8);
        timeViews[9] = parentView.findViewById(R.id.layout9);
        timeViews[10] = parentView.findViewById(R.id.layout10);
        timeViews[11] = parentView.findViewById(R.id.layout11);
    }

    public void setBindData(CalendarCardBean bean) {
        setData(bean.data);
    }

    /**
     * Payloads that are not an AlmanacBean are ignored, and the views keep their previous content.
     */
    public void setData(Object obj) {
        if (context == null) { return; }

        if (obj instanceof AlmanacBean) {

            AlmanacBean bean = (AlmanacBean) obj;

            // The grid is filled before the text fields, so the current-period highlight and the
            // date line come from the device clock rather than from the bean.
            fillTimeGrid(GanZhiUtil.getCurrentShiChenIndex(), year, month, day);
            mTvTimeNong.setText(bean.lunarDate);
            // Only luckType 1 shows the ji icon; any other value shows the xiong icon.
            if (bean.luckType == 1) {
                mIvJiXiong.setImageResource(R.drawable.ic_almanac_ji);
            } else {
                mIvJiXiong.setImageResource(R.drawable.ic_almanac_xiong);
            }
            mTvTimeNong.setText(bean.lunarDate);
            mTvTime.setText(bean.time);
            mTvChong.setText(bean.chong);
            // replaceAll takes a regex, but the pattern here is a single literal dash character,
            // so each occurrence simply becomes "|".
            String zhushen = bean.zhuShen.replaceAll("—", "|");
            mTvZhushen.setText(zhushen);
            mTxYi.setText(bean.yi);
            mTxJi.setText(bean.ji);

            return;
        }

    }

    /**
     * The date arguments are compared with the stored fields; setData passes those same fields, so
     * on that path the current-period highlight is always applied.
     */
    private void fillTimeGrid(int shiChenIndex, int year, int month, int day) {
        ArrayList<int[]> timeList = nongLiManager.calDayTimeCyclical(year, month, day);
        // With fewer than twelve periods from the lunar helper, the whole grid is hidden and the
        // method returns before the date line below is written.
        if (timeList.size() < 12 || context == null) {
            mLlTimeJixiong.setVisibility(GONE);
            return;
        }
        mLlTimeJixiong.setVisibility(VISIBLE);

        for (int i = 0; i < 12; i++) {
            View v = timeViews[i];
            TextView tv_gan = (TextView) v.findViewById(R.id.tv_gan);
            TextView tv_zhi = (TextView) v.findViewById(R.id.tv_zhi);
            TextView tv_bottom = (TextView) v.findViewById(R.id.tv_bottom);

            // The sizes are read in pixels and applied with COMPLEX_UNIT_PX, so the dimension
            // value is used as is, without a second sp scaling.
            tv_gan.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_24px));
            tv_zhi.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_24px));
            tv_bottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_24px));
            // Highlight the current two-hour period only when the shown date is today
            if (this.year == year && this.month == month && this.day == day) {
                // Only the cell whose index matches the current period index takes the theme
                // color; every other cell is reset to the default grey, which also clears an
                // earlier highlight.
                if (shiChenIndex == i) {
                    tv_gan.setTextColor(ThemeColors.themeColor);
                    tv_bottom.setTextColor(ThemeColors.themeColor);
                    tv_zhi.setTextColor(ThemeColors.themeColor);
                } else {
                    tv_gan.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tv_bottom.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tv_zhi.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {
                tv_gan.setTextColor(context.getResources().getColor(R.color.color_333333));
                tv_bottom.setTextColor(context.getResources().getColor(R.color.color_333333));
                tv_zhi.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            // Element 0 of each period is turned into a cyclical name by cyclicalm, and element 1
            // chooses the luck label.
            int[] timeArr = timeList.get(i);
            StringBuilder time = new StringBuilder(nongLiManager.cyclicalm(timeArr[0]));
            // The first character goes to the gan cell and the second to the zhi cell; a name
            // shorter than two characters leaves both cells unchanged.
            if (time.length() > 1) {
                tv_gan.setText(String.valueOf(time.charAt(0)));
                tv_zhi.setText(String.valueOf(time.charAt(1)));
            }
            // Only the value 1 gives "吉"; every other value gives "凶".
            tv_bottom.setText(timeArr[1] == 1 ? "吉" : "凶");
        }

        // Like the sun-and-moon card, the date line is rebuilt from a fresh Calendar reading
        // rather than from the stored fields.
        Calendar c = Calendar.getInstance();
        int mSolarYear = c.get(Calendar.YEAR);
        int mSolarMonth = c.get(Calendar.MONTH) + 1;
        int mSolarDay = c.get(Calendar.DATE);
        StringBuilder sb = new StringBuilder();
        sb.append(mSolarYear);
        sb.append(context.getString(R.string.str_year));
        sb.append(mSolarMonth);
        sb.append(context.getString(R.string.str_month));
        sb.append(mSolarDay);
        sb.append(context.getString(R.string.str_day));
        String week = NoteTextHelper.getWeekdayName(mSolarYear, mSolarMonth, mSolarDay, true);
        CnNongLiManager mCNongLiManager = new CnNongLiManager();
        long[] nongliArray = mCNongLiManager.calGongliToNongli(mSolarYear, mSolarMonth, mSolarDay);
        String lunarYear = mCNongLiManager.cyclicalm((int) nongliArray[0] - 1864) + "年";
        sb.append(" ").append(week).append(" ").append(lunarYear).append(" ");
        if (nongliArray[6] == 1) {
            sb.append(context.getString(R.string.run));
        }
        sb.append(NoteTextHelper.formatDateFull(0, (int) nongliArray[1], (int) nongliArray[2], false, true, (int) nongliArray[6]));
        mTvDate.setText(sb.toString());
    }

}
