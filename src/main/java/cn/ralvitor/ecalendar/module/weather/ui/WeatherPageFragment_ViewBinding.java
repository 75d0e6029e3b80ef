/*
 * Connects the fragment to its inflated layout: each annotated field is looked up by id and cast,
 * page selection on the pager is forwarded to onWeatherPageChange, and the five clickable views
 * forward clicks to onViewClick. The views and listeners are kept in fields so unbind can detach
 * exactly what the constructor attached and then clear the fragment's view fields.
 */
package cn.ralvitor.ecalendar.module.weather.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.component.widget.WeViewPager;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class WeatherPageFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind finds null and throws.
   */
  private WeatherPageFragment target;

  /**
   * The pager and the clickable views are held so unbind can remove their listeners.
   */
  private View viewPagerView;

  /**
   * The same listener instance is kept so unbind can remove it from the pager.
   */
  private ViewPager.OnPageChangeListener viewPagerChangeListener;

  private View cityIndicatorView;

  private View cityTxtView;

  private View emptyImgView;

  private View adLayoutView;

  private View shareImgView;

  public WeatherPageFragment_ViewBinding(final WeatherPageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field and method
    // in the message.
    view = Utils.findRequiredView(source, R.id.weather_view_pager, "field 'mViewPager' and method 'onWeatherPageChange'");
    target.mViewPager = Utils.castView(view, R.id.weather_view_pager, "field 'mViewPager'", WeViewPager.class);
    viewPagerView = view;
    // Only onPageSelected is forwarded; scroll offsets and scroll state changes are ignored, so
    // onWeatherPageChange runs once per page selection.
    viewPagerChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int p1) {
        target.onWeatherPageChange(p1);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(viewPagerChangeListener);
    target.mWeatherImg = Utils.findRequiredViewAsType(source, R.id.weather_bg_img, "field 'mWeatherImg'", ETNetworkImageView.class);
    target.mWeatherBaseImg = Utils.findRequiredViewAsType(source, R.id.weather_base_bg_img, "field 'mWeatherBaseImg'", ETNetworkImageView.class);
    view = Utils.findRequiredView(source, R.id.weather_empty_img, "field 'mWeatherEmptyImg' and method 'onViewClick'");
    target.mWeatherEmptyImg = Utils.castView(view, R.id.weather_empty_img, "field 'mWeatherEmptyImg'", ImageView.class);
    emptyImgView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open
    // AddCityActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weather_share_img, "field 'mWeatherShareTxt' and method 'onViewClick'");
    target.mWeatherShareTxt = Utils.castView(view, R.id.weather_share_img, "field 'mWeatherShareTxt'", ETIconButtonTextView.class);
    shareImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.weather_top_layout, "field 'mTopLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.weather_city_txt, "field 'mWeatherCityTxt' and method 'onViewClick'");
    target.mWeatherCityTxt = Utils.castView(view, R.id.weather_city_txt, "field 'mWeatherCityTxt'", TextView.class);
    cityTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weather_city_indicator, "field 'mCityIndicator' and method 'onViewClick'");
    target.mCityIndicator = Utils.castView(view, R.id.weather_city_indicator, "field 'mCityIndicator'", MagicIndicator.class);
    cityIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weather_ad_layout, "field 'mWeatherAdLayout' and method 'onViewClick'");
    target.mWeatherAdLayout = Utils.castView(view, R.id.weather_ad_layout, "field 'mWeatherAdLayout'", ETADLayout.class);
    adLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mWeatherAdImg = Utils.findRequiredViewAsType(source, R.id.weather_ad_img, "field 'mWeatherAdImg'", ImageView.class);
    target.mWeatherAdPointView = Utils.findRequiredViewAsType(source, R.id.weather_ad_point_view, "field 'mWeatherAdPointView'", CustomCircleView.class);
  }

  /**
   * The target is nulled first so a repeated call fails fast, then every view field is cleared and
   * every listener the constructor added is removed.
   */
  @Override
  public void unbind() {
    WeatherPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mWeatherImg = null;
    target.mWeatherBaseImg = null;
    target.mWeatherEmptyImg = null;
    target.mWeatherShareTxt = null;
    target.mTopLayout = null;
    target.mWeatherCityTxt = null;
    target.mCityIndicator = null;
    target.mWeatherAdLayout = null;
    target.mWeatherAdImg = null;
    target.mWeatherAdPointView = null;

    ((ViewPager) viewPagerView).removeOnPageChangeListener(viewPagerChangeListener);
    viewPagerChangeListener = null;
    viewPagerView = null;
    // Each clickable view gets a null listener so it no longer calls into the fragment.
    emptyImgView.setOnClickListener(null);
    emptyImgView = null;
    shareImgView.setOnClickListener(null);
    shareImgView = null;
    cityTxtView.setOnClickListener(null);
    cityTxtView = null;
    cityIndicatorView.setOnClickListener(null);
    cityIndicatorView = null;
    adLayoutView.setOnClickListener(null);
    adLayoutView = null;
  }
}
