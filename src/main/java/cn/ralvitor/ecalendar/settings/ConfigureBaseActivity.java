package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

/**
 * The base of the widget configure screens: they share one settings page (size previews, a
 * transparency bar, back and save), set here before the screen reads its views.
 */
public class ConfigureBaseActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_widget);
    }
}
