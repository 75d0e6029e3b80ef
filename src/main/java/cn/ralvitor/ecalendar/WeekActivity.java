/*
 * Shows a full-screen week view and returns a chosen date to its caller. The start date comes from
 * the intent extras or from today. WeekViewController shows the pages and reports picks through
 * selectListener, and a month listener added in onCreate and removed in onDestroy keeps its pages
 * current. While the activity is resumed, an accelerometer listener tracks tilt. When the device
 * turns back into portrait from another orientation, the activity finishes with the selected year,
 * month and date, just as selecting a plain date does.
 */
package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.bean.CalendarEventBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

import java.util.Calendar;

public class WeekActivity extends EFragmentActivity {

    private WeekViewController weekView;
    private ApplicationManager applicationManager = ApplicationManager.getInstance();

    private int todayYear;
    private int todayMonth;
    private int todayDate;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDate;
    private SensorManager sensorManager;
    /**
     * Time of the last processed sensor event; events arriving under 80 ms later are dropped.
     */
    private long lastShakeTime;
    /**
     * -1 before any reading, 1 while in the portrait band, 0 in any other upright orientation.
     */
    private int shakeState = -1;
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            long shakeTime = System.currentTimeMillis();
            if ((shakeTime - lastShakeTime) < 80) {
                return;
            }
            lastShakeTime = shakeTime;
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            // Acts only when the device is upright enough: four times the squared horizontal
            // gravity must reach the squared vertical part, so a phone lying flat leaves
            // shakeState unchanged.
            if (((x * x + y * y) * 4) >= (z * z)) {
                // Converts the gravity direction to degrees, with portrait near 0. E.g. held on
                // its side with x = -9.8 and y = 0, atan2 gives 180 degrees, orientation becomes
                // -90, and normalization turns it into 270.
                int orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.2957795f);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
                // The portrait band is 1 to 9 or 351 to 359 degrees. Only a move into it from
                // state 0 closes the activity, so opening already in portrait just records state
                // 1.
                if ((orientation > 350 && orientation < 360) || (orientation > 0 && orientation < 10)) {

                    if (shakeState == -1 || shakeState == 1) {// 不处于横屏状态向纵屏变化
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("year", selectedYear);
                        intent.putExtra("month", selectedMonth);
                        intent.putExtra("date", selectedDate);
                        setResult(RESULT_OK, intent);
                        close();
                    }
                    shakeState = 1;
                } else {
                    shakeState = 0;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    private ApplicationManager.MonthChangeListener dataChangeListener = new ApplicationManager.MonthChangeListener() {

        @Override
        public void onMonthChanged(boolean isRefreshData, int year, int month) {
            if (weekView != null) {
                weekView.updatePages(year, month);
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so full-screen mode applies when the
        // content appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        applicationManager.addMonthListener(dataChangeListener);
        Calendar today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to match the 1-based month extras.
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayDate = today.get(Calendar.DAY_OF_MONTH);
        selectedYear = getIntent().getIntExtra("nowView_year", 0);
        selectedMonth = getIntent().getIntExtra("nowView_month", 0);
        selectedDate = getIntent().getIntExtra("nowView_date", 0);
        // If any part is missing or zero, all three parts are replaced with today's date.
        if (selectedDate == 0 || selectedMonth == 0 || selectedYear == 0) {// 未传入日期时使用今天的日期
            selectedYear = todayYear;
            selectedMonth = todayMonth;
            selectedDate = todayDate;
        }
        // selectListener is a field initializer, so it is already set when passed here even though
        // it is declared further down.
        weekView = new WeekViewController(this, true, selectListener, selectedYear, selectedMonth, selectedDate);
        setContentView(weekView.getView());
    }
    @Override
	protected void onResume() {
        super.onResume();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered on each resume and released in onPause, so readings arrive only while the
        // activity is in front.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    public void onPause() {
        super.onPause();
        // 关闭加速度传感器监听
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
    @Override
	protected void onDestroy() {
        applicationManager.removeMonthListener(dataChangeListener);
        if (weekView != null) {
            weekView.resetPages();
        }
        super.onDestroy();
    }

    private DateSelectListener selectListener = new DateSelectListener() {

        @Override
        public void onEventSelected(CalendarEventBean bean) {
        }

        @Override
        public void onDateSelected(int twType, int type, int year, int month, int date, String week, String sizhu, String buyi) {
            selectedYear = year;
            selectedMonth = month;
            selectedDate = date;
            // Only twType 0 with type 1 returns the date and closes; other selections just update
            // the stored date that the tilt return sends back.
            if (twType == 0 && type == 1) {
                Intent intent = new Intent();
                intent.putExtra("year", selectedYear);
                intent.putExtra("month", selectedMonth);
                intent.putExtra("date", selectedDate);
                setResult(RESULT_OK, intent);
                close();
            }
        }
    };
    interface DateSelectListener {
        void onDateSelected(int twType, int type, int year, int month, int date, String week, String sizhu, String buyi);
        void onEventSelected(CalendarEventBean bean);
    }
    @Override
	public boolean isSwipeBackEnabled() {
        return false;
    }
    @Override
	public boolean isTopLevelActivity() {
        return false;
    }

}
