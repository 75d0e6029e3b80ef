/*
 * Looks up the card's views under one inflated root and stores each one in a field of
 * LifeTimeLineAlmanacWeatherCard, then clears those fields again. The constructor resolves every
 * id under source, casts it to the expected widget class and writes it straight into the card.
 * unbind() takes the card reference out of the binding, clears it, and then nulls the same fields
 * in the same order. The binding and the card share only the target reference and the fields the
 * binding writes. The expected call order is one construction with the root view, followed by at
 * most one unbind().
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.astro.wishing.RiseNumberTextView;

/**
 * Binds the card's fields to views found under one source view, then clears them in unbind(). Any
 * field added, removed or renamed here must get the same change in unbind().
 */
public class LifeTimeLineAlmanacWeatherCard_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind(). Null afterwards means the bindings are
     * already cleared.
     */
    private LifeTimeLineAlmanacWeatherCard target;

    /**
     * Every id below is looked up under source, so source must be the inflated card root that
     * contains all of them. Lookups run in field order, section by section.
     */
    public LifeTimeLineAlmanacWeatherCard_ViewBinding(LifeTimeLineAlmanacWeatherCard target, View source) {
        // This is stored before any lookup runs. If a lookup below throws, the constructor never
        // returns, so no caller gets this binding to unbind. Fields assigned before the failing
        // lookup stay set on the card.
        this.target = target;

        // The quoted string names the target field and is passed along as the description of the
        // lookup. ETADLayout has no import, so it resolves in this package.
        target.mLayoutAlmanac = Utils.findRequiredViewAsType(source, R.id.layout_almanac, "field 'mLayoutAlmanac'", ETADLayout.class);
        // This is the second ETADLayout, and mBelowAdLayout is the third. The class argument
        // cannot tell the three apart, so only the id decides which view each field gets.
        target.mLayoutWeather = Utils.findRequiredViewAsType(source, R.id.layout_weather, "field 'mLayoutWeather'", ETADLayout.class);
        target.mTvTimeNongli = Utils.findRequiredViewAsType(source, R.id.tv_time_nongli, "field 'mTvTimeNongli'", TextView.class);
        // Each lookup searches the whole tree under source. The jieqi TextView and the FrameLayout
        // below are therefore found on their own, whatever the nesting between them.
        target.mTvJieqi = Utils.findRequiredViewAsType(source, R.id.tv_jieqi, "field 'mTvJieqi'", TextView.class);
        target.mFlJieqi = Utils.findRequiredViewAsType(source, R.id.fl_jieqi, "field 'mFlJieqi'", FrameLayout.class);
        // In ButterKnife, a missing id and a view of the wrong class both throw
        // IllegalStateException. The quoted field name appears in the message, which shows which
        // binding failed.
        target.mTvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'mTvWeek'", TextView.class);
        target.mTvFestival = Utils.findRequiredViewAsType(source, R.id.tv_festival, "field 'mTvFestival'", TextView.class);
        // This is bound as RiseNumberTextView rather than TextView. The class argument, the
        // field's declared type and the view in the layout must all agree.
        target.mTvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'mTvTemp'", RiseNumberTextView.class);
        // This is a plain TextView, unlike mTvTemp above. Changing it to RiseNumberTextView needs
        // the layout, the field and this class argument changed together.
        target.mTvHighLowTemp = Utils.findRequiredViewAsType(source, R.id.tv_high_low_temp, "field 'mTvHighLowTemp'", TextView.class);
        target.mTvWeather = Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'mTvWeather'", TextView.class);
        // The cast needs the layout view to be an ImageView or a subclass of it. A TextView given
        // the id iv_weather would throw here on construction, not later on use.
        target.mIvWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'mIvWeather'", ImageView.class);
        target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
        target.mTvAqi = Utils.findRequiredViewAsType(source, R.id.tv_aqi, "field 'mTvAqi'", TextView.class);
        // The cast is to the ConstraintLayout imported from android.support.constraint. The layout
        // must inflate that same class, and a ConstraintLayout from another package would fail
        // this cast.
        target.mCsWeather = Utils.findRequiredViewAsType(source, R.id.cs_weather, "field 'mCsWeather'", ConstraintLayout.class);
        // mLine is looked up without a class argument, so the field stays a plain View. In
        // ButterKnife, findRequiredView throws if R.id.line is not under source.
        target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
        // The view must be an ETNetworkCustomView or a subclass, as imported from the manager
        // package. A plain ImageView under R.id.imageView would throw here.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ETNetworkCustomView.class);
        target.mImgGdt = Utils.findRequiredViewAsType(source, R.id.img_gdt, "field 'mImgGdt'", ImageView.class);
        // tv_title, tv_type and tv_count are short, general ids. A lookup returns the first match
        // in the tree under source, so a second view with the same id elsewhere in the card could
        // be bound in its place.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
        target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
        // This must be a RelativeLayout or a subclass. Swapping it for another layout class in the
        // XML needs the field type and this argument changed with it.
        target.mRlDel = Utils.findRequiredViewAsType(source, R.id.rl_del, "field 'mRlDel'", RelativeLayout.class);
        // Bound to the generic id R.id.layout even though the field is named mBelowAdLayout.
        // Renaming either one does not rename the other.
        target.mBelowAdLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'mBelowAdLayout'", ETADLayout.class);
        // The festival LinearLayout and mTvFestival are bound by separate ids. Removing one from
        // the layout breaks only its own lookup.
        target.mLlFestival = Utils.findRequiredViewAsType(source, R.id.ll_festival, "field 'mLlFestival'", LinearLayout.class);
        target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
        // These weather_future_* and tv_du views belong to the weather block above. They come
        // after the ad views only in binding order.
        target.mFutureTempTxt = Utils.findRequiredViewAsType(source, R.id.weather_future_temp_txt, "field 'mFutureTempTxt'", TextView.class);
        // The field name and the id differ here, so searching for mCurrentTempDuTxt will not find
        // tv_du. The two must be renamed separately.
        target.mCurrentTempDuTxt = Utils.findRequiredViewAsType(source, R.id.tv_du, "field 'mCurrentTempDuTxt'", TextView.class);
        target.mFutureNoTempImg = Utils.findRequiredViewAsType(source, R.id.weather_future_no_temp_img, "field 'mFutureNoTempImg'", ImageView.class);
        // This TextView and the image above are two separate required lookups. Both ids must be
        // present even if only one is shown at a time.
        target.mFutureNoTempTxt = Utils.findRequiredViewAsType(source, R.id.weather_future_no_temp_txt, "field 'mFutureNoTempTxt'", TextView.class);
        // From here the ids fall into four prefixed sections: life_luck_, life_weather_,
        // life_almanac_ and life_moon_. Each section ends with its root ConstraintLayout.
        target.mLifeLuckNlTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_nl_txt, "field 'mLifeLuckNlTxt'", TextView.class);
        // Luck section: the first of the four prefixed groups. Every id in it carries the
        // life_luck_ prefix.
        target.mLifeLuckWeekTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_week_txt, "field 'mLifeLuckWeekTxt'", TextView.class);
        target.mLifeLuckFestivalTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_festival_txt, "field 'mLifeLuckFestivalTxt'", TextView.class);
        target.mLifeLuckYiTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_yi_txt, "field 'mLifeLuckYiTxt'", TextView.class);
        target.mLifeLuckJiTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_ji_txt, "field 'mLifeLuckJiTxt'", TextView.class);
        // The jq FrameLayout and its TextView are bound separately, so each id must exist under
        // source on its own.
        target.mLifeLuckJqLayout = Utils.findRequiredViewAsType(source, R.id.life_luck_jq_layout, "field 'mLifeLuckJqLayout'", FrameLayout.class);
        target.mLifeLuckJqTxt = Utils.findRequiredViewAsType(source, R.id.life_luck_jq_txt, "field 'mLifeLuckJqTxt'", TextView.class);
        // The field is spelled Fes, but the id spells out festival. Only the id string decides the
        // lookup.
        target.mLifeLuckFesLayout = Utils.findRequiredViewAsType(source, R.id.life_luck_festival_layout, "field 'mLifeLuckFesLayout'", LinearLayout.class);
        // The section root comes last. Each lookup is independent, so this order only changes
        // which missing id is reported first.
        target.mLifeLuckLayout = Utils.findRequiredViewAsType(source, R.id.life_luck_layout, "field 'mLifeLuckLayout'", ConstraintLayout.class);
        // This is the second RiseNumberTextView, alongside mTvTemp.
        target.mLifeWeatherTempTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_temp_txt, "field 'mLifeWeatherTempTxt'", RiseNumberTextView.class);
        // This du TextView is a plain TextView, while the temperature view above it is a
        // RiseNumberTextView. Each has its own class argument.
        target.mLifeWeatherTempDuTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_temp_du_txt, "field 'mLifeWeatherTempDuTxt'", TextView.class);
        target.mLifeWeatherFutureTempTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_future_temp_txt, "field 'mLifeWeatherFutureTempTxt'", TextView.class);
        target.mLifeWeatherTempLayout = Utils.findRequiredViewAsType(source, R.id.life_weather_temp_layout, "field 'mLifeWeatherTempLayout'", RelativeLayout.class);
        target.mLifeWeatherEmptyImg = Utils.findRequiredViewAsType(source, R.id.life_weather_empty_img, "field 'mLifeWeatherEmptyImg'", ImageView.class);
        target.mLifeWeatherImg = Utils.findRequiredViewAsType(source, R.id.life_weather_img, "field 'mLifeWeatherImg'", ImageView.class);
        // The life_weather_ ids repeat roles from the earlier weather block, such as type,
        // location and aqi. They use different ids, so each group binds to its own views.
        target.mLifeWeatherTypeTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_type_txt, "field 'mLifeWeatherTypeTxt'", TextView.class);
        target.mLifeWeatherSectionTempTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_section_temp_txt, "field 'mLifeWeatherSectionTempTxt'", TextView.class);
        target.mLifeWeatherLocationTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_location_txt, "field 'mLifeWeatherLocationTxt'", TextView.class);
        target.mLifeWeatherAqiTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_aqi_txt, "field 'mLifeWeatherAqiTxt'", TextView.class);
        target.mLifeWeatherDescTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_desc_txt, "field 'mLifeWeatherDescTxt'", TextView.class);
        target.mLifeWeatherNlTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_nl_txt, "field 'mLifeWeatherNlTxt'", TextView.class);
        // The field says YiJi while the id uses yj. Keep them as they stand when searching across
        // the layout and this class.
        target.mLifeWeatherYiJiTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_yj_txt, "field 'mLifeWeatherYiJiTxt'", TextView.class);
        target.mLifeWeatherWeekTxt = Utils.findRequiredViewAsType(source, R.id.life_weather_week_txt, "field 'mLifeWeatherWeekTxt'", TextView.class);
        // Weather section root. It is a ConstraintLayout like the other three section roots.
        target.mLifeWeatherLayout = Utils.findRequiredViewAsType(source, R.id.life_weather_layout, "field 'mLifeWeatherLayout'", ConstraintLayout.class);
        target.mLifeAlmanacImg = Utils.findRequiredViewAsType(source, R.id.life_almanac_img, "field 'mLifeAlmanacImg'", ImageView.class);
        // This is the second ImageView in the almanac section. It is bound by its own id, apart
        // from mLifeAlmanacImg.
        target.mLifeAlmanacChangeImg = Utils.findRequiredViewAsType(source, R.id.life_almanac_change_img, "field 'mLifeAlmanacChangeImg'", ImageView.class);
        target.mLifeAlmanacMatchTitleTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_match_title_txt, "field 'mLifeAlmanacMatchTitleTxt'", TextView.class);
        target.mLifeAlmanacMatchContentTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_match_content_txt, "field 'mLifeAlmanacMatchContentTxt'", TextView.class);
        // The ys title TextView is bound apart from the RatingBar below. Both ids are required.
        target.mLifeAlmanacYsTitleTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_ys_title_txt, "field 'mLifeAlmanacYsTitleTxt'", TextView.class);
        // This is the only RatingBar binding. A layout change to another widget type must change
        // this class argument too.
        target.mLifeAlmanacYsBar = Utils.findRequiredViewAsType(source, R.id.life_almanac_ys_bar, "field 'mLifeAlmanacYsBar'", RatingBar.class);
        target.mLifeAlmanacEmptyTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_empty_txt, "field 'mLifeAlmanacEmptyTxt'", TextView.class);
        target.mLifeAlmanacBestTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_best_txt, "field 'mLifeAlmanacBestTxt'", TextView.class);
        // Each title-and-value pair here, for color and then num, takes two lookups. Dropping a
        // title from the layout breaks construction even if its value view is kept.
        target.mLifeAlmanacColorTitleTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_color_title_txt, "field 'mLifeAlmanacColorTitleTxt'", TextView.class);
        target.mLifeAlmanacColorTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_color_txt, "field 'mLifeAlmanacColorTxt'", TextView.class);
        target.mLifeAlmanacNumTitleTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_num_title_txt, "field 'mLifeAlmanacNumTitleTxt'", TextView.class);
        target.mLifeAlmanacNumTxt = Utils.findRequiredViewAsType(source, R.id.life_almanac_num_txt, "field 'mLifeAlmanacNumTxt'", TextView.class);
        // Almanac section root. All fifteen almanac lookups run before the moon section starts.
        target.mLifeAlmanacLayout = Utils.findRequiredViewAsType(source, R.id.life_almanac_layout, "field 'mLifeAlmanacLayout'", ConstraintLayout.class);
        // Moon section: the last prefixed group. Every id in it carries the life_moon_ prefix.
        target.mLifeMoonNlTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_nl_txt, "field 'mLifeMoonNlTxt'", TextView.class);
        target.mLifeMoonWeekTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_week_txt, "field 'mLifeMoonWeekTxt'", TextView.class);
        target.mLifeMoonYjTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_yj_txt, "field 'mLifeMoonYjTxt'", TextView.class);
        target.mLifeMoonTypeTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_type_txt, "field 'mLifeMoonTypeTxt'", TextView.class);
        target.mLifeMoonEmptyTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_empty_txt, "field 'mLifeMoonEmptyTxt'", TextView.class);
        // The time RelativeLayout is bound as well as the four start and end TextViews after it.
        // Each of the five is a separate required id.
        target.mLifeMoonTimeLayout = Utils.findRequiredViewAsType(source, R.id.life_moon_time_layout, "field 'mLifeMoonTimeLayout'", RelativeLayout.class);
        target.mLifeMoonStartTimeTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_start_time_txt, "field 'mLifeMoonStartTimeTxt'", TextView.class);
        target.mLifeMoonStartDayTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_start_day_txt, "field 'mLifeMoonStartDayTxt'", TextView.class);
        // The end time and end day views mirror the start pair above, and each needs its own id.
        target.mLifeMoonEndTimeTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_end_time_txt, "field 'mLifeMoonEndTimeTxt'", TextView.class);
        target.mLifeMoonEndDayTxt = Utils.findRequiredViewAsType(source, R.id.life_moon_end_day_txt, "field 'mLifeMoonEndDayTxt'", TextView.class);
        // This is the last lookup. Once it returns without throwing, every field of the card
        // listed here holds a view from source.
        target.mLifeMoonLayout = Utils.findRequiredViewAsType(source, R.id.life_moon_layout, "field 'mLifeMoonLayout'", ConstraintLayout.class);
    }

    /**
     * Must be called at most once per binding.
     */
    @Override
    public void unbind() {
        LifeTimeLineAlmanacWeatherCard target = this.target;
        // A second call throws instead of silently doing nothing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The local copy keeps the card reachable for the nulling below. From this point on, the
        // binding itself holds no reference to the card.
        this.target = null;

        // Every field assigned in the constructor is nulled here in the same order. A field left
        // out would keep its view after unbind().
        target.mLayoutAlmanac = null;
        // Nulling does not depend on a field's declared type. ETADLayout, RiseNumberTextView and
        // plain View fields are all cleared the same way.
        target.mLayoutWeather = null;
        target.mTvTimeNongli = null;
        target.mTvJieqi = null;
        target.mFlJieqi = null;
        target.mTvWeek = null;
        target.mTvFestival = null;
        target.mTvTemp = null;
        target.mTvHighLowTemp = null;
        target.mTvWeather = null;
        target.mIvWeather = null;
        target.mTvLocation = null;
        target.mTvAqi = null;
        target.mCsWeather = null;
        // mLine was bound as a plain View without a cast, and it is cleared here like the typed
        // fields.
        target.mLine = null;
        target.mImageView = null;
        target.mImgGdt = null;
        target.mTvTitle = null;
        target.mTvType = null;
        target.mTvCount = null;
        target.mRlDel = null;
        // mBelowAdLayout is cleared by field name. Its unusual id plays no part in unbinding.
        target.mBelowAdLayout = null;
        target.mLlFestival = null;
        target.mIvEmpty = null;
        target.mFutureTempTxt = null;
        target.mCurrentTempDuTxt = null;
        target.mFutureNoTempImg = null;
        target.mFutureNoTempTxt = null;
        // The luck section starts here and follows the constructor's grouping. Each section's root
        // layout is nulled after its children.
        target.mLifeLuckNlTxt = null;
        target.mLifeLuckWeekTxt = null;
        target.mLifeLuckFestivalTxt = null;
        target.mLifeLuckYiTxt = null;
        target.mLifeLuckJiTxt = null;
        target.mLifeLuckJqLayout = null;
        target.mLifeLuckJqTxt = null;
        target.mLifeLuckFesLayout = null;
        target.mLifeLuckLayout = null;
        // The weather section begins here, with the RiseNumberTextView field first, as in the
        // constructor.
        target.mLifeWeatherTempTxt = null;
        target.mLifeWeatherTempDuTxt = null;
        target.mLifeWeatherFutureTempTxt = null;
        target.mLifeWeatherTempLayout = null;
        target.mLifeWeatherEmptyImg = null;
        target.mLifeWeatherImg = null;
        target.mLifeWeatherTypeTxt = null;
        target.mLifeWeatherSectionTempTxt = null;
        target.mLifeWeatherLocationTxt = null;
        target.mLifeWeatherAqiTxt = null;
        target.mLifeWeatherDescTxt = null;
        target.mLifeWeatherNlTxt = null;
        target.mLifeWeatherYiJiTxt = null;
        target.mLifeWeatherWeekTxt = null;
        target.mLifeWeatherLayout = null;
        // The almanac section begins here. Its fifteen fields match the fifteen lookups in the
        // constructor.
        target.mLifeAlmanacImg = null;
        target.mLifeAlmanacChangeImg = null;
        target.mLifeAlmanacMatchTitleTxt = null;
        target.mLifeAlmanacMatchContentTxt = null;
        target.mLifeAlmanacYsTitleTxt = null;
        // The RatingBar field is nulled like the rest. Only its binding depends on its widget
        // class.
        target.mLifeAlmanacYsBar = null;
        target.mLifeAlmanacEmptyTxt = null;
        target.mLifeAlmanacBestTxt = null;
        target.mLifeAlmanacColorTitleTxt = null;
        target.mLifeAlmanacColorTxt = null;
        target.mLifeAlmanacNumTitleTxt = null;
        target.mLifeAlmanacNumTxt = null;
        target.mLifeAlmanacLayout = null;
        // The moon section begins here, the last group cleared.
        target.mLifeMoonNlTxt = null;
        target.mLifeMoonWeekTxt = null;
        target.mLifeMoonYjTxt = null;
        target.mLifeMoonTypeTxt = null;
        target.mLifeMoonEmptyTxt = null;
        target.mLifeMoonTimeLayout = null;
        target.mLifeMoonStartTimeTxt = null;
        target.mLifeMoonStartDayTxt = null;
        target.mLifeMoonEndTimeTxt = null;
        target.mLifeMoonEndDayTxt = null;
        // After this line every field the constructor set is null again. Binding the card a second
        // time needs a new binding object, because this one has given up its target.
        target.mLifeMoonLayout = null;
    }
}
