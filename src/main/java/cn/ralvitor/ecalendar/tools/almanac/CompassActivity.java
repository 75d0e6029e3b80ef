/*
 * Shows a compass dial that turns with the device's orientation sensor and marks the directions of
 * five deities passed in through the intent. onCreate sizes the dial to the screen, wires the
 * share button and the five selector views, and after a short delay selects the first deity. While
 * the page is resumed, orientation events flow into onSensorChanged, which smooths azimuth, pitch
 * and roll and pushes them to the dial. Tapping a selector goes through onClick to showGod, which
 * fills the direction label and description and has highLightGod recolour all five selectors.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.CompassGodView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

/**
 * 指南针页面
 */

public class CompassActivity extends EFragmentActivity implements SensorEventListener, View.OnClickListener, ChannelManager.HandlerCallback{
    /**
     * Held so the anonymous listeners below can pass the activity as a Context without qualifying
     * this.
     */
    private Activity activity;

    private CompassDialView compassDial;
    private RelativeLayout compassView;
    private TextView godDirectionView;
    private TextView descView;
    private CompassGodView[] godViews = new CompassGodView[5];
    private SensorManager sensorManager;
    /**
     * Dial rotation in degrees, kept between 0 and 360 by normalizeDegree; starts at 0, so the
     * first sensor event is measured against zero.
     */
    private float azimuth = 0f;
    /**
     * Smoothed pitch and roll; they only decide whether setTilt is called for an event.
     */
    private float pitch;
    private float roll;
    /**
     * A default AccelerateInterpolator maps t to t*t, so the 0.3 step used in onSensorChanged
     * becomes a blend factor of 0.09.
     */
    private AccelerateInterpolator interpolator;
    /**
     * Descriptions indexed by selector position 0 to 4, read from a string array resource in
     * onCreate.
     */
    private String[] godTexts;
    private ShareDialog shareDialog;
    /**
     * Formatted date from the intent, or empty when any date extra is missing; it is put in front
     * of the share text.
     */
    private String dateText = "";
    /**
     * Used to post the delayed first selection at the end of onCreate.
     */
    private ChannelManager.ChannelHandler delayHandler = new ChannelManager.ChannelHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_compass);
        setupRootView((LinearLayout)findViewById(R.id.compass_root));
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        ETIconButtonTextView btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The dial is a square 10dp narrower than the screen. The container gets the height left
        // after the status bar and 236dp, but never less than the screen width. Example: a
        // 1080x1920 screen with a 72px status bar and 236dp at density 3 (708px) gives 1920-72-708
        // = 1140, which stays because it exceeds 1080.
        int compassWidth = ThemeColors.screenWidth - CalendarUtils.dipToPx(this, 10f);
        int compassHeight = ThemeColors.screenHeight - CalendarUtils.getStatusBarHeight(activity) - CalendarUtils.dipToPx(this, 236f);
        if(compassHeight < ThemeColors.screenWidth){
            compassHeight = ThemeColors.screenWidth;
        }
        compassView = (RelativeLayout) findViewById(R.id.compass);
        LinearLayout.LayoutParams compassParams = (LinearLayout.LayoutParams) compassView.getLayoutParams();
        compassParams.height = compassHeight;
        compassDial = new CompassDialView(this, compassWidth, compassWidth);
        // The "zhushen" string array extra goes straight to the dial, which later answers
        // getGodDirection lookups from it.
        compassDial.setData(getIntent().getStringArrayExtra("zhushen"));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(compassWidth, compassWidth);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        compassView.addView(compassDial, rl);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        interpolator = new AccelerateInterpolator();
        // Runs before any tap can reach the share button, because the share text reads dateText.
        readDateExtras();

        ETIconButtonTextView ivShare = (ETIconButtonTextView) findViewById(R.id.iv_share);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(activity);
                }
                // The dialog is built once and reused, but its content is set again on every tap
                // so the text carries the current direction.
                shareDialog.enableAllShareStates();
                String caishen = compassDial.getGodDirection("财神");
                shareDialog.setShareContent("", dateText + "财神方位" + caishen, ThemeColors.imageCacheDir + "shot.jpg", "");
                shareDialog.setLifeCircleMode(true);
                shareDialog.show();
                // The screenshot is written 100ms after the dialog opens, to the same
                // imageCacheDir path handed to setShareContent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapSaver.saveViewShot(compassView, false);
                    }
                }, 100);
            }
        });
        // Array order fixes the position numbers used by showGod, godTexts and highLightGod, so
        // these five ids must keep this order.
        godViews[0] = (CompassGodView) findViewById(R.id.iv_cai);
        godViews[1] = (CompassGodView) findViewById(R.id.iv_xi);
        godViews[2] = (CompassGodView) findViewById(R.id.iv_fu);
        godViews[3] = (CompassGodView) findViewById(R.id.iv_yang);
        godViews[4] = (CompassGodView) findViewById(R.id.iv_yin);
        godViews[0].setOnClickListener(this);
        godViews[1].setOnClickListener(this);
        godViews[2].setOnClickListener(this);
        godViews[3].setOnClickListener(this);
        godViews[4].setOnClickListener(this);
        godDirectionView = (TextView) findViewById(R.id.tv_god_dirct);
        descView = (TextView) findViewById(R.id.tv_desc);
        CalendarUtils.setRoundBackground(descView, CalendarUtils.dipToPx(activity, 1f), getResources().getColor(R.color.color_FFD79F), getResources().getColor(R.color.color_FFD79F), getResources().getColor(R.color.trans),
                getResources().getColor(R.color.trans), CalendarUtils.dipToPx(activity, 4f));
        godTexts = getResources().getStringArray(R.array.compass_god_text);
        // Runs 100ms later through the same click path, so the page opens with position 0 selected
        // and its text filled in.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onClick(godViews[0]);
            }
        }, 100);
        CalendarUtils.applyTitleTheme(btnBack, this);
        CalendarUtils.applyTitleTheme(ivShare, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void readDateExtras() {
        // getIntExtra returns the default 0 for a missing key, so 0 in any field means no usable
        // date was passed.
        int year = getIntent().getIntExtra("year", 0);
        int month = getIntent().getIntExtra("month", 0);
        int day = getIntent().getIntExtra("date", 0);
        if (year != 0 && month != 0 && day != 0) {
            dateText = CalendarUtils.formatDate(activity, year, month, day, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the sensor is polled only while the page is
        // in the foreground; SENSOR_DELAY_GAME gives frequent updates for smooth turning.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        AdEventTracker.trackEvent("page_view", -11203, 4, 0, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compassDial.recycle();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The azimuth reading is negated and rounded to whole degrees before it is compared with
        // the current rotation, so sub-degree jitter does not count as a change.
        float predictedAzimuth = -Math.round(event.values[0]);
        float pitchTemp = event.values[1];
        float rollTemp = event.values[2];
        boolean change = false;
        if (azimuth != predictedAzimuth) {
            //修复器偏移180度时的bug
            if (predictedAzimuth - azimuth > 180) {
                predictedAzimuth -= 360;
            } else if (predictedAzimuth - azimuth < -180) {
                predictedAzimuth += 360;
            }
            float sensorGap = predictedAzimuth - azimuth;
            // Gaps of one degree or less are ignored. Gaps under 100 degrees move only part of the
            // way: azimuth 10 and target -20 give 10 + (-30 * 0.09) = 7.3. Larger gaps jump
            // straight to 360 minus the reading.
            if (Math.abs(sensorGap) > 1) {

                if (Math.abs(sensorGap) < 100) {
                    float sign = sensorGap > 0 ? 1 : -1;
                    azimuth = normalizeDegree(azimuth + (predictedAzimuth - azimuth) * interpolator.getInterpolation(Math.abs(sign) > 1 ? 0.4f : 0.3f));
                } else {
                    azimuth = 360 - event.values[0];
                }
                compassDial.setAzimuth(azimuth);

            }
        }
        // Pitch and roll use the same wrap and one-degree threshold; a change in either sets
        // change so the tilt is pushed once per event.
        if (pitch != pitchTemp) {
            float predictedPitch = pitchTemp;
            //修复器偏移180度时的bug
            if (predictedPitch - pitch > 180) {
                predictedPitch -= 360;
            } else if (predictedPitch - pitch < -180) {
                predictedPitch += 360;
            }
            float sensorGap = predictedPitch - pitch;
            if (Math.abs(sensorGap) > 1) {
                float sign = sensorGap > 0 ? 1 : -1;
                pitch = normalizeDegree(pitch + (predictedPitch - pitch) * interpolator.getInterpolation(Math.abs(sign) > 1 ? 0.4f : 0.3f));
                change = true;
            }
        }
        if (roll != rollTemp) {
            float predictedRoll = rollTemp;
            //修复器偏移180度时的bug
            if (predictedRoll - roll > 180) {
                predictedRoll -= 360;
            } else if (predictedRoll - roll < -180) {
                predictedRoll += 360;
            }
            float sensorGap = predictedRoll - roll;
            if (Math.abs(sensorGap) > 1) {
                float sign = sensorGap > 0 ? 1 : -1;
                roll = normalizeDegree(roll + (predictedRoll - roll) * interpolator.getInterpolation(Math.abs(sign) > 1 ? 0.4f : 0.3f));
                change = true;
            }
        }
        if (change) {
            // setTilt receives this event's pitch and roll readings.
            compassDial.setTilt(pitchTemp, rollTemp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cai:
                showGod(0);
                break;
            case R.id.iv_xi:
                showGod(1);
                break;
            case R.id.iv_fu:
                showGod(2);
                break;
            case R.id.iv_yang:
                showGod(3);
                break;
            case R.id.iv_yin:
                showGod(4);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the label from a string resource, a fixed separator and the dial's direction for that
     * deity's key; the same key tells the dial which marker to select. Positions outside 0 to 4
     * return without changing anything.
     */
    private void showGod(int position) {
        StringBuilder dirText = new StringBuilder();
        String god = "";
        if (position == 0) {
            dirText.append(getString(R.string.caishen));
            dirText.append("方位:");
            dirText.append(compassDial.getGodDirection("财神"));
            god = "财神";
        } else if (position == 1) {
            dirText.append(getString(R.string.xishen));
            dirText.append("方位:");
            dirText.append(compassDial.getGodDirection("喜神"));
            god = "喜神";
        } else if (position == 2) {
            dirText.append(getString(R.string.fushen));
            dirText.append("方位:");
            dirText.append(compassDial.getGodDirection("福神"));
            god = "福神";
        } else if (position == 3) {
            dirText.append(getString(R.string.yanggui));
            dirText.append("方位:");
            dirText.append(compassDial.getGodDirection("阳贵"));
            god = "阳贵";
        } else if (position == 4) {
            dirText.append(getString(R.string.yingui));
            dirText.append("方位:");
            dirText.append(compassDial.getGodDirection("阴贵"));
            god = "阴贵";
        } else {
            return;
        }
        godDirectionView.setText(dirText.toString());
        descView.setText(godTexts[position]);
        compassDial.selectGod(god);
        highLightGod(position);
    }

    private void highLightGod(int position) {
        // Only the selector at position gets the highlighted colours; all the others get the
        // normal set, and postInvalidate redraws each one after its colours change.
        for (int i = 0; i < 5; i++) {
            if (position == i) {
                godViews[i].setRingColor(getResources().getColor(R.color.color_bb3718));
                godViews[i].setCircleContentColor(getResources().getColor(R.color.color_df5432));
                godViews[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                godViews[i].setRingColor(getResources().getColor(R.color.color_ec9e48));
                godViews[i].setCircleContentColor(getResources().getColor(R.color.color_fef6ed));
                godViews[i].setTextColor(getResources().getColor(R.color.color_aa5f0d));
            }
            godViews[i].postInvalidate();
        }
    }

    private float normalizeDegree(float degree) {
        // Adding 720 keeps the operand positive for inputs down to -720, so Java's remainder lands
        // between 0 and 360: -30 becomes 690 % 360 = 330.
        return (degree + 720) % 360;
    }

    @Override
    public void handlerMessage(Message msg) {

    }
}
