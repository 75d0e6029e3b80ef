/*
 * Builds a dialog of three stacked texts in code and fills them from a WeatherMoonBean through
 * setMoon, which can be called again to refresh them.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.weather.WeatherMoonBean;
import cn.ralvitor.ecalendar.play.R;

/**
 * The moon of a day: its phase name, moonrise and moonset and the note that comes with it.
 */
public class MoonDetailDialog extends Dialog {
    private final TextView nameText;
    private final TextView timeText;
    private final TextView noticeText;

    public MoonDetailDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        nameText = new TextView(context);
        nameText.setTextSize(18);
        root.addView(nameText);
        timeText = new TextView(context);
        root.addView(timeText);
        noticeText = new TextView(context);
        root.addView(noticeText);
        // A tap anywhere on the content closes the dialog; there are no buttons.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    public void setMoon(WeatherMoonBean moon) {
        // A null bean leaves the texts as they were.
        if (moon == null) {
            return;
        }
        nameText.setText(moon.name);
        // Both times go into the moon_rise_set format; a missing time becomes an empty string
        // rather than "null".
        timeText.setText(getContext().getString(R.string.moon_rise_set, nonEmpty(moon.rise_time), nonEmpty(moon.fall_time)));
        noticeText.setText(moon.notice);
        // The notice line takes no space when there is no note.
        noticeText.setVisibility(TextUtils.isEmpty(moon.notice) ? View.GONE : View.VISIBLE);
    }

    /**
     * Null becomes empty; any other string, blanks included, is returned unchanged.
     */
    private static String nonEmpty(String s) {
        return s == null ? "" : s;
    }
}
