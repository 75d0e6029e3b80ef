/*
 * Shows a card of up to four upcoming dates, built from a list that may hold
 * EcalendarTableDataBean and NationalHolidayBean entries. Each entry becomes an inflated row with
 * its date, name, full date text and a countdown from today. setBindData stores the
 * CalendarCardBean, sets the title and hands its data to setViewData, which rebuilds the rows,
 * records exposure parameters and collects the holiday flag views. reportCardView later reapplies
 * rounded backgrounds to the title marker and those flags, so it depends on setViewData having
 * filled flagViews. The share button posts the stored bean on EventBus and records a share event
 * with the same arguments as the exposure.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import de.greenrobot.event.EventBus;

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
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.calendar.component.model.CalendarCardItem;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ETADLayout, which provides the setEventParams and setEventParamsWithArgs calls used by
 * reportExposure.
 */
public class CalendarFestivalCard extends ETADLayout {
    @BindView(R.id.calendar_time_yiji_title_img)
    View mCalendarTimeYijiTitleImg;
    @BindView(R.id.calendar_festival_parent)
    LinearLayout mCalendarFestivalParent;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.calendar_astro_title_tv)
    TextView calendarAstroTitleTv;
    private Context mContext;
    private CalendarCardBean cardBean;
    /**
     * Holds the holiday flag views from the latest setViewData pass. It is cleared together with
     * the rows, so reportCardView only touches flags that are still shown.
     */
    private ArrayList<TextView> flagViews = new ArrayList<>();

    public CalendarFestivalCard(Context context) {
        this(context, null);
    }

    public CalendarFestivalCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here. The layout is inflated into this view itself, so
     * ButterKnife binds against the card's own children; the title marker is then given its
     * rounded corners.
     */
    public CalendarFestivalCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_festival_card, this, true);
        ButterKnife.bind(this, view);
        mContext = context;
        CalendarUtils.setRoundBackground(mCalendarTimeYijiTitleImg, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));

    }

    /**
     * Returns the solar-term label stored in preferences for one date. The stored "d" value is
     * compared with the year followed by CalendarUtils.formatTwoDigits of the month and the day, with no
     * separators. The first match wins. The result is an empty string when nothing is stored,
     * nothing matches or the JSON fails to parse.
     */
    private String getFestivalText(int y, int m, int d) {
        String t = "";
        String solarTerms = AppPreferences.getInstance(mContext).getSolarTermsData();
        if (!TextUtils.isEmpty(solarTerms)) {
            try {
                JSONArray array = new JSONArray(solarTerms);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        String d1 = object.optString("d", "");
                        // Adding the int year to a String builds text rather than a sum, so the
                        // stored "d" value must equal that exact concatenation.
                        if (TextUtils.equals(d1, y + CalendarUtils.formatTwoDigits(m) + CalendarUtils.formatTwoDigits(d))) {
                            t = object.optString("t", "");
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return t;
    }

    /**
     * Reapplies the same corner radii used elsewhere: the 3px dimension for the title marker and
     * the 6px dimension for each collected flag.
     */
    public void reportCardView() {
        CalendarUtils.setRoundBackground(mCalendarTimeYijiTitleImg, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
        for (int i = 0; i < flagViews.size(); i++) {
            CalendarUtils.setRoundBackground(flagViews.get(i), mContext.getResources().getDimensionPixelSize(R.dimen.common_len_6px));
        }
    }

    @OnClick({R.id.img_share})
    public void onViewClicked(View view) {
        if (mContext == null)
            return;
        if (view.getId() == R.id.img_share) {
            JSONObject args = getArgs();
            AdEventTracker.trackEvent("share", -3L, 88, 0, "", args == null ? "" : args.toString());
            EventBus.getDefault().post(new CalendarCardItem(2, cardBean));
        }

    }

    /**
     * Sends the task argument when a bean is bound; otherwise it records the same values with no
     * arguments.
     */
    private void reportExposure() {
        JSONObject args = getArgs();
        if (args != null) {
            setEventParamsWithArgs(-1L, 88, 0, args.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    /**
     * Builds {"task": module_type} from the bound bean, or returns null before any bean is bound.
     * If put throws, the empty object already created is returned.
     */
    private JSONObject getArgs() {
        JSONObject jsonObject = null;
        try {
            if (cardBean == null) {
                return null;
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * Each bean is bound only once, because the hasBindData flag set at the end makes later calls
     * with it return at once. The title keeps its layout text when module_name is empty or null.
     */
    public void setBindData(CalendarCardBean cardBean) {
        if (cardBean == null || cardBean.hasBindData) {
            return;
        }
        this.cardBean = cardBean;
        if (!StringUtils.isEmptyOrNull(cardBean.module_name)) {
            calendarAstroTitleTv.setText(cardBean.module_name);
        }
        setViewData(cardBean.data);

        //避免重复绑定数据
        cardBean.hasBindData = true;
    }

    /**
     * Data that is not an ArrayList, or an empty list, leaves the existing rows untouched and
     * records no exposure.
     */
    private void setViewData(Object data) {
        if (!(data instanceof ArrayList)) {
            return;
        }
        ArrayList<Object> objectList = (ArrayList<Object>) data;
        if (mContext == null || objectList.size() == 0) {
            return;
        }

        reportExposure();
        llParent.setVisibility(View.VISIBLE);
        // Calendar.MONTH counts from zero, hence the +1. Every row's countdown is measured from y,
        // m and d.
        Calendar calendar = Calendar.getInstance();
        final int y = calendar.get(Calendar.YEAR);
        final int m = calendar.get(Calendar.MONTH) + 1;
        final int d = calendar.get(Calendar.DAY_OF_MONTH);
        int size;
        // Caps the rows at four: a list of six shows its first four, and a list of two shows both.
        if (objectList.size() < 4) {
            size = objectList.size();
        } else {
            size = 4;
        }
        // Clearing both the rows and flagViews keeps repeated calls from stacking rows or leaving
        // old flags for reportCardView.
        mCalendarFestivalParent.removeAllViews();
        flagViews.clear();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar_card_festival_item, mCalendarFestivalParent, false);
            TextView mTvDate = view.findViewById(R.id.tv_date);
            TextView mTvMonth = view.findViewById(R.id.tv_month);
            TextView mTvName = view.findViewById(R.id.tv_name);
            TextView mTvFlag = view.findViewById(R.id.tv_flag);
            TextView mTvDetailDate = view.findViewById(R.id.tv_detail_date);
            TextView mTvNextTime = view.findViewById(R.id.tv_next_time);
            View mImageView = view.findViewById(R.id.image_line);
            mImageView.setVisibility(View.GONE);
            Object object = objectList.get(i);
            if (object instanceof EcalendarTableDataBean) {
                final EcalendarTableDataBean bean = (EcalendarTableDataBean) object;
                // Element 0 of the calcRepeatDate result is treated as the day count. A value of 0
                // shows the today string and 1 shows the tomorrow string, both in the highlight
                // color. Any other value shows the number followed by the day string.
                int day = EcalendarDateHelper.calcRepeatDate(true, y, m, d, false, bean.startYear, bean.startMonth, bean.startDate, 0, 0)[0];
                if (day == 0) {
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                    mTvNextTime.setText(R.string.today);
                } else if (day == 1) {
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                    mTvNextTime.setText(R.string.tomorrow);
                } else {
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    mTvNextTime.setText(day + mContext.getString(R.string.day));
                }

                mTvDate.setText(bean.startDate + "");
                mTvMonth.setText(bean.startMonth + "月");
                mTvFlag.setVisibility(View.GONE);

                mTvName.setText(bean.title);

                // The label is looked up for the bean's own start date and added after a space.
                // With no match, the detail text ends in that space.
                String festivalText = getFestivalText(bean.startYear, bean.startMonth, bean.startDate);
                mTvDetailDate.setText(bean.startYear + "年" + bean.startMonth + "月" + bean.startDate + "日" + " " + festivalText);

                view.setOnClickListener(v -> {
                    // The item action runs only when the context is an Activity; otherwise a tap
                    // does nothing.
                    if (mContext != null && mContext instanceof Activity) {
                        EcalendarItemActions itemActions = new EcalendarItemActions((Activity) mContext);
                        itemActions.onItemClick(bean);
                    }
                });
            } else if (object instanceof NationalHolidayBean) {
                final NationalHolidayBean bean = (NationalHolidayBean) object;
                mTvDate.setText(bean.d + "");
                mTvMonth.setText(bean.m + "月");
                mTvName.setText(bean.name + "");
                // The flag shows the holiday's totalDays with a fixed suffix and gets padding, a
                // rounded background, a left margin and a pixel text size. It is then added to
                // flagViews so reportCardView can round it again.
                mTvFlag.setText(bean.totalDays + "天假");

                mTvDetailDate.setText(bean.y + "年" + bean.dateStr);
                mTvFlag.setVisibility(View.VISIBLE);
                mTvFlag.setTextColor(mContext.getResources().getColor(R.color.white));
                LinearLayout.LayoutParams flagLayoutParams = (LinearLayout.LayoutParams) mTvFlag.getLayoutParams();
                mTvFlag.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_5px),
                        0, mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_5px), 0);
                CalendarUtils.setRoundBackground(mTvFlag, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_6px));
                flagViews.add(mTvFlag);
                flagLayoutParams.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.common_len_10px);
                mTvFlag.setLayoutParams(flagLayoutParams);
                mTvFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.common_text_size_20px));

                // Same countdown as the other row type, but negative values get their own text. A
                // count of 5 shows 5 followed by the day string, and -3 shows 3 followed by the
                // tianqian string.
                int day = EcalendarDateHelper.calcRepeatDate(true, y, m, d, false, bean.y, bean.m, bean.d, 0, 0)[0];
                if (day == 0) {
                    mTvNextTime.setText(R.string.today);
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                } else if (day == 1) {
                    mTvNextTime.setText(R.string.tomorrow);
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_ff8600));
                } else {
                    mTvNextTime.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    if (day > 0) {
                        mTvNextTime.setText(day + mContext.getString(R.string.day));

                    } else if (day < 0) {
                        mTvNextTime.setText(Math.abs(day) + mContext.getString(R.string.tianqian));
                    }

                }

                view.setOnClickListener(v -> {
                    // Opens UGCDataListActivity with intent_pos 3 and curPos 2, whichever holiday
                    // row was tapped.
                    Intent intent = new Intent(mContext, UGCDataListActivity.class);
                    intent.putExtra("intent_pos", 3);
                    intent.putExtra("curPos", 2);
                    mContext.startActivity(intent);
                });
            } else {
                // An element of any other type hides the whole card. Its blank inflated row is
                // still added, and later elements are still rendered.
                setVisibility(View.GONE);
            }
            mCalendarFestivalParent.addView(view);
        }


    }
}
