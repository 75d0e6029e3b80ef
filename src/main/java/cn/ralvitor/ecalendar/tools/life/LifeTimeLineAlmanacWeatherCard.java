/*
 * Renders one dated timeline card whose content depends on calendarMode: almanac plus weather,
 * weather, zodiac fortune, yi/ji luck, or moon phase, with an optional ad row underneath. setData
 * stores the JSON and sends it to one per-mode setter. That setter hides the other layouts, reads
 * the date from the "almanac" object into selectedYear, selectedMonth and selectedDate, and fills
 * views from the lunar converter, the app-wide weather info, the almanac map or the almanac
 * database. Click handlers read those selected-date fields when launching detail screens, so a
 * render must set them before input is taken. After each render updateAdVisibility fills the ad
 * row, either directly or later through the onLoaded callback. Mode, filter, month and zodiac
 * changes re-render from the stored JSON or the stored date.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.bean.AlmanacDay;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.bean.net.main.AlmanacListBean;
import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.FestivalIdUtils;
import cn.ralvitor.ecalendar.common.IconResources;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.AlmanacDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.module.calendar.component.widget.dialog.OptionListDialog;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.model.GridPosition;
import cn.ralvitor.ecalendar.module.main.config.AlmanacRepository;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipGuideDialog;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.RemoteConfigManager;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacUtils;
import cn.ralvitor.ecalendar.tools.almanac.LunarNameTables;
import cn.ralvitor.ecalendar.tools.astro.AstroDialog;
import cn.ralvitor.ecalendar.tools.astro.wishing.RiseNumberTextView;
import cn.ralvitor.ecalendar.tools.life.ad.AdCacheChecker;
import cn.ralvitor.ecalendar.tools.life.ad.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.weather.MoonDetailDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A life timeline card that renders one of five layouts chosen by calendarMode: 1 almanac with
 * weather, 2 weather, 3 zodiac, 4 yi/ji, 5 moon. It also shows an optional ad row below.
 */
public class LifeTimeLineAlmanacWeatherCard extends RelativeLayout implements View.OnClickListener, AdManager.AdLoadListener {

    // -------------------------------传统Start---------------------------
    @BindView(R.id.layout_weather)
    ETADLayout mLayoutWeather;
    /**
     * Parent of the mode-1 weather views; setWeatherVisibility toggles only its children tagged
     * "weather", and setTraditionData makes it visible while every other mode hides it.
     */
    @BindView(R.id.cs_weather)
    ConstraintLayout mCsWeather;
    @BindView(R.id.iv_weather)
    ImageView mIvWeather;
    @BindView(R.id.tv_aqi)
    TextView mTvAqi;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    /**
     * Counts up from 0 to the clamped current temperature in setTodayWeather; setAnimOnce is
     * enabled on it in initView.
     */
    @BindView(R.id.tv_temp)
    RiseNumberTextView mTvTemp;
    @BindView(R.id.current_temp_du_txt)
    TextView mCurrentTempDuTxt;
    @BindView(R.id.tv_weather)
    TextView mTvWeather;
    @BindView(R.id.tv_high_low_temp)
    TextView mTvHighLowTemp;
    @BindView(R.id.future_temp_txt)
    TextView mFutureTempTxt;
    /**
     * Shown with mFutureNoTempImg when the selected date has no forecast entry; it then holds only
     * the city name.
     */
    @BindView(R.id.future_no_temp_txt)
    TextView mFutureNoTempTxt;
    @BindView(R.id.future_no_temp_img)
    ImageView mFutureNoTempImg;
    /**
     * Empty-weather image; shown only when the app holds no weather info at all, and tapping it
     * opens the weather screen.
     */
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    /**
     * Almanac half of mode 1; hidden when the "almanac" object is missing or its rendering throws,
     * and a tap opens the almanac screen for the selected date.
     */
    @BindView(R.id.layout_almanac)
    ETADLayout mLayoutAlmanac;
    @BindView(R.id.tv_time_nongli)
    TextView mTvTimeNongli;
    /**
     * Holds one inflated view per festival title from "jieRi"; it is cleared at the start of each
     * setHuangLiData call.
     */
    @BindView(R.id.ll_festival)
    LinearLayout mLlFestival;
    @BindView(R.id.fl_jieqi)
    FrameLayout mFlJieqi;
    @BindView(R.id.tv_jieqi)
    TextView mTvJieqi;
    /**
     * Shown instead of mLlFestival when there are no festivals; it carries jiuOrFu text or the
     * cyclical date text.
     */
    @BindView(R.id.tv_festival)
    TextView mTvFestival;
    /**
     * Shows the week-of-year, weekday and, for dates other than today, a days-before or days-after
     * suffix.
     */
    @BindView(R.id.tv_week)
    TextView mTvWeek;
    /**
     * Ad row; hidden with mLine whenever there is no ad, sync is valid, ads are blocked, or ad
     * binding throws.
     */
    @BindView(R.id.below_ad_layout)
    ETADLayout mBelowAdLayout;
    /**
     * Ad image; its width and height come from updateImageSize rather than the layout file.
     */
    @BindView(R.id.img_native)
    ETNetworkCustomView mImageView;
    @BindView(R.id.tv_count)
    TextView mTvCount;
    /**
     * Shown only for ads bound through setAdContent whose ad type is "gdt".
     */
    @BindView(R.id.img_gdt)
    ImageView mImgGdt;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    /**
     * Download tag; drawn on the shared tagBackground when the item or bound ad is an app
     * download.
     */
    @BindView(R.id.tv_type)
    TextView mTvType;
    /**
     * Close button of the ad row; its visibility follows the item's showClose flag.
     */
    @BindView(R.id.rl_del)
    RelativeLayout mRlDel;
    // -------------------------------传统End---------------------------

    // -------------------------------星座运势Start---------------------------
    @BindView(R.id.life_almanac_layout)
    ConstraintLayout mLifeAlmanacLayout;
    /**
     * Zodiac icon picked by astroIndex from AlmanacUtils.zodiacIcons; tapping it or the change
     * icon opens the zodiac chooser.
     */
    @BindView(R.id.life_almanac_img)
    ImageView mLifeAlmanacImg;
    @BindView(R.id.life_almanac_change_img)
    ImageView mLifeAlmanacChangeImg;
    @BindView(R.id.life_almanac_match_title_txt)
    TextView mLifeAlmanacMatchTitleTxt;
    @BindView(R.id.life_almanac_match_content_txt)
    TextView mLifeAlmanacMatchContentTxt;
    @BindView(R.id.life_almanac_color_title_txt)
    TextView mLifeAlmanacColorTitleTxt;
    @BindView(R.id.life_almanac_color_txt)
    TextView mLifeAlmanacColorTxt;
    @BindView(R.id.life_almanac_num_title_txt)
    TextView mLifeAlmanacNumTitleTxt;
    @BindView(R.id.life_almanac_num_txt)
    TextView mLifeAlmanacNumTxt;
    @BindView(R.id.life_almanac_ys_title_txt)
    TextView mLifeAlmanacYsTitleTxt;
    /**
     * Its progress is index_total times two, taken from the almanac entry for the selected date.
     */
    @BindView(R.id.life_almanac_ys_bar)
    RatingBar mLifeAlmanacYsBar;
    @BindView(R.id.life_almanac_best_txt)
    TextView mLifeAlmanacBestTxt;
    /**
     * Shown only when the almanac map has no entry for the selected date; all detail rows are then
     * hidden.
     */
    @BindView(R.id.life_almanac_empty_txt)
    TextView mLifeAlmanacEmptyTxt;
    // -------------------------------星座运势End-----------------------------

    // -------------------------------吉凶Start---------------------------
    @BindView(R.id.life_luck_layout)
    ConstraintLayout mLifeLuckLayout;
    /**
     * Lunar date text; initView gives it the icon font and the accent colour.
     */
    @BindView(R.id.life_luck_nl_txt)
    TextView mLifeLuckNlTxt;
    @BindView(R.id.life_luck_week_txt)
    TextView mLifeLuckWeekTxt;
    @BindView(R.id.life_luck_jq_txt)
    TextView mLifeLuckJqTxt;
    @BindView(R.id.life_luck_jq_layout)
    FrameLayout mLifeLuckJqLayout;
    @BindView(R.id.life_luck_fes_layout)
    LinearLayout mLifeLuckFesLayout;
    @BindView(R.id.life_luck_festival_txt)
    TextView mLifeLuckFestivalTxt;
    /**
     * Yi and ji texts are rebuilt by setLuckYiJi, which also runs alone when the filter changes.
     */
    @BindView(R.id.life_luck_yi_txt)
    TextView mLifeLuckYiTxt;
    @BindView(R.id.life_luck_ji_txt)
    TextView mLifeLuckJiTxt;
    // -------------------------------吉凶End-----------------------------

    // -------------------------------天气Start---------------------------
    @BindView(R.id.life_weather_layout)
    ConstraintLayout mLifeWeatherLayout;
    /**
     * Degree unit next to the live temperature; visible only for today's weather in mode 2.
     */
    @BindView(R.id.life_weather_tempdu_txt)
    TextView mLifeWeatherTempDuTxt;
    @BindView(R.id.life_weather_yj_txt)
    TextView mLifeWeatherYiJiTxt;
    @BindView(R.id.life_weather_nl_txt)
    TextView mLifeWeatherNlTxt;
    @BindView(R.id.life_weather_week_txt)
    TextView mLifeWeatherWeekTxt;
    /**
     * Live temperature for today in mode 2; its minimum width depends on how many characters the
     * clamped value has.
     */
    @BindView(R.id.life_weather_temp_txt)
    RiseNumberTextView mLifeWeatherTempTxt;
    /**
     * Forecast range text for future dates in mode 2; hidden for today and in the empty state.
     */
    @BindView(R.id.life_weather_future_temp_txt)
    TextView mLifeWeatherFutureTempTxt;
    @BindView(R.id.life_weather_sectiontemp_txt)
    TextView mLifeWeatherSectionTempTxt;
    @BindView(R.id.life_weather_aqi_txt)
    TextView mLifeWeatherAqiTxt;
    @BindView(R.id.life_weather_desc_txt)
    TextView mLifeWeatherDescTxt;
    /**
     * Large weather icon, or the empty-weather drawable when no data can be shown for the date.
     */
    @BindView(R.id.life_weather_img)
    ImageView mLifeWeatherImg;
    @BindView(R.id.life_weather_type_txt)
    TextView mLifeWeatherTypeTxt;
    @BindView(R.id.life_weather_location_txt)
    TextView mLifeWeatherLocationTxt;
    /**
     * Shown when there is no forecast or the date is past or outside the forecast list.
     */
    @BindView(R.id.life_weather_empty_img)
    ImageView mLifeWeatherEmptyImg;
    @BindView(R.id.life_weather_temp_layout)
    RelativeLayout mLifeWeatherTempLayout;
    // -------------------------------天气End---------------------------

    // -------------------------------月历Start---------------------------
    @BindView(R.id.life_moon_layout)
    ConstraintLayout mLifeMoonLayout;
    @BindView(R.id.life_moon_nl_txt)
    TextView mLifeMoonNlTxt;
    @BindView(R.id.life_moon_week_txt)
    TextView mLifeMoonWeekTxt;
    @BindView(R.id.life_moon_yj_txt)
    TextView mLifeMoonYjTxt;
    @BindView(R.id.life_moon_type_txt)
    TextView mLifeMoonTypeTxt;
    /**
     * Rise and set times; INVISIBLE rather than GONE when no moon data applies, so the space it
     * takes stays reserved.
     */
    @BindView(R.id.life_moon_time_layout)
    RelativeLayout mLifeMoonTimeLayout;
    @BindView(R.id.life_moon_start_time_txt)
    TextView mLifeMoonStartTimeTxt;
    @BindView(R.id.life_moon_start_day_txt)
    TextView mLifeMoonStartDayTxt;
    @BindView(R.id.life_moon_end_time_txt)
    TextView mLifeMoonEndTimeTxt;
    @BindView(R.id.life_moon_end_day_txt)
    TextView mLifeMoonEndDayTxt;
    /**
     * Shown in place of the moon times and phase name when no moon entry applies to the date.
     */
    @BindView(R.id.life_moon_empty_txt)
    TextView mLifeMoonEmptyTxt;
    // -------------------------------月历End---------------------------

    @BindView(R.id.line)
    View mLine;

    /**
     * Taken from getContext in initView; the ad manager and zodiac dialog cast it to Activity and
     * EFragmentActivity.
     */
    private Context context;
    /**
     * Card id read from "weather_id" in mode 1 and passed to the weather layout's card params; -1
     * when absent.
     */
    private int weatherId;
    /**
     * Card id read from "almanac_id" in mode 1; almanac launches send it as the "c_id" extra from
     * every mode.
     */
    private int almanacId;
    /**
     * Level names appended after the AQI number; indexed by getAqiLevel, so it needs at least six
     * entries.
     */
    private String[] enviromentLevels;
    /**
     * Six backgrounds in the same order as enviromentLevels, indexed by getAqiLevel's 0 to 5
     * result.
     */
    private int[] aqiBackgrounds;
    /**
     * One drawable instance used as the background of both the download tag and short count text.
     */
    private GradientDrawable tagBackground; //标签背景
    /**
     * Filled once at construction from the device clock and used only as defaults when the JSON
     * lacks date fields.
     */
    private int currentYear, currentMonth, currentDate;
    /**
     * The date the card shows; every mode setter writes it, and clicks, the festival chooser and
     * loadWeatherData read it.
     */
    private int selectedYear, selectedMonth, selectedDate;

    /**
     * Converts a solar date into the long array every mode uses for lunar names, cyclical names
     * and the zodiac animal.
     */
    private CnNongLiManager nongLiManager;
    /**
     * Created on the first click of any FestivalClickListener and reused by later ones.
     */
    private OptionListDialog festivalDialog;
    /**
     * Created on the first "gdt" ad and then reused for loading, binding and clicking ads.
     */
    private AdManager adViewManager;
    /**
     * The ad item currently in the row; onLoaded, the ad click, the close button and the download
     * dialog all read it.
     */
    private LifeItemBean adItem;
    /**
     * Index into AlmanacUtils.zodiacIcons; setAstroIndex compares against it to skip unchanged
     * selections.
     */
    private int astroIndex;
    private AstroDialog astroDialog;
    /**
     * Re-read from ApplicationManager at each weather or moon render and may be null.
     */
    private WeatherInfo weatherData;
    /**
     * Set by showMoonInfo when a moon entry is shown; the moon layout click opens its details.
     */
    private WeatherMoonBean moonBean;

    /**
     * The last JSON given to setData; mode, filter and month changes re-render from it, and it
     * stays null until first set.
     */
    private JSONObject jsonData;
    /**
     * Chooses the layout: 1 almanac with weather, 2 weather, 3 zodiac, 4 yi/ji, 5 moon; any other
     * value renders no layout.
     */
    private int calendarMode;
    /**
     * Yi entry to highlight; setLuckYiJi moves it to the front when the day's yi text contains it.
     */
    private String currentYiFilter;
    /**
     * Created in initView and registered only while the card is attached to a window.
     */
    private ApplicationManager.MonthChangeListener monthListener;

    /**
     * Reused buffer for the week text; each user empties it right after setting the text.
     */
    private StringBuilder weekTextBuilder = new StringBuilder();

    /**
     * Inflation and binding happen here, so every bound view exists once the constructor returns.
     */
    public LifeTimeLineAlmanacWeatherCard(Context context, boolean name) {
        super(context);
        initView(name);
    }

    /**
     * Inflates, binds, reads today's date, builds shared drawables and arrays, wires click
     * listeners and reads the starting mode and filter; it sets up views only and renders no data.
     */
    public void initView(boolean name) {
        context = getContext();
        // Inflates into this view as the root, so the layout's views become children of the card.
        LayoutInflater.from(getContext()).inflate(R.layout.life_timeline_almanac_weather, this);
        // Must follow inflation; before it every @BindView field is null.
        ButterKnife.bind(this, this);
        // Today's date is captured once here and used only as a fallback for missing date fields.
        // Date comparisons read the clock again.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDate = calendar.get(Calendar.DATE);

        nongLiManager = new CnNongLiManager();

        // Rounded 2dp tag shape with a 1px border and white fill, shared by the ad tag and count
        // views.
        tagBackground = new GradientDrawable();
        tagBackground.setCornerRadius(CalendarUtils.dipToPx(context, 2));
        tagBackground.setStroke(1, context.getResources().getColor(R.color.color_bcccf3));
        tagBackground.setColor(Color.WHITE);

        // Needs mImageView bound, so it runs after ButterKnife.bind.
        updateImageSize();

        // The icon font is needed for the glyph that may prefix the lunar date.
        mTvTimeNongli.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "iconfont.ttf"));
        mTvTimeNongli.setTextColor(ThemeColors.accentColor);
        mLifeLuckNlTxt.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "iconfont.ttf"));
        mLifeLuckNlTxt.setTextColor(ThemeColors.accentColor);
        mLifeWeatherNlTxt.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "iconfont.ttf"));
        mLifeMoonNlTxt.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "iconfont.ttf"));

        // Index order must match enviromentLevels, since both are read with the same level.
        int[] aqiBackgroundRes ={
                R.drawable.aqi_bg_1,
                R.drawable.aqi_bg_2,
                R.drawable.aqi_bg_3,
                R.drawable.aqi_bg_4,
                R.drawable.aqi_bg_5,
                R.drawable.aqi_bg_6
        };
        aqiBackgrounds = aqiBackgroundRes;
        enviromentLevels = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);

        // This card handles all of these clicks in onClick, dispatching on view id or Integer tag.
        mLayoutWeather.setOnClickListener(this);
        mLayoutAlmanac.setOnClickListener(this);
        mBelowAdLayout.setOnClickListener(this);
        mRlDel.setOnClickListener(this);
        mIvEmpty.setOnClickListener(this);

        mLifeAlmanacImg.setOnClickListener(this);
        mLifeAlmanacChangeImg.setOnClickListener(this);
        mLifeAlmanacLayout.setOnClickListener(this);
        mLifeLuckLayout.setOnClickListener(this);
        mLifeWeatherLayout.setOnClickListener(this);
        mLifeWeatherNlTxt.setOnClickListener(this);
        mLifeWeatherWeekTxt.setOnClickListener(this);
        mLifeWeatherYiJiTxt.setOnClickListener(this);
        mLifeMoonLayout.setOnClickListener(this);
        mLifeMoonNlTxt.setOnClickListener(this);
        mLifeMoonYjTxt.setOnClickListener(this);
        mLifeMoonWeekTxt.setOnClickListener(this);
        mLifeLuckJqTxt.setOnClickListener(this);
        // Both temperature views animate only once each, as set by setAnimOnce.
        mTvTemp.setAnimOnce(true);
        mLifeWeatherTempTxt.setAnimOnce(true);

        // Starting mode and yi filter come from the repository; setCalendarMode and
        // setCurrentYiFilter replace them later.
        calendarMode = AlmanacRepository.getCalendarMode();
        currentYiFilter = AlmanacRepository.getDayYi();

        // Re-renders the last data only when a refresh is requested and data has already been set.
        // It is heard while the card is in a window.
        monthListener = new ApplicationManager.MonthChangeListener() {
            @Override
            public void onMonthChanged(boolean needRefresh, int month, int year) {
                if (needRefresh && jsonData != null) {
                    setData(jsonData);
                }
            }
        };

    }

    /**
     * 更新广告图片尺寸，宽：高 = 7：3
     */
    private void updateImageSize(){
        // The width is the screen width minus 36dp, split in three, then scaled by 0.762. The
        // height follows from the 7:3 ratio. For example, 1080px at density 3 gives (1080 - 108) /
        // 3 * 0.762 = 246 wide and 246 * 3 / 7 = 105 high.
        int viewW = (int)((ThemeColors.screenWidth - CalendarUtils.dipToPx(context,36))/3*0.762);
        // The layout params must be RelativeLayout.LayoutParams; they are changed in place and
        // take effect when the view is next laid out.
        RelativeLayout.LayoutParams imgLayoutParam= (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        imgLayoutParam.width = viewW;
        imgLayoutParam.height = viewW*3/7;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateImageSize();
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with onDetachedFromWindow, so month-change refreshes reach only attached cards.
        super.onAttachedToWindow();
        ApplicationManager.getInstance().addMonthListener(monthListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same listener instance added in onAttachedToWindow.
        ApplicationManager.getInstance().removeMonthListener(monthListener);
    }

    /**
     * Changing the mode re-renders the whole card from the last data.
     */
    public void setCalendarMode(int mode) {
        // Stored even before data arrives; the first setData then uses this mode.
        calendarMode = mode;
        if (jsonData != null) {
            setData(jsonData);
        }
    }

    /**
     * Only the yi/ji text depends on the filter, so only that part is redone.
     */
    public void setCurrentYiFilter(String currentYiFilter) {
        this.currentYiFilter = currentYiFilter;
        if (jsonData != null) {
            // setLuckYiJi uses the selected date from the last render and writes the luck views
            // even when another mode is showing.
            setLuckYiJi();
        }
    }

    /**
     * The JSON is kept before rendering so mode, filter and month changes can re-render it. Any
     * exception hides the whole card. An unknown mode changes no layout but still refreshes the ad
     * row.
     */
    public void setData(JSONObject json) {
        try {
            // Stored before dispatch, so a later re-render replays exactly this object.
            jsonData = json;
            if (calendarMode == 1) {
                setTraditionData(json);
            } else if (calendarMode == 2) {
                setWeatherData(json);
            } else if (calendarMode == 3) {
                setAlmanacData(json);
            } else if (calendarMode == 4) {
                setLuckData(json);
            } else if (calendarMode == 5) {
                setMoonData(json);
            }
            // Runs after the mode setter, so the ad row updates for every mode, including unknown
            // ones.
            updateAdVisibility();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            setVisibility(GONE);
        }
    }

    /**
     * The ad row and its divider stay hidden whenever sync is valid or ads are disabled,
     * regardless of the JSON.
     */
    private void updateAdVisibility() {
        // When sync is valid or ads are blocked the ad JSON is never read, so no ad loads and no
        // user info migration runs.
        boolean isSyncValid = AppInfoManager.getInstance().isSyncValid();
        if (isSyncValid || CalendarUtils.isAdBlocked()) {
            mBelowAdLayout.setVisibility(GONE);
            mLine.setVisibility(GONE);
        }else{
            // Before the first setData there is no JSON, so the ad row keeps its current state.
            if (jsonData != null) {
                // A missing "isToday" counts as today, which also triggers the user info migration
                // in setBelowAd.
                boolean isToday = jsonData.optBoolean("isToday", true);
                setBelowAd(jsonData.optJSONObject("ad"),isToday);
            }
        }
    }

    /**
     * Mode 1 renders the almanac half first and then the weather half, because the weather half
     * needs the selected date the almanac half sets.
     */
    private void setTraditionData(JSONObject json) {
        try {
            setVisibility(View.VISIBLE);
            mLifeLuckLayout.setVisibility(View.GONE);
            mLifeWeatherLayout.setVisibility(View.GONE);
            mLifeAlmanacLayout.setVisibility(View.GONE);
            mLifeMoonLayout.setVisibility(View.GONE);

            // Only the weather container is forced visible here; setHuangLiData decides the
            // almanac half's visibility.
            mCsWeather.setVisibility(VISIBLE);

            // Both ids default to -1 when absent.
            almanacId = json.optInt("almanac_id", -1);
            weatherId = json.optInt("weather_id", -1);
            JSONObject huanliJson = json.optJSONObject("almanac");
            // This must run before loadWeatherData. It sets selectedYear, selectedMonth and
            // selectedDate, which loadWeatherData compares with today to choose between current
            // and forecast weather.
            setHuangLiData(huanliJson);
            loadWeatherData();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            setVisibility(View.GONE);
        }
    }

    /**
     * Mode 2 shows lunar date, week and weather for the selected date in one layout.
     */
    private void setWeatherData(JSONObject json) {
        try {
            setVisibility(View.VISIBLE);
            mLifeLuckLayout.setVisibility(View.GONE);
            mCsWeather.setVisibility(View.GONE);
            mLifeAlmanacLayout.setVisibility(View.GONE);
            mLifeMoonLayout.setVisibility(View.GONE);

            mLifeWeatherLayout.setVisibility(View.VISIBLE);
            JSONObject huanliJson = json.optJSONObject("almanac");
            // A missing "almanac" object makes these calls throw, and the catch hides the card.
            // Missing date fields fall back to the date captured at construction.
            selectedYear = huanliJson.optInt("year", currentYear);
            selectedMonth = huanliJson.optInt("month", currentMonth);
            selectedDate = huanliJson.optInt("date", currentDate);
            // Weather comes from shared app state, not from the card JSON; showWeatherInfo handles
            // a null value.
            weatherData = ApplicationManager.getInstance().getWeatherInfo();
            showWeatherInfo(selectedYear, selectedMonth, selectedDate);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            setVisibility(View.GONE);
        }
    }

    /**
     * Mode 3 shows the zodiac fortune for the selected date.
     */
    private void setAlmanacData(JSONObject json) {
        try {
            setVisibility(View.VISIBLE);
            mLifeLuckLayout.setVisibility(View.GONE);
            mCsWeather.setVisibility(View.GONE);
            mLifeWeatherLayout.setVisibility(View.GONE);
            mLifeMoonLayout.setVisibility(View.GONE);

            mLifeAlmanacLayout.setVisibility(View.VISIBLE);
            JSONObject huanliJson = json.optJSONObject("almanac");
            selectedYear = huanliJson.optInt("year", currentYear);
            selectedMonth = huanliJson.optInt("month", currentMonth);
            selectedDate = huanliJson.optInt("date", currentDate);
            // Runs after the date is set because the almanac map key and the fallback zodiac index
            // both use it.
            setAlmanacContent();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            setVisibility(View.GONE);
        }
    }

    /**
     * Also run by setAstroIndex after a successful load, reusing the date from the last render.
     */
    private void setAlmanacContent() {
        try {
            AppSettings settings = AppSettings.getInstance(ApplicationManager.appContext);
            String tempIndex = settings.getThirdCustomText();
            // Prefers the saved zodiac index. Empty or non-numeric text falls back to the zodiac
            // index of the selected date. An index outside zodiacIcons throws and is caught below,
            // leaving the views as they were.
            if (!StringUtils.isEmptyOrNull(tempIndex)) {
                try {
                    astroIndex = Integer.parseInt(tempIndex);
                } catch (Exception e) {
                    astroIndex = CalendarUtils.getAstroIndex(selectedMonth, selectedDate);
                }
            } else {
                astroIndex = CalendarUtils.getAstroIndex(selectedMonth, selectedDate);
            }
            mLifeAlmanacImg.setImageResource(AlmanacUtils.zodiacIcons[astroIndex]);
            // Shared map filled elsewhere; a null or empty map, or no entry for the key, shows the
            // empty state.
            Map<String, AlmanacListBean.AlmanacBean> almanacMap = ApplicationManager.getInstance().getAlmanacMap();
            // The key is the year followed by the padded month and day. For example, 2024-03-05
            // looks up "20240305".
            String key = selectedYear + CalendarUtils.formatTwoDigits(selectedMonth) + CalendarUtils.formatTwoDigits(selectedDate);
            if (almanacMap != null && !almanacMap.isEmpty() && almanacMap.get(key) != null) {
                AlmanacListBean.AlmanacBean almanacBean = almanacMap.get(key);
                mLifeAlmanacEmptyTxt.setVisibility(View.GONE);
                // Each optional field shows its title and value together, or hides both when the
                // text is empty or null.
                if (!StringUtils.isEmptyOrNull(almanacBean.match_star_sign_name)) {
                    mLifeAlmanacMatchTitleTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacMatchContentTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacMatchContentTxt.setText(almanacBean.match_star_sign_name);
                } else {
                    mLifeAlmanacMatchTitleTxt.setVisibility(View.GONE);
                    mLifeAlmanacMatchContentTxt.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmptyOrNull(almanacBean.luck_color)) {
                    mLifeAlmanacColorTitleTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacColorTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacColorTxt.setText(almanacBean.luck_color);
                } else {
                    mLifeAlmanacColorTitleTxt.setVisibility(View.GONE);
                    mLifeAlmanacColorTxt.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmptyOrNull(almanacBean.luck_num)) {
                    mLifeAlmanacNumTitleTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacNumTxt.setVisibility(View.VISIBLE);
                    mLifeAlmanacNumTxt.setText(almanacBean.luck_num);
                } else {
                    mLifeAlmanacNumTitleTxt.setVisibility(View.GONE);
                    mLifeAlmanacNumTxt.setVisibility(View.GONE);
                }

                // The rating progress is index_total doubled. For example, 3 sets progress 6.
                mLifeAlmanacYsBar.setProgress(almanacBean.index_total * 2);
                mLifeAlmanacYsBar.setVisibility(View.VISIBLE);
                mLifeAlmanacYsTitleTxt.setVisibility(View.VISIBLE);

                if (!StringUtils.isEmptyOrNull(almanacBean.best_desc)) {
                    mLifeAlmanacBestTxt.setText(almanacBean.best_desc);
                    mLifeAlmanacBestTxt.setVisibility(View.VISIBLE);
                } else {
                    mLifeAlmanacBestTxt.setVisibility(View.GONE);
                }
            } else {
                // Hides every detail row and shows only the empty text.
                mLifeAlmanacMatchTitleTxt.setVisibility(View.GONE);
                mLifeAlmanacMatchContentTxt.setVisibility(View.GONE);
                mLifeAlmanacYsTitleTxt.setVisibility(View.GONE);
                mLifeAlmanacYsBar.setVisibility(View.GONE);
                mLifeAlmanacEmptyTxt.setVisibility(View.VISIBLE);
                mLifeAlmanacBestTxt.setVisibility(View.GONE);
                mLifeAlmanacColorTitleTxt.setVisibility(View.GONE);
                mLifeAlmanacColorTxt.setVisibility(View.GONE);
                mLifeAlmanacNumTitleTxt.setVisibility(View.GONE);
                mLifeAlmanacNumTxt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Mode 4 shows lunar date, week, yi/ji and festivals.
     */
    private void setLuckData(JSONObject json) {
        try {
            setVisibility(View.VISIBLE);
            mCsWeather.setVisibility(View.GONE);
            mLifeWeatherLayout.setVisibility(View.GONE);
            mLifeAlmanacLayout.setVisibility(View.GONE);
            mLifeMoonLayout.setVisibility(View.GONE);

            mLifeLuckLayout.setVisibility(View.VISIBLE);
            JSONObject huanliJson = json.optJSONObject("almanac");
            // A missing "almanac" object throws inside setLuckViewData, whose own catch logs it;
            // the card then stays visible with its earlier text.
            setLuckViewData(huanliJson);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            setVisibility(View.GONE);
        }
    }

    /**
     * Mode 5 shows lunar date, week and moon phase times.
     */
    private void setMoonData(JSONObject json) {
        try {
            setVisibility(View.VISIBLE);
            mCsWeather.setVisibility(View.GONE);
            mLifeWeatherLayout.setVisibility(View.GONE);
            mLifeAlmanacLayout.setVisibility(View.GONE);
            mLifeMoonLayout.setVisibility(View.VISIBLE);
            mLifeLuckLayout.setVisibility(View.GONE);
            JSONObject huanliJson = json.optJSONObject("almanac");
            selectedYear = huanliJson.optInt("year", currentYear);
            selectedMonth = huanliJson.optInt("month", currentMonth);
            selectedDate = huanliJson.optInt("date", currentDate);
            weatherData = ApplicationManager.getInstance().getWeatherInfo();
            // Weather info must be read first because showMoonInfo takes moon data from it.
            showMoonInfo(selectedYear, selectedMonth, selectedDate);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            setVisibility(View.GONE);
        }
    }

    private void showMoonInfo(int year, int month, int date) {
        try {
            long l[] = nongLiManager.calGongliToNongli(year, month, date);
            // In the conversion result, l[1] and l[2] are the 1-based lunar month and day, so 1 is
            // subtracted to index the name tables. When l[6] is 1, a glyph prefix is added that
            // only renders with the iconfont.ttf typeface set in initView.
            String nongliDescStr = (l[6] == 1 ? "\ue699" : "") + LunarNameTables.monthNames[(int) l[1] - 1] + LunarNameTables.dayNames[(int) l[2] - 1];
            mLifeMoonNlTxt.setText(nongliDescStr);

            // weekTextBuilder is shared by every layout and must be emptied after each setText so
            // the next caller starts from an empty buffer.
            weekTextBuilder.append(context.getString(R.string.str_rank_di)).append(CalendarUtils.formatTwoDigits(getWeekOfYear(selectedYear, selectedMonth, selectedDate))).append(context.getString(R.string.str_week)).append("  ").append(NoteTextHelper.getWeekdayName(selectedYear, selectedMonth, selectedDate, true));
            mLifeMoonWeekTxt.setText(weekTextBuilder);
            weekTextBuilder.delete(0, weekTextBuilder.length());

            boolean showMoon = false;
            if (weatherData == null || weatherData.moonPhases == null) {
                setVisibility(View.GONE);
            }
            // The moon list is indexed by date through weatherData, just as the forecast list is
            // indexed by indexOfDay.
            int index = weatherData.findMoonIndex(year, month, date);
            // Moon data shows only for today or later dates whose index falls inside moonList.
            if (isPastDate(year, month, date) || index < 0 || index >=
                    weatherData.moonPhases.size()) {
                showMoon = false;
            } else {
                showMoon = true;
            }
            if (showMoon) {
                mLifeMoonTimeLayout.setVisibility(View.VISIBLE);
                mLifeMoonEmptyTxt.setVisibility(View.GONE);
                mLifeMoonTypeTxt.setVisibility(View.VISIBLE);
                WeatherMoonBean moonBean = weatherData.moonPhases.get(index);
                // Stored for the moon layout click, which opens a detail dialog for this entry.
                this.moonBean = moonBean;
                mLifeMoonTypeTxt.setText(moonBean.name);
                // Rise and set times are formatted into string resources that take one argument
                // each.
                mLifeMoonStartTimeTxt.setText(context.getString(R
                        .string.weather_moon_start_time_title, moonBean.rise_time));
                mLifeMoonEndTimeTxt.setText(context.getString(R.string.weather_moon_end_time_title, moonBean.fall_time));
                // A flag of -1 labels the time as yesterday and any other non-zero flag as
                // tomorrow. 0 hides the label.
                if (moonBean.rise_time_flag != 0) {
                    mLifeMoonStartDayTxt.setVisibility(View.VISIBLE);
                    if (moonBean.rise_time_flag == -1) {
                        mLifeMoonStartDayTxt.setText(R.string.calendar_moon_yesterday);
                    } else {
                        mLifeMoonStartDayTxt.setText(R.string.calendar_moon_tomorrow);
                    }
                } else {
                    mLifeMoonStartDayTxt.setVisibility(View.GONE);
                }

                if (moonBean.fall_time_flag != 0) {
                    mLifeMoonEndDayTxt.setVisibility(View.VISIBLE);
                    if (moonBean.fall_time_flag == -1) {
                        mLifeMoonEndDayTxt.setText(R.string.calendar_moon_yesterday);
                    } else {
                        mLifeMoonEndDayTxt.setText(R.string.calendar_moon_tomorrow);
                    }
                } else {
                    mLifeMoonEndDayTxt.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE keeps the time area's space so the layout does not shift between dates
                // with and without data.
                mLifeMoonTimeLayout.setVisibility(View.INVISIBLE);
                mLifeMoonTypeTxt.setVisibility(View.GONE);
                mLifeMoonEmptyTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /** The page came to the front: the weather shows what the app holds now. */
    public void start() {
        loadWeatherData();
    }

    /**
     * 加载天气数据
     */
    private void loadWeatherData() {
        // Event and card params are set on every load; the card id is whatever setTraditionData
        // last read.
        mLayoutWeather.setEventParams(-10000, 1, 0);
        mLayoutWeather.setCardParams(weatherId, "");
        weatherData = ApplicationManager.getInstance().getWeatherInfo();
        if (weatherData != null) {
            // The clock is read fresh, so a card left open past midnight switches from live to
            // forecast weather on its next load.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            MLog.d("Current date is [" + currentYear + "-" + currentMonth + "-" + currentDay + "]; Select date is [" + selectedYear + "-" + selectedMonth + "-" + selectedDate + "]");

            // Today gets the live temperature, AQI and icon. Any other date gets the forecast
            // range, or only the city when no forecast exists.
            if (currentYear == selectedYear && currentMonth == selectedMonth && currentDay == selectedDate) {
                setTodayWeather(currentYear, currentMonth, currentDay);
            } else {
                setFutureWeather(selectedYear, selectedMonth, selectedDate);
            }
        } else {
            // No weather info at all: show the empty image and hide both the weather views and the
            // city-only views.
            mIvEmpty.setVisibility(View.VISIBLE);
            mIvEmpty.setImageResource(R.drawable.weather_emptystate);
            mFutureNoTempImg.setVisibility(View.GONE);
            mFutureNoTempTxt.setVisibility(View.GONE);
            setWeatherVisibility(View.GONE);
        }
    }


    /**
     * Fills the mode-1 weather views for today: AQI from live air quality, the clamped live
     * temperature, today's range, and a name and icon.
     */
    private void setTodayWeather(int year, int month, int day) {
        // With no daily forecast this returns without touching the views, so they keep whatever
        // was shown before.
        if (weatherData == null || weatherData.forecast15 == null || weatherData.forecast15.isEmpty()) {
            return;
        }
        setWeatherVisibility(View.VISIBLE);
        this.mFutureTempTxt.setVisibility(View.GONE);
        mIvEmpty.setVisibility(View.GONE);
        mFutureNoTempTxt.setVisibility(View.GONE);
        mFutureNoTempImg.setVisibility(View.GONE);

        // Live air quality is preferred here; future days use the per-day AQI through setAqiView.
        if (weatherData.airQuality != null && weatherData.airQuality.aqi != null) {
            mTvAqi.setVisibility(View.VISIBLE);
            // Unparseable AQI text stays 0, which maps to the first level. The raw text is still
            // shown.
            int aqi = 0;
            try {
                aqi = Integer.parseInt(weatherData.airQuality.aqi);
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
            int level = getAqiLevel(aqi);
            mTvAqi.setBackgroundResource(aqiBackgrounds[level]);
            mTvAqi.setText(weatherData.airQuality.aqi + enviromentLevels[level]);
        } else {
            mTvAqi.setVisibility(View.GONE);
        }

        mTvLocation.setText(weatherData.city);
        // indexOfDay returns the forecast slot for the date; values outside 0 to size-1 mean no
        // entry.
        int index = weatherData.indexOfDay(year, month, day);
        if (index > -1 && index < weatherData.forecast15.size()) {
            WeatherDay weatherDay = weatherData.forecast15.get(index);
            // For example, live 30 with a high of 28 shows 28; live 10 with a high of 28 and a low
            // of 15 shows 15. The low is parsed only when the live value is not above the high. If
            // the live text fails to parse, 0 is shown; if the high fails, the parsed live value
            // is shown unclamped.
            int temp = 0;

            //根据最高温，最低温，当前温度校准显示温度（解决当前温度超出最高温，最低温问题）
            try {
                temp = Integer.parseInt(weatherData.temp);
                int highTemp = Integer.parseInt(weatherDay.high);
                if (temp > highTemp) {
                    temp = highTemp;
                } else {
                    int lowTemp = Integer.parseInt(weatherDay.low);
                    if (temp < lowTemp) {
                        temp = lowTemp;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            String du = context.getString(R.string.du);
            // The count always starts at 0, so a value of -3 counts down from 0.
            mTvTemp.setRange(0, temp);
            // Temperatures beyond ±5 animate for 1000 ms, smaller ones for 500 ms. The count
            // always starts at 0.
            mTvTemp.setDuration(Math.abs(temp) > 5 ? 1000 : 500);
            mTvTemp.start();


            mTvHighLowTemp.setText(weatherDay.high + du + "/" + weatherDay.low + du);
            int iconId = 0;
            // Day or night decides the forecast name and type used when there is no live
            // description, and it is passed to the icon lookup.
            boolean daytime = CalendarUtils.isDaytime(weatherDay);
            String weatherName = "";
            // A live description wins over the forecast name, and the live weather type then picks
            // the icon.
            if (!TextUtils.isEmpty(weatherData.desc)) {
                weatherName = weatherData.desc;
                iconId = IconResources.getWeatherIconIndex(
                        weatherData.weatherType,
                        weatherData.desc,
                        daytime);
            } else {
                if (daytime) {
                    weatherName = weatherDay.dayWeather;
                } else {
                    weatherName = weatherDay.nightWeather;
                }
                iconId = IconResources.getWeatherIconIndex(
                        daytime ? weatherDay.dayType : weatherDay.nightType,
                        weatherName,
                        daytime);

            }

            mTvWeather.setText(weatherName);
            // The lookup result indexes the small icon table, so it must stay within
            // weatherIconsSmall.
            mIvWeather.setImageResource(IconResources.weatherIconsSmall[iconId]);

        } else {
            // Today has no forecast slot: only the city is shown with the no-temperature image,
            // and the weather views are hidden.
            mFutureNoTempTxt.setText(weatherData.city);
            mFutureNoTempTxt.setVisibility(View.VISIBLE);
            mFutureNoTempImg.setVisibility(View.VISIBLE);
            mIvEmpty.setVisibility(View.GONE);
            mIvEmpty.setImageResource(R.drawable.weather_emptystate);
            setWeatherVisibility(View.GONE);
        }
    }

    /**
     * Fills the mode-1 weather views for a date other than today with its forecast range, AQI,
     * city and daytime name.
     */
    private void setFutureWeather(int year, int month, int day) {
        if (weatherData == null || weatherData.forecast15 == null || weatherData.forecast15.isEmpty()) {
            return;
        }

        int index = weatherData.indexOfDay(year, month, day);
        if (index > -1 && index < weatherData.forecast15.size()) {
            WeatherDay weatherDay = weatherData.forecast15.get(index);
            setWeatherVisibility(View.VISIBLE);
            this.mFutureTempTxt.setVisibility(View.VISIBLE);
            // The live temperature and its unit are hidden because the range text replaces them.
            mTvTemp.setVisibility(View.GONE);
            mIvEmpty.setVisibility(View.GONE);
            mCurrentTempDuTxt.setVisibility(View.GONE);
            // Cleared because the range already appears in mFutureTempTxt.
            mTvHighLowTemp.setText("");
            mFutureNoTempTxt.setVisibility(View.GONE);
            mFutureNoTempImg.setVisibility(View.GONE);

            // High and low go through String.valueOf, so a null value shows as the text "null".
            mFutureTempTxt.setText(context.getString(R.string.weather_temp_range_title, String.valueOf(weatherDay.high), String.valueOf(weatherDay.low)));
            // Per-day AQI is turned into text and a background by IconResources, not by
            // getAqiLevel.
            if (!TextUtils.isEmpty(weatherDay.aqi)) {
                mTvAqi.setVisibility(View.VISIBLE);
                setAqiView(mTvAqi, weatherDay.aqi);
            } else {
                mTvAqi.setVisibility(View.GONE);
            }
            mTvLocation.setText(weatherData.city);

            // The icon changes only when a day name exists; otherwise the previous icon stays. It
            // is looked up with daytime false.
            if (!TextUtils.isEmpty(weatherDay.dayWeather)) {
                int resId = IconResources.getWeatherIconIndex(weatherDay.dayType, weatherDay.dayWeather, false);
                mIvWeather.setImageResource(IconResources.weatherIconsSmall[resId]);
            }
            mTvWeather.setText(weatherDay.dayWeather);
        } else {
            MLog.d("Select date has no weather info, so just show city info");
            setWeatherVisibility(View.GONE);
            this.mFutureTempTxt.setVisibility(View.GONE);
            mFutureNoTempTxt.setVisibility(View.VISIBLE);
            mFutureNoTempImg.setVisibility(View.VISIBLE);
            mFutureNoTempTxt.setText(weatherData.city);
        }
    }

    /**
     * Compares calendar days only, by parsing both dates as "yyyyMMdd". A parse failure counts as
     * not past, so the data is shown.
     */
    private boolean isPastDate(int year,int month,int day){
        try {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Both strings are built the same way, so the parsed times compare one calendar day
            // with another, ignoring the time of day.
            String todayStr = CalendarUtils.formatTwoDigits(currentYear)+CalendarUtils.formatTwoDigits(currentMonth)+CalendarUtils.formatTwoDigits(currentDay);
            String selectedStr = CalendarUtils.formatTwoDigits(year)+CalendarUtils.formatTwoDigits(month)+CalendarUtils.formatTwoDigits(day);
            long todayTime = DateUtil.parseTime(todayStr,"yyyyMMdd");
            long selectedTime = DateUtil.parseTime(selectedStr,"yyyyMMdd");
            return (selectedTime<todayTime);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * AQI bands map to indexes into aqiBackgrounds, which has six entries, and enviromentLevels:
     * ≤50→0, ≤100→1, ≤150→2, ≤200→3, ≤300→4, ≤500→5. Values above 500 fall back to 0, as do
     * negatives.
     */
    private int getAqiLevel(int minAqi){
        int level = 0;
        // For example, 120 fails the 50 and 100 checks and returns 2; 501 passes no check and
        // keeps 0.
        if (minAqi <= 50) {
            level = 0;
        } else if (minAqi <= 100) {
            level = 1;
        } else if (minAqi <= 150) {
            level = 2;
        } else if (minAqi <= 200) {
            level = 3;
        } else if (minAqi <= 300) {
            level = 4;
        } else if (minAqi <= 500) {
            level = 5;
        }
        return level;
    }

    /**
     * Mode 2 renderer: lunar date and week always show, then weather shows for today, a forecast
     * range shows for future dates, or an empty state with a tip shows.
     */
    private void showWeatherInfo(int year, int month, int day) {
        try {
            long l[] = nongLiManager.calGongliToNongli(year, month, day);
            // Same lunar text as the other modes, using the icon-font prefix set in initView.
            String nongliDescStr = (l[6] == 1 ? "\ue699" : "") + LunarNameTables.monthNames[(int) l[1] - 1] + LunarNameTables.dayNames[(int) l[2] - 1];

            mLifeWeatherNlTxt.setText(nongliDescStr);

            weekTextBuilder.append(context.getString(R.string.str_rank_di)).append(CalendarUtils.formatTwoDigits(getWeekOfYear(selectedYear, selectedMonth, selectedDate))).append(context.getString(R.string.str_week)).append("  ").append(NoteTextHelper.getWeekdayName(selectedYear, selectedMonth, selectedDate, true));
            mLifeWeatherWeekTxt.setText(weekTextBuilder);
            weekTextBuilder.delete(0, weekTextBuilder.length());
            // Without any forecast only the empty image is shown, and the remaining weather views
            // keep their earlier content.
            if (weatherData == null || weatherData.forecast15 == null || weatherData.forecast15.isEmpty()) {
                mLifeWeatherEmptyImg.setVisibility(View.VISIBLE);
                mLifeWeatherSectionTempTxt.setVisibility(View.GONE);
                mLifeWeatherAqiTxt.setVisibility(View.GONE);
                return;
            }
            // Today is read from the clock again, not from the date captured at construction.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            boolean isToday = false;
            if (year == currentYear && month == currentMonth && day == currentDay) {
                isToday = true;
            } else {
                isToday = false;
            }
            int index = weatherData.indexOfDay(year, month, day);
            boolean showWeatherInfo = false;
            // Weather shows only for today or later dates that have an entry in dayList. Past
            // dates always get the empty state.
            if (isPastDate(year,month,day) || index < 0 || index >= weatherData.forecast15.size()) {
                showWeatherInfo = false;
            } else {
                showWeatherInfo = true;
            }
            if (showWeatherInfo) {
                mLifeWeatherEmptyImg.setVisibility(View.GONE);
                // Today: live temperature, live AQI and the live description when present.
                if (isToday) {
                    mLifeWeatherTempTxt.setVisibility(View.VISIBLE);
                    mLifeWeatherTempDuTxt.setVisibility(View.VISIBLE);
                    mLifeWeatherFutureTempTxt.setVisibility(View.GONE);
                    if (weatherData.airQuality != null && weatherData.airQuality.aqi != null) {
                        int aqi = 0;
                        try {
                            aqi = Integer.parseInt(weatherData.airQuality.aqi);
                        } catch (Exception e) {
                            MLog.e(e.getMessage());
                        }
                        int level = getAqiLevel(aqi);
                        mLifeWeatherAqiTxt.setVisibility(View.VISIBLE);
                        mLifeWeatherAqiTxt.setBackgroundResource(aqiBackgrounds[level]);
                        mLifeWeatherAqiTxt.setText(weatherData.airQuality.aqi + enviromentLevels[level]);
                    } else {
                        mLifeWeatherAqiTxt.setVisibility(View.GONE);
                    }
                    // The clamp below follows the same rule as setTodayWeather, applied to this
                    // layout's views.
                    WeatherDay weatherDay = weatherData.forecast15.get(index);
                    int temp = 0;

                    //根据最高温，最低温，当前温度校准显示温度（解决当前温度超出最高温，最低温问题）
                    try {
                        temp = Integer.parseInt(weatherData.temp);
                        int highTemp = Integer.parseInt(weatherDay.high);
                        if (temp > highTemp) {
                            temp = highTemp;
                        } else {
                            int lowTemp = Integer.parseInt(weatherDay.low);
                            if (temp < lowTemp) {
                                temp = lowTemp;
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    String du = context.getString(R.string.du);
                    // Width depends on the character count of the clamped value. "7" takes the
                    // 50px minimum, while "12" or "-3" take the 96px minimum.
                    if (String.valueOf(temp).length() > 1) {
                        mLifeWeatherTempTxt.setMinimumWidth(ApplicationManager.appContext.getResources().getDimensionPixelSize(R.dimen.common_len_96px));
                    } else {
                        mLifeWeatherTempTxt.setMinimumWidth(ApplicationManager.appContext.getResources().getDimensionPixelSize(R.dimen.common_len_50px));
                    }

                    mLifeWeatherTempTxt.setRange(0, temp);
                    mLifeWeatherTempTxt.setDuration(Math.abs(temp) > 5 ? 1000 : 500);
                    mLifeWeatherTempTxt.start();
                    // The high and low range is shown beside the live temperature only for today.
                    mLifeWeatherSectionTempTxt.setText(weatherDay.high + du + "/" + weatherDay.low + du);
                    mLifeWeatherSectionTempTxt.setVisibility(View.VISIBLE);
                    boolean daytime = CalendarUtils.isDaytime(weatherDay);
                    mLifeWeatherDescTxt.setText(daytime ? weatherDay.dayWeather : weatherDay.nightWeather);
                    // An empty or null city falls back to a generic string resource.
                    mLifeWeatherLocationTxt.setText(StringUtils.isEmptyOrNull(weatherData.city) ?
                            ApplicationManager.appContext.getString(R.string.calendar_weather_know) : weatherData.city);

                    String weatherName = "";
                    int weatherIndex = 0;
                    if (!TextUtils.isEmpty(weatherData.desc)) {
                        weatherName = weatherData.desc;
                        weatherIndex = IconResources.getWeatherIconIndex(
                                weatherData.weatherType,
                                weatherData.desc,
                                daytime);
                    } else {
                        if (daytime) {
                            weatherName = weatherDay.dayWeather;
                        } else {
                            weatherName = weatherDay.nightWeather;
                        }
                        weatherIndex = IconResources.getWeatherIconIndex(
                                daytime ? weatherDay.dayType : weatherDay.nightType,
                                weatherName,
                                daytime);

                    }

                    mLifeWeatherTypeTxt.setText(weatherName);
                    mLifeWeatherTypeTxt.setTextColor(ContextCompat.getColor(ApplicationManager.appContext, R.color.color_4b7ee0));
                    // Same icon lookup as mode 1 but drawn from the large icon table.
                    mLifeWeatherImg.setImageResource(IconResources.weatherIconsLarge[weatherIndex]);
                } else {
                    // Future date: the range text replaces the live temperature, and the per-day
                    // AQI is used.
                    mLifeWeatherFutureTempTxt.setVisibility(View.VISIBLE);
                    mLifeWeatherTempTxt.setVisibility(View.GONE);
                    mLifeWeatherTempDuTxt.setVisibility(View.GONE);
                    WeatherDay weatherDay = weatherData.forecast15.get(index);
                    mLifeWeatherSectionTempTxt.setVisibility(View.GONE);
                    mLifeWeatherFutureTempTxt.setText(context.getString(R.string.weather_temp_range_title, String.valueOf(weatherDay.high), String.valueOf(weatherDay.low)));
                    if (!TextUtils.isEmpty(weatherDay.aqi)) {
                        mLifeWeatherAqiTxt.setVisibility(View.VISIBLE);
                        setAqiView(mLifeWeatherAqiTxt, weatherDay.aqi);
                    } else {
                        mLifeWeatherAqiTxt.setVisibility(View.GONE);
                    }
                    boolean daytime = CalendarUtils.isDaytime(weatherDay);
                    mLifeWeatherDescTxt.setText(daytime ? weatherDay.dayWeather : weatherDay.nightWeather);
                    mLifeWeatherLocationTxt.setText(StringUtils.isEmptyOrNull(weatherData.city) ?
                            ApplicationManager.appContext.getString(R.string.calendar_weather_know) : weatherData.city);

                    if (!TextUtils.isEmpty(weatherDay.dayWeather)) {
                        // Unlike setFutureWeather, this lookup passes the actual daytime flag.
                        int resId = IconResources.getWeatherIconIndex(weatherDay.dayType, weatherDay.dayWeather, daytime);
                        mLifeWeatherImg.setImageResource(IconResources.weatherIconsLarge[resId]);
                    }
                    mLifeWeatherTypeTxt.setText(weatherDay.dayWeather);
                    mLifeWeatherTypeTxt.setTextColor(ContextCompat.getColor(ApplicationManager.appContext, R.color.color_4b7ee0));
                }
            } else {
                mLifeWeatherEmptyImg.setVisibility(View.VISIBLE);
                mLifeWeatherTempTxt.setVisibility(View.GONE);
                mLifeWeatherTempDuTxt.setVisibility(View.GONE);
                mLifeWeatherFutureTempTxt.setVisibility(View.GONE);
                // Empty state: placeholder icon, an empty label in a darker colour, and a rotating
                // tip instead of the description.
                mLifeWeatherImg.setImageResource(R.drawable.home_icon_tianqi_kong);
                mLifeWeatherSectionTempTxt.setVisibility(View.GONE);
                mLifeWeatherAqiTxt.setVisibility(View.GONE);
                mLifeWeatherTypeTxt.setText(R.string.calendar_weather_empty);
                mLifeWeatherTypeTxt.setTextColor(ContextCompat.getColor(ApplicationManager.appContext, R.color.color_2b2b2b));

                String desc[] = ApplicationManager.appContext.getResources().getStringArray(R.array.weather_notice_list);
                // The day of month picks a tip cyclically, so the array needs at least eight
                // entries. For example, date 13 gives index 5.
                mLifeWeatherDescTxt.setText(desc[selectedDate % 8]);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Text and background both come from the AQI state string, so the two always match.
     */
    private void setAqiView(TextView view, String state) {
        view.setText(IconResources.getAqiText(context, state));
        view.setBackgroundResource(IconResources.getAqiBackground(state));
    }

    /**
     * Only children tagged "weather" are toggled. The empty-state views are driven separately.
     */
    void setWeatherVisibility(int visibility) {
        int count = mCsWeather.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mCsWeather.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof String && TextUtils.equals((String) tag, "weather")) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Week 1 is the week containing January 1, because the minimal days is 1. The week starts on
     * Sunday when setting thirty-four is 0, otherwise on Monday. Returns 0 if the calendar throws.
     */
    private int getWeekOfYear(int year, int month, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The setting is read on every call, so changing it changes the next rendered week
            // number.
            calendar.setFirstDayOfWeek(AppSettings.getInstance(context).getSettingThirtyFour() == 0 ? Calendar.SUNDAY : Calendar.MONDAY);
            calendar.setMinimalDaysInFirstWeek(1);
            // Calendar months are zero-based, hence month - 1; the default lenient calendar rolls
            // out-of-range days into the next month.
            calendar.set(year, month - 1, day);
            return calendar.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Mode 1 almanac half: lunar date, solar term, relative-day week text and festivals, or
     * fallback cyclical text.
     */
    private void setHuangLiData(JSONObject json) {
        try {
            // A null "almanac" hides only this half; the selected date then keeps its earlier
            // value for the weather half.
            if (json != null) {
                mLayoutAlmanac.setVisibility(View.VISIBLE);
                mLayoutAlmanac.setEventParams(-10000, 1, 0);
                mLayoutAlmanac.setCardParams(almanacId, "");

                // The date is set here first, because the lunar text, week text, tags and the
                // later weather load all use it.
                selectedYear = json.optInt("year", currentYear);
                selectedMonth = json.optInt("month", currentMonth);
                selectedDate = json.optInt("date", currentDate);
                JSONObject jsonTemp = new JSONObject();
                jsonTemp.put("card_id", almanacId);

                // The same conversion result also feeds the cyclical fallback text further down.
                long l[] = nongLiManager.calGongliToNongli(selectedYear, selectedMonth, selectedDate);
                String nongliDescStr = (l[6] == 1 ? "\ue699" : "") + LunarNameTables.monthNames[(int) l[1] - 1] + LunarNameTables.dayNames[(int) l[2] - 1];
                mTvTimeNongli.setText(nongliDescStr);

                // A solar term shows its chip; otherwise the chip is hidden and its old tag is
                // left unused.
                String jieQi = json.optString("jieQi", "");
                if (!TextUtils.isEmpty(jieQi)) {
                    mFlJieqi.setVisibility(View.VISIBLE);
                    mTvJieqi.setText(jieQi);
                    // onClick treats an Integer tag as a festival id, so this tag routes the tap
                    // to the festival detail page.
                    mFlJieqi.setTag(FestivalIdUtils.getSolarTermId(selectedYear, selectedMonth, selectedDate));
                    mFlJieqi.setOnClickListener(this);
                } else {
                    mFlJieqi.setVisibility(View.GONE);
                }


                // The selected date keeps the current time of day, so the difference is close to
                // whole days. For past dates, half a day is added before dividing so truncation
                // still lands on the whole-day count. For example, yesterday gives (86,400,000 +
                // 43,200,000) / 86,400,000 = 1, and today gives 0, which adds no suffix.
                Calendar currentCalendar = Calendar.getInstance();
                long now = currentCalendar.getTimeInMillis();
                currentCalendar.set(selectedYear, selectedMonth - 1, selectedDate);
                long currentSelect = currentCalendar.getTimeInMillis();
                long time = currentSelect - now;
                int days = 0;
                if (time < 0) {  //如果选择日期在当前日前
                    long adjustedTime = now + DateUtils.DAY_IN_MILLIS / 2;
                    days = (int) ((adjustedTime - currentSelect) / DateUtils.DAY_IN_MILLIS);
                } else {
                    // A future date truncates toward zero, so less than a full day ahead counts as
                    // 0 and adds no suffix.
                    days = (int) (time / DateUtils.DAY_IN_MILLIS);
                }
                // Stays null when days is 0, so today's week text has no suffix.
                String tian = null;
                if (days != 0) {
                    if (time < 0) {
                        tian = days + getResources().getString(R.string.tianqian);
                    } else {
                        tian = days + getResources().getString(R.string.tianhou);
                    }
                }

                // Single space before the weekday here; the other modes use two.
                weekTextBuilder.append(context.getString(R.string.str_rank_di)).append(CalendarUtils.formatTwoDigits(getWeekOfYear(selectedYear, selectedMonth, selectedDate))).append(context.getString(R.string.str_week)).append(" ").append(NoteTextHelper.getWeekdayName(selectedYear, selectedMonth, selectedDate, true));
                if (!TextUtils.isEmpty(tian)) {
                    weekTextBuilder.append(" ").append(tian);
                }
                mTvWeek.setText(weekTextBuilder);
                weekTextBuilder.delete(0, weekTextBuilder.length());

                // Cleared first so repeated calls do not stack festival views.
                mLlFestival.removeAllViews();
                // Festivals take priority over jiuOrFu, which takes priority over the cyclical
                // fallback.
                JSONArray jieRi = json.optJSONArray("jieRi");
                if (jieRi != null && jieRi.length() > 0) {
                    mLlFestival.setVisibility(View.VISIBLE);
                    mTvFestival.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = CalendarUtils.dipToPx(context, 8);
                    for (int i = 0; i < jieRi.length(); i++) {
                        JSONObject festivalJson = jieRi.optJSONObject(i);
                        if (null != festivalJson) {
                            String festival = festivalJson.optString("title", "");
                            if (TextUtils.isEmpty(festival)) {
                                continue;
                            }
                            // Entries without an "id" carry 0, which onClick still treats as a
                            // festival id.
                            int dateId = festivalJson.optInt("id", 0);
                            View child = createFestivalView(festival);
                            // With more than two festivals, one listener opens a chooser over the
                            // whole array for both the row and each child. With two or fewer, each
                            // child carries its own id as an Integer tag and is routed through
                            // onClick.
                            if (jieRi.length() > 2) {
                                FestivalClickListener listener = new FestivalClickListener(jieRi);
                                mLlFestival.setOnClickListener(listener);
                                child.setOnClickListener(listener);
                            } else {
                                child.setTag(dateId);
                                mLlFestival.setOnClickListener(null);
                                child.setOnClickListener(this);
                            }

                            // The first festival gets no left margin. Later ones are spaced 8dp
                            // apart.
                            if (i == 0) {
                                mLlFestival.addView(child);
                            } else {
                                mLlFestival.addView(child, lp);
                            }
                        }
                    }
                } else {
                    mLlFestival.setVisibility(View.GONE);
                    mTvFestival.setVisibility(View.VISIBLE);
                    // jiuOrFu text is clickable through a month tag; the cyclical fallback gets no
                    // new tag or listener.
                    String jiuOrFu = json.optString("jiuOrFu", "");
                    if (!TextUtils.isEmpty(jiuOrFu)) {
                        mTvFestival.setText(jiuOrFu);
                        // The month tag is used the same way by onClick when it is an Integer.
                        mTvFestival.setTag(FestivalIdUtils.getMonthTag(selectedMonth));
                        mTvFestival.setOnClickListener(this);
                    } else {
                        // With no festival and no jiuOrFu text, this falls back to the cyclical
                        // year, month and day from l[3], l[4] and l[5], plus the zodiac animal for
                        // l[0].
                        String nianShengQiao = nongLiManager.AnimalsYear((int) l[0]);
                        String nianGan = nongLiManager.cyclicalm((int) l[3]) + context.getString(R.string.str_year);
                        String gongliDescStr = nianGan + " " + nongLiManager.cyclicalm((int) l[4]) + context.getString(R.string.str_month) + " " + nongLiManager.cyclicalm((int) l[5]) + context.getString(R.string.str_day) + "[" + "\u5C5E" + nianShengQiao + "]";
                        mTvFestival.setText(gongliDescStr);
                    }
                }
            } else {
                mLayoutAlmanac.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mLayoutAlmanac.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without a parent. Spacing comes from the params passed to addView.
     */
    private View createFestivalView(String festival) {
        View view = LayoutInflater.from(context).inflate(R.layout.life_timeline_almanac_jieri, null);
        TextView tvFestival = (TextView) view.findViewById(R.id.tv_jieri);
        tvFestival.setText(festival);
        return view;
    }

    /**
     * Mode 4 content: lunar date, week, yi/ji, solar term and festivals for the date in the given
     * almanac JSON.
     */
    private void setLuckViewData(JSONObject json) {
        try {
            selectedYear = json.optInt("year", currentYear);
            selectedMonth = json.optInt("month", currentMonth);
            selectedDate = json.optInt("date", currentDate);
            long l[] = nongLiManager.calGongliToNongli(selectedYear, selectedMonth, selectedDate);
            String nongliDescStr = (l[6] == 1 ? "\ue699" : "") + LunarNameTables.monthNames[(int) l[1] - 1] + LunarNameTables.dayNames[(int) l[2] - 1];
            mLifeLuckNlTxt.setText(nongliDescStr);

            weekTextBuilder.append(context.getString(R.string.str_rank_di)).append(CalendarUtils.formatTwoDigits(getWeekOfYear(selectedYear, selectedMonth, selectedDate))).append(context.getString(R.string.str_week)).append("  ").append(NoteTextHelper.getWeekdayName(selectedYear, selectedMonth, selectedDate, true));
            mLifeLuckWeekTxt.setText(weekTextBuilder);
            weekTextBuilder.delete(0, weekTextBuilder.length());

            // Runs after the selected date is set, since setLuckYiJi converts that date.
            setLuckYiJi();

            String jieQi = json.optString("jieQi", "");
            if (!StringUtils.isEmptyOrNull(jieQi)) {
                mLifeLuckJqLayout.setVisibility(View.VISIBLE);
                mLifeLuckJqTxt.setText(jieQi);
                mLifeLuckJqTxt.setTag(FestivalIdUtils.getSolarTermId(selectedYear, selectedMonth, selectedDate));
                mLifeLuckJqTxt.setOnClickListener(this);
            } else {
                mLifeLuckJqLayout.setVisibility(View.GONE);
                // Clearing the listener keeps a hidden chip from reacting to an earlier solar
                // term.
                mLifeLuckJqTxt.setOnClickListener(null);
            }
            JSONArray jieRi = json.optJSONArray("jieRi");
            if (jieRi != null && jieRi.length() > 0) {
                // Cleared only when new festivals arrive. Otherwise the row is hidden instead.
                mLifeLuckFesLayout.removeAllViews();
                mLifeLuckFesLayout.setVisibility(View.VISIBLE);
                mLifeLuckFestivalTxt.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = CalendarUtils.dipToPx(context, 8);
                for (int i = 0; i < jieRi.length(); i++) {
                    JSONObject festivalJson = jieRi.optJSONObject(i);
                    if (null != festivalJson) {
                        String festival = festivalJson.optString("title", "");
                        if (TextUtils.isEmpty(festival)) {
                            continue;
                        }
                        int dateId = festivalJson.optInt("id", 0);
                        View child = createFestivalView(festival);
                        // Same rule as setHuangLiData: more than two festivals use the chooser,
                        // two or fewer use per-child Integer tags.
                        if (jieRi.length() > 2) {
                            FestivalClickListener listener = new FestivalClickListener(jieRi);
                            mLifeLuckFesLayout.setOnClickListener(listener);
                            child.setOnClickListener(listener);
                        } else {
                            mLifeLuckFesLayout.setOnClickListener(null);
                            child.setTag(dateId);
                            child.setOnClickListener(this);
                        }

                        if (i == 0) {
                            mLifeLuckFesLayout.addView(child);
                        } else {
                            mLifeLuckFesLayout.addView(child, lp);
                        }
                    }
                }
            } else {
                mLifeLuckFesLayout.setVisibility(View.GONE);
                mLifeLuckFestivalTxt.setVisibility(View.VISIBLE);
                String jiuOrFu = json.optString("jiuOrFu", "");
                // Unlike mode 1, this text gets no tag or listener, so it is not clickable in mode
                // 4.
                if (!TextUtils.isEmpty(jiuOrFu)) {
                    mLifeLuckFestivalTxt.setText(jiuOrFu);
                } else {
                    String nianShengQiao = nongLiManager.AnimalsYear((int) l[0]);
                    String nianGan = nongLiManager.cyclicalm((int) l[3]) + context.getString(R.string.str_year);
                    String gongliDescStr = nianGan + " " + nongLiManager.cyclicalm((int) l[4]) + context.getString(R.string.str_month) + " " + nongLiManager.cyclicalm((int) l[5]) + context.getString(R.string.str_day) + "[" + "\u5C5E" + nianShengQiao + "]";
                    mLifeLuckFestivalTxt.setText(gongliDescStr);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Click handler for festival rows with more than two entries. The dialog is created once and
     * reused, each click replaces its options with this listener's array, and the chosen festival's
     * id is sent as "dataId".
     */
    public class FestivalClickListener implements View.OnClickListener {

        /**
         * The array whose options are shown on each click; it is the full "jieRi" array, including
         * entries without titles.
         */
        JSONArray festivals;

        public FestivalClickListener(JSONArray festivals) {
            this.festivals = festivals;
        }

        @Override
        public void onClick(View v) {
            if (festivalDialog == null) {
                festivalDialog = new OptionListDialog(context);
                festivalDialog.setOptionSelectListener(new OptionListDialog.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        // The extras match those built by onClick, with the id read from the
                        // chosen position; a missing object or id sends 0.
                        Intent intent = new Intent(context, FestivalDetailWebActivity.class);
                        intent.putExtra("year", selectedYear);
                        intent.putExtra("month", selectedMonth);
                        intent.putExtra("date", selectedDate);
                        JSONObject chosen = festivals.optJSONObject(position);
                        intent.putExtra("dataId", chosen != null ? chosen.optInt("id", 0) : 0);
                        context.startActivity(intent);
                    }
                });
            }

            // Options are replaced on every click, so the dialog lists this listener's array.
            festivalDialog.setOptions(festivals);
            festivalDialog.show();
        }
    }

    private void setLuckYiJi() {
        try {
            // The yi and ji entries are looked up by l[4] and l[5] from the lunar conversion, not
            // by the solar date.
            long l[] = nongLiManager.calGongliToNongli(selectedYear, selectedMonth, selectedDate);
            // The entry is fetched fresh on every call; if it is null, reading its fields throws
            // and the catch leaves both texts unchanged.
            AlmanacDay day = AlmanacDatabase.getInstance(ApplicationManager.appContext).getAlmanacDay((int) l[4], (int) l[5], ApplicationManager.appContext);
            String yi = day.yi;
            String ji = day.ji;
            if (!StringUtils.isEmptyOrNull(yi)) {
                // Split on single spaces, so doubled spaces produce empty entries that still take
                // one of the three slots.
                String[] y = yi.split(" ");

                if (y.length > 0) {
                    // This is a substring check on the whole text. When the filter occurs, it is
                    // moved to the front, followed by the entries at positions 1 and 2 that differ
                    // from it. For example, "A B C D" with filter "C" gives "C B ", and the entry
                    // at position 0 is never kept in this branch.
                    if (yi.contains(currentYiFilter)) {
                        yi = currentYiFilter + " ";
                        for (int i = 1; i < 3; i++) {
                            if (i < y.length) {
                                if (!StringUtils.isEqual(y[i], currentYiFilter)) {
                                    yi += y[i] + " ";
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Without the filter, the first three entries are kept. For example, "A B
                        // C D" with filter "X" gives "A B C ". Each entry keeps a trailing space.
                        yi = "";
                        for (int i = 0; i < 3; i++) {
                            if (i < y.length) {
                                if (!StringUtils.isEqual(y[i], currentYiFilter)) {
                                    yi += y[i] + " ";
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                // The result keeps a trailing space, matching the ji text.
                mLifeLuckYiTxt.setText(yi);
            } else {
                // Empty or null yi shows the no-data string.
                mLifeLuckYiTxt.setText(ApplicationManager.appContext.getString(R.string.noData));
            }
            if (!StringUtils.isEmptyOrNull(ji)) {
                String[] j = ji.split(" ");
                // Starts as the full text, though a split result always has at least one element,
                // so the loop below rebuilds it.
                String jiStr = ji;
                if (j.length > 0) {
                    jiStr = "";
                    // Ji is limited to the first three space-separated entries, each followed by a
                    // space. For example, "A B C D" gives "A B C ".
                    for (int i = 0; i < 3 && i < j.length; i++) {
                        jiStr = jiStr + j[i] + " ";
                    }
                }
                mLifeLuckJiTxt.setText(jiStr);
            } else {
                mLifeLuckJiTxt.setText(ApplicationManager.appContext.getString(R.string.noData));
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The ad is shown only while the cache for its item id under "HuangliAd" is within 12 hours
     * (43,200,000 ms). Otherwise it is hidden. The user info migration below runs for today
     * whether or not an ad shows.
     */
    private void setBelowAd(JSONObject adJson,boolean showToday) {
        try {
            if (adJson != null) {
                // optString returns an empty string when the key is absent, and that id is passed
                // to the cache check.
                String adItemId = adJson.optString("almanac_below_ad_item_id");
                // 12 * 60 * 60 * 1000 = 43,200,000 ms.
                if (AdCacheChecker.isCacheValid(context, adItemId, "HuangliAd", 12 * 60 * 60 * 1000)) {
                    JSONObject belowAdJson = adJson.optJSONObject("almanac_below_ad");
                    setBelowAdViewData(belowAdJson);
                } else {
                    setBelowAdViewData(null);
                }
            } else {
                // No "ad" object hides the row, but the migration below still runs for today.
                setBelowAdViewData(null);
            }

            if(showToday){
                // Called on every render for today; saveHuangliUserInfo itself returns early once
                // the old value is cleared.
                saveHuangliUserInfo();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Binds one ad item: sets up tracking params and the close button, then either requests a
     * "gdt" ad or fills title, tag and image from the item, and finally sets the count text.
     */
    private void setBelowAdViewData(JSONObject dataObj) {
        try {
            if (dataObj != null) {
                mLine.setVisibility(View.VISIBLE);
                mBelowAdLayout.setVisibility(View.VISIBLE);
                LifeCardBean cardBean = new LifeCardBean();
                // The parser fills cardBean.items; only items.get(0) is used below.
                cardBean.parse(dataObj, true);
                mImgGdt.setVisibility(View.GONE);
                // Only the first parsed item is used. An empty item list throws here, and the
                // catch hides the ad row.
                adItem = cardBean.items.get(0);
                long itemId = adItem.id;
                // Event params are a JSON string with the card id and, when an ad bean exists, its
                // ad type.
                JSONObject adInfoObj = new JSONObject();
                adInfoObj.put("card_id", cardBean.id);
                if (adItem.adBean != null) {
                    adInfoObj.put("sdk_type", adItem.adBean.getAdType());
                }

                String event_params = adInfoObj.toString();
                // Item id, a fixed 1 and the item's display type are handed to the layout for its
                // event reporting.
                mBelowAdLayout.setEventParams(itemId, 1, adItem.displayType);
                mBelowAdLayout.setPosInfo(adItem.posId, "", event_params);
                mBelowAdLayout.setCardParams(cardBean.id, "");

                // showClose 0 keeps the close button's space but hides it (INVISIBLE rather than
                // GONE).
                mRlDel.setVisibility(adItem.showClose == 0 ? View.INVISIBLE : View.VISIBLE);
                // Ads from "gdt" are filled asynchronously through onLoaded and setAdContent.
                // Other sources are bound immediately from the item. The cast requires the context
                // to be an Activity; any other context throws, and the catch hides the ad.
                if (adItem.source.equals("gdt")) {
                    if (adViewManager == null) {
                        adViewManager = AdManager.getInstance((Activity) context);
                    }
                    // This card is the load listener, so results arrive in onLoaded, which binds
                    // them through setAdContent.
                    adViewManager.loadAd(adItem.adBean, this, adItem.adUnitId, adItem.adRequestId, adItem.adPlacement, 0);
                } else {
                    // Download items get the tag on the shared tagBackground; others hide the tag.
                    if (adItem.downloadType == 1) {
                        mTvType.setVisibility(View.VISIBLE);
                        mTvType.setText(R.string.app_download);
                        mTvType.setTextColor(context.getResources().getColor(R.color.color_bcccf3));
                        mTvType.setBackgroundDrawable(tagBackground);
                    } else {
                        mTvType.setVisibility(View.GONE);
                    }
                    mTvTitle.setText(adItem.title);
                    // With no image URL the image is INVISIBLE, keeping its sized slot.
                    if(adItem.imageUrls != null && adItem.imageUrls.size() >0){
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.loadImage(adItem.imageUrls.get(0), -1);
                    }else{
                        mImageView.setVisibility(View.INVISIBLE);
                    }
                }

                // Count text wins over the numeric view count.
                if (!TextUtils.isEmpty(adItem.countText)) {
                    mTvCount.setVisibility(View.VISIBLE);
                    mTvCount.setText(adItem.countText);
                    // Counts of up to two characters render as a small bordered tag. Longer text
                    // renders as plain grey text with no background. Both branches cast the layout
                    // params, so the count view must sit in a LinearLayout.
                    if (adItem.countText.length() <= 2) {
                        mTvCount.setTextColor(context.getResources().getColor(R.color.color_bcccf3));
                        mTvCount.setBackgroundDrawable(tagBackground);
                        mTvCount.setTextSize(9);
                        ((LinearLayout.LayoutParams) mTvCount.getLayoutParams()).height = CalendarUtils.dipToPx(context, 12);
                        mTvCount.setPadding(CalendarUtils.dipToPx(context, 2), 0, CalendarUtils.dipToPx(context, 2), 0);
                    } else {
                        mTvCount.setTextColor(context.getResources().getColor(R.color.color_cecece));
                        mTvCount.setBackgroundDrawable(null);
                        mTvCount.setTextSize(11);
                        ((LinearLayout.LayoutParams) mTvCount.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
                        mTvCount.setPadding(0, 0, 0, 0);
                    }
                } else {
                    // Without count text, a positive view count is shown formatted. Zero or below
                    // hides the count.
                    if (adItem.viewCount > 0) {
                        mTvCount.setVisibility(View.VISIBLE);
                        // The count is passed as a long to CalendarUtils.formatCount and inserted
                        // into a string resource.
                        mTvCount.setText(context.getString(R.string.str_tag_see_num, CalendarUtils.formatCount((long) adItem.viewCount)));
                    } else {
                        mTvCount.setVisibility(View.GONE);
                    }
                }
            } else {
                mLine.setVisibility(View.GONE);
                mBelowAdLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mLine.setVisibility(View.GONE);
            mBelowAdLayout.setVisibility(View.GONE);
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void onClick(View v) {
        // Any clicked view carrying an Integer tag is treated as a festival id and opens the
        // detail page before the id switch runs. Views handled in the switch must therefore not
        // hold an Integer tag.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int id = (int) v.getTag();
            Intent intent = new Intent(context, FestivalDetailWebActivity.class);
            intent.putExtra("year", selectedYear);
            intent.putExtra("month", selectedMonth);
            intent.putExtra("date", selectedDate);
            intent.putExtra("dataId", id);
            context.startActivity(intent);
        } else {
            int id = v.getId();
            switch (id) {
                // Sends the selected date, the home flag and the mode-1 card id to the almanac
                // screen.
                case R.id.layout_almanac:
                    mLayoutAlmanac.reportCardClick();
                    Intent huangliIntent = new Intent();
                    huangliIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    huangliIntent.putExtra("year", selectedYear);
                    huangliIntent.putExtra("month", selectedMonth);
                    huangliIntent.putExtra("date", selectedDate);
                    huangliIntent.putExtra("isFromHome", true);
                    huangliIntent.putExtra("md", 1);
                    huangliIntent.putExtra("c_id", almanacId);
                    huangliIntent.putExtra("pos", "");
                    CalendarUtils.startAlmanacActivity(context, huangliIntent);
                    break;
                case R.id.below_ad_layout: //广告图片点击事件
                    // No item bound yet, so nothing to open.
                    if (adItem == null) {
                        return;
                    }
                    // "gdt" clicks go to the ad manager only when both the manager and a loaded
                    // bean exist; otherwise the tap does nothing.
                    if (adItem.source.equals("gdt")) {
                        if (adViewManager != null && adItem.adBean != null) {
                            adViewManager.clickAd(adItem.adBean, mBelowAdLayout);
                        }
                    } else {
                        // Downloads open directly on "WIFI" and ask for confirmation on any other
                        // network type.
                        if (adItem.downloadType == 1) {
                            String networkType = CalendarUtils.getNetworkType(context);
                            if (networkType.equals("WIFI")) {
                                UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                                mBelowAdLayout.openLifeItem(adItem);
                            } else {
                                showDownloadDialog();
                            }
                        } else {
                            UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                            mBelowAdLayout.openLifeItem(adItem);
                        }
                    }
                    break;
                case R.id.rl_del: //关闭按钮点击事件
                    // Logged-in users with sync enabled close the ad directly. Everyone else sees
                    // the VIP guide, and the ad closes only when that dialog's close callback
                    // fires.
                    if (AccountUtils.isLoggedIn(context) && AppInfoManager.getInstance().isSyncEnabled()) {
                        UmengEventHelper.onFeedInfiniteStart(context, "tag", "damnClick");
                        if (adItem != null) {
                            AdEventTracker.trackEvent("close", adItem.id, 1, 0, "-3.1", "");
                            mBelowAdLayout.setVisibility(View.GONE);
                            mLine.setVisibility(View.GONE);
                        }
                    } else {
                        VipGuideDialog vipGuideDialog = new VipGuideDialog(context, 0);
                        vipGuideDialog.setEventIds(-10, 57);
                        vipGuideDialog.setVipFrom("rili");
                        vipGuideDialog.setOnCloseListener(() -> {
                            UmengEventHelper.onFeedInfiniteStart(context, "tag", "damnClick");
                            if (adItem != null) {
                                AdEventTracker.trackEvent("close", adItem.id, 1, 0, "-3.1", "");
                                mBelowAdLayout.setVisibility(View.GONE);
                                mLine.setVisibility(View.GONE);
                            }
                        });
                        vipGuideDialog.show();
                    }
                    break;

                // These views all open the almanac screen for the selected date with the same
                // extras as the mode-1 almanac layout.
                case R.id.life_weather_yj_txt:
                case R.id.life_weather_nl_txt:
                case R.id.life_weather_week_txt:
                case R.id.life_moon_yj_txt:
                case R.id.life_moon_week_txt:
                case R.id.life_moon_nl_txt:
                case R.id.life_luck_layout:
                    huangliIntent = new Intent();
                    huangliIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    huangliIntent.putExtra("year", selectedYear);
                    huangliIntent.putExtra("month", selectedMonth);
                    huangliIntent.putExtra("date", selectedDate);
                    huangliIntent.putExtra("isFromHome", true);
                    huangliIntent.putExtra("md", 1);
                    huangliIntent.putExtra("c_id", almanacId);
                    huangliIntent.putExtra("pos", "");
                    CalendarUtils.startAlmanacActivity(context, huangliIntent);
                    // A click event is logged with an id that depends on which layout's view was
                    // tapped; life_luck_layout logs none.
                    if (id == R.id.life_weather_nl_txt || id == R.id.life_weather_week_txt || id == R.id.life_weather_yj_txt) {
                        AdEventTracker.trackEvent("click", -201, 99, 0, "", "");
                    } else if (id == R.id.life_moon_nl_txt || id == R.id.life_moon_week_txt || id == R.id.life_moon_yj_txt) {
                        AdEventTracker.trackEvent("click", -502, 99, 0, "", "");
                    }
                    break;
                // Opens the weather screen with an empty intent and no extras.
                case R.id.iv_empty:
                case R.id.life_weather_layout:
                    Intent weatherIntent = new Intent();
                    CalendarUtils.startWeatherActivity(context, weatherIntent);
                    break;
                // The mode-1 weather card opens the weather screen with home extras, then reports
                // its card click.
                case R.id.layout_weather:
                    weatherIntent = new Intent();
                    weatherIntent.putExtra("isFromHome", true);
                    weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    weatherIntent.putExtra("md", 1);
                    weatherIntent.putExtra("c_id", -1);
                    weatherIntent.putExtra("pos", "");
                    CalendarUtils.startWeatherActivity(context, weatherIntent);
                    mLayoutWeather.reportCardClick();
                    break;
                case R.id.life_almanac_change_img:
                case R.id.life_almanac_img:
                    if (astroDialog == null) {
                        // The dialog needs the context to be an EFragmentActivity.
                        astroDialog = new AstroDialog((EFragmentActivity) context, new AstroDialog.AstroDialogCallback() {
                            @Override public void onAstroSelect(int itemIndex) {
                                // The chooser's pick goes through setAstroIndex with broadcasting
                                // on.
                                setAstroIndex(itemIndex,true);
                            }
                        });
                    }
                    // The dialog is reused, so the current index is pushed to it before each show.
                    astroDialog.setSelectedIndex(astroIndex);
                    astroDialog.show();
                    AdEventTracker.trackEvent("click", -30, 99, 0, "", "");
                    AdEventTracker.trackEvent("view", -30, 99, 0, "", "");
                    break;
                case R.id.life_moon_layout:
                    // Opens only after showMoonInfo has stored a bean for a displayable date.
                    if(moonBean!=null){
                        MoonDetailDialog moonDetailDialog = new MoonDetailDialog(context);
                        moonDetailDialog.setMoon(moonBean);
                        moonDetailDialog.show();
                        AdEventTracker.trackEvent("click", -501, 99, 0, "", "");
                    }
                    break;
                // Opens the life screen with an empty intent.
                case R.id.life_almanac_layout:
                    Intent almanacIntent = new Intent();
                    CalendarUtils.startLifeActivity(context, almanacIntent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when the index is unchanged. Otherwise it saves the index as text, optionally
     * broadcasts a GridPosition, and re-renders the almanac content only when the request
     * succeeds. A failed request leaves the previous content on screen.
     */
    public void setAstroIndex(int index,boolean isChange) {
        // An unchanged index sends nothing and causes no reload.
        if(astroIndex != index){
            AppSettings settings = AppSettings.getInstance(context);
            // Saved as text; setAlmanacContent reads it back via getThirdCustomText and parses it.
            settings.setThirdCustomText("" + index);
            astroIndex = index;
            if(isChange){
                // Posted on the default event bus only when isChange is true, before the almanac
                // request starts.
                GridPosition gridPosition = new GridPosition(astroIndex, 1);
                EventBus.getDefault().post(gridPosition);
            }
            // The reload asks the repository for the index as a string; the trailing true is
            // passed through unchanged.
            AlmanacRepository.loadAlmanac(String.valueOf(astroIndex), new AlmanacRepository.AlmanacCallback() {
                @Override
                public void onSuccess(AlmanacListBean data) {
                    setAlmanacContent();
                }
                @Override
                public void onFailure() {
                }
            },true);
        }
    }

    @Override
    public void onLoaded(String adUnitId, String adRequestId, AdBean adBean) {
        // A load result arriving with no current ad item is dropped.
        if (adItem != null) {
            adItem.adBean = adBean;
            adItem.adUnitId = adUnitId;
            adItem.adRequestId = adRequestId;

            setAdContent();
        }
    }

    /**
     * adViewManager is created in setBelowAdViewData before loadAd, so it exists whenever this
     * runs from onLoaded. A null bean hides the ad row.
     */
    private void setAdContent() {
        try {
            if (adItem.adBean != null) {
                mBelowAdLayout.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                // The bean is bound to the ad layout using the top and bottom offsets shared
                // through MainDataPagerView.
                adViewManager.bindAdToLayout(adItem.adBean, mBelowAdLayout, MainDataPagerView.cardTopOffset, MainDataPagerView.cardBottomOffset);


                // The description is preferred as the title; the bean title is used only when the
                // description is empty.
                if (TextUtils.isEmpty(adItem.adBean.getDesc())) {
                    mTvTitle.setText(adItem.adBean.getTitle());
                } else {
                    mTvTitle.setText(adItem.adBean.getDesc());
                }

                // Ad type "gdt" shows the badge image; any other type hides it.
                if (adItem.adBean.getAdType().equals("gdt")) {
                    mImgGdt.setVisibility(View.VISIBLE);
                } else {
                    mImgGdt.setVisibility(View.GONE);
                }
                mImageView.setVisibility(View.VISIBLE);
                mImageView.loadImage(adItem.adBean.getImgUrl(), -1);
                // App ads get the download tag on the shared tagBackground, as in the non-"gdt"
                // path.
                if (adItem.adBean.isAPP()) {
                    mTvType.setVisibility(View.VISIBLE);
                    mTvType.setText(R.string.app_download);
                    mTvType.setTextColor(context.getResources().getColor(R.color.color_bcccf3));
                    mTvType.setBackgroundDrawable(tagBackground);
                } else {
                    mTvType.setVisibility(View.GONE);
                }
            } else {
                mLine.setVisibility(View.GONE);
                mBelowAdLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            mLine.setVisibility(View.GONE);
            mBelowAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Migrates old feed info to the new format once. The old value is cleared so later calls skip
     * this. For example, "1990-01-02" becomes "19900102" and "08:30" becomes "0830". Sex defaults
     * to 1 and is stored as text.
     */
    private void saveHuangliUserInfo() {
        try {
            AppPreferences preferences = AppPreferences.getInstance(context);
            String oldUserInfo = preferences.getHuangLiFeedInfo();
            if (!TextUtils.isEmpty(oldUserInfo)) {
                JSONObject oldUserObj = new JSONObject(oldUserInfo);
                String name = oldUserObj.optString("name", "");
                int sex = oldUserObj.optInt("sex", 1);
                String birthDay = oldUserObj.optString("birthday_date", "");
                String birthTime = oldUserObj.optString("birthday_time", "");

                // Clearing the old value first means this block runs at most once per stored
                // value, even if a later step throws.
                preferences.setHuangLiFeedInfo("");

                JSONObject newUserObj = new JSONObject();
                newUserObj.put("avatar", "");
                newUserObj.put("name", name);
                // Sex is written as text, so an old value of 2 becomes "2".
                newUserObj.put("sex", "" + sex);
                newUserObj.put("normal", "0");
                newUserObj.put("birthDate", birthDay.replaceAll("-", ""));
                newUserObj.put("birthTime", birthTime.replaceAll(":", ""));
                preferences.setHuangLiFeedInfoNew(newUserObj.toString());

                // The new JSON is read back from preferences and pushed under the "huangli" key.
                RemoteConfigManager.getInstance().pushConfigValue("huangli", preferences.getHuangLiFeedInfoNew());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Confirmation shown before opening a download item on a network type other than "WIFI"; the
     * first button opens the current item if one is bound, and the second dismisses the dialog.
     */
    private void showDownloadDialog() {
        final NoticeDialog2 dialog = new NoticeDialog2(context);
        dialog.setTitle(R.string.notice2);
        dialog.setMessageRes(R.string.str_downlod_dialog_msg);
        dialog.setFirstButton(context.getString(R.string.str_downlod), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventHelper.onFeedInfiniteStart(context, "read", "postClick");
                if (adItem != null) {
                    mBelowAdLayout.openLifeItem(adItem);
                }
            }
        });
        dialog.setSecondButton(context.getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only these two views use the accent color, matching initView.
     */
    public void refreshTextColor() {
        mTvTimeNongli.setTextColor(ThemeColors.accentColor);

        mLifeLuckNlTxt.setTextColor(ThemeColors.accentColor);

    }

    /**
     * Recomputes ad visibility from the current sync, ad and JSON state.
     */
    public void refreshAdVisibility(boolean isVisible){
        // Same check as after a render: ad visibility is recomputed from sync state, the ad block
        // setting and the stored JSON.
        updateAdVisibility();
    }
}
