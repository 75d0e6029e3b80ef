/*
 * Fills a shareable holiday card from a list payload. After inflation and binding, setBindData
 * passes the raw payload to setViewData. For an ArrayList, setViewData inflates up to four rows
 * into the parent container. Each row comes from either a user calendar entry
 * (EcalendarTableDataBean) or a national holiday (NationalHolidayBean), and gets a countdown from
 * today and its own click action. The header is then set to today's Gregorian and lunar date. For
 * user entries, getFestivalName looks up a solar-term label in JSON cached in AppPreferences.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历卡片：节假日
 */
public class CalendarFestivalShareView extends LinearLayout {

    @BindView(R.id.calendar_festival_parent)
    LinearLayout calendarFestivalParent;
    @BindView(R.id.tv_date)
    TextView mTvDate;

    private Context mContext;

    public CalendarFestivalShareView(Context context) {
        this(context, null);
    }

    public CalendarFestivalShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarFestivalShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar_festival_share, this, true);
        ButterKnife.bind(this, view);
    }

    public void setBindData(CalendarCardBean data) {
        setViewData(data.data);
    }

    /**
     * A payload that is not an ArrayList skips row building and goes straight to the header.
     */
    private void setViewData(Object dataBean) {
        if (dataBean instanceof ArrayList) {
            ArrayList<Object> data = (ArrayList<Object>) dataBean;
            // An empty list or null context returns before the header is written, so the header
            // keeps its previous text.
            if (mContext == null || data.size() == 0) {
                return;
            }
            Calendar cal = Calendar.getInstance();
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH) + 1;
            int curDay = cal.get(Calendar.DAY_OF_MONTH);
            int length;
            // The card shows at most four rows: six items give four rows, and two items give two.
            if (data.size() < 4) {
                length = data.size();
            } else {
                length = 4;
            }
            // Clearing first keeps rows from piling up when the card is bound more than once.
            calendarFestivalParent.removeAllViews();
            for (int i = 0; i < length; i++) {
                // The row is inflated without attaching, so the parent's layout params apply, and
                // it is added explicitly at the end of the loop body.
                View festivalView = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar_card_festival_item, calendarFestivalParent, false);
                TextView textViewDay = festivalView.findViewById(R.id.tv_date);
                TextView textViewMonth = festivalView.findViewById(R.id.tv_month);
                TextView textViewTitle = festivalView.findViewById(R.id.tv_name);
                TextView textViewFlag = festivalView.findViewById(R.id.tv_flag);
                TextView tv_detail_date = festivalView.findViewById(R.id.tv_detail_date);
                TextView tv_next_time = festivalView.findViewById(R.id.tv_next_time);
                View image_line = festivalView.findViewById(R.id.image_line);
                image_line.setVisibility(GONE);

                Object item = data.get(i);
                if (item instanceof EcalendarTableDataBean) {
                    EcalendarTableDataBean itemBean = (EcalendarTableDataBean) item;
                    // The first element of the result is read as the day difference from today to
                    // the entry's date. A difference of 0 or 1 is shown as today or tomorrow in
                    // orange. Any other value is shown as the number plus the day suffix in dark
                    // grey, so a difference of 5 shows "5" followed by that string.
                    int[] result = EcalendarDateHelper.calcRepeatDate(true, curYear, curMonth, curDay, false, itemBean.startYear, itemBean.startMonth, itemBean.startDate, 0, 0);
                    int diff = result[0];
                    if (diff == 0) {
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                        tv_next_time.setText(R.string.today);
                    } else if (diff == 1) {
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                        tv_next_time.setText(R.string.tomorrow);
                    } else {
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                        tv_next_time.setText(diff + mContext.getString(R.string.day));
                    }

                    textViewDay.setText(itemBean.startDate + "");
                    textViewMonth.setText(itemBean.startMonth + "月");
                    // User entries never show the holiday-length flag.
                    textViewFlag.setVisibility(GONE);
                    textViewTitle.setText(itemBean.title);
                    // The lookup returns an empty string when no solar term matches, leaving only
                    // the date in the detail line.
                    String solarTerms = getFestivalName(itemBean.startYear, itemBean.startMonth, itemBean.startDate);
                    tv_detail_date.setText(itemBean.startYear + "年" + itemBean.startMonth + "月" + itemBean.startDate + "日 " + solarTerms);
                    festivalView.setOnClickListener(v -> {
                        // EcalendarItemActions needs an Activity, so a click from a non-Activity
                        // context does nothing.
                        if (mContext == null || !(mContext instanceof Activity)) {
                            return;
                        }
                        EcalendarItemActions ecalendarItemActions = new EcalendarItemActions((Activity) mContext);
                        ecalendarItemActions.onItemClick(itemBean);
                    });
                } else if (item instanceof NationalHolidayBean) {
                    NationalHolidayBean itemBean = (NationalHolidayBean) item;
                    textViewDay.setText(itemBean.d + "");
                    textViewMonth.setText(itemBean.m + "月");
                    textViewTitle.setText(itemBean.name + "");
                    textViewFlag.setText(itemBean.totalDays + "天假");
                    tv_detail_date.setText(itemBean.y + "年" + itemBean.dateStr);
                    textViewFlag.setVisibility(View.VISIBLE);
                    textViewFlag.setTextColor(mContext.getResources().getColor(R.color.white));

                    // The flag is styled in code for each holiday row: horizontal padding, a
                    // rounded background, a left margin and a text size given in pixels.
                    LinearLayout.LayoutParams flagLayoutParams = (LinearLayout.LayoutParams) textViewFlag.getLayoutParams();
                    textViewFlag.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_5px), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_5px), 0);
                    CalendarUtils.setRoundBackground(textViewFlag, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_6px));
                    flagLayoutParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_10px);
                    textViewFlag.setLayoutParams(flagLayoutParams);
                    textViewFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.common_text_size_20px));

                    int[] result = EcalendarDateHelper.calcRepeatDate(true, curYear, curMonth, curDay, false, itemBean.y, itemBean.m, itemBean.d, 0, 0);
                    int diff = result[0];
                    if (diff == 0) {
                        tv_next_time.setText(R.string.today);
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                    } else if (diff == 1) {
                        tv_next_time.setText(R.string.tomorrow);
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                    } else {
                        tv_next_time.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                        // Only this branch treats a past date differently: a difference of -3
                        // shows "3" followed by the tianqian string, while a difference of 0 sets
                        // no text here because it was handled above.
                        if (diff > 0) {
                            tv_next_time.setText(diff + mContext.getString(R.string.day));
                        } else if (diff < 0) {
                            tv_next_time.setText(Math.abs(diff) + mContext.getString(R.string.tianqian));
                        }
                    }
                    // A holiday row opens UGCDataListActivity with the extras intent_pos = 3 and
                    // curPos = 2, whatever holiday was tapped.
                    festivalView.setOnClickListener(v -> {
                        Intent intent = new Intent(mContext, UGCDataListActivity.class);
                        intent.putExtra("intent_pos", 3);
                        intent.putExtra("curPos", 2);
                        mContext.startActivity(intent);
                    });
                } else {
                    // An item of any other type hides the whole card, but its empty row is still
                    // added and the loop goes on.
                    setVisibility(GONE);
                }
                calendarFestivalParent.addView(festivalView);
            }
        }


        // The header is built the same way as on the horoscope card: Gregorian date, weekday,
        // cyclical lunar year, an optional leap marker, then the lunar month and day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(mContext.getString(R.string.str_year));
        sb.append(month).append(mContext.getString(R.string.str_month));
        sb.append(date).append(mContext.getString(R.string.str_day));
        String weekName = NoteTextHelper.getWeekdayName(year, month, date, true);
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        long[] nlDate = cnNongLiManager.calGongliToNongli(year, month, date);
        String lunar_year = cnNongLiManager.cyclicalm((int) nlDate[0] - 1864) + "年";
        sb.append(" ").append(weekName).append(" ").append(lunar_year);
        sb.append(" ");
        if (nlDate[6] == 1) {
            sb.append(mContext.getString(R.string.run));
        }
        sb.append(NoteTextHelper.formatDateFull(0, (int) nlDate[1], (int) nlDate[2], false, true, (int) nlDate[6]));
        mTvDate.setText(sb.toString());
    }

    /**
     * Matches the "d" field of each cached entry against the year followed by the month and day
     * passed through formatTwoDigits, and returns the "t" field of the first match. Missing or
     * empty cached data, entries that are not objects, and no match all give an empty string.
     * Malformed JSON is caught, its stack trace printed, and an empty string returned.
     */
    private String getFestivalName(int year, int month, int date) {
        String ret = "";
        String data = AppPreferences.getInstance(mContext).getSolarTermsData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject festivalDateJson = array.optJSONObject(i);
                    if (festivalDateJson != null) {
                        String d = festivalDateJson.optString("d", "");
                        if (TextUtils.equals(d, year + CalendarUtils.formatTwoDigits(month) + CalendarUtils.formatTwoDigits(date))) {
                            return festivalDateJson.optString("t", "");
                        }
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return ret;
    }
}
