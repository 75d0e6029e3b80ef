/*
 * Renders one almanac entry as a column of title/description pairs, optionally led by an icon.
 * bind clears contentLayout and rebuilds it from the entry: types 1 and 2 get the shared icon and
 * their own title colors, while type 0 gets a color but no icon. The root layout is inflated once
 * per instance, and the icon object is kept across binds.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class AlmanacSuggestionView {
	public AlmanacSuggestionView(Activity activity) {
        this.activity = activity;
        initViews();
	}

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item_content, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
    }

    /**
     * titles and descriptions are read by the same index, so descriptions must have at least as
     * many items as titles. With no titles, the layout is left empty, with no icon either.
     */
    public void bind(AlmanacItemEntry item) {
        contentLayout.removeAllViews();

        if (item.titles.size() <= 0) {
            return;
        }

        if (item.type == 1 || item.type == 2) {
            // The icon is created once per instance; its image is chosen from the type on each
            // bind.
            if (yiJiIcon == null) {
                yiJiIcon = new ImageView(activity);
                yiJiIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            yiJiIcon.setImageResource(item.type == 1 ? R.drawable.ic_yi : R.drawable.ic_ji);
            // Re-adding the kept icon works because removeAllViews above has already detached it
            // from contentLayout.
            contentLayout.addView(yiJiIcon, iconParams);
        }

        // The margins are converted from dp once per bind and shared by every pair.
        int titleTopMargin = CalendarUtils.dipToPx(activity, 12.0F);
        int titleBottomMargin = CalendarUtils.dipToPx(activity, 2.0F);
        int descLineSpace = CalendarUtils.dipToPx(activity, 5.0F);

        for (int i = 0; i < item.titles.size(); i++) {
            TextView titleView = new TextView(activity);
            titleView.setTextSize(15);
            // Any type other than 0, 1 or 2 keeps the TextView's default color.
            if (item.type == 0) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_dc915b));
            } else if (item.type == 1) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_4A923E));
            } else if (item.type == 2) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_d44429));
            }
            titleView.setText(item.titles.get(i));
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLp.topMargin = titleTopMargin;
            titleLp.bottomMargin = titleBottomMargin;
            contentLayout.addView(titleView, titleLp);

            TextView descView = new TextView(activity);
            descView.setTextSize(15);
            descView.setTextColor(activity.getResources().getColor(R.color.gray2));
            descView.setLineSpacing(descLineSpace, 1.0f);
            // An empty or null description is shown as "无", so each title still has a line under
            // it.
            descView.setText(TextUtils.isEmpty(item.descriptions.get(i)) ? "无" : item.descriptions.get(i));
            contentLayout.addView(descView);
        }
    }

    private Activity activity;

    private View rootView;

    private LinearLayout contentLayout;

    private LinearLayout.LayoutParams iconParams;

    private ImageView yiJiIcon;

    public View getRootView() {
        return rootView;
    }
}
