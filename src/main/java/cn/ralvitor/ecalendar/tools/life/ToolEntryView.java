/*
 * Shows a row of up to five tool buttons, filled from the common ad data that PeacockManager
 * returns for the "tool" key, and hides the row when there is none. initView loads and parses that
 * data once at construction, then bindItems sets each button's title, tracking parameters and
 * position, plus a click handler that opens the entry's ad through its ETADLayout.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tool entry view - Self-contained View that renders
 * a row of up to five tool entry buttons.
 */
public class ToolEntryView {

    private Activity activity;
    /**
     * Second segment of each position string, so level 0 gives "1.1.n".
     */
    private int level;
    private View rootView;
    /**
     * Filled only at construction and left null when parsing returns null; changing it later does
     * not redraw the row.
     */
    public ArrayList<AdDex24Bean> items;

    public ToolEntryView(Activity activity, int level) {
        this.activity = activity;
        this.level = level;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.layout_life_tool, null);

        // Get tool ad data from PeacockManager
        AdListBean adListBean = AdListBean.parse(PeacockManager.getInstance(
                activity.getApplicationContext(), ThemeColors.peacockKey)
                .getCommonADJSONData(activity, 45, "tool"),
                AppPreferences.getInstance(activity));
        if (adListBean != null) {
            items = adListBean.adList;
        }
        bindItems();
    }

    private void bindItems() {
        try {
            // A null or empty list hides the whole row.
            if (items == null || items.size() <= 0) {
                rootView.setVisibility(View.GONE);
                return;
            }
            rootView.setVisibility(View.VISIBLE);

            // The layout has five fixed slots, layout0 to layout4, and this array holds them in
            // order.
            ETADLayout llToolTypes[] = new ETADLayout[5];
            TextView tv_tool_types[] = new TextView[5];

            llToolTypes[0] = (ETADLayout) rootView.findViewById(R.id.layout0);
            llToolTypes[1] = (ETADLayout) rootView.findViewById(R.id.layout1);
            llToolTypes[2] = (ETADLayout) rootView.findViewById(R.id.layout2);
            llToolTypes[3] = (ETADLayout) rootView.findViewById(R.id.layout3);
            llToolTypes[4] = (ETADLayout) rootView.findViewById(R.id.layout4);

            // Every entry shares this tracking JSON, with mold_id fixed at 3.
            final JSONObject json = new JSONObject();
            try {
                json.put("mold_id", 3);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Caps at five slots: 7 items fill all five, while 3 items fill layout0 to layout2 and
            // leave the rest as inflated.
            int len = items.size() <= 5 ? items.size() : 5;
            // One background drawable shared by all entries
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(1, activity.getResources().getColor(R.color.color_e3e3e3));
            gd.setCornerRadius(CalendarUtils.dipToPx(activity, 2.0f));
            gd.setColor(activity.getResources().getColor(R.color.color_f9f9f9));
            for (int i = 0; i < len; i++) {
                final AdDex24Bean ad = items.get(i);
                // Example: level 0 and i 2 give "1.1.3".
                final String pos = "1." + (level + 1) + "." + (i + 1);

                tv_tool_types[i] = (TextView) llToolTypes[i].findViewById(R.id.tv_name);
                // Picks setBackground on newer API levels and the older setBackgroundDrawable
                // otherwise.
                if (Build.VERSION.SDK_INT > 16) {
                    tv_tool_types[i].setBackground(gd);
                } else {
                    tv_tool_types[i].setBackgroundDrawable(gd);
                }
                tv_tool_types[i].setText(ad.title);
                llToolTypes[i].setTongjiParams(ad.adId, 12, ad.isAnchor);
                llToolTypes[i].setPosInfo(json + "", pos, "");
                llToolTypes[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast holds because this listener is attached only to an ETADLayout
                        // slot.
                        ETADLayout etLayout = (ETADLayout) v;
                        etLayout.openAd(ad);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a missing slot, is logged and leaves the remaining entries
            // unbound.
            ThrowableExtension.printStackTrace(e);
        }
    }

    public View getView() {
        return rootView;
    }
}
