/*
 * Builds its content in code on a white panel inside a scroll view and fills it through setData,
 * which can be called again for another detail.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherInfo;

/**
 * The weather reply's detailed description of today (title and text), opened from the today
 * card like DayDetailDialog is from a forecast day. A tap closes it.
 */
public class WeatherDetailDialog extends Dialog {
    private final TextView titleText;
    private final TextView contentText;

    /**
     * theme goes straight to Dialog.
     */
    public WeatherDetailDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setPadding(0, pad / 2, 0, 0);
        root.addView(contentText);
        // A tap on the text panel dismisses the dialog.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The scroll view lets long text run past the screen height.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll);
    }

    /**
     * detail must not be null, since its fields are read directly. A null or empty title is hidden
     * so the text starts at the top; the content is shown as given.
     */
    public void setData(WeatherInfo.Detail detail) {
        titleText.setText(detail.title);
        titleText.setVisibility(detail.title == null || detail.title.isEmpty() ? View.GONE : View.VISIBLE);
        contentText.setText(detail.content);
    }
}
