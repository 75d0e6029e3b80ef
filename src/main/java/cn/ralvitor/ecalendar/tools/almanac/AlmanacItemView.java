/*
 * Renders one almanac section from AlmanacItemData: a title, a description that is hidden when
 * empty, and one AlmanacSuggestionView per entry, stacked in contentLayout. The view tree is
 * inflated once in the constructor, and bind may be called repeatedly.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

public class AlmanacItemView {

    private Activity activity;
    private TextView titleView;
    private TextView descView;
    private LinearLayout contentLayout;
    private View rootView;

    public AlmanacItemView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
    }

    /**
     * A null argument leaves the previous content in place. Otherwise children are removed first
     * so that rebinding does not stack duplicates, and a new AlmanacSuggestionView is built for
     * every entry.
     */
    public void bind(AlmanacItemData data) {
        if (data == null) {
            return;
        }

        titleView.setText(data.title);
        if (TextUtils.isEmpty(data.description)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.description);
        }

        contentLayout.removeAllViews();
        for (int i = 0; i < data.items.size(); i++) {
            AlmanacSuggestionView suggestionView = new AlmanacSuggestionView(activity);
            suggestionView.bind(data.items.get(i));
            contentLayout.addView(suggestionView.getRootView());
        }
    }

    public View getRootView() {
        return rootView;
    }
}
