/*
 * Fills a shareable sun-and-moon card with sunrise, sunset, day length, moonrise, moonset, moon
 * name and a date line. The constructor inflates the card layout and binds its views through
 * ButterKnife. setBindData is the only entry point: it unpacks a CalendarCardWeatherBean and
 * passes its sun part to setSunData and its moon part to setMoonData. setMoonData also writes the
 * date line from the device clock and the lunar calendar helper, so that line is written only when
 * a weather bean was accepted.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardWeatherBean;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarMoonView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.CalendarSunView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import java.util.Calendar;

public class CalendarSunMoonShareView extends LinearLayout{
    /**
     * Kept for the string lookups in setSunData and setMoonData, which run after construction.
     */
    private Context context;
    @BindView(R.id.sunrise_time_txt)
    TextView mSunriseTimeTxt;
    @BindView(R.id.sunset_time_txt)
    TextView mSunsetTimeTxt;
    @BindView(R.id.day_duration_txt)
    TextView mDayDurationTxt;

    @BindView(R.id.moon_rise_time_txt)
    TextView mMoonRiseTimeTxt;
    @BindView(R.id.moon_set_time_txt)
    TextView mMoonSetTimeTxt;
    @BindView(R.id.moon_type_txt)
    TextView mMoonTypeTxt;
    @BindView(R.id.sun_view)
    CalendarSunView mSunriseView;
    @BindView(R.id.moon_view)
    CalendarMoonView mMoonView;
    @BindView(R.id.moon_rise_day_txt)
    TextView mMoonRiseDayTxt;
    @BindView(R.id.moon_set_day_txt)
    TextView mMoonSetDayTxt;

    @BindView(R.id.tv_date)
    TextView mTvDate;

    public CalendarSunMoonShareView(Context context) {
        this(context, null);
    }

    public CalendarSunMoonShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the layout is always inflated and the annotated
     * fields are bound before setBindData can reach them.
     */
    public CalendarSunMoonShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_sun_moon_card_share, this, true);
        ButterKnife.bind(this, view);

    }

    /**
     * Does nothing unless the payload is a CalendarCardWeatherBean and the application has a
     * current city; otherwise every view keeps what it showed before.
     */
    public void setBindData(CalendarCardBean bean) {

        if (bean == null) {
            return;
        }

        if (bean.data instanceof CalendarCardWeatherBean) {
            CalendarCardWeatherBean calendarWeatherBean = (CalendarCardWeatherBean) bean.data;
            if (ApplicationManager.getInstance().getCurrentCity() != null) {
                setSunData(calendarWeatherBean.weatherBean);
                setMoonData(calendarWeatherBean.weatherMoonBean);
            }
        }
    }

    /**
     * The raw sunrise and sunset strings are shown before parsing, so they appear even when the
     * duration cannot be computed.
     */
    private void setSunData(WeatherDay sun) {
        if (sun != null) {
            mSunriseTimeTxt.setText(sun.sunrise);
            mSunsetTimeTxt.setText(sun.sunset);

            // A malformed or null time makes split or parseInt throw; the exception is only
            // logged, and both the duration text and the sun arc update below are skipped.
            try {
                // Day length in minutes between sunrise and sunset ("HH:mm")
                String[] sRise = sun.sunrise.split(":");
                int minuteRise = Integer.parseInt(sRise[0]) * 60 + Integer.parseInt(sRise[1]);
                String[] sFall = sun.sunset.split(":");
                // Example: sunrise "05:30" gives 330 and sunset "18:45" gives 1125, so the
                // difference is 795, shown as 13 hours and 15 minutes.
                int minuteFall = Integer.parseInt(sFall[0])* 60 + Integer.parseInt(sFall[1]) - minuteRise;
                // A zero or negative span, such as a sunset earlier than sunrise, leaves the
                // duration text unchanged.
                if (minuteFall > 0) {
                    int h = minuteFall / 60;
                    int min = minuteFall - h * 60;
                    mDayDurationTxt.setText(context.getString(R.string.calendar_day_duration_title, String.valueOf(h), String.valueOf(min)));
                }
                // The sun arc receives the strings only after both have parsed.
                mSunriseView.setTimeRange(sun.sunrise, sun.sunset);
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
    }

    /**
     * A null bean skips every moon view, but the date line below is still rebuilt.
     */
    private void setMoonData(WeatherMoonBean moonBean) {
        if (moonBean != null) {
            mMoonRiseTimeTxt.setText(moonBean.rise_time);
            mMoonSetTimeTxt.setText(moonBean.fall_time);
            mMoonTypeTxt.setText(moonBean.name);
            // The day flags go to the moon arc along with the times, so it can place a rise or set
            // that falls on another day.
            mMoonView.setTimeRange(moonBean.rise_time, moonBean.rise_time_flag, moonBean.fall_time, moonBean.fall_time_flag);
            // Flag 0 hides the rise-day label, -1 shows "yesterday" and any other non-zero value
            // shows "tomorrow"; the set-day label follows the same rule.
            if (moonBean.rise_time_flag != 0) {
                mMoonRiseDayTxt.setVisibility(VISIBLE);
                if (moonBean.rise_time_flag == -1) {
                    mMoonRiseDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    mMoonRiseDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                mMoonRiseDayTxt.setVisibility(GONE);
            }
            if (moonBean.fall_time_flag != 0) {
                mMoonSetDayTxt.setVisibility(VISIBLE);
                if (moonBean.fall_time_flag == -1) {
                    mMoonSetDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    mMoonSetDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                mMoonSetDayTxt.setVisibility(GONE);
            }
        }

        // The date line uses today's date from the device clock, not a date carried in the bean.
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
        // Element 0 feeds the cyclical year name, elements 1 and 2 go to formatDateFull, and
        // element 6 is both tested here and passed on as its last argument.
        long[] nongliArray = mCNongLiManager.calGongliToNongli(mSolarYear, mSolarMonth, mSolarDay);
        String lunarYear = mCNongLiManager.cyclicalm((int) nongliArray[0] - 1864) + "年";
        sb.append(" ").append(week).append(" ").append(lunarYear).append(" ");
        // When element 6 is 1, the R.string.run prefix goes in front of the formatted lunar date.
        if (nongliArray[6] == 1) {
            sb.append(context.getString(R.string.run));
        }
        sb.append(NoteTextHelper.formatDateFull(0, (int) nongliArray[1], (int) nongliArray[2], false, true, (int) nongliArray[6]));
        mTvDate.setText(sb.toString());

    }

}
