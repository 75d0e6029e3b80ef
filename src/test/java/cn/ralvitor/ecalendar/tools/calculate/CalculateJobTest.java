/*
 * Drives CalculateActivity's two panels. The offset panel is reached from the tools tab of
 * MainActivity; the interval panel is built directly, with the default time zone set to New York.
 * Each panel is chosen by tapping its label text, filled through its views or its date picker
 * dialog, and run by its button, after which the result texts are read.
 */
package cn.ralvitor.ecalendar.tools.calculate;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.WheelDatePickerDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job A4: the date calculator, opened from the tools tab; its offset panel counts days on from today and shows that day's yi/ji. */
@RunWith(RobolectricTestRunner.class)
public class CalculateJobTest {

    @Test
    public void offsetPanelShowsTheDateTheDaysAfterToday() {
        // from the start: the tools tab's built-in 日期计算 entry
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar is taken as the second child of main_tab_content's parent, and its child at
        // index TAB_TOOLS as the tools tab.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_content).getParent()).getChildAt(1);
        bar.getChildAt(MainActivity.TAB_TOOLS).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View entry = shownText(main.getWindow().getDecorView(), "日期计算");
        // The label is climbed to its first ancestor with a click listener, the view that opens
        // the tool.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), next.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(CalculateActivity.class, next).setup().get();
        shownText(activity.getWindow().getDecorView(), "日期推算").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_tuisuan).getVisibility());
        ((EditText) activity.findViewById(R.id.editText1)).setText("100");
        activity.findViewById(R.id.button3).performClick();
        // The expected date is today plus 100 days, worked out with Calendar; for example, 1 March
        // plus 100 days is 9 June. Only the day of month is compared with tv_date.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 100);
        assertEquals(String.valueOf(expected.get(Calendar.DATE)), ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("100天后", ((TextView) activity.findViewById(R.id.tv_day_after)).getText().toString());
        String yi = ((TextView) activity.findViewById(R.id.tv_yi)).getText().toString();
        // The yi text must start with 宜：, have something after it, and not be 宜：暂无, so a date with
        // no yi entries fails.
        assertTrue(yi, yi.startsWith("宜：") && yi.length() > 2 && !yi.equals("宜：暂无"));
    }

    /** The interval panel counts whole days between two picked dates, a spring clock change between them too. */
    @Test
    public void intervalPanelCountsTheDaysAcrossASpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // New York's clocks go forward between 1 and 20 March 2024, so the time between the two
        // dates is one hour short of 19 whole days; expecting 19 shows that hour does not cut the
        // count to 18. The old default zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity activity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
            shownText(activity.getWindow().getDecorView(), "日期间隔").performClick();
            pickDate(activity, R.id.rl_jiange_start, 2024, 3, 1);
            pickDate(activity, R.id.rl_jiange_end, 2024, 3, 20);
            activity.findViewById(R.id.button2).performClick();
            assertEquals("间隔 19 天", ((TextView) activity.findViewById(R.id.textView_jiange_result)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void pickDate(Activity activity, int row, int year, int month, int day) {
        activity.findViewById(row).performClick();
        // Tapping the row shows a WheelDatePickerDialog; its year, month and day fields are set
        // directly instead of scrolling the wheels, and 确定 confirms them.
        WheelDatePickerDialog picker = (WheelDatePickerDialog) ShadowDialog.getLatestDialog();
        picker.year = year;
        picker.month = month;
        picker.day = day;
        shownText(picker.getWindow().getDecorView(), "确定").performClick();
    }
}
