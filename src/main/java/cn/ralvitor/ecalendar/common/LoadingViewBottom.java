package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer of a list that loads more: a small spinner and a text. Its content shows or hides
 * with {@link #setLoadingVisibility(int)}; the footer itself stays in the list.
 */
public class LoadingViewBottom extends LinearLayout {

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingViewBottom(Context context) {
        super(context);
        setOrientation(VERTICAL);
        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(padding / 2, 0, 0, 0);
        content.addView(progressBar);
        content.addView(textView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** View.VISIBLE, View.INVISIBLE or View.GONE for the footer's content. */
    public void setLoadingVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }
}
