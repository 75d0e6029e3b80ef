/*
 * Shows, for each of seven permission groups, whether the app holds it, and sends the user to the
 * system app settings to change it. onCreate inflates the layout, and initViews binds each row to
 * its status text and registers the activity as the one click listener. onResume recomputes every
 * status line, so coming back from the settings screen shows the current grant state. onClick
 * either closes the screen or opens app settings; no permission is requested from here.
 */
package cn.ralvitor.ecalendar.settings;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.play.R;

public class PrivateSettingActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Each RelativeLayout row is clickable and pairs with the TextView after it, which shows the
     * status string chosen in onResume.
     */
    private ETIconButtonTextView backButton;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private RelativeLayout locationLayout;
    private TextView locationText;
    private RelativeLayout cameraLayout;
    private TextView cameraText;
    private RelativeLayout sdLayout;
    private TextView sdText;
    private RelativeLayout microLayout;
    private TextView microText;
    private RelativeLayout contactLayout;
    private TextView contactText;
    private RelativeLayout calendarLayout;
    private TextView calendarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_setting);

        initViews();
    }

    private void initViews() {
        setupRootView((ViewGroup) findViewById(R.id.ll_root));

        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        locationText = (TextView) findViewById(R.id.tv_location);
        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        cameraText = (TextView) findViewById(R.id.tv_camera);
        sdLayout = (RelativeLayout) findViewById(R.id.rl_sd);
        sdText = (TextView) findViewById(R.id.tv_sd);
        microLayout = (RelativeLayout) findViewById(R.id.rl_micro);
        microText = (TextView) findViewById(R.id.tv_micro);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact);
        contactText = (TextView) findViewById(R.id.tv_contact);
        calendarLayout = (RelativeLayout) findViewById(R.id.rl_calendar);
        calendarText = (TextView) findViewById(R.id.tv_calendar);

        // One listener serves all eight views and onClick tells them apart by view id, so a new
        // row needs both a listener here and a case there.
        backButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        sdLayout.setOnClickListener(this);
        microLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Statuses are refreshed here rather than in onCreate because the user can grant or revoke
        // permissions in system settings and return, which resumes this activity without
        // recreating it.
        super.onResume();
        // Each row shows R.string.hadSet when its check passes and R.string.go2set otherwise; a
        // row that covers two permissions passes only when both are held.
        phoneText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) ? R.string.hadSet
                        : R.string.go2set));
        // Location needs both coarse and fine, so holding only coarse still shows go2set.
        locationText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        && PermissionUtils.hasPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) ? R.string.hadSet : R.string.go2set));
        cameraText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.CAMERA) ? R.string.hadSet : R.string.go2set));
        // Storage likewise needs write and read external storage together.
        sdText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && PermissionUtils.hasPermission(getApplicationContext(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) ? R.string.hadSet : R.string.go2set));
        microText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) ? R.string.hadSet : R.string.go2set));
        contactText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) ? R.string.hadSet : R.string.go2set));
        // Calendar requires both the read and the write calendar permission.
        calendarText.setText(getResources().getString(PermissionUtils
                .hasPermission(getApplicationContext(), Manifest.permission.READ_CALENDAR)
                        && PermissionUtils.hasPermission(getApplicationContext(),
                                Manifest.permission.WRITE_CALENDAR) ? R.string.hadSet : R.string.go2set));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back button ends the activity with finish() and sets no result.
        case R.id.button_back:
            finish();
            break;
        // Every row falls through to the same action, the app's settings page. The clicked row
        // does not pick a specific permission there.
        case R.id.rl_phone:
        case R.id.rl_location:
        case R.id.rl_camera:
        case R.id.rl_sd:
        case R.id.rl_micro:
        case R.id.rl_contact:
        case R.id.rl_calendar:
            PermissionUtils.openAppSettings(this);
            break;
        }
    }

}
