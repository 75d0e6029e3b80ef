/*
 * Calendar settings screen with a week-start checkbox, a landscape checkbox, a festival-region
 * picker and links to the skin, system calendar and record screens. Each choice is written to
 * AppSettings or AppPreferences as soon as it is made, and its side effects run at once: widget
 * broadcasts, the static CalendarFragment.themeType, or a holiday refresh in the background.
 * onResume reapplies the root view and the title theme and redraws the show-type label. The
 * week-start value is pushed to RemoteConfigManager in beforeFinish, and only if it was toggled.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.event.LunarSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.tools.systemcalendar.SelectSystemCalendarActivity;
import cn.ralvitor.ecalendar.tools.systemcalendar.under4.SelectSystemCalendarActivityUnder4;
import de.greenrobot.event.EventBus;

public class CalendarSettingActivity extends EFragmentActivity implements OnClickListener {
    private LinearLayout rootLayout, skinLayout, systemCalendarLayout, festivalLayout, recordLayout;
    private CheckBox weekFirstCheckBox, landscapeCheckBox;
    private TextView showTypeText, festivalText;
    private ETIconButtonTextView backButton;

    /**
     * Position of the current region in festivalNames and festivalCodes. It is passed to the
     * picker as the preselected row and updated when the user accepts a pick.
     */
    private int festivalIndex = 0;
    private CycleChooserDialog festivalPicker;

    /**
     * Parallel arrays: festivalNames[i] is the label for festivalCodes[i], the code stored through
     * setWhereFes, so both must keep the same order and length.
     */
    private String[] festivalNames, festivalCodes;

    private AppSettings settings;
    private AppPreferences festivalConfig;
    private AppPreferences calendarConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_calendar_setting);

        festivalNames = new String[]{getString(R.string.dalu), getString(R.string.hk), getString(R.string.tw), getString(R.string.ma)};
        festivalCodes = new String[]{"cn", "hk", "tw", "ma"};
        settings = AppSettings.getInstance(this);
        festivalConfig = AppPreferences.getInstance(this);
        // Both fields point to the same AppPreferences instance; calendarConfig is only read for
        // calendarShowType.
        calendarConfig = festivalConfig;

        initViews();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        skinLayout = (LinearLayout) findViewById(R.id.layout_select1);
        systemCalendarLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_system_calendar);
        recordLayout = (LinearLayout) findViewById(R.id.ll_show_record);
        festivalLayout = (LinearLayout) findViewById(R.id.ll_choose_festival);
        weekFirstCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_weekfirst);
        landscapeCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_landscapeweek);
        showTypeText = (TextView) findViewById(R.id.tv_calendar_show_type);
        festivalText = (TextView) findViewById(R.id.tv_fes_where);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);


        // Must run after festivalText and the two festival arrays are assigned, because it looks
        // up the stored code and writes the label.
        selectCurrentFestival();

        skinLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        systemCalendarLayout.setOnClickListener(this);
        festivalLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The box is checked when getSettingThirtyFour returns 1. The listener is attached
        // afterwards, so this setChecked does not fire it.
        weekFirstCheckBox.setChecked(settings.getSettingThirtyFour() == 1);

        weekFirstCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener ignores isChecked and flips the stored value: 0 becomes 1 and the
                // box is checked, any other value becomes 0 and the box is unchecked. The box
                // therefore follows the stored value.
                if (settings.getSettingThirtyFour() == 0) {
                    settings.setSettingThirtyFour(1);
                    weekFirstCheckBox.setChecked(true);
                    UmengEventHelper.onSettingsStart(CalendarSettingActivity.this, "calendar",
                            "firstMon");
                } else {
                    settings.setSettingThirtyFour(0);
                    weekFirstCheckBox.setChecked(false);
                    UmengEventHelper.onSettingsStart(CalendarSettingActivity.this, "calendar",
                            "firstSun");
                }

                // 通知更新月历插件,周通知信息删除
                BroadcastUtils.sendBroadcastAction(CalendarSettingActivity.this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
                BroadcastUtils.sendBroadcastAction(CalendarSettingActivity.this, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification");
                // Lets beforeFinish push the week-start value only when it was toggled during this
                // visit.
                weekFirstChanged = true;
            }
        });

        landscapeCheckBox.setChecked(settings.getSettingOneHundredThree() == 1);
        landscapeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings.setSettingOneHundredThree(1);
                    // Also sets the static CalendarFragment.themeType to 1 or 0, so code that
                    // reads it sees the change without reloading settings.
                    CalendarFragment.themeType = 1;
                    UmengEventHelper.onSettingsStart(CalendarSettingActivity.this, "calendar",
                            "landscapeSettingOn");
                } else {
                    settings.setSettingOneHundredThree(0);
                    CalendarFragment.themeType = 0;
                    UmengEventHelper.onSettingsStart(CalendarSettingActivity.this, "calendar",
                            "landscapeSettingOff");
                }
            }
        });

        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
    }

    /**
     * A calendarShowType of 1 selects the detailed label; any other value, including the default 0
     * when the key is unset, selects the simple one. The style event is logged on every call, and
     * onResume calls this each time, so returning from another screen re-reads the value.
     */
    public void refreshShowType() {
        if (calendarConfig.getInt("calendarShowType", 0) == 1) {// 详情
            showTypeText.setText(R.string.calendar_show_type_2);
            UmengEventHelper.onSettingsStart(this, "calendar", "styleFull");
        } else {// 简版
            showTypeText.setText(R.string.calendar_show_type_1);
            UmengEventHelper.onSettingsStart(this, "calendar", "styleHalf");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupRootView(rootLayout);
        // initViews already applied the title theme once; onResume reapplies it only when the
        // static MainActivity.isThemeChanged flag is set.
        if (MainActivity.isThemeChanged) {
            CalendarUtils.applyTitleTheme(backButton, this);
            CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
        }
        refreshShowType();

        // 页面浏览记录
        AdEventTracker.trackEvent("page_view", -402L, 15, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                close();
                break;

            case R.id.layout_select1:// 点击更改皮肤
                startActivity(new Intent(this, DiySkinActivity.class));
                break;
            case R.id.linearLayout_settings_system_calendar:// 系统日历
                // ICE_CREAM_SANDWICH and later open SelectSystemCalendarActivity; older releases
                // open the Under4 variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    startActivity(new Intent(this, SelectSystemCalendarActivity.class));
                else
                    startActivity(new Intent(this, SelectSystemCalendarActivityUnder4.class));
                break;
            case R.id.ll_choose_festival:
                // The picker is created on first use and then reused. setItems runs on every open,
                // so the current festivalIndex is preselected.
                if (festivalPicker == null)
                    festivalPicker = new CycleChooserDialog(this);
                festivalPicker.setItems(festivalNames, new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This check runs before anything is saved. With no cached festival data
                        // and no network, the pick is refused with a toast and nothing changes.
                        // Otherwise the region is stored, and the background task downloads
                        // holidays if the cache was empty, or refreshes festivals and posts a
                        // LunarSlot event on EventBus if it was not.
                        final boolean festivalEmpty = TextUtils.isEmpty(festivalConfig.getFestivalsData());
                        if (festivalEmpty && !NetworkManager.isNetworkAvailable(ApplicationManager.appContext)) {
                            CalendarUtils.showToast(ApplicationManager.appContext, ApplicationManager.appContext.getString(R.string.please_connect_network));
                            return;
                        }
                        festivalIndex = position;
                        festivalText.setText(festivalNames[position]);
                        festivalConfig.setWhereFes(festivalCodes[position]);
                        ApplicationManager.getInstance().onFestivalRegionChanged();
                        ApplicationManager.getInstance().runInBackground(new Runnable() {

                            @Override
                            public void run() {
                                if (festivalEmpty) {
                                    HolidayManager.downloadHolidays(ApplicationManager.appContext, false);
                                } else {
                                    HolidayManager.refreshFestivals(getApplicationContext());
                                    EventBus.getDefault().post(new LunarSlot());
                                }
                            }
                        });
                        // The dialog closes only after an accepted pick; a refused pick leaves it
                        // open.
                        festivalPicker.cancel();
                    }
                }, festivalIndex);
                festivalPicker.show();
                break;
            case R.id.ll_show_record:
                startActivity(new Intent(this, RecordInCalSettingActivity.class));
        }
    }

    /**
     * Scans festivalCodes for the stored code. If nothing matches, for example a null or unknown
     * code, index 0 stays and the first name is shown. Example: a stored "tw" gives index 2 and
     * the third name.
     */
    private void selectCurrentFestival() {
        int index = 0;
        festivalIndex = 0;
        String code = this.festivalConfig.getWhereFes();
        for (; index < festivalCodes.length; index++) {
            if (festivalCodes[index].equals(code)) {
                festivalIndex = index;
            }
        }
        festivalText.setText(festivalNames[festivalIndex]);
    }


    private boolean weekFirstChanged = false;

    /**
     * After a toggle the listener has stored 0 or 1, so the value is pushed as the string "0" or
     * "1".
     */
    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        if (weekFirstChanged) {
            RemoteConfigManager.getInstance().pushConfigValue("calendar_week_first", "" + settings.getSettingThirtyFour());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close(), and the event is still passed on to the superclass
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
