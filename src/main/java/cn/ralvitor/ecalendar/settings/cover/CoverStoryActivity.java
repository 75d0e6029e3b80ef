package cn.ralvitor.ecalendar.settings.cover;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Cover story setting: whether the start screen shows the day's cover story. The choice is kept
 * in AppPreferences under "cover_story_on" (on by default).
 */
public class CoverStoryActivity extends EFragmentActivity {
    public static final String KEY_COVER_STORY = "cover_story_on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("封面故事");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        // The rows sit on a light body below the title, which shows the theme colour of the root.
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Switch coverSwitch = new Switch(this);
        coverSwitch.setText("显示封面故事");
        coverSwitch.setTextColor(Color.DKGRAY);
        coverSwitch.setBackgroundColor(Color.WHITE);
        coverSwitch.setPadding(30, 30, 30, 30);
        final AppPreferences prefs = AppPreferences.getInstance(this);
        coverSwitch.setChecked(prefs.getBoolean(KEY_COVER_STORY, true));
        coverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setBoolean(KEY_COVER_STORY, isChecked);
            }
        });
        body.addView(coverSwitch);
        setContentView(root);
        setupRootView(root);
    }
}
