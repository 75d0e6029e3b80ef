package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;

/**
 * Personalisation (opened from a card or banner with extra "personlize_num"): leads to the
 * theme picker and the calendar settings.
 */
public class CustomCalendarSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private View skinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = SimplePage.create(this, "个性化设置");
        skinButton = SimplePage.button(body, "主题换肤", this);
        SimplePage.button(body, "日历设置", this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, v == skinButton ? DiySkinActivity.class : CalendarSettingActivity.class));
    }
}
