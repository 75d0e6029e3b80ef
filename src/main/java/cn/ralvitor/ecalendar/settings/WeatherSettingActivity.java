/*
 * Lets the user pick how often weather refreshes, from six choices in R.array.weatherCycle. The
 * stored value is a millisecond interval in AppSettings. loadCycleIndex maps that interval to a
 * list position, and the dialog's click handler maps a position back to milliseconds, so both
 * tables and the array order must match. Position 0 stands for -1 and for any stored value not in
 * the table.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class WeatherSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout weatherCycleLayout;
    private TextView weatherCycleText;
    private String[] cycleNames;
    private CycleChooserDialog cycleDialog = null;
    /**
     * Position in cycleNames of the stored interval; only loadCycleIndex sets it.
     */
    private int selectedIndex;
    private AppSettings settings;
    private ETIconButtonTextView backButton;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weather_setting);
        settings = AppSettings.getInstance(this);
        cycleNames = getResources().getStringArray(R.array.weatherCycle);
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.linearLayout1);
        weatherCycleLayout = findViewById(R.id.linearLayout_widgetSettings_weatherCycle);
        backButton = findViewById(R.id.btn_back);
        weatherCycleText = findViewById(R.id.textView_widgetSettings_weatherCycle);
        setupRootView(rootLayout);
        loadCycleIndex();
        // The label shows the stored choice when the screen opens, and each pick in the dialog
        // changes it.
        weatherCycleText.setText(cycleNames[selectedIndex]);
        weatherCycleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.linearLayout_widgetSettings_weatherCycle:
                // Re-read before each dialog because onItemClick does not update selectedIndex.
                // Without this, a second opening would preselect the row stored when the screen
                // first opened.
                loadCycleIndex();
                // A new dialog is built on each click. The field holds it so the click handler can
                // cancel that same dialog.
                cycleDialog = new CycleChooserDialog(this);
                cycleDialog.setItems(cycleNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                        weatherCycleText.setText(cycleNames[index]);
                        long newInterval = -1;
                        // Position to milliseconds: for example, 3 gives 1000 * 60 * 60 * 6 =
                        // 21,600,000. Position 0 and any position past 5 keep -1.
                        switch (index) {
                            case 0:
                                newInterval = -1;
                                break;
                            case 1:
                                newInterval = 1000 * 60 * 60;//1h
                                break;
                            case 2:
                                newInterval = 1000 * 60 * 60 * 3;//3h
                                break;
                            case 3:
                                newInterval = 1000 * 60 * 60 * 6;//6h
                                break;
                            case 4:
                                newInterval = 1000 * 60 * 60 * 12;//12h
                                break;
                            case 5:
                                newInterval = 1000 * 60 * 60 * 24;//24h
                                break;
                            default:
                                break;
                        }
                        // The pick is saved as soon as it is tapped, before the dialog closes;
                        // there is no confirm step.
                        settings.setRefreshInterval(newInterval);
                        cycleDialog.cancel();
                    }
                }, selectedIndex);
                cycleDialog.show();
                break;
            default:
                break;
        }
    }

    private void loadCycleIndex() {
        long currentInterval = settings.getRefreshInterval();
        // Each product is computed in int and widened to compare with the long. The largest, 24h =
        // 86,400,000, fits in an int. Any value that matches none of them, including -1, selects
        // position 0.
        if (currentInterval == 1000 * 60 * 60) {
            selectedIndex = 1;
        } else if (currentInterval == 1000 * 60 * 60 * 3) {
            selectedIndex = 2;
        } else if (currentInterval == 1000 * 60 * 60 * 6) {
            selectedIndex = 3;
        } else if (currentInterval == 1000 * 60 * 60 * 12) {
            selectedIndex = 4;
        } else if (currentInterval == 1000 * 60 * 60 * 24) {
            selectedIndex = 5;
        } else {
            selectedIndex = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -404L, 15, 0, "", "");
    }
}
