package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.WeatherInfo;

/**
 * A card of the weather page: a title and rows of text built from the weather reply, in white
 * on the page's dark background. Subclasses fill it in bind().
 */
abstract class WeatherCardView {
    protected final Context context;
    protected final LinearLayout root;
    protected final LinearLayout body;
    private final int pad;

    WeatherCardView(Context context, int titleRes) {
        this.context = context;
        pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(15);
        root.addView(title);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        root.addView(body);
    }

    public View getView() {
        return root;
    }

    /** Lays the card out again (after the page's size changed). */
    public void refresh() {
        root.requestLayout();
    }

    /** Shows the reply's data; the card hides when it has none. */
    public void setData(WeatherInfo info) {
        body.removeAllViews();
        boolean shown = info != null && bind(info);
        root.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Adds the rows for info; false when there is nothing to show. */
    abstract boolean bind(WeatherInfo info);

    protected TextView addRow(String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(0xE6FFFFFF);
        row.setPadding(0, pad / 3, 0, pad / 3);
        body.addView(row);
        return row;
    }

    static String nonEmpty(String s) {
        return s == null ? "" : s;
    }
}
