/*
 * Lets the user switch whether records appear in the calendar and, under that switch, toggle three
 * item flags stored in AppSettings under keys 94, 95 and 96. initViews reads the stored values
 * once to set the check images and visibility. onClick flips the clicked value, writes it back,
 * redraws the matching icon, sets CalendarFragment.refreshPending and broadcasts a month-widget
 * update action. Items are tied to flag keys by position: item1, checkIcons[0] and key 94 go
 * together, and likewise for the second and third.
 */
package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class RecordInCalSettingActivity extends EFragmentActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private LinearLayout itemsLayout;
    private RelativeLayout sysCalendarLayout;
    private ImageView showInCalIcon;
    private ETIconButtonTextView backButton;
    private AppSettings settings;
    /**
     * Indexes 0 to 2 match item1 to item3 and flag keys 94 to 96. Both arrays are filled in
     * initViews before any click can reach onClick.
     */
    private ImageView[] checkIcons;
    private TextView[] itemTitles;
    //日程，便签，节假日
    private View item1, item2, item3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_record_in_cal_setting);

        rootLayout = (LinearLayout) findViewById(R.id.LinearLayout_root);
        setupRootView(rootLayout);

        initViews();
    }

    private void initViews() {
        settings = AppSettings.getInstance(ApplicationManager.getInstance());
        itemsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        item1 = findViewById(R.id.layout_item_1);
        item2 = findViewById(R.id.layout_item_2);
        item3 = findViewById(R.id.layout_item_3);
        sysCalendarLayout = (RelativeLayout) findViewById(R.id.linearLayout_settings_syscalendarbutton);
        showInCalIcon = (ImageView) findViewById(R.id.iv_record_show_in_cal);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        sysCalendarLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The three items share one layout, so the check icon and title are looked up inside each
        // item view rather than by an activity-wide id.
        checkIcons = new ImageView[]{(ImageView) item1.findViewById(R.id.iv_check),
                (ImageView) item2.findViewById(R.id.iv_check),
                (ImageView) item3.findViewById(R.id.iv_check)};

        itemTitles = new TextView[]{(TextView) item1.findViewById(R.id.tv_title),
                (TextView) item2.findViewById(R.id.tv_title),
                (TextView) item3.findViewById(R.id.tv_title)};

        itemTitles[0].setText(R.string.task_str);

        itemTitles[1].setText(R.string.note_str);

        itemTitles[2].setText(R.string.fes_str);
        // Only the third item shows a description line, made visible here.
        TextView item3Des = (TextView) item3.findViewById(R.id.tv_des);
        item3Des.setVisibility(View.VISIBLE);
        item3Des.setText(R.string.record_show_in_cal_tip0);

        // The master switch sets how the three items look: when it is off, their check boxes are
        // GONE and their titles use gray3. The items still take clicks and toggle their flags
        // while hidden.
        boolean showInCal = settings.isRecordShowInCal();

        showInCalIcon.setImageResource(showInCal ? R.drawable.check_true : R.drawable.check_false);
        checkIcons[0].setImageResource(
                settings.isFlagByKey(94) ? R.drawable.check_box_sel : R.drawable.check_box_bg);
        checkIcons[1].setImageResource(
                settings.isFlagByKey(95) ? R.drawable.check_box_sel : R.drawable.check_box_bg);
        checkIcons[2].setImageResource(
                settings.isFlagByKey(96) ? R.drawable.check_box_sel : R.drawable.check_box_bg);

        for (int i = 0; i < 3; i++) {
            checkIcons[i].setVisibility(showInCal ? View.VISIBLE : View.GONE);
            itemTitles[i].setTextColor(ApplicationManager.getInstance().getResources()
                    .getColor(showInCal ? R.color.black : R.color.gray3));
        }

        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);

    }

    @Override
    public void onClick(View v) {
        // Settings are fetched again on each click rather than reusing the field set in initViews.
        settings = AppSettings.getInstance(ApplicationManager.getInstance());
        if (v == backButton) {
            close();
        } else if (v == sysCalendarLayout) {
            // The new value is written first. The icons are then redrawn with the same rule as
            // initViews, and the widget update is broadcast.
            boolean showInCal = !settings.isRecordShowInCal();
            settings.setRecordShowInCal(showInCal);
            showInCalIcon.setImageResource(showInCal ? R.drawable.check_true : R.drawable.check_false);
            for (int i = 0; i < 3; i++) {
                checkIcons[i].setVisibility(showInCal ? View.VISIBLE : View.GONE);
                itemTitles[i].setTextColor(ApplicationManager.getInstance().getResources()
                        .getColor(showInCal ? R.color.black : R.color.gray3));
            }
            BroadcastUtils.sendBroadcastAction(this,
                    "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
            // Every branch that changes a setting sets this static flag and sends the same
            // broadcast action.
            CalendarFragment.refreshPending = true;
        } else if (v == item1) {
            // Each item branch reads its key, inverts it, redraws the icon and then stores it. For
            // example, if key 94 is off, a click shows check_box_sel and stores true.
            boolean show = !settings.isFlagByKey(94);
            checkIcons[0].setImageResource(show ? R.drawable.check_box_sel : R.drawable.check_box_bg);
            settings.setFlagByKey(94, show);
            CalendarFragment.refreshPending = true;
            BroadcastUtils.sendBroadcastAction(this,
                    "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
        } else if (v == item2) {
            boolean show = !settings.isFlagByKey(95);
            checkIcons[1].setImageResource(show ? R.drawable.check_box_sel : R.drawable.check_box_bg);
            settings.setFlagByKey(95, show);
            CalendarFragment.refreshPending = true;
            BroadcastUtils.sendBroadcastAction(this,
                    "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
        } else if (v == item3) {
            boolean show = !settings.isFlagByKey(96);
            checkIcons[2].setImageResource(show ? R.drawable.check_box_sel : R.drawable.check_box_bg);
            settings.setFlagByKey(96, show);
            CalendarFragment.refreshPending = true;
            BroadcastUtils.sendBroadcastAction(this,
                    "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
        }
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close() just like the back button, and the event is still
        // passed on to super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
