/*
 * Builds a horizontally scrolling strip of daily air-quality cards. setDays takes a window of up
 * to seven days from the forecast list, starting one day before today when today is found, and
 * drops trailing days that have no AQI. It then passes that same list object to the inner
 * DaysAdapter. The adapter gives each card a weekday or yesterday/today/tomorrow label, a
 * two-digit month/day, an AQI level name and colour, and a holiday tag, and a tap opens the day's
 * forecastAirUrl in WebViewActivity. Because the outer view and the adapter share the days list,
 * changes reach the screen only through setDays, which refreshes the adapter.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.WeatherRecyclerView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EnvironmentDaysView {

    private View rootView;
    private Context context;
    private WeatherRecyclerView daysView;
    private DaysAdapter adapter;
    /**
     * Replaced in initViews by the resource array and indexed by the AQI level from
     * CalendarUtils.getAqiLevel; bind reads it only for levels below 6.
     */
    private String[] levelNames = new String[6];
    private ETADLayout envLayout;

    //数据
    private ArrayList<WeatherDay> days = new ArrayList<>();

    public EnvironmentDaysView(Context context) {
        this.context = context;
        // Inflated with no parent, so the view is not attached anywhere; the caller adds getRoot()
        // to its own hierarchy.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_days, null);
        initViews(rootView);
    }

    private void initViews(View root) {
        daysView = root.findViewById(R.id.lv_days_environment);
        envLayout = root.findViewById(R.id.ll_content);
        envLayout.setEventParamsFull(-1012, 13, 0, "view", "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        daysView.setLayoutManager(layoutManager);
        // OVER_SCROLL_NEVER exists only from API level 9, so it is guarded by the SDK level cached
        // in ThemeColors.
        if (ThemeColors.sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            daysView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        levelNames = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
    }

    /**
     * A null or empty list hides the whole section; otherwise the section is shown only if at
     * least one day in the chosen window has an AQI.
     */
    public void setDays(ArrayList<WeatherDay> rawDays) {
        if (rawDays == null) {
            envLayout.setVisibility(View.GONE);
            return;
        }
        if (rawDays.size() > 0) {
            envLayout.setVisibility(View.VISIBLE);
            int idx = findTodayIndex(rawDays);
            // If today is not in the list, the window is simply the first seven entries, or all of
            // them when fewer than seven exist.
            if (idx == -1) {
                days.clear();
                try {
                    if (rawDays.size() >= 7) {
                        days.addAll(rawDays.subList(0, 7));
                    } else {
                        days.addAll(rawDays);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                days.clear();
                // The window starts one day before today so a yesterday card can appear, clamped
                // to 0 when today is the first entry. Example: today at index 3 in a 15-day list
                // gives start 2 and subList(2, 9), which is yesterday, today and five later days.
                int start = idx - 1 < 0 ? 0 : idx - 1;
                try {
                    // When fewer than seven days remain, the window runs to the end; e.g. today at
                    // index 3 in a 5-day list gives start 2 and entries 2 to 4.
                    if (rawDays.size() - start >= 7) {
                        days.addAll(rawDays.subList(start, start + 7));
                    } else {
                        days.addAll(rawDays.subList(start, rawDays.size()));
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // drop trailing days without AQI; hide the section when none is left
            boolean hadAqi = false;
            // Walks backwards and removes days with an empty aqi until it reaches one that has a
            // value. Gaps in the middle are kept, so AQI values present, empty, present, empty,
            // empty lose only the last two entries. If every entry is empty, the list ends up
            // empty and hadAqi stays false.
            for (int i = days.size() - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(days.get(i).aqi)) {
                    hadAqi = true;
                    break;
                }
                days.remove(i);
            }
            // The first call creates the adapter. Later calls reuse it, and notifyDataSetChanged
            // is needed because days was changed in place.
            if (adapter == null) {
                adapter = new DaysAdapter(context);
                adapter.setDays(days);
                daysView.setAdapter(adapter);
            } else {
                adapter.setDays(days);
                adapter.notifyDataSetChanged();
            }
            // This final check overrides the VISIBLE set above, so a window left empty by the trim
            // hides the section.
            if (hadAqi) {
                envLayout.setVisibility(View.VISIBLE);
            } else {
                envLayout.setVisibility(View.GONE);
            }
        } else {
            envLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits a yyyyMMdd integer by division (year = v/10000, then month and day from the
     * remainder) and rebuilds it as yyyy-M-d, which the default lenient SimpleDateFormat accepts
     * without zero padding. It returns the Chinese weekday name, or "" for empty, non-numeric or
     * unparsable input.
     */
    private String formatWeekday(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }
        try {
            int v = Integer.parseInt(dateStr);
            int year = v / 10000;
            int rem = v - year * 10000;
            int month = rem / 100;
            int day = rem - month * 100;
            String ds = year + "-" + month + "-" + day;
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(ds);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return "周一";
                case Calendar.TUESDAY:
                    return "周二";
                case Calendar.WEDNESDAY:
                    return "周三";
                case Calendar.THURSDAY:
                    return "周四";
                case Calendar.FRIDAY:
                    return "周五";
                case Calendar.SATURDAY:
                    return "周六";
                // SUNDAY is the only DAY_OF_WEEK value left at this point.
                default:
                    return "周日";
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Uses the same division split as formatWeekday but needs no Calendar lookup. It returns month
     * and day zero-padded to two digits each, or "" when the string is empty or not an integer.
     */
    private String formatMonthDay(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return "";
        }
        try {
            int v = Integer.parseInt(dateStr);
            Calendar cal = Calendar.getInstance();
            int year = v / 10000;
            int rem = v - year * 10000;
            int month = rem / 100;
            int day = rem - month * 100;
            return CalendarUtils.formatTwoDigits(month) + "/" + CalendarUtils.formatTwoDigits(day);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Builds today's key as the year followed by two-digit month and day, and returns the index of
     * the first entry whose date, normalized by CalendarUtils.normalizeDate, equals it. It returns
     * -1 for a null or empty list or when no entry matches.
     */
    private int findTodayIndex(ArrayList<WeatherDay> list) {
        if (list != null && list.size() > 0) {
            Calendar cal = Calendar.getInstance();
            String today = cal.get(Calendar.YEAR) + CalendarUtils.formatTwoDigits(cal.get(Calendar.MONTH) + 1) + CalendarUtils.formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
            int len = list.size();
            for (int i = 0; i < len; i++) {
                String date = CalendarUtils.normalizeDate(list.get(i).date);
                if (date.equals(today)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns {year, month, day} from a yyyyMMdd string; for empty or unparsable input the array
     * stays {0, 0, 0}.
     */
    private int[] parseDateParts(String ymd) {
        int[] parts = new int[3];
        try {
            if (!TextUtils.isEmpty(ymd)) {
                int v = Integer.parseInt(ymd);
                int year = v / 10000;
                int rem = v - year * 10000;
                int month = rem / 100;
                int day = rem - month * 100;
                parts[0] = year;
                parts[1] = month;
                parts[2] = day;
            }
        } catch (Exception e) {
           ThrowableExtension.printStackTrace(e);
        }
        return parts;
    }

    /**
     * One fifth of the screen width, used as each card's minimum width so about five cards fit
     * across.
     */
    private int getItemWidth() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width / 5;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The top offset is the status bar height plus 44dp, scaled for the screen height cached in
     * ThemeColors.
     */
    public void refreshLayout() {
        int marginTop = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 44);
        AdLayoutUtils.setTopMargin(envLayout, marginTop, ThemeColors.screenHeight);
    }

    /**
     * Holds a reference to the outer view's days list rather than a copy, so the outer class's
     * edits show up here after notifyDataSetChanged.
     */
    public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayViewHolder> {

        private Context context;
        private ArrayList<WeatherDay> days;
        /**
         * Index of today within the displayed window, not within the raw forecast list; -1 when
         * today is not shown.
         */
        private int todayIndex = -1;

        public DaysAdapter(Context context) {
            this.context = context;
        }

        /**
         * todayIndex is recomputed on every call because trimming or a new window can move today
         * to another position.
         */
        private void setDays(ArrayList<WeatherDay> days) {
            this.days = days;
            todayIndex = findTodayIndex(days);
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // minimum width sets the card's width instead.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_environment_days, null);
            view.setMinimumWidth(getItemWidth());
            return new DayViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            bindDay(holder, position);
        }

        /**
         * Label priority: "--" when the weekday cannot be computed, otherwise today, then
         * yesterday, then tomorrow, otherwise the plain weekday. With todayIndex 1, card 0 reads
         * yesterday, card 1 today and card 2 tomorrow.
         */
        public void bindDay(DayViewHolder holder, int index) {
            WeatherDay day = days.get(index);
            String weekday = formatWeekday(day.date);
            if (TextUtils.isEmpty(weekday)) {
                weekday = "--";
            } else if (index == todayIndex) {
                weekday = "今天";
            } else if (index == todayIndex - 1 && todayIndex - 1 >= 0) {
                weekday = "昨天";
            } else if (index == todayIndex + 1 && todayIndex + 1 < days.size()) {
                weekday = "明天";
            }
            String md = formatMonthDay(day.date);
            if (TextUtils.isEmpty(md)) {
                md = "--";
            }
            int level = CalendarUtils.getAqiLevel(day.aqi);
            holder.bind(weekday, md, level, day.forecastAirUrl);
            // An unparsable date reaches HolidayManager as year, month and day of 0.
            int[] targetDate = parseDateParts(day.date);
            String where = AppPreferences.getInstance(context).getWhereFes();
            int flag = HolidayManager.queryHolidayFlag(context, targetDate[0], targetDate[1], targetDate[2], where);
            holder.setHolidayLabel(flag);
        }

        class DayViewHolder extends RecyclerView.ViewHolder {

            private TextView weekText;
            private TextView dateText;
            private TextView levelText;
            private TextView banjiaText;
            /**
             * Read when the card is tapped, not when the listener is set, so rebinding the holder
             * updates where a tap leads; an empty link makes the tap only log.
             */
            private String link = "";

            public DayViewHolder(View itemView) {
                super(itemView);
                weekText = itemView.findViewById(R.id.tv_week);
                dateText = itemView.findViewById(R.id.tv_date);
                levelText = itemView.findViewById(R.id.tv_level);
                banjiaText = itemView.findViewById(R.id.tv_banjia);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(link)) {
                            AdEventTracker.trackEvent("click", -1021, 13, 0, "", "");
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", link);
                            intent.putExtra("webTitle", "");
                            // A NEW_TASK flag is needed to start an activity from a context that
                            // may not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        MLog.d("webView:show env days webView");
                    }
                });
            }

            public void bind(String weekday, String monthDay, int level, String link) {
                weekText.setText(weekday);
                dateText.setText(monthDay);
                // For level 6 or above, the previous text stays, but setLevelColor hides the text
                // view.
                if (level < 6) {
                    levelText.setText(levelNames[level]);
                }
                this.link = link;
                setLevelColor(level);
            }

            /**
             * Flag -1 and any value other than 0 or 1 hide the tag; 0 shows fang_jia in the
             * lightly colour and 1 shows jia_ban in the moderate colour.
             */
            public void setHolidayLabel(int flag) {
                switch (flag) {
                    case -1:
                        banjiaText.setVisibility(View.GONE);
                        break;
                    case 0:
                        banjiaText.setVisibility(View.VISIBLE);
                        banjiaText.setTextColor(context.getResources().getColor(R.color.environment_lightly));
                        banjiaText.setText(R.string.fang_jia);
                        break;
                    case 1:
                        banjiaText.setVisibility(View.VISIBLE);
                        banjiaText.setText(R.string.jia_ban);
                        banjiaText.setTextColor(context.getResources().getColor(R.color.environment_moderate));
                        break;
                    default:
                        banjiaText.setVisibility(View.GONE);
                        break;
                }
            }

            /**
             * Levels 0 to 5 each get a rounded background in their own colour, passed twice to
             * setRoundBackground. Any other level makes the text invisible but keeps its space in
             * the layout.
             */
            private void setLevelColor(int level) {
                        switch (level) {
                    case 0: {
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_good), context.getResources().getColor(R.color.environment_good));
                        break;
                    }
                    case 1:
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_moderate), context.getResources().getColor(R.color.environment_moderate));
                        break;
                    case 2:
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_lightly), context.getResources().getColor(R.color.environment_lightly));
                        break;
                    case 3:
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_moderately), context.getResources().getColor(R.color.environment_moderately));
                        break;
                    case 4:
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_heavily), context.getResources().getColor(R.color.environment_heavily));
                        break;
                    case 5:
                        levelText.setVisibility(View.VISIBLE);
                        CalendarUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_severely), context.getResources().getColor(R.color.environment_severely));
                        break;
                    default:
                        levelText.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }
}
