/*
 * Builds one row per city from a list it keeps by reference, marks the current city and shows each
 * city's last known weather. setData swaps the list without redrawing, so the new data shows only
 * after a notifyDataSetChanged or setMode call. In edit mode each row's delete mark passes its
 * position to the CityDeleteListener, and the adapter redraws as soon as the listener returns, so
 * a change the listener makes to that same list shows at once.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the city page. Mode 0 shows each name (the current city marked) with its weather;
 * mode 1, the edit mode, adds a delete button and the drag handle (id iv_drag) used to reorder.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * Called with the adapter position of the tapped row; the adapter removes nothing itself.
     */
    public interface CityDeleteListener {
        void onDelete(int position);
    }

    private final Activity activity;
    /**
     * The caller's own list, so changes made through it show on the next redraw; never null.
     */
    private List<CityBean> cities = new ArrayList<>();
    /**
     * Compared with each CityBean.id to decide which row gets the tick.
     */
    private int currentId = -1;
    /**
     * 1 is edit mode; any other value draws plain rows.
     */
    private int mode = 0;
    private CityDeleteListener deleteListener;

    public CityListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list becomes an empty one; nothing is redrawn here.
     */
    public void setData(List<CityBean> cities, int currentId) {
        this.cities = cities == null ? new ArrayList<CityBean>() : cities;
        this.currentId = currentId;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public void setOnCityDeleteListener(CityDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    /**
     * Row ids are the cities' own ids, not their positions.
     */
    @Override
    public long getItemId(int position) {
        return cities.get(position).id;
    }

    /**
     * Builds a fresh row on each call; pad is 14 dp in pixels, e.g. 28 px at density 2.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CityBean city = cities.get(position);
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        if (mode == 1) {
            TextView delete = new TextView(activity);
            delete.setText("\u2296");
            delete.setTextColor(0xFFFF3322);
            delete.setTextSize(20);
            delete.setPadding(0, 0, pad, 0);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing; with one, the redraw that follows
                    // rebuilds every row, so the captured positions stay in step after a removal.
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                        notifyDataSetChanged();
                    }
                }
            });
            row.addView(delete);
        }
        TextView name = new TextView(activity);
        String label = city.name;
        if (city.isLocation) {
            label = "\u25CE " + label;
        }
        if (city.id == currentId) {
            label += "  \u2713";
        }
        name.setText(label);
        name.setTextColor(0xFFFFFFFF);
        name.setTextSize(17);
        // Zero width with weight 1 lets the name take whatever space the other views leave.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The city's weather as the page last loaded it (or read it from the cache).
        TextView weather = new TextView(activity);
        // With currentTemp "25" the text starts "25°  "; an empty temperature drops that part, and
        // trim removes separators left over at the ends.
        weather.setText(((TextUtils.isEmpty(city.currentTemp) ? "" : city.currentTemp + "°  ") + city.weatherDesc + "  "
                + WeatherInfo.formatTemperature(city.highTemp, city.lowTemp)).trim());
        weather.setCompoundDrawablesWithIntrinsicBounds(city.iconRes, 0, 0, 0);
        weather.setTextColor(0xFFFFFFFF);
        row.addView(weather);
        if (mode == 1) {
            TextView drag = new TextView(activity);
            drag.setId(R.id.iv_drag);
            drag.setText("\u2630");
            drag.setTextColor(0xFFFFFFFF);
            drag.setTextSize(20);
            row.addView(drag);
        }
        return row;
    }
}
