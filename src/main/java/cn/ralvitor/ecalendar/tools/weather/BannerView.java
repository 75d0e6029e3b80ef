package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

import java.util.ArrayList;

/**
 * The banner slot of the weather page. Its content comes from the ad service, which this build
 * has none of: it shows the title of a given banner or ad, and stays hidden without one.
 */
public class BannerView {
    private final TextView view;

    public BannerView(Context context) {
        view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void setData(ArrayList<AdDex24Bean> banners, AdDex24Bean ad) {
        AdDex24Bean shown = banners != null && !banners.isEmpty() ? banners.get(0) : ad;
        if (shown == null || shown.title == null || shown.title.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(shown.title);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void refresh() {
        view.requestLayout();
    }

    public void refreshAds(boolean isDark) {
        view.setTextColor(isDark ? 0xFFFFFFFF : 0xFF222222);
    }
}
