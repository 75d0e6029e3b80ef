package cn.ralvitor.ecalendar.tools.notice.festival;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

import java.util.ArrayList;

/**
 * The top of a festival page: its name, date, a tip, and the first section of its description
 * (or the record's own note). Icons come from the ad service; when some are given, the callback
 * is told that they are shown.
 */
public class FestivalHeaderView {

    public interface Callback {
        void onAdShow();
    }

    private final LinearLayout root;
    private final TextView titleText;
    private final TextView dateText;
    private final TextView tipText;
    private final TextView descText;
    private Callback callback;

    public FestivalHeaderView(Activity activity) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (15 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(activity);
        titleText.setTextSize(22);
        root.addView(titleText);
        dateText = new TextView(activity);
        root.addView(dateText);
        tipText = new TextView(activity);
        tipText.setVisibility(View.GONE);
        root.addView(tipText);
        descText = new TextView(activity);
        descText.setPadding(0, pad, 0, 0);
        root.addView(descText);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public View getView() {
        return root;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDateText(String text) {
        dateText.setText(text);
    }

    public void setTip(String tip) {
        tipText.setText(tip);
        tipText.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    /** The tip shown after the date, if any; sharing adds it to the date. */
    public String getExtraText() {
        return tipText.getVisibility() == View.VISIBLE ? " " + tipText.getText() : "";
    }

    public void setFirstItem(FestivalItem item) {
        descText.setText(TextUtils.isEmpty(item.title) ? item.content : item.title + "\n" + item.content);
    }

    public void setDescription(String text) {
        descText.setText(text);
    }

    public void setIcons(ArrayList<AdDex24Bean> icons, boolean hasBanner) {
        if (icons != null && !icons.isEmpty() && callback != null) {
            callback.onAdShow();
        }
    }
}
