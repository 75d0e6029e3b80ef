/*
 * Shows a moon-phase card with the current phase's name, image and rise and set times, yesterday
 * or tomorrow tags on those times, and a strip of five phases starting at the current one.
 * bindData picks the current moon: the WeatherInfo's selectedMoon, or else the first list entry
 * whose isToday is true. bindMoon then fills the header, and bindFeatures builds the strip from
 * the same list. Tapping the phase name or image opens a MoonDetailDialog for that moon and sends
 * two tracking events.
 */
package cn.ralvitor.ecalendar.module.weather.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.weather.MoonDetailDialog;

import java.util.ArrayList;
import java.util.Date;

public class WeatherMoonLayout extends LinearLayout {
    @BindView(R.id.moon_type_txt) TextView mMoonTypeTxt;
    @BindView(R.id.moon_type_img) ImageView mMoonTypeImg;
    @BindView(R.id.moon_start_time_txt) TextView mMoonStartTimeTxt;
    @BindView(R.id.moon_end_time_txt) TextView mMoonEndTimeTxt;
    @BindView(R.id.moon_feature_layout) LinearLayout mMoonFeatureLayout;
    @BindView(R.id.moon_start_day_txt) TextView mMoonStartDayTxt;
    @BindView(R.id.moon_end_day_txt) TextView mMoonEndDayTxt;
    private Context context;
    /**
     * Shared by bindData, bindFeatures and the click handler. bindData never clears it, so it
     * keeps the previous call's moon when a new list has no today entry and no selectedMoon.
     */
    private WeatherMoonBean currentMoon;
    /**
     * Created on the first tap and reused after that.
     */
    private MoonDetailDialog moonDialog;

    public WeatherMoonLayout(Context context) {
        this(context, null);
    }

    public WeatherMoonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherMoonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_weather_moon, this, true));
    }

    /**
     * A null WeatherInfo, or a missing or empty moon list, hides the card; a moon list shows it
     * again.
     */
    public void bindData(WeatherInfo weatherInfo) {
        if (weatherInfo == null || weatherInfo.moonPhases == null || weatherInfo.moonPhases.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // selectedMoon takes priority; without it the list is scanned for the first moon marked as
        // today.
        if (weatherInfo.selectedMoon == null) {
            int size = weatherInfo.moonPhases.size();
            for (int i = 0; i < size; i++) {
                WeatherMoonBean moonBean = weatherInfo.moonPhases.get(i);
                if (moonBean.isToday()) {
                    currentMoon = moonBean;
                    break;
                }
            }
            // If currentMoon is null here, the header keeps whatever text an earlier bind left in
            // it.
            if (currentMoon != null) {
                bindMoon(currentMoon);
            }
        } else {
            currentMoon = weatherInfo.selectedMoon;
            bindMoon(currentMoon);
        }
        bindFeatures(weatherInfo.moonPhases);
    }

    private void bindMoon(WeatherMoonBean moon) {
        if (moon != null) {
            mMoonTypeTxt.setText(moon.name);
            mMoonStartTimeTxt.setText(moon.rise_time);
            mMoonEndTimeTxt.setText(moon.fall_time);
            ImageLoader.getInstance().loadImage(context, mMoonTypeImg, moon.img, new GlideOptions.Builder(R.drawable.blank, R.drawable.blank));
            // A flag of 0 hides the tag, -1 shows the yesterday text, and any other nonzero value
            // shows the tomorrow text; the fall flag below follows the same rule.
            if (moon.rise_time_flag != 0) {
                mMoonStartDayTxt.setVisibility(VISIBLE);
                if (moon.rise_time_flag == -1) {
                    mMoonStartDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    mMoonStartDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                mMoonStartDayTxt.setVisibility(GONE);
            }

            if (moon.fall_time_flag != 0) {
                mMoonEndDayTxt.setVisibility(VISIBLE);
                if (moon.fall_time_flag == -1) {
                    mMoonEndDayTxt.setText(R.string.calendar_moon_yesterday);
                } else {
                    mMoonEndDayTxt.setText(R.string.calendar_moon_tomorrow);
                }
            } else {
                mMoonEndDayTxt.setVisibility(GONE);
            }
        }
    }

    private void bindFeatures(ArrayList<WeatherMoonBean> list) {
        if (currentMoon == null || list.isEmpty()) {
            return;
        }
        // Stays 0 when no entry's date matches currentMoon, so the strip then starts at the head
        // of the list.
        int featuredIndex = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (StringUtils.isEqual(currentMoon.date, list.get(i).date)) {
                featuredIndex = i;
                break;
            }
        }
        // shows the five days starting at the current moon
        if (featuredIndex + 5 <= list.size()) {
            // Runs only when five entries remain from featuredIndex. With seven moons, index 2
            // builds entries 2 to 6, while index 3 would need 8 and leaves the strip as it was,
            // without clearing it.
            mMoonFeatureLayout.removeAllViews();
            // One LayoutParams with weight 1 is shared by all five items, so they split the row
            // evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            for (int i = featuredIndex; i < featuredIndex + 5; i++) {
                WeatherMoonBean moon = list.get(i);
                // Inflated without a parent, so the item's layout params come only from the
                // addView call below.
                View item = LayoutInflater.from(context).inflate(R.layout.item_weather_moon_feature, null);
                ImageView moonImg = item.findViewById(R.id.moon_type_img);
                TextView moonDate = item.findViewById(R.id.moon_date_txt);
                TextView moonTxt = item.findViewById(R.id.moon_type_txt);
                moonTxt.setText(moon.name);
                // Overwritten in both branches below; the current moon's entry shows the today
                // text instead of a date.
                moonDate.setText(moon.date);
                if (StringUtils.isEqual(moon.date, currentMoon.date)) {
                    moonDate.setText(R.string.today);
                } else {
                    // The date string must be in yyyyMMdd form. getMonth is zero-based, hence the
                    // +1, and getDate gives the day of the month.
                    Date date = DateUtil.parseDate(moon.date, "yyyyMMdd");
                    moonDate.setText(context.getString(R.string.weather_moon_date_title, date.getMonth() + 1 + "", date.getDate() + ""));
                }
                ImageLoader.getInstance().loadImage(context, moonImg, moon.img, new GlideOptions.Builder(R.drawable.blank, R.drawable.blank));
                mMoonFeatureLayout.addView(item, params);
            }
        }
    }

    @OnClick({R.id.moon_type_txt, R.id.moon_type_img})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.moon_type_img || view.getId() == R.id.moon_type_txt) {
            if (currentMoon != null) {
                if (moonDialog == null) {
                    moonDialog = new MoonDetailDialog(context);
                }
                moonDialog.setMoon(currentMoon);
                moonDialog.show();
            }
            // Both events are sent on every tap, even when there is no current moon and no dialog
            // opens.
            AdEventTracker.trackEvent("click", -12L, 57, 0, "", "");
            AdEventTracker.trackEvent("view", -12L, 57, 0, "", "");
        }
    }

    public void updateTopMargin() {
        // status bar height plus the 44dp title bar
        int margin = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 44.0f);
        // Unlike the ad layouts, the margin is applied to this whole view and without any
        // condition.
        AdLayoutUtils.setTopMargin(this, margin, ThemeColors.density);
    }
}
