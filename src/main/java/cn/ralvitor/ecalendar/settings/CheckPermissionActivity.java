/*
 * Requires write-storage permission before configuring a 2x2 note widget. With permission it
 * forwards its own launch intent to ConfigureNote2x2Activity; without it, it requests permission
 * and closes with a toast if the request is refused. When the configure screen returns RESULT_OK,
 * it refreshes the widget, broadcasts an update for the widget id, returns the id as its result
 * and may send a dialog broadcast. It finishes after any result.
 */
package cn.ralvitor.ecalendar.settings;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.feature.PermissionCallback;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * 查看存储权限
 */
public class CheckPermissionActivity extends Activity {
    /**
     * Stays 0 when the launch intent has no extras or no EXTRA_APPWIDGET_ID.
     */
    int appWidgetId;//所创建的widget

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        if(PermissionUtils.hasWriteStoragePermission(this)){
            // The launch intent is reused, so its extras, including the widget id, reach
            // ConfigureNote2x2Activity.
            intent.setClass(CheckPermissionActivity.this, ConfigureNote2x2Activity.class);
            startActivityForResult(intent, 0);
        }else {
            PermissionUtils.requestPermissions(this, new PermissionCallback(){
                @Override
                public void onResult(boolean granted) {
                    super.onResult(granted);
                    if(granted){
                        intent.setClass(CheckPermissionActivity.this, ConfigureNote2x2Activity.class);
                        startActivityForResult(intent, 0);
                    }else{
                        CalendarUtils.showToast(getApplicationContext(), "请开启存储权限：设置-应用-示例应用-存储空间");
                        CheckPermissionActivity.this.finish();
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // update widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widget_note_2_2);
            // Pushes a fresh widget_note_2_2 layout for this id before the update broadcast goes
            // out.
            appWidgetManager.updateAppWidget(appWidgetId, views);

            Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            BroadcastUtils.sendBroadcastIntent(this, intent);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Returns the widget id with RESULT_OK to whatever started this activity.
            setResult(RESULT_OK, resultValue);

            // Reads a startdialog flag from the returned data; when it is true, a second broadcast
            // is sent for the same widget id.
            if (data.getBooleanExtra("startdialog", false)) {
                // dialog
                Intent dialog = new Intent("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE2X2_STARTDIALOG");
                dialog.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                BroadcastUtils.sendBroadcastIntent(this, dialog);
            }
        }

        // Runs for every result, so a result other than RESULT_OK finishes without calling
        // setResult.
        finish();
    }
}
