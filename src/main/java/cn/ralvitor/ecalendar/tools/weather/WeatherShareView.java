/*
 * Builds a standalone weather page for sharing: a city title followed by the today, hourly, index,
 * forecast and moon views, stacked in one vertical layout inside a scroll view. setWeatherData
 * binds one WeatherInfo into all of them. setBlurBackground prepares a blurred copy of a bitmap,
 * and applying it is deferred through the handler to handlerMessage. The scroll view returned by
 * getContentLayout is the part meant to be captured as an image, while getView gives the root to
 * attach to a parent.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.module.weather.component.widget.WeatherMoonLayout;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.view.ETScrollView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WeatherShareView implements ChannelManager.HandlerCallback {
    private ETScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TodayWeatherView overviewView;
    private WeatherHourlyView hourlyView;
    private WeatherIndexView indexView;
    private WeatherForecastListView forecastView;
    private WeatherInfo weatherData;
    private Bitmap blurBitmap;
    private Activity activity;
    private View rootView;
    private WeatherMoonLayout moonLayout;
    private ChannelManager.ChannelHandler handler;

    public WeatherShareView(Activity ctx) {
        this.activity = ctx;
        // The handler routes messages back to handlerMessage on this object, which is how the
        // blurred background gets applied.
        handler = new ChannelManager.ChannelHandler(this);
        initView();
    }

    /**
     * The theme background colour set here shows until a blurred bitmap replaces it; children are
     * added in display order, title first.
     */
    private void initView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.view_weather_share, null);
        }
        scrollView = rootView.findViewById(R.id.et_scrollview);
        contentLayout = rootView.findViewById(R.id.ll_content);
        contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
        overviewView = new TodayWeatherView(activity);
        hourlyView = new WeatherHourlyView(activity);
        indexView = new WeatherIndexView(activity);
        forecastView = new WeatherForecastListView(activity);
        moonLayout = new WeatherMoonLayout(activity);

        titleView = new TextView(activity);
        // The title height of 46 dp is converted to pixels for the layout params.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(activity, 46.0F)));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        titleView.setTextSize(20);
        contentLayout.addView(titleView);
        contentLayout.addView(overviewView.getRootView());
        contentLayout.addView(hourlyView.getView());
        contentLayout.addView(indexView.getView());
        contentLayout.addView(forecastView.getView());
        contentLayout.addView(moonLayout);
    }

    public void setBlurBackground(Bitmap blurMap, String blurKey) {
        try {
            // 有key时模糊图缓存到文件，下次直接读取
            if (!TextUtils.isEmpty(blurKey)){
                // With a key, the file name is the MD5 hex of the key plus "_blur" under the image
                // cache path, so the same key reuses the saved blur instead of scaling and
                // blurring again.
                String nameKey = CalendarUtils.md5Hex(blurKey.getBytes())+"_blur";
                String path = ThemeColors.imageCachePath+nameKey;
                if (BitmapUtils.fileExists(path)){
                    blurBitmap = BitmapFactory.decodeFile(path);
                }else {
                    Bitmap cutBitmap = BitmapUtils.scaleDown(blurMap, 10);
                    blurBitmap = BitmapUtils.blur(cutBitmap, 8, true);
                    BitmapUtils.saveBitmap(blurBitmap,path);
                }
            }else {
                // Without a key, the bitmap is shrunk and blurred on every call and nothing is
                // written to disk.
                Bitmap cutBitmap = BitmapUtils.scaleDown(blurMap, 10);
                blurBitmap = BitmapUtils.blur(cutBitmap, 8, true);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The message is sent from finally, so the background is re-applied even after a
            // failure; after a failure blurBitmap keeps its earlier value, and a cache file that
            // decodes to null leaves it null.
            handler.sendEmptyMessage(4001);
        }
    }

    public void setWeatherData(WeatherInfo info) {
        // A null info is ignored and the child views keep their previous data.
        if (info != null) {
            this.weatherData = info;
            titleView.setText(info.city);
            overviewView.bindWeather(info, true);
            indexView.setData(info);
            hourlyView.setData(info);
            forecastView.setData(info);
            moonLayout.bindData(info);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Returns the scroll view, not the inner linear layout that holds the children.
     */
    public ViewGroup getContentLayout() {
        return scrollView;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 4001: {
                // Wraps whatever blurBitmap holds at this moment in a BitmapDrawable as the
                // content background.
                contentLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                break;
            }
        }
    }
}
