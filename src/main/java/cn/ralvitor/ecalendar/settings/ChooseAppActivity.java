/*
 * Lists every launcher activity that PackageManager returns, using two position-aligned lists of
 * package names and labels. Picking a row saves the package and label to AppPreferences, where
 * CalendarSettings.getWidgetClickAppName reads the label back. The choice is also returned to the
 * caller as the "packageName" and "appName" extras with RESULT_OK before the page closes.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the app that a tap on the weather widget opens, from the launchable apps. The choice
 * is kept in AppPreferences ("widget_click_app_pkg", "widget_click_app_name") and returned with
 * RESULT_OK.
 */
public class ChooseAppActivity extends EFragmentActivity implements AdapterView.OnItemClickListener {
    public static final String KEY_PACKAGE = "widget_click_app_pkg";
    public static final String KEY_NAME = "widget_click_app_name";
    /**
     * Index i of packages and index i of names describe the same row. The adapter shows names, so
     * a click's position indexes both lists.
     */
    private final List<String> packages = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = SimplePage.create(this, "选择应用");
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The query returns one entry per launcher activity, so a package with several launcher
        // activities appears in more than one row.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            packages.add(info.activityInfo.packageName);
            // loadLabel returns a CharSequence. valueOf turns it into the String that the list
            // adapter and the preferences take.
            names.add(String.valueOf(info.loadLabel(pm)));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        body.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Saving here means the choice takes effect even if the caller ignores the result.
        prefs.setString(KEY_PACKAGE, packages.get(position));
        prefs.setString(KEY_NAME, names.get(position));
        setResult(RESULT_OK, new Intent().putExtra("packageName", packages.get(position))
                .putExtra("appName", names.get(position)));
        close();
    }
}
