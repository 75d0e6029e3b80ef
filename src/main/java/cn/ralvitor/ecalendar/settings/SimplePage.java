package cn.ralvitor.ecalendar.settings;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/** Builds the plain pages of the settings screens that have no layout: a title bar over a white body. */
class SimplePage {

    /** Sets the page as the screen's content and returns its body. */
    static LinearLayout create(EFragmentActivity activity, String title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(activity);
        titleText.setText(title);
        titleText.setTextSize(18);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(30, 30, 30, 30);
        root.addView(titleText);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
        activity.setupRootView(root);
        return body;
    }

    static TextView text(LinearLayout body, String text) {
        TextView view = new TextView(body.getContext());
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(30, 30, 30, 30);
        body.addView(view);
        return view;
    }

    static Button button(LinearLayout body, String text, View.OnClickListener listener) {
        Button button = new Button(body.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        body.addView(button);
        return button;
    }
}
